/*
 * Static helpers over the manifest settings, system services, one private preference file and the
 * filesystem. The update pair stores an AppUpdate as JSON under one key and reads it back, and the
 * notice check records each type id so it answers true only once until the app's data is cleared.
 * The time check, process name, free memory, storage state and apk completeness checks are
 * independent one-shot queries.
 */
package cn.welmefen.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipFile;

import cn.welmefen.common.entry.AppUpdate;

public class CommonUtil {
    /**
     * Name of the private SharedPreferences file that both the update helpers and the notice
     * helper use.
     */
    private static final String PREFS = "commonsdk";
    //安装、初始化事件是否已上报
    public static boolean eventsReported = false;

    /**
     * The on/off switch of the settings: the data module and the optional update.
     */
    public static boolean checkEnabled(Context context) {
        // A manifest boolean true reads back as "true" through String.valueOf, so it counts; any
        // other text, such as "True", or a missing setting turns it off.
        return "true".equals(ChannelConfig.getSetting(context, ChannelConfig.ENABLED));
    }

    public static boolean isBuglyEnabled(Context context) {
        // Any non-empty value turns it on, whatever the text is.
        return !TextUtils.isEmpty(ChannelConfig.getSetting(context, ChannelConfig.BUGLY_APPID));
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            // Matching by pid finds this process's entry; the result is null when the manager or
            // the list is missing or no entry matches.
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid())
                    return info.processName;
            }
        }
        return null;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // availMem is in bytes.
        return info.availMem;
    }

    public static void saveUpdate(Context context, AppUpdate update) {
        // apply writes to disk asynchronously, but reads in the same process see the new value at
        // once.
        prefs(context).edit().putString("app_update", update.toJson(update)).apply();
    }

    public static AppUpdate getSavedUpdate(Context context) {
        String json = prefs(context).getString("app_update", null);
        if (json == null)
            return null;
        try {
            JSONObject object = new JSONObject(json);
            AppUpdate update = new AppUpdate();
            // getString and getInt throw on a missing key, so a saved record without a required
            // field reads back as null, while title and content may be absent.
            update.last_app_version = object.getString("last_app_version");
            update.is_update = object.getInt("is_update");
            update.update_url = object.getString("update_url");
            update.is_auto_cfg = object.getInt("is_auto_cfg");
            update.update_type = object.getInt("update_type");
            update.task_id = object.getInt("task_id");
            update.title = object.optString("title", null);
            update.content = object.optString("content", null);
            return update;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Whether now lies between the two "yyyy-MM-dd HH:mm:ss" times; false when one can't be read.
     */
    public static boolean isInTimeRange(String start, String end) {
        // Parsed in the device's default time zone, with both ends inclusive, so a start equal to
        // now counts as inside the range.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date now = new Date();
            return !now.before(format.parse(start)) && !now.after(format.parse(end));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * A show-once notice: true the first time for that type id, false after.
     */
    public static boolean shouldShowNotice(Context context, String typeId) {
        SharedPreferences preferences = prefs(context);
        // The first call writes the flag before returning true, so two calls for "a" give true and
        // then false, while "b" is still new.
        if (preferences.getBoolean("notice_" + typeId, false))
            return false;
        preferences.edit().putBoolean("notice_" + typeId, true).apply();
        return true;
    }

    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted state counts; a read-only mount reports a different state and
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A complete apk is a whole zip: a cut one lacks the central directory at its end.
     */
    public static boolean isFileComplete(File file) {
        // Missing files, directories and empty files are rejected before any zip is opened.
        if (!file.isFile() || file.length() == 0)
            return false;
        // Opening the ZipFile reads the central directory; try-with-resources closes it again
        // whatever the outcome.
        try (ZipFile ignored = new ZipFile(file)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
