/*
 * Tests the path from application start to login. It checks that the application hooks reach
 * Bugly, the channel and the data module, the main-process check, the init callback and launch
 * events, and update reporting. It also checks the platform id, downtime notices read from
 * notice.test.json, and the login gate while init runs. The remaining tests cover a login the
 * server refuses and the host choice from SERVER_ENV. Results are read from the shared calls list,
 * the commonsdk log, toasts, and the server's recorded events and updates.
 */
package cn.welmefen.control;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.draritro.commonsdk.api.HostKKK;
import cn.welmefen.common.entry.AppUpdate;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.HostInfo;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.util.ChannelConfig;
import cn.welmefen.common.util.CommonUtil;
import cn.welmefen.common.util.MessageDialog;
import cn.welmefen.control.net.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Application start, init, downtime, login, server environment. */
public class SdkInitTest extends SdkTestBase {

    @Test
    public void applicationStartReachesBuglyChannelAndDataModule() {
        // The base class removes this id before each test, so only this test sees Bugly start.
        setSetting(ChannelConfig.BUGLY_APPID, "a1b2c3d4e5");
        SdkManager manager = manager(SdkFlag.KKK);
        manager.initPluginApplication(activity.getApplication(), activity);
        manager.initApplication(activity.getApplication());
        assertTrue(logged("channel stub: attachBaseContext"));
        assertTrue(logged("初始化Bugly"));
        assertTrue(logged("channel stub: onApplicationCreate"));
        assertTrue(logged("数据统计已开启"));
    }

    @Test
    public void applicationStartOutsideTheMainProcessDoesNothing() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // A process name other than the package's, paired with this pid, makes initApplication
        // return early, so the channel never hears onApplicationCreate.
        info.processName = "cn.welmefen.control:push";
        info.pid = android.os.Process.myPid();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        manager(SdkFlag.KKK).initApplication(activity.getApplication());
        assertTrue(logged("return initGamesApi"));
        assertFalse(logged("onApplicationCreate"));
    }

    @Test
    public void initReportsLaunchEventsAndAnOlderAppsUpdate() {
        AppUpdate old = new AppUpdate();
        old.last_app_version = "0.9";
        old.update_url = "http://file.example/game.apk";
        // Saves an update record with an older app version, which init is expected to send to the
        // server inside ext_update.
        CommonUtil.saveUpdate(activity, old);
        initialized(SdkFlag.KKK);
        // initSuccess is the first callback line.
        assertEquals("initSuccess", calls.get(0));
        // Waits for at least four events, then checks three named ones, each tagged with the stub
        // channel.
        waitFor(() -> server.events.size() >= 4);
        for (String event : new String[]{"launch", "sdk_install", "sdk_init"})
            assertTrue(event, server.events.stream().anyMatch(e -> event.equals(e.get("event")) && "stub".equals(e.get("channel"))));
        assertTrue(server.updates.get(0).get("ext_update").contains("\"last_app_version\":\"0.9\""));
        // channel_sdk joins the channel and the platform version: "stub" + "_" + "1.0".
        assertEquals("stub_1.0", server.updates.get(0).get("channel_sdk"));
    }

    @Test
    public void initWithoutPlatformIdFails() {
        // Without a platform id, init fails with both a callback line and a toast.
        setSetting(ChannelConfig.PLATFORM_ID, null);
        manager(SdkFlag.KKK).initSdk(activity, new SdkInitInfo(), callback, null);
        assertEquals("initFailed 初始化失败", calls.get(0));
        assertTrue(toasted("平台id参数错误，请检查配置清单"));
    }

    @Test
    public void downtimeInItsRangeStopsInit() throws Exception {
        // A range from 2000 to 2999 contains the current time, so the downtime dialog shows and
        // init fails.
        write("notice.test.json", "{\"start_time\":\"2000-01-01 00:00:00\",\"end_time\":\"2999-01-01 00:00:00\",\"content\":\"维护中\"}");
        SdkManager manager = manager(SdkFlag.KKK);
        manager.initSdk(activity, new SdkInitInfo(), callback, null);
        MessageDialog dialog = (MessageDialog) waitForDialog();
        assertEquals("维护中", dialog.contentView.getText().toString());
        waitFor(() -> calls.contains("initFailed 服务器维护"));
        // A second init is refused outright once downtime has been hit.
        manager.initSdk(activity, new SdkInitInfo(), callback, null);
        assertTrue(calls.contains("initFailed 已经停机，停止初始化init"));
    }

    @Test
    public void downtimeOutsideItsRangeLetsInitGoOn() throws Exception {
        // A range that ended in 2000 lets init run with no dialog.
        write("notice.test.json", "{\"start_time\":\"2000-01-01 00:00:00\",\"end_time\":\"2000-01-02 00:00:00\",\"content\":\"维护中\"}");
        initialized(SdkFlag.KKK);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginIsRefusedBeforeInitAndDelayedWhileInitRuns() {
        SdkManager manager = manager(SdkFlag.KKK);
        manager.login(activity, new SdkLoginInfo());
        // Before init, login only toasts.
        assertTrue(toasted("初始化失败，停止登录"));
        manager.initApplication(activity.getApplication());
        manager.initSdk(activity, new SdkInitInfo(), callback, null);
        manager.login(activity, new SdkLoginInfo());
        // The delay message is the second callback line, and the delayed login then succeeds once
        // init finishes.
        assertEquals("loginFailed 初始化接口还在进行中或强更dialog还未关闭，延迟登录", calls.get(1));
        waitFor(() -> calls.contains("loginSuccess 10001"));
        // The guid given to the SDK equals the second element of the server's first user record.
        assertEquals(server.users.values().iterator().next()[1], CommonBackLoginInfo.getInstance().guid);
    }

    @Test
    public void serverRefusingTheLoginReachesTheGame() {
        SdkManager manager = initialized(SdkFlag.KKK);
        // Calls the channel login listener directly with "guest" and an empty second argument,
        // which the server refuses.
        new ChannelInitListener(activity, callback, manager, new HostInfo(), 1).onChannelLogin("guest", "");
        waitFor(() -> calls.contains("loginFailed 登录参数错误"));
    }

    @Test
    public void theSettingPicksTheServerEnvironment() {
        // chooseHost rewrites static HostKKK fields, so finally restores the test hosts for later
        // tests.
        try {
            setSetting(ChannelConfig.SERVER_ENV, "demo");
            ApiClient.chooseHost(activity);
            assertEquals("http://sdk-demo.example:82/?ct=init", HostKKK.BASIC_URL_INIT_SDK);
            setSetting(ChannelConfig.SERVER_ENV, "online");
            ApiClient.chooseHost(activity);
            assertEquals("https://sdk.example/?ct=init", HostKKK.BASIC_URL_INIT_SDK);
            assertEquals("https://log.example/?ct=monitor&ac=event", HostKKK.BASIC_URL_EVENT);
        } finally {
            HostKKK.changeHostTest();
        }
    }
}
