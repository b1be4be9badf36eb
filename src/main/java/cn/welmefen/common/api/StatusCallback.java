package cn.welmefen.common.api;

/**
 * Hears a customer-service page's status.
 */
public interface StatusCallback {

    void onStatus(String page, int status);
}
