/*
 * Activity for a betting game that fills the shared LiveGameBaseActivity slots with its own web
 * view, bet controller, listener and socket handler. On initSession it opens one FruitGameClient
 * with the current user's session and the anchor id. Bet responses arrive in onBetResponse, which
 * updates coin, round, bet amounts and the betting flag on the controller. Bets set through
 * setPendingBets are moved into lastBets by showGameNotification, which also reopens betting; the
 * two maps are read back through showDailyAd and checkRegisterGuide.
 */
package com.cydero.m95xiu.live.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydero.m95xiu.live.c.BetResultMessage;
import com.cydero.m95xiu.live.game.b.BetItem;
import com.cydero.m95xiu.live.game.b.BetRecord;
import com.cydero.m95xiu.live.game.f.FruitBetController;
import com.cydero.m95xiu.live.game.f.FruitGameHandler;
import com.cydero.m95xiu.live.game.f.FruitGameListener;
import com.cydero.m95xiu.live.game.g.FruitGameClient;
import com.cydero.m95xiu.live.game.g.a.FruitGameCallback;
import com.cydero.m95xiu.live.ggwebview.LiveFruitWebView;
import com.cydero.m95xiu.util.AppSession;
import com.cydero.m95xiu.util.GameConfig;
import com.cydero.m95xiu.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LiveGameFruitActivity extends LiveGameBaseActivity {
    private LiveFruitWebView webView;

    private SparseArray<BetItem> items;

    private FruitGameClient gameClient;

    private FruitBetController betController;

    private boolean betLocked = false;

    /**
     * Cleared after every handled bet response and mirrored to the controller with setWaiting.
     */
    private boolean waiting = false;

    private boolean betting = true;

    private int betDelay = 100;

    /**
     * Held by reference from setPendingBets, so clearing it in showGameNotification also empties
     * the caller's map.
     */
    private Map<Integer, Integer> pendingBets;

    private Map<Integer, Integer> lastBets;

    private int currentRound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so they already hold this game's values while the base
        // class creates the activity.
        gameName = "幸运水果";
        roomId = "0";
        anchorId = 7874307;
        excharge_type = 2;
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Each object goes into both the typed field here and the matching base field, so this
        // class and the base class use the same instance.
        webView = new LiveFruitWebView(this);
        gameWebView = webView;
        betController = new FruitBetController(this);
        gameController = betController;
        animController = new FruitGameListener(this);
        gameSocket = new FruitGameHandler(this);
    }


    /**
     * Null responses, or a call before gameController exists, return early and leave waiting as it
     * was. On success a nonzero round is passed to the controller, the coin and bet string are
     * applied and betting is enabled. Failure codes 9 and 10 are shown as a bet message without
     * touching the betting flag, while any other failure disables betting and shows a toast.
     */
    public void onBetResponse(BetRecord betResult) {
        if (betResult == null) {
            return;
        }
        if (gameController == null){
            return;
        }
        if (betResult.isSuccess()) {
            // A round of 0 keeps the controller's current round.
            if (betResult.getRound() != 0) {
                betController.setRound(betResult.getRound());
            }
            updateCoin(betResult.getCoin());
            String result = betResult.getBetString();
            if (!TextUtils.isEmpty(result)) {
                applyBetString(result);
            }
            setBettingEnabled(true);
        } else {
            if (betResult.getCode() == 9 || betResult.getCode() == 10) {
                BetResultMessage message = new BetResultMessage(betResult);
                message.success = false;
                betController.showBetMessage(message);
            } else {
                setBettingEnabled(false);
                ToastUtil.show(this, "下注失败");
            }
        }
        waiting = false;
        betController.setWaiting(waiting);
    }

    private void setBettingEnabled(boolean enable) {
        betting = enable;
        betController.setBettingEnabled(enable);
    }

    // Parses "item,value|item,value|..." into a bet map
    private void applyBetString(String message) {
        // Example: "3,100|5,20|" gives {3=100, 5=20}; a piece with one field such as "7" is
        // skipped, fields after the second are ignored, and a repeated item keeps its last value.
        Map<Integer, Integer> record = new HashMap<>();

        String[] result = message.split("\\|");
        // Any non-numeric field, including one with spaces, throws inside the loop and skips
        // updateBets, so none of the string is applied.
        try {
            for (int i = 0; i < result.length; i++) {
                String str = result[i];
                if (TextUtils.isEmpty(str)){
                    continue;
                }
                String[] datas = str.split(",");
                if (datas == null || datas.length < 2 || datas[0] == null || datas[1] == null){
                    continue;
                }
                int item = Integer.valueOf(datas[0]);
                int value = Integer.valueOf(datas[1]);
                record.put(item, value);
            }
            betController.updateBets(record);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the item stored under id, or null when items has no entry for it.
     */
    public BetItem showRoomDialog(int id) {
        return items.get(id);
    }


    /**
     * Copies pending bets into lastBets, replacing what it held, then empties pendingBets: pending
     * {2=50} becomes lastBets {2=50}. With no pending bets lastBets keeps its old contents;
     * betting is enabled in both cases.
     */
    public void showGameNotification() {
        if (pendingBets != null && !pendingBets.isEmpty()) {
            if (lastBets == null) {
                lastBets = new HashMap<>();
            } else {
                lastBets.clear();
            }
            for (Map.Entry<Integer, Integer> record : pendingBets.entrySet()) {
                int item = record.getKey();
                int value = record.getValue();
                lastBets.put(item, value);
            }
            pendingBets.clear();
        }
        setBettingEnabled(true);
    }


    public void initLokApp() {
        if (gameClient != null) {
            gameClient.refresh();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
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
        // Only the first call builds a client; later calls keep the existing session. The user ids
        // and the anchor id are passed as strings.
        if (gameSession == null) {
            gameClient = new FruitGameClient(

                    GameConfig.GAME_HOST, GameConfig.GAME_PORT,

                    AppSession.getInstance().getUser().getuSessionId(),
                    AppSession.getInstance().getUser().getuId() + "",
                    anchorInfo.anchorId + "");
            gameSession = gameClient;
            if (gameCallback == null) {
                gameCallback = new FruitGameCallback(this);
            }
            gameSession.setCallback(gameCallback);
        }
    }

    private FruitGameCallback gameCallback;

    /**
     * Returns the map itself, not a copy; null until showGameNotification first finds pending
     * bets.
     */
    public Map<Integer, Integer> showDailyAd() {
        return lastBets;
    }

    public Map<Integer, Integer> checkRegisterGuide() {
        return pendingBets;
    }

    public void setPendingBets(Map<Integer, Integer> pendingBets) {
        this.pendingBets = pendingBets;
    }

    public boolean isBetting() {
        return betting;
    }

    public int getBetDelay() {
        return betDelay;
    }

    public void setBetDelay(int betDelay) {
        this.betDelay = betDelay;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public void setCurrentRound(int currentRound) {
        this.currentRound = currentRound;
    }

    public boolean isBetLocked() {
        return betLocked;
    }

    public void setBetLocked(boolean betLocked) {
        this.betLocked = betLocked;
    }

    public void setItems(SparseArray<BetItem> items) {
        this.items = items;
    }

    public LiveFruitWebView getWebView() {
        return webView;
    }

    public FruitGameClient getGameClient() {
        return gameClient;
    }

    public FruitBetController getBetController() {
        return betController;
    }
}
