/*
 * A single outcome: success carries text; failure carries a message and a code.
 */
package cn.welmefen.common.api;

public interface ResultCallback {

    void onSuccess(String result);

    void onFailure(String msg, int code);
}
