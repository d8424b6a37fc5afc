/*
 * Walks recharge orders through PayCoreActivity for Alipay, the phone-card dialog, UnionPay and
 * Payeco, then reads back through PayPaths what the pay host recorded for the user. Each test logs
 * in with Pay.login and reaches the pay screen through Pay.mineTab and Pay.recharge. It picks an
 * amount and a channel by their visible labels, then waits for the pay screen to finish or for a
 * toast. Orders are JSON objects carrying yuan, channel and paid. The account's gold on the server
 * is compared with its starting value to show nothing was credited.
 */
package com.cydero.m95xiu.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import localserver.PayPaths;

/** Recharge from the mine tab; the order is created at the pay host and, unpaid, never credited. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void anAlipayRechargeTheUserDoesNotPayEndsUnpaid() throws Exception {
        final int uid = Pay.login(servers, "pay01");
        // Starting at 300 rather than 0 makes an unchanged balance distinguishable from an empty
        // one, both on the server and in the header.
        servers.account(uid).put("gold", 300);
        final MainActivity main = Pay.mineTab();
        final PayCoreActivity pay = Pay.recharge(main);
        // find matches a text prefix, so the label only has to begin with the account line.
        assertTrue(Pay.find(pay.getWindow().getDecorView(), "充值账号：pay01") != null);

        // The amount is chosen first; the channel click then starts the order for that amount.
        Pay.click(pay, "50元");
        Pay.click(pay, "支付宝");
        // the order is created at the pay host; Alipay answers "not paid" and the pay screen closes
        StandInServers.waitFor(pay::isFinishing);
        // Exactly one order for this uid, carrying the 50 chosen above and the alipay channel.
        List<JSONObject> orders = PayPaths.ordersOf(servers.api, uid);
        assertEquals(1, orders.size());
        assertEquals(50, orders.get(0).getInt("yuan"));
        assertEquals("alipay", orders.get(0).getString("channel"));
        assertFalse(orders.get(0).getBoolean("paid"));
        assertEquals(300, servers.account(uid).getInt("gold"));
        // The header still reads 300, so the app did not credit anything locally either.
        assertEquals("300", ((TextView) main.findViewById(R.id.tv_wealth)).getText().toString());
    }

    @Test
    public void aPhoneCardNeedsItsNumbersAndIsNotCreditedUnverified() throws Exception {
        final int uid = Pay.login(servers, "pay02");
        final PayCoreActivity pay = Pay.recharge(Pay.mineTab());
        Pay.click(pay, "20元");

        Pay.click(pay, "手机充值卡");
        // Pressed with both fields empty. The toast and the empty order list show the entry is
        // refused before any order reaches the pay host.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pay.waitToast("请输入卡号和密码");
        assertTrue(PayPaths.ordersOf(servers.api, uid).isEmpty());

        // Each channel click raises a new dialog, so the latest one is fetched again rather than
        // reusing the old reference.
        Pay.click(pay, "手机充值卡");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The two fields are found by their exact hint within the dialog's own window.
        Pay.byHint(dialog.getWindow().getDecorView(), "充值卡卡号").setText("1234567890");
        Pay.byHint(dialog.getWindow().getDecorView(), "充值卡密码").setText("9876");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the card order is submitted and checked; no card processor stands behind the stand-in
        Pay.waitToast("秀币同步失败");
        List<JSONObject> orders = PayPaths.ordersOf(servers.api, uid);
        assertEquals("card", orders.get(0).getString("channel"));
        assertEquals(20, orders.get(0).getInt("yuan"));
        assertFalse(orders.get(0).getBoolean("paid"));
        // 0 because this account was never given gold.
        assertEquals(0, servers.account(uid).getInt("gold"));
    }

    @Test
    public void unionPayAndPayecoOrdersEndUnpaidWhenTheirPluginsReportNoPayment() throws Exception {
        final int uid = Pay.login(servers, "bank01");
        final PayCoreActivity pay = Pay.recharge(Pay.mineTab());
        Pay.click(pay, "100元");
        // No amount is clicked here, so 100 comes from the amount chosen on the line above.
        Pay.click(pay, "银联");
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // UnionPay starts its plugin for a result. Each poll removes one started intent until the
        // plugin's intent is taken.
        StandInServers.waitFor(() -> (next[0] = shadowOf(pay).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(PayActivity.class.getName()));
        Activity union = Robolectric.buildActivity(PayActivity.class, next[0].intent).setup().get();
        // The plugin's result code and data are handed back to the pay screen by hand, as the
        // system would deliver them. The pay screen then closes on that result.
        shadowOf(pay).receiveResult(next[0].intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        StandInServers.waitFor(pay::isFinishing);

        // A second pay screen from a freshly built main screen carries the Payeco order.
        final PayCoreActivity pay2 = Pay.recharge(Pay.mineTab());
        Pay.click(pay2, "易联");
        final Intent[] plugin = new Intent[1];
        StandInServers.waitFor(() -> (plugin[0] = shadowOf(pay2).getNextStartedActivity()) != null
                && plugin[0].getComponent().getClassName().equals(PayecoPluginLoadingActivity.class.getName()));
        // Only the Payeco loading screen is built; no result is passed back to pay2 before it
        // finishes.
        Robolectric.buildActivity(PayecoPluginLoadingActivity.class, plugin[0]).setup();
        StandInServers.waitFor(pay2::isFinishing);

        // Two orders in creation order: index 0 is the UnionPay order at 100 yuan and index 1 the
        // Payeco one. Neither raises gold above 0.
        List<JSONObject> orders = PayPaths.ordersOf(servers.api, uid);
        assertEquals(2, orders.size());
        assertEquals("unionpay", orders.get(0).getString("channel"));
        assertEquals(100, orders.get(0).getInt("yuan"));
        assertEquals("payeco", orders.get(1).getString("channel"));
        assertFalse(orders.get(1).getBoolean("paid"));
        assertEquals(0, servers.account(uid).getInt("gold"));
    }
}
