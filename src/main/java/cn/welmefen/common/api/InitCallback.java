package cn.welmefen.common.api;

import cn.welmefen.common.entry.CommonBackLoginInfo;

/**
 * The game's callback for init, login and payment.
 */
public interface InitCallback {

    void onInitSuccess();

    void onInitFailed(String msg, int code);

    void onLoginSuccess(CommonBackLoginInfo loginInfo);

    void onLoginFailed(String msg, int code);

    void onPayFailed(String msg, int code);
}
