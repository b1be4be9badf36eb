/*
 * Maps a platform id to a channel SDK. Negative ids give null, 20 gives the Mi service channel, 21
 * the service channel, and any other id the plain stub. A result that is a CustomerServiceChannel
 * is also stored in CustomerServiceChannel.CURRENT.
 */
package cn.welmefen.control;

import android.content.Context;

import cn.welmefen.common.api.ChannelSdk;
import cn.welmefen.common.impl.CustomerServiceChannel;
import cn.welmefen.common.util.ChannelConfig;
import cn.welmefen.stubs.channel.StubChannel;
import cn.welmefen.stubs.channel.StubServiceChannel;

/**
 * The channel SDK for the platform id of the settings; null without one.
 */
public class DefaultChannelFactory {
    //小米渠道
    public static final int PLATFORM_MI = 20;
    //客服渠道
    public static final int PLATFORM_SERVICE = 21;

    public static ChannelSdk create(Context context, int platformId, ChannelConfig channelConfig) {
        ChannelSdk channel;
        // Only negative ids give null; 0 and other unmatched ids fall through to the plain stub,
        // e.g. 5 gives StubChannel.
        if (platformId < 0)
            return null;
        else if (platformId == PLATFORM_MI)
            channel = new StubServiceChannel.Mi();
        else if (platformId == PLATFORM_SERVICE)
            channel = new StubServiceChannel();
        else
            channel = new StubChannel();
        // Publishing the service channel lets code that reads CURRENT reach it without holding the
        // returned reference.
        if (channel instanceof CustomerServiceChannel)
            CustomerServiceChannel.CURRENT.set((CustomerServiceChannel) channel);
        return channel;
    }
}
