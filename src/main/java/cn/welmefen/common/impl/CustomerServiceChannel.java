/*
 * Customer-service capability, plus static helpers that forward to whichever implementation is
 * stored in CURRENT.
 */
package cn.welmefen.common.impl;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

import cn.welmefen.common.api.InfoCallback;
import cn.welmefen.common.api.StatusCallback;

/**
 * A channel with customer-service pages. The static calls reach the one that the factory created.
 */
public interface CustomerServiceChannel {

    /**
     * Shared by all callers through the interface; until it is set, the static helpers do nothing.
     */
    AtomicReference<CustomerServiceChannel> CURRENT = new AtomicReference<>();

    void showPage(Activity activity, String page, StatusCallback callback);

    void setInfoCallback(InfoCallback infoCallback);

    void showCustomerService();

    void setStatusCallback(StatusCallback statusCallback);

    static void openPage(String page) {
        CustomerServiceChannel channel = CURRENT.get();
        if (channel != null)
            channel.showPage(null, page, null);
    }

    static void openVipPlus() {
        openPage("vipplus");
    }
}
