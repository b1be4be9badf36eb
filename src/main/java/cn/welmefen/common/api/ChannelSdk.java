/*
 * Contract for a channel implementation: init, login, charge and order creation, account and
 * user-center switches, floating view, role-login reporting, cleanup, and the identity strings
 * that the caller reads back.
 */
package cn.welmefen.common.api;

import android.app.Activity;

import cn.welmefen.common.entry.ResultInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;

/**
 * What every channel SDK offers to the fusion SDK: init, sign-in, billing and the account calls.
 */
public interface ChannelSdk {

    /**
     * initCallback is the game's callback; initListener is where the channel reports its own init
     * and sign-in.
     */
    void initSdk(Activity activity, SdkInitInfo initInfo, InitCallback initCallback, InitListener initListener);

    void login(Activity activity, SdkLoginInfo loginInfo);

    void charge(Activity activity, SdkChargeInfo chargeInfo);

    /**
     * Returns the order result directly instead of through a callback.
     */
    ResultInfo createOrder(SdkChargeInfo chargeInfo, Activity activity);

    boolean hasUserCenter(Activity activity);

    void switchAccount(Activity activity, SdkLoginInfo loginInfo);

    boolean hasAccountCenter(Activity activity);

    void setFloatViewVisible(Activity activity, boolean isVisible);

    void reportRoleLogin(Activity activity, SdkExtendData data);

    void onDestroy(Activity activity);

    String getUserId();

    String getPlatformVersion();

    String getChannel();

    boolean hasExitView();
}
