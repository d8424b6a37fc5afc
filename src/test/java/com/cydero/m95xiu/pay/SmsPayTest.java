/*
 * Covers carrier phone-bill pay in three ways. The PayDialog3 and CodeInputDialog dialogs are
 * shown directly over a PayCoreActivity, with order and user data set on KeyProvider. The
 * phone-bill channel is refused for the SIM operator set through the TelephonyManager shadow. A
 * PayOrder left in the PayOrderDao store is uploaded by MainActivity as it starts and then
 * removed. Checks read what the dialogs show, what SmsManager's shadow recorded, what PayPaths
 * holds at the pay host and what rows remain in the store.
 */
package com.cydero.m95xiu.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cj.xinhai.show.pay.order.storage.PayOrder;
import com.cj.xinhai.show.pay.order.storage.PayOrderDao;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.teltavik.dialog.CodeInputDialog;
import com.teltavik.dialog.PayDialog3;
import com.teltavik.model.OrderInfo;
import com.teltavik.model.UserProfile;
import com.teltavik.tools.KeyProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import localserver.PayPaths;

/** Carrier SMS pay is refused by the purchase checks; stored SMS orders are uploaded at start. */
@RunWith(RobolectricTestRunner.class)
public class SmsPayTest {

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
    public void theVendorPhoneBillDialogsOpenWithTheCallersOrderAndShowTheirImages() throws Exception {
        Pay.login(servers, "vendor01");
        final PayCoreActivity pay = Pay.recharge(Pay.mineTab());
        // The dialog below takes its order and profile from KeyProvider's static state, so both
        // are set before it is built. The 6元 asserted later matches the profile's "6".
        KeyProvider.setOrderInfo(new OrderInfo("月卡", "001", "话费支付", "秀场", "4000000000", "秀场直播"));
        KeyProvider.setUserProfile(new UserProfile("1", "100001", "", "观众", "100秀币", "6", "0", ""));
        // The callback does nothing; only what the dialog shows is checked.
        new PayDialog3(pay, true, c -> { }).show();
        android.view.View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Prefix matches on the dialog's own window, so other screens' text cannot satisfy them.
        assertTrue(Pay.find(shown, "秀场直播") != null && Pay.find(shown, "6元") != null);
        // the China Unicom logo from the assets, in its placeholder's red
        assertTrue(StandInServers.find(shown, v -> v.getBackground() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0) == 0xFFE53935) != null);

        // The name and price passed in, 月卡 and 6, appear together at the start of the prompt's
        // text.
        new CodeInputDialog(pay, "月卡", "6", "短信验证码已发送", (result, code) -> { }).show();
        shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Pay.find(shown, "您将选择使用『月卡6") != null);
        // The same pixel check as above, here on an ImageView's drawable rather than on a view
        // background.
        assertTrue(StandInServers.find(shown, v -> v instanceof android.widget.ImageView
                && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap().getPixel(0, 0) == 0xFFE53935) != null);
    }

    @Test
    public void phoneBillPayOnAChinaMobileSimIsRefusedAndSendsNoSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before login and the pay screen, so the operator is in place for the whole pay flow.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        final int uid = Pay.login(servers, "sms01");
        final PayCoreActivity pay = Pay.recharge(Pay.mineTab());
        Pay.click(pay, "20元");
        Pay.click(pay, "话费支付");
        // Runs every task posted to the main looper, so whatever the click queued has run before
        // the checks. Without this, the null checks could pass only because nothing had run yet.
        shadowOf(Looper.getMainLooper()).idle();

        // no confirm prompt, no SMS, no order: the pay screen stays for another channel
        assertNull(ShadowDialog.getLatestDialog());
        // Null when no text message went through the default SmsManager.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(PayPaths.ordersOf(servers.api, uid).isEmpty());
        // The pay screen stays open so another channel can be chosen, and the account gains no
        // gold.
        assertFalse(pay.isFinishing());
        assertEquals(0, servers.account(uid).getInt("gold"));
    }

    @Test
    public void aStoredSmsOrderIsUploadedWhenTheAppStartsAndThenRemoved() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        int uid = Pay.login(servers, "sms02");
        // an SMS order whose upload failed earlier, kept in the order store
        PayOrder order = new PayOrder();
        // The uid ties the stored order to the logged-in account, which the upload is checked
        // against.
        order.setUid(String.valueOf(uid));
        order.setOrderId("sms-order-1");
        order.setMoney("10");
        order.setSimType(1);
        order.setPayCode("code10");
        order.setPayTime("20261214103000");
        order.setConsumeType(1);
        // insert's result is closed in the same statement, so the store is not held open when
        // MainActivity reads it.
        new PayOrderDao(app).insert(order).close();

        // Building the main screen alone starts the upload; no pay screen takes part.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("login_type", 1)).setup();
        StandInServers.waitFor(() -> !PayPaths.uploadsOf(servers.api).isEmpty());
        // The upload's fields map one to one from the stored order: order id, uid, money, pay code
        // and time.
        Map<String, String> sent = PayPaths.uploadsOf(servers.api).get(0);
        assertEquals("sms-order-1", sent.get("order"));
        assertEquals(String.valueOf(uid), sent.get("uid"));
        assertEquals("10", sent.get("money"));
        assertEquals("code10", sent.get("paycode"));
        assertEquals("20261214103000", sent.get("time"));
        // Each poll opens a new dao, reads every row and closes it before answering. The row goes
        // only after the upload succeeds, so its removal is polled for.
        StandInServers.waitFor(() -> {
            PayOrderDao dao = new PayOrderDao(app);
            List<PayOrder> left = dao.queryAll();
            dao.close();
            return left.isEmpty();
        });
    }
}
