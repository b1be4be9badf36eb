/*
 * An update dialog built in code, with no layout resource. The caller sets the texts, the
 * listeners and the apk file, then calls showWithType. That shows either a prompt with two buttons
 * or the download's bar and status line. Progress may come from any thread through updateProgress,
 * which posts to the main looper. setSpeed and showStatus change views directly, so they belong on
 * the UI thread. installApk hands the apk to the system as a new task.
 */
package cn.welmefen.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * The app update: a forced (1) or optional (3) prompt with start and cancel, or the download's
 * progress (2); then the package installer with the apk.
 */
public class UpdateDialog extends Dialog {
    private final Activity activity;
    private final TextView titleView, contentView, statusView;
    private final ProgressBar progressBar;
    private final Button startButton, cancelButton;
    /**
     * Bound to the main looper, so anything posted runs on the UI thread whatever thread calls
     * updateProgress.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private File apkFile;
    /**
     * The last percent shown, kept so that setSpeed can redraw the status line with it.
     */
    private int progress;
    /**
     * -1 means no speed is known yet; showProgress then leaves the speed part out.
     */
    private long speed = -1;

    public UpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Android needs window features requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, so the margin looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.setBackgroundColor(Color.WHITE);
        titleView = addText(layout, 20);
        contentView = addText(layout, 15);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100 the value passed to setProgress is the percent itself.
        progressBar.setMax(100);
        layout.addView(progressBar);
        statusView = addText(layout, 13);
        LinearLayout buttons = new LinearLayout(activity);
        cancelButton = new Button(activity);
        startButton = new Button(activity);
        startButton.setText("立即更新");
        // Cancel is added first, so it sits to the left of the start button.
        buttons.addView(cancelButton);
        buttons.addView(startButton);
        layout.addView(buttons);
        setContentView(layout);
        // The back key can't close the dialog; only code, such as the button listeners, can
        // dismiss it.
        setCancelable(false);
    }

    private TextView addText(LinearLayout layout, int size) {
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(size);
        layout.addView(textView);
        return textView;
    }

    public void setContent(String title, String html) {
        titleView.setText(title);
        // Html.fromHtml turns the markup into styled text, so tags like bold or line breaks show
        // as formatting.
        contentView.setText(Html.fromHtml(html));
    }

    public void setApkFile(File file) {
        apkFile = file;
    }

    public void setButtonListeners(View.OnClickListener start, View.OnClickListener cancel) {
        startButton.setOnClickListener(start);
        cancelButton.setOnClickListener(cancel);
    }

    public void showWithType(int type) {
        // Type 2 is the download view: bar and status visible, both buttons hidden. Every other
        // type shows the prompt.
        boolean downloading = type == 2;
        progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
        statusView.setVisibility(downloading ? View.VISIBLE : View.GONE);
        startButton.setVisibility(downloading ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(downloading ? View.GONE : View.VISIBLE);
        // Only type 1 gets the exit label; any other type, such as 3, gets the later label.
        cancelButton.setText(type == 1 ? "退出游戏" : "以后再说");
        // A second call while the dialog is showing only switches the views, so the prompt can
        // turn into the progress view in place.
        if (!isShowing())
            show();
    }

    /**
     * Safe from the download's thread.
     */
    public void updateProgress(final int percent) {
        // The field and the bar are both set inside the posted task, so they change only on the UI
        // thread; e.g. updateProgress(42) shows 42% on the next loop.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progress = percent;
                progressBar.setProgress(percent);
                showProgress();
            }
        });
    }

    public void setSpeed(long bytesPerSecond) {
        speed = bytesPerSecond;
        // Unlike updateProgress this isn't posted, so it must be called on the UI thread.
        showProgress();
    }

    /**
     * The percent, and the last speed once one is known.
     */
    private void showProgress() {
        // speed / 1024 is integer division: 5000 bytes/s shows as 4 KB/s, and anything under 1024
        // as 0.
        statusView.setText("已下载 " + progress + "%" + (speed < 0 ? "" : "  " + speed / 1024 + " KB/s"));
    }

    public void showStatus(String status) {
        // This replaces the whole line; the next progress or speed update overwrites it again.
        statusView.setText(status);
    }

    /**
     * Opens the package installer with the apk: the given one, or the one set before when null.
     */
    public void installApk(File file) {
        // A null argument keeps the file given earlier through setApkFile.
        if (file != null)
            apkFile = file;
        Logger.log("安装 " + apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The apk MIME type is what makes the system offer the package installer for this file.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task rather than on top of this activity's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
