package com.cydero.m95xiu.phive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.WelcomeActivity;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.phive.view.GiftItemView;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone live room, entered from the live hall on an anchor who streams from the phone (live_mode 2). */
@RunWith(RobolectricTestRunner.class)
public class PhiveRoomTest {

    private StandInServers servers;
    private Application app;
    private int uid;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private void saveSession(String account) throws Exception {
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        uid = AppPreferences.getInstance().getUser().getuId();
    }

    static View find(View view, java.util.function.Predicate<View> p) {
        if (p.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), p);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static TextView shown(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains(text));
    }

    /** A row of the room's chat list (fl_chat_list) holding the text. */
    static boolean listed(android.app.Activity room, String text) {
        android.widget.ListView list = (android.widget.ListView) find(room.findViewById(R.id.fl_chat_list),
                v -> v instanceof android.widget.ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private PhiveRoomActivity enterFromHall(String anchor) throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        final Intent[] start = new Intent[1];
        StandInServers.waitFor(() -> (start[0] = shadowOf(app).getNextStartedActivity()) != null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, start[0]).setup().get();
        final View[] cover = new View[1];
        StandInServers.waitFor(() -> (cover[0] = find(main.getWindow().getDecorView(), v -> v.getTag() instanceof AnchorBean
                && anchor.equals(((AnchorBean) v.getTag()).anr_nick_name) && v.hasOnClickListeners())) != null);
        // the gift list the main screen asked for has come (a moment after it opened)
        StandInServers.waitFor(() -> GiftManager.getInstance().isReady());
        cover[0].performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PhiveRoomActivity.class.getName(), next.getComponent().getClassName());
        final PhiveRoomActivity room = Robolectric.buildActivity(PhiveRoomActivity.class, next).setup().get();
        StandInServers.waitFor(() -> room.getPlayer() != null && room.getPlayer().isConnected());
        return room;
    }

    @Test
    public void enterFromTheHallAndChat() throws Exception {
        saveSession("phonefan01");
        final PhiveRoomActivity room = enterFromHall("小雨");
        // the own entry is welcomed in the chat list
        StandInServers.waitFor(() -> listed(room, "phonefan01"));

        // a chat line typed and sent comes back from the room to the chat list
        room.findViewById(R.id.iv_menu_input).performClick();
        room.findViewById(R.id.tv_send).performClick();
        assertEquals("发送内容不能为空~", ShadowToast.getTextOfLatestToast());
        ((TextView) room.findViewById(R.id.et_input)).setText("晚上好");
        room.findViewById(R.id.tv_send).performClick();
        StandInServers.waitFor(() -> listed(room, "晚上好"));

    }

    @Test
    public void aGiftFromThePanelIsPaidFromTheBalance() throws Exception {
        saveSession("phonefan03");
        servers.chat.setGold(uid, 100);
        final PhiveRoomActivity room = enterFromHall("小雨");
        StandInServers.waitFor(() -> listed(room, "phonefan03"));
        // the room takes one tap per 300 ms of the wall clock: tapped until the panel is up
        StandInServers.waitFor(() -> room.findViewById(R.id.rl_parent) != null && room.findViewById(R.id.rl_parent).isShown()
                || !room.findViewById(R.id.iv_menu_gift).performClick());
        final View[] rose = new View[1];
        StandInServers.waitFor(() -> (rose[0] = find(room.getWindow().getDecorView(), v -> v instanceof GiftItemView
                && v.isShown() && "玫瑰".equals(((GiftItemView) v).getBean().getGiftName()))) != null);
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) rose[0].getParent();
        int position = grid.getFirstVisiblePosition() + grid.indexOfChild(rose[0]);
        grid.performItemClick(rose[0], position, position);
        room.findViewById(R.id.bt_present_gift).performClick();
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 90);
        assertEquals(90, servers.account(uid).optInt("gold"));
    }

    @Test
    public void followTheAnchorAndBuyTheKnightPrivilege() throws Exception {
        saveSession("phonefan02");
        servers.chat.setGold(uid, 60000);
        final PhiveRoomActivity room = enterFromHall("小雨");
        StandInServers.waitFor(() -> listed(room, "phonefan02"));
        // the first tap on the watch button follows the anchor, the second opens the knight panel
        room.findViewById(R.id.bt_watch).performClick();
        StandInServers.waitFor(() -> "关注成功，你可收到Ta的开播提醒".equals(ShadowToast.getTextOfLatestToast()));
        StandInServers.waitFor(() -> room.findViewById(R.id.bt_open) != null && room.findViewById(R.id.bt_open).isShown()
                || !room.findViewById(R.id.bt_watch).performClick());
        room.findViewById(R.id.tv_time_1).performClick();
        room.findViewById(R.id.bt_open).performClick();
        StandInServers.waitFor(() -> "购买骑士成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppPreferences.getInstance().getUser().getKnightType());
        assertEquals(60000 - 52000, servers.account(uid).optInt("gold"));
    }
}
