package cn.draritro.commonsdk.entry;

/**
 * The SDK's own events; their lower-case names are posted.
 */
public enum CommonEvent {
    SDK_INSTALL, SDK_INIT, SDK_EVENT_SDK_INIT_OK
}
