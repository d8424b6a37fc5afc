package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.View.MineLoginView;
import com.cydero.m95xiu.login.ForgetPassWordActivity;
import com.cydero.m95xiu.login.LoginActivity;

import localserver.AccountPaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        // Starts from a logged-out state, since `AppPreferences` is shared across tests.
        Accounts.logOut(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * The phone and password fields are `CustomEditText` wrappers, so text must be set on their
     * inner `EditText`.
     */
    private static EditText field(Activity a, int id) {
        return ((CustomEditText) a.findViewById(id)).getEditText();
    }

    @Test
    public void theForgotLinkResetsThePasswordOfTheBoundPhoneWithTheSmsCode() throws Exception {
        JSONObject reply = servers.post("/user/registerv4.php", "username", "forget01", "password", "old111", "register_type", "1");
        Accounts.bindPhone(servers, reply, "13900002222");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((MineLoginView) login.findViewById(R.id.login_view)).etPass.getTv_forget().performClick();
        ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class,
                Accounts.nextStarted(app, ForgetPassWordActivity.class)).setup().get();

        field(forget, R.id.et_phone).setText("13900002222");
        forget.findViewById(R.id.tv_get_repeat).performClick();
        Accounts.confirmSmsDialog(servers, app, Accounts.pictureCode(servers, app));
        Accounts.toast("验证码已经发送，请注意查收");
        ((EditText) forget.findViewById(R.id.et_check)).setText(AccountPaths.smsCodeOf(servers.api, "13900002222"));
        field(forget, R.id.et_pass).setText("new222");
        // A repeat that differs from the new password (new222 vs new333) must be caught locally
        // with the mismatch toast before anything is reset.
        field(forget, R.id.et_pass_repeat).setText("new333");
        forget.findViewById(R.id.tv_commit).performClick();
        Accounts.toast("两次输入密码不一致");

        field(forget, R.id.et_pass_repeat).setText("new222");
        forget.findViewById(R.id.tv_commit).performClick();
        Accounts.toast("密码修改成功");
        // A successful reset closes the screen.
        StandInServers.waitFor(forget::isFinishing);
        // The old password now gets a result of -1 from the log-in endpoint, and the new one gets
        // 1.
        assertEquals(-1, servers.post("/user/loginv2.php", "user", "forget01", "pass", "old111").optInt("result"));
        assertEquals(1, servers.post("/user/loginv2.php", "user", "forget01", "pass", "new222").optInt("result"));
    }

    @Test
    public void aPhoneWithoutAccountGetsNoSmsCode() throws Exception {
        ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
        // Asking for a code with the phone field empty must only toast, without opening the
        // picture-code dialog.
        forget.findViewById(R.id.tv_get_repeat).performClick();
        Accounts.toast("请输入手机号");
        field(forget, R.id.et_phone).setText("13900003333");
        forget.findViewById(R.id.tv_get_repeat).performClick();
        Accounts.confirmSmsDialog(servers, app, Accounts.pictureCode(servers, app));
        Accounts.toast("该手机号未绑定账号");
        // No SMS code was recorded for the unbound phone, and the screen stays open.
        assertEquals(null, AccountPaths.smsCodeOf(servers.api, "13900003333"));
        assertFalse(forget.isFinishing());
    }
}
