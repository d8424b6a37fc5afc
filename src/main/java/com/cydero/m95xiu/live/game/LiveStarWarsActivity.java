/*
 * Activity for a second betting game built on LiveGameBaseActivity that also tracks the current
 * user's own bets in myBets, keyed by item. Records enter through saveBet from successful bet
 * responses, from continued bets and from applyBetInfo when game state arrives. onRoundOpened and
 * finish both persist them through saveLastBet, and a round opening then clears them. It also
 * shows a one-time guide overlay after initLokApp, and stops or resumes the web view game with the
 * activity lifecycle.
 */
package com.cydero.m95xiu.live.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cj.lib.app.util.LogUtil;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.c.BetResultMessage;
import com.cydero.m95xiu.live.game.b.BetInfo;
import com.cydero.m95xiu.live.game.b.BetRecord;
import com.cydero.m95xiu.live.game.b.RoundResult;
import com.cydero.m95xiu.live.game.f.FruitGameListener;
import com.cydero.m95xiu.live.game.f.StarWarsBetController;
import com.cydero.m95xiu.live.game.f.StarWarsGameListener;
import com.cydero.m95xiu.live.game.g.StarWarsGameClient;
import com.cydero.m95xiu.live.game.g.a.StarWarsGameCallback;
import com.cydero.m95xiu.live.ggwebview.LiveStartWebView;
import com.cydero.m95xiu.util.AppSession;
import com.cydero.m95xiu.util.GameConfig;
import com.cydero.m95xiu.util.GuideOverlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveStarWarsActivity extends LiveGameBaseActivity {
    private LiveStartWebView webView;
    private StarWarsBetController betController;
    private StarWarsGameClient gameClient;

    private StarWarsGameCallback betListener;

    private boolean gameStarted = false;

    /**
     * Latched true on the first window focus and not reset in this class, so onResume resumes the
     * web view game only once the window has had focus.
     */
    private boolean hasFocus = false;

    /**
     * Set to null in finish, which makes any later initLokApp return without posting.
     */
    private Handler handler2 = new Handler();

    private BetInfo currentBetInfo;

    /**
     * Item id to that item's accumulated BetRecord for the current round.
     */
    private Map<Integer, BetRecord> myBets = new ConcurrentHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        gameName = "星球大战";
        roomId = "33221144";
        anchorId = 33221144;
        excharge_type = 3;
        pageName = "星球大战直播间";
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView = new LiveStartWebView(this);
        gameWebView = webView;
        betController = new StarWarsBetController(this);
        gameController = betController;
        animController = new FruitGameListener(this, true);
        gameSocket = new StarWarsGameListener(this);
    }

    public void initLokApp() {
        // The guide appears only while AppSession marks this room as not yet visited.
        if (!AppSession.getInstance().isFirstWarsRoom() || handler2 == null) {
            return;
        }
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared inside the delayed task, so if finish removes the task
                // within the 1500 ms the guide is shown on the next visit.
                AppSession.getInstance().setFirstWarsRoom(false);
                GuideOverlay overlay = new GuideOverlay(LiveStarWarsActivity.this);
                overlay.show(1, R.layout.wars_room_guide);
            }
        }, 1500);
    }

    public void onBetResponse(BetRecord betResult) {
        // Successful responses are recorded with saveBet and update the coin; failure codes 9 and
        // 10 show a bet message when the controller exists, and other failures produce no feedback
        // here.
        if (betResult == null || gameController == null) {
            return;
        }
        if (betResult.isSuccess()) {
            saveBet(betResult);
            if (betResult.getRound() != 0) {

            }
            updateCoin(betResult.getCoin());
            String result = betResult.getBetString();
            if (!TextUtils.isEmpty(result)) {
            }
        } else {
            if (betResult.getCode() == 9 || betResult.getCode() == 10) {
                BetResultMessage message = new BetResultMessage(betResult);
                message.success = false;
                if (betController != null) {
                    betController.showBetMessage(message);
                }
            }
        }
    }

    public void finishGame() {
        if (gameClient != null) {
            gameClient.refresh();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !this.hasFocus) {
            this.hasFocus = true;
        }
    }

    @Override
    public void finish() {
        // Drops a pending guide task before the activity goes away, then saves the bets still held
        // for this round as the last bet.
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
            handler2 = null;
        }
        saveLastBet(myBets);
        super.finish();
    }

    @Override
    protected void onStop() {
        // Stops the web view game only when the activity is hidden without finishing.
        if (webView != null && !isFinishing()) {
            webView.onGameStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            // Runs before super.onResume; a resume before the window has ever had focus skips it.
            if (hasFocus) {
                webView.onGameResume();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initSession() {
        // Builds the client and attaches one StarWarsGameCallback on the first call only; later
        // calls keep the existing session.
        if (gameSession == null) {
            gameClient = new StarWarsGameClient(

                    GameConfig.GAME_HOST, GameConfig.GAME_PORT,

                    AppSession.getInstance().getUser().getuSessionId(),
                    AppSession.getInstance().getUser().getuId() + "",
                    anchorInfo.anchorId + "");
            gameSession = gameClient;
            if (betListener == null) {
                betListener = new StarWarsGameCallback(this);
            }
            gameSession.setCallback(betListener);
        }
    }

    public StarWarsGameClient showDailyAd() {
        return gameClient;
    }

    public LiveStartWebView checkRegisterGuide() {
        return webView;
    }

    public StarWarsBetController getBetController() {
        return betController;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public void setGameStarted(boolean gameStarted) {
        this.gameStarted = gameStarted;
    }

    public BetInfo getCurrentBetInfo() {
        return currentBetInfo;
    }

    /**
     * Stores the info as current in every case, but rebuilds myBets only when the state is 1 and
     * bets is non-empty: the map is cleared and each pair with nonzero item and value is saved, so
     * {4=200, 0=50} leaves only item 4 at 200. Other states keep myBets unchanged.
     */
    public void applyBetInfo(BetInfo result) {
        currentBetInfo = result;
        if (result != null && result.getState() == 1 && result.getBets() != null){
            Map<Integer, Integer> bets = result.getBets();
            if (bets != null && !bets.isEmpty()) {
                LogUtil.log("star_lastbet", "初始化清空 --> ");
                clearMyBets();
                for (Map.Entry<Integer, Integer> record : bets.entrySet()) {
                    int item = record.getKey();
                    int value = record.getValue();
                    if (item == 0 || value == 0)
                        continue;
                    BetRecord betInfo = new BetRecord(true, value, item);
                    saveBet(betInfo);
                    LogUtil.log("star_lastbet", "初始化游戏，下注信息 --> item:" + item + "  value:" + value);
                }
            }
        }
    }

    public boolean hasNoBets() {
        LogUtil.log("star_lastbet", "isMyBetsEmpty --> " + myBets.size());
        return myBets == null || myBets.isEmpty();
    }

    /**
     * Persists before clearing, so the saved last bet is the set of bets placed in the round that
     * just opened.
     */
    public void onRoundOpened(RoundResult result) {
        saveLastBet(myBets);
        LogUtil.log("star_lastbet", "开奖清空 --> ");
        clearMyBets();
    }

    public void clearMyBets() {
        if (myBets != null) {
            myBets.clear();
            LogUtil.log("star_lastbet", "清空了下注记录 --> " + myBets.size());
        }

    }

    /**
     * Ignores failed records. A plain bet with positive item and value is added to the record
     * already held for that item, or stored itself as the first one: item 3 at 100 then item 3 at
     * 50 leaves one record of 150. A continued bet instead feeds each nonzero entry of its
     * continue map back into this method as a new record.
     */
    public void saveBet(BetRecord record) {
        if (myBets != null && record.isSuccess()) {
            LogUtil.log("star_lastbet", "saveBet --> item:" + record.getItem() + "  value:" + record.getValue());
            if (!record.isContinueBet() && record.getValue() > 0 && record.getItem() > 0) {
                BetRecord betInfo = myBets.get(record.getItem());
                if (betInfo != null) {
                    // Merging changes the stored object, which is the first record stored for that
                    // item, so whoever passed that record also sees the sum.
                    betInfo.setValue(record.getValue() + betInfo.getValue());
                } else {
                    myBets.put(record.getItem(), record);
                }
            }

            if (record.isContinueBet()) {
                for (Map.Entry<Integer, Integer> entry : record.getContinueBets().entrySet()) {
                    int item = entry.getKey();
                    int value = entry.getValue();
                    if (item == 0 || value == 0)
                        continue;
                    BetRecord betInfo = new BetRecord(true, value, item);
                    saveBet(betInfo);
                    LogUtil.log("star_lastbet", "續押后存入 --> item:" + item + "  value:" + value);
                }
            }
        }

    }

    public void saveLastBet(Map<Integer, BetRecord> betInfoMap) {

        // Null or empty input returns early, leaving whatever AppSession saved before.
        if (betInfoMap == null || betInfoMap.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            // Each non-null record becomes one object with result set to its item and gold set to
            // its value; null records are skipped.
            for (Map.Entry<Integer, BetRecord> entry : betInfoMap.entrySet()) {
                BetRecord betInfo = entry.getValue();
                if (betInfo == null) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("result", betInfo.getItem());
                object.put("gold", betInfo.getValue());

                array.put(object);
            }
            // Saves an object whose params array holds those entries and whose result is 1, for
            // example params [{result 3, gold 150}]; if every record was null, nothing is saved.
            if (array != null && array.length() > 0) {
                JSONObject params = new JSONObject();
                params.put("params", array);
                params.put("result", 1);
                LogUtil.log("star_lastbet", "saveAsLastBet --> " + params.toString());
                AppSession.getInstance().saveLastBet(params.toString());
            }
        } catch (JSONException apiError) {
            apiError.printStackTrace();
        }
    }
}
