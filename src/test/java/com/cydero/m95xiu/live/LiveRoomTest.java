package com.cydero.m95xiu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.cydero.m95xiu.StandInServers.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.SongActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.bean.SongBean;
import com.cydero.m95xiu.WeekGiftActivity;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.chat.ChatClient;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.util.AppPreferences;
import com.example.liveview.livestream;

import androidx.test.platform.app.InstrumentationRegistry;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The standard live room, entered from the live hall of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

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

    /** An account signed up earlier, its session saved the way the sign-up screen saves it. */
    private JSONObject signUp(String account) throws Exception {
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        assertEquals(1, reply.optInt("result"));
        return reply;
    }

    private void saveSession(String account) throws Exception {
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, signUp(account));
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        uid = AppPreferences.getInstance().getUser().getuId();
    }

    /** The rose in the gift panel, once the gift list has loaded. */
    static View rose(final LiveRoomActivity room) throws Exception {
        final View[] rose = new View[1];
        StandInServers.waitFor(() -> (rose[0] = find(room.getWindow().getDecorView(), v -> v.getTag() instanceof GiftBean
                && v.isShown() && "玫瑰".equals(((GiftBean) v.getTag()).getGiftName()))) != null);
        return rose[0];
    }


    static TextView shown(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains(text));
    }

    /** Launcher, main screen's live hall, a click on the anchor's cover: the room it starts. */
    private LiveRoomActivity enterFromHall(String anchor) throws Exception {
        final LiveRoomActivity room = StandInServers.enterFromHall(anchor, LiveRoomActivity.class);
        StandInServers.waitFor(() -> room.getSocketClient() != null && room.getSocketClient().isConnected());
        return room;
    }

    private static void waitShown(LiveRoomActivity room, String text) throws Exception {
        StandInServers.waitFor(() -> shown(room.getWindow().getDecorView(), text) != null);
    }

    private static void waitToast(String text) throws Exception {
        StandInServers.waitFor(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void enterSeeTheWelcomeChatPubliclyGetAWhisperAndLeave() throws Exception {
        saveSession("watcher01");
        final LiveRoomActivity room = enterFromHall("小鹿");
        View root = room.getWindow().getDecorView();
        // the anchor's name in the top bar; another viewer entering is welcomed in the public chat
        assertTrue(shown(root, "小鹿") != null);
        // the audience tab counts the room's viewers: this one
        StandInServers.waitFor(() -> find(root, v -> v instanceof TextView && v.isShown()
                && "(1)".equals(((TextView) v).getText().toString())) != null);
        JSONObject other = signUp("watcher02");
        ChatClient second = new ChatClient("", 0, other.optJSONObject("msg").optString("session_id"),
                "" + other.optJSONObject("msg").optInt("id"), "100001");
        StandInServers.waitFor(second::isConnected);
        waitShown(room, "watcher02");

        // a public line typed and sent comes back from the room to the chat list; the keyboard,
        // which Robolectric does not show, takes the lower half of the window
        TextView edit = room.findViewById(R.id.et_chat_edit);
        StandInServers.tap(edit);
        room.findViewById(android.R.id.content).setPadding(0, 0, 0, root.getHeight() / 2);
        edit.setText("晚上好");
        StandInServers.tap(room.findViewById(R.id.btn_send_chat));
        waitShown(room, "晚上好");

        // the other viewer whispers to this one: it lands in the whisper tab
        second.sendChatMessage("悄悄话", "" + uid, "@");
        // opening the whisper tab shows it
        clickTab(room, "私聊");
        StandInServers.waitFor(() -> shown(room.getMessagePanel().getWhisperFragment().getView(), "悄悄话") != null);
        second.release();

        // share: the ShareSDK stand-in cancels, so the share task is not reported
        room.findViewById(R.id.tv_title_share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!servers.api.getUnknownPaths().contains("/task/share.php") && !"分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // leave: back closes the open panel, then twice within two seconds leaves the room
        StandInServers.waitFor(() -> {
            room.onBackPressed();
            return room.isFinishing();
        });
        assertEquals(null, room.getSocketClient());
    }

    @Test
    public void aTapOnAViewersNameInTheChatOpensTheUserMenuWhoseReportReachesTheReportScreen() throws Exception {
        saveSession("reporter01");
        final LiveRoomActivity room = enterFromHall("小鹿");
        JSONObject other = signUp("noisy01");
        ChatClient second = new ChatClient("", 0, other.optJSONObject("msg").optString("session_id"),
                "" + other.optJSONObject("msg").optInt("id"), "100001");
        StandInServers.waitFor(second::isConnected);
        waitShown(room, "noisy01");
        // the name in the welcome line is a link
        TextView line = shown(room.getMessagePanel().getPublicChatFragment().getView(), "noisy01");
        android.app.Dialog menu = tapName(line, "noisy01");
        assertTrue(menu.isShowing());
        assertTrue(shown(menu.getWindow().getDecorView(), "noisy01") != null);
        pick(menu, "举报");
        assertTrue(!menu.isShowing());
        Intent report = shadowOf(room).getNextStartedActivity();
        assertEquals(com.cydero.m95xiu.InformActivity.class.getName(), report.getComponent().getClassName());
        com.cydero.m95xiu.InformActivity inform = Robolectric.buildActivity(com.cydero.m95xiu.InformActivity.class, report).setup().get();
        assertTrue(shown(inform.getWindow().getDecorView(), "noisy01") != null);
        second.release();
    }

    @Test
    public void afterHomeTheVideoPlaysOnAndTheRoomIsReloadedOnReturn() throws Exception {
        saveSession("homefan01");
        final LiveRoomActivity room = enterFromHall("小鹿");
        StandInServers.waitFor(() -> livestream.getLiveViewStatus2() == 6);
        // Home, as the system tells the receivers of its close-system-dialogs broadcast
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                receiver.broadcastReceiver.onReceive(room, home);
            }
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        assertEquals(6, livestream.getLiveViewStatus2());
        // the stream drops while the app is away; coming back reloads the room's video
        livestream.stopVideo();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(room);
        StandInServers.waitFor(() -> livestream.getLiveViewStatus2() == 6);
    }

    @Test
    public void aGiftIsPaidFromTheBalanceAndShownInTheRoom() throws Exception {
        saveSession("giver01");
        servers.chat.setGold(uid, 100);
        final LiveRoomActivity room = enterFromHall("小鹿");
        StandInServers.tap(room.findViewById(R.id.tv_show_gift));
        waitShown(room, "秀币余额：100");
        StandInServers.tap(rose(room));
        StandInServers.tap(room.findViewById(R.id.btn_sned_gift));
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 90);
        // the room announces a gift to the anchor, not a red packet handed out
        waitShown(room, "送给");
        assertEquals(null, shown(room.getWindow().getDecorView(), "即将开抢"));
        room.findViewById(R.id.tv_show_gift).performClick();
        waitShown(room, "秀币余额：90");

        // the box tab's weekly ranking counts the rose for the anchor
        room.onBackPressed();
        clickTab(room, "宝盒");
        Intent week = clickMenu(room, "周星排名");
        assertEquals(WeekGiftActivity.class.getName(), week.getComponent().getClassName());
        WeekGiftActivity ranking = Robolectric.buildActivity(WeekGiftActivity.class, week).setup().get();
        StandInServers.waitFor(() -> shown(ranking.getWindow().getDecorView(), "本周收到1个") != null);
        assertTrue(shown(ranking.getWindow().getDecorView(), "玫瑰") != null);
        assertTrue(shown(ranking.getWindow().getDecorView(), "第1名") != null);
    }

    @Test
    public void withoutEnoughGoldTheGiftIsRefusedAndAnAnchorWithoutGiftsHasNoRanking() throws Exception {
        saveSession("giver02");
        servers.chat.setGold(uid, 5);
        final LiveRoomActivity room = enterFromHall("小鹿");
        room.findViewById(R.id.tv_show_gift).performClick();
        rose(room).performClick();
        room.findViewById(R.id.btn_sned_gift).performClick();
        waitToast("秀币不足，请充值");
        assertEquals(5, AppPreferences.getInstance().getUser().getuCoin());

        room.onBackPressed();
        clickTab(room, "宝盒");
        WeekGiftActivity ranking = Robolectric.buildActivity(WeekGiftActivity.class, clickMenu(room, "周星排名")).setup().get();
        StandInServers.waitFor(() -> shown(ranking.getWindow().getDecorView(), "该主播无礼物进入前十名") != null);
    }

    @Test
    public void grabASeatPaidFromTheBalanceOrRefusedWithout() throws Exception {
        saveSession("seater01");
        servers.chat.setGold(uid, 3);
        final LiveRoomActivity room = enterFromHall("小鹿");
        // the balance the room shows has come from the server
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 3);
        clickTab(room, "观众");
        View seat = room.getMessagePanel().getAudienceFragment().getView().findViewById(R.id.seat1);
        // an empty seat shows nothing: the room has its seats once the server's seat list is bound
        StandInServers.waitFor(() -> {
            Object[] holders = (Object[]) field(room.getMessagePanel().getAudienceFragment(), "seats");
            return holders != null && field(holders[0], "seatInfo") != null;
        });
        seat.findViewById(R.id.iv_user_imag_corver).performClick();
        waitToast("抢座成功");
        StandInServers.waitFor(() -> shown(seat, "seater01") != null);
        assertEquals(2, AppPreferences.getInstance().getUser().getuCoin());

        // the next seat costs one coin more than it went for: with the gold gone it is refused
        servers.chat.setGold(uid, 0);
        View seat2 = room.getMessagePanel().getAudienceFragment().getView().findViewById(R.id.seat2);
        seat2.findViewById(R.id.iv_user_imag_corver).performClick();
        waitToast("抢座失败");
    }

    @Test
    public void buyTheKnightPrivilegeFromTheBoxOrBeAskedToRecharge() throws Exception {
        saveSession("knight01");
        servers.chat.setGold(uid, 52000);
        final LiveRoomActivity room = enterFromHall("小鹿");
        clickTab(room, "宝盒");
        clickMenu(room, "开通骑士");
        StandInServers.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shown(sheet.getWindow().getDecorView(), "小鹿") != null);
        shown(sheet.getWindow().getDecorView(), "开  通").performClick();
        waitToast("购买骑士成功");
        assertEquals(0, AppPreferences.getInstance().getUser().getuCoin());
        assertEquals(1, AppPreferences.getInstance().getUser().getKnightType());
        assertEquals(100001, servers.account(uid).getJSONArray("guard_ids").getInt(0));

        // opened again: renewing, but 52000 more are not there
        clickMenu(room, "开通骑士");
        StandInServers.waitFor(() -> shown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "续  费") != null);
        sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView buy = shown(sheet.getWindow().getDecorView(), "续  费");
        buy.performClick();
        assertEquals(1, AppPreferences.getInstance().getUser().getKnightType());
    }

    @Test
    public void requestASongFromTheBoxPayForItAndSeeItAnnouncedInTheRoom() throws Exception {
        saveSession("singer01");
        servers.chat.setGold(uid, 600);
        final LiveRoomActivity room = enterFromHall("小鹿");
        clickTab(room, "宝盒");
        clickMenu(room, "点歌台");
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(SongActivity.class.getName(), asked.intent.getComponent().getClassName());
        final SongActivity songs = Robolectric.buildActivity(SongActivity.class, asked.intent).setup().get();
        song(songs).performClick();
        StandInServers.waitFor(songs::isFinishing);
        assertEquals(100, AppPreferences.getInstance().getUser().getuCoin());

        // back in the room, the paid request is announced
        shadowOf(room).receiveResult(asked.intent, android.app.Activity.RESULT_OK, shadowOf(songs).getResultIntent());
        waitToast("购买成功（点歌）");

        // the desk opened again marks it as asked for
        final SongActivity again = Robolectric.buildActivity(SongActivity.class, asked.intent).setup().get();
        song(again).performClick();
        waitToast("你已经点过该歌曲了，请耐心等待主播处理");
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The desk's row of 月亮代表我的心, once listed. */
    private static View song(SongActivity desk) throws Exception {
        final View[] row = new View[1];
        StandInServers.waitFor(() -> (row[0] = find(desk.getWindow().getDecorView(), v -> v.getTag() instanceof SongBean
                && v.isShown() && "月亮代表我的心".equals(((SongBean) v.getTag()).getSong_name()))) != null);
        return row[0];
    }

    /** Another viewer in the anchor's room on its own connection, with that much gold; its id in otherId. */
    private ChatClient viewer(String account, int gold) throws Exception {
        JSONObject other = signUp(account);
        otherId = other.optJSONObject("msg").optInt("id");
        servers.chat.setGold(otherId, gold);
        ChatClient client = new ChatClient("", 0, other.optJSONObject("msg").optString("session_id"), "" + otherId, "100001");
        StandInServers.waitFor(client::isConnected);
        return client;
    }

    private int otherId;

    @Test
    public void grabAShareOfARedPacketAnotherViewerSentOrFindItEmpty() throws Exception {
        saveSession("grabber01");
        final LiveRoomActivity room = enterFromHall("小鹿");
        // another viewer sends the red packet gift, 50 copies of 2 coins, to the anchor
        ChatClient sender = viewer("sender01", 100);
        final int senderId = otherId;
        sender.sendGift(702, 50, "", 100001);
        final View packet = room.findViewById(R.id.fl_redpack_parent);
        StandInServers.waitFor(() -> shown(packet, "sender01") != null);
        room.findViewById(R.id.rl_content_bg).performClick();
        // one of its two shares: shown, announced in the chat, and added to the balance
        StandInServers.waitFor(() -> shown(packet, "获得50秀币") != null);
        waitShown(room, "sender01在小鹿的直播间发了100秀币的红包");
        waitShown(room, "拆中红包50秀币");
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 50);
        assertEquals(0, servers.account(senderId).optInt("gold"));

        // a second packet: its sender and a third viewer take both shares before this one taps it
        servers.chat.setGold(senderId, 100);
        sender.sendGift(702, 50, "", 100001);
        StandInServers.waitFor(() -> shown(packet, "戳我抢红包") != null);
        ChatClient third = viewer("third01", 0);
        sender.grabRedPacket("2", "702");
        third.grabRedPacket("2", "702");
        StandInServers.waitFor(() -> servers.account(senderId).optInt("gold") == 50 && servers.account(otherId).optInt("gold") == 50);
        room.findViewById(R.id.rl_content_bg).performClick();
        StandInServers.waitFor(() -> shown(packet, "红包派完了") != null);
        assertEquals(50, AppPreferences.getInstance().getUser().getuCoin());
        sender.release();
        third.release();
    }

    @Test
    public void smashAnEggFromTheBoxForItsPriceOrBeAskedToRecharge() throws Exception {
        saveSession("smasher01");
        servers.chat.setGold(uid, 150);
        final LiveRoomActivity room = enterFromHall("小鹿");
        // the room's tasks open the egg page a second after it connects; the box's menu opens it again
        final View panel = room.findViewById(R.id.fl_egg);
        StandInServers.waitFor(() -> shown(panel, "100秀币/次") != null);
        settle();
        clickTab(room, "宝盒");
        clickMenu(room, "砸蛋游戏");
        // the small egg, one hit: 100 coins, a prize the stand-in drew into the backpack
        settle();
        panel.findViewById(R.id.egg_free).findViewById(R.id.iv_egg).performClick();
        final TextView prize = panel.findViewById(R.id.tv_result_name);
        StandInServers.waitFor(() -> prize.isShown() && prize.getText().length() > 0);
        JSONObject backpack = servers.account(uid).optJSONObject("backpack");
        String won = backpack.keys().next();
        assertEquals(1, backpack.optInt(won));
        assertEquals(GiftManager.getInstance().getGiftById().get(Integer.parseInt(won)).getGiftName(), prize.getText().toString());
        assertTrue(shown(panel, "X1") != null);
        StandInServers.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 50);

        // the big egg costs 500: refused before anything is sent
        panel.findViewById(R.id.tv_back).performClick();
        StandInServers.waitFor(() -> shown(panel, "500秀币/次") != null);
        settle();
        panel.findViewById(R.id.egg_first).findViewById(R.id.iv_egg).performClick();
        waitToast("秀币不足请充值");
        assertEquals(50, servers.account(uid).optInt("gold"));
    }

    @Test
    public void twoAnchorsAskForAPkAndTheGiftsOfThisRoomFeedItsFire() throws Exception {
        saveSession("fan01");
        servers.chat.setGold(uid, 100);
        final LiveRoomActivity room = enterFromHall("小鹿");
        // both anchors' sides ask for a PK and are matched
        ChatClient deer = new ChatClient("", 0, "", "100001", "100001");
        ChatClient other = new ChatClient("", 0, "", "100002", "100002");
        StandInServers.waitFor(() -> deer.isConnected() && other.isConnected());
        deer.requestAnchorPk();
        other.requestAnchorPk();
        final View pk = room.findViewById(R.id.live_pk);
        StandInServers.waitFor(() -> shown(pk, "0/100火力") != null);
        // a rose to this room's anchor is its fire, on its side
        room.findViewById(R.id.tv_show_gift).performClick();
        rose(room).performClick();
        room.findViewById(R.id.btn_sned_gift).performClick();
        StandInServers.waitFor(() -> "10/100火力".equals(((TextView) pk.findViewById(R.id.tv_fire_left)).getText().toString()));
        assertEquals("0/100火力", ((TextView) pk.findViewById(R.id.tv_fire_right)).getText().toString());
        deer.release();
        other.release();
    }

    @Test
    public void tappingMyOwnNameInTheChatOffersMyFollowsAndOpensThem() throws Exception {
        saveSession("watcher09");
        final LiveRoomActivity room = enterFromHall("小鹿");
        TextView edit = room.findViewById(R.id.et_chat_edit);
        edit.setText("大家好");
        room.findViewById(R.id.btn_send_chat).performClick();
        waitShown(room, "大家好");

        // the line names its sender "我"
        android.app.Dialog menu = tapName(shown(room.getWindow().getDecorView(), "大家好"), "我");
        assertTrue(menu.isShowing());
        pick(menu, "我的关注");
        assertEquals(com.cydero.m95xiu.MyAttendActivity.class.getName(),
                shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPrinceMakesAViewerManagerFromTheChatMenuAndTheManagerMutesAndKicksHim() throws Exception {
        saveSession("prince01");
        servers.account(uid).put("knight_type", 2);
        final LiveRoomActivity room = enterFromHall("小鹿");
        ChatClient keeper = viewer("keeper01", 0);
        keeper.sendChatMessage("大家好", "0", "");
        // a tap on the viewer's name in its chat line opens its menu
        final View[] line = new View[1];
        StandInServers.waitFor(() -> (line[0] = find(room.getMessagePanel().getPublicChatFragment().getView(),
                v -> v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned
                        && ((TextView) v).getText().toString().contains("大家好"))) != null);
        pick(tapName((TextView) line[0], "keeper01"), "设为管理");
        waitToast("设置成功");
        assertEquals(100001, servers.account(otherId).getJSONArray("manage_ids").getInt(0));

        // the new manager mutes this viewer, who is told so, and the room's status check says so too
        keeper.sendNoTalking("" + uid);
        waitToast("您已被禁言");
        ChatClient again = new ChatClient("", 0, "", "" + uid, "100001");
        final Object[] status = new Object[1];
        again.setListener(new ChatClient.ChatListener() {
            @Override
            public void onEvent(int type, int data, Object obj) {
                status[0] = type == 0 ? obj : status[0];
            }

            @Override
            public void onNotice(String log) {
            }

            @Override
            public void onAlert(String log) {
            }
        });
        StandInServers.waitFor(again::isConnected);
        again.checkUserStatus(uid);
        StandInServers.waitFor(() -> Integer.valueOf(2).equals(status[0]));

        // the manager's kick (the request of the menu's 踢出半小时) puts him out, told by whom
        keeper.sendKick("" + uid);
        waitToast("您已被踢出房间");
        assertNotNull(shown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您被keeper01踢出房间"));
        again.checkUserStatus(uid);
        StandInServers.waitFor(() -> Integer.valueOf(1).equals(status[0]));
        again.release();
        keeper.release();
    }

    /** Taps the name link in a chat line, as LinkMovementMethod does: the user menu it opens. */
    private static android.app.Dialog tapName(TextView line, String name) {
        android.text.Spanned text = (android.text.Spanned) line.getText();
        int at = text.toString().indexOf(name);
        text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(line);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Picks the user menu's item with that title. */
    private static void pick(android.app.Dialog menu, String title) {
        android.widget.AdapterView<?> grid = menu.findViewById(R.id.gv_chat);
        int position = 0;
        while (!title.equals(((com.cydero.m95xiu.bean.ChatDialogData) grid.getItemAtPosition(position)).text)) {
            position++;
        }
        grid.performItemClick(null, position, position);
    }

    /**
     * Lets the panel's entrance animations end (eggs take one tap per two seconds): three seconds
     * frame by frame, as one long idle does not run a view animation's frames.
     */
    private static void settle() {
        for (int i = 0; i < 150; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private static void clickTab(LiveRoomActivity room, String title) {
        View tab = shown(room.getWindow().getDecorView(), title);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the box menu item with that title; the screen it starts. */
    private Intent clickMenu(LiveRoomActivity room, String title) {
        // the grid holds more items than it shows when the games are on: found by the menu's own items
        android.widget.AdapterView<?> grid = room.findViewById(R.id.gv_live_box);
        int position = 0;
        while (!title.equals(((com.cydero.m95xiu.bean.NormalMenuBean) grid.getItemAtPosition(position)).getMenuName())) {
            position++;
        }
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(room).getNextStartedActivity();
    }
}
