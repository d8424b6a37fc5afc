package com.cj.xinhai.show.pay.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.view.PayDialog;

import java.util.Random;

public class PayTrialHelper {
    private Context context;
    private PayParams payParams;
    private PayDialog confirmDialog;
    private PayDialog warningDialog;
    private PayDialog finalDialog;
    private int showCount = 0;
    private boolean finalShown = false;

    public PayTrialHelper(Context context, PayParams payParams) {
        this.context = context;
        this.payParams = payParams;
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        showCount++;

        String indent = payParams.getPayMoney() + "元x1。您值得拥有！";

        String price = payParams.getPayMoney() + "";

        confirmDialog = new PayDialog(context) {
            @Override
            public void OnCancelListener(DialogInterface dialog) {
                super.OnCancelListener(dialog);
                if (showCount % 2 == 1)
                    showWarningDialog();
                else
                    showFinalDialog();
            }

            @Override
            public void onSureClick(View v) {
                super.onSureClick(v);
                onPayAccepted();
            }

            @Override
            public void onCancleClick(View v) {
                super.onCancleClick(v);
                if (showCount % 2 == 1)
                    showWarningDialog();
                else
                    showFinalDialog();
            }
        };
        confirmDialog.getTv_content().setText("立即获得秀场" + indent + "该商品价值" + price + ".0元(不含通信费)，通过短信代收，是否确认购买？");
        confirmDialog.show();
    }

    private void showWarningDialog() {
        if (warningDialog != null) {
            warningDialog.dismiss();
            warningDialog = null;
        }

        warningDialog = new PayDialog(context) {
            @Override
            public void OnCancelListener(DialogInterface dialog) {
                if (finalShown) {
                    super.OnCancelListener(dialog);
                    onPayDeclined();
                } else {
                    boolean show = shouldShowWarning();
                    if (show) {
                        super.OnCancelListener(dialog);
                        onPayDeclined();
                    }
                }
            }

            @Override
            public void onSureClick(View v) {
                super.onSureClick(v);
                showConfirmDialog();
            }

            @Override
            public void onCancleClick(View v) {
                if (finalShown) {
                    super.onCancleClick(v);
                    onPayDeclined();
                } else {
                    boolean show = shouldShowWarning();
                    if (show) {
                        super.onCancleClick(v);
                        onPayDeclined();
                    }
                }
            }
        };

        warningDialog.getTv_content().setText("若不进行付费，您将无法获得更多的应用体验，是否确认?");
        warningDialog.getTv_content().setTextColor(context.getResources().getColor(R.color.pay_dialog_content_warn_color));
        warningDialog.getBtn_sure().setText("返回");
        warningDialog.getBtn_cancel().setText("确认");
        warningDialog.show();
    }

    private void showFinalDialog() {
        if (finalDialog != null) {
            finalDialog.dismiss();
            finalDialog = null;
        }

        finalDialog = new PayDialog(context) {
            @Override
            public void OnCancelListener(DialogInterface dialog) {
                super.OnCancelListener(dialog);
                onPayAccepted();
            }

            @Override
            public void onSureClick(View v) {
                super.onSureClick(v);
                showConfirmDialog();
            }

            @Override
            public void onCancleClick(View v) {
                super.onCancleClick(v);
                onPayAccepted();
            }
        };

        finalDialog.getTv_content().setText("若确认进行付费，您将会获得更多的应用体验，是否确认？");
        finalDialog.getTv_content().setTextColor(context.getResources().getColor(R.color.pay_dialog_content_warn_color));
        finalDialog.getBtn_sure().setText("返回");
        finalDialog.getBtn_cancel().setText("确认");
        finalDialog.show();
        finalShown = true;
    }

    private boolean shouldShowWarning() {
        Random r = new Random(System.currentTimeMillis());
        int count = r.nextInt(81202) + 1;//生成1~81202的随机数
        PayLogger.log("random result: " + count);
        boolean result = count % 2 == 1;
        return result;
    }

    /**
     * 付费确认
     */
    public void onPayAccepted() {
    }

    /**
     * 放弃付费
     */
    public void onPayDeclined() {
    }
}
