/*
 * Builds a notice dialog with a title, HTML-stripped content in a height-limited scroll view, and
 * either a single action button or a left/right button row. setup runs from the constructor; it
 * loads the layout chosen by SdkFlag (JCPLAY shares the FISH resources) and stores the views in
 * fields that every setter uses. createFull wires the action button: with a link it opens that
 * link, and without one it dismisses the dialog unless the caller passes a listener. The back key
 * is swallowed, and the close icon stays hidden until setCloseButton is called. Links open
 * externally for linkType "1"; otherwise they open in a web activity chosen by SdkFlag, with
 * "gm_url" and "sdkFlag" extras.
 */
package cn.welmefen.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import cn.fish.common.FishWebActivity;
import cn.welmefen.common.entry.SdkFlag;
import cn.jcplay.common.JCPlayWebActivity;
import cn.draritro.commonsdk.GmPageActivity;

public class MessageDialog extends Dialog {
    /**
     * These views are filled by setup from the layout; they are public so callers can restyle them
     * after creation.
     */
    public TextView titleView, contentView, actionView, leftView, rightView;
    public ScrollView scrollView;
    /**
     * Kept so setContent can measure the screen through an Activity cast.
     */
    Context context;
    private ImageView closeView;
    private LinearLayout actionLayout;
    /**
     * Read when a link is clicked to choose the web activity class.
     */
    SdkFlag sdkFlag;

    /**
     * Passes no left/right listeners, so the dialog built here always shows the single action
     * button.
     */
    public static Dialog create(final Context context, final String linkUrl, String title, String content,
                                View.OnClickListener listener, final String linkType, SdkFlag sdkFlag, String btnText) {
        return createFull(context, linkUrl, title, content, listener, linkType, sdkFlag, null, null, btnText);
    }

    public static Dialog createFull(final Context context, final String linkUrl, String title, String content,
                                    View.OnClickListener actionListener, final String linkType, SdkFlag sdkFlag,
                                    View.OnClickListener leftListener, View.OnClickListener rightListener, String btnText) {
        final MessageDialog dialog = new MessageDialog(context, sdkFlag);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setContent(content);

        // With a link, the action opens it; a non-null actionListener set afterwards replaces that
        // handler, because a view keeps only its last click listener.
        if (!TextUtils.isEmpty(linkUrl)) {
            dialog.setLinkAction(context, linkUrl, linkType, btnText);
            if (actionListener != null) dialog.setActionListener(actionListener);
        } else {
            // A null or empty btnText falls back to the default label here, whereas setLinkAction
            // uses an empty string as is.
            if (btnText == null || btnText.isEmpty())
                dialog.setActionText("我知道了");
            else
                dialog.setActionText(btnText);
            // The default action listener just dismisses the dialog.
            dialog.setActionListener(actionListener == null ? new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();

                }
            } : actionListener);
        }

        // The two-button row is shown only when both listeners are given; with just one, the
        // single action button remains.
        if (leftListener != null && rightListener != null) {
            dialog.showActionRow();
            dialog.setButtonListeners(leftListener, rightListener);
        }

        return dialog;
    }

    public MessageDialog(Context context, SdkFlag sdkFlag) {
        super(context);
        setup(context, sdkFlag);
    }

    public void setup(Context context, SdkFlag sdkFlag) {
        this.context = context;
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // This must run before setContentView below, since window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.sdkFlag = sdkFlag;
        // Every view lookup is by resource name in the host package, so a missing id yields 0 and
        // findViewById returns null.
        switch (sdkFlag) {
            case KKK:
                setContentView(context.getResources().getIdentifier("kkk_commonsdk_dialog", "layout", context.getPackageName()));
                titleView = findViewById(context.getResources().getIdentifier("kkk_commonsdk_tv_title", "id", context.getPackageName()));
                scrollView = findViewById(context.getResources().getIdentifier("kkk_commonsdk_sv", "id", context.getPackageName()));
                contentView = findViewById(context.getResources().getIdentifier("kkk_commonsdk_tv_content", "id", context.getPackageName()));
                actionView = findViewById(context.getResources().getIdentifier("kkk_commonsdk_tv_action", "id", context.getPackageName()));
                closeView = findViewById(context.getResources().getIdentifier("kkk_commonsdk_iv_close", "id", context.getPackageName()));
                actionLayout = findViewById(context.getResources().getIdentifier("kkk_commonsdk_ll_action", "id", context.getPackageName()));
                leftView = findViewById(context.getResources().getIdentifier("kkk_commonsdk_tv_left", "id", context.getPackageName()));
                rightView = findViewById(context.getResources().getIdentifier("kkk_commonsdk_tv_right", "id", context.getPackageName()));
                break;
            case FISH:
                setContentView(context.getResources().getIdentifier("fish_commonsdk_dialog", "layout", context.getPackageName()));
                titleView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_title", "id", context.getPackageName()));
                scrollView = findViewById(context.getResources().getIdentifier("fish_commonsdk_sv", "id", context.getPackageName()));
                contentView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_content", "id", context.getPackageName()));
                actionView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_action", "id", context.getPackageName()));
                closeView = findViewById(context.getResources().getIdentifier("fish_commonsdk_iv_close", "id", context.getPackageName()));
                actionLayout = findViewById(context.getResources().getIdentifier("fish_commonsdk_ll_action", "id", context.getPackageName()));
                leftView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_left", "id", context.getPackageName()));
                rightView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_right", "id", context.getPackageName()));
                break;
            case JCPLAY:
                setContentView(context.getResources().getIdentifier("fish_commonsdk_dialog", "layout", context.getPackageName()));
                titleView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_title", "id", context.getPackageName()));
                scrollView = findViewById(context.getResources().getIdentifier("fish_commonsdk_sv", "id", context.getPackageName()));
                contentView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_content", "id", context.getPackageName()));
                actionView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_action", "id", context.getPackageName()));
                closeView = findViewById(context.getResources().getIdentifier("fish_commonsdk_iv_close", "id", context.getPackageName()));
                actionLayout = findViewById(context.getResources().getIdentifier("fish_commonsdk_ll_action", "id", context.getPackageName()));
                leftView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_left", "id", context.getPackageName()));
                rightView = findViewById(context.getResources().getIdentifier("fish_commonsdk_tv_right", "id", context.getPackageName()));
                break;
        }
        // The close icon starts hidden; only setCloseButton makes it visible.
        closeView.setVisibility(View.GONE);
        this.setCanceledOnTouchOutside(false);
        // Returning true for every back key event consumes it, so back never cancels the dialog
        // even though createFull marks it cancelable. Other keys fall through with false.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });

        // This default close handler only dismisses; setCloseButton may replace it.
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Html.fromHtml drops markup, and the plain text is trimmed; empty or null content leaves the
     * view's text unchanged.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content))
            contentView.setText(Html.fromHtml(content).toString().trim());
        if (scrollView != null) {
            int maxHeight = 0;
            try {
                // If the context is not an Activity, the cast throws and the catch below falls
                // back to the 600 cap.
                int screenHeight = ScreenUtil.getScreenHeight((Activity) context);
                int screenWidth = ScreenUtil.getScreenWidth((Activity) context);
                // A wider-than-tall screen caps the content area at 400 px; otherwise the cap is
                // 600 px.
                if (screenWidth > screenHeight)
                    maxHeight = 400;
                else
                    maxHeight = 600;

            } catch (Exception e) {
                e.printStackTrace();
                maxHeight = 600;
            }

            // Estimate 18 characters per line and 54px per line, at least 3 lines, capped at maxHeight
            int height = 0;
            // For example, 40 characters give 40/18+1 = 3 lines, or 162 px; 10 characters give 1
            // line, raised to the 3-line minimum of 162 px; 200 characters give 12 lines, or 648
            // px, which the cap cuts to 600 in portrait.
            int realHeight = ((TextUtils.isEmpty(content) ? 0 : Html.fromHtml(content).toString().trim().length()) / 18 + 1);
            if (realHeight <= 2) {
                height = 3 * 54;
            } else {
                height = realHeight * 54;
            }

            // The smaller of the estimate and the cap becomes the final height.
            if (height <= maxHeight) {
                maxHeight = height;
            }

            // The new params replace the layout's own params for the scroll view, so only full
            // width, this height and the below-title rule remain.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight);
            params.addRule(RelativeLayout.BELOW, titleView.getId());
            scrollView.setLayoutParams(params);
        }
    }

    public void setActionText(String action) {
        actionView.setText(action);
    }

    /**
     * The icon is always made visible here; when canClose is false, the dismiss-only handler from
     * setup stays in place.
     */
    public void setCloseButton(boolean canClose, View.OnClickListener onCloseListener) {
        closeView.setVisibility(View.VISIBLE);
        if (canClose) {
            if (onCloseListener == null) {
                // With no listener given, closing dismisses the dialog and then ends the whole
                // process with System.exit(0).
                closeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.log("公告关闭，退出游戏");
                        MessageDialog.this.dismiss();
                        System.exit(0);
                    }
                });
            } else {
                closeView.setOnClickListener(onCloseListener);

            }
        }
    }

    /**
     * Hides the single action button and shows the left/right row; createFull calls this only when
     * both row listeners are present.
     */
    public void showActionRow() {
        actionView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
    }

    public void setActionListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

    public void setButtonListeners(View.OnClickListener left, View.OnClickListener right) {
        leftView.setOnClickListener(left);
        rightView.setOnClickListener(right);
    }

    /**
     * A null btnText gets the default label; any other value, including an empty string, is shown
     * as is.
     */
    public void setLinkAction(final Context context, final String linkUrl, final String linkType, String btnText) {
        if (btnText == null)
            setActionText("查看详情");
        else
            setActionText(btnText);
        setActionListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MessageDialog.this.isShowing())
                    MessageDialog.this.dismiss();
                if (!TextUtils.isEmpty(linkUrl)) {
                    // Only the exact string "1" opens an external ACTION_VIEW intent; any other
                    // value uses the SDK-specific web activity.
                    if (linkType.equals("1")) {
                        Uri uri = Uri.parse(linkUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    } else {
                        Intent intent = new Intent();
                        switch (sdkFlag) {
                            case KKK:
                                intent.setClass(context, GmPageActivity.class);
                                break;
                            case FISH:
                                intent.setClass(context, FishWebActivity.class);
                                break;
                            case JCPLAY:
                                intent.setClass(context, JCPlayWebActivity.class);
                                break;
                        }
                        // The explicit intent resolves only if the chosen activity is declared in
                        // the host manifest; otherwise a toast appears and nothing starts.
                        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                        if (list.size() == 0) {
                            ToastUtil.show(context, "WebActivity未配置");
                        } else {
                            intent.putExtra("gm_url", linkUrl);
                            // The SdkFlag enum goes in as a Serializable extra, so the web
                            // activity can tell which SDK opened it.
                            intent.putExtra("sdkFlag", sdkFlag);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the same routing as the link handler in setLinkAction, but launches from the given
     * Activity and does not dismiss the dialog.
     */
    public void openLink(Activity activity, String linkUrl, String linkType) {
        if (!TextUtils.isEmpty(linkUrl)) {
            if (linkType.equals("1")) {
                Uri uri = Uri.parse(linkUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            } else {
                Intent intent = new Intent();
                switch (sdkFlag) {
                    case KKK:
                        intent.setClass(activity, GmPageActivity.class);
                        break;
                    case FISH:
                        intent.setClass(activity, FishWebActivity.class);
                        break;
                    case JCPLAY:
                        intent.setClass(activity, JCPlayWebActivity.class);
                        break;
                }
                List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
                if (list.size() == 0) {
                    ToastUtil.show(activity, "WebActivity未配置");
                } else {
                    intent.putExtra("gm_url", linkUrl);
                    intent.putExtra("sdkFlag", sdkFlag);
                    activity.startActivity(intent);
                }
            }
        }
    }
}
