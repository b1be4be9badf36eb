package cn.welmefen.common.entry;

/**
 * The channel's name and version, sent with every server call.
 */
public class HostInfo {
    public String channel;
    public String platformVersion;
}
