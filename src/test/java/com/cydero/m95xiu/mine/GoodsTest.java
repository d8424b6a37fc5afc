/*
 * Robolectric tests for the badges, cars, tools and privileges screens. Each test seeds account
 * fields in StandInServers, opens the mine tab, clicks that good's bottom entry and checks the
 * texts shown. mineTabWith holds back the click until the shared CarManager singleton and the
 * header have the account's goods. The car test also edits the server account between clicks, so a
 * choice the screen still offers is refused by the server.
 */
package com.cydero.m95xiu.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BadgeActivity;
import com.cydero.m95xiu.LevelPrivilegeActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.MyPrivilegeActivity;
import com.cydero.m95xiu.MyToolsActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.UserCarActivity;
import com.cydero.m95xiu.VipPrivilegeActivity;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ToolManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Badges, cars, tools and privileges, each from its entry on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The mine tab once the header has the account's goods from the server. */
    private MainActivity mineTabWith(final String honourText) throws Exception {
        final MainActivity main = Mine.mineTab();
        // Polls the CarManager singleton until car 2 and at least one badge icon are present, then
        // waits for the header text. Without this the goods data might not have arrived when an
        // entry is clicked.
        StandInServers.waitFor(() -> CarManager.getInstance().getCarMap().containsKey(2)
                && CarManager.getInstance().getBadgeIcons().size() > 0);
        Mine.waitShows(main, honourText);
        return main;
    }

    @Test
    public void myBadgesAreLitWithTheirDaysLeftAndTheOthersOfMyKindFollow() throws Exception {
        int uid = Mine.login(servers, "badge01");
        // One badge with 5 days left should read as one lit badge in the header and as "剩余 5 天" on
        // the badge screen.
        servers.account(uid).put("badge", "1").put("badge_time", "5");
        MainActivity main = mineTabWith("已点亮1个");
        main.findViewById(R.id.mine_bottom1).performClick();
        BadgeActivity badges = Mine.open(main, BadgeActivity.class);
        Mine.waitShows(badges, "新人之星");
        assertTrue(Mine.shows(badges, "剩余 5 天"));
        assertTrue(Mine.shows(badges, "守护之心"));
        // A badge of another kind must not be listed, while 守护之心 is.
        assertFalse(Mine.shows(badges, "人气主播"));
        // a network change refreshes the list (NetReceiver calls its onRefresh): each badge is still listed once
        android.widget.ListAdapter rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) badges.findViewById(R.id.prt_badge))
                .getRefreshableView().getAdapter();
        // onRefresh must rebuild the list rather than append to it. If it appended, the count
        // taken here would grow after the call.
        int count = rows.getCount();
        badges.onRefresh();
        assertEquals(count, rows.getCount());
    }

    @Test
    public void iChooseTheActiveCarAndACarTheServerNoLongerHoldsIsRefused() throws Exception {
        int uid = Mine.login(servers, "car01");
        // The two lists pair up by position: car 1 has 30 days and car 2 has 7, which makes the
        // header count 2 cars.
        JSONObject account = servers.account(uid).put("allcar", "1,2").put("allcar_time", "30,7");
        MainActivity main = mineTabWith("已拥有2辆");
        main.findViewById(R.id.mine_bottom2).performClick();
        final UserCarActivity cars = Mine.open(main, UserCarActivity.class);
        Mine.waitShows(cars, "有效期剩30天");
        assertTrue(Mine.shows(cars, "有效期剩7天"));

        GridView grid = (GridView) cars.findViewById(R.id.gv_car);
        // Position 1 is the second car, id 2. Choosing it must update both the stored user's car
        // id and the server's "car" field.
        grid.performItemClick(null, 1, 1);
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getuCarId() == 2);
        assertEquals(2, account.optInt("car"));
        StandInServers.waitFor(() -> grid.getChildAt(1).findViewById(R.id.iv_car_used).getVisibility() == View.VISIBLE);

        // The server now holds only car 2, so choosing car 1 at position 0 is refused, and the
        // stored car id stays 2.
        account.put("allcar", "2");
        grid.performItemClick(null, 0, 0);
        Mine.waitToast("切换失败");
        assertEquals(2, AppPreferences.getInstance().getUser().getuCarId());

        cars.findViewById(R.id.tv_send_dynamic).performClick();
        // The market is started for a result, with an "item" extra of 1.
        android.content.Intent market = shadowOf(cars).getNextStartedActivityForResult().intent;
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        assertEquals(1, market.getIntExtra("item", 0));
        // Built from that same intent, so the shop sees the extra. Because the account owns car 1,
        // the shop offers a renewal.
        MarketActivity shop = Robolectric.buildActivity(MarketActivity.class, market).setup().get();
        Mine.waitShows(shop, "1000秀币/月");
        assertTrue(Mine.shows(shop, "续费")); // the car I own is renewed, not bought
    }

    @Test
    public void myToolsAreListedWithTheirCountsOrTheEmptyHint() throws Exception {
        // Loads the tool catalogue before any tools screen is opened. The first screen comes up
        // with an empty account and must show the hint.
        ToolManager.getInstance().loadTools();
        int uid = Mine.login(servers, "tools01");
        MyToolsActivity none = Robolectric.buildActivity(MyToolsActivity.class).setup().get();
        Mine.waitShows(none, "你还没有任何道具哦");

        // Tools map an id to a count: 101 has 3 and 102 has 1. The asserted "1个" matches the count
        // of 102.
        servers.account(uid).put("tools", new JSONObject().put("101", 3).put("102", 1));
        MainActivity main = Mine.mineTab();
        main.findViewById(R.id.mine_bottom3).performClick();
        MyToolsActivity tools = Mine.open(main, MyToolsActivity.class);
        Mine.waitShows(tools, "喇叭");
        assertTrue(Mine.shows(tools, "改名卡"));
        assertTrue(Mine.shows(tools, "1个"));
    }

    @Test
    public void myPrivilegesFollowMyLevelAndMyVip() throws Exception {
        int uid = Mine.login(servers, "vip01");
        // Wealth level 1 plus VIP 2 with 10 days left. The privileges shown must follow from these
        // two values.
        servers.account(uid).put("wealth_level", 1)
                .put("myvip_list", new JSONArray().put(new JSONObject().put("vip", 2).put("remain_day", 10)));
        MainActivity main = Mine.mineTab();
        Mine.waitShows(main, "尊贵VIP使用中");
        main.findViewById(R.id.mine_bottom4).performClick();
        MyPrivilegeActivity privileges = Mine.open(main, MyPrivilegeActivity.class);
        Mine.waitShows(privileges, "彩色昵称");
        assertTrue(Mine.shows(privileges, "发言"));
        // This privilege is not granted by level 1 or VIP 2, so it must not appear.
        assertFalse(Mine.shows(privileges, "进场特效"));
        assertTrue(Mine.shows(privileges, "防禁言"));
        assertTrue(Mine.shows(privileges, "剩余 10 天"));

        privileges.findViewById(R.id.bt_level_introduction).performClick();
        LevelPrivilegeActivity level = Mine.open(privileges, LevelPrivilegeActivity.class);
        // The level page URL must carry this account's uid and stored session_id.
        String url = shadowOf((WebView) level.findViewById(R.id.wv)).getLastLoadedUrl();
        assertTrue(url, url.contains("uid=" + uid + "&session_id=" + AppPreferences.getInstance().getUser().getuSessionId()));
        // Both buttons sit on the privileges screen. Mine.open consumes each started intent in
        // turn, so the two checks do not see each other's screen.
        privileges.findViewById(R.id.bt_vip_introduction).performClick();
        Mine.open(privileges, VipPrivilegeActivity.class);
    }
}
