/*
 * Builds its whole content in code: one centred TextView that reads the saved user's uCoin once in
 * onCreate and prefixes it with "余额：". The figure does not refresh while the screen stays open.
 */
package com.cydero.m95xiu.phive.studio;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.util.AppPreferences;

/**
 * 主播收益余额: shows the logged-in anchor's balance. The studio closes itself when this screen is
 * on top of it.
 */
public class PhiveStudioBalanceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "主播余额";
        super.onCreate(savedInstanceState);
        TextView balanceText = new TextView(this);
        balanceText.setGravity(Gravity.CENTER);
        balanceText.setText("余额：" + AppPreferences.getInstance().getUser().getuCoin());
        setContentView(balanceText);
    }
}
