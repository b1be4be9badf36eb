/*
 * Reads named settings from the application's manifest meta-data through the PackageManager. The
 * static getSetting turns any stored value into text, and getInt parses that text, folding missing
 * and non-numeric values into -1; the instance getters are thin wrappers over these with fixed
 * keys. Each call re-reads the package info, and nothing is cached.
 */
package cn.welmefen.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's settings: the manifest's application meta-data.
 */
public class ChannelConfig {
    public static final String PLATFORM_ID = "COMMONSDK_PLATFORM_ID";
    public static final String GAME_ID = "COMMONSDK_GAME_ID";
    public static final String FROM_ID = "COMMONSDK_FROM_ID";
    public static final String CALLBACK_PREFIX = "COMMONSDK_CALLBACK_PREFIX";
    public static final String LOGO = "COMMONSDK_LOGO";
    public static final String SERVER_ENV = "COMMONSDK_SERVER_ENV";
    public static final String BUGLY_APPID = "COMMONSDK_BUGLY_APPID";
    public static final String ENABLED = "COMMONSDK_DATA_ENABLED";
    public static final String MAIN_ACTIVITY = "COMMONSDK_MAIN_ACTIVITY";

    public int getPlatformId(Context context) {
        return getInt(context, PLATFORM_ID);
    }

    public int getGameId(Context context) {
        return getInt(context, GAME_ID);
    }

    public int getFromId(Context context) {
        return getInt(context, FROM_ID);
    }

    public String getCallbackPrefix(Context context) {
        String prefix = getSetting(context, CALLBACK_PREFIX);
        // An absent prefix becomes an empty string, so callers can concatenate without a null
        // check.
        return prefix == null ? "" : prefix;
    }

    public boolean hasLogo(Context context) {
        // A missing or non-numeric logo gives -1, so this is false when no logo resource is set.
        return getInt(context, LOGO) > 0;
    }

    /**
     * The setting's value as text, null when it is not set.
     */
    public static String getSetting(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // String.valueOf turns a number stored in the manifest, such as the integer 123, into
            // "123", so numeric and text settings read the same way.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * -1 when the setting is missing or not a number.
     */
    public static int getInt(Context context, String name) {
        try {
            // Integer.parseInt(null) throws NumberFormatException, so a missing setting also ends
            // in -1.
            return Integer.parseInt(getSetting(context, name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
