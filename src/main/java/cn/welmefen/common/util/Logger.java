/*
 * Sends any value, null included, to Android's debug log under one fixed tag.
 */
package cn.welmefen.common.util;

import android.util.Log;

public class Logger {

    public static void log(Object msg) {
        Log.d("commonsdk", String.valueOf(msg));
    }
}
