/*
 * A tip dialog whose confirm button closes it and opens a GoodNumberDialog bound to the bean given
 * through setGoodNumber. If the hosting context implements ResponseCallback it becomes the
 * purchase dialog's listener, so purchase results reach that screen.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.GoodNumberItemBean;
import com.cydero.m95xiu.callback.ResponseCallback;

public class KindlyTipDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView closeButton;
    private Button submitButton;
    private Button cancelButton;

    private GoodNumberItemBean goodNumber;

    public KindlyTipDialog(Context context) {
        super(context, R.style.DialogTheme);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        setContentView(R.layout.kindly_tip_dialog_layout);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        submitButton = (Button) findViewById(R.id.bt_submit_buy);
        cancelButton = (Button) findViewById(R.id.bt_cancel_buy);

        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.bt_submit_buy:
                // This dialog is dismissed before the purchase dialog is shown, so only one of the
                // two is on screen.
                dismiss();
                // 展示靓号购买弹框
                GoodNumberDialog goodNumberDialog = new GoodNumberDialog(context);
                // If setGoodNumber was never called, bindGoodNumber receives null and leaves the
                // purchase dialog's layout text unchanged.
                goodNumberDialog.bindGoodNumber(getGoodNumber());
                // The purchase dialog gets a listener only when the context itself implements
                // ResponseCallback; otherwise success shows no toast and notifies no one.
                if (context instanceof ResponseCallback) {
                    goodNumberDialog.setListener((ResponseCallback) context);
                }
                goodNumberDialog.show();
                break;
            case R.id.bt_cancel_buy:
                dismiss();
                break;
            default:
                break;
        }
    }

    public GoodNumberItemBean getGoodNumber() {
        return goodNumber;
    }

    public void setGoodNumber(GoodNumberItemBean goodNumber) {
        this.goodNumber = goodNumber;
    }

}
