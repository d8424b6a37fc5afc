package com.cydero.m95xiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cydero.android.gamemarket.mmshow.R;
import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cydero.m95xiu.FamilyAlterActivity;
import com.cydero.m95xiu.FamilyApplyManageActivity;
import com.cydero.m95xiu.FamilyMemberManageActivity;
import com.cydero.m95xiu.FamilySignatureActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The leader reviews applications, manages members and edits the notice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FamilyLeaderTest extends FamilyTestBase {

    /** A leader whose family passed the audit (the operators' audit has no app screen). */
    private String leader(String name) throws Exception {
        int uid = account(name);
        serverUser(uid).put("gold", 60000);
        String sid = serverUser(uid).optString("session_id");
        servers.post("/app/family/familycreate.php", "session_id", sid);
        servers.post("/app/family/familyregister.php", "session_id", sid, "name", "青云帮", "badge_name", "青云");
        String fid = serverUser(uid).optString("family_id");
        serverFamily(fid).put("status", 1).put("create_status", 2);
        return fid;
    }

    private MainActivity myFamilyPage(String name) throws Exception {
        logIn(name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_family).performClick();
        waitShown(main, "我的帮会");
        return main;
    }

    private Intent fromManagerMenu(MainActivity main, String entry) throws Exception {
        main.findViewById(R.id.iv_manager).performClick();
        ((View) waitShown(latestPopup(), entry).getParent()).performClick();
        return startedActivity(main);
    }

    @Test
    public void theLeaderAcceptsAnApplicantAndMakesThemDeputy() throws Exception {
        String fid = leader("fam17a");
        int m = account("fam17b");
        servers.post("/family/join_family.php", "session_id", serverUser(m).optString("session_id"),
                "family_id", fid, "action", "insert");
        int other = account("fam17e");
        servers.post("/family/join_family.php", "session_id", serverUser(other).optString("session_id"),
                "family_id", fid, "action", "insert");
        int late = account("fam17f");
        servers.post("/family/join_family.php", "session_id", serverUser(late).optString("session_id"),
                "family_id", fid, "action", "insert");
        MainActivity main = myFamilyPage("fam17a");
        StandInServers.waitFor(() -> main.findViewById(R.id.tv_apply_tips).isShown() && main.findViewById(R.id.tv_apply_tips).getWidth() > 0);

        Intent next = fromManagerMenu(main, "审核申请");
        assertEquals(FamilyApplyManageActivity.class.getName(), next.getComponent().getClassName());
        FamilyApplyManageActivity apply = open(FamilyApplyManageActivity.class, next);
        waitShown(apply, "fam17b");
        waitShown(apply, "fam17e");
        apply.findViewById(R.id.tv_agree).performClick();
        waitToast("已同意");
        assertEquals(fid, serverUser(m).optString("family_id"));
        StandInServers.waitFor(() -> find(apply.getWindow().getDecorView(), "fam17b") == null);
        apply.findViewById(R.id.tv_disagree).performClick();
        waitToast("已拒绝");
        assertEquals("", serverUser(other).optString("family_id"));
        // the last application is handled elsewhere; a pull down empties the list
        String sid = serverUser(AppPreferences.getInstance().getUser().getuId()).optString("session_id");
        servers.post("/app/family/familygangjoin_deal.php", "session_id", sid, "fm_uid", "" + late, "status", "2");
        StandInServers.pull(apply.findViewById(R.id.lv_apply));
        StandInServers.waitFor(() -> find(apply.getWindow().getDecorView(), "fam17f") == null);
        assertEquals(0, servers.post("/app/family/familygangjoin_list.php", "session_id", sid)
                .optJSONArray("family_join_list").length());

        next = fromManagerMenu(main, "成员管理");
        FamilyMemberManageActivity members = open(FamilyMemberManageActivity.class, next);
        View row = waitShown(members, "fam17b");
        while (row.getId() != com.cj.xinhai.show.pay.R.id.rl_content) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        waitShown(latestDialog(), "任命副帮主").performClick();
        latestDialog().findViewById(R.id.tv_ok).performClick();
        StandInServers.waitFor(() -> serverUser(m).optInt("member_type") == 2);
    }

    @Test
    public void theLeaderEditsTheNoticeButNotToEmpty() throws Exception {
        String fid = leader("fam17c");
        MainActivity main = myFamilyPage("fam17c");
        StandInServers.tap(main.findViewById(R.id.tv_public_change));
        Intent next = startedActivity(main);
        FamilySignatureActivity edit = open(FamilySignatureActivity.class, next);
        EditText input = edit.findViewById(R.id.edit_content);
        input.setText("");
        edit.findViewById(R.id.tv_send_dynamic).performClick();
        waitToast("内容不能为空");
        input.setText("今晚八点集合");
        edit.findViewById(R.id.tv_send_dynamic).performClick();
        waitToast("修改帮会公告成功");
        assertEquals("今晚八点集合", serverFamily(fid).optString("publish"));
    }

    @Test
    public void renamingCostsCoinsAndWithoutThemGoesToRecharge() throws Exception {
        String fid = leader("fam17d");
        MainActivity main = myFamilyPage("fam17d");
        Intent next = fromManagerMenu(main, "修改资料");
        FamilyAlterActivity alter = open(FamilyAlterActivity.class, next);
        alter.findViewById(R.id.rl_family_name).performClick();
        ((EditText) latestDialog().findViewById(R.id.et_content)).setText("白云帮");
        latestDialog().findViewById(R.id.tv_ok).performClick();
        waitToast("修改成功");
        waitShown(alter, "白云帮");
        assertEquals("白云帮", serverFamily(fid).optString("name"));
        assertEquals(7000, serverUser(AppPreferences.getInstance().getUser().getuId()).optInt("gold"));

        AppPreferences.getInstance().getUser().setuCoin(2999);
        alter.findViewById(R.id.rl_family_name).performClick();
        ((EditText) latestDialog().findViewById(R.id.et_content)).setText("黑云帮");
        latestDialog().findViewById(R.id.tv_ok).performClick();
        waitToast("亲，余额不足，请先充值");
        assertEquals(PayCoreActivity.class.getName(), startedActivity(alter).getComponent().getClassName());
        assertEquals("白云帮", serverFamily(fid).optString("name"));

        // without a family the edit screen closes at once
        AppPreferences.getInstance().getUser().setUserFamily(null);
        assertTrue(open(FamilyAlterActivity.class, next).isFinishing());
    }
}
