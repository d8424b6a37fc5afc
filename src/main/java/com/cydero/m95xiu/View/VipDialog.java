/*
 * Builds the VIP price dialog in code: a title row with a weight-filled title and a "×" close
 * text, then a ListView with one formatted string per VipBena, sized to four fifths of the screen
 * width. The caller's item listener gets the ListView position, which matches the index in vipList
 * because every entry yields exactly one row.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.VipBena;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通VIP: a title, a close button and one row per VIP price ("3个月 30000秀币 (8折)"). A tap on a
 * row goes to the given listener and leaves the dialog open; the close button dismisses it and
 * then calls onCloseClick.
 */
public class VipDialog extends Dialog implements View.OnClickListener {

	public VipDialog(Activity activity, String title, List<VipBena> vipList,
			AdapterView.OnItemClickListener listener) {
		super(activity, R.style.DialogTheme);
		int padding = dp(activity, 12);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleRow = new LinearLayout(activity);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		titleRow.setPadding(padding, padding, padding, padding);
		TextView titleText = new TextView(activity);
		titleText.setText(title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleText.setTextColor(Color.BLACK);
		titleRow.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView closeText = new TextView(activity);
		closeText.setText("×");
		closeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		closeText.setOnClickListener(this);
		titleRow.addView(closeText);
		root.addView(titleRow);

		List<String> rows = new ArrayList<String>();
		// A null list gives an empty ListView.
		if (vipList != null) {
			for (VipBena vip : vipList) {
				String discount = vip.getDiscount();
				// The discount suffix is left out when the discount is null or empty; for example,
				// month 3, price 30000 and discount 8 give "3个月  30000秀币 (8折)", and with no
				// discount "3个月  30000秀币".
				rows.add(vip.getVipMonth() + "个月  " + vip.getVipPrice() + "秀币"
						+ (discount == null || discount.equals("") ? "" : " (" + discount + "折)"));
			}
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(listener);
		root.addView(listView);

		setContentView(root, new ViewGroup.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Converts dp to whole pixels, truncating; for example, 12 dp at a density of 1.5 is 18 px.
	 */
	private static int dp(Activity activity, int value) {
		return (int) (value * activity.getResources().getDisplayMetrics().density);
	}

	@Override
	public void onClick(View v) {
		// Only closeText carries this listener, so every call here is a close.
		dismiss();
		onCloseClick(v);
	}

	/**
	 * Called after the close button dismissed the dialog; empty by default.
	 */
	public void onCloseClick(View v) {
	}
}
