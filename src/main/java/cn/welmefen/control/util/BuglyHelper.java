/*
 * Starts the Bugly crash reporter with the app id from the settings, then attaches channel,
 * versions and game ids to later reports as user data.
 */
package cn.welmefen.control.util;

import android.app.Activity;
import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import cn.welmefen.common.api.ChannelSdk;
import cn.welmefen.common.util.ChannelConfig;

/**
 * Bugly, the crash reporter: started with the app id of the settings.
 */
public class BuglyHelper {

    public static void init(Application application) {
        // The false argument is Bugly's debug switch, so reporting runs in its normal, non-debug
        // mode.
        CrashReport.initCrashReport(application, ChannelConfig.getSetting(application, ChannelConfig.BUGLY_APPID), false);
    }

    public static void setAppInfo(Activity activity, ChannelSdk channelSdk, String sdkVersion, String gameId, String fromId) {
        // Each value is stored as a key-value pair with later crash reports; the channel SDK must
        // already exist, as its channel and version are read here.
        CrashReport.putUserData(activity, "channel", channelSdk.getChannel());
        CrashReport.putUserData(activity, "platformVersion", channelSdk.getPlatformVersion());
        CrashReport.putUserData(activity, "sdkVersion", sdkVersion);
        CrashReport.putUserData(activity, "gameId", gameId);
        CrashReport.putUserData(activity, "fromId", fromId);
    }
}
