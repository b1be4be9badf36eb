package cn.welmefen.control;

import android.content.Context;

import cn.welmefen.common.api.ChannelSdk;
import cn.welmefen.common.util.ChannelConfig;

/**
 * The JCPLAY SDK's channels: today the same stand-ins as the default factory's.
 */
public class PartnerChannelFactory {

    public static ChannelSdk create(Context context, int platformId, ChannelConfig channelConfig) {
        return DefaultChannelFactory.create(context, platformId, channelConfig);
    }
}
