/*
 * Inflates the experience layout into this FrameLayout and keeps references to its two wealth
 * icons, the "need" text and the experience progress bar. Each constructor stores the context
 * before calling initViews, because the inflation there reads that field.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class PhiveExperienceView extends FrameLayout {
	private Context context;
	
	private ImageView ivCurrentWealth;
	private ImageView ivNextWealth;
	private TextView tvNeed;
	
	private ProgressBar pbExperience;

	public PhiveExperienceView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public PhiveExperienceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public PhiveExperienceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflating with this as the parent attaches the layout to this view, so root is this
		// container and the lookups below search its new children.
		View root = inflate(context, R.layout.phive_experience_view, this);
		
		ivCurrentWealth = (ImageView) root.findViewById(R.id.iv_current_wealth);
		ivNextWealth = (ImageView) root.findViewById(R.id.iv_next_wealth);
		tvNeed = (TextView) root.findViewById(R.id.tv_need);
		pbExperience = (ProgressBar) root.findViewById(R.id.pb_experience);
	}
}
