/*
 * Lets the logged-in user convert one currency balance into the other in fixed amounts from a
 * list. onCreate fills the amount list, then builds the views, whose adapter draws one row per
 * amount with a button tagged with that amount. A button tap checks the cached balance, then posts
 * the exchange; on success the server's new balances are written to the cached user, saved, and
 * shown again. The activity is the click listener for both the title bar button and every row
 * button, dispatching on view id.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CoinExchargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView accountNameView;
    private TextView coinCountView;
    private TextView diamondView;
    /**
     * Each amount is both the cost and the reward for its row, as the row labels show, so the rate
     * is one to one.
     */
    private List<Integer> exchangeAmounts;
    private ListView listView;
    private ExchangeAdapter exchangeAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageName = "秀钻兑换秀币";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_excharge);
        // Must run before initViews: the adapter reads exchangeAmounts once it is attached to the
        // list.
        initAmounts();
        initViews();

    }

    private void initViews() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("我的", "秀钻兑换");
        titleBar.getRightButton().setText("说明");
        titleBar.getRightButton().setOnClickListener(this);

        // Balances shown come from the locally cached user, not a fresh server read.
        User u = AppPreferences.getInstance().getUser();

        accountNameView = (TextView) findViewById(R.id.tv_name);
        coinCountView = (TextView) findViewById(R.id.tv_coin_count);
        diamondView = (TextView) findViewById(R.id.tv_diamond);
        listView = (ListView) findViewById(R.id.lv_coin_excharge);
        accountNameView.setText("兑换账号：" + u.getuNickName());
        coinCountView.setText("" + u.getuCoin());
        diamondView.setText("" + u.getDiamond());
        exchangeAdapter = new ExchangeAdapter();
        listView.setAdapter(exchangeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_dynamic:
                AndroidUtils.startActivityWithExtras(this, CoinExplainActivity.class, null);
                break;
            case R.id.btn_excharge:
                // The tag is the Integer amount that getView stored on this row's button.
                int diamond = (Integer) v.getTag();
                // The check uses the cached balance. For example, tapping the 500 row with 300
                // cached shows the shortage toast and sends nothing, while 1000 cached calls
                // exchange(500).
                if (diamond > AppPreferences.getInstance().getUser().getDiamond()) {
                    AndroidUtils.showToast(this, "秀钻不足！");
                    return;
                } else {
                    exchange(diamond);
                }
                break;
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView coinText;
        public TextView jifenText;
        public Button exchangeButton;
    }

    private void initAmounts() {
        exchangeAmounts = new ArrayList<Integer>();
        exchangeAmounts.add(200);
        exchangeAmounts.add(500);
        exchangeAmounts.add(1000);
        exchangeAmounts.add(10000);
        exchangeAmounts.add(50000);
    }

    public class ExchangeAdapter extends BaseAdapter {
        /**
         * A single holder field is reused across calls; it is reassigned on every getView before
         * use, so it only carries the current row.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            return exchangeAmounts.size();
        }

        @Override
        public Object getItem(int position) {
            return exchangeAmounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a fresh row is inflated and gets a new holder; a recycled row recovers its
            // holder from the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(CoinExchargeActivity.this).inflate(R.layout.guess_game_excharge_layout, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.coinText = (TextView) convertView.findViewById(R.id.tv_coin);
                holder.jifenText = (TextView) convertView.findViewById(R.id.tv_jifen);
                holder.exchangeButton = (Button) convertView.findViewById(R.id.btn_excharge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.icon.setImageResource(R.drawable.ic_gg_four);
            holder.coinText.setText("兑换" + exchangeAmounts.get(position) + "个秀币");
            holder.jifenText.setText("(花费" + exchangeAmounts.get(position) + "个秀钻)");

            // Tag and listener are set on every bind because a recycled button may still carry the
            // previous row's amount.
            holder.exchangeButton.setTag(exchangeAmounts.get(position));
            holder.exchangeButton.setOnClickListener(CoinExchargeActivity.this);

            return convertView;
        }

    }

    /**
     * The parameter is the amount to convert and is sent as the exchange field alongside the
     * user's session id and uid.
     */
    private void exchange(int filter) {
        // The dialog is not cancelable and is dismissed first thing in the callback, whatever the
        // result.
        ProgressDialogHelper.showProgressDialog(this, "", "提交中...", false, null);
        RequestParams rp = new RequestParams();
        User user = AppPreferences.getInstance().getUser();
        rp.put("session_id", user.getuSessionId());
        rp.put("uid", user.getuId());
        rp.put("exchange", filter);
        // the request holds the session id, so only the amount is logged
        Log.i("CoinExcharge", ">>>coinExcharge RQ:  exchange=" + filter);
        ApiRequest.postJson("/user2/diamond_exchange.php", rp, new HttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isOk, JSONObject jo) {
                ProgressDialogHelper.dismissProgressDialog();
                Log.i("CoinExcharge", ">>>coinExcharge:  " + (jo == null ? "" : jo.toString()));
                // Result 1 is success, 2 carries a server message to show, and any other value
                // gets a generic retry toast.
                if (jo.optInt("result") == 1) {
                    try {
                        // The server's post-exchange balances replace the cached ones, defaulting
                        // to 0 if a field is absent, and saveUser persists them.
                        AppPreferences.getInstance().getUser().setDiamond(jo.optInt("diamond_now", 0));
                        AppPreferences.getInstance().getUser().setuCoin(jo.optInt("gold_now", 0));
                        AppPreferences.getInstance().saveUser();
                        AndroidUtils.showToast(CoinExchargeActivity.this, "兑换成功");
                        refreshCounts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (jo.optInt("result") == 2) {
                    String msg = jo.optString("msg");
                    AndroidUtils.showToast(CoinExchargeActivity.this, msg);
                } else {
                    AndroidUtils.showToast(CoinExchargeActivity.this, "兑换失败，请重试！");
                }
            }
        });
    }

    /**
     * Reads the cached user, so it has to run after the setters above to show the new balances.
     */
    private void refreshCounts() {
        coinCountView.setText("" + AppPreferences.getInstance().getUser().getuCoin());
        diamondView.setText("" + AppPreferences.getInstance().getUser().getDiamond());
    }
}
