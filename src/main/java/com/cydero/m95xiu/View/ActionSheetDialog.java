/*
 * Bottom sheet built entirely in code inside a Dialog. It holds a white vertical column with a
 * grey title, two tappable items and a cancel line, pinned to the bottom of the screen at full
 * width. All three taps go to onClick, which routes by view identity to the two item hooks or, for
 * cancel, dismisses. Call setItems to fill the texts and icons before showing.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 底部选择框: a sheet at the bottom of the screen with a title, two items (text with an icon on its
 * left) and 取消. The item hooks dismiss the sheet by default; subclasses override them and call
 * super first.
 */
public abstract class ActionSheetDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private TextView firstItem;
	private TextView secondItem;
	private TextView cancelItem;

	public ActionSheetDialog(Activity activity) {
		super(activity, R.style.DialogTheme);
		// 14 dp in pixels, shared by every row as padding; icons sit half of it away from their
		// text.
		int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleView = newItem(activity, padding);
		titleView.setTextColor(Color.GRAY);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		root.addView(titleView);
		firstItem = newItem(activity, padding);
		root.addView(firstItem);
		secondItem = newItem(activity, padding);
		root.addView(secondItem);
		cancelItem = newItem(activity, padding);
		cancelItem.setText("取消");
		root.addView(cancelItem);

		// The title gets no listener, so tapping it does nothing.
		firstItem.setOnClickListener(this);
		secondItem.setOnClickListener(this);
		cancelItem.setOnClickListener(this);
		setContentView(root);

		// Window gravity and size are set after setContentView. When getWindow returns null, the
		// placement is left unchanged.
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private static TextView newItem(Activity activity, int padding) {
		TextView item = new TextView(activity);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(Color.BLACK);
		item.setCompoundDrawablePadding(padding / 2);
		return item;
	}

	/**
	 * title above the items; first and second with their left icons (drawable ids).
	 */
	public void setItems(String title, String first, String second, int firstIcon, int secondIcon) {
		titleView.setText(title);
		firstItem.setText(first);
		// The id goes into the left slot only; 0 leaves no icon there.
		firstItem.setCompoundDrawablesWithIntrinsicBounds(firstIcon, 0, 0, 0);
		secondItem.setText(second);
		secondItem.setCompoundDrawablesWithIntrinsicBounds(secondIcon, 0, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v == firstItem) {
			onFirstItemClick(v);
		} else if (v == secondItem) {
			onSecondItemClick(v);
		} else {
			dismiss();
		}
	}

	/**
	 * Subclass hook; an override that skips super leaves the sheet open after the tap.
	 */
	public void onFirstItemClick(View v) {
		dismiss();
	}

	public void onSecondItemClick(View v) {
		dismiss();
	}
}
