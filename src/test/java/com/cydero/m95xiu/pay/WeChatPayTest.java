/*
 * Follows a WeChat recharge from PayCoreActivity, through an order at the pay host, to the
 * WXPayEntryActivity callback. It shows that coins depend on the pay host's record, not on the
 * callback's word. payInWeChat picks the amount and channel, then waits until the host's order
 * carries the id that WXPayEntryActivity holds. Each test then marks that order paid at the host
 * or leaves it unpaid, and builds the entry screen with a pay response through weChatSaysPaid.
 * Outcomes are read from PayPaths, the account's gold and the header's tv_wealth.
 */
package com.cydero.m95xiu.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.android.gamemarket.mmshow.wxapi.WXPayEntryActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import localserver.PayPaths;

/**
 * WeChat reports the payment to WXPayEntryActivity; the order is checked, and its coins are credited
 * only once the pay server holds it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Picks 20 yuan and WeChat on the recharge screen; returns once the app has opened WeChat for the
     * pay server's order.
     */
    private void payInWeChat(PayCoreActivity pay, final int uid) throws Exception {
        Pay.click(pay, "20元");
        Pay.click(pay, "微信支付");
        // The host's order id must equal WXPayEntryActivity.getOrderId(), the id the app kept for
        // the callback, so the callback refers to this order.
        StandInServers.waitFor(() -> !PayPaths.ordersOf(servers.api, uid).isEmpty()
                && PayPaths.ordersOf(servers.api, uid).get(0).getString("oid").equals(WXPayEntryActivity.getOrderId()));
    }

    /** WeChat calls back with the pay response (type 5), paid (errCode 0). */
    private static WXPayEntryActivity weChatSaysPaid() {
        Intent resp = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        // setup runs onCreate on the response intent, as the arrival of WeChat's callback would.
        return Robolectric.buildActivity(WXPayEntryActivity.class, resp).setup().get();
    }

    @Test
    public void paidInWeChatTheOrderIsCheckedAndTheCoinsCredited() throws Exception {
        final int uid = Pay.login(servers, "wx01");
        final MainActivity main = Pay.mineTab();
        final PayCoreActivity pay = Pay.recharge(main);
        payInWeChat(pay, uid);
        JSONObject order = PayPaths.ordersOf(servers.api, uid).get(0);
        assertEquals("wechat", order.getString("channel"));
        // the payment reaches the pay server
        assertTrue(PayPaths.markPaid(servers.api, order.getString("oid")));

        WXPayEntryActivity entry = weChatSaysPaid();
        // Both screens finish while the callback is handled, before the order check completes. The
        // toast and the credit come later and are waited for.
        assertTrue(entry.isFinishing() && pay.isFinishing());
        Pay.waitToast("秀币同步成功");
        assertTrue(PayPaths.ordersOf(servers.api, uid).get(0).getBoolean("paid"));
        // 20 yuan becomes 2000 gold, 100 per yuan, and the header shows the same figure.
        assertEquals(2000, servers.account(uid).getInt("gold"));
        assertEquals("2000", ((TextView) main.findViewById(R.id.tv_wealth)).getText().toString());
    }

    @Test
    public void aPaymentThePayServerNeverGotCreditsNothing() throws Exception {
        final int uid = Pay.login(servers, "wx03");
        final MainActivity main = Pay.mineTab();
        final PayCoreActivity pay = Pay.recharge(main);
        payInWeChat(pay, uid);

        // WeChat says paid, but no payment reached the pay server: the order is checked again and again, never credited
        weChatSaysPaid();
        // checks counts the app's status queries at the host and reads 0 when absent. Reaching 2
        // shows the order was asked about again, and it is still unpaid afterwards.
        StandInServers.waitFor(() -> PayPaths.ordersOf(servers.api, uid).get(0).optInt("checks") >= 2);
        assertFalse(PayPaths.ordersOf(servers.api, uid).get(0).getBoolean("paid"));
        assertEquals(0, servers.account(uid).getInt("gold"));
        // The header still reads "0".
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_wealth)).getText().toString());
    }

    @Test
    public void anOrderRefusedForAnEndedSessionShowsTheServersReason() throws Exception {
        final int uid = Pay.login(servers, "wx02");
        final PayCoreActivity pay = Pay.recharge(Pay.mineTab());
        // the account logs in on another device, which ends this session
        assertEquals(1, servers.post("/user/loginv2.php", "user", "wx02", "pass", "secret1").optInt("result"));
        // Only the channel is clicked. The host refuses the order for the ended session, its
        // reason appears as the toast, and no order exists for the uid.
        Pay.click(pay, "微信支付");
        Pay.waitToast("订单创建失败，请重新登录");
        List<JSONObject> orders = PayPaths.ordersOf(servers.api, uid);
        assertTrue(orders.isEmpty());
        assertEquals(0, servers.account(uid).getInt("gold"));
    }
}
