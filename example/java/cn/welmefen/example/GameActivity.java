/*
 * Drives one scripted run of the fusion SDK from a game screen: onCreate builds the configuration
 * and manager, init success starts login, and login success reports a role as created and logged
 * in and then starts one charge. Each step is chained inside the init callback, so each call runs
 * only after the previous one has answered. The static done flag is set when init fails or the
 * payment callback answers, and the runner polls it to know the run is over.
 */
package cn.welmefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.draritro.commonsdk.api.HostKKK;
import cn.welmefen.common.api.InitCallback;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.util.ChannelConfig;
import cn.welmefen.control.SdkConfig;
import cn.welmefen.control.SdkManager;

/**
 * The example game: init, login, a role created and logged in, one charge. Its callbacks go to
 * logcat under the tag "game".
 */
public class GameActivity extends Activity {
    /**
     * Volatile because it is written on whichever thread delivers the callbacks and read by the
     * loop that waits for the run to end.
     */
    public static volatile boolean done = false;
    private SdkManager sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkConfig config = new SdkConfig();
        config.sdkFlag = SdkFlag.KKK;
        config.channelConfig = new ChannelConfig();
        config.version = HostKKK.SDK_VERSION;
        // The flag passed here matches config.sdkFlag, and the manager gets the same ChannelConfig
        // instance that the config holds.
        sdk = new SdkManager(this, SdkFlag.KKK, config, config.channelConfig);
        sdk.initApplication(getApplication());
        sdk.initSdk(this, new SdkInitInfo(), new InitCallback() {
            @Override
            public void onInitSuccess() {
                Log.i("game", "init success, logging in");
                // Login starts only from init success, so it never runs against an SDK whose init
                // failed.
                sdk.login(GameActivity.this, new SdkLoginInfo());
            }

            @Override
            public void onInitFailed(String msg, int code) {
                Log.i("game", "init failed: " + msg);
                done = true;
            }

            @Override
            public void onLoginSuccess(CommonBackLoginInfo loginInfo) {
                Log.i("game", "login success, user id " + loginInfo.userId);
                SdkExtendData role = new SdkExtendData();
                role.setServceId("1");
                role.setServceName("一区");
                role.setRoleId("r1");
                role.setRoleName("勇者");
                role.setRoleLevel("1");
                // Creation time in whole seconds since the epoch, as text: 1700000000123 ms
                // becomes "1700000000".
                role.setRoleCTime(String.valueOf(System.currentTimeMillis() / 1000));
                sdk.reportRoleCreate(GameActivity.this, role);
                // Role login follows role creation and reuses the same data object.
                sdk.reportRoleLogin(GameActivity.this, role);
                SdkChargeInfo charge = new SdkChargeInfo();
                // The amount is in fen, so 600 is 6.00 yuan.
                charge.setAmount(600);
                charge.setProductId("gold60");
                charge.setProductName("60金币");
                charge.setRoleId("r1");
                charge.setServerId("1");
                sdk.charge(GameActivity.this, charge);
            }

            @Override
            public void onLoginFailed(String msg, int code) {
                // done stays false here, so a waiting runner keeps polling until its own deadline.
                Log.i("game", "login failed: " + msg);
            }

            @Override
            public void onPayFailed(String msg, int code) {
                Log.i("game", "pay answered: " + msg);
                done = true;
            }
        }, null);
    }
}
