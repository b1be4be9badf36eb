/*
 * Gives each test a backend server over a new temporary data folder, a plain activity, and the
 * game's InitCallback recorded as text lines in calls. setSetting edits the package's application
 * meta-data, which the SDK reads through ChannelConfig. manager, initialized and loggedIn build an
 * SdkManager in growing stages, each calling the one before. waitFor polls a condition while
 * idling the main looper, which lets work from other threads reach the test. startServer clears
 * static SDK state before each test.
 */
package cn.welmefen.control;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.welmefen.common.api.InitCallback;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.util.ChannelConfig;
import cn.welmefen.common.util.CommonUtil;
import cn.welmefen.stubs.server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helper of the tests: the stand-in server on a data folder of the test's own, a game activity,
 * the game's callback recorded as lines, and waiting for work of other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The folder is removed after each test, so each test's data folder starts empty.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected BackendServer server;
    protected File data;
    protected Activity activity;
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Each callback appends one line, a kind followed by the message, and loginSuccess records the
     * user id. Tests compare against these exact strings.
     */
    protected final InitCallback callback = new InitCallback() {
        public void onInitSuccess() { calls.add("initSuccess"); }
        public void onInitFailed(String msg, int code) { calls.add("initFailed " + msg); }
        public void onLoginSuccess(CommonBackLoginInfo info) { calls.add("loginSuccess " + info.userId); }
        public void onLoginFailed(String msg, int code) { calls.add("loginFailed " + msg); }
        public void onPayFailed(String msg, int code) { calls.add("payFailed " + msg); }
    };

    @Before
    public void startServer() throws IOException {
        data = temp.newFolder("data");
        // Port 0 lets the system pick a free port.
        server = BackendServer.start(0, data).useAsProxy();
        setSetting(ChannelConfig.BUGLY_APPID, null);
        // These statics outlive a test within one JVM, so they are cleared here.
        CommonUtil.eventsReported = false;
        CommonBackLoginInfo.getInstance().userId = null;
        CommonBackLoginInfo.getInstance().guid = null;
        // setup() runs create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Ends the loopers of the SDK's background threads, so that no dialog of theirs outlives the
     * test, and Bugly's crash handler, which would end the test run on a crash of such a thread.
     */
    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper != Looper.getMainLooper()) {
                looper.quit();
                // The five-second join limit keeps a stuck thread from stalling teardown
                // indefinitely.
                looper.getThread().join(5000);
            }
    }

    protected void write(String name, String text) throws IOException {
        // Written as UTF-8 so the Chinese text in the JSON arrives intact.
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static void setSetting(String name, Object value) {
        // Edits the meta-data Bundle of this package's application info in place, so later reads
        // see the change.
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cn.welmefen.control").applicationInfo.metaData;
        // null removes the key, and any other value is stored as its String.valueOf text, so 13
        // becomes "13".
        if (value == null)
            metaData.remove(name);
        else
            metaData.putString(name, String.valueOf(value));
    }

    protected SdkManager manager(SdkFlag flag) {
        SdkConfig config = new SdkConfig();
        config.sdkFlag = flag;
        config.channelConfig = new ChannelConfig();
        config.version = "test";
        // Every call builds a new config and manager, so settings changed earlier in a test are
        // picked up.
        return new SdkManager(activity, flag, config, config.channelConfig);
    }

    /** A manager whose init went through, with its notice (if any) shown. */
    protected SdkManager initialized(SdkFlag flag) {
        SdkManager manager = manager(flag);
        manager.initApplication(activity.getApplication());
        manager.initSdk(activity, new SdkInitInfo(), callback, null);
        // Init counts as done once the server has recorded the sdk_event_sdk_init_ok event. A test
        // running init twice must clear server.events first, or this returns at once.
        waitFor(() -> server.events.stream().anyMatch(e -> "sdk_event_sdk_init_ok".equals(e.get("event"))));
        return manager;
    }

    protected SdkManager loggedIn() {
        SdkManager manager = initialized(SdkFlag.KKK);
        manager.login(activity, new SdkLoginInfo());
        // startServer clears userId, so a non-null value means this login went through.
        waitFor(() -> CommonBackLoginInfo.getInstance().userId != null);
        return manager;
    }

    protected void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds, and each round idles the main looper and sleeps 20 ms, so about
        // 750 rounds run before the assertion fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so main-thread work posted as the condition became true runs before the
        // test goes on.
        ShadowLooper.idleMainLooper();
    }

    protected Dialog waitForDialog() {
        // Both checks are needed, because the latest dialog may already be dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The view under root that shows text. */
    protected static View findText(View root, String text) {
        // text is a regular expression matched against the whole text, not a substring.
        if (root instanceof TextView && ((TextView) root).getText().toString().matches(text))
            return root;
        // Searches the children depth-first and returns the first match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    protected boolean logged(String text) {
        // Substring match on the message of any log line with the tag "commonsdk".
        return ShadowLog.getLogsForTag("commonsdk").stream().anyMatch(l -> l.msg.contains(text));
    }

    protected boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }
}
