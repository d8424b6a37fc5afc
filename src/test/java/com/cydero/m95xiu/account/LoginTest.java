package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.MyAccountsActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.MineLoginView;
import com.cydero.m95xiu.db.dao.PasswordDao;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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

    /** The mine tab of a logged-out user opens the log-in screen; the intent it starts. */
    private Intent loginIntentFromMineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_mine).performClick();
        Intent next = Accounts.nextStarted(app, LoginActivity.class);
        assertEquals("mine", next.getStringExtra("mine"));
        return next;
    }

    @Test
    public void theMineTabLogsInWithAccountAndPasswordAndOffersTheAccountNextTime() throws Exception {
        servers.post("/user/registerv4.php", "username", "viewer77", "password", "secret77", "register_type", "1");
        Intent intent = loginIntentFromMineTab();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        MineLoginView view = (MineLoginView) login.findViewById(R.id.login_view);
        view.getEtAccount().getEditText().setText("viewer77");
        view.etPass.getEditText().setText("secret77");
        login.findViewById(R.id.tv_login).performClick();

        StandInServers.waitFor(() -> login.isFinishing());
        assertTrue(AppPreferences.getInstance().isLogin());
        assertEquals("viewer77", AppPreferences.getInstance().getUser().getuNickName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("viewer77", MyAccountsActivity.loadAccounts().get(0).account);
        // the password is not written to the phone: neither the preferences nor the saved logins hold it
        assertEquals("", AppPreferences.getInstance().getPrefs().getString("uPassword", ""));
        assertEquals("", new PasswordDao().findByUid("" + AppPreferences.getInstance().getUser().getuId()).getShareImage());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MineLoginView view2 = (MineLoginView) again.findViewById(R.id.login_view);
        assertEquals("viewer77", view2.getEtAccount().getEditText().getText().toString());
        assertEquals(View.VISIBLE, view2.getIvAccountMore().getVisibility());
        // once the fresh screen is drawn, its arrow drops down the saved accounts
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // the host answers getCurrentFocus() only with what it is told: the view the drawn screen focused
        shadowOf(again).setCurrentFocus(again.getWindow().getDecorView().findFocus());
        StandInServers.tap(view2.getIvAccountMore());
        StandInServers.waitFor(() -> accountsShown(again, "viewer77"));
    }

    private static boolean accountsShown(LoginActivity a, String account) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            if (root != a.getWindow().getDecorView() && Accounts.find(root, account) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldKeepsTheUserLoggedOut() throws Exception {
        servers.post("/user/registerv4.php", "username", "viewer78", "password", "secret78", "register_type", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntentFromMineTab()).setup().get();
        MineLoginView view = (MineLoginView) login.findViewById(R.id.login_view);
        view.getEtAccount().getEditText().setText("");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入账号或手机号", ShadowToast.getTextOfLatestToast());
        view.getEtAccount().getEditText().setText("viewer78");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        view.etPass.getEditText().setText("wrong-pass");
        login.findViewById(R.id.tv_login).performClick();
        StandInServers.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.tv_tips).isShown());
        assertFalse(AppPreferences.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqAndWechatLogInEndInTheFailureBranch() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntentFromMineTab()).setup().get();
        login.findViewById(R.id.tv_qq_login).performClick();
        StandInServers.waitFor(() -> "通信失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.tv_wechat_login).performClick();
        StandInServers.waitFor(() -> "未安装微信或微信登录未授权".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPreferences.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }
}
