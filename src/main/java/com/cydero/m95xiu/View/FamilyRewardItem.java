/*
 * Small vertical tile built in code: a 48 dp round head over a one-line nickname. setFamilyWealth
 * fills the views from an AssUser. The uid that a tap opens comes only from setToUid, so the tile
 * needs both calls.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.FamilyAssBean;
import com.cydero.m95xiu.util.LiveUtil;

/**
 * 帮会奖励获得者: head and nickname of one member who got a reward; a tap opens that member's page
 * (the uid given to setToUid).
 */
public class FamilyRewardItem extends LinearLayout implements View.OnClickListener {

	private ImageView headView;
	private TextView nicknameView;
	private int toUid;

	public FamilyRewardItem(Context context) {
		super(context);
		initView(context);
	}

	public FamilyRewardItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		headView = new CircleImageView(context);
		headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(headView, new LayoutParams(size, size));
		nicknameView = new TextView(context);
		nicknameView.setSingleLine(true);
		addView(nicknameView);
		setOnClickListener(this);
	}

	public void setFamilyWealth(FamilyAssBean.AssUser user) {
		// user must not be null, since its nickname and head_image are read directly.
		nicknameView.setText(user.nickname);
		ImageLoader.loadImage(getContext(), user.head_image, headView, R.drawable.img_user_icon);
	}

	public void setToUid(int toUid) {
		this.toUid = toUid;
	}

	@Override
	public void onClick(View v) {
		// toUid stays 0 until it is set, and while it is 0 a tap does nothing.
		if (toUid != 0) {
			LiveUtil.openUserProfile(getContext(), toUid);
		}
	}
}
