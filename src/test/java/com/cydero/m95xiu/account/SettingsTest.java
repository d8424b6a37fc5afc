/*
 * Drives the settings screen through Robolectric against StandInServers. Each test starts logged
 * out, logs an account in, and opens SettingActivity with the Intent that Accounts.fromMineHead
 * gives. It then taps views and checks the toasts, dialogs, AppPreferences values and the next
 * started activities. One test covers sound, stealth, cache clearing and log-out. Another walks
 * the reminder-time screen and the about screen. The third buys a diamond VIP in the market so
 * stealth can be switched on, then drops the VIP on the server side. AppPreferences holds the
 * state these screens share, so the order of taps within a test matters.
 */
package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.AboutActivity;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.RemindTimeActivity;
import com.cydero.m95xiu.SettingActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A new StandInServers for every test; tearDown stops it, so no server state crosses from one
     * test to the next.
     */
    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        // Starting logged out means every test logs in its own account before it opens a screen.
        Accounts.logOut(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Logs in first and then builds the screen from the Intent that fromMineHead returns for
     * R.id.iv_setting. setup() creates, starts and resumes the activity before it is returned.
     */
    private SettingActivity openSettings() throws Exception {
        Accounts.logIn(servers, "setting01", "pass111");
        return Robolectric.buildActivity(SettingActivity.class,
                Accounts.fromMineHead(app, R.id.iv_setting, SettingActivity.class)).setup().get();
    }

    @Test
    public void switchesCacheStealthAndLogOut() throws Exception {
        SettingActivity settings = openSettings();
        // a low-end device (as the test machine may count) gets no sound/effect rows
        assertEquals(!com.cydero.m95xiu.util.AppConfig.isLowEndDevice(), settings.findViewById(R.id.btn_off_sound).isShown());
        // The sound row is only exercised where it is shown. There a click flips the audio switch
        // between 0 and 1, so 1 - sound is the expected value: 0 becomes 1 and 1 becomes 0.
        if (settings.findViewById(R.id.btn_off_sound).isShown()) {
            int sound = AppPreferences.getInstance().getSettings().getSet_audio_switch();
            settings.findViewById(R.id.btn_off_sound).performClick();
            assertEquals(1 - sound, AppPreferences.getInstance().getSettings().getSet_audio_switch());
        }

        // Without a diamond VIP the stealth switch is refused, and the toast asks the user to buy
        // one first.
        StandInServers.tap(settings.findViewById(R.id.btn_off_hide));
        Accounts.toast("请先购买钻石VIP");
        settings.findViewById(R.id.rl_clean_cache).performClick();
        Accounts.toast("清理完成");

        // Log-out first asks for confirmation in a NormalDialog. Confirming clears the log-in
        // flag, starts LoginActivity with extra "mine" set to "mine", and finishes the settings
        // screen.
        StandInServers.tap(settings.findViewById(R.id.btn_layout));
        NormalDialog dialog = (NormalDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定注销登录吗？", dialog.getExplainText().getText().toString());
        dialog.getOkText().performClick();
        assertFalse(AppPreferences.getInstance().isLogin());
        Intent login = Accounts.nextStarted(app, LoginActivity.class);
        assertEquals("mine", login.getStringExtra("mine"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void onAirRemindTimesAndAbout() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_remind).performClick();
        RemindTimeActivity remind = Robolectric.buildActivity(RemindTimeActivity.class,
                Accounts.nextStarted(app, RemindTimeActivity.class)).setup().get();
        // The start-time row is shown only while the reminder switch is on, so the switch is
        // tapped first if the row is hidden. After that the stored switch must read 1.
        if (!remind.findViewById(R.id.rl_start_time).isShown()) {
            remind.findViewById(R.id.ib_remind).performClick();
        }
        assertEquals(1, AppPreferences.getInstance().getSettings().getSet_anchor_living_switch());
        remind.findViewById(R.id.rl_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 21:05 and pressing OK must show the time zero-padded as "21:05", and must store
        // hour 21 and minute 5 separately.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:05", ((TextView) remind.findViewById(R.id.tv_start_hours)).getText().toString());
        assertEquals(21, AppPreferences.getInstance().getStartHours());
        assertEquals(5, AppPreferences.getInstance().getStartMinute());
        // A second tap on the switch hides the time row again and stores 0.
        remind.findViewById(R.id.ib_remind).performClick();
        assertFalse(remind.findViewById(R.id.rl_start_time).isShown());
        assertEquals(0, AppPreferences.getInstance().getSettings().getSet_anchor_living_switch());

        settings.findViewById(R.id.btn_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                Accounts.nextStarted(app, AboutActivity.class)).setup().get();
        // The about screen shows the package's versionName read from PackageManager, with "V" in
        // front of it.
        assertEquals("V" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.tv_version_code)).getText().toString());
    }

    @Test
    public void aDiamondVipBoughtInTheShopMayGoStealth() throws Exception {
        // The log-in reply's "msg" object carries the user id, which fetches the server's account
        // record. The test gives that record 30000 gold, enough for a tier priced "30000秀币". The
        // same object is read and edited later as the server's copy.
        JSONObject msg = Accounts.logIn(servers, "setting02", "pass222").optJSONObject("msg");
        JSONObject account = servers.account(msg.optInt("id")).put("gold", 30000);
        // the app started from the launcher (it fetches the VIP prices then)
        Robolectric.buildActivity(com.cydero.m95xiu.WelcomeActivity.class).setup();
        Accounts.nextStarted(app, com.cydero.m95xiu.MainActivity.class);
        MarketActivity shop = Robolectric.buildActivity(MarketActivity.class,
                Accounts.fromMineHead(app, R.id.rl_shop, MarketActivity.class)).setup().get();
        // The market fills in its VIP tabs asynchronously, so waitFor polls until the diamond tab
        // view exists.
        StandInServers.waitFor(() -> shop.findViewById(R.id.market_dvip) != null);
        GridView tiers = (GridView) shop.findViewById(R.id.gv_vip);
        // the tier shows its prices once they have come in: tapped again until it does
        StandInServers.waitFor(() -> {
            shop.findViewById(R.id.market_dvip).performClick();
            return tiers.getChildCount() > 0 && Accounts.find(tiers, "30000秀币") != null;
        });
        // The first tier row is bought and the dialog's submit confirms it. The purchase counts as
        // done once the stored user's VIP type becomes 3, the same value the server's log-in reply
        // later gives in userown.vip.
        tiers.getChildAt(0).findViewById(R.id.rl_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit_buy).performClick();
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getVipType() == 3);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                Accounts.fromMineHead(app, R.id.iv_setting, SettingActivity.class)).setup().get();
        ImageButton stealth = (ImageButton) settings.findViewById(R.id.btn_off_hide);
        // The resource id the drawable was created from shows the switch state: off before the
        // tap, on after it.
        assertEquals(R.drawable.off, shadowOf(stealth.getDrawable()).getCreatedFromResId());
        StandInServers.tap(stealth);
        Accounts.toast("设置隐身成功");
        assertEquals(R.drawable.on, shadowOf(stealth.getDrawable()).getCreatedFromResId());
        assertEquals(1, account.getInt("dvip_hidden"));
        // A fresh log-in against the servers shows that the server, and not only the app, kept the
        // VIP type and the hidden flag.
        JSONObject login = servers.post("/user/loginv2.php", "user", "setting02", "pass", "pass222");
        assertEquals(3, login.getJSONObject("userown").getInt("vip"));
        assertEquals(1, login.getJSONObject("msg").getInt("dvip_hidden"));

        // the VIP has run out at the server since the app last heard
        account.remove("myvip_list");
        StandInServers.tap(stealth);
        Accounts.toast("只有钻石VIP可以设置隐身");
        assertEquals(1, AppPreferences.getInstance().getUser().getHideStatus());
    }
}
