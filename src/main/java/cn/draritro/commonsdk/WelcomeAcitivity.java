/*
 * Launcher screen: onCreate builds the configuration for SdkFlag.KKK and hands itself to
 * SdkManager.showWelcome, whose callback decides what happens next. On success, the main
 * activity's class name is read from the manifest settings and that activity is started, and then
 * this screen finishes; on failure, the screen only finishes. setView is the hook that shows the
 * configured logo and runs the given animation on it.
 */
package cn.draritro.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.draritro.commonsdk.api.HostKKK;
import cn.welmefen.common.api.ResultCallback;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.util.ChannelConfig;
import cn.welmefen.common.util.Logger;
import cn.welmefen.control.SdkConfig;
import cn.welmefen.control.SdkManager;

/**
 * The launcher: the welcome of the SDK, then the game's main activity of the settings.
 */
public class WelcomeAcitivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkConfig config = new SdkConfig();
        config.sdkFlag = SdkFlag.KKK;
        config.channelConfig = new ChannelConfig();
        config.version = HostKKK.SDK_VERSION;
        new SdkManager(this, SdkFlag.KKK, config, config.channelConfig).showWelcome(this, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // The class name comes from the COMMONSDK_MAIN_ACTIVITY meta-data, read as text.
                String mainActivity = ChannelConfig.getSetting(WelcomeAcitivity.this, ChannelConfig.MAIN_ACTIVITY);
                Logger.log("进入游戏 " + mainActivity);
                startActivity(new Intent().setClassName(WelcomeAcitivity.this, mainActivity));
                // Finishing removes the welcome screen from the back stack, so Back from the game
                // does not return to it.
                finish();
            }

            @Override
            public void onFailure(String msg, int code) {
                Logger.log("welcome " + msg);
                // No activity is started on failure, so the task ends with this screen.
                finish();
            }
        });
    }

    /**
     * Shows the logo of the settings and runs the animation on it.
     */
    public void setView(Animation animation) {
        ImageView logoView = new ImageView(this);
        // getInt gives -1 when COMMONSDK_LOGO is missing or is not a number.
        logoView.setImageResource(ChannelConfig.getInt(this, ChannelConfig.LOGO));
        setContentView(logoView);
        logoView.startAnimation(animation);
    }
}
