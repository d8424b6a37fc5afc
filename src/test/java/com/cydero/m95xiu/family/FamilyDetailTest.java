/*
 * Drives the family page for a member and for an outsider through the real screens, against
 * StandInServers. Membership and audit flags are written straight into the server's records before
 * logIn, so the family tab opens on the member's own page rather than the ranking. Each test
 * follows UI clicks with waits on shown text, toasts or started intents, and then reads the
 * server's state back to confirm the change reached it.
 */
package com.cydero.m95xiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyDetailActivity;
import com.cydero.m95xiu.FamilySupportAnchorActivity;
import com.cydero.m95xiu.MassActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The family page: head info, sign-in, supported anchors, gathering records, join. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FamilyDetailTest extends FamilyTestBase {

    @Test
    public void aMemberSignsInOnceADayAndSeesAnchorsAndGatherings() throws Exception {
        // family_id "1" on the server record makes the account a member of family 1, whose leader
        // FamilyTabTest shows as 小鹿.
        int uid = account("fam14a");
        serverUser(uid).put("family_id", "1");
        logIn("fam14a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_family).performClick();
        // The counter text changes from 0 to 1 after signing in. Clicking the updated text again
        // gets the already-signed-in toast, which shows that only one sign-in a day counts.
        waitShown(main, "今天0人已签到").performClick();
        waitToast("签到成功");
        waitShown(main, "今天1人已签到").performClick();
        waitToast("亲，您今天已经签到过了");
        waitShown(main, "小鹿");
        waitShown(main, "12月10日 星光帮在小鹿的直播间集结");

        main.findViewById(R.id.tv_anchor_all).performClick();
        // startedActivity pops the intent from the queue, so the call further down sees only the
        // intent that the records link starts.
        Intent next = startedActivity(main);
        assertEquals(FamilySupportAnchorActivity.class.getName(), next.getComponent().getClassName());
        waitShown(open(FamilySupportAnchorActivity.class, next), "糖糖");
        main.findViewById(R.id.tv_record_all).performClick();
        next = startedActivity(main);
        assertEquals(MassActivity.class.getName(), next.getComponent().getClassName());
        waitShown(open(MassActivity.class, next), "12月13日 星光帮在糖糖的直播间集结");
    }

    @Test
    public void anOutsiderAppliesToJoinFromTheFamilyPage() throws Exception {
        account("fam14b");
        String sid = logIn("fam14b");
        // Opens family 2's page straight from its family_id extra, with no family tab involved.
        FamilyDetailActivity page = open(FamilyDetailActivity.class,
                new Intent(app, FamilyDetailActivity.class).putExtra("family_id", "2"));
        waitShown(page, "月影帮");
        // For someone who is not a member, the notice edit button stays hidden.
        assertFalse(page.findViewById(R.id.tv_public_change).isShown());
        page.findViewById(R.id.iv_add).performClick();
        waitToast("申请成功");
        JSONObject seen = servers.post("/app/family/familyprofile.php", "family_id", "2", "session_id", sid);
        // A family_info status of 2 for this session marks the application as pending. That is why
        // the second tap below gets the wait-for-review toast instead of sending a second
        // application.
        assertEquals(2, seen.optJSONObject("family_info").optInt("status"));
        page.findViewById(R.id.iv_add).performClick();
        waitToast("请耐心等待审核");
    }

    @Test
    public void aMemberQuitsFromTheFamilyMenu() throws Exception {
        int uid = account("fam14c");
        serverUser(uid).put("family_id", "2");
        // Family 2 gets the same create_status as the audited families in FamilyLeaderTest before
        // the tab loads it.
        serverFamily("2").put("create_status", 2);
        logIn("fam14c");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_family).performClick();
        waitShown(main, "我的帮会");
        main.findViewById(R.id.iv_manager).performClick();
        ((View) waitShown(latestPopup(), "退出帮会").getParent()).performClick();
        waitShown(latestDialog(), "确定退出帮会抛弃小伙伴吗？");
        latestDialog().findViewById(R.id.tv_ok).performClick();
        waitToast("退出成功");
        // Quitting clears the family on both sides: the server's family_id becomes an empty string
        // and the saved user no longer has a family.
        assertEquals("", serverUser(uid).optString("family_id"));
        assertNull(AppPreferences.getInstance().getUser().getUserFamily());
    }
}
