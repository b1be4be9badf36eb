/*
 * Keeps the activity, init info and both callbacks from initSdk, so login, charge and createOrder
 * only work after it. Login reads "account" from the "stub_channel" preferences, saves a new
 * "guest_" id with eight UUID characters once when it is absent, and reports that id with a fresh
 * random token to the listener. createOrder passes the order to ApiClient with the channel name as
 * "channel_order". getChannel feeds the log prefix, the init params and the app id, so a subclass
 * that overrides it renames all three.
 */
package cn.welmefen.stubs.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

import cn.welmefen.common.api.ApplicationSdk;
import cn.welmefen.common.api.ChannelSdk;
import cn.welmefen.common.api.InitCallback;
import cn.welmefen.common.api.InitListener;
import cn.welmefen.common.api.InitParamsProvider;
import cn.welmefen.common.api.LifecycleSdk;
import cn.welmefen.common.api.RoleInfoReporter;
import cn.welmefen.common.entry.ResultInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.impl.AppIdChannel;
import cn.welmefen.common.impl.BbsChannel;
import cn.welmefen.common.impl.OppoChannel;
import cn.welmefen.common.impl.ShareChannel;
import cn.welmefen.common.util.Logger;
import cn.welmefen.control.net.ApiClient;

/**
 * STAND-IN for a store's channel SDK (its sign-in, billing and pages), which can't be had here.
 * Sign-in answers for this device's account, kept in the app's preferences; billing always
 * answers "not paid"; every other call is logged to logcat as "channel NAME: CALL".
 */
public class StubChannel implements ChannelSdk, LifecycleSdk, RoleInfoReporter, ApplicationSdk,
        InitParamsProvider, AppIdChannel, ShareChannel, BbsChannel, OppoChannel {
    protected Activity activity;
    private SdkInitInfo initInfo;
    private InitCallback initCallback;
    private InitListener initListener;
    private String userId = "";

    protected void log(String call) {
        Logger.log("channel " + getChannel() + ": " + call);
    }

    @Override
    public void initSdk(Activity activity, SdkInitInfo initInfo, InitCallback initCallback, InitListener initListener) {
        this.activity = activity;
        this.initInfo = initInfo;
        this.initCallback = initCallback;
        this.initListener = initListener;
        log("initSdk");
        initListener.onChannelInit();
    }

    @Override
    public void login(Activity activity, SdkLoginInfo loginInfo) {
        SharedPreferences preferences = activity.getSharedPreferences("stub_channel", Context.MODE_PRIVATE);
        userId = preferences.getString("account", null);
        if (userId == null) {
            userId = "guest_" + UUID.randomUUID().toString().substring(0, 8);
            preferences.edit().putString("account", userId).apply();
        }
        log("login " + userId);
        initListener.onChannelLogin(userId, UUID.randomUUID().toString());
    }

    @Override
    public void charge(Activity activity, SdkChargeInfo chargeInfo) {
        log("charge " + chargeInfo.getOrderId() + " " + chargeInfo.getProductId() + " " + chargeInfo.getCallBackInfo());
        initCallback.onPayFailed("未支付", -1);
    }

    @Override
    public ResultInfo createOrder(SdkChargeInfo chargeInfo, Activity activity) {
        log("createOrder");
        HashMap<String, String> ext = new HashMap<>();
        ext.put("channel_order", getChannel());
        return ApiClient.getInstance(activity).orderCreate(initInfo.getHost(), chargeInfo, ext);
    }

    @Override
    public boolean hasUserCenter(Activity activity) {
        return true;
    }

    @Override
    public void switchAccount(Activity activity, SdkLoginInfo loginInfo) {
        log("switchAccount");
        login(activity, loginInfo);
    }

    @Override
    public boolean hasAccountCenter(Activity activity) {
        return false;
    }

    @Override
    public void setFloatViewVisible(Activity activity, boolean isVisible) {
        log("setFloatViewVisible " + isVisible);
    }

    @Override
    public void reportRoleLogin(Activity activity, SdkExtendData data) {
        log("reportRoleLogin " + data.getRoleId());
    }

    @Override
    public void onDestroy(Activity activity) {
        log("onDestroy");
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getPlatformVersion() {
        return "1.0";
    }

    @Override
    public String getChannel() {
        return "stub";
    }

    @Override
    public boolean hasExitView() {
        return true;
    }

    @Override
    public void onStart(Activity activity) {
        log("onStart");
    }

    @Override
    public void onStop(Activity activity) {
        log("onStop");
    }

    @Override
    public void onResume(Activity activity) {
        log("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        log("onPause");
    }

    @Override
    public void onRestart(Activity activity) {
        log("onRestart");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent");
    }

    @Override
    public void submitRoleInfo(Activity activity, SdkExtendData info) {
        log("submitRoleInfo " + info.getRoleId());
    }

    @Override
    public void submitRoleLevel(Activity activity, SdkExtendData info) {
        log("submitRoleLevel " + info.getRoleLevel());
    }

    @Override
    public void attachBaseContext(Application application, Context context) {
        log("attachBaseContext");
    }

    @Override
    public void onApplicationCreate(Application application) {
        log("onApplicationCreate");
    }

    @Override
    public HashMap<String, String> getInitParams(Activity activity, Object extra) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel_sdk", getChannel() + "_" + getPlatformVersion());
        return params;
    }

    @Override
    public String getAppId() {
        return getChannel() + "_app";
    }

    @Override
    public void share(Activity activity, String title, String logoImg) {
        log("share " + title + " " + logoImg);
    }

    @Override
    public void showBbs() {
        log("showBbs");
    }

    @Override
    public void showOppoPage() {
        log("showOppoPage");
    }
}
