/*
 * Shows a modal progress dialog with a 25-second countdown while a payment result is awaited, then
 * opens UnicomEndActivity with result 200 or 100. The static callback from UnicomPayActivity
 * receives a UnicomProgressCallback through bindProgressCallback, and calling onPayResult ends the
 * wait early. If no result arrives before the countdown runs out, the screen reports failure.
 * finish clears the static callback and all pending countdown ticks.
 */
package com.cj.xinhai.show.pay.unicom.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.cj.xinhai.show.pay.activity.BasePayActivity;

/**
 * 联通支付进度界面
 */
public class UnicomProgressActivity extends BasePayActivity {

    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    public static UnicomPayActivity.UnicomPayCallback payCallback;
    /**
     * Decremented once per tick: the first tick comes after 800 ms and the rest every 1000 ms, so
     * 25 ticks end the wait after about 24.8 seconds.
     */
    private int countdownSeconds = 25;

    public static void setPayCallback(UnicomPayActivity.UnicomPayCallback paramUnicomPayCallback) {
        payCallback = paramUnicomPayCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName="联通支付中界面";
        // A full-size transparent layout gives the activity a content view behind the dialog.
        LinearLayout localLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        localLinearLayout.setLayoutParams(localLayoutParams);
        localLinearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setContentView(localLinearLayout);
        // 注册进度回调
        UnicomProgressCallback progressCallback = new UnicomProgressCallback() {
            @Override
            public void onPayResult(boolean paramBoolean) {
                // true maps to 200 and false to 100, matching the code that UnicomEndActivity
                // compares against 200.
                int result = (paramBoolean ? 200 : 100);
                Intent intent = new Intent(UnicomProgressActivity.this, UnicomEndActivity.class);
                intent.putExtra("result_extra", result);
                startActivity(intent);
                progressDialog.dismiss();
                finish();
            }
        };
        if (payCallback != null) {
            payCallback.bindProgressCallback(progressCallback);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在支付，请耐心等待("+countdownSeconds+"秒)  ......");
        progressDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                progressDialog.setMessage("正在支付，请耐心等待("+countdownSeconds+"秒)  ......");
                if (countdownSeconds > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    Intent intent = new Intent(UnicomProgressActivity.this, UnicomEndActivity.class);
                    intent.putExtra("result_extra", 100);
                    startActivity(intent);
                    progressDialog.dismiss();
                    finish();
                }
            }
        }, 800);
    }

    @Override
    public void finish() {
        super.finish();
        payCallback = null;
        if (handler != null) {
            // Removing every queued runnable stops the countdown, so a result that ends the screen
            // early does not also fire the timeout path.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public interface UnicomProgressCallback {
        void onPayResult(boolean paramBoolean);
    }

}
