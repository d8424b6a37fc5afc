/*
 * Covers a guest's own account and the nickname change against local API and chat servers. The
 * first test registers a guest, enters the live room through the hall, clears the first-visit
 * overlay and waits for the account dialog. It tries invalid input one field at a time, cancels,
 * reopens the dialog from the room's box menu and succeeds, then confirms the result by logging in
 * on the server. The second test changes a nickname for free, checks the refusal rules along the
 * way, and then pays for a second change. The helpers wait for the newest dialog of a given type,
 * or find tabs and menu entries by their text.
 */
package com.cydero.m95xiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cydero.m95xiu.StandInServers.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.View.AccountDialog;
import com.cydero.m95xiu.View.ReplaceNickDialog;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A guest's own account (the account dialog of the live room) and the nickname change. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    private StandInServers servers;
    private Application app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
        // The servers are created first, since their constructor clears the AppPreferences
        // singleton that the calls afterwards use.
        Accounts.logOut(app);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aGuestInTheRoomSetsItsOwnAccountAfterTheFieldsAndAnUsedNameAreRefused() throws Exception {
        // a guest account the server gave this phone (register type 6), and an account already named "taken01"
        JSONObject guest = servers.post("/user/registerv4.php", "username", "guest7781", "password", "guest01",
                "register_type", "6");
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, guest);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        // Registered with type 4 so that the attempt to claim taken01 later reports the name as
        // used.
        servers.post("/user/registerv4.php", "username", "taken01", "password", "secret1", "register_type", "4");

        LiveRoomActivity room = enterFromHall("小鹿");
        // the first-visit guide is touched away; two seconds later the account dialog comes up
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(room.getWindowManager())).getViews()) {
            if (v != room.getWindow().getDecorView()) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            }
        }
        // The two-second delay is covered because each waitFor round advances the looper clock 20
        // ms, so about 100 rounds reach it.
        AccountDialog dialog = accountDialog();
        View root = dialog.getWindow().getDecorView();
        TextView nick = root.findViewById(R.id.et_new_nick);
        TextView account = root.findViewById(R.id.et_new_accout);
        TextView password = root.findViewById(R.id.et_new_password);
        assertEquals("guest7781", nick.getText().toString());
        // the account field suggests the free name the stand-in offers
        StandInServers.waitFor(() -> account.getText().toString().startsWith("mm"));

        // Each click fails on exactly one check, because the field refused before is fixed ahead
        // of the next try: blank nickname, bad account, bad password, and then the name already in
        // use on the server.
        nick.setText("  ");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("请输入昵称");
        nick.setText("小鹿的粉丝");
        account.setText("ab_1");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("请输入正确的账号");
        account.setText("taken01");
        password.setText("12345");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("请输入正确的密码");
        password.setText("mypass9");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("该账号已被使用");
        // A refusal leaves the dialog open; only the cancel icon closes it.
        assertTrue(dialog.isShowing());
        root.findViewById(R.id.iv_cancel).performClick();
        assertFalse(dialog.isShowing());

        // later, from the room's box: the personal account entry
        clickTab(room, "宝盒");
        clickMenu(room, "个性化账号");
        dialog = accountDialog();
        View again = dialog.getWindow().getDecorView();
        // The reopened dialog again waits for the suggested account name from the server before it
        // is filled in.
        StandInServers.waitFor(() -> ((TextView) again.findViewById(R.id.et_new_accout)).getText().toString().startsWith("mm"));
        ((TextView) again.findViewById(R.id.et_new_nick)).setText("小鹿的粉丝");
        ((TextView) again.findViewById(R.id.et_new_accout)).setText("myown01");
        ((TextView) again.findViewById(R.id.et_new_password)).setText("mypass9");
        again.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("个性化账号设置成功");
        assertFalse(dialog.isShowing());
        assertEquals("myown01", AppPreferences.getInstance().getUser().getuName());
        assertEquals("小鹿的粉丝", AppPreferences.getInstance().getUser().getuNickName());
        // After the change the user holds register type 4, the same type taken01 was registered
        // with.
        assertEquals(4, AppPreferences.getInstance().getUser().getuRegisterType());
        // Logging in with the new name and password on the server shows that it stored both the
        // account and the nickname.
        JSONObject login = servers.post("/user/loginv2.php", "user", "myown01", "pass", "mypass9");
        assertEquals(1, login.optInt("result"));
        assertEquals("小鹿的粉丝", login.optJSONObject("msg").optString("nickname"));
    }

    @Test
    public void theNicknameIsChangedOnceFreeThenForCoinsAfterTheChecks() throws Exception {
        // nickname01 exists only so its nickname can be refused as a duplicate later; the second
        // login leaves nickname02 as the current user, whose uid is read next.
        Accounts.logIn(servers, "nickname01", "pass111");
        Accounts.logIn(servers, "nickname02", "pass222");
        int uid = AppPreferences.getInstance().getUser().getuId();
        // The server's record is changed directly, and the app shows 1500 coins once the screen is
        // open.
        servers.account(uid).put("gold", 1500);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                Accounts.fromMineHead(app, R.id.iv_edit_my_info, UserInfoActivity.class)).setup().get();
        info.findViewById(R.id.rl_modify_nick_name).performClick();
        ReplaceNickDialog dialog = nickDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("原昵称：nickname02", ((TextView) root.findViewById(R.id.tv_former_nick)).getText().toString());
        assertEquals("(还可免费修改一次)", ((TextView) root.findViewById(R.id.tv_modify_state)).getText().toString());
        TextView nick = root.findViewById(R.id.et_new_nick);
        nick.setText(" ");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("新昵称不能为空");
        // Eleven characters, one past the limit named in the expected toast.
        nick.setText("一二三四五六七八九十一");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("新昵称不能超过10个字");
        nick.setText("nickname02");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("新昵称不能与原昵称相同");
        nick.setText("nickname01");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("昵称重复，请重新修改");
        nick.setText("夜莺");
        root.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("昵称修改成功");
        assertFalse(dialog.isShowing());
        assertEquals("夜莺", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("夜莺", servers.account(uid).optString("nickname"));

        // the free change is used: the next one costs 1000 coins
        info.findViewById(R.id.rl_modify_nick_name).performClick();
        ReplaceNickDialog paid = nickDialog();
        View root2 = paid.getWindow().getDecorView();
        // The paid change costs 1000 coins, so 1500 becomes the 500 asserted on both the server
        // and the app.
        assertEquals("1000秀币/次", ((TextView) root2.findViewById(R.id.tv_modify_state)).getText().toString());
        assertEquals(1500, AppPreferences.getInstance().getUser().getuCoin());
        ((TextView) root2.findViewById(R.id.et_new_nick)).setText("夜莺歌手");
        root2.findViewById(R.id.replace_ok).performClick();
        Accounts.toast("昵称修改成功");
        // The label updates only after the paid change's reply, so it is polled rather than read
        // once.
        StandInServers.waitFor(() -> "夜莺歌手".equals(((TextView) info.findViewById(R.id.tv_nickname)).getText().toString()));
        assertEquals(500, servers.account(uid).optInt("gold"));
        assertEquals(500, AppPreferences.getInstance().getUser().getuCoin());
        assertEquals("夜莺歌手", servers.account(uid).optString("nickname"));
    }

    private static AccountDialog accountDialog() throws Exception {
        // Requiring both the type and isShowing keeps an earlier or dismissed dialog from
        // matching.
        StandInServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AccountDialog) ShadowDialog.getLatestDialog();
    }

    private static ReplaceNickDialog nickDialog() throws Exception {
        StandInServers.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReplaceNickDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (ReplaceNickDialog) ShadowDialog.getLatestDialog();
    }

    // the live room's way in, as the live room tests enter it

    private LiveRoomActivity enterFromHall(String anchor) throws Exception {
        final LiveRoomActivity room = StandInServers.enterFromHall(anchor, LiveRoomActivity.class);
        // The room is returned only once its socket client is connected.
        StandInServers.waitFor(() -> room.getSocketClient() != null && room.getSocketClient().isConnected());
        return room;
    }


    private static void clickTab(LiveRoomActivity room, String title) {
        // The first visible TextView containing the title is taken, and the loop climbs its
        // parents until it reaches one that has a click listener.
        View tab = find(room.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains(title));
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // idle runs the work the click posted, so the tab's content is in place when this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void clickMenu(LiveRoomActivity room, String title) {
        AdapterView<?> grid = room.findViewById(R.id.gv_live_box);
        int position = 0;
        // Menu names are compared exactly, unlike clickTab, which accepts text that merely
        // contains the title.
        while (!title.equals(((NormalMenuBean) grid.getItemAtPosition(position)).getMenuName())) {
            position++;
        }
        // The item click goes to the grid's listener with a null view, the position found and the
        // adapter's id for it.
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
