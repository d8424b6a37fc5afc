/*
 * Confirms purchase of a special account number: bindGoodNumber fills the title, number and price
 * from a GoodNumberItemBean, and the submit button calls GoodsPayHelper.buyProps with that price
 * and number. The dialog closes as soon as the purchase starts, and the async result comes back as
 * a toast and, on success, a ResponseCallback carrying the number as a string. bindGoodNumber must
 * run with a non-null bean before submit, since submitPurchase reads goodNumber.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.GoodNumberItemBean;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.util.AndroidUtils;

public class GoodNumberDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView closeButton;
    private TextView titleText;
    private TextView goodNumberText;
    private TextView priceText;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Set only by bindGoodNumber with a non-null bean; submitPurchase depends on it.
     */
    private GoodNumberItemBean goodNumber;

    private ResponseCallback listener;

    public GoodNumberDialog(Context context) {
        super(context, R.style.DialogTheme);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        setContentView(R.layout.good_number_dialog_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        goodNumberText = (TextView) findViewById(R.id.tv_good_number);
        priceText = (TextView) findViewById(R.id.tv_price);
        submitButton = (Button) findViewById(R.id.bt_submit_buy);
        cancelButton = (Button) findViewById(R.id.bt_cancel_buy);

        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * A null bean is ignored, leaving the previous binding (or the layout's defaults) in place.
     */
    public void bindGoodNumber(GoodNumberItemBean goodNumber) {
        if (null == goodNumber) {
            return;
        }
        this.goodNumber = goodNumber;
        // isBuy equal to "1" selects the buy wording; any other value selects the open wording for
        // both title and button.
        if (this.goodNumber.isBuy.equals("1")) {
            titleText.setText("购买靓号");
            submitButton.setText("购买靓号");
        } else {
            titleText.setText("开通靓号");
            submitButton.setText("开通靓号");
        }
        // The number is inserted into the good_number_text string resource and rendered as HTML.
        goodNumberText.setText(Html.fromHtml(context.getString(R.string.good_number_text, goodNumber.num)));
        priceText.setText(goodNumber.price + "秀币");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.bt_submit_buy:
                // buyProps reports back later through the callback, so the dialog can dismiss
                // right away; the callback uses the stored context, not the dialog's views.
                submitPurchase();
                dismiss();
                break;
            case R.id.bt_cancel_buy:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    private void submitPurchase() {
        // price and num must be decimal integer strings; anything else makes Integer.valueOf throw
        // NumberFormatException before any request is made.
        int intPrice = Integer.valueOf(goodNumber.price);
        int intNum = Integer.valueOf(goodNumber.num);
        // Buys a quantity of 1 at the parsed price, identified by the parsed number.
        GoodsPayHelper.buyProps(context, intPrice, intNum, 1, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String message, Object response) {
                if (isSuccess) {
                    // On success the listener gets the number as a string; the success toast is
                    // shown only when a listener is set.
                    if (listener != null) {
                        listener.onResponse(true, "", "" + goodNumber.num);
                        AndroidUtils.showToast(context, "靓号购买成功，赶快进入房间体验炫酷登场”");
                    }

                } else {
                    // On failure the helper's message is shown as is.
                    AndroidUtils.showToast(context, message);
                }
            }
        });
    }

}
