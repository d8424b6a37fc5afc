package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.SettingActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.login.AccountModifyPassActivity;
import com.cydero.m95xiu.login.BindPhoneActivity;
import com.cydero.m95xiu.login.ReBindPhoneActivity;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.util.AppPreferences;

import localserver.AccountPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        Accounts.logOut(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void settingsChangeThePasswordAfterCheckingTheOldOne() throws Exception {
        // The modify-password row is checked as shown, since settings shows it for this logged-in
        // account.
        Accounts.logIn(servers, "secure01", "old111");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                Accounts.fromMineHead(app, R.id.iv_setting, SettingActivity.class)).setup().get();
        assertTrue(settings.findViewById(R.id.rl_modify_pass).isShown());
        settings.findViewById(R.id.rl_modify_pass).performClick();
        AccountModifyPassActivity modify = Robolectric.buildActivity(AccountModifyPassActivity.class,
                Accounts.nextStarted(app, AccountModifyPassActivity.class)).setup().get();

        ((EditText) modify.findViewById(R.id.edt_pw)).setText("wrong1");
        ((EditText) modify.findViewById(R.id.edt_pw_confirm)).setText("new222");
        // With a wrong old password the server check fails with its toast and the screen stays, so
        // the same new password can be resubmitted below.
        modify.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("原密码错误");

        ((EditText) modify.findViewById(R.id.edt_pw)).setText("old111");
        modify.findViewById(R.id.tv_send_dynamic).performClick();
        // The success toast comes from the app's string resource, so the test follows its wording.
        Accounts.toast(app.getString(R.string.t_modify_success));
        StandInServers.waitFor(modify::isFinishing);
        assertEquals(1, servers.post("/user/loginv2.php", "user", "secure01", "pass", "new222").optInt("result"));
    }

    @Test
    public void myInfoBindsAPhoneWithTheSmsCodeAndReBindsItAfterCheckingTheOldOne() throws Exception {
        Accounts.logIn(servers, "secure02", "pass222");
        // The intent is kept so user info can be rebuilt later from the same start, after the bind
        // changes state.
        Intent toInfo = Accounts.fromMineHead(app, R.id.iv_edit_my_info, UserInfoActivity.class);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        ((CustomEditText) info.findViewById(R.id.edt_pbone)).getEditText().setText("13700004444");
        assertEquals("绑定手机", ((TextView) info.findViewById(R.id.tv_bind)).getText().toString());
        info.findViewById(R.id.tv_bind).performClick();
        Intent toBind = Accounts.nextStarted(app, BindPhoneActivity.class);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup().get();
        assertEquals("13700004444", ((CustomEditText) bind.findViewById(R.id.edt_phone)).getEditText().getText().toString());

        StandInServers.tap(bind.findViewById(R.id.tv_get_repeat));
        Accounts.toast("验证码已经发送，请注意查收");
        String sms = AccountPaths.smsCodeOf(servers.api, "13700004444");
        ((EditText) bind.findViewById(R.id.et_check)).setText(sms.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.tv_commit).performClick();
        Accounts.toast("验证码错误");
        ((EditText) bind.findViewById(R.id.et_check)).setText(sms);
        bind.findViewById(R.id.tv_commit).performClick();
        Accounts.toast("手机绑定成功");
        StandInServers.waitFor(bind::isFinishing);
        // A correct code closes the screen and marks the local user as bound.
        assertTrue(AppPreferences.getInstance().getUser().getuIsBindPhone());

        // Rebuilt from the same intent, user info now reads the bound state, so its button label
        // has changed to re-bind.
        info = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
        assertEquals("重新绑定", ((TextView) info.findViewById(R.id.tv_bind)).getText().toString());
        info.findViewById(R.id.tv_bind).performClick();
        ReBindPhoneActivity rebind = Robolectric.buildActivity(ReBindPhoneActivity.class,
                Accounts.nextStarted(app, ReBindPhoneActivity.class)).setup().get();
        // The re-bind screen names the bound phone, and committing with no code only asks for one.
        assertTrue(((TextView) rebind.findViewById(R.id.tv_declare)).getText().toString().contains("13700004444"));
        rebind.findViewById(R.id.tv_commit).performClick();
        Accounts.toast("请输入验证码");
        StandInServers.tap(rebind.findViewById(R.id.tv_get_check));
        Accounts.toast("验证码已发送，请注意查收");
        ((EditText) rebind.findViewById(R.id.edt_checknum)).setText(AccountPaths.smsCodeOf(servers.api, "13700004444"));
        rebind.findViewById(R.id.tv_commit).performClick();
        // Verifying the old phone starts `BindPhoneActivity` for a result, so a new phone can be
        // bound.
        Accounts.toast("验证成功");
        assertEquals(BindPhoneActivity.class.getName(),
                shadowOf(rebind).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // After verification the local user counts as unbound. The phone also no longer logs in
        // with the account's password, getting a result of -1.
        assertFalse(AppPreferences.getInstance().getUser().getuIsBindPhone());
        assertEquals(-1, servers.post("/user/loginv2.php", "user", "13700004444", "pass", "pass222").optInt("result"));
    }
}
