/*
 * Receives the channel SDK's callbacks. An init is passed straight to the game's InitCallback. A
 * channel sign-in is sent on a worker thread to the server's user login. Back on the UI thread,
 * the answer becomes either onLoginSuccess, with the shared CommonBackLoginInfo filled in, or
 * onLoginFailed.
 */
package cn.welmefen.control;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.welmefen.common.api.ChannelSdk;
import cn.welmefen.common.api.InitCallback;
import cn.welmefen.common.api.InitListener;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.HostInfo;
import cn.welmefen.common.entry.ResultInfo;
import cn.welmefen.common.util.Logger;
import cn.welmefen.control.net.ApiClient;
import cn.welmefen.control.util.ThreadManager;

/**
 * Between the channel and the game: the channel's init goes to the game, the channel's sign-in
 * goes to the server's user login first, and the user that it answers with goes to the game.
 */
public class ChannelInitListener implements InitListener {
    private final Activity activity;
    private final InitCallback initCallback;
    private final ChannelSdk channelSdk;
    private final HostInfo host;
    /**
     * Sent to the server as platform_id and written into the logs.
     */
    private final int platformType;

    public ChannelInitListener(Activity activity, InitCallback initCallback, ChannelSdk channelSdk, HostInfo host, int platformType) {
        this.activity = activity;
        this.initCallback = initCallback;
        this.channelSdk = channelSdk;
        this.host = host;
        this.platformType = platformType;
    }

    @Override
    public void onChannelInit() {
        Logger.log("渠道初始化完成 platform=" + platformType);
        initCallback.onInitSuccess();
    }

    @Override
    public void onChannelLogin(final String channelUserId, final String token) {
        Logger.log("渠道登录完成 " + channelSdk.getChannel() + "|" + channelUserId);
        // The login call blocks on HTTP, so it runs on the shared worker pool and not on the UI
        // thread.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ResultInfo result = ApiClient.getInstance(activity).userLogin(host, platformType, channelUserId, token);
                // The game's callbacks are always called on the UI thread, whatever the server
                // answered.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any nonzero code, including -1 from a failed request, reaches the game
                        // with the message and code that ApiClient gave.
                        if (result.code != 0) {
                            initCallback.onLoginFailed(result.msg, result.code);
                            return;
                        }
                        try {
                            // A data value that isn't a JSON object, or one that lacks user_id or
                            // guid, is reported as a login failure with code -1.
                            JSONObject data = new JSONObject(result.data);
                            // The singleton is filled in place, so later calls such as ApiClient's
                            // role reports read this user_id.
                            CommonBackLoginInfo loginInfo = CommonBackLoginInfo.getInstance();
                            loginInfo.userId = data.getString("user_id");
                            loginInfo.guid = data.getString("guid");
                            Logger.log("登录成功 userId=" + loginInfo.userId);
                            initCallback.onLoginSuccess(loginInfo);
                        } catch (JSONException | NullPointerException e) {
                            initCallback.onLoginFailed("登录数据异常", -1);
                        }
                    }
                });
            }
        });
    }
}
