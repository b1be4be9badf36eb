/*
 * Drives the init notice by writing notice.json into the server's data folder before init, then
 * checks the dialog that appears. A type 1 text notice opens its link in GmPageActivity, and a
 * type 1 notice with images shows an AdDialog loading the image for the current orientation. A
 * show count of 1 limits a type 2 notice to one showing, and a type 4 reservation notice changes
 * the action button and blocks login until it is closed. The reservation flow reads the static
 * CommonBackLoginInfo.isYuYueOK, which the test sets and then resets.
 */
package cn.welmefen.control;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import cn.draritro.commonsdk.GmPageActivity;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.util.AdDialog;
import cn.welmefen.common.util.MessageDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The init notice and the reservation notice. */
public class NoticeTest extends SdkTestBase {

    /**
     * Builds the JSON by concatenation, so the arguments must not contain quotes. ext is raw JSON
     * inserted as the value of "ext", and null leaves that key out.
     */
    private void notice(String typeId, String showCount, String url, String image, String imageLand, String ext) throws Exception {
        write("notice.json", "{\"id\":\"9\",\"type_id\":\"" + typeId + "\",\"show_count\":\"" + showCount + "\",\"title\":\"公告\","
                + "\"content\":\"<p>开服啦</p>\",\"url\":\"" + url + "\",\"url_type\":\"0\",\"image\":\"" + image
                + "\",\"image_land\":\"" + imageLand + "\"" + (ext == null ? "" : ",\"ext\":" + ext) + "}");
    }

    @Test
    public void textNoticeLinkOpensTheSdksWebPage() throws Exception {
        notice("1", "0", "http://file.example/news", "", "", null);
        initialized(SdkFlag.KKK);
        MessageDialog dialog = (MessageDialog) waitForDialog();
        // The paragraph tags in content are expected to be gone from the shown text.
        assertEquals("开服啦", dialog.contentView.getText().toString());
        assertEquals("查看详情", dialog.actionView.getText().toString());
        dialog.actionView.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GmPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://file.example/news", page.getStringExtra("gm_url"));
    }

    private void imageAdShowsTheImageOfTheOrientation(String file) throws Exception {
        // Only the file for the expected orientation is put into the data folder, so a drawable
        // appearing shows which image address was asked for.
        Files.copy(new File("src/main/res/drawable/commonsdk_logo.png").toPath(), new File(data, file).toPath());
        notice("1", "0", "", "http://file.example/ad.png", "http://file.example/ad_land.png", null);
        initialized(SdkFlag.KKK);
        AdDialog dialog = (AdDialog) waitForDialog();
        ImageView image = dialog.findViewById(R.id.kkk_commonsdk_notice_ad_img);
        // The image loads off the main thread, and waitFor keeps idling the main looper until the
        // drawable is set.
        waitFor(() -> image.getDrawable() != null);
        dialog.findViewById(R.id.kkk_commonsdk_notice_ad_close).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void imageAdInPortrait() throws Exception {
        imageAdShowsTheImageOfTheOrientation("ad.png");
    }

    @Test
    public void imageAdInLandscape() throws Exception {
        // The qualifier applies to activities built afterwards, so the activity is rebuilt here.
        RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        imageAdShowsTheImageOfTheOrientation("ad_land.png");
    }

    @Test
    public void showOnceNoticeShowsOnce() throws Exception {
        notice("2", "1", "", "", "", null);
        initialized(SdkFlag.KKK);
        waitForDialog();
        // Clears the recorded events so the second initialized() waits for a new init event
        // instead of returning at once on the first one.
        server.events.clear();
        initialized(SdkFlag.KKK);
        // Still only one dialog shown after the second init.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void reservationNoticeBlocksLoginUntilClosed() throws Exception {
        notice("4", "0", "", "", "", "{\"order_url\":\"http://file.example/order\",\"ordered_url\":\"\",\"is_order\":\"0\","
                + "\"order_btn_msg\":\"立即预约\",\"ordered_btn_msg\":\"已预约\",\"is_into_game\":\"1\"}");
        SdkManager manager = initialized(SdkFlag.KKK);
        MessageDialog dialog = (MessageDialog) waitForDialog();
        // With is_order "0" the button shows order_btn_msg.
        assertEquals("立即预约", dialog.actionView.getText().toString());
        manager.login(activity, new SdkLoginInfo());
        // Login while the reservation dialog is open fails at once with this loginFailed line.
        assertTrue(calls.contains("loginFailed 有预约公告，停止登录"));
        dialog.actionView.performClick();
        // With isYuYueOK false, the action opens order_url as the gm_url extra.
        assertEquals("http://file.example/order", shadowOf(activity).getNextStartedActivity().getStringExtra("gm_url"));
        // The flag is static, so it is set back to false below to keep it from leaking into later
        // tests.
        CommonBackLoginInfo.isYuYueOK = true;
        dialog.actionView.performClick();
        assertTrue(toasted("您已预约成功，游戏开服后会有短信通知，请留意短信"));
        CommonBackLoginInfo.isYuYueOK = false;
        // Closing the dialog lifts the block, and the next login succeeds as user 10001.
        dialog.findViewById(R.id.kkk_commonsdk_iv_close).performClick();
        waitFor(() -> !dialog.isShowing());
        manager.login(activity, new SdkLoginInfo());
        waitFor(() -> calls.contains("loginSuccess 10001"));
    }

    @Test
    public void reservationAlreadyOrdered() throws Exception {
        notice("4", "0", "", "", "", "{\"order_url\":\"http://file.example/order\",\"ordered_url\":\"\",\"is_order\":\"1\","
                + "\"order_btn_msg\":\"立即预约\",\"ordered_btn_msg\":\"已预约\"}");
        initialized(SdkFlag.KKK);
        MessageDialog dialog = (MessageDialog) waitForDialog();
        // With is_order "1" the button shows ordered_btn_msg, and a click only toasts.
        assertEquals("已预约", dialog.actionView.getText().toString());
        dialog.actionView.performClick();
        assertTrue(toasted("您已预约，敬请期待开服"));
    }
}
