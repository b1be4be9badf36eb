/*
 * Exercises the SDK's dialogs and web pages directly, with init run only in the last test.
 * MessageDialog is checked for its buttons, scroll height, back key and close button. openLink and
 * AdDialog are checked for which activity they start for each SdkFlag, and the web activities for
 * the address they load from the gm_url extra. Started activities are read from the shadow of the
 * base class's activity, and each getNextStartedActivity call takes the next recorded intent in
 * order.
 */
package cn.welmefen.control;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.draritro.commonsdk.GmPageActivity;
import cn.fish.common.FishWebActivity;
import cn.jcplay.common.JCPlayWebActivity;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.util.AdDialog;
import cn.welmefen.common.util.MessageDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialogs as a library, the web pages, the FISH and JCPLAY flavors. */
public class DialogTest extends SdkTestBase {

    @Test
    public void messageDialogButtonsCloseBackKeyAndHeight() {
        // Records which click listeners fired, in order, so the final list also shows that the
        // listener given with false never runs.
        List<String> clicks = new ArrayList<>();
        MessageDialog dialog = (MessageDialog) MessageDialog.createFull(activity, null, "标题", null, null, null,
                SdkFlag.FISH, v -> clicks.add("left"), v -> clicks.add("right"), "");
        dialog.show();
        // With the arguments given here the action view is hidden.
        assertEquals(View.GONE, dialog.actionView.getVisibility());
        dialog.leftView.performClick();
        dialog.rightView.performClick();
        // The scroll view is 162 high for the empty dialog, and 600 once a 400-character body is
        // set.
        assertEquals(162, dialog.scrollView.getLayoutParams().height);
        // new char[400] holds 400 NUL characters, and each is replaced by the same CJK character,
        // giving a 400-character body.
        dialog.setContent(new String(new char[400]).replace('\0', '字'));
        assertEquals(600, dialog.scrollView.getLayoutParams().height);
        // The back key is swallowed, because the dialog is still showing afterwards.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        // With false, the close click dismisses the dialog but does not call the given listener,
        // so "ignored" never reaches the list.
        dialog.setCloseButton(false, v -> clicks.add("ignored"));
        dialog.findViewById(R.id.fish_commonsdk_iv_close).performClick();
        assertTrue(!dialog.isShowing());
        // The dismissed dialog's views can still be clicked, so with true the close listener
        // records "close".
        dialog.setCloseButton(true, v -> clicks.add("close"));
        dialog.findViewById(R.id.fish_commonsdk_iv_close).performClick();
        assertEquals(List.of("left", "right", "close"), clicks);
    }

    @Test
    public void linksOpenAViewerOrTheFlavorsWebPage() {
        // Indexed by SdkFlag.ordinal(), so this order must match the enum's declaration order, and
        // every flag needs an entry or the loop indexes past the array.
        Class<?>[] pages = {GmPageActivity.class, FishWebActivity.class, JCPlayWebActivity.class};
        for (SdkFlag flag : SdkFlag.values()) {
            // With url type "0", each flavor opens its own web page activity.
            new MessageDialog(activity, flag).openLink(activity, "http://file.example/news", "0");
            assertEquals(pages[flag.ordinal()].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Url type "1" opens the link as an ACTION_VIEW intent instead of an SDK page.
        new MessageDialog(activity, SdkFlag.KKK).openLink(activity, "http://file.example/news", "1");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The returned dialog is shown here, and clicking its image with the JCPLAY flag passes
        // the link on as the gm_url extra.
        AdDialog.show(activity, "http://file.example/ad.png", "http://file.example/news", "", "0", SdkFlag.JCPLAY).show();
        ((AdDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.fish_commonsdk_notice_ad_img).performClick();
        assertEquals("http://file.example/news", shadowOf(activity).getNextStartedActivity().getStringExtra("gm_url"));
    }

    @Test
    public void webPagesShowTheirAddress() {
        for (Class<? extends Activity> page : List.of(WebActivity.class, GmPageActivity.class, FishWebActivity.class, JCPlayWebActivity.class)) {
            Intent intent = new Intent(activity, page).putExtra("gm_url", "http://gm.example/" + page.getSimpleName());
            // setup() runs create, start and resume, so the page has loaded its address before the
            // assertion.
            Activity shown = Robolectric.buildActivity(page, intent).setup().get();
            // Takes the WebView to be the first child of the content frame.
            WebView webView = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("http://gm.example/" + page.getSimpleName(), shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void fishAndJcplayFlavorsUseTheirLayoutsAndPages() throws Exception {
        // A type 1 notice with empty images, so a text MessageDialog is expected rather than an
        // ad.
        write("notice.json", "{\"id\":\"1\",\"type_id\":\"1\",\"show_count\":\"0\",\"title\":\"公告\",\"content\":\"开服\","
                + "\"url\":\"http://file.example/news\",\"url_type\":\"0\",\"image\":\"\",\"image_land\":\"\"}");
        for (SdkFlag flag : new SdkFlag[]{SdkFlag.FISH, SdkFlag.JCPLAY}) {
            // Counted before each init, so the wait looks for a dialog newer than the previous
            // flavor's.
            int shown = ShadowDialog.getShownDialogs().size();
            initialized(flag);
            waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
            MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
            // Both flavors are expected to use the title view id from the fish layout.
            assertEquals(R.id.fish_commonsdk_tv_title, dialog.titleView.getId());
        }
    }
}
