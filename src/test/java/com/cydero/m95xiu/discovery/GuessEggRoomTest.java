package com.cydero.m95xiu.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.LiveGGExchargeActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.live.ggwebview.LiveGGWebView;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The guess-egg room's chat and its game over the room socket. */
@RunWith(RobolectricTestRunner.class)
public class GuessEggRoomTest {

    /**
     * Created anew before each test and stopped after it, so no account or balance carries over
     * between tests.
     */
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
        // Runs after every test, even one that failed before enter reached its own gamesOpen(0)
        // call.
        GameRoomsTest.gamesOpen(-1);
    }

    /**
     * The gold is set on the server before the room opens, so the room's first state already shows
     * it. The method returns only once the socket reports connected, so later gameRequest calls
     * have a live connection.
     */
    private LiveGGActivity enter(String account, int gold) throws Exception {
        int uid = Hall.login(servers, account).optInt("id");
        servers.chat.setGold(uid, gold);
        GameRoomsTest.gamesOpen(0);
        MainActivity main = GameRoomsTest.findTab();
        GameRoomsTest.click(main, "幸运猜蛋");
        final LiveGGActivity room = Hall.open(main, LiveGGActivity.class);
        Hall.waitFor(() -> room.getSocketClient() != null && room.getSocketClient().isConnected());
        return room;
    }

    /**
     * Matches a substring of all the text under the decor view, so a rendered line such as "我
     * 说：猜中了吗" is found by its tail as well.
     */
    private static boolean says(LiveGGActivity room, String text) {
        return ShadowView.innerText(room.getWindow().getDecorView()).contains(text);
    }

    /** What the room last handed its web game through onGameResponse. */
    private static JSONObject toGame(ShadowWebView web) throws Exception {
        // The URL has the form javascript:onGameResponse('<json>'). Cutting the prefix and the
        // last two characters (the quote and the bracket) leaves the JSON; for example
        // javascript:onGameResponse('{"a":1}') gives {"a":1}.
        String url = web.getLastLoadedUrl();
        return new JSONObject(url.substring("javascript:onGameResponse('".length(), url.length() - 2));
    }

    private static boolean toGame(ShadowWebView web, int msgType) {
        String url = web.getLastLoadedUrl();
        // The trailing comma stops msgType -8 from matching a message of type -80. It also means a
        // match needs msgType not to be the last key of the JSON.
        return url != null && url.startsWith("javascript:onGameResponse(") && url.contains("\"msgType\":" + msgType + ",");
    }

    @Test
    public void aChatLineSentInTheRoomShowsInItsPublicChat() throws Exception {
        final LiveGGActivity room = enter("egg01", 0);
        TextView edit = room.findViewById(R.id.et_chat_edit);
        edit.setText("猜中了吗");
        room.findViewById(R.id.btn_send_chat).performClick();
        Hall.waitFor(() -> says(room, "我 说：猜中了吗"));
    }

    @Test
    public void aBetIsPaidInCoinsAndTheDrawAddsItsWinToThePoints() throws Exception {
        final LiveGGActivity room = enter("egg02", 500);
        final ShadowWebView web = shadowOf((WebView) room.findViewById(R.id.guess_game_wb));
        // The room's bridge object, registered under "android", is what the page's script calls;
        // the test calls it directly in place of a loaded page.
        LiveGGWebView.WebAppinterface game = (LiveGGWebView.WebAppinterface) web.getJavascriptInterface("android");

        // the page has loaded: the room asks the game for its state, which goes to the page
        game.gameInit();
        // The state reply is the one tagged -8; it arrives asynchronously after gameInit, hence
        // the wait.
        Hall.waitFor(() -> toGame(web, -8));
        JSONObject state = toGame(web).getJSONObject("body").getJSONObject("msg");
        assertEquals(1, state.getInt("round"));
        // The state starts at 800 points, and its gold is the 500 that enter gave this account.
        assertEquals(800, state.getJSONObject("dataContent").getInt("score_now"));
        assertEquals(500, state.getJSONObject("dataContent").getInt("gold_now"));

        // bets from the page: the coins leave the balance the room shows
        game.gameRequest("{\"cmd\":\"reqBet\",\"result\":1,\"score\":100}");
        // A bet of 100 on egg 1 takes the coins from 500 to 400 in the locally stored user.
        Hall.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 400);
        game.gameRequest("{\"cmd\":\"reqBet\",\"result\":2,\"score\":50}");
        Hall.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 350);
        assertTrue(says(room, "秀币余额：350"));
        // more than the coins left is refused and changes nothing
        game.gameRequest("{\"cmd\":\"reqBet\",\"result\":3,\"score\":400}");
        // 400 is more than the 350 left, so the reply tagged -9 carries result 0 and the balance
        // stays as it was.
        Hall.waitFor(() -> toGame(web, -9) && toGame(web).getJSONObject("body").getJSONObject("msg").getInt("result") == 0);
        assertEquals(350, AppPreferences.getInstance().getUser().getuCoin());
        // past the round's limit the page is told so
        game.gameRequest("{\"cmd\":\"reqBet\",\"result\":3,\"score\":1001}");
        // 1001 passes the round's limit, and the page receives a message tagged -23.
        Hall.waitFor(() -> toGame(web, -23));

        // the draw is told in the public chat; the winning egg pays three times its bet in points
        final String[] line = new String[1];
        Hall.waitFor(() -> (line[0] = ShadowView.innerText(room.getWindow().getDecorView())).contains("第1期开奖"));
        Matcher m = Pattern.compile("第1期开奖：(\\d)号蛋").matcher(line[0]);
        assertTrue(line[0], m.find());
        int egg = Integer.parseInt(m.group(1));
        // Each winning egg pays three times its bet: egg 1 gives 800 + 3×100 = 1100 points, egg 2
        // gives 800 + 3×50 = 950, and egg 3 gives 800, because its bet was refused.
        int points = 800 + (egg == 1 ? 300 : egg == 2 ? 150 : 0);
        // Both state replies are tagged -8; only the one after the draw has a "win" key, which
        // tells it apart from the gameInit reply.
        Hall.waitFor(() -> toGame(web, -8) && toGame(web).getJSONObject("body").getJSONObject("msg").has("win"));
        assertEquals(points, toGame(web).getJSONObject("body").getJSONObject("msg").getJSONObject("dataContent").getInt("score_now"));

        // the exchange page shows the points the draw left
        game.exchange();
        LiveGGExchargeActivity exchange = Hall.open(room, LiveGGExchargeActivity.class);
        final TextView credits = exchange.findViewById(R.id.tv_jifen_count);
        Hall.waitFor(() -> String.valueOf(points).equals(credits.getText().toString()));
        // The draw pays out in points only, so the coins shown stay at the 350 left after the two
        // bets.
        assertEquals("350", ((TextView) exchange.findViewById(R.id.tv_coin_count)).getText().toString());
    }
}
