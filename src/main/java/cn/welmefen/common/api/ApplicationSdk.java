package cn.welmefen.common.api;

import android.app.Application;
import android.content.Context;

/**
 * A channel that hooks the game's Application.
 */
public interface ApplicationSdk {

    void attachBaseContext(Application application, Context context);

    void onApplicationCreate(Application application);
}
