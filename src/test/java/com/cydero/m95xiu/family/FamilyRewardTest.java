/*
 * Follows a family leader from the manager menu's reward entry, to the box overview, to a share
 * list, and finally to a member picker, where one share is given to a member. Leader and member
 * roles, the audit flag and the family level are all written straight into the server records
 * first. The server's gift list is then queried to confirm that the share count went down and the
 * member was recorded.
 */
package com.cydero.m95xiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyRewardActivity;
import com.cydero.m95xiu.FamilyRewardAllMemberActivity;
import com.cydero.m95xiu.FamilyRewardAssActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.FamilyRewardTitleView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The leader hands the gathering reward box out to members. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRewardTest extends FamilyTestBase {

    @Test
    public void theLeaderHandsABoxShareToAMember() throws Exception {
        int lead = account("fam18a");
        int m = account("fam18b");
        // leader and member of the seed family that holds a box, its creation audited, at a silver box's level
        serverUser(lead).put("family_id", "2").put("member_type", 1);
        serverUser(m).put("family_id", "2");
        serverFamily("2").put("create_status", 2).put("level", 65);
        logIn("fam18a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_family).performClick();
        waitShown(main, "我的帮会");
        main.findViewById(R.id.iv_manager).performClick();
        // The entry's text sits inside the clickable row, and that row also holds the tv_tips mark
        // the next wait checks.
        View reward = (View) waitShown(latestPopup(), "帮会奖励").getParent();
        // the family page's box_own: a box to hand out marks the entry
        StandInServers.waitFor(() -> reward.findViewById(R.id.tv_tips).isShown() && reward.findViewById(R.id.tv_tips).getWidth() > 0);
        reward.performClick();
        Intent next = startedActivity(main);
        assertEquals(FamilyRewardActivity.class.getName(), next.getComponent().getClassName());

        FamilyRewardActivity rewards = open(FamilyRewardActivity.class, next);
        // Taps the label of the box that has been received, which opens the page for handing out
        // its shares.
        StandInServers.tap(waitShown(rewards, "已获得 去分配"));
        next = startedActivity(rewards);
        FamilyRewardAssActivity ass = open(FamilyRewardAssActivity.class, next);
        // the silver box's own shares: 10 purple, 1 diamond, 3 of wealth
        waitShown(ass, "每人限 1 份，共 10 份    未开启");
        waitShown(ass, "每人限 1 份，共 3 份    未开启");
        waitShown(ass, "财富值 5000");
        // Taps the right-hand text of the svip title view. The intent it starts carries the share
        // id "svip_7" to the member picker.
        StandInServers.tap(((FamilyRewardTitleView) ass.findViewById(R.id.item_svip)).getTv_right());
        next = startedActivity(ass);
        assertEquals("svip_7", next.getStringExtra("id"));

        FamilyRewardAllMemberActivity pick = open(FamilyRewardAllMemberActivity.class, next);
        // Confirming with no member selected only shows a toast and hands nothing out.
        pick.findViewById(R.id.tv_sure).performClick();
        waitToast("你还没有选中任何用户哦");
        View row = waitShown(pick, "fam18b");
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) pick.findViewById(R.id.prt)).getRefreshableView();
        // Climbs to the ListView's direct child so that performItemClick gets the row view and
        // position the list's click handler expects.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        pick.findViewById(R.id.tv_sure).performClick();
        waitToast("分配成功");

        JSONObject gifts = servers.post("/app/family/boxes_gift.php", "session_id", serverUser(lead).optString("session_id"));
        JSONObject svip = gifts.optJSONArray("data").optJSONObject(0);
        // The first gift entry drops to 9 shares once one has gone out, and its users list starts
        // with the member's uid.
        assertEquals(9, svip.optInt("num"));
        assertEquals(m, svip.optJSONArray("users").optJSONObject(0).optInt("uid"));
    }
}
