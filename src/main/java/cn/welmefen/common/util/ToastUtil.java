/*
 * Short toasts that are each also written to the log, so a toast's text can be found afterwards.
 */
package cn.welmefen.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String msg) {
        Logger.log("toast: " + msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only in a debuggable app.
     */
    public static void showDebug(Context context, String msg) {
        // FLAG_DEBUGGABLE is one bit of the application flags, so it is tested with a mask and not
        // with equality.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            show(context, msg);
    }
}
