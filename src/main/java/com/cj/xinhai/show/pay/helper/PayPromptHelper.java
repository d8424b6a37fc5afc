package com.cj.xinhai.show.pay.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.view.PayDialog;

public class PayPromptHelper {
    private Context context;
    private PayParams payParams;
    private PayDialog confirmDialog;
    private PayDialog warningDialog;

    public PayPromptHelper(Context context, PayParams payParams) {
        this.context = context;
        this.payParams = payParams;
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        String indent = payParams.getPayMoney() + "元x1。您值得拥有！";

        String price = payParams.getPayMoney() + "";

        confirmDialog = new PayDialog(context) {
            @Override
            public void OnCancelListener(DialogInterface dialog) {
                super.OnCancelListener(dialog);
                showWarningDialog();
            }

            @Override
            public void onSureClick(View v) {
                super.onSureClick(v);
                onPayAccepted();
            }

            @Override
            public void onCancleClick(View v) {
                super.onCancleClick(v);
                showWarningDialog();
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
                super.OnCancelListener(dialog);
                onPayDeclined();
            }

            @Override
            public void onSureClick(View v) {
                super.onSureClick(v);
                showConfirmDialog();
            }

            @Override
            public void onCancleClick(View v) {
                super.onCancleClick(v);
                onPayDeclined();
            }
        };

        //单独设置按钮布局的margin值
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.setMargins(DeviceUtil.dpToPx(context, 8.0F), DeviceUtil.dpToPx(context, 27.0F), DeviceUtil.dpToPx(context, 8.0F), DeviceUtil.dpToPx(context, 15.0F));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(params);
        warningDialog.getLl_btn_parent().setLayoutParams(layoutParams);
        warningDialog.getTv_content().setText("若不进行付费，您将无法获得更多的应用体验，是否确认？");
        warningDialog.getTv_content().setTextColor(context.getResources().getColor(R.color.pay_dialog_content_warn_color));
        warningDialog.getBtn_sure().setText("返回");
        warningDialog.getBtn_cancel().setText("确认");
        warningDialog.show();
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
