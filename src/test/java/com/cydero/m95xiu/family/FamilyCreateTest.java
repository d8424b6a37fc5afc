package com.cydero.m95xiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cj.xinhai.show.pay.activity.PayCoreActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyAuditActivity;
import com.cydero.m95xiu.FamilyCreateActivity;
import com.cydero.m95xiu.FamilySignatureActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Create a family: pay the fee, fill in the form, wait for the audit. */
@RunWith(RobolectricTestRunner.class)
public class FamilyCreateTest extends FamilyTestBase {

    /**
     * Builds the main screen directly and waits for the family tab's rank text before opening the
     * popup. It returns the main screen so the caller can read the activity it starts.
     */
    private MainActivity chooseCreate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_family).performClick();
        waitShown(main, "声望日榜");
        main.findViewById(R.id.iv_family_control).performClick();
        waitShown(latestPopup(), "创建帮会").performClick();
        return main;
    }

    /**
     * Each row opens a text dialog; the text is typed in and confirmed with the dialog's OK
     * button.
     */
    private void fill(FamilyCreateActivity form, int row, String text) throws Exception {
        form.findViewById(row).performClick();
        View dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void lowWealthIsTurnedAwayAndTooFewCoinsGoToRecharge() throws Exception {
        int uid = account("fam15a");
        logIn("fam15a");
        chooseCreate();
        waitShown(latestDialog(), "客官等级偏低哦~\n升到八富或以上再来吧~");

        // The level is raised on the server and the account logs in again before retrying, so the
        // app picks up level 8.
        serverUser(uid).put("wealth_level", 8);
        logIn("fam15a");
        MainActivity main = chooseCreate();
        waitShown(latestDialog(), "创建帮会需要支付\n50000秀币");
        latestDialog().findViewById(R.id.tv_ok).performClick();
        // Level 8 passes, but the account cannot pay the 50000-coin fee, so the app shows a toast
        // and sends the user to the pay screen.
        waitToast("秀币不足，请充值");
        assertEquals(PayCoreActivity.class.getName(), startedActivity(main).getComponent().getClassName());
        // Calling the server directly without having paid is refused as well, so the fee check
        // does not depend on the app alone.
        JSONObject reply = servers.post("/app/family/familyregister.php", "session_id",
                serverUser(uid).optString("session_id"), "name", "x", "badge_name", "x");
        assertEquals("请先支付创建费用", reply.optString("msg"));
    }

    @Test
    public void payingOpensTheFormAndRegisteringWaitsForTheAudit() throws Exception {
        int uid = account("fam15b");
        serverUser(uid).put("wealth_level", 8).put("gold", 60000);
        logIn("fam15b");
        MainActivity main = chooseCreate();
        latestDialog().findViewById(R.id.tv_ok).performClick();
        Intent next = startedActivity(main);
        assertEquals(FamilyCreateActivity.class.getName(), next.getComponent().getClassName());
        // Confirming the fee takes 50000 of the 60000 gold on the server before the form opens,
        // leaving 10000.
        assertEquals(10000, serverUser(uid).optInt("gold"));

        FamilyCreateActivity form = open(FamilyCreateActivity.class, next);
        // Submitting before any field is filled brings up a prompt to edit the family's details.
        form.findViewById(R.id.tv_send_dynamic).performClick();
        waitShown(latestDialog(), "请编辑帮会信息");
        StandInServers.tap(form.findViewById(R.id.rl_family_icon));
        waitShown(latestDialog(), "选择相册");
        fill(form, R.id.rl_family_name, "星光帮");
        fill(form, R.id.rl_family_badge, "飞鸟");
        fill(form, R.id.rl_family_tel, "13800138000");
        fill(form, R.id.rl_family_qq, "12345");
        form.findViewById(R.id.rl_family_signature).performClick();
        next = startedActivity(form);
        FamilySignatureActivity notice = open(FamilySignatureActivity.class, next);
        ((EditText) notice.findViewById(R.id.edit_content)).setText("每晚九点集合");
        waitShown(notice, "保存").performClick();
        waitToast("修改帮会公告成功");
        // The notice's result is handed to the form as onActivityResult here, because the two
        // activities were built separately and nothing else delivers it.
        shadowOf(form).receiveResult(next, Activity.RESULT_OK, shadowOf(notice).getResultIntent());
        form.findViewById(R.id.tv_send_dynamic).performClick();
        waitToast("帮会名称已存在");
        fill(form, R.id.rl_family_name, "飞鸟帮");
        form.findViewById(R.id.tv_send_dynamic).performClick();
        waitToast("创建成功");
        next = startedActivity(form);
        assertEquals(FamilyAuditActivity.class.getName(), next.getComponent().getClassName());
        waitShown(open(FamilyAuditActivity.class, next), "创建帮会");
        JSONObject fam = serverFamily(serverUser(uid).optString("family_id"));
        assertNotNull(fam);
        assertEquals("飞鸟帮", fam.optString("name"));
        assertEquals("飞鸟", fam.optString("badge_name"));
        assertEquals("13800138000", fam.optString("phone"));
        assertEquals("每晚九点集合", fam.optString("publish"));
        assertEquals(0, fam.optInt("status"));
    }
}
