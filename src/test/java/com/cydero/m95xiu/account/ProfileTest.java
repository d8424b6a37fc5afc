package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.login.UserSignatureEditActivity;
import com.cydero.m95xiu.util.AppPreferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        // Saving with nothing changed only toasts and sends nothing.
        info.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("没有修改无需保存");
        EditText qq = ((CustomEditText) info.findViewById(R.id.edt_qq)).getEditText();
        // A three-digit QQ is rejected by the screen's check; the eight-digit one below passes.
        qq.setText("123");
        info.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("请输入正确的QQ");

        qq.setText("12345678");
        info.findViewById(R.id.tv_female).performClick();
        info.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("保存成功");
        assertEquals("12345678", AppPreferences.getInstance().getUser().getuQQ());
        assertEquals(2, AppPreferences.getInstance().getUser().getuSex());
        // Logging in again returns the stored profile in `msg`, which shows what the server kept.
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
        // Only spaces and a line break count as empty and are refused.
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

    @Test
    public void anAvatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        Accounts.logIn(servers, "profile03", "pass333");
        // The controller is kept so the activity's lifecycle can be driven by hand around the crop
        // result below.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                Accounts.fromMineHead(app, R.id.iv_edit_my_info, UserInfoActivity.class)).setup();
        UserInfoActivity info = controller.get();
        ShadowActivity screen = shadowOf(info);
        // the camera with no storage card: its shot has nowhere to go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The avatar entry opens a sheet dialog; its option is clicked by its text.
        info.findViewById(R.id.rl_modify_avatar).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Accounts.find(sheet.getWindow().getDecorView(), "拍照").performClick();
        // The result is fed back to the same intent the screen started, and the missing-storage
        // toast follows.
        Intent camera = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(camera, Activity.RESULT_OK, new Intent());
        Accounts.toast("未找到存储卡，无法存储照片");

        // a QQ typed and a gender picked before going to the album are still there on return
        EditText qq = ((CustomEditText) info.findViewById(R.id.edt_qq)).getEditText();
        // Set before the album round trip, so the later check proves the screen keeps unsaved
        // edits through it.
        qq.setText("87654321");
        info.findViewById(R.id.tv_female).performClick();

        // a picture in the album, picked, then cropped to the size the app asks for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 300 by 200 blue PNG in the app's cache directory plays the album picture.
        File picture = new File(app.getCacheDir(), "album.png");
        Bitmap drawn = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info.findViewById(R.id.rl_modify_avatar).performClick();
        Accounts.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择相册").performClick();
        // The album pick must be an `ACTION_PICK` intent.
        Intent album = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        screen.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Returning the picked file URI must make the screen start a crop of that same URI.
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picture), crop.getData());
        // The crop result is made by scaling the file to the `outputX` and `outputY` the crop
        // intent asked for. A missing extra would give 0, which `createScaledBitmap` rejects.
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()),
                crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
        // Pause, stop and restart model leaving for the crop screen. The result is delivered
        // before `resume`, as Android delivers activity results before `onResume`.
        controller.pause().stop().restart();
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        controller.resume();
        assertEquals("87654321", qq.getText().toString());
        // The head view must show the very bitmap returned in the crop result's "data" extra.
        assertEquals(cropped, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_user_head)).getDrawable()).getBitmap());

        info.findViewById(R.id.tv_send_dynamic).performClick();
        Accounts.toast("保存成功");
        String url = AppPreferences.getInstance().getUser().getuAvatarUrl();
        JSONObject msg = servers.post("/user/loginv2.php", "user", "profile03", "pass", "pass333").optJSONObject("msg");
        // After saving, the avatar URL kept locally equals the server's `head_image`, and the QQ
        // and sex set before the album round trip were saved too.
        assertEquals(url, msg.optString("head_image"));
        assertEquals("87654321", msg.optString("qq"));
        assertEquals(2, msg.optInt("sex"));
        // The URL is fetched for real; the uploaded image must decode as 144 by 144, whatever the
        // 300 by 200 source was.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(144, uploaded.getWidth());
            assertEquals(144, uploaded.getHeight());
        }
    }
}
