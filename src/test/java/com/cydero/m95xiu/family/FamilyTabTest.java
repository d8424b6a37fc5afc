/*
 * Checks which page the family tab opens. A logged-out user gets the daily ranking with both
 * families listed, while a member, set by family_id on the server record, gets their family page
 * with the leader's name. The rank row on that page opens FamilyRankActivity, which lists the
 * families again.
 */
package com.cydero.m95xiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyRankActivity;
import com.cydero.m95xiu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The family tab shows the ranking, or the user's own family when the server says so. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTabTest extends FamilyTestBase {

    @Test
    public void loggedOutTheTabShowsTheFamilyRanking() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_family).performClick();
        waitShown(main, "声望日榜");
        waitShown(main, "月影帮");
        waitShown(main, "星光帮");
    }

    @Test
    public void aMemberSeesTheFamilyPageInsteadOfTheRanking() throws Exception {
        int uid = account("fam13a");
        serverUser(uid).put("family_id", "1");
        logIn("fam13a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_family).performClick();
        waitShown(main, "我的帮会");
        waitShown(main, "帮主：小鹿");
        // find only matches shown views, so 星光帮 is visible on the member's page as well.
        assertNotNull(find(main.getWindow().getDecorView(), "星光帮"));
        main.findViewById(R.id.rl_rank).performClick();
        // The intent is read at once without waiting, because the click starts the activity as it
        // runs.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FamilyRankActivity.class.getName(), next.getComponent().getClassName());
        waitShown(open(FamilyRankActivity.class, next), "月影帮");
    }
}
