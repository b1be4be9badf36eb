package cn.welmefen.stubs.channel;

import android.app.Activity;

import cn.welmefen.common.api.InfoCallback;
import cn.welmefen.common.api.ResultCallback;
import cn.welmefen.common.api.StatusCallback;
import cn.welmefen.common.api.WelcomeSdk;
import cn.welmefen.common.impl.CustomerServiceChannel;
import cn.welmefen.common.impl.MiChannel;

/**
 * STAND-IN for a channel SDK with customer-service pages and its own welcome, which can't be had
 * here. A page "opens" by being logged, and the status callback hears it opened (status 1);
 * Mi is the same channel as the Mi store.
 */
public class StubServiceChannel extends StubChannel implements CustomerServiceChannel, WelcomeSdk {
    private StatusCallback statusCallback;

    @Override
    public String getChannel() {
        return "service";
    }

    @Override
    public void showPage(Activity activity, String page, StatusCallback callback) {
        log("showPage " + page);
        StatusCallback target = callback != null ? callback : statusCallback;
        if (target != null)
            target.onStatus(page, 1);
    }

    @Override
    public void setInfoCallback(InfoCallback infoCallback) {
        log("setInfoCallback");
        infoCallback.onInfo(getUserId());
    }

    @Override
    public void showCustomerService() {
        showPage(activity, "customer_service", null);
    }

    @Override
    public void setStatusCallback(StatusCallback statusCallback) {
        log("setStatusCallback");
        this.statusCallback = statusCallback;
    }

    @Override
    public void showWelcome(Activity activity, ResultCallback callback) {
        log("showWelcome");
        if (callback != null)
            callback.onSuccess(null);
    }

    public static class Mi extends StubServiceChannel implements MiChannel {

        @Override
        public String getChannel() {
            return "mi";
        }
    }
}
