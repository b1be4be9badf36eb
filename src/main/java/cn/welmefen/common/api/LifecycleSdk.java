package cn.welmefen.common.api;

import android.app.Activity;
import android.content.Intent;

/**
 * The game activity's lifecycle, handed on to a channel that needs it.
 */
public interface LifecycleSdk {

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);
}
