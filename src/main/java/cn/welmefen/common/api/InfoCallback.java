package cn.welmefen.common.api;

/**
 * Hears the customer-service channel's information.
 */
public interface InfoCallback {

    void onInfo(String info);
}
