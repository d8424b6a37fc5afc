/*
 * Tests sign-up against StandInServers. The path runs from LoginActivity's sign-up link to the
 * one-key screen, and from there to the phone sign-up screen. The one-key tests wait for the
 * account name the screen offers. One then sets a password and checks that the app is logged in
 * and that the server accepts those credentials. Another checks the refusals for a short password
 * and for a taken name. The phone test goes through the picture code, the SMS code and the final
 * commit, reading the codes the server issued. A loginv2 result of -1 or 1 shows whether the phone
 * has been registered.
 */
package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.login.SignUpByPhoneActivity;
import com.cydero.m95xiu.login.SignUpOneKeyActivity;
import com.cydero.m95xiu.util.AppPreferences;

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
public class SignUpTest {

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

    /**
     * The sign-up fields are CustomEditText wrappers, so text is read and set on the EditText
     * inside them.
     */
    private static EditText field(android.app.Activity a, int id) {
        return ((CustomEditText) a.findViewById(id)).getEditText();
    }

    /** The log-in screen's sign-up link opens the one-key sign-up screen. */
    private SignUpOneKeyActivity openOneKey() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_signup).performClick();
        // The link's Intent is taken off Robolectric's started-activity queue and used to build
        // the next screen.
        Intent next = Accounts.nextStarted(app, SignUpOneKeyActivity.class);
        return Robolectric.buildActivity(SignUpOneKeyActivity.class, next).setup().get();
    }

    @Test
    public void oneKeySignUpTakesTheOfferedAccountNameAndLogsIn() throws Exception {
        SignUpOneKeyActivity signUp = openOneKey();
        // The account name arrives only after the screen hears from the server, so the test waits
        // until the field is not empty before reading it.
        StandInServers.waitFor(() -> field(signUp, R.id.et_account).length() > 0);
        String offered = field(signUp, R.id.et_account).getText().toString();
        field(signUp, R.id.et_pass).setText("abc123");
        signUp.findViewById(R.id.tv_signup).performClick();

        // The screen finishes once registration and log-in are done. After that the offered name
        // is the stored nickname, and the same name and password log in on the server with result
        // 1.
        StandInServers.waitFor(signUp::isFinishing);
        assertTrue(AppPreferences.getInstance().isLogin());
        assertEquals(offered, AppPreferences.getInstance().getUser().getuNickName());
        JSONObject again = servers.post("/user/loginv2.php", "user", offered, "pass", "abc123");
        assertEquals(1, again.optInt("result"));
    }

    @Test
    public void oneKeySignUpRefusesAShortPasswordAndATakenName() throws Exception {
        // Registering taken01 straight on the server first makes the later attempt with that name
        // collide.
        servers.post("/user/registerv4.php", "username", "taken01", "password", "abc123", "register_type", "4");
        SignUpOneKeyActivity signUp = openOneKey();
        StandInServers.waitFor(() -> field(signUp, R.id.et_account).length() > 0);
        // A three-character password is refused with the t_pass string as the toast.
        field(signUp, R.id.et_pass).setText("ab1");
        signUp.findViewById(R.id.tv_signup).performClick();
        Accounts.toast(app.getString(R.string.t_pass));

        field(signUp, R.id.et_account).setText("taken01");
        field(signUp, R.id.et_pass).setText("abc123");
        signUp.findViewById(R.id.tv_signup).performClick();
        Accounts.toast("该账号已注册");
        assertFalse(AppPreferences.getInstance().isLogin());
    }

    /** The bitmap Glide put in an image view (faded in over what it showed before), or null. */
    private static android.graphics.Bitmap picture(android.graphics.drawable.Drawable d) {
        // Glide fades a new image in with a TransitionDrawable, whose layer 1 is the new picture.
        // Any drawable that is not a GlideBitmapDrawable counts as no picture yet.
        if (d instanceof android.graphics.drawable.TransitionDrawable) {
            d = ((android.graphics.drawable.TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
                ? ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void phoneSignUpSendsTheSmsCodeAfterThePictureCodeAndRegistersThePhone() throws Exception {
        SignUpOneKeyActivity oneKey = openOneKey();
        oneKey.findViewById(R.id.tv_phone_signup).performClick();
        SignUpByPhoneActivity signUp = Robolectric.buildActivity(SignUpByPhoneActivity.class,
                Accounts.nextStarted(app, SignUpByPhoneActivity.class)).setup().get();
        // the picture code shows
        android.widget.ImageView picture = signUp.findViewById(R.id.iv_yzm_pic);
        // Waits until the picture code image has loaded before asking for the SMS.
        StandInServers.waitFor(() -> picture(picture.getDrawable()) != null);

        field(signUp, R.id.et_phone).setText("13800001111");
        signUp.findViewById(R.id.tv_get_repeat).performClick();
        // A wrong picture code is refused, and the server keeps no SMS code for the phone, so
        // smsCodeOf returns null.
        Accounts.confirmSmsDialog(servers, app, "wrong");
        Accounts.toast("图形验证码错误");
        assertNull(AccountPaths.smsCodeOf(servers.api, "13800001111"));

        // With the picture code the server actually issued, the SMS is sent, and its code is then
        // read back from the server.
        Accounts.confirmSmsDialog(servers, app, Accounts.pictureCode(servers, app));
        Accounts.toast("验证码已经发送，请注意查收");
        String sms = AccountPaths.smsCodeOf(servers.api, "13800001111");

        field(signUp, R.id.et_pass).setText("pass1234");
        field(signUp, R.id.et_pass_repeat).setText("pass1234");
        ((EditText) signUp.findViewById(R.id.et_check)).setText(sms.equals("000000") ? "111111" : "000000");
        signUp.findViewById(R.id.tv_commit).performClick();
        Accounts.toast("验证码错误");
        assertEquals(-1, servers.post("/user/loginv2.php", "user", "13800001111", "pass", "pass1234").optInt("result"));

        ((EditText) signUp.findViewById(R.id.et_check)).setText(sms);
        signUp.findViewById(R.id.tv_commit).performClick();
        StandInServers.waitFor(signUp::isFinishing);
        assertEquals("注册成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreferences.getInstance().isLogin());
        assertEquals(1, servers.post("/user/loginv2.php", "user", "13800001111", "pass", "pass1234").optInt("result"));
    }
}
