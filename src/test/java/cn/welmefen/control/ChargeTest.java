/*
 * Robolectric tests of charging, built on SdkTestBase's helpers: managers at each stage, the fake
 * server's orders, and checks on toasts, logs and recorded calls. They check that a logged-in
 * charge shows a loading dialog, takes the server's order and passes it to the channel. They also
 * check that Mi orders through its channel, that a charge is refused before init or offline, that
 * server refusals are toasted, and that a silent server gives one toast only.
 */
package cn.welmefen.control;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

import cn.welmefen.common.entry.CommonBackLoginInfo;
import cn.welmefen.common.entry.SdkChargeInfo;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.entry.SdkLoginInfo;
import cn.welmefen.common.util.ChannelConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charge. */
public class ChargeTest extends SdkTestBase {

    /**
     * Only amount and product id are set; the assertions read back the ids, sign and callback info
     * the SDK fills in during the charge.
     */
    private static SdkChargeInfo charge(int amount) {
        SdkChargeInfo charge = new SdkChargeInfo();
        charge.setAmount(amount);
        charge.setProductId("gold60");
        return charge;
    }

    @Test
    public void chargeGetsTheServersOrderAndTheChannelAnswersUnpaid() {
        SdkManager manager = loggedIn();
        SdkChargeInfo charge = charge(600);
        manager.charge(activity, charge);
        // The loading dialog is up while the order is made.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No role report came before this charge, so a warning toast is expected.
        assertTrue(toasted("角色登录等统计接口没有调用"));
        // The stub channel answers this payment as unpaid, which ends the flow and closes the
        // dialog.
        waitFor(() -> calls.contains("payFailed 未支付"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Map.Entry<String, Map<String, String>> order = server.orders.entrySet().iterator().next();
        assertEquals("10001", order.getValue().get("user_id"));
        // The server's order key is used in orderId without braces, e.g. {abc} becomes abc, and in
        // the callback info after demo||.
        assertEquals(order.getKey().replace("{", "").replace("}", ""), charge.getOrderId());
        assertEquals("demo||" + order.getKey(), charge.getCallBackInfo());
        assertEquals("stub.gold60", charge.getProductId());
        // Only the sign's length, 32, is checked.
        assertEquals(32, charge.getOrderSign().length());
    }

    @Test
    public void selfOrderingPlatformsOrderThroughTheirChannel() {
        // Platform 20 makes DefaultChannelFactory pick the Mi service channel.
        setSetting(ChannelConfig.PLATFORM_ID, DefaultChannelFactory.PLATFORM_MI);
        loggedIn().charge(activity, charge(600));
        waitFor(() -> calls.contains("payFailed 未支付"));
        assertTrue(logged("channel mi: createOrder"));
        // The channel's own order reaches the server as channel_order.
        assertEquals("mi", server.orders.values().iterator().next().get("channel_order"));
    }

    @Test
    public void chargeIsRefusedBeforeInitAndWithoutNetwork() {
        // This manager is not yet initialized, so the charge is refused at once.
        SdkManager manager = manager(SdkFlag.KKK);
        manager.charge(activity, charge(600));
        assertTrue(toasted("初始化失败，停止充值"));
        manager = initialized(SdkFlag.KKK);
        // No active network makes ScreenUtil.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.charge(activity, charge(600));
        assertTrue(toasted("请检查您的网络配置，稍后重试！"));
    }

    @Test
    public void anExpiredUserOrARefusedOrderIsToldToThePlayer() {
        SdkManager manager = initialized(SdkFlag.KKK);
        manager.charge(activity, charge(600));
        // Before any login the server refuses the order with the expiry message.
        waitFor(() -> toasted("用户信息过期，请重新登录"));
        manager.login(activity, new SdkLoginInfo());
        waitFor(() -> CommonBackLoginInfo.getInstance().userId != null);
        // An amount of 0 is refused by the server, and no order is stored.
        manager.charge(activity, charge(0));
        waitFor(() -> toasted("订单参数错误"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void aServerThatDoesNotAnswerTimesOutAfterNineSeconds() throws Exception {
        SdkManager manager = loggedIn();
        try (ServerSocket silent = new ServerSocket(0)) {
            // Pointing the proxy port at a socket that never answers leaves the request waiting
            // until a timeout.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            manager.charge(activity, charge(600));
            waitFor(() -> toasted("获取充值信息失败,请稍后重试"));
            // The toasts shown so far are counted, to check below that none is added.
            int shown = ShadowToast.shownToastCount();
            // Closing the socket lets the waiting request end.
            silent.close();
            waitFor(() -> logged("make_order java."));
            // The late result, logged as make_order, must add no second toast.
            assertEquals(shown, ShadowToast.shownToastCount());
        } finally {
            // Points the proxy back at the fake server for the following tests.
            server.useAsProxy();
        }
    }
}
