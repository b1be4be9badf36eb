/*
 * Posts one launch event through ApiClient on a worker thread; callers set the static activity and
 * host before calling report.
 */
package cn.welmefen.control.util;

import android.app.Activity;

import java.util.HashMap;

import cn.draritro.commonsdk.api.HostKKK;
import cn.welmefen.common.entry.HostInfo;
import cn.welmefen.control.net.ApiClient;

/**
 * Posts one launch record for the game's start.
 */
public class LaunchReporter {
    public static Activity activity;
    public static HostInfo host;

    public static void report() {
        // The statics are copied before the worker starts, so changing them afterwards doesn't
        // alter this report.
        final Activity launchActivity = activity;
        final HostInfo launchHost = host;
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("event", "launch");
                // The ResultInfo is dropped: a failed post leaves only post's log line.
                ApiClient.getInstance(launchActivity).post(HostKKK.BASIC_URL_EVENT, launchHost, params);
            }
        });
    }
}
