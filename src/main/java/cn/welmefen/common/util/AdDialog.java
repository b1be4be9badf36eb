/*
 * Builds a title-less dialog that shows one image advert, and tapping the image can open a link.
 * The layout and view ids are looked up by name at runtime, picked by SdkFlag and screen
 * orientation. The close view only dismisses the dialog. Tapping the image dismisses it and then,
 * if linkUrl is set, opens the link in an external viewer (linkType "1") or in WebActivity with
 * the URL in the "gm_url" extra. The static show factory builds and configures the dialog but
 * returns it without showing it, so the caller must call show().
 */
package cn.welmefen.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.List;

import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.control.WebActivity;
import cn.welmefen.control.image.ImageLoader;

public class AdDialog extends Dialog {
    public AdDialog(final Context context, final String imgUrl, final String linkUrl, final String urlTitle, final String linkType, SdkFlag sdkFlag) {
        super(context);
        // An empty BitmapDrawable replaces the default window background, so only the inflated
        // layout's own background is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Android requires window features to be requested before content is added, so this must
        // come before setContentView at the end of the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView adImgView = null;
        ImageView closeView = null;
        View dialogView = null;

        switch (sdkFlag) {
            case KKK:
                // Portrait uses the base layout, and every other orientation uses the "_land"
                // variant with the same view ids.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    dialogView = LayoutInflater.from(context).inflate(getResourceId(context, "layout", "kkk_commonsdk_notice_ad"), null);
                else
                    dialogView = LayoutInflater.from(context).inflate(getResourceId(context, "layout", "kkk_commonsdk_notice_ad_land"), null);
                closeView = dialogView.findViewById(getResourceId(context, "id", "kkk_commonsdk_notice_ad_close"));
                adImgView = dialogView.findViewById(getResourceId(context, "id", "kkk_commonsdk_notice_ad_img"));
                break;
            case FISH:
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    dialogView = LayoutInflater.from(context).inflate(getResourceId(context, "layout", "fish_commonsdk_notice_ad"), null);
                else
                    dialogView = LayoutInflater.from(context).inflate(getResourceId(context, "layout", "fish_commonsdk_notice_ad_land"), null);
                closeView = dialogView.findViewById(getResourceId(context, "id", "fish_commonsdk_notice_ad_close"));
                adImgView = dialogView.findViewById(getResourceId(context, "id", "fish_commonsdk_notice_ad_img"));
                break;
            // JCPLAY reuses the FISH layouts and view ids, so the two look identical.
            case JCPLAY:
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    dialogView = LayoutInflater.from(context).inflate(getResourceId(context, "layout", "fish_commonsdk_notice_ad"), null);
                else
                    dialogView = LayoutInflater.from(context).inflate(getResourceId(context, "layout", "fish_commonsdk_notice_ad_land"), null);
                closeView = dialogView.findViewById(getResourceId(context, "id", "fish_commonsdk_notice_ad_close"));
                adImgView = dialogView.findViewById(getResourceId(context, "id", "fish_commonsdk_notice_ad_img"));
                break;
            default:

        }
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AdDialog.this.isShowing()) {
                    AdDialog.this.dismiss();
                }

            }
        });

        adImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the link is launched, so it is already gone when
                // the user returns.
                if (AdDialog.this.isShowing()) {
                    AdDialog.this.dismiss();
                }
                // With no link, a tap on the image only dismisses the dialog.
                if (!TextUtils.isEmpty(linkUrl)) {
                    // Only the exact string "1" opens an external ACTION_VIEW intent, and any
                    // other value routes to the in-app web page.
                    if (linkType.equals("1")) {
                        Uri uri = Uri.parse(linkUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, WebActivity.class);
                        // An explicit intent resolves only if WebActivity is declared in the host
                        // manifest, so an empty result shows a toast instead of a failed
                        // startActivity.
                        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                        if (list.size() == 0) {
                            ToastUtil.show(context, "WebActivity未配置");
                        } else {
                            intent.putExtra("gm_url", linkUrl);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });

        // Image load errors are printed and swallowed, so the dialog is still built, just without
        // a picture.
        try {
            ImageLoader.load(context, imgUrl, adImgView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(dialogView);
    }

    public static Dialog show(final Context context, String imgUrl, final String linkUrl,
                              final String urlTitle, final String linkType, SdkFlag sdkFlag) {
        AdDialog dialog = new AdDialog(context, imgUrl, linkUrl, urlTitle, linkType, sdkFlag);
        // Back cancels the dialog, but taps outside its window do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the host package.
     */
    private int getResourceId(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
