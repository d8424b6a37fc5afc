package com.cydero.m95xiu.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.CoinExchargeActivity;
import com.cydero.m95xiu.CoinExplainActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.MineDegreeActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level page and the diamond to coin exchange, both from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeAndLevelsTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static void exchange(CoinExchargeActivity a, int row) {
        ListView list = (ListView) a.findViewById(R.id.lv_coin_excharge);
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_excharge).performClick();
    }

    private static String text(CoinExchargeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void diamondsAreExchangedForCoinsAndTooFewAreRefused() throws Exception {
        int uid = Mine.login(servers, "swap01");
        JSONObject account = servers.account(uid).put("gold", 100).put("diamond", 700);

        final MainActivity main = Mine.mineTab();
        StandInServers.waitFor(() -> "700".equals(((TextView) main.findViewById(R.id.tv_diamond_value)).getText().toString()));
        main.findViewById(R.id.rl_diamond).performClick();
        CoinExchargeActivity swap = Mine.open(main, CoinExchargeActivity.class);
        assertEquals("700", text(swap, R.id.tv_diamond));

        exchange(swap, 1); // 500
        Mine.waitToast("兑换成功");
        assertEquals("600", text(swap, R.id.tv_coin_count));
        assertEquals("200", text(swap, R.id.tv_diamond));
        assertEquals(600, account.optInt("gold"));

        exchange(swap, 1);
        Mine.waitToast("秀钻不足！");

        // the server holds fewer diamonds than this phone last saw
        account.put("diamond", 100);
        exchange(swap, 0); // 200
        Mine.waitToast("秀钻不足");
        assertEquals("200", text(swap, R.id.tv_diamond));

        swap.findViewById(R.id.tv_send_dynamic).performClick();
        Mine.open(swap, CoinExplainActivity.class);
    }

    @Test
    public void theLevelPageShowsMyLevelsAndLoadsThePrivilegePageForMe() throws Exception {
        Mine.login(servers, "level01");
        MainActivity main = Mine.mineTab();
        main.findViewById(R.id.iv_degree_explain).performClick();
        MineDegreeActivity degree = Mine.open(main, MineDegreeActivity.class);
        assertTrue(Mine.shows(degree, "明星等级"));
        assertTrue(Mine.shows(degree, "财富等级"));
        WebView page = degree.findViewById(R.id.wv);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.contains("uid=" + AppPreferences.getInstance().getUser().getuId()
                + "&session_id=" + AppPreferences.getInstance().getUser().getuSessionId()));
        // a link off the privilege site does not load in the page that holds the app's bridge
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
