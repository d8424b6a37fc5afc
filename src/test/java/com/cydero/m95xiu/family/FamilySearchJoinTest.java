/*
 * Goes through the family control popup's search and join screens as a logged-in user with no
 * family. fromMenu opens the tab, which shows the ranking for users with no family, then picks a
 * popup entry and returns the intent it started. The tests check search results, the empty-search
 * words, that a full family's join button is hidden, and that an application made from the list is
 * kept on the server and comes back after logging in again.
 */
package com.cydero.m95xiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyJoinActivity;
import com.cydero.m95xiu.FamilySearchActivity;
import com.cydero.m95xiu.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search families by name and apply from the list of joinable families. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FamilySearchJoinTest extends FamilyTestBase {

    private Intent fromMenu(String entry) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_family).performClick();
        // A user with no family sees the ranking, so the daily ranking title is what marks the tab
        // as loaded.
        waitShown(main, "声望日榜");
        main.findViewById(R.id.iv_family_control).performClick();
        // Entries in this popup take the click on the text itself, unlike the manager menu, which
        // needs the parent row.
        waitShown(latestPopup(), entry).performClick();
        return startedActivity(main);
    }

    @Test
    public void searchFindsFamiliesByNameAndSaysSoWhenNoneMatch() throws Exception {
        account("fam16a");
        logIn("fam16a");
        Intent next = fromMenu("搜索帮会");
        assertEquals(FamilySearchActivity.class.getName(), next.getComponent().getClassName());
        FamilySearchActivity search = open(FamilySearchActivity.class, next);
        EditText input = search.findViewById(R.id.et_search);
        // Searching with an empty box only shows the toast asking for a family name.
        search.findViewById(R.id.tv_search).performClick();
        waitToast("请输入帮会名称");
        input.setText("月影");
        search.findViewById(R.id.tv_search).performClick();
        waitShown(search, "月影帮");
        input.setText("没有这个帮");
        search.findViewById(R.id.tv_search).performClick();
        waitShown(search, "啊哦~没搜到呢~\n试试其他关键字吧~");
        // a search that finds one again hides the empty-state words under its rows
        input.setText("月影");
        search.findViewById(R.id.tv_search).performClick();
        waitShown(search, "月影帮");
        assertNull(find(search.getWindow().getDecorView(), "啊哦~没搜到呢~\n试试其他关键字吧~"));
    }

    @Test
    public void joiningFromTheListSendsAnApplicationAndMarksTheRow() throws Exception {
        account("fam16b");
        String sid = logIn("fam16b");
        Intent next = fromMenu("加入帮会");
        assertEquals(FamilyJoinActivity.class.getName(), next.getComponent().getClassName());
        FamilyJoinActivity join = open(FamilyJoinActivity.class, next);
        waitShown(join, "星光帮");
        waitShown(join, "月影帮");
        // 星光帮 is full: its row has no join button; the one shown is 月影帮's
        View full = waitShown(join, "星光帮");
        // Climbs until the ancestor holds a tv_join_group, which is the row of 星光帮.
        while (full.findViewById(R.id.tv_join_group) == null) {
            full = (View) full.getParent();
        }
        assertFalse(full.findViewById(R.id.tv_join_group).isShown());
        // find matches only shown views, so the one visible "加入" found belongs to 月影帮.
        waitShown(join, "加入").performClick();
        waitToast("申请成功");
        waitShown(join, "申请中");
        JSONObject seen = servers.post("/app/family/familyprofile.php", "family_id", "2", "session_id", sid);
        // Status 2 in family_info means the application from this session is pending.
        assertEquals(2, seen.optJSONObject("family_info").optInt("status"));

        // logged in afresh, the family tab's check brings the application back to the list
        logIn("fam16b");
        waitShown(open(FamilyJoinActivity.class, fromMenu("加入帮会")), "申请中");
    }
}
