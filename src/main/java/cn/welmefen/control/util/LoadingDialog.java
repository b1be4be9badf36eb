/*
 * Builds and shows a modal spinner with a message, all in code, and returns the dialog; the caller
 * dismisses it through the returned Dialog.
 */
package cn.welmefen.control.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message; the back key doesn't close it.
 */
public class LoadingDialog {

    public static Dialog show(Activity activity, String msg) {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView, so this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(40, 40, 40, 40);
        layout.setBackgroundColor(Color.WHITE);
        // A LinearLayout is horizontal by default, so the spinner and the text sit side by side.
        layout.addView(new ProgressBar(activity));
        TextView textView = new TextView(activity);
        textView.setText(msg);
        textView.setTextColor(Color.BLACK);
        // The left padding keeps the text clear of the spinner.
        textView.setPadding(30, 0, 0, 0);
        layout.addView(textView);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        // The dialog is already showing when returned, so the caller only has to dismiss it.
        dialog.show();
        return dialog;
    }
}
