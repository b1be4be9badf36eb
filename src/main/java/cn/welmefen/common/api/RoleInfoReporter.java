package cn.welmefen.common.api;

import android.app.Activity;

import cn.welmefen.common.entry.SdkExtendData;

/**
 * A channel that wants the game's role created and levelled up.
 */
public interface RoleInfoReporter {

    void submitRoleInfo(Activity activity, SdkExtendData info);

    void submitRoleLevel(Activity activity, SdkExtendData info);
}
