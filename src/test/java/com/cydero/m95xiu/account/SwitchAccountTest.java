/*
 * Tests MyAccountsActivity, the list of accounts saved on the device. Two accounts log in one
 * after the other, each saved with addCurrentAccount, and the list is then opened from the mine
 * tab. Tapping a saved row should log that account in with its kept session, move it to the top of
 * loadAccounts and mark it selected. If the account has since logged in elsewhere, the tap leads
 * instead to LoginActivity with the account preselected.
 */
package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MyAccountsActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.bean.AccountBean;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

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

    /** Two accounts logged in one after the other on this device; the list screen opened from the mine tab. */
    private MyAccountsActivity openWithTwoAccounts() throws Exception {
        Accounts.logIn(servers, "switchA1", "passA1");
        // addCurrentAccount saves whoever is logged in at that moment, so each call must follow
        // its own logIn. switchB1, saved last, heads the list.
        MyAccountsActivity.addCurrentAccount(false);
        Accounts.logIn(servers, "switchB1", "passB1");
        MyAccountsActivity.addCurrentAccount(false);
        Intent intent = Accounts.fromMineHead(app, R.id.iv_change, MyAccountsActivity.class);
        return Robolectric.buildActivity(MyAccountsActivity.class, intent).setup().get();
    }

    /**
     * Finds the row by its account name and clicks it, passing the view the adapter builds for
     * that position. A name not in the list clicks nothing.
     */
    private static void clickRow(MyAccountsActivity accounts, String account) {
        ListView list = (ListView) accounts.findViewById(R.id.prt_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (account.equals(((AccountBean) list.getAdapter().getItem(i)).account)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    @Test
    public void tappingASavedAccountLogsItInWithItsSession() throws Exception {
        MyAccountsActivity accounts = openWithTwoAccounts();
        ListView list = (ListView) accounts.findViewById(R.id.prt_list);
        assertEquals("switchB1", ((AccountBean) list.getAdapter().getItem(0)).account);
        clickRow(accounts, "switchA1");
        // The switch finishes asynchronously, so the test waits both for the new log-in and for
        // the saved list to be reordered.
        StandInServers.waitFor(() -> AppPreferences.getInstance().isLogin()
                && "switchA1".equals(AppPreferences.getInstance().getUser().getuName()));
        StandInServers.waitFor(() -> "switchA1".equals(MyAccountsActivity.loadAccounts().get(0).account));
        assertTrue(MyAccountsActivity.loadAccounts().get(0).isSelect);
    }

    @Test
    public void anAccountLoggedInElsewhereIsSentToTheLoginScreen() throws Exception {
        MyAccountsActivity accounts = openWithTwoAccounts();
        // Logging switchA1 in straight on the server gives it a new session. The session saved on
        // the device then no longer matches, and the tap is refused.
        servers.post("/user/loginv2.php", "user", "switchA1", "pass", "passA1");
        clickRow(accounts, "switchA1");
        Accounts.toast("你的账号已经在别的设备上登录，请重新登录");
        Intent login = Accounts.nextStarted(app, LoginActivity.class);
        assertEquals("switchA1", login.getStringExtra("selectAccount"));
    }
}
