package cn.welmefen.example;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import cn.draritro.commonsdk.WelcomeAcitivity;
import cn.welmefen.common.util.MessageDialog;
import cn.welmefen.stubs.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: Robolectric stands for Android. It starts the stand-in server on
 * stubs/server-data, launches WelcomeAcitivity, and when the logo has faded, the game activity
 * that it opens; it shows the dialogs' text as a player would read it.
 * Run it with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        BackendServer server = BackendServer.start(0, new File("stubs/server-data")).useAsProxy();
        WelcomeAcitivity welcome = Robolectric.buildActivity(WelcomeAcitivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        System.out.println("[host] welcome opened " + next.getComponent().getClassName());
        Robolectric.buildActivity(GameActivity.class, next).setup();
        Dialog shown = null;
        long end = System.currentTimeMillis() + 60000;
        while (!GameActivity.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof MessageDialog && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                MessageDialog notice = (MessageDialog) dialog;
                System.out.println("[host] dialog: " + notice.titleView.getText() + " | " + notice.contentView.getText()
                        + " | [" + notice.actionView.getText() + "]");
            }
            Thread.sleep(20);
        }
        server.stop();
        if (!GameActivity.done)
            throw new AssertionError("the game did not finish its run");
    }
}
