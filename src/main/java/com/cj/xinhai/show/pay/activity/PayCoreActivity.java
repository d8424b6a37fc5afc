/*
 * Builds the recharge screen in code. It reads PayParams from the intent, preselects the amount
 * and channel last saved by saveLastPayInfo, and shows each amount with any discount text plus one
 * button per channel. A channel click goes to pay, which stamps the amount and type on the params
 * and hands them to a channel handler, or to SmsPay for type 0. The phone-card channel first
 * collects card data in a dialog. The static onPayCallback must be set by PayManager.startPay
 * beforehand, or pay does nothing. Leaving the screen before any channel starts reports a cancel.
 */
package com.cj.xinhai.show.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.xinhai.show.pay.PayManager;
import com.cj.xinhai.show.pay.bean.RechargeConfig;
import com.cj.xinhai.show.pay.callback.PayCallback;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cj.xinhai.show.pay.codes.Protocols;
import com.cj.xinhai.show.pay.handler.AliPayHandler;
import com.cj.xinhai.show.pay.handler.CardPayHandler;
import com.cj.xinhai.show.pay.handler.PayHandler;
import com.cj.xinhai.show.pay.handler.UnionPayHandler;
import com.cj.xinhai.show.pay.handler.WeChatPayHandler;
import com.cj.xinhai.show.pay.handler.YiLianPayHandler;
import com.cj.xinhai.show.pay.order.PayCallbackHandler;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.params.PhoneCardPayParams;
import com.cj.xinhai.show.pay.view.PayButtonItem;
import com.cj.xinhai.show.pay.view.TitleView;
import com.cj.xinhai.show.pay.ww.sms.SmsPay;

/**
 * 充值界面: the user picks an amount and a pay channel. Each channel's handler reports its
 * result through getOnPayCallback(), set by PayManager.startPay.
 */
public class PayCoreActivity extends BasePayActivity {
    public static final String EXTRA_PAY_PARAMS = "pay_params";
    private static final String PREFS_NAME = "pay_last_info";

    /** 充值金额(元) */
    private static final int[] MONEYS = {10, 20, 50, 100, 500};
    /** 支付渠道: 4 支付宝, 3 微信, 5 银联, 7 易联, 6 手机充值卡, 0 话费(短信) */
    private static final int[] PAY_TYPES = {4, 3, 5, 7, 6, 0};
    /**
     * Display names, index-aligned with PAY_TYPES. Both arrays must keep the same length and
     * order.
     */
    private static final String[] PAY_NAMES = {"支付宝", "微信支付", "银联", "易联", "手机充值卡", "话费支付"};
    /** 充值卡类型(pd_FrpId) */
    private static final String[] CARD_TYPES = {"SZX", "UNICOM", "TELECOM"};
    /**
     * Index-aligned with CARD_TYPES. The spinner position chosen in showCardDialog selects the
     * type code.
     */
    private static final String[] CARD_NAMES = {"移动充值卡", "联通充值卡", "电信充值卡"};

    /**
     * Static, so every instance of this screen shares it, and each startPay call replaces it.
     */
    private static PayCallback onPayCallback;

    private PayParams payParams;
    /**
     * Handler of the most recently started channel. It is released before a new one replaces it
     * and again in onDestroy, and it receives activity results in between.
     */
    private PayHandler payHandler;
    /**
     * Amount in yuan currently selected. onCreate and the radio listener keep it equal to one of
     * MONEYS.
     */
    private int payMoney;
    /** true once a channel was started, so leaving the screen is no longer a cancel */
    private boolean payStarted = false;

    public static PayCallback getOnPayCallback() {
        return onPayCallback;
    }

    public static void setOnPayCallback(PayCallback callback) {
        onPayCallback = callback;
    }

    /**
     * 记录最近一次成功的支付方式和金额, preselected the next time the screen opens.
     */
    public static void saveLastPayInfo(Context context, int payType, PayParams params) {
        if (context == null || params == null) {
            return;
        }
        // commit writes synchronously, so the values are on disk when this returns. onCreate reads
        // the same two keys.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("pay_type", payType)
                .putInt("pay_money", params.getPayMoney())
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "充值界面";
        payParams = (PayParams) getIntent().getSerializableExtra(EXTRA_PAY_PARAMS);
        // Without params there is nothing to pay, so the screen closes at once and is never
        // registered with PayManager. The removeActivity call in onDestroy then has nothing to
        // remove.
        if (payParams == null) {
            finish();
            return;
        }
        PayManager.getInstance().addActivity(this);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults are the first amount when nothing was saved, and -1 for the channel. -1 matches
        // no PAY_TYPES entry, so no button is marked as last used.
        payMoney = prefs.getInt("pay_money", MONEYS[0]);
        int lastPayType = prefs.getInt("pay_type", -1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setLeftText("返回");
        titleView.setCenterText("充值");
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.addView(titleView);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 10 dp converted to pixels, e.g. 25 px at density 2.5.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        // Height 0 with weight 1 lets the scroll view take all the height left below the title
        // bar.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView accountView = new TextView(this);
        // Shows the account name when one is set, otherwise the numeric uid as text.
        accountView.setText("充值账号：" + (payParams.getAccount() == null ? payParams.getUid() : payParams.getAccount())
                + "\n当前秀币：" + payParams.getCur_user_coins());
        content.addView(accountView);

        TextView moneyTitle = new TextView(this);
        moneyTitle.setPadding(0, padding, 0, 0);
        moneyTitle.setText("选择充值金额");
        content.addView(moneyTitle);
        RadioGroup moneyGroup = new RadioGroup(this);
        RechargeConfig discount = payParams.getDiscountBean();
        // One discount text per amount, in the same order as MONEYS. Without a discount config the
        // amounts are shown plain.
        String[] tiers = discount == null ? null : new String[]{discount.getTier1000(), discount.getTier2000(),
                discount.getTier5000(), discount.getTier10000(), discount.getTier50000()};
        boolean checked = false;
        for (int i = 0; i < MONEYS.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids are index + 1. The change listener maps an id back with checkedId - 1, so id 3
            // gives MONEYS[2], 50 yuan. The fallback below checks id 1 for the first amount.
            button.setId(i + 1);
            String text = MONEYS[i] + "元";
            // the five discount tiers go with the five amounts in order
            if (tiers != null && !TextUtils.isEmpty(tiers[i])) {
                text += " (" + tiers[i] + ")";
            }
            button.setText(text);
            moneyGroup.addView(button);
            if (MONEYS[i] == payMoney) {
                moneyGroup.check(button.getId());
                checked = true;
            }
        }
        // A saved amount no longer in MONEYS, such as 30, falls back to the first amount, 10.
        if (!checked) {
            payMoney = MONEYS[0];
            moneyGroup.check(1);
        }
        moneyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                payMoney = MONEYS[checkedId - 1];
            }
        });
        content.addView(moneyGroup);

        TextView payTitle = new TextView(this);
        payTitle.setPadding(0, padding, 0, 0);
        payTitle.setText("选择支付方式");
        content.addView(payTitle);
        for (int i = 0; i < PAY_TYPES.length; i++) {
            // Copied into a final local so each click listener keeps its own channel type.
            final int payType = PAY_TYPES[i];
            PayButtonItem item = new PayButtonItem(this);
            item.setContent(0, PAY_NAMES[i], payType == lastPayType ? "上次使用" : "");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 6 (phone card) needs a card number and password first. It goes through
                    // the dialog, which calls pay itself.
                    if (payType == 6) {
                        showCardDialog();
                    } else {
                        pay(payType, payParams);
                    }
                }
            });
            content.addView(item);
        }
        PayButtonItem pcItem = new PayButtonItem(this);
        pcItem.setContent(0, "电脑充值", "");
        pcItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the PC recharge instructions. This path never calls pay, so payStarted
                // stays false.
                startActivity(new Intent(PayCoreActivity.this, PcPayActivity.class));
            }
        });
        content.addView(pcItem);
        setContentView(root);
    }

    /**
     * 手机充值卡: asks for card number, password and card type, then pays with them.
     */
    private void showCardDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Spinner typeSpinner = new Spinner(this);
        typeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, CARD_NAMES));
        layout.addView(typeSpinner);
        final EditText cardNoView = new EditText(this);
        cardNoView.setHint("充值卡卡号");
        cardNoView.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(cardNoView);
        final EditText cardPswView = new EditText(this);
        cardPswView.setHint("充值卡密码");
        cardPswView.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(cardPswView);
        new AlertDialog.Builder(this)
                .setTitle("手机充值卡 " + payMoney + "元")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String cardNo = cardNoView.getText().toString().trim();
                        String cardPsw = cardPswView.getText().toString().trim();
                        // Both fields are trimmed first, so input made only of spaces counts as
                        // empty and nothing is paid.
                        if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardPsw)) {
                            Toast.makeText(PayCoreActivity.this, "请输入卡号和密码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The card channel needs its own params type, so the shared fields are
                        // copied from this screen's params. The amount and pay type are stamped
                        // later by pay.
                        PhoneCardPayParams cardParams = new PhoneCardPayParams();
                        // getUid returns the int as text, so this parse recovers the same number.
                        cardParams.setUid(Integer.parseInt(payParams.getUid()));
                        cardParams.setAccount(payParams.getAccount());
                        cardParams.setSession_id(payParams.getSession_id());
                        cardParams.setConsumeType(payParams.getConsumeType());
                        cardParams.setOrder_titile(payParams.getOrder_titile());
                        cardParams.setOrder_detail(payParams.getOrder_detail());
                        cardParams.setCardNo(cardNo);
                        cardParams.setCardPsw(cardPsw);
                        cardParams.setCardType(CARD_TYPES[typeSpinner.getSelectedItemPosition()]);
                        cardParams.setCardAmt(payMoney);
                        // The callback built by startPay was given the original params. Passing it
                        // the card params makes it hold the same object that is paid with below.
                        if (onPayCallback instanceof PayCallbackHandler) {
                            ((PayCallbackHandler) onPayCallback).setPayParams(cardParams);
                        }
                        pay(6, cardParams);
                    }
                }).show();
    }

    private void pay(int payType, PayParams params) {
        // With no callback installed, no channel starts and payStarted stays false.
        if (onPayCallback == null) {
            return;
        }
        // Stamped onto the params before any handler sees them, so the handler receives the
        // current selection.
        params.setPayMoney(payMoney);
        params.setPayType(payType);
        // Releases the previous channel's handler, since the user may try several channels in turn
        // and only one should be active.
        if (payHandler != null) {
            payHandler.release();
        }
        switch (payType) {
            case 4:
                payHandler = new AliPayHandler(this);
                break;
            case 3:
                payHandler = new WeChatPayHandler(this);
                break;
            case 5:
                payHandler = new UnionPayHandler(this);
                break;
            case 7:
                payHandler = new YiLianPayHandler(this);
                break;
            case 6:
                payHandler = new CardPayHandler(this);
                break;
            // Type 0, and any type not listed, has no handler and is paid through SmsPay below.
            default:
                payHandler = null;
                break;
        }
        // Set before the channel starts, so from here on a back press is no longer reported as a
        // cancel.
        payStarted = true;
        if (payHandler != null) {
            payHandler.pay2(params);
        } else {
            // 话费支付: the operator decides the SMS channel
            SmsPay.pay(this, params, onPayCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payHandler != null) {
            // Forwards results to the current channel handler. With no channel started, the
            // results are dropped.
            payHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // 未发起支付就离开, reported as a cancel
        if (!payStarted && onPayCallback != null) {
            // Reports CTE_NULL with pay type 0 and no param, because nothing was started that
            // could be verified.
            onPayCallback.onPayCallBack(PayStates.PayStatus.PSE_CANCLE, Protocols.ProtocolType.CTE_NULL, 0, null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the last channel handler and unregisters from PayManager, so finishPay no
        // longer sees this screen.
        if (payHandler != null) {
            payHandler.release();
        }
        PayManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
