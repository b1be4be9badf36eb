package cn.welmefen.common.entry;

/**
 * Which fusion SDK is running; it picks the factory, the layouts and the web pages.
 */
public enum SdkFlag {
    KKK, FISH, JCPLAY
}
