/*
 * Robolectric tests for the mine tab itself. The first test seeds the account's balances and tools
 * in StandInServers and checks that the header shows them, along with the ID and the unread count
 * the app stores. The second test clears the login flag and checks that clicking the tab starts
 * LoginActivity. Every test gets fresh StandInServers from setUp, and tearDown stops them.
 */
package com.cydero.m95xiu.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mine tab shows the account's header from the server, or sends a logged-out user to log in. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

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
    public void theMineTabShowsTheBalancesTheServerHolds() throws Exception {
        int uid = Mine.login(servers, "mine01");
        // Values chosen to be unlike any default, so each asserted text can only come from the
        // server.
        servers.account(uid).put("gold", 1234).put("diamond", 56).put("tools", new org.json.JSONObject().put("101", 2));

        final MainActivity main = Mine.mineTab();
        // The wealth text is the last value filled in that is waited on; the other header fields
        // are asserted straight after.
        StandInServers.waitFor(() -> "1234".equals(((TextView) main.findViewById(R.id.tv_wealth)).getText().toString()));
        assertEquals("56", ((TextView) main.findViewById(R.id.tv_diamond_value)).getText().toString());
        assertEquals("mine01", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(main.findViewById(R.id.mineHeadView).isShown());
        // the shown ID the account signed up with, and the tools it holds
        assertTrue(Mine.shows(main, "ID:" + uid));
        assertTrue(Mine.shows(main, "查看道具"));
        // the unread messages the server counts for this account
        assertEquals(3, com.cydero.m95xiu.util.AppPreferences.getInstance().getUser().getuUnreadNewsCount());
    }

    @Test
    public void loggedOutTheMineTabOpensTheLogin() throws Exception {
        // Only the flag is cleared, and no user is registered, so the tab must send the user to
        // log in.
        com.cydero.m95xiu.util.AppPreferences.getInstance().setLogin(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("login_type", 2);
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.rl_mine).performClick();
        final Intent[] next = new Intent[1];
        // Each poll consumes one started intent, so the wait skips any others until the
        // LoginActivity one comes through.
        StandInServers.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        // LoginActivity receives a "mine" extra whose value is also "mine".
        assertEquals("mine", next[0].getStringExtra("mine"));
    }
}
