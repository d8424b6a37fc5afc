/*
 * Shows the end screen of the phone-bill payment flow and closes when its button is tapped. The
 * layout's default text stands for success. Only a result_extra that is present and not equal to
 * 200 switches the screen to a failure message with a warning icon.
 */
package com.cj.xinhai.show.pay.unicom.util;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.activity.BasePayActivity;

public class UnicomEndActivity extends BasePayActivity implements View.OnClickListener {

    private TextView resultText;
    private TextView ensureEndButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName="联通支付结束界面";
        setContentView(R.layout.unicom_end_layout);
        resultText = (TextView) this.findViewById(R.id.tv_result_text);
        ensureEndButton = (TextView) this.findViewById(R.id.tv_ensure_end);
        ensureEndButton.setOnClickListener(this);
        // 如果是失败
        if (getIntent().hasExtra("result_extra")
                && getIntent().getIntExtra("result_extra", 0) != 200) {
            // A missing extra keeps the default view; 100, sent on timeout or on a false result,
            // shows failure, while 200 keeps the default.
            Drawable drawable = getResources().getDrawable(R.drawable.warning);
            // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to
            // its minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            resultText.setText("支付失败");
            resultText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ensure_end) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

}
