package com.cydero.m95xiu.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LastSeeActivity;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.SearchActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.fragment.LiveAnchorFragment;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.live.fruitgame.LiveFruitGameActivity;
import com.cydero.m95xiu.util.AppPreferences;
import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The live hall's tabs, same-city picker, gift pack, game shortcut and headline gift; search; recently watched. */
@RunWith(RobolectricTestRunner.class)
public class LiveHallTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The page of the hall's tab at the position. */
    private static View page(MainActivity main, int position) {
        Fragment hall = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        for (Fragment f : hall.getChildFragmentManager().getFragments()) {
            if (f instanceof LiveAnchorFragment && f.getArguments().getInt(LiveAnchorFragment.titleIndexKey) == position) {
                return f.getView();
            }
        }
        return null;
    }

    private static void tapAnchor(MainActivity main, int page, String name) {
        View cell = (View) Hall.find(page(main, page), name).getParent();
        cell.findViewById(R.id.iv_coverage).performClick();
    }

    @Test
    public void theTabsListTheirAnchorsAndTappingOneEntersItsRoom() throws Exception {
        Hall.login(servers, "hall01");
        final MainActivity main = Hall.mainScreen();
        Hall.waitFor(() -> page(main, 0) != null && Hall.find(page(main, 0), "阿萌") != null);
        tapAnchor(main, 0, "阿萌");
        Intent room = Hall.next(main);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(100002, new JSONObject(room.getStringExtra("anchor_msg")).optInt("uid"));

        Hall.find(main.findViewById(R.id.indicator_live_main), "新秀").performClick();
        Hall.waitFor(() -> page(main, 1) != null && Hall.find(page(main, 1), "小雨") != null);
        assertNotNull(Hall.find(page(main, 1), "星星"));
        assertEquals(null, Hall.find(page(main, 1), "小鹿"));
        tapAnchor(main, 1, "小雨");
        room = Hall.next(main);
        assertEquals(PhiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(100006, ((AnchorBean) room.getSerializableExtra("anchor_info")).anchorId);

        main.findViewById(R.id.iv_more).performClick();
        Hall.waitFor(() -> Hall.window(main, "同城") != null);
        View titles = Hall.window(main, "同城");
        android.widget.GridView grid = (android.widget.GridView) titles.findViewById(R.id.gd_pop);
        grid.performItemClick(Hall.find(grid, "同城"), 2, 2);
        assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_live_main)).getCurrentItem());
        Hall.waitFor(() -> Hall.window(main, "同城") == null);
    }

    @Test
    public void theSameCityTabListsTheCityPickedInItsPicker() throws Exception {
        Hall.login(servers, "hall02");
        final MainActivity main = Hall.mainScreen();
        Hall.find(main.findViewById(R.id.indicator_live_main), "同城").performClick();
        Hall.waitFor(() -> page(main, 2) != null && Hall.find(page(main, 2), "小鹿") != null);
        assertEquals(null, Hall.find(page(main, 2), "阿萌"));

        FrameLayout decor = (FrameLayout) main.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        Hall.waitFor(() -> Hall.window(main, "上海") != null);
        View picker = Hall.window(main, "上海");
        Hall.find(picker, "上海").performClick();
        assertFalse(picker.isShown());
        Hall.waitFor(() -> Hall.find(page(main, 2), "阿萌") != null);
        assertNotNull(Hall.find(page(main, 2), "糖糖"));
        assertEquals(null, Hall.find(page(main, 2), "小鹿"));

        // a pull on the list loads it again, still for 上海
        PullToRefreshListView list = page(main, 2).findViewById(R.id.prs_live_show);
        StandInServers.pull(list);
        assertTrue(list.isRefreshing());
        Hall.waitFor(() -> !list.isRefreshing());
        assertNotNull(Hall.find(page(main, 2), "阿萌"));
        assertEquals(null, Hall.find(page(main, 2), "小鹿"));
    }

    @Test
    public void theGiftPackIsNotClaimedWhileItIsUnpaid() throws Exception {
        Hall.login(servers, "hall03");
        MainActivity main = Hall.mainScreen();
        View pack = main.findViewById(R.id.iv_pack_new);
        assertTrue(pack.isShown());
        // the headline gift waits until the pack is claimed
        assertFalse(main.findViewById(R.id.iv_headlines_gift).isShown());
        pack.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_buy).performClick();
        Hall.waitToast("支付未完成");
        assertTrue(pack.isShown());
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theGameShortcutOpensTheGameTheStandInPutsOnTheHall() throws Exception {
        Hall.login(servers, "hall06");
        MainActivity main = Hall.mainScreen();
        View game = main.findViewById(R.id.iv_game);
        assertTrue(game.isShown());
        game.performClick();
        assertEquals(LiveFruitGameActivity.class.getName(), Hall.next(main).getComponent().getClassName());
    }

    /** Makes the default zone one where it is that hour now. */
    private static void clockAt(int hourOfDay) {
        int offset = (hourOfDay - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(offset > 12 ? "GMT-" + (24 - offset) : "GMT+" + offset));
    }

    @Test
    public void theHeadlineGiftGoesToTheBackpackOfAVipOfLevelThree() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // the gift is handed out from 12 to 13 and 20 to 21 o'clock
        clockAt(12);
        AppPreferences.getInstance().setGiftPackClaimed(true);
        try {
            int uid = Hall.login(servers, "hall07").optInt("id");
            MainActivity main = Hall.mainScreen();
            View gift = main.findViewById(R.id.iv_headlines_gift);
            StandInServers.tap(gift);
            Hall.waitToast("亲，要3富以上等级才能领取哦~");
            Intent intro = Hall.next(main);
            assertEquals(WebLoadActivity.class.getName(), intro.getComponent().getClassName());
            assertEquals("http://www.show.example/anchorheadlineactive/phone", intro.getStringExtra("web_url"));

            servers.account(uid).put("wealth_level", 3)
                    .put("myvip_list", new JSONArray().put(new JSONObject().put("vip", 1).put("remain_day", 10)));
            main = Hall.mainScreen();
            gift = main.findViewById(R.id.iv_headlines_gift);
            StandInServers.tap(gift);
            Hall.waitToast("领取成功,请进入背包查看");
            assertFalse(gift.isShown());
            assertEquals(1, servers.account(uid).getJSONObject("backpack").getInt("101"));
            assertEquals(1, AppPreferences.getInstance().getUser().getBackPkgGiftBean(101).getCount());
            // the claim is kept: reopened, the hall no longer offers the gift until the evening's window
            assertFalse(Hall.mainScreen().findViewById(R.id.iv_headlines_gift).isShown());
            clockAt(20);
            main = Hall.mainScreen();
            org.robolectric.shadows.ShadowToast.reset();
            StandInServers.tap(main.findViewById(R.id.iv_headlines_gift));
            Hall.waitToast("领取成功,请进入背包查看");
            assertEquals(2, servers.account(uid).getJSONObject("backpack").getInt("101"));
        } finally {
            AppPreferences.getInstance().setGiftPackClaimed(false);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void searchFindsAnchorsByNicknameOrId() throws Exception {
        Hall.login(servers, "hall04");
        MainActivity main = Hall.mainScreen();
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = Hall.open(main, SearchActivity.class);
        search.findViewById(R.id.tv_search).performClick();
        Hall.waitToast("请输入主播昵称或ID");

        ((EditText) search.findViewById(R.id.et_search)).setText("萌");
        search.findViewById(R.id.tv_search).performClick();
        Hall.waitShows(search, "阿萌");
        assertFalse(Hall.shows(search, "小鹿"));

        ((EditText) search.findViewById(R.id.et_search)).setText("100004");
        search.findViewById(R.id.tv_search).performClick();
        Hall.waitShows(search, "月亮");
        assertFalse(Hall.shows(search, "阿萌"));

        ((EditText) search.findViewById(R.id.et_search)).setText("无此人");
        search.findViewById(R.id.tv_search).performClick();
        Hall.waitShows(search, "啊哦~没搜到呢~\n试试其他关键字吧~");
    }

    @Test
    public void recentlyWatchedListsTheRoomsEntered() throws Exception {
        Hall.login(servers, "hall05");
        final MainActivity main = Hall.mainScreen();
        Hall.waitFor(() -> page(main, 0) != null && Hall.find(page(main, 0), "小鹿") != null);
        tapAnchor(main, 0, "小鹿");
        Hall.next(main);
        main.findViewById(R.id.iv_last_see).performClick();
        LastSeeActivity seen = Hall.open(main, LastSeeActivity.class);
        Hall.waitShows(seen, "小鹿");
        assertFalse(Hall.shows(seen, "阿萌"));
    }
}
