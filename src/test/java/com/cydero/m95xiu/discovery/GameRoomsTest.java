package com.cydero.m95xiu.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.LiveGGExchargeActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.StandInServers;
import com.cydero.m95xiu.bean.GameSetBean;
import com.cydero.m95xiu.live.fruitgame.FruitGameClient;
import com.cydero.m95xiu.live.fruitgame.LiveFruitGameActivity;
import com.cydero.m95xiu.live.ggwebview.LiveFruitGameWebView;
import com.cydero.m95xiu.live.ggwebview.LiveGGWebView;
import com.cydero.m95xiu.live.ggwebview.NiuWebViewActivity;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveDataCache;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The game entries of the find tab (guess-egg, fruit, niu-niu, one-yuan treasure, DDZ). */
@RunWith(RobolectricTestRunner.class)
public class GameRoomsTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers();
    }

    @After
    public void tearDown() {
        servers.stop();
        gamesOpen(-1);
    }

    /** The game settings the app caches: every game on, entry from the given wealth level (-1: none). */
    static void gamesOpen(int level) {
        GameSetBean set = level < 0 ? null : new Gson().fromJson("{\"onGGame\":true,\"showMain\":true,\"userLevl\":" + level + "}",
                GameSetBean.class);
        LiveDataCache cache = LiveDataCache.getInstance();
        cache.setGameSetFirst(set);
        cache.setGameSetSecond(set);
        cache.setGameSetThird(set);
        cache.setGameSetFourth(set);
        cache.setGameSetFifth(set);
    }

    static MainActivity findTab() throws Exception {
        MainActivity main = Hall.mainScreen();
        main.findViewById(R.id.iv_find).performClick();
        Hall.waitShows(main, "明星Top20");
        return main;
    }

    static void click(Activity a, String text) {
        Hall.find(a.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void theNiuNiuAndTreasurePagesOpenForTheSignedInUser() throws Exception {
        Hall.login(servers, "game01");
        gamesOpen(0);
        MainActivity main = findTab();

        click(main, "牛牛");
        NiuWebViewActivity niu = Hall.open(main, NiuWebViewActivity.class);
        ShadowWebView web = shadowOf((WebView) niu.findViewById(R.id.guess_game_wb));
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.endsWith("?xcid=" + AppPreferences.getInstance().getUser().getuId()
                + "&key=" + AppPreferences.getInstance().getUser().getuSessionId()));
        niu.onBackPressed();
        assertEquals("javascript:onAndroidMsg({\"type\":\"1\",\"data\":\"\"})", web.getLastLoadedUrl());
        ((NiuWebViewActivity.WebAppinterface) web.getJavascriptInterface("android")).exit();
        Hall.waitFor(niu::isFinishing);

        click(main, "一元夺宝");
        WebLoadActivity page = Hall.open(main, WebLoadActivity.class);
        assertTrue(Hall.shows(page, "关闭"));
        WebView pageWeb = findWeb(page.getWindow().getDecorView());
        assertEquals("https://www.showroom.example/one/phone", shadowOf(pageWeb).getLastLoadedUrl());
    }

    @Test
    public void aGameAboveTheUsersLevelStaysClosed() throws Exception {
        Hall.login(servers, "game02");
        // the niu-niu game's switch on the stand-in asks wealth level 30
        Hall.seed(servers).getJSONObject("game_set").getJSONObject("gameset_second").put("userLevl", 30);
        MainActivity main = findTab();
        click(main, "牛牛");
        Hall.waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).endsWith("级及以上才可进入"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theTreasureAndDdzEntriesEachAskTheLevelOfTheirOwnSetting() throws Exception {
        Hall.login(servers, "game08");
        // the stand-in's DDZ switch (gameset_fourth) asks wealth level 30, the treasure's (gameset_fifth) none
        Hall.seed(servers).getJSONObject("game_set").getJSONObject("gameset_fourth").put("userLevl", 30);
        MainActivity main = findTab();
        click(main, "一元夺宝");
        assertEquals(WebLoadActivity.class.getName(), Hall.next(main).getComponent().getClassName());
        click(main, "95斗地主");
        Hall.waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).endsWith("级及以上才可进入"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theGuessEggRoomExchangesItsPointsForCoins() throws Exception {
        Hall.login(servers, "game03");
        gamesOpen(0);
        MainActivity main = findTab();
        click(main, "幸运猜蛋");
        final LiveGGActivity room = Hall.open(main, LiveGGActivity.class);
        ShadowWebView web = shadowOf((WebView) room.findViewById(R.id.guess_game_wb));
        Hall.waitFor(() -> room.getSocketClient() != null && room.getSocketClient().isConnected());
        ((LiveGGWebView.WebAppinterface) web.getJavascriptInterface("android")).exchange();
        LiveGGExchargeActivity exchange = Hall.open(room, LiveGGExchargeActivity.class);
        Hall.waitShows(exchange, "兑换500个秀币");
        assertEquals("800", ((TextView) exchange.findViewById(R.id.tv_jifen_count)).getText().toString());
        assertEquals("0", ((TextView) exchange.findViewById(R.id.tv_coin_count)).getText().toString());

        View row = (View) Hall.find(exchange.getWindow().getDecorView(), "兑换500个秀币").getParent();
        row.findViewById(R.id.btn_excharge).performClick();
        Hall.waitToast("兑换成功");
        assertEquals("300", ((TextView) exchange.findViewById(R.id.tv_jifen_count)).getText().toString());
        assertEquals("500", ((TextView) exchange.findViewById(R.id.tv_coin_count)).getText().toString());
        assertEquals(500, AppPreferences.getInstance().getUser().getuCoin());

        row = (View) Hall.find(exchange.getWindow().getDecorView(), "兑换1000个秀币").getParent();
        row.findViewById(R.id.btn_excharge).performClick();
        Hall.waitToast("亲,积分不足~");
        assertEquals("300", ((TextView) exchange.findViewById(R.id.tv_jifen_count)).getText().toString());
    }

    @Test
    public void theFruitRoomExchangesItsPointsOverTheGameSocket() throws Exception {
        Hall.login(servers, "game04");
        gamesOpen(0);
        MainActivity main = findTab();
        click(main, "水果总动员");
        final LiveFruitGameActivity room = Hall.open(main, LiveFruitGameActivity.class);
        final java.lang.reflect.Field socket = LiveFruitGameActivity.class.getDeclaredField("gameSocket");
        socket.setAccessible(true);
        Hall.waitFor(() -> socket.get(room) != null && ((FruitGameClient) socket.get(room)).isConnected());

        ShadowWebView web = shadowOf((WebView) room.findViewById(R.id.guess_game_wb));
        // a link off the game's site does not load in the page that holds the app's bridge
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading((WebView) room.findViewById(R.id.guess_game_wb), "https://other.example/"));
        ((LiveFruitGameWebView.WebAppinterface) web.getJavascriptInterface("android")).exchange();
        LiveGGExchargeActivity exchange = Hall.open(room, LiveGGExchargeActivity.class);
        Hall.waitShows(exchange, "兑换100个秀币");
        assertTrue(Hall.shows(exchange, "(花费100个水果积分)"));
        assertEquals("800", ((TextView) exchange.findViewById(R.id.tv_jifen_count)).getText().toString());

        View row = (View) Hall.find(exchange.getWindow().getDecorView(), "兑换100个秀币").getParent();
        row.findViewById(R.id.btn_excharge).performClick();
        final TextView credits = (TextView) exchange.findViewById(R.id.tv_jifen_count);
        Hall.waitFor(() -> "700".equals(credits.getText().toString()));
        assertEquals("100", ((TextView) exchange.findViewById(R.id.tv_coin_count)).getText().toString());
        assertEquals(100, AppPreferences.getInstance().getUser().getuCoin());
    }

    @Test
    public void fruitBetsArePaidInCoinsAndTheDrawPaysTheKindDrawnInFruitPoints() throws Exception {
        int uid = Hall.login(servers, "game05").optInt("id");
        gamesOpen(0);
        MainActivity main = findTab();
        click(main, "水果总动员");
        final LiveFruitGameActivity room = Hall.open(main, LiveFruitGameActivity.class);
        Hall.waitFor(() -> room.getGameSocket() != null && room.getGameSocket().isConnected());
        ShadowWebView web = shadowOf((WebView) room.findViewById(R.id.guess_game_wb));
        LiveFruitGameWebView.WebAppinterface game = (LiveFruitGameWebView.WebAppinterface) web.getJavascriptInterface("android");
        // the page has loaded: the game's state comes with the coins the account holds
        servers.chat.setGold(uid, 500);
        game.fruitGameInit();
        final View bet = room.findViewById(R.id.iv_fruit_game);
        Hall.waitFor(() -> bet.isShown() && room.getPendingFruitScoreMap() != null
                && AppPreferences.getInstance().getUser().getuCoin() == 500);

        // one chip of 100 on each of the four fruits, each paid from the coins
        bet.performClick();
        final android.support.v4.app.FragmentManager fm = room.getGameMessageHub().getPublicChatFragment().getFragmentManager();
        Hall.waitFor(() -> fm.findFragmentByTag("fruitDialog") != null
                && ((android.support.v4.app.DialogFragment) fm.findFragmentByTag("fruitDialog")).getDialog() != null);
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) fm.findFragmentByTag("fruitDialog")).getDialog();
        int[] fruits = {R.id.iv_fruit_game_apple, R.id.iv_fruit_game_pear, R.id.iv_fruit_game_banana, R.id.iv_fruit_game_berries};
        final int[] coins = {R.id.tv_apple_coins, R.id.tv_pear_coins, R.id.tv_banana_coins, R.id.tv_berries_coins};
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(fruits[i]).performClick();
            final TextView placed = dialog.findViewById(coins[i]);
            Hall.waitFor(() -> "100".equals(placed.getText().toString()));
            assertEquals(400 - 100 * i, AppPreferences.getInstance().getUser().getuCoin());
        }
        // a 1000 chip is more than the coins left
        dialog.findViewById(R.id.iv_single_bet_1000).performClick();
        dialog.findViewById(R.id.iv_fruit_game_apple).performClick();
        assertEquals("秀币不足, 请充值~", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(com.cj.xinhai.show.pay.activity.PayCoreActivity.class.getName(), Hall.next(room).getComponent().getClassName());

        // the draw: the fruit's kind wins twice (small) or four times (big) its 100 in fruit points
        final String[] chat = new String[1];
        Hall.waitFor(() -> (chat[0] = org.robolectric.shadows.ShadowView.innerText(room.getWindow().getDecorView())).contains("水果积分"));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("恭喜以下1位玩家：game05 获得(\\d+)水果积分").matcher(chat[0]);
        assertTrue(chat[0], m.find());
        int won = Integer.parseInt(m.group(1));
        assertTrue(chat[0], won == 200 || won == 400);
        assertEquals("0", ((TextView) dialog.findViewById(R.id.tv_apple_coins)).getText().toString());

        game.exchange();
        LiveGGExchargeActivity exchange = Hall.open(room, LiveGGExchargeActivity.class);
        final TextView credits = exchange.findViewById(R.id.tv_jifen_count);
        Hall.waitFor(() -> String.valueOf(800 + won).equals(credits.getText().toString()));
    }

    @Test
    public void theFruitRoomListsItsAudienceAndTheTop5OfFruitPointsWon() throws Exception {
        int uid = Hall.login(servers, "game06").optInt("id");
        int other = servers.post("/user/registerv4.php", "username", "game07", "password", "secret1",
                "register_type", "1").optJSONObject("msg").optInt("id");
        servers.chat.setGold(other, 800);
        // a second player already in the fruit room, over its own socket
        java.net.Socket second = new java.net.Socket("127.0.0.1", servers.chat.getPort());
        java.io.Writer out = new java.io.OutputStreamWriter(second.getOutputStream(), "UTF-8");
        out.write("{\"id\":1,\"route\":\"sioconnector.entryHandler.enter\",\"body\":{\"rid\":\"7874307\",\"userid\":\"" + other + "\"}}\n");
        out.flush();
        gamesOpen(0);
        MainActivity main = findTab();
        click(main, "水果总动员");
        final LiveFruitGameActivity room = Hall.open(main, LiveFruitGameActivity.class);
        Hall.waitFor(() -> room.getGameSocket() != null && room.getGameSocket().isConnected());
        tab(room, "观众");
        final String[] audience = new String[1];
        Hall.waitFor(() -> room.getGameMessageHub().getAudienceFragment().getView() != null
                && (audience[0] = org.robolectric.shadows.ShadowView.innerText(room.getGameMessageHub().getAudienceFragment().getView())).contains("game06")
                && audience[0].contains("game07"));
        // its tabs switch between the audience and all the fans
        View audienceTab = room.getGameMessageHub().getAudienceFragment().getView();
        StandInServers.tap(audienceTab.findViewById(R.id.iv_all_fans));
        assertFalse(audienceTab.findViewById(R.id.lv_locale_audience).isShown());
        StandInServers.tap(audienceTab.findViewById(R.id.iv_current_dudience));
        assertTrue(audienceTab.findViewById(R.id.lv_locale_audience).isShown());

        // game06 bets 100 on the apple in the app, game07 200 on each fruit: the draw pays both
        ShadowWebView web = shadowOf((WebView) room.findViewById(R.id.guess_game_wb));
        LiveFruitGameWebView.WebAppinterface game = (LiveFruitGameWebView.WebAppinterface) web.getJavascriptInterface("android");
        servers.chat.setGold(uid, 500);
        game.fruitGameInit();
        tab(room, "公聊");
        final View bet = room.findViewById(R.id.iv_fruit_game);
        Hall.waitFor(() -> bet.isShown() && AppPreferences.getInstance().getUser().getuCoin() == 500);
        bet.performClick();
        final android.support.v4.app.FragmentManager fm = room.getGameMessageHub().getPublicChatFragment().getFragmentManager();
        Hall.waitFor(() -> fm.findFragmentByTag("fruitDialog") != null
                && ((android.support.v4.app.DialogFragment) fm.findFragmentByTag("fruitDialog")).getDialog() != null);
        ((android.support.v4.app.DialogFragment) fm.findFragmentByTag("fruitDialog")).getDialog().findViewById(R.id.iv_fruit_game_apple).performClick();
        Hall.waitFor(() -> AppPreferences.getInstance().getUser().getuCoin() == 400);
        for (int f = 1; f <= 4; f++) {
            out.write("{\"id\":" + (f + 1) + ",\"route\":\"game.gameHandler.reqBet\",\"body\":{\"result\":" + f + ",\"score\":200}}\n");
        }
        out.flush();
        Hall.waitFor(() -> org.robolectric.shadows.ShadowView.innerText(room.getWindow().getDecorView()).contains("水果积分"));

        // the page asks for the top 5: the winners by the fruit points the server added, biggest first
        game.getUserList();
        Hall.waitFor(() -> web.getLastLoadedUrl().contains("\"msgType\":-18"));
        String url = web.getLastLoadedUrl();
        org.json.JSONArray top = new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1)).getJSONArray("content");
        int won = servers.account(uid).optInt("fruit_score") - 800;
        assertEquals(won > 0 ? 2 : 1, top.length());
        assertEquals("game07", top.getJSONObject(0).optString("nickname"));
        assertEquals(servers.account(other).optInt("fruit_score") - 800, top.getJSONObject(0).optInt("win_score"));
        if (won > 0) {
            assertEquals("game06", top.getJSONObject(1).optString("nickname"));
            assertEquals(won, top.getJSONObject(1).optInt("win_score"));
        }
        second.close();
    }

    /** A room tab: its title sits in the tab's layout inside the clickable container. */
    static void tab(Activity a, String title) {
        ((View) Hall.find(a.getWindow().getDecorView(), title).getParent().getParent()).performClick();
    }

    static WebView findWeb(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
