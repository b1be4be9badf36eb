/*
 * Init request whose single HostInfo is filled in place.
 */
package cn.welmefen.common.entry;

public class SdkInitInfo {
    private final HostInfo host = new HostInfo();

    public HostInfo getHost() {
        return host;
    }
}
