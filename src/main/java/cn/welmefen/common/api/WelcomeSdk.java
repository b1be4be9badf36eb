package cn.welmefen.common.api;

import android.app.Activity;

/**
 * A splash screen; the callback hears when the game may go on.
 */
public interface WelcomeSdk {

    void showWelcome(Activity activity, ResultCallback callback);
}
