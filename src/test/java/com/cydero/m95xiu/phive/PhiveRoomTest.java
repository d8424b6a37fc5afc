/*
 * Enters the phone live room from the live hall through StandInServers.enterFromHall. It drives
 * chat, danmu, gifts, candy, the ranking and audience panels and the knight purchase, then checks
 * what the room draws against what the chat and API servers hold. Each test saves a freshly
 * registered session, sometimes gives it gold on the chat server, and waits for its own name in
 * the chat list before acting. Other viewers are raw sockets that write the chat protocol one JSON
 * line at a time; they are kept in viewers and closed before the servers stop. later advances the
 * main looper's clock, and tapUntil repeats taps the room drops.
 */
package com.cydero.m95xiu.phive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.cydero.m95xiu.StandInServers.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.candy.CandyAnimator;
import com.cydero.m95xiu.phive.view.GiftItemView;
import com.cydero.m95xiu.phive.view.PhivePaintorView;
import com.cydero.m95xiu.util.AppPreferences;
import com.example.liveview.livestream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * The phone live room, entered from the live hall on an anchor who streams from the phone (小雨, live_mode 2):
 * chat and danmu, combos, candy, the fan ranking and audience panels, the knight privilege.
 */
@RunWith(RobolectricTestRunner.class)
public class PhiveRoomTest {

    /**
     * Used as the room id with a leading p, and as the receiver of gifts sent over the socket.
     */
    private static final int ANCHOR = 100006; // 小雨 in seed.json

    private StandInServers servers;
    private Application app;
    private int uid;
    /**
     * Kept open for the whole test so those viewers stay in the room; tearDown closes them before
     * stopping the servers.
     */
    private final java.util.List<Socket> viewers = new java.util.ArrayList<Socket>();

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        for (Socket viewer : viewers) {
            viewer.close();
        }
        servers.stop();
    }

    /**
     * The same steps as a sign-up; it sets uid, which later calls to setGold and account use.
     */
    private void saveSession(String account) throws Exception {
        JSONObject reply = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1");
        AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_oneKeyReg, reply);
        AppPreferences.getInstance().saveUser();
        AppPreferences.getInstance().setLogin(true);
        uid = AppPreferences.getInstance().getUser().getuId();
    }

    /**
     * Another viewer's phone in the room: an account of its own entering over a socket to the chat
     * stand-in; it may give the anchor roses. Returns its uid.
     */
    private int otherViewer(String account, int roses) throws Exception {
        // The new account's id is read from msg.id of the sign-up reply. Nothing is saved to
        // AppPreferences, so the app's own user is left as it is.
        int other = servers.post("/user/registerv4.php", "username", account, "password", "secret1",
                "register_type", "1").optJSONObject("msg").optInt("id");
        // 10 gold per rose, so sending all of them leaves exactly 0. For example, 3 roses start at
        // 30, and the wait below ends when the balance reaches 0.
        servers.chat.setGold(other, 10 * roses);
        Socket viewer = new Socket("127.0.0.1", servers.chat.getPort());
        viewers.add(viewer);
        Writer out = new OutputStreamWriter(viewer.getOutputStream(), "UTF-8");
        // Enter, with request id 1, joins room p100006 as this uid. Any gift request follows on
        // the same socket with id 2, sending gift 101 to the anchor.
        out.write("{\"id\":1,\"route\":\"chat.mobileHandler.enter\",\"body\":{\"rid\":\"p" + ANCHOR
                + "\",\"userid\":\"" + other + "\"}}\n");
        if (roses > 0) {
            out.write("{\"id\":2,\"route\":\"chat.mobileHandler.sendGift\",\"body\":{\"gift_id\":\"101\",\"acount\":\""
                    + roses + "\",\"touid\":\"" + ANCHOR + "\"}}\n");
        }
        out.flush();
        // Waits on the API server's balance, so the gifts are charged before the caller moves on.
        StandInServers.waitFor(() -> servers.account(other).optInt("gold") == 0);
        return other;
    }


    /** A shown TextView with that id and text. */
    static TextView shown(View root, int id, String text) {
        // Spaces are removed before comparing, so text drawn as "x 2" matches "x2". The id and
        // shown checks come first, so only views with that id are cast.
        return (TextView) find(root, v -> v.getId() == id && v.isShown()
                && ((TextView) v).getText().toString().replace(" ", "").equals(text));
    }

    /** The room runs on for a while. */
    static void later(long ms) {
        // idleFor moves the paused main looper's clock forward and runs whatever falls due, so
        // delayed posts fire without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Taps until the room takes the tap: it drops taps within 300 ms of its own last event (the
     * video overlay's). A panel's pages are laid out on the next frame, as on a device before the
     * socket's answer comes.
     */
    static void tapUntil(View button, java.util.concurrent.Callable<Boolean> taken) throws Exception {
        // Each poll taps only while the result is missing, then lets 20 ms pass. A tap dropped
        // inside the room's window is simply repeated on a later poll.
        StandInServers.waitFor(() -> {
            if (!taken.call()) {
                button.performClick();
                later(20);
            }
            return taken.call();
        });
    }

    /** The list row (or grid cell) holding the view. */
    static View rowOf(View v) {
        // Precondition: the view sits inside an AdapterView. The walk stops at that AdapterView's
        // direct child, which is the row.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A tap on a list row. */
    static void click(View row) {
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The position comes from the list and the id from its adapter, so the item listener gets
        // what a real tap on that row would pass.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A row of the room's chat list (fl_chat_list) holding the text. */
    static boolean listed(android.app.Activity room, String text) {
        // The chat ListView is the first one found under fl_chat_list. Every position is rendered
        // with getView and no recycled view, so rows off screen count too; each row is expected to
        // be a TextView.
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
        final PhiveRoomActivity room = StandInServers.enterFromHall(anchor, PhiveRoomActivity.class);
        // the window gets focus once shown, as on a device
        room.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // Returns only once the player reports connected, so every test starts with the stream
        // attached.
        StandInServers.waitFor(() -> room.getPlayer() != null && room.getPlayer().isConnected());
        return room;
    }

    /** Opens the gift panel, picks the rose and presses send `times` times. */
    private void sendRoses(PhiveRoomActivity room, int times) throws Exception {
        // tapped again while the panel is not up (a dropped tap, or the video's loading cover closed it)
        final View[] rose = new View[1];
        // The gift panel counts as open once the room's chat manager is among its back
        // interceptors; until then the gift button is tapped again on each poll. The rose is the
        // shown GiftItemView whose gift is named 玫瑰.
        StandInServers.waitFor(() -> {
            if (!room.getBackInterceptors().contains(room.getChatManager())) {
                StandInServers.tap(room.findViewById(R.id.iv_menu_gift));
            }
            return (rose[0] = find(room.getWindow().getDecorView(), v -> v instanceof GiftItemView
                    && v.isShown() && "玫瑰".equals(((GiftItemView) v).getBean().getGiftName()))) != null;
        });
        AdapterView<?> grid = (AdapterView<?>) rose[0].getParent();
        // Grid children are recycled, so a cell's adapter position is the first visible position
        // plus its child index. The same number is passed as the id.
        int position = grid.getFirstVisiblePosition() + grid.indexOfChild(rose[0]);
        grid.performItemClick(rose[0], position, position);
        // The send button is pressed times times with no wait between presses.
        for (int i = 0; i < times; i++) {
            room.findViewById(R.id.bt_present_gift).performClick();
        }
    }

    @Test
    public void aChatLineFliesAsDanmuWithinTheNonVipLimits() throws Exception {
        saveSession("danmufan01");
        final PhiveRoomActivity room = enterFromHall("小雨");
        // The account's own name in the chat list shows the room has accepted it.
        StandInServers.waitFor(() -> listed(room, "danmufan01"));
        // tapped again while the input is not up (the video's loading cover closes it)
        final View send = room.findViewById(R.id.tv_send);
        StandInServers.waitFor(() -> {
            if (!send.isShown()) {
                StandInServers.tap(room.findViewById(R.id.iv_menu_input));
            }
            return send.isShown();
        });
        // The empty-send toast is read straight after the tap, so it is raised while the tap is
        // handled.
        StandInServers.tap(send);
        assertEquals("发送内容不能为空~", ShadowToast.getTextOfLatestToast());
        TextView input = (TextView) room.findViewById(R.id.et_input);
        // more than ten characters is refused whole for a user without VIP
        input.setText("一二三四五六七八九十一");
        // 11 characters, one over the non-VIP limit of ten. The whole text is cleared rather than
        // cut to ten.
        assertEquals("", input.getText().toString());
        assertEquals(app.getString(R.string.phive_input_num_toast_novip), ShadowToast.getTextOfLatestToast());
        input.setText("晚上好");
        room.findViewById(R.id.tv_send).performClick();
        // the line comes back from the room and is drawn into the danmu layer's item
        final View item = room.findViewById(R.id.rl_danmuItem);
        // The sent line comes back through the room before it reaches the danmu item and the chat
        // list, so both are polled.
        StandInServers.waitFor(() -> "晚上好".equals(((TextView) item.findViewById(R.id.tv_content)).getText().toString()));
        StandInServers.waitFor(() -> listed(room, "晚上好"));
        // the next line within ten seconds is held back
        input.setText("再来");
        room.findViewById(R.id.tv_send).performClick();
        assertEquals(app.getString(R.string.phive_input_time_toast_novip), ShadowToast.getTextOfLatestToast());
        // The held line stays in the input, showing it was not sent.
        assertEquals("再来", input.getText().toString());
    }

    @Test
    public void theVideoStopsWhileTheRoomIsAwayAndPlaysAgainOnReturn() throws Exception {
        saveSession("awayfan01");
        final PhiveRoomActivity room = enterFromHall("小雨");
        // The stream status is polled until it reads 6. It must drop to 0 on pause and return to 6
        // after resume.
        StandInServers.waitFor(() -> livestream.getLiveViewStatus2() == 6);
        // Only pause and resume are called through the instrumentation, without stop or restart.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        assertEquals(0, livestream.getLiveViewStatus2());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(room);
        StandInServers.waitFor(() -> livestream.getLiveViewStatus2() == 6);
    }

    @Test
    public void aComboGiftSentAgainCountsUpItsCombo() throws Exception {
        saveSession("combofan01");
        // 100 gold: two roses at 10 each leave the 80 checked at the end.
        servers.chat.setGold(uid, 100);
        final PhiveRoomActivity room = enterFromHall("小雨");
        StandInServers.waitFor(() -> listed(room, "combofan01"));
        sendRoses(room, 2);
        final View combo = room.findViewById(R.id.ll_combo);
        // The second send lifts the combo count to x2; sender and gift name are read from the same
        // ll_combo view.
        StandInServers.waitFor(() -> shown(combo, R.id.tv_anim, "x2") != null);
        assertTrue(shown(combo, R.id.tv_sender, "combofan01") != null);
        assertTrue(shown(combo, R.id.tv_giftName, "送了玫瑰") != null);
        assertEquals(80, servers.account(uid).optInt("gold"));
    }

    @Test
    public void theDaysCandyShowsWhileTheAccountHasSomeLeft() throws Exception {
        saveSession("candyfan01");
        // Set to 0 before entering, so the first date change finds none left.
        servers.account(uid).put("candy", 0);
        final PhiveRoomActivity room = enterFromHall("小雨");
        StandInServers.waitFor(() -> listed(room, "candyfan01"));
        final CandyAnimator candy = ((PhivePaintorView) room.findViewById(R.id.trv_paintor)).getCandyPaintor();
        // on a new day the room asks for the account's candy: none left hides it
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        StandInServers.waitFor(() -> candy.getVisibility() == ViewVisibilityState.AE_IN_VISIABLE);
        // Raised to 3 on the server, the next date change shows the candy again, since each
        // broadcast queries the count anew.
        servers.account(uid).put("candy", 3);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        StandInServers.waitFor(() -> candy.getVisibility() == ViewVisibilityState.AE_VISIABLE);
    }

    @Test
    public void aReadyCandyTappedIsGivenToTheAnchor() throws Exception {
        saveSession("candyfan02");
        // The API server's seed is a private field, so reflection is used to change its candy
        // timing before the room first asks.
        java.lang.reflect.Field seed = localserver.ApiServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        // the stand-in's next candy comes at once, so the countdown is its 2 s margin
        ((JSONObject) seed.get(servers.api)).getJSONObject("candy").put("seconds", 0);
        final PhiveRoomActivity room = enterFromHall("小雨");
        StandInServers.waitFor(() -> listed(room, "candyfan02"));
        PhivePaintorView paintor = room.findViewById(R.id.trv_paintor);
        final CandyAnimator candy = paintor.getCandyPaintor();
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Ready once the countdown after the date change has run out.
        StandInServers.waitFor(candy::isReady);

        // a tap on the candy where it is drawn gives it: the room shows it and the account has one less
        java.lang.reflect.Field state = CandyAnimator.class.getDeclaredField("state");
        // CandyAnimator keeps its drawn position in the state object's center field, read here so
        // the touch lands where the candy is.
        state.setAccessible(true);
        java.lang.reflect.Field center = state.get(candy).getClass().getField("center");
        center.setAccessible(true);
        android.graphics.PointF at = (android.graphics.PointF) center.get(state.get(candy));
        // A single ACTION_DOWN at that point, with times and meta state 0, is what the paintor is
        // given.
        paintor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        StandInServers.waitFor(() -> listed(room, "获得了糖果"));
        // The server's candy count reads 2 once the candy is given.
        assertEquals(2, servers.account(uid).optInt("candy"));
    }

    @Test
    public void theRankingPanelListsTheRoomsFansAndOpensOne() throws Exception {
        // Both viewers give roses before this user enters: 3 roses for 30 coins and 1 for 10. top
        // keeps the bigger giver's uid for the card check.
        int top = otherViewer("rankfan02", 3);
        otherViewer("rankfan03", 1);
        saveSession("rankfan01");
        final PhiveRoomActivity room = enterFromHall("小雨");
        StandInServers.waitFor(() -> listed(room, "rankfan01"));
        // The panel counts as open once vp_like exists. Its rows arrive later over the socket,
        // hence the second wait for a named row.
        tapUntil(room.findViewById(R.id.iv_menu_rangking), () -> room.findViewById(R.id.vp_like) != null);
        final View[] board = new View[1];
        StandInServers.waitFor(() -> (board[0] = room.findViewById(R.id.vp_like)) != null
                && shown(board[0], R.id.tv_audience_name, "rankfan03") != null);
        // the show's board, most coins first
        View first = rowOf(shown(board[0], R.id.tv_audience_name, "rankfan02"));
        View second = rowOf(shown(board[0], R.id.tv_audience_name, "rankfan03"));
        AdapterView<?> list = (AdapterView<?>) first.getParent();
        // The 30-coin giver sits above the 10-coin one.
        assertTrue(list.getPositionForView(first) < list.getPositionForView(second));
        assertTrue(shown(first, R.id.tv_coin, "30秀币") != null);
        // a row opens the fan's card
        click(first);
        StandInServers.waitFor(() -> shown(room.getWindow().getDecorView(), R.id.tv_nick_name2, "rankfan02") != null);
        // The card's tv_nums2 shows the fan's uid.
        assertEquals(String.valueOf(top), ((TextView) room.findViewById(R.id.tv_nums2)).getText().toString());
    }

    @Test
    public void theAudienceOpensAViewersCard() throws Exception {
        int other = otherViewer("audfan02", 1);
        saveSession("audfan01");
        final PhiveRoomActivity room = enterFromHall("小雨");
        StandInServers.waitFor(() -> listed(room, "audfan01"));
        final View decor = room.getWindow().getDecorView();
        // the bar on top: the room's top fan first, then the viewers in the room
        final android.support.v7.widget.RecyclerView bar =
                (android.support.v7.widget.RecyclerView) room.findViewById(R.id.rv_recyclerview_mood);
        // At least two entries soon after entering; the count of 3 is only waited for after the
        // refresh.
        StandInServers.waitFor(() -> bar.getAdapter().getItemCount() >= 2);
        // the fans' top three are asked for again a minute on
        later(66000);
        // 66 s passes the one-minute refresh with some margin. Holder 0 must also be laid out
        // before it can be tapped.
        StandInServers.waitFor(() -> bar.getAdapter().getItemCount() == 3
                && bar.findViewHolderForAdapterPosition(0) != null);
        View top = bar.findViewHolderForAdapterPosition(0).itemView;
        // rl_fans shown marks entry 0 as the top fan.
        assertTrue(top.findViewById(R.id.rl_fans).isShown());
        top.performClick();
        StandInServers.waitFor(() -> shown(decor, R.id.tv_nick_name2, "audfan02") != null);
        assertEquals(String.valueOf(other), ((TextView) room.findViewById(R.id.tv_nums2)).getText().toString());

        // the anchor's avatar opens the anchor's audience list
        tapUntil(room.findViewById(R.id.iv_author), () -> room.findViewById(R.id.prs_info_show) != null);
        // tapUntil above retries the avatar tap until prs_info_show exists. This user's own row
        // inside it is then waited for.
        final View[] mine = new View[1];
        StandInServers.waitFor(() -> room.findViewById(R.id.prs_info_show) != null
                && (mine[0] = shown(room.findViewById(R.id.prs_info_show), R.id.tv_audience_name, "audfan01")) != null);
        // This user's own row opens their own card.
        click(rowOf(mine[0]));
        StandInServers.waitFor(() -> shown(decor, R.id.tv_nick_name2, "audfan01") != null);
        // no chatting with oneself
        final View[] chat = new View[1];
        // gr_list holds the card's actions. Choosing 聊天 on one's own card answers with a toast
        // instead of opening a chat.
        StandInServers.waitFor(() -> (chat[0] = shown(room.findViewById(R.id.gr_list), R.id.gv_text, "聊天")) != null);
        click(rowOf(chat[0]));
        assertEquals("这是你自己哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followTheAnchorAndBuyTheKnightPrivilege() throws Exception {
        saveSession("phonefan02");
        // 60000 gold covers the knight price. The check at the end expects 52000 taken, leaving
        // 8000.
        servers.chat.setGold(uid, 60000);
        final PhiveRoomActivity room = enterFromHall("小雨");
        StandInServers.waitFor(() -> listed(room, "phonefan02"));
        // the first tap on the watch button follows the anchor, the second opens the knight panel
        room.findViewById(R.id.bt_watch).performClick();
        StandInServers.waitFor(() -> "关注成功，你可收到Ta的开播提醒".equals(ShadowToast.getTextOfLatestToast()));
        // Retried because the room may drop this second tap; bt_open shown means the knight panel
        // is up.
        tapUntil(room.findViewById(R.id.bt_watch), () -> room.findViewById(R.id.bt_open) != null
                && room.findViewById(R.id.bt_open).isShown());
        // tv_time_1 picks a duration before bt_open buys it. The cached user's knight type reads 1
        // afterwards.
        room.findViewById(R.id.tv_time_1).performClick();
        room.findViewById(R.id.bt_open).performClick();
        StandInServers.waitFor(() -> "购买骑士成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppPreferences.getInstance().getUser().getKnightType());
        assertEquals(60000 - 52000, servers.account(uid).optInt("gold"));
    }
}
