/*
 * Converts one of two kinds of game points into coins. exchargeType from the launching intent
 * selects the kind: 1 uses the guess endpoints, and any other nonzero value uses the fruit list
 * endpoint. loadExchangeList fetches the balances and the allowed amounts. handleExchangeList
 * stores coins and credits, adds one row per positive amount and calls refreshCoinInfo, which
 * draws the balances and the "exchange all" section. A tap reaches exchange: guess exchanges are
 * posted to the server and finished by handleExchangeResult, while fruit exchanges go to the
 * static BalanceListener, and the new balances then arrive by local broadcast to updateReceiver.
 * The caller must set the listener with setBalanceListener before a fruit exchange; onDestroy
 * clears it.
 */
package com.cydero.m95xiu;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换秀币界面
 */
public class LiveGGExchargeActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = LiveGGExchargeActivity.class.getName();
    /**
     * The listener is static, so it is shared by every instance and outlives them until onDestroy
     * sets it back to null; without it, exchangeFruit can only report failure.
     */
    private static BalanceListener balanceListener = null;

    private TextView nameText;
    private TextView coinCountText;
    private TextView jifenCountText;
    private TextView reloadText;
    private LinearLayout exchangeContainer;
    private TextView jifenLabel;
    private LinearLayout oneShotContainer;
    private TextView oneShotDesc;
    private Button oneShotButton;
    private ProgressDialog progressDialog;

    /**
     * coins and credits hold the last balances seen, from the list response, a guess exchange
     * result or the update broadcast; every exchange compares against credits.
     */
    private int coins;
    private int credits;
    /**
     * exchargeType 0 means no type was passed and makes onCreate finish the screen; 1 means guess
     * points, and any other value takes the fruit path.
     */
    private int exchargeType;

    public static void setBalanceListener(BalanceListener balanceListener) {
        LiveGGExchargeActivity.balanceListener = balanceListener;
    }


    /**
     * onBalanceUpdate is called with two meanings: (0, amount) asks the listener to carry out a
     * fruit exchange, and (coins, credits) reports the new balances after a guess exchange
     * succeeds.
     */
    public interface BalanceListener {
        public void onBalanceUpdate(int coin, int credit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageName is assigned before super.onCreate so it is already set while the base class's
        // onCreate runs.
        pageName = "积分兑换秀币";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_game_excharge);
        Bundle b = getIntent().getExtras();
        // With no extras at all exchargeType stays 0 but finish is not reached, so setup continues
        // down the non-1 path.
        if (b != null) {
            exchargeType = b.getInt("excharge_type", 0);
            Log.i(TAG, "excharge type " + exchargeType);
            // finish does not end onCreate early; initView below still runs, and so does its list
            // request.
            if (exchargeType == 0)
                finish();
        }
        initView();
    }

    private void initView() {
        new TitleBar(this).setTitles("返回", "积分兑换秀币");
        nameText = (TextView) findViewById(R.id.tv_name);
        coinCountText = (TextView) findViewById(R.id.tv_coin_count);
        jifenCountText = (TextView) findViewById(R.id.tv_jifen_count);
        reloadText = (TextView) findViewById(R.id.tv_reload);
        jifenLabel = (TextView) findViewById(R.id.tv_jifen);
        exchangeContainer = (LinearLayout) findViewById(R.id.ll_exchargeParent);
        oneShotContainer = (LinearLayout) findViewById(R.id.ll_oneshotParent);
        oneShotDesc = (TextView) findViewById(R.id.tv_oneshotDes);
        oneShotButton = (Button) findViewById(R.id.btn_oneshot);
        nameText.setText("兑换账号：" + AppPreferences.getInstance().getUser().getuNickName());
        jifenLabel.setText("账户积分：");
        if (exchargeType == 1) {
            jifenLabel.setText("猜蛋积分：");
        } else
            jifenLabel.setText("水果积分：");
        // The dialog has to exist before loadExchangeList, because that method shows it at once.
        progressDialog = new ProgressDialog(this);
        loadExchangeList();
        // The retry text is underlined over its full length. Tapping it hides the text and repeats
        // the list request, and a failed request shows it again.
        SpannableString spannableString = new SpannableString("加载失败，请点击重试！");
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reloadText.setText(spannableString, TextView.BufferType.SPANNABLE);
        reloadText.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              reloadText.setVisibility(View.GONE);
                                              loadExchangeList();
                                          }
                                      }
        );

    }

    @Override
    public void onClick(View v) {
        // One handler serves two kinds of button: the one-shot button spends all current credits,
        // and every row button carries its amount as an Integer tag set in addExchangeItem.
        switch (v.getId()) {
            case R.id.btn_oneshot:
                exchange(credits);
                break;
            default:
                exchange((Integer) v.getTag());
                break;
        }
    }

    /**
     * The one-shot section appears only when at least one exchange row exists, and it is active
     * only when credits exceed 10000. For example, 12000 credits give the colorful icon, a text
     * naming 12000 and a clickable button, while exactly 10000 keeps it gray and unclickable.
     */
    private void refreshCoinInfo() {
        if (coinCountText != null) {
            coinCountText.setText("" + coins);
        }
        if (jifenCountText != null) {
            jifenCountText.setText("" + credits);
        }
        if (exchangeContainer.getChildCount() > 0) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.excharge_oneshot_4coins_gray);
            String desc = "积分高于10000才可用哦";
            int bgColorId = R.drawable.gray_color_btn_selector;
            oneShotButton.setClickable(false);
            if (credits > 10000) {
                drawable = getResources().getDrawable(
                        R.drawable.excharge_oneshot_4coins_colorful);
                desc = "兑换全部积分（花费" + credits + "积分）";
                bgColorId = R.drawable.main_color_btn_selector;
                oneShotButton.setClickable(true);
                oneShotButton.setOnClickListener(this);
            }
            oneShotDesc.setText(desc);
            // setCompoundDrawables draws the drawable at its current bounds, so they are set to
            // its minimum size first; without bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            oneShotDesc.setCompoundDrawables(drawable, null, null, null);
            oneShotButton.setBackgroundResource(bgColorId);
            oneShotContainer.setVisibility(View.VISIBLE);
        } else {
            oneShotContainer.setVisibility(View.GONE);
        }
    }

    private void loadExchangeList() {
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("uid", AppPreferences.getInstance().getUser().getuId());
        params.put("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        // The same uid and session params go to one of two list endpoints, and both responses end
        // in handleExchangeList.
        if (exchargeType == 1)
            requestGuessList(params);
        else
            requestFruitList(params);
    }

    private void requestGuessList(RequestParams params) {
        ApiRequest.postJson("/recreation/guess_exchange_list.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccess, Object result) {
                JSONObject jsonObject = result == null ? null : (JSONObject) result;
                handleGuessListResponse(isSuccess, jsonObject);
            }

            public void handleGuessListResponse(boolean isSuccess, JSONObject jsonObject) {
                Log.i(TAG, "excharge info ---- " + (jsonObject == null ? "" : jsonObject.toString()));
                progressDialog.dismiss();
                if (isSuccess && jsonObject != null) {
                    handleExchangeList(jsonObject);
                } else {
                    reloadText.setVisibility(View.VISIBLE);
                    oneShotContainer.setVisibility(View.GONE);
                    AndroidUtils.showToast(LiveGGExchargeActivity.this,
                            "获取信息失败，请重试！");
                }
            }
        });
    }

    private void requestFruitList(RequestParams params) {
        ApiRequest.postJson("/app/fruit/fruit_exchange_list.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccess, Object result) {
                JSONObject jsonObject = result == null ? null : (JSONObject) result;
                handleFruitListResponse(isSuccess, jsonObject);
            }

            public void handleFruitListResponse(boolean isSuccess, JSONObject jsonObject) {
                Log.i(TAG, "excharge info ---- " + (jsonObject == null ? "" : jsonObject.toString()));
                progressDialog.dismiss();
                if (isSuccess && jsonObject != null) {
                    handleExchangeList(jsonObject);
                } else {
                    reloadText.setVisibility(View.VISIBLE);
                    AndroidUtils.showToast(LiveGGExchargeActivity.this,
                            "获取信息失败，请重试！");
                }
            }
        });
    }

    private void handleExchangeList(JSONObject jsonObject) {
        // Any result other than 1 zeroes both balances, but the exchange_list array is still read
        // and drawn. So rows can appear next to a zero balance, and every row then fails the local
        // credit check.
        if (jsonObject.optInt("result", 0) == 1) {
            coins = jsonObject.optInt("gold", 0);
            if (exchargeType == 1) {
                credits = jsonObject.optInt("guess_score", 0);
            } else {
                credits = jsonObject.optInt("fruit_score", 0);
            }
        } else {
            coins = 0;
            credits = 0;
        }
        Log.i("dev", "++++++" + credits);
        JSONArray jsonArray = jsonObject.optJSONArray("exchange_list");
        if (jsonArray != null) { //有兑换列表
            // Old rows are removed only when a new array arrives, so a retry does not duplicate
            // them. A response without exchange_list keeps the previous rows.
            exchangeContainer.removeAllViews();
            int size = jsonArray.length();
            int count = 0;
            for (int i = 0; i < size; i++) {
                try{
                    // Each entry must be a JSON string holding an integer. A numeric JSON value
                    // fails the String cast and lands in the last catch, and text such as "abc"
                    // raises NumberFormatException; in both cases the entry is skipped. For
                    // example, ["100","0","abc","500"] gives row 0 for 100 and row 1 for 500,
                    // because count grows only for rows that are added.
                    int coin = Integer.valueOf((String) jsonArray.get(i));
                    if (coin > 0) {
                        addExchangeItem(coin, count++, exchangeContainer);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        // This runs after the rows are built, because refreshCoinInfo decides whether to show the
        // one-shot section from the container's child count.
        refreshCoinInfo();
    }

    private void exchange(int exchange) {
        // The local check stops the request when credits are short. For example, 300 credits and a
        // 500-coin row give the toast and no network call.
        if (credits < exchange) {
            AndroidUtils.showToast(LiveGGExchargeActivity.this,
                    "亲,积分不足~");
        } else {
            // The params are built for both types, but only the guess request sends them; the
            // fruit path passes only the amount to the listener. For guess exchanges the response
            // handler dismisses the dialog, and for fruit exchanges the update broadcast does.
            progressDialog.show();
            RequestParams params = new RequestParams();
            params.put("uid", AppPreferences.getInstance().getUser().getuId());
            params.put("session_id", AppPreferences.getInstance().getUser().getuSessionId());
            params.put("exchange", exchange);
            params.put("client_side", 2);
            params.put("action", 2);
            Log.v(TAG, "兑换：exchange-->" + exchange);
            if (exchargeType == 1) {
                requestGuessExchange(params);
            } else {
                exchangeFruit(exchange);
            }
        }
    }

    private void requestGuessExchange(RequestParams params){
        ApiRequest.postJson("/recreation/guess_exchange.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccess, Object result) {
                JSONObject jsonObject = result == null ? null : (JSONObject) result;
                handleGuessExchangeResponse(isSuccess, jsonObject);
            }

            public void handleGuessExchangeResponse(boolean isSuccess, JSONObject jsonObject) {
                progressDialog.dismiss();
                Log.v(TAG, "兑换返回：" + (jsonObject == null ?"":jsonObject.toString()));
                if (isSuccess && jsonObject != null) {
                    handleExchangeResult(jsonObject);
                } else {
                    AndroidUtils.showToast(LiveGGExchargeActivity.this,
                            "兑换失败");
                }
            }
        });
    }

    /**
     * The fruit exchange is handed to the listener as a zero coin change and the amount as credit.
     * The receiver is then registered to wait for the resulting balances.
     */
    private void exchangeFruit(int exchange) {
        if (balanceListener != null) {
            balanceListener.onBalanceUpdate(0, exchange);
            registerReceiver2();
        } else {
            Toast.makeText(this, "兑换失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void registerReceiver2() {
        Log.i(TAG, "registerBroacastReceiver");
        // The sender must broadcast through LocalBroadcastManager with exactly this action for the
        // receiver to see the update.
        String receiverAction = "com.cydero.m95xiu.LiveGGExchargeActivity.updateCoinsAndCredit";
        IntentFilter newsIntentFilter = new IntentFilter(receiverAction);
        LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
        lbc.registerReceiver(updateReceiver, newsIntentFilter);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                // getInt returns 0 for a missing key, so a broadcast without these extras sets
                // both balances to zero.
                coins = intent.getExtras().getInt("receiver_update_coins");
                credits = intent.getExtras().getInt("receiver_update_credits");
                Log.i(TAG, "BroadcastReceiver receive coins " + coins + " credit " + credits);
                refreshCoinInfo();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    };

    /**
     * Only result 1 changes state. It stores gold_now and score_now, redraws, writes the coin
     * count into the saved user and reports both balances to the listener. Codes 0, 2, 3 and any
     * other value only show a toast.
     */
    private void handleExchangeResult(JSONObject jsonObject) {
        switch (jsonObject.optInt("result", 0)) {
            case 0:
                AndroidUtils.showToast(LiveGGExchargeActivity.this,
                        "非法请求");
                break;
            case 1:
                coins = jsonObject.optInt("gold_now", 0);
                credits = jsonObject.optInt("score_now", 0);
                refreshCoinInfo();
                AppPreferences.getInstance().getUser().setuCoin(coins);
                AppPreferences.getInstance().saveUser();
                if (balanceListener != null) {
                    balanceListener.onBalanceUpdate(coins, credits);
                }
                AndroidUtils.showToast(LiveGGExchargeActivity.this,
                        "兑换成功");
                break;
            case 2:
                AndroidUtils.showToast(LiveGGExchargeActivity.this,
                        "用户校验错误");
                break;
            case 3:
                AndroidUtils.showToast(LiveGGExchargeActivity.this,
                        "亲,积分不足~");
                break;

            default:
                AndroidUtils.showToast(LiveGGExchargeActivity.this,
                        "兑换失败");
                break;
        }
    }

    private void addExchangeItem(int coin, int id, ViewGroup parent) {
        // Inflating with a null root drops the layout parameters of the row's root element, so the
        // row gets the container's default parameters when added.
        View v = LayoutInflater.from(this).inflate(R.layout.guess_game_excharge_layout, null);
        parent.addView(v);
        ImageView iconView = (ImageView) v.findViewById(R.id.iv_icon);
        TextView coinText = (TextView) v.findViewById(R.id.tv_coin);
        TextView jifenText = (TextView) v.findViewById(R.id.tv_jifen);
        Button exCharge = (Button) v.findViewById(R.id.btn_excharge);
        // The position among the added rows picks the icon: rows 0 to 2 each get their own, and
        // every later row shares the fourth.
        switch (id) {
            case 0:
                iconView.setImageResource(R.drawable.ic_gg_one);
                break;
            case 1:
                iconView.setImageResource(R.drawable.ic_gg_two);
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_gg_three);
                break;
            default:
                iconView.setImageResource(R.drawable.ic_gg_four);
                break;
        }
        coinText.setText("兑换" + coin + "个秀币");
        if (exchargeType == 1)
            jifenText.setText("(花费" + coin + "个猜蛋积分)");
        else
            jifenText.setText("(花费" + coin + "个水果积分)");
        // The tag carries the row's amount to onClick, which passes it to exchange.
        exCharge.setTag(coin);
        exCharge.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        // Clearing the static listener keeps a later instance from calling a listener left over
        // from this screen.
        if (balanceListener != null) {
            balanceListener = null;
        }
        // updateReceiver is always non-null here. LocalBroadcastManager ignores the unregister
        // call if the receiver was never registered, as when no fruit exchange took place.
        if (updateReceiver != null) {
            LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
            lbc.unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }
}
