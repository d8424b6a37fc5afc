/*
 * Shows a static explanation page for the exchange currency under a title bar; it is opened from
 * the exchange screen's title bar button.
 */
package com.cydero.m95xiu;

import android.os.Bundle;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;

public class CoinExplainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageName = "秀钻简介";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_gold_explain);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("秀钻兑换", "秀钻");
	}
}
