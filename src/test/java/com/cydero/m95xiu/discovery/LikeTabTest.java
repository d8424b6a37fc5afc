package com.cydero.m95xiu.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "like" tab with the anchors followed, guarded and managed. */
@RunWith(RobolectricTestRunner.class)
public class LikeTabTest {

    /**
     * Created anew and stopped for each test, so the account edits each test makes do not carry
     * over.
     */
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
    public void theLikeTabListsTheAnchorsFollowedAndEntersTheirRooms() throws Exception {
        JSONObject me = Hall.login(servers, "like01");
        // The follow is recorded on the server before the main screen opens, so the tab's first
        // load already includes anchor 100004.
        assertEquals(1, servers.post("/user/edit_follow.php", "uid", me.optString("id"), "fid", "100004",
                "action", "add", "session_id", me.optString("session_id")).optInt("result"));
        final MainActivity main = Hall.mainScreen();
        main.findViewById(R.id.iv_phone).performClick();
        Hall.waitShows(main, "月亮");
        assertFalse(Hall.shows(main, "阿萌"));

        View name = Hall.find(main.getWindow().getDecorView(), "月亮");
        View row = name;
        // Climbs from the name label to the view whose parent is the ListView, because
        // performItemClick needs that row view and its adapter position.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent room = Hall.next(main);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room intent carries the anchor as a JSON string under anchor_msg.
        assertEquals(100004, new JSONObject(room.getStringExtra("anchor_msg")).optInt("uid"));
    }

    @Test
    public void theGuardTabSaysWhenNoAnchorIsGuardedAndTheManageTabListsTheAnchorsManaged() throws Exception {
        JSONObject me = Hall.login(servers, "like02");
        // the server's record: this viewer is a room manager of 阿萌 and guards nobody
        servers.account(me.optInt("id")).put("manage_ids", new org.json.JSONArray().put(100002));
        MainActivity main = Hall.mainScreen();
        main.findViewById(R.id.iv_phone).performClick();
        Hall.waitShows(main, "我守护的");
        Hall.find(main.findViewById(R.id.indicator_like), "我守护的").performClick();
        Hall.waitShows(main, "小主,您目前没有守护的主播哦~");
        Hall.find(main.findViewById(R.id.indicator_like), "我管理的").performClick();
        Hall.waitShows(main, "阿萌");

        // a guard bought later is listed; once it has lapsed, the next visit says so again
        servers.account(me.optInt("id")).put("guard_ids", new org.json.JSONArray().put(100001));
        Hall.find(main.findViewById(R.id.indicator_like), "我守护的").performClick();
        Hall.waitShows(main, "小鹿");
        servers.account(me.optInt("id")).put("guard_ids", new org.json.JSONArray());
        // Visiting the manage tab and then coming back forces another load, which now finds the
        // emptied guard list and shows the empty-state text.
        Hall.find(main.findViewById(R.id.indicator_like), "我管理的").performClick();
        Hall.find(main.findViewById(R.id.indicator_like), "我守护的").performClick();
        Hall.waitShows(main, "小主,您目前没有守护的主播哦~");
    }
}
