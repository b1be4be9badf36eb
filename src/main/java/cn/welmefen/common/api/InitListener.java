package cn.welmefen.common.api;

/**
 * Handed to the channel SDK: it reports here when its init and its sign-in are done.
 */
public interface InitListener {

    void onChannelInit();

    void onChannelLogin(String channelUserId, String token);
}
