/*
 * Shows PC recharge instructions in two text views whose content the app supplies. After building
 * the layout, onCreate passes this screen to the static PcPayReadyListener, which can fill the
 * views returned by getExplainTextView and getAccountTextView. The listener must be set with
 * setPayByPCListener before the screen opens, otherwise the texts stay empty.
 */
package com.cj.xinhai.show.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.callback.PcPayReadyListener;
import com.cj.xinhai.show.pay.view.TitleView;

/**
 * 电脑充值说明界面: the texts are filled in by the app through PcPayReadyListener.
 */
public class PcPayActivity extends BasePayActivity {
    /**
     * Static and shared by all instances; it stays set until replaced.
     */
    private static PcPayReadyListener payByPCListener;

    private TextView explainTextView;
    private TextView accountTextView;

    public static void setPayByPCListener(PcPayReadyListener listener) {
        payByPCListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "电脑充值界面";
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleView titleView = new TitleView(this);
        titleView.setLeftText("返回");
        titleView.setCenterText("电脑充值");
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(titleView);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        explainTextView = new TextView(this);
        explainTextView.setPadding(padding, padding, padding, padding);
        root.addView(explainTextView);
        accountTextView = new TextView(this);
        accountTextView.setPadding(padding, 0, padding, padding);
        root.addView(accountTextView);
        setContentView(root);
        // Called only after setContentView, so both text views already exist when the listener
        // uses them.
        if (payByPCListener != null) {
            payByPCListener.attachPcPay(this);
        }
    }

    public TextView getExplainTextView() {
        return explainTextView;
    }

    public TextView getAccountTextView() {
        return accountTextView;
    }
}
