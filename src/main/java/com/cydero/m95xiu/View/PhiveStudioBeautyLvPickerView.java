/*
 * Shows a row of level icons above a seek bar and lets the user pick a beauty level by tapping an
 * icon. The seek bar only reflects the choice, because touches on it are swallowed. Each icon's
 * tag is its index, and updateBeautyLv uses that index to store the level, set the progress,
 * recolour the icons through image levels and move the label over the chosen icon. Taps,
 * setBeautyLv, increaseBeautyLv and decreaseBeautyLv all reach updateBeautyLv, which notifies the
 * listener every time. release clears the listener and the icon list, so it must be the last call
 * on this view.
 */
package com.cydero.m95xiu.View;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

import java.util.ArrayList;
import java.util.List;

public class PhiveStudioBeautyLvPickerView extends RelativeLayout implements View.OnClickListener {
	private List<ImageView> levelViews = new ArrayList<ImageView>();
	private ViewGroup llParent;
	private SeekBar seekBar;
	private TextView tvShow;
	/**
	 * The current level, where 0 means off. increaseBeautyLv and decreaseBeautyLv keep it between
	 * 0 and 5.
	 */
	private int beautyLv = 0;
	
	private BeautyLvChangedListener beautyLvChangedListener;
	
	public static interface BeautyLvChangedListener {
		public void onBeautyLvChanged(int beautyLv);
	}
	
	public PhiveStudioBeautyLvPickerView(Context context) {
		super(context);
		initViews(context);
	}

	public PhiveStudioBeautyLvPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PhiveStudioBeautyLvPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.view_phive_studio_beauty_bar, this);
		tvShow = (TextView) findViewById(R.id.tv_show);
		
		seekBar = (SeekBar) findViewById(R.id.sb_beauty_seeker);
		// 不允许拖动进度条
		seekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		llParent = (ViewGroup) findViewById(R.id.ll_5lv_parent);
		// Only ImageView children count as levels. A tag is the position among the ImageViews, not
		// among all children, so other child views don't shift the numbering.
		for (int i = 0; i < llParent.getChildCount(); i ++) {
			View v = llParent.getChildAt(i);
			if (v instanceof ImageView) {
				v.setTag(levelViews.size());
				v.setOnClickListener(this);
				levelViews.add((ImageView) v);
			}
		}
		// Gives the icon row the same left and right insets as the seek bar.
		llParent.setPadding(seekBar.getPaddingLeft(), llParent.getPaddingTop(), seekBar.getPaddingRight(), llParent.getPaddingBottom());
	}
	
	@Override
	public void onClick(View v) {
		if (v instanceof ImageView) {
			setBeautyLv((Integer) v.getTag(), true);
		}
	}

	/**
	 * Without animation, the update is posted to run later on the view's queue rather than now, so
	 * the label width and icon positions it reads are taken after the call. With animation, it
	 * runs at once.
	 */
	public void setBeautyLv(final int lv, final boolean anim) {
		if (!anim) {
			post(new Runnable() {
				@Override
				public void run() {
					updateBeautyLv(lv, anim);
				}
			});
		} else {
			updateBeautyLv(lv, anim);
		}
	}
	
	private void updateBeautyLv(int lv, boolean anim) {
		beautyLv = lv;
		if (beautyLvChangedListener != null) {
			beautyLvChangedListener.onBeautyLvChanged(beautyLv);
		}
		
		String show = lv == 0 ? "关闭" : (lv + "级");
		tvShow.clearAnimation();
		tvShow.setText(show);

		// The division happens first and truncates. With max 100 and 6 icons the step is 100/5 =
		// 20, so level 3 gives 60. With max 99 the step is 19, and level 5 stops at 95. At least
		// two icons are needed, or the divisor is 0.
		int progress = seekBar.getMax() / (levelViews.size() - 1) * lv;
		seekBar.setProgress(progress);
		
		for (int i = 0; i < levelViews.size(); i ++) {
			ImageView iv = levelViews.get(i);
			int ivLv = (Integer) iv.getTag();
			// Image level 2 marks icons below the chosen level, 1 marks icons above it and 3 marks
			// the chosen icon. The drawable decides how each level looks.
			if (ivLv < lv) {
				iv.setImageLevel(2);
			} else if (ivLv > lv) {
				iv.setImageLevel(1);
			} else {
				iv.setImageLevel(3);
				int tvWidth = tvShow.getWidth();
				// Centres the label over the chosen icon. For an icon at x 200, a label 60 wide
				// and a dimension of 40, x = 200 - 30 + 20 = 190. tvWidth / 2 is integer division.
				float x = iv.getX() -  tvWidth / 2 + getResources().getDimensionPixelOffset(R.dimen.phive_studio_beauty_radiu) / 2;
				if (anim) {
					ObjectAnimator anim1 = ObjectAnimator.ofFloat(tvShow, "x", x).setDuration(100);
					anim1.setInterpolator(new DecelerateInterpolator());
					anim1.start();
				} else {
					tvShow.setX(x);
				}
			}
		}
	}

	public int getBeautyLv() {
		return beautyLv;
	}
	
	public void increaseBeautyLv() {
		// The upper bound of 5 is fixed here and does not depend on how many icons were found.
		if (beautyLv < 5) {
			beautyLv ++;
			updateBeautyLv(beautyLv, true);
		}
	}
	
	public void decreaseBeautyLv() {
		if (beautyLv > 0) {
			beautyLv --;
			updateBeautyLv(beautyLv, true);
		}
	}
	
	public void setOnBeautyLvChangedListener(BeautyLvChangedListener listener) {
		this.beautyLvChangedListener = listener;
	}
	
	public void release() {
		beautyLvChangedListener = null;
		levelViews.clear();
		levelViews = null;
	}
}
