package cn.welmefen.control;

import cn.welmefen.common.api.ChannelSdk;

/**
 * The FISH SDK's channels: today the same stand-ins as the default factory's.
 */
public class LiteChannelFactory {

    public static ChannelSdk create(int platformId) {
        return DefaultChannelFactory.create(null, platformId, null);
    }
}
