/*
 * Builds a horizontal clickable row entirely in code: an icon, then a vertical text column that
 * takes all spare width, then a trailing ">" text. Callers fill it with setContent. They reach the
 * sub title and the trailing text through the getters to change or show them.
 */
package com.cj.xinhai.show.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Clickable row: icon, title, optional sub title (hidden until used) and a trailing "go" text.
 */
public class MoveItemView extends LinearLayout {
	private ImageView iv_icon;
	private TextView tv_title;
	private TextView tv_subtitle;
	private TextView tv_go;

	public MoveItemView(Context context) {
		super(context);
		init(context);
	}

	public MoveItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		// 10 dp in pixels; for example, density 2.0 gives 20 px. It is used for the row padding
		// and for the text column's side padding.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		iv_icon = new ImageView(context);
		addView(iv_icon);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(padding, 0, padding, 0);
		tv_title = new TextView(context);
		texts.addView(tv_title);
		tv_subtitle = new TextView(context);
		tv_subtitle.setVisibility(View.GONE);
		texts.addView(tv_subtitle);
		// Width 0 with weight 1 lets the text column take whatever the icon and tv_go leave, so
		// the ">" stays at the right edge.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		tv_go = new TextView(context);
		tv_go.setText(">");
		addView(tv_go);
	}

	public void setContent(int imgres, String title) {
		iv_icon.setImageResource(imgres);
		tv_title.setText(title);
	}

	public void setContent(int imgres, int titleRes) {
		// Resolves the string resource, then reuses the String overload.
		setContent(imgres, getResources().getString(titleRes));
	}

	public TextView getTv_subtitle() {
		return tv_subtitle;
	}

	public TextView getTv_go() {
		return tv_go;
	}
}
