package com.cydero.m95xiu.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.ChartsPopularActivity;
import com.cydero.m95xiu.ChartsStarActivity;
import com.cydero.m95xiu.ChartsWealthActivity;
import com.cydero.m95xiu.ChartsWeekActivity;
import com.cydero.m95xiu.KnightActivity;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.RecommendApplicationActivity;
import com.cydero.m95xiu.SearchActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.SuperStarActivity;
import com.cydero.m95xiu.server.DownloadRecommdAppService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

/** The find tab and its game entries, the ranking boards, recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static MainActivity findTab() throws Exception {
        final MainActivity main = Hall.mainScreen();
        main.findViewById(R.id.iv_find).performClick();
        Hall.waitShows(main, "明星Top20");
        return main;
    }

    /** The texts shown, in the order of the view tree. */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static boolean before(Activity a, String first, String second) {
        List<String> t = texts(a.getWindow().getDecorView(), new ArrayList<String>());
        return t.contains(first) && t.contains(second) && t.indexOf(first) < t.indexOf(second);
    }

    @Test
    public void theFindTabOpensSearchAndEveryBoard() throws Exception {
        Hall.login(servers, "find01");
        MainActivity main = findTab();
        assertTrue(Hall.shows(main, "应用推荐"));
        main.findViewById(R.id.tv_search).performClick();
        Hall.open(main, SearchActivity.class);

        Object[][] boards = {
                {"明星Top20", ChartsStarActivity.class}, {"财富Top20", ChartsWealthActivity.class},
                {"人气Top20", ChartsPopularActivity.class}, {"周星明星榜", ChartsWeekActivity.class},
                {"周星富豪榜", ChartsWeekActivity.class}, {"95女神榜", SuperStarActivity.class},
                {"95男神榜", KnightActivity.class}};
        for (Object[] board : boards) {
            Hall.find(main.getWindow().getDecorView(), (String) board[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity a = Hall.open(main, (Class<? extends Activity>) board[1]);
            a.finish();
        }
    }

    @Test
    public void theBoardsRankWhatTheStandInHolds() throws Exception {
        final int uid = Hall.login(servers, "find02").optInt("id");
        // a rose given in 星星's room today
        servers.chat.setGold(uid, 10);
        com.cydero.m95xiu.live.chat.ChatClient fan = new com.cydero.m95xiu.live.chat.ChatClient("", 0, "", "" + uid, "100003");
        StandInServers.waitFor(fan::isConnected);
        fan.sendGift(101, 1, "", 100003);
        StandInServers.waitFor(() -> servers.account(uid).optInt("gold") == 0);
        fan.release();
        MainActivity main = findTab();
        // the day board ranks today's gifts, the super board the levels
        Hall.find(main.getWindow().getDecorView(), "明星Top20").performClick();
        final ChartsStarActivity star = Hall.open(main, ChartsStarActivity.class);
        Hall.waitFor(() -> Hall.shows(star, "星星"));
        assertFalse(Hall.shows(star, "小鹿"));
        Hall.find(star.getWindow().getDecorView(), "超榜").performClick();
        Hall.waitFor(() -> before(star, "月亮", "小鹿"));

        Hall.find(main.getWindow().getDecorView(), "财富Top20").performClick();
        final ChartsWealthActivity rich = Hall.open(main, ChartsWealthActivity.class);
        Hall.waitFor(() -> Hall.shows(rich, "find02"));

        // the week's board of the rose counts the roses received; the goddess and god boards rank this week's gifts
        Hall.find(main.getWindow().getDecorView(), "周星明星榜").performClick();
        final ChartsWeekActivity week = Hall.open(main, ChartsWeekActivity.class);
        Hall.waitFor(() -> Hall.shows(week, "收到：1个"));
        Hall.find(main.getWindow().getDecorView(), "95女神榜").performClick();
        final SuperStarActivity goddess = Hall.open(main, SuperStarActivity.class);
        Hall.waitFor(() -> Hall.shows(goddess, "星星"));
        assertFalse(Hall.shows(goddess, "小鹿"));
        Hall.find(main.getWindow().getDecorView(), "95男神榜").performClick();
        final KnightActivity knight = Hall.open(main, KnightActivity.class);
        Hall.waitFor(() -> Hall.shows(knight, "find02"));
        assertFalse(Hall.shows(knight, "月亮"));
    }

    @Test
    public void aBoardPulledWhileTheServerIsDownStopsRefreshing() throws Exception {
        Hall.login(servers, "find03");
        MainActivity main = findTab();
        List<PullToRefreshListView> lists = new ArrayList<PullToRefreshListView>();
        Object[][] boards = {
                {"明星Top20", ChartsStarActivity.class}, {"财富Top20", ChartsWealthActivity.class},
                {"人气Top20", ChartsPopularActivity.class}, {"周星明星榜", ChartsWeekActivity.class},
                {"95女神榜", SuperStarActivity.class}, {"95男神榜", KnightActivity.class}};
        for (Object[] board : boards) {
            Hall.find(main.getWindow().getDecorView(), (String) board[0]).performClick();
            @SuppressWarnings("unchecked")
            final Activity a = Hall.open(main, (Class<? extends Activity>) board[1]);
            final View[] list = new View[1];
            Hall.waitFor(() -> (list[0] = StandInServers.find(a.getWindow().getDecorView(),
                    v -> v instanceof PullToRefreshListView && v.isShown())) != null);
            lists.add((PullToRefreshListView) list[0]);
        }
        servers.api.stop();
        for (final PullToRefreshListView list : lists) {
            Hall.waitFor(() -> !list.isRefreshing());
            StandInServers.pull(list);
            assertTrue(list.isRefreshing());
            // the failed request ends the pull all the same
            Hall.waitFor(() -> !list.isRefreshing());
        }
    }

    @Test
    public void theGameEntriesAreTheGamesTheStandInSwitchesOn() throws Exception {
        Hall.seed(servers).getJSONObject("game_set").getJSONObject("gameset_second").put("onGGame", false);
        Hall.login(servers, "find05");
        MainActivity main = findTab();
        assertTrue(Hall.shows(main, "水果总动员"));
        assertTrue(Hall.shows(main, "一元夺宝"));
        assertFalse(Hall.shows(main, "牛牛"));
        Hall.find(main.getWindow().getDecorView(), "幸运猜蛋").performClick();
        assertEquals(LiveGGActivity.class.getName(), Hall.next(main).getComponent().getClassName());
    }

    @Test
    public void aRecommendedAppIsDownloadedThroughTheDownloadManagerAndInstalled() throws Exception {
        Hall.login(servers, "find04");
        MainActivity main = findTab();
        Hall.find(main.getWindow().getDecorView(), "应用推荐").performClick();
        final RecommendApplicationActivity apps = Hall.open(main, RecommendApplicationActivity.class);
        Hall.waitShows(apps, "95斗地主");
        assertTrue(Hall.shows(apps, "水果消消乐"));

        View row = (View) Hall.find(apps.getWindow().getDecorView(), "95斗地主").getParent();
        TextView button = (TextView) row.findViewById(R.id.tv_app_download);
        button.performClick();
        Hall.waitFor(() -> "下载中".equals(button.getText().toString()));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadRecommdAppService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildService(DownloadRecommdAppService.class, start).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) apps.getSystemService(Context.DOWNLOAD_SERVICE);
        final ShadowDownloadManager shadow = shadowOf(dm);
        Hall.waitFor(() -> shadow.getRequestCount() == 1);
        long id = 0;
        while (shadow.getRequest(id) == null) {
            id++;
        }
        assertEquals("http://apps.example/ddz.apk", shadowOf(shadow.getRequest(id)).getUri().toString());
        shadowOf(shadow.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = Hall.next(apps);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().toString().endsWith("com.example.ddz.apk"));
        Hall.waitFor(() -> "下载".equals(button.getText().toString()));
    }
}
