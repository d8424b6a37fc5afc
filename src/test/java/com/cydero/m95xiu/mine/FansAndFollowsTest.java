/*
 * Robolectric tests for the fans list and the follow list. The fan relation is created by posting
 * edit_follow to StandInServers with a second account's session, so the app's own follow code is
 * not involved. The follow list instead goes through LiveUtil.setFollowState, and its result is
 * waited on before the list is built. An empty list is checked both ways: as a toast for fans and
 * as an on-screen hint for follows.
 */
package com.cydero.m95xiu.mine;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.MyAttendActivity;
import com.cydero.m95xiu.MyFansActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.login.UserActivityV2;
import com.cydero.m95xiu.util.LiveUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My fans (from the mine tab) and the list of anchors I follow (as the on-air notification opens it). */
@RunWith(RobolectricTestRunner.class)
public class FansAndFollowsTest {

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
    public void anAccountThatFollowsMeIsListedAsAFanAndOpensItsProfile() throws Exception {
        int me = Mine.login(servers, "fans01");
        // Registers without touching AppPreferences, so the logged-in user stays fans01; the array
        // holds {uid, session_id}.
        String[] fan = Mine.other(servers, "fan_of_01");
        // Here uid is the follower and fid the account being followed, so fan_of_01 becomes a fan
        // of me.
        servers.post("/user/edit_follow.php", "uid", fan[0], "fid", String.valueOf(me), "action", "add", "session_id", fan[1]);

        MainActivity main = Mine.mineTab();
        main.findViewById(R.id.rl_fans).performClick();
        MyFansActivity fans = Mine.open(main, MyFansActivity.class);
        Mine.waitShows(fans, "fan_of_01");

        ListView list = ((PullToRefreshListView) fans.findViewById(R.id.prt_list)).getRefreshableView();
        // The pull-to-refresh library puts its header in the refreshable ListView at position 0,
        // so position 1 is the first fan.
        list.performItemClick(null, 1, 0);
        UserActivityV2 profile = Mine.open(fans, UserActivityV2.class);
        Mine.waitShows(profile, "fan_of_01");
    }

    @Test
    public void withoutFansTheListSaysSo() throws Exception {
        Mine.login(servers, "fans02");
        // Built directly rather than from the mine tab. With no fans the empty state arrives as a
        // toast.
        Robolectric.buildActivity(MyFansActivity.class).setup();
        Mine.waitToast("亲，你还没有粉丝哦！");
    }

    @Test
    public void theFollowListShowsTheAnchorsIFollowOrTheEmptyHint() throws Exception {
        int me = Mine.login(servers, "attend01");
        MyAttendActivity empty = Robolectric.buildActivity(MyAttendActivity.class).setup().get();
        Mine.waitShows(empty, "小主,您目前没有关注的主播哦~");

        // A one-element array lets the callback report back, because a lambda may only capture
        // effectively final locals.
        final boolean[] done = new boolean[1];
        LiveUtil.setFollowState(true, String.valueOf(me), "100002", (success, ok) -> done[0] = ok);
        StandInServers.waitFor(() -> done[0]);
        // A new activity is built after the follow succeeds, so the list is fetched again rather
        // than reusing the empty one.
        MyAttendActivity attend = Robolectric.buildActivity(MyAttendActivity.class).setup().get();
        Mine.waitShows(attend, "阿萌");
        // Only the followed anchor is listed, and the empty hint is gone.
        assertTrue(!Mine.shows(attend, "小鹿"));
        assertTrue(!Mine.shows(attend, "小主,您目前没有关注的主播哦~"));
    }
}
