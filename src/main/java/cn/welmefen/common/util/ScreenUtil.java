/*
 * Small device helpers: the activity's display size in raw pixels, the app's version name, whether
 * a network is connected, and a random per-install id. The id is stored in the preferences that
 * CommonUtil.prefs returns, and each later call reads it back from there.
 */
package cn.welmefen.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public class ScreenUtil {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersionName(Context context) {
        try {
            // Any failure of the lookup, such as a package not found, gives an empty string
            // instead of an exception, so callers can send the version without checking.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * This install's own id: made on first use, then kept.
     */
    public static synchronized String getUtma(Context context) {
        SharedPreferences preferences = CommonUtil.prefs(context);
        String utma = preferences.getString("utma", null);
        // The class-wide lock keeps two first calls on different threads from each making and
        // storing a different id.
        if (utma == null) {
            utma = UUID.randomUUID().toString();
            // apply writes to disk later, but the preferences object already holds the new id, so
            // the next call reads the same one.
            preferences.edit().putString("utma", utma).apply();
        }
        return utma;
    }
}
