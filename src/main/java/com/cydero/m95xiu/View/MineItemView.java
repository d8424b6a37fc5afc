/*
 * Inflates mine_item_view into itself, keeps its icon, tip, selector, arrow and name children, and
 * gives callers access to them so they can set content and visibility directly.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class MineItemView extends FrameLayout {

	private Context context;
	private ImageView itemIcon;
	private ImageView tipsIcon;
	private ImageView tipsSelectorIcon;
	private ImageView goIcon;
	private TextView nameText;

	public MineItemView(Context context) {
		super(context);
		init(context);
	}

	public MineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MineItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors call this, so the children are bound whichever constructor the layout
	 * inflater uses.
	 */
	private void init(Context context) {
		this.context = context;
		View view = View.inflate(context, R.layout.mine_item_view, this);
		itemIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
		tipsIcon = (ImageView) view.findViewById(R.id.iv_tips);
		tipsSelectorIcon = (ImageView) view.findViewById(R.id.iv_tips_selector);
		goIcon = (ImageView) view.findViewById(R.id.iv_go);
		nameText = (TextView) view.findViewById(R.id.tv_item_name);
	}

	/**
	 * Only the arrow image gets this listener. Taps on other parts of the item do not reach it.
	 */
	public void setGoListener(OnClickListener listener) {
		goIcon.setOnClickListener(listener);
	}

	public ImageView getIv_tips() {
		return tipsIcon;
	}
	public ImageView getIv_item_icon() {
		return itemIcon;
	}
	public ImageView getIv_tips_selector() {
		return tipsSelectorIcon;
	}
	public ImageView getIv_go() {
		return goIcon;
	}
	public TextView getTv_item_name() {
		return nameText;
	}
}
