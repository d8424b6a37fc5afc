/*
 * Shows a non-cancelable confirmation dialog telling the user that a price will be charged to
 * their phone bill, with the confirm word and the price each drawn in its own color. The
 * constructor builds the whole view, so the price must be known when the dialog is created.
 * Tapping back only dismisses; tapping confirm dismisses and then calls onConfirm, which is empty
 * here, so callers override it, as UnicomPayActivity does with an anonymous subclass.
 */
package com.cj.xinhai.show.pay.unicom.util;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.R;

/**
 * 联通确认弹出Dialog
 */
public class UnicomConfirmDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private float price=0;
    private ImageView goBackView;
    private TextView tipsView;
    private TextView ensureView;

    public UnicomConfirmDialog(Context paramContext, float price) {
        super(paramContext, R.style.DialogTheme);
        context = paramContext;
        this.price = price;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.unicom_pay_dialog);
        // With cancel disabled, the back key and outside taps do not close the dialog; only the
        // two click targets do.
        setCancelable(false);
        goBackView =(ImageView) findViewById(R.id.iv_go_back_dialog);
        tipsView =(TextView) findViewById(R.id.tv_price_tips_dialog);
        ensureView =(TextView) findViewById(R.id.tv_ensure_dialog);
        goBackView.setOnClickListener(this);
        ensureView.setOnClickListener(this);
        SpannableString ensureStr=new SpannableString("【确认】");
        ensureStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green_ensure)), 0, ensureStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Concatenating a float uses Float.toString, so a price of 6 is shown as 6.0.
        SpannableString priceStr=new SpannableString(price+"");
        priceStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_pay)), 0, priceStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("亲爱的用户欢迎使用手机话费支付功能,点击");
        sb.append(ensureStr);
        sb.append("后将从您的话费中扣除");
        sb.append(priceStr);
        sb.append("元.(不包含短信费用)");
        tipsView.setText(sb);
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_go_back_dialog){
            dismiss();
        }else if(v.getId()==R.id.tv_ensure_dialog){
            // Dismissing first means the dialog is already closed when the override starts another
            // activity or finishes its owner.
            dismiss();
            onConfirm();
        }
    }

    public void onConfirm() {
    }

}
