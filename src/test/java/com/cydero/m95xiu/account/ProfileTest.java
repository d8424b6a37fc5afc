package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.login.UserSignatureEditActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        Accounts.logOut(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void myInfoSavesQqAndGenderAfterCheckingTheQq() throws Exception {
        Accounts.logIn(servers, "profile01", "pass111");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                Accounts.fromMineHead(app, R.id.iv_edit_my_info, UserInfoActivity.class)).setup().get();
        info.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("没有修改无需保存");
        EditText qq = ((CustomEditText) info.findViewById(R.id.edt_qq)).getEditText();
        qq.setText("123");
        info.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("请输入正确的QQ");

        qq.setText("12345678");
        info.findViewById(R.id.tv_female).performClick();
        info.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("保存成功");
        assertEquals("12345678", AppPreferences.getInstance().getUser().getuQQ());
        assertEquals(2, AppPreferences.getInstance().getUser().getuSex());
        JSONObject msg = servers.post("/user/loginv2.php", "user", "profile01", "pass", "pass111").optJSONObject("msg");
        assertEquals("12345678", msg.optString("qq"));
        assertEquals(2, msg.optInt("sex"));
    }

    @Test
    public void theSignatureIsSubmittedFromTheMineTabAndAnEmptyOneIsRefused() throws Exception {
        Accounts.logIn(servers, "profile02", "pass222");
        UserSignatureEditActivity edit = Robolectric.buildActivity(UserSignatureEditActivity.class,
                Accounts.fromMineHead(app, R.id.tv_signature, UserSignatureEditActivity.class)).setup().get();
        EditText content = (EditText) edit.findViewById(R.id.edit_content);
        content.setText("  \n ");
        edit.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("内容不能为空");

        content.setText("每天\n唱歌");
        edit.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("提交成功");
        StandInServers.waitFor(edit::isFinishing);
        assertEquals("每天 唱歌", AppPreferences.getInstance().getUser().getuSignature());
        JSONObject msg = servers.post("/user/loginv2.php", "user", "profile02", "pass", "pass222").optJSONObject("msg");
        assertEquals("每天 唱歌", msg.optString("signature"));
    }
}
