package cn.welmefen.control;

import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.util.ChannelConfig;

/**
 * What the game tells the SDK about itself.
 */
public class SdkConfig {
    public SdkFlag sdkFlag;
    public ChannelConfig channelConfig;
    public String version;
}
