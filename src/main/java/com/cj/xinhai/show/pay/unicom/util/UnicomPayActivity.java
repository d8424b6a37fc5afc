/*
 * Shows the order summary of a phone-bill payment from a PayOrder passed as the "paybean" extra,
 * and leads the user into the confirm dialog and then the progress screen. The caller's
 * UnicomPayCallback sits in a static field that must be set before launch. On confirm it is handed
 * on to UnicomProgressActivity, and finish clears it. Tapping back, or confirming with no order
 * data, reports onCancel to the callback. The hardware back key is ignored, so the screen is left
 * only through its own buttons or the confirmation.
 */
package com.cj.xinhai.show.pay.unicom.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.activity.BasePayActivity;
import com.cj.xinhai.show.pay.bean.PayOrder;

/**
 * 联通支付界面
 */
public class UnicomPayActivity extends BasePayActivity implements View.OnClickListener {

    /**
     * Static so the launcher can set it before the activity exists; it is shared by all instances
     * and nulled in finish.
     */
    public static UnicomPayCallback payCallback;
    private ImageView goBackView;
    private TextView titleView;
    private TextView appNameView;
    private TextView appProviderView;
    private TextView productNameView;
    private TextView priceView;
    private TextView phoneView;
    private TextView ensureView;
    private TextView priceTipsView;
    private PayOrder payBean;

    public static void setPayCallback(UnicomPayCallback paramUnicomPayCallback) {
        payCallback = paramUnicomPayCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName="联通支付界面";
        setContentView(R.layout.unicompay_layou);
        goBackView = (ImageView) findViewById(R.id.iv_go_back);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        appNameView = (TextView) this.findViewById(R.id.tv_app_name);
        appProviderView = (TextView) this.findViewById(R.id.tv_app_provider);
        productNameView = (TextView) this.findViewById(R.id.tv_product_name);
        priceView = (TextView) this.findViewById(R.id.tv_price);
        phoneView = (TextView) this.findViewById(R.id.tv_phone);
        ensureView = (TextView) this.findViewById(R.id.tv_ensure);
        priceTipsView = (TextView) this.findViewById(R.id.tv_price_tips);

        goBackView.setOnClickListener(this);
        ensureView.setOnClickListener(this);
        // payBean stays null if the extra is absent, and the later steps check for that.
        if (getIntent().getSerializableExtra("paybean") != null) {
            payBean = (PayOrder) getIntent().getSerializableExtra("paybean");
        }
        if (payBean != null) {
            // Field names do not match the views: the launcher stores the app name in orderId, the
            // order number in productName and a price label in payType, and each lands in the view
            // set here.
            appNameView.setText(payBean.getOrderId());
            appProviderView.setText(payBean.getProductName());
            productNameView.setText(payBean.getPayType());
            priceView.setText(payBean.getAmount() + "");
            // getCreateTime must not be null here, since equals is called on it; an empty string
            // leaves the phone view with its layout text.
            if (!payBean.getCreateTime().equals("")) {
                phoneView.setText(payBean.getCreateTime());
            }
            priceTipsView.setText("亲爱的用户欢迎使用手机话费支付功能,点击【确认】后将从您的话费中扣除"
                    + payBean.getAmount() + "元(不包含短信费用)");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ensure) {
            if (payBean != null) {
                showConfirmDialog();
            } else {
                // Without order data, confirm cannot go on, so it reports a cancel but leaves the
                // screen open.
                if (payCallback != null) {
                    payCallback.onCancel();
                }
            }
        } else if (v.getId() == R.id.iv_go_back) {
            if (payCallback != null) {
                payCallback.onCancel();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 禁用后退键
    }

    /**
     * 显示确认界面
     */
    private void showConfirmDialog() {
        new UnicomConfirmDialog(this, payBean.getAmount()) {
            @Override
            public void onConfirm() {
                // The callback is passed on before this activity's finish nulls payCallback;
                // reversing the order would hand on null.
                UnicomProgressActivity.setPayCallback(payCallback);
                Intent intent = new Intent(UnicomPayActivity.this, UnicomProgressActivity.class);
                startActivity(intent);
                finish();
            }
        }.show();
    }

    @Override
    public void finish() {
        super.finish();
        payCallback = null;
    }

    public interface UnicomPayCallback {
        void onCancel();
        void bindProgressCallback(UnicomProgressActivity.UnicomProgressCallback progressCallback);
    }

}
