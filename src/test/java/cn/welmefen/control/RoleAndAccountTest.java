/*
 * Covers what a game does after init: role reports, account calls, queries, GM and customer
 * service pages, share and event posting. Role reports are checked on the server, whose roles map
 * is keyed "10001|s1|r1" here (user, server and role), and in the channel's log lines. Queries are
 * checked through a recording ResultCallback, and page requests go through handleGmUrl with a
 * gm_url extra naming the page. Most tests start from initialized or loggedIn in the base class.
 */
package cn.welmefen.control;

import android.content.Intent;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.welmefen.common.api.ResultCallback;
import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.SdkExtendData;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.util.ChannelConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Role reports, account calls, queries, pages, share, events. */
public class RoleAndAccountTest extends SdkTestBase {

    /**
     * Builds role r1 on server s1 with VIP level 3 and the given role level. It sets no creation
     * time, which the create report's toast in the first test depends on.
     */
    private static SdkExtendData role(String level) {
        SdkExtendData role = new SdkExtendData();
        role.setServceId("s1");
        role.setRoleId("r1");
        role.setRoleLevel(level);
        role.setVipLevel("3");
        return role;
    }

    @Test
    public void roleReportsReachTheServerAndTheChannel() {
        SdkManager manager = loggedIn();
        manager.reportRoleCreate(activity, role("1"));
        // The missing creation time only toasts, because the wait below still sees the role reach
        // the server.
        assertTrue(toasted("RoleCTime角色创建时间不能为空！"));
        // The logins field appears once the create report has been processed.
        waitFor(() -> server.roles.containsKey("10001|s1|r1") && server.roles.get("10001|s1|r1").containsKey("logins"));
        manager.reportRoleLogin(activity, role("1"));
        manager.reportRoleLevelUp(activity, role("2"));
        waitFor(() -> "2".equals(server.roles.get("10001|s1|r1").get("role_level")));
        // logins reaching "2" shows that the login report counted once more after the create.
        waitFor(() -> "2".equals(server.roles.get("10001|s1|r1").get("logins")));
        assertTrue(logged("channel stub: submitRoleInfo r1"));
        assertTrue(logged("channel stub: reportRoleLogin r1"));
        assertTrue(logged("channel stub: submitRoleLevel 2"));
    }

    @Test
    public void roleLoginIsSkippedWhileTheChannelHasNoUser() {
        // Without a login the channel has no user, so the role login is not forwarded.
        initialized(SdkFlag.KKK).reportRoleLogin(activity, role("1"));
        assertFalse(logged("reportRoleLogin"));
    }

    @Test
    public void accountCallsReachTheChannel() {
        SdkManager manager = manager(SdkFlag.KKK);
        // There is no exit view before init; after init the stub channel provides one.
        assertFalse(manager.hasExitView());
        manager = initialized(SdkFlag.KKK);
        assertTrue(manager.hasExitView());
        assertTrue(manager.hasUserCenter(activity));
        assertFalse(manager.hasAccountCenter(activity));
        manager.setFloatViewVisible(activity, true);
        assertTrue(logged("channel stub: setFloatViewVisible true"));
        manager.switchAccount(activity, new SdkLoginInfo());
        waitFor(() -> calls.contains("loginSuccess 10001"));
        // The stub channel logs in a guest whose id starts with "guest_".
        assertTrue(manager.getUserId().startsWith("guest_"));
        assertEquals("stub", manager.getChannel());
        assertEquals("1.0", manager.getPlatformVersion());
        assertEquals("stub_app", manager.getAppId());
    }

    @Test
    public void queriesAnswerByTheUsersGuid() {
        List<String> answers = new CopyOnWriteArrayList<>();
        ResultCallback recorder = new ResultCallback() {
            public void onSuccess(String result) { answers.add(result); }
            public void onFailure(String msg, int code) { answers.add(code + " " + msg); }
        };
        SdkManager manager = initialized(SdkFlag.KKK);
        manager.queryStatus(recorder);
        waitFor(() -> answers.size() == 1);
        // Before login there is no guid, and the server answers code 1.
        assertEquals("1 用户不存在", answers.get(0));
        manager.login(activity, new SdkLoginInfo());
        // Queries go by guid, so the test waits for the guid and not only the userId.
        waitFor(() -> CommonBackLoginInfo.getInstance().guid != null);
        manager.queryStatus(recorder);
        waitFor(() -> answers.size() == 2);
        manager.queryInfo(recorder);
        waitFor(() -> answers.size() == 3);
        // answers holds the status "0" at index 1 and the info JSON, with svip 0, at index 2.
        assertEquals("0", answers.get(1));
        assertTrue(answers.get(2).contains("\"svip\":0"));
    }

    @Test
    public void gmPageOpensWithTheServersAddressForTheReportedRole() {
        SdkManager manager = loggedIn();
        Intent intent = new Intent(activity, cn.draritro.commonsdk.GmPageActivity.class);
        manager.handleGmUrl(activity, intent);
        // With no reported role, handleGmUrl starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        manager.reportRoleCreate(activity, role("1"));
        waitFor(() -> server.roles.containsKey("10001|s1|r1"));
        manager.handleGmUrl(activity, intent);
        // The page is started from the application after an async request, so the application's
        // shadow is polled. peek leaves the intent in place for the read below.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        // The address carries the server, role and VIP level of role("1").
        assertEquals("http://gm.example/csc?server_id=s1&role_id=r1&vip_level=3",
                shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra("gm_url"));
    }

    @Test
    public void bbsOppoAndShareReachTheDefaultChannel() {
        SdkManager manager = initialized(SdkFlag.KKK);
        // The gm_url values "bbs" and "oppo" reach the channel's own pages, not a web page.
        manager.handleGmUrl(activity, new Intent().putExtra("gm_url", "bbs"));
        manager.handleGmUrl(activity, new Intent().putExtra("gm_url", "oppo"));
        manager.share(activity, "来玩", "http://file.example/logo.png");
        assertTrue(logged("channel stub: showBbs"));
        assertTrue(logged("channel stub: showOppoPage"));
        assertTrue(logged("channel stub: share 来玩 http://file.example/logo.png"));
    }

    @Test
    public void customerServicePagesReachTheServiceChannel() {
        // The service platform id selects the service channel, which answers page requests through
        // the status callback.
        setSetting(ChannelConfig.PLATFORM_ID, DefaultChannelFactory.PLATFORM_SERVICE);
        SdkManager manager = initialized(SdkFlag.KKK);
        List<String> heard = new CopyOnWriteArrayList<>();
        manager.setStatusCallback((page, status) -> heard.add(page + " " + status));
        manager.setInfoCallback(info -> heard.add("info"));
        manager.handleGmUrl(activity, new Intent().putExtra("gm_url", "svip"));
        manager.handleGmUrl(activity, new Intent().putExtra("gm_url", "QXvplus"));
        // An intent without gm_url is reported as "showQuesPage".
        manager.handleGmUrl(activity, new Intent());
        manager.showCustomerService();
        manager.showPage(activity, "faq", (page, status) -> heard.add("own " + page));
        // The expected order also shows that "QXvplus" is reported as "vipplus", and that showPage
        // answers its own listener instead of the status callback.
        assertEquals(List.of("info", "svip 1", "vipplus 1", "showQuesPage 1", "customer_service 1", "own faq"), heard);
    }

    @Test
    public void eventsArePostedWithRoleFieldsOnlyWhenEnabled() {
        SdkManager manager = initialized(SdkFlag.KKK);
        Map<String, String> ext = new HashMap<>();
        ext.put("roleId", "r1");
        ext.put("serverName", "一区");
        manager.reportEvent(activity, "level_up", ext);
        // Events are posted asynchronously, so the test polls the server's recorded events.
        waitFor(() -> server.events.stream().anyMatch(e -> "level_up".equals(e.get("event"))));
        Map<String, String> event = server.events.stream().filter(e -> "level_up".equals(e.get("event"))).findFirst().get();
        // The ext keys roleId and serverName arrive as role_id and server_name.
        assertEquals("r1", event.get("role_id"));
        assertEquals("一区", event.get("server_name"));
        // The disabled setting is read by a new manager at initApplication, and the first manager
        // keeps posting.
        setSetting(ChannelConfig.ENABLED, "false");
        SdkManager disabled = manager(SdkFlag.KKK);
        disabled.initApplication(activity.getApplication());
        disabled.reportEvent(activity, "off", ext);
        manager.logEvent("after");
        // Once "after" has arrived from the enabled manager, the disabled manager's "off" is
        // checked to be absent.
        waitFor(() -> server.events.stream().anyMatch(e -> "after".equals(e.get("event")) && "stub".equals(e.get("channel"))));
        assertFalse(server.events.stream().anyMatch(e -> "off".equals(e.get("event"))));
    }
}
