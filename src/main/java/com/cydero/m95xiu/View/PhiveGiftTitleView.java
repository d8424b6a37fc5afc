/*
 * Draws a three-tab header for the gift panel and keeps one tab highlighted at a time. Tab indexes
 * are 0 for knight, 1 for gift and 2 for bag, and the gift tab is highlighted when the view is
 * built. A tap reports its index to the registered listener and then restyles the tabs. updateTabs
 * is the only method that changes how the tabs look.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

import java.lang.ref.WeakReference;

/*礼物界面的自定义title，包含三个tab
 * 
 */
public class PhiveGiftTitleView extends RelativeLayout implements
		View.OnClickListener {
	private TextView knightTab;
	private TextView giftTab;
	private TextView bagTab;
	/**
	 * The context is held weakly; initView reads it during construction, while the caller still
	 * holds a strong reference.
	 */
	private WeakReference<Context> contextRef;
	private View rootView;
	private OnTitleClickListener titleListener;

	public PhiveGiftTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contextRef = new WeakReference<Context>(context);
		initView();
	}

	public PhiveGiftTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contextRef = new WeakReference<Context>(context);
		initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(contextRef.get()).inflate(
				R.layout.phive_gift_title_layout, this);
		giftTab = (TextView) rootView.findViewById(R.id.tv_gift);
		knightTab = (TextView) rootView.findViewById(R.id.tv_knight);
		bagTab = (TextView) rootView.findViewById(R.id.tv_bag);
		giftTab.setOnClickListener(this);
		knightTab.setOnClickListener(this);
		bagTab.setOnClickListener(this);
		updateTabs(1);
	}

	/**
	 * Until setClicKTitleListener has been called with a non-null listener, taps are ignored and
	 * the highlight does not move. Once one is set, the listener is told first and then the
	 * highlight moves.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gift:			//礼物tab
			if (titleListener != null) {
				titleListener.onTabSelected(1);
				updateTabs(1);
			}
			break;
		case R.id.tv_knight:		//骑士tab
			if (titleListener != null) {
				titleListener.onTabSelected(0);
				updateTabs(0);
			}
			break;
		case R.id.tv_bag:			//包裹tab
			if (titleListener != null) {
				titleListener.onTabSelected(2);
				updateTabs(2);
			}
			break;
		default:
			break;
		}
	}

	public void setClicKTitleListener(OnTitleClickListener listener) {
		titleListener = listener;
	}

	/**
	 * Restyles all three tabs for index i. The chosen tab gets the select colour, 18sp text and an
	 * underline drawable, and the other two get the normal colour, 15sp text and no drawable. The
	 * underline is 60dp wide under the knight tab and 26dp under the other two, with the
	 * drawable's minimum height. An index outside 0 to 2 leaves every tab as it was.
	 */
	private void updateTabs(int i) {
		// A new drawable is loaded on each call. The bounds set here are always replaced inside
		// the chosen case before the drawable is attached.
		Drawable draw = getResources().getDrawable(R.drawable.orangeline);
		draw.setBounds(0, 0, AndroidUtils.dpToPx(26.0F),
				draw.getMinimumHeight());
		switch (i) {
		case 0:
			knightTab.setTextColor(getResources().getColor(
					R.color.title_text_select_color));
			giftTab.setTextColor(getResources().getColor(
					R.color.title_text_normal_color));
			bagTab.setTextColor(getResources().getColor(
					R.color.title_text_normal_color));
			knightTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			giftTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			bagTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			draw.setBounds(0, 0, AndroidUtils.dpToPx(60.0F),
					draw.getMinimumHeight());
			knightTab.setCompoundDrawables(null, null, null, draw);
			giftTab.setCompoundDrawables(null, null, null, null);
			bagTab.setCompoundDrawables(null, null, null, null);
			break;
		case 1:
			giftTab.setTextColor(getResources().getColor(
					R.color.title_text_select_color));
			knightTab.setTextColor(getResources().getColor(
					R.color.title_text_normal_color));
			bagTab.setTextColor(getResources().getColor(
					R.color.title_text_normal_color));
			giftTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			knightTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			bagTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			draw.setBounds(0, 0, AndroidUtils.dpToPx(26.0F),
					draw.getMinimumHeight());
			giftTab.setCompoundDrawables(null, null, null, draw);
			knightTab.setCompoundDrawables(null, null, null, null);
			bagTab.setCompoundDrawables(null, null, null, null);
			break;
		case 2:
			bagTab.setTextColor(getResources().getColor(
					R.color.title_text_select_color));
			giftTab.setTextColor(getResources().getColor(
					R.color.title_text_normal_color));
			knightTab.setTextColor(getResources().getColor(
					R.color.title_text_normal_color));
			bagTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			giftTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			knightTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			draw.setBounds(0, 0, AndroidUtils.dpToPx(26.0F),
					draw.getMinimumHeight());
			bagTab.setCompoundDrawables(null, null, null, draw);
			knightTab.setCompoundDrawables(null, null, null, null);
			giftTab.setCompoundDrawables(null, null, null, null);
			break;

		default:
			break;
		}
	}

	/**
	 * index uses the same 0, 1 and 2 numbering as updateTabs.
	 */
	public interface OnTitleClickListener {
		void onTabSelected(int index);
	}

}
