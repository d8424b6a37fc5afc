/*
 * Shows a bottom-anchored betting dialog for a four-fruit game. Each fruit tap adds the selected
 * chip value to that fruit's displayed total and sends the new total through the host's game
 * client. The host activity supplies the chip size, the per-fruit cap, the bet-enabled flag, the
 * pending and last-round bet maps and the socket, and it receives the chosen chip back. After a
 * send, betLocked blocks further bets until the PublicChatListener callbacks clear it. The same
 * callbacks reset totals, merge confirmed bets, toggle the lock button and deliver the round
 * result, after which fruit and repeat taps show the jump URL instead of betting.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.live.model.GiftResult;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class FruitGameDialog extends DialogFragment implements View.OnClickListener, PublicChatFragment.PublicChatListener {
    private Dialog dialog;
    private ImageView appleImage;
    private ImageView pearImage;
    private ImageView bananaImage;
    private ImageView berriesImage;
    private ImageView repeatAgainImage;
    private ImageView closeImage;
    private ImageView bet100Image;
    private ImageView bet1000Image;
    private ImageView bet10000Image;
    private TextView appleCoinsText;
    private TextView pearCoinsText;
    private TextView bananaCoinsText;
    private TextView berriesCoinsText;
    private ImageButton lockButton;

    /**
     * Read from the fragment arguments, replaced by onLockChanged, and applied to the lock button
     * in onStart and onLockChanged.
     */
    private boolean lockShown;
    /**
     * Used as the window's y offset; with BOTTOM gravity this lifts the dialog above the bottom
     * edge by that many pixels.
     */
    private int bottomOffset;

    /**
     * Set in initBetState from the host, or 50000 without a game host; placeBet compares it with
     * the displayed total plus the chip.
     */
    private int maxBetPerType;
    // 当前选中的单注投注额
    private int singleBet = 100;
    // 锁屏打开前若发生重置,则显示重复下注按钮,初始默认false
    private boolean resetPending = false;

    // 下注按钮是否禁用
    private boolean betLocked = false;
    // 下注按钮是否可用
    private boolean betEnabled = true;
    // 重复下注的投注Map
    private Map<Integer, Integer> repeatBets;
    // 历史投注map
    private Map<Integer, Integer> historyBets;

	/**
	 * Replaced only by a non-empty URL from onGameResult; once resultReceived is also set, fruit
	 * and repeat taps open it instead of betting.
	 */
	private String jumpUrl = "";
	private boolean resultReceived;
    /**
     * The values travel in the argument Bundle so they survive fragment recreation; the keys must
     * match the ones read in onCreate.
     */
    public static FruitGameDialog newInstance(boolean showLock, int offset) {
        FruitGameDialog dialog = new FruitGameDialog();
        Bundle args = new Bundle();
        args.putBoolean("fruit_game_show_lock", showLock);
        args.putInt("fruit_game_bottom_dis", offset);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Bundle args = getArguments();
        // With no arguments, lockShown stays false and bottomOffset stays 0.
        if (args != null) {
            lockShown = args.getBoolean("fruit_game_show_lock");
            bottomOffset = args.getInt("fruit_game_bottom_dis");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateDialog runs before onStart, so lockButton is already bound here.
        setLockVisible(lockShown);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built and filled directly, so every view is looked up through
        // dialog.findViewById rather than through a fragment view.
        dialog = new Dialog(getHostActivity(), R.style.HeadlineGiftDialogTheme);
        dialog.setContentView(R.layout.fragment_live_fruit_game);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        dialog.getWindow().getAttributes().y = bottomOffset;
        // Must follow setContentView, or every findViewById call in bindViews finds nothing.
        bindViews();
        return dialog;
    }

    private void bindViews() {
        appleImage = (ImageView) dialog.findViewById(R.id.iv_fruit_game_apple);
        pearImage = (ImageView) dialog.findViewById(R.id.iv_fruit_game_pear);
        bananaImage = (ImageView) dialog.findViewById(R.id.iv_fruit_game_banana);
        berriesImage = (ImageView) dialog.findViewById(R.id.iv_fruit_game_berries);
        repeatAgainImage = (ImageView) dialog.findViewById(R.id.iv_repeat_again);
        closeImage = (ImageView) dialog.findViewById(R.id.iv_close);
        bet100Image = (ImageView) dialog.findViewById(R.id.iv_single_bet_100);
        bet1000Image = (ImageView) dialog.findViewById(R.id.iv_single_bet_1000);
        bet10000Image = (ImageView) dialog.findViewById(R.id.iv_single_bet_10000);
        appleCoinsText = (TextView) dialog.findViewById(R.id.tv_apple_coins);
        pearCoinsText = (TextView) dialog.findViewById(R.id.tv_pear_coins);
        bananaCoinsText = (TextView) dialog.findViewById(R.id.tv_banana_coins);
        berriesCoinsText = (TextView) dialog.findViewById(R.id.tv_berries_coins);
        lockButton = (ImageButton) dialog.findViewById(R.id.ib_fruit_game_screen_lock);

        initBetState();

        appleImage.setOnClickListener(this);
        pearImage.setOnClickListener(this);
        bananaImage.setOnClickListener(this);
        berriesImage.setOnClickListener(this);
        repeatAgainImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        bet100Image.setOnClickListener(this);
        bet1000Image.setOnClickListener(this);
        bet10000Image.setOnClickListener(this);
        lockButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_fruit_game_apple:
            	// The break leaves the switch, so no bet is placed once a result with a URL has
            	// arrived.
            	if(resultReceived && !TextUtils.isEmpty(jumpUrl)){
        			openJumpUrl();
        			break;
        		}
            	placeBet(appleCoinsText, 1);
                break;
            case R.id.iv_fruit_game_pear:
            	if(resultReceived && !TextUtils.isEmpty(jumpUrl)){
        			openJumpUrl();
        			break;
        		}
            	placeBet(pearCoinsText, 2);
                break;
            case R.id.iv_fruit_game_banana:
            	if(resultReceived && !TextUtils.isEmpty(jumpUrl)){
        			openJumpUrl();
        			break;
        		}
            	placeBet(bananaCoinsText, 3);
                break;
            case R.id.iv_fruit_game_berries:
            	if(resultReceived && !TextUtils.isEmpty(jumpUrl)){
        			openJumpUrl();
        			break;
        		}
            	placeBet(berriesCoinsText, 4);
                break;
            case R.id.iv_close:
            // Both the close image and the lock button just dismiss the dialog.
            case R.id.ib_fruit_game_screen_lock:
                dialog.dismiss();
                break;
            case R.id.iv_single_bet_100:
                // setSingleBet stores the chip and reports it to the host; updateBetSelection only
                // swaps the three chip images.
                setSingleBet(100);
                updateBetSelection(100);
                break;
            case R.id.iv_single_bet_1000:
                setSingleBet(1000);
                updateBetSelection(1000);
                break;
            case R.id.iv_single_bet_10000:
                setSingleBet(10000);
                updateBetSelection(10000);
                break;
            case R.id.iv_repeat_again:
            	if(resultReceived && !TextUtils.isEmpty(jumpUrl)){
        			openJumpUrl();
        			break;
        		}
            	// loadRepeatBets re-reads the last round's map from the host on every tap; after
            	// sending, the repeat button is greyed out.
            	if (!betLocked && loadRepeatBets()) {
                    sendRepeatBets(repeatBets);
                    setRepeatEnabled(false);
                } else {
                    // The same toast covers both a locked bet and missing last-round data.
                    Toast.makeText(getHostActivity(), "已下注,请稍等~", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化进入游戏界面下注相关信息,是否有重复下注信息
     */
    private void initBetState() {
        // Starts disabled so the button is enabled only when there are no pending bets but there
        // are last-round bets.
        setRepeatEnabled(false);

        // 历史投注是否为空,不为空重进游戏显示当前投注额
        if (loadHistoryBets()) {
            // Pending bets take priority: their totals are redrawn and the repeat button stays
            // disabled.
            replayBets(historyBets);

        } else if (loadRepeatBets()) {
            setRepeatEnabled(true);
        }
        // The chip is restored from the host each time the dialog is built; a value other than
        // 100, 1000 or 10000 leaves the chip images unchanged.
        singleBet = getMinBet();
        updateBetSelection(singleBet);

        maxBetPerType = getMaxBet();

        // Without a game host, betEnabled keeps its previous value, true by default.
        refreshBetEnabled();
    }

    /**
     * Assigns the repeatBets field as a side effect and returns true only when a game host returns
     * a non-null, non-empty map.
     */
    private boolean loadRepeatBets() {
        boolean availableBet;
        if (getHostActivity() != null && getHostActivity() instanceof LiveFruitGameActivity) {
            repeatBets = ((LiveFruitGameActivity) getHostActivity()).getFruitScoreMap();
            availableBet = repeatBets != null && !repeatBets.isEmpty() && !repeatBets.equals("{}");

        } else {
            availableBet = false;
        }
        return availableBet;
    }

    /**
     * Assigns the historyBets field as a side effect; onHistoryBets merges into this field only
     * when it is non-null.
     */
    private boolean loadHistoryBets() {
        boolean availableBet;
        if (getHostActivity() != null && getHostActivity() instanceof LiveFruitGameActivity) {
            historyBets = ((LiveFruitGameActivity) getHostActivity()).getPendingFruitScoreMap();
            availableBet = historyBets != null && !historyBets.isEmpty() && !historyBets.equals("{}");

        } else {
            availableBet = false;
        }
        return availableBet;
    }

    private void refreshBetEnabled() {
        if (getHostActivity() != null && getHostActivity() instanceof LiveFruitGameActivity) {
            betEnabled = ((LiveFruitGameActivity) getHostActivity()).isBetEnabled();
        }
    }

    /**
     * 重进游戏时重放投注额
     *
     * @param historyBets map key为游戏项,value为该项投注额
     */
    private void replayBets(Map<Integer, Integer> historyBets) {
        // Keys outside 1–4 are ignored by setCoinText.
        if (historyBets != null) {
            for (Map.Entry<Integer, Integer> nextEntry : historyBets.entrySet()) {
                setCoinText(nextEntry.getKey(), nextEntry.getValue());
            }
        }
    }

    /**
     * Example: type 3 with bet 1200 sets the banana text to "1200"; other types change nothing.
     */
    private void setCoinText(int type, int bet) {
        switch (type) {
            case 1:
                appleCoinsText.setText(bet + "");
                break;
            case 2:
                pearCoinsText.setText(bet + "");
                break;
            case 3:
                bananaCoinsText.setText(bet + "");
                break;
            case 4:
                berriesCoinsText.setText(bet + "");
                break;
            default:
                break;
        }
    }

    /**
     * Without a host nothing changes; enabled shows the selector drawable, disabled shows the
     * no-history image.
     */
    private void setRepeatEnabled(boolean enabled) {
        if (getHostActivity() != null) {
            if (enabled) {
                repeatAgainImage.setEnabled(true);
                repeatAgainImage.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.live_fruit_game_repeat_again_selector));

            } else {
                repeatAgainImage.setEnabled(false);
                repeatAgainImage.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.iv_fruit_game_no_bet_history));
            }
        }

    }

    /**
     * The null check covers calls made before bindViews has run.
     */
    private void setLockVisible(boolean visible) {
        if (visible) {
            if (lockButton != null) {
                lockButton.setVisibility(View.VISIBLE);
            }

        } else {
            if (lockButton != null) {
                lockButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置单注投注额
     *
     * @param bet 投注额
     */
    private void setSingleBet(int bet) {
        singleBet = bet;
        notifySingleBet(singleBet);
    }

    /**
     * Exactly one chip shows its pressed image for 100, 1000 or 10000; any other value is ignored.
     */
    private void updateBetSelection(int bet) {
        switch (bet) {
            case 100:
                bet100Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.iv_fruit_game_100_pressed));
                bet1000Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.live_fruit_game_1000_selector));
                bet10000Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.live_fruit_game_10000_selector));
                break;
            case 1000:
                bet100Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.live_fruit_game_100_selector));
                bet1000Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.iv_fruit_game_1000_pressed));
                bet10000Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.live_fruit_game_10000_selector));
                break;
            case 10000:
                bet100Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.live_fruit_game_100_selector));
                bet1000Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.live_fruit_game_1000_selector));
                bet10000Image.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.iv_fruit_game_10000_pressed));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the chip amount the host last stored, or 100 without a game host.
     */
    private int getMinBet() {
        if (getHostActivity() != null && getHostActivity() instanceof LiveFruitGameActivity) {
            return ((LiveFruitGameActivity) getHostActivity()).getBetAmount();
        }
        return 100;
    }

    /**
     * Falls back to 50000 without a game host.
     */
    private int getMaxBet() {
        if (getHostActivity() != null && getHostActivity() instanceof LiveFruitGameActivity) {
            return ((LiveFruitGameActivity) getHostActivity()).getMaxBetPerType();
        }

        return 50000;
    }

    private void notifySingleBet(int bet) {
        if (getHostActivity() != null && getHostActivity() instanceof LiveFruitGameActivity) {
            ((LiveFruitGameActivity) getHostActivity()).setBetAmount(bet);
        }
    }

    // 下注操作
    private void placeBet(TextView coinsTextView, int resultType) {
        // Checks run in order: locked or empty total, then balance, then the enabled flag, then
        // the cap. The first failing check shows its toast and stops.
        if (betLocked || TextUtils.isEmpty(coinsTextView.getText().toString())) {
            Toast.makeText(getHostActivity(), "已下注,请稍等~", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares the chip with the user's coin balance from AppPreferences; on a shortfall the
        // host's recharge page is opened as well.
        if (singleBet > AppPreferences.getInstance().getUser().getuCoin()) {

            Toast.makeText(getHostActivity(), "秀币不足, 请充值~", Toast.LENGTH_SHORT).show();
            if (getHostActivity() != null && getHostActivity() instanceof LiveFruitGameActivity) {
                ((LiveFruitGameActivity) getHostActivity()).openRechargePage();
            }
        	return;
        }
        if (!betEnabled) {
            Toast.makeText(getHostActivity(), "暂时不能下注,请稍等~", Toast.LENGTH_SHORT).show();
            return;
        }

        // 界面显示之和是否超单项最大投注额限制
        int currentTypeBet = Integer.valueOf(coinsTextView.getText().toString()) + singleBet;
        if (currentTypeBet > maxBetPerType) {
            Toast.makeText(getHostActivity(), "每种水果最多下注 " + maxBetPerType, Toast.LENGTH_SHORT).show();
            return;
        }

        // The displayed total is not changed here; it changes when onHistoryBets merges the
        // confirmed bets.
        sendBet(resultType, currentTypeBet, singleBet);
        setRepeatEnabled(false);
    }

    /**
     * bet is the fruit's new running total and singleBet the chip just added. With no socket
     * nothing is sent, betLocked stays false and no toast is shown.
     */
    private void sendBet(int type, int bet, int singleBet) {
        FruitGameClient socket = getGameSocket();
        if (socket != null) {
            Log.i("fruit_game", "send bet to server type " + type + "  singleBetCoins  " + singleBet + "   coins " + bet);
            socket.sendBet(type, bet, singleBet);
            betLocked = true;
        }
    }

    /**
     * 将当前投注累加到历史投注并刷新界面显示
     *
     * @param currentBets 当前界面显示投注
     * @param historyBets 历史投注
     */
    private void mergeBets(Map<Integer, Integer> currentBets, Map<Integer, Integer> historyBets) {
        // Example: history {1:500} merged with current {1:100, 3:200} becomes {1:600, 3:200}; the
        // historyBets map passed in is modified in place.
        for (Map.Entry<Integer, Integer> nextEntry : currentBets.entrySet()) {
            int type = nextEntry.getKey();
            int bet = nextEntry.getValue();
            if (historyBets.containsKey(type)) {
                int currentBet = historyBets.get(type) + bet;
                // Removing and then putting gives the same result as overwriting the key.
                historyBets.remove(type);
                historyBets.put(type, currentBet);

            } else {
                historyBets.put(type, bet);
            }
        }
        // 界面显示
        for (Map.Entry<Integer, Integer> nextEntry : historyBets.entrySet()) {
            setCoinText(nextEntry.getKey(), nextEntry.getValue());
        }
    }

    /**
     * buildRepeatBets always returns an array, so the socket alone decides whether anything is
     * sent; the server receives both the JSON and the encoded string.
     */
    private void sendRepeatBets(Map<Integer, Integer> bets) {
        FruitGameClient socket = getGameSocket();
        JSONArray array = buildRepeatBets(bets);
        if (array != null && socket != null) {
            socket.sendRepeatBet(array, encodeBets(bets));
        }
    }

    /**
     * Adds one {"result": type, "score": amount} object per fruit in order 1 to 4, skipping
     * missing or zero amounts; {1:300, 4:0} gives [{"result":1,"score":300}].
     */
    private JSONArray buildRepeatBets(Map<Integer, Integer> repeatBets) {
        // 构造请求参数
        JSONArray jArrRequest = new JSONArray();
        try {
            if (repeatBets.get(1) != null && repeatBets.get(1) != 0) {
                int appleBet = repeatBets.get(1);
                JSONObject jobjRequest = new JSONObject();
                jobjRequest.put("result", 1);
                jobjRequest.put("score", appleBet);

                jArrRequest.put(jobjRequest);
            }

            if (repeatBets.get(2) != null && repeatBets.get(2) != 0) {
                int pearBet = this.repeatBets.get(2);
                JSONObject jobjRequest = new JSONObject();
                jobjRequest.put("result", 2);
                jobjRequest.put("score", pearBet);

                jArrRequest.put(jobjRequest);
            }

            if (repeatBets.get(3) != null && repeatBets.get(3) != 0) {
                int bananaBet = repeatBets.get(3);
                JSONObject jobjRequest = new JSONObject();
                jobjRequest.put("result", 3);
                jobjRequest.put("score", bananaBet);

                jArrRequest.put(jobjRequest);
            }

            if (repeatBets.get(4) != null && repeatBets.get(4) != 0) {
                int berriesBet = repeatBets.get(4);
                JSONObject jobjRequest = new JSONObject();
                jobjRequest.put("result", 4);
                jobjRequest.put("score", berriesBet);

                jArrRequest.put(jobjRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.error("fruit_game", "repeat last bet create jsonArray error");
        }

        return jArrRequest;

    }

    /**
     * Joins "type,bet" pairs with "|" in the map's iteration order; {1:300, 2:100} gives
     * "1,300|2,100", and a null or empty map gives "".
     */
    private String encodeBets(Map<Integer, Integer> bets) {
        StringBuffer buffer = new StringBuffer("");
        if (bets == null || bets.entrySet().isEmpty()) {
            return buffer.toString();
        }
        for (Map.Entry<Integer, Integer> nextEntry : bets.entrySet()) {
            int type = nextEntry.getKey();
            int bet = nextEntry.getValue();
            // The separator goes only between entries, never before the first.
            if (!TextUtils.isEmpty(buffer)) {
                buffer.append("|");
            }
            buffer.append(type);
            buffer.append(",");
            buffer.append(bet);
        }

        return buffer.toString();
    }

    /**
     * Returns null when the host is not the game activity, which makes both send paths do nothing.
     */
    private FruitGameClient getGameSocket() {
        if (getHostActivity() != null && getHostActivity() instanceof LiveFruitGameActivity) {
            return ((LiveFruitGameActivity) getHostActivity()).getGameSocket();
        }

        return null;
    }

    @Override
    public void onLockChanged(boolean shown) {
        // The repeat button is re-evaluated only when the lock is hidden after a reset;
        // resetPending is then cleared so this runs once per reset.
        lockShown = shown;
        setLockVisible(lockShown);
        if (!shown && resetPending) {
        	// 这里判断是否显示重复下注图标
            if (loadRepeatBets()) {
                setRepeatEnabled(true);
            } else {
                setRepeatEnabled(false);
            }
            resetPending = false;
        }
    }

    @Override
    public void onBetReset() {
        // Writing "0" rather than clearing keeps the totals non-empty, so placeBet accepts the
        // next tap and can parse the value.
        resetPending = true;
        appleCoinsText.setText("0");
        pearCoinsText.setText("0");
        bananaCoinsText.setText("0");
        berriesCoinsText.setText("0");
    }

    @Override
    public void setBetLocked(boolean locked) {
        // This is the only place betLocked can be cleared after sendBet sets it.
        this.betLocked = locked;
    }

    @Override
    public void onHistoryBets(Map<Integer, Integer> bets) {
        // A null history map means none was obtained in initBetState, so incoming confirmed bets
        // are dropped.
        if (historyBets == null) {
            return;
        }

        if (bets == null || bets.isEmpty()) {
            return;
        }
        mergeBets(bets, historyBets);
    }

    @Override
    public void setBetEnabled(boolean enabled) {
        this.betEnabled = enabled;
    }

	@Override
	public void onGameResult(GiftResult gResult) {
		// Set even for a null result, so later taps with a stored URL open it.
		resultReceived = true;
		if(gResult != null){
			// An empty URL keeps any URL received earlier.
			if(!TextUtils.isEmpty(gResult.jumpUrl))
				jumpUrl = gResult.jumpUrl;
			// With flag set, result 9 reports the points won today and result 10 reports the
			// points lost and the coins given. Any other result shows a message of spaces only.
			if(gResult.flag){
				String message = "    ";
				switch (gResult.result) {
					case 9:
						message += "恭喜您今天获得了"+gResult.totals+"积分！请您休息一下，欢迎明天再来！";
						break;
					case 10:
						message += "您今天失去了"+gResult.totals+"积分！游戏已给您赠送"+gResult.giveGold+"秀币，欢迎明天再来！";
						break;
				}
				// The notice can be closed only through its button, not by back or an outside
				// touch.
				NormalDialog dialog = new NormalDialog(getHostActivity());
				dialog.getTitleText().setText(R.string.prompt);
				dialog.getOkText().setText("知道啦~");
				dialog.getExplainText().setGravity(Gravity.LEFT);
				dialog.getExplainText().setText(message);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
		        dialog.show();
			}else{
				openJumpUrl();
			}
		}
	}
	
	/**
	 * Only shows the URL as a toast; nothing is opened.
	 */
	private void openJumpUrl(){
		if(!TextUtils.isEmpty(jumpUrl)){
			AndroidUtils.showToast(getContext(), jumpUrl);
		}
	}
	/**
	 * Every caller that needs game data also checks that this object is a LiveFruitGameActivity
	 * before casting it.
	 */
	private Activity getHostActivity() {
        return (Activity) LokApp.getInstance().getPhiveHelper();
    }
}
