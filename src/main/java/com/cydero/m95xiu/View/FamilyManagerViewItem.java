/*
 * Vertical card built in code: a 56 dp round head, a one-line nickname and the place label. bind
 * stores the member and rank and fills the views. The stored member then drives both gestures, so
 * taps do nothing until bind has given a member.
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
import com.cydero.m95xiu.bean.FamilyMemberBean;
import com.cydero.m95xiu.util.LiveUtil;

/**
 * 帮会管理层: one of the three top places (帮主 and the 副帮主) with head, nickname and place. A tap
 * opens the member's page, a long press hands the member to the ItemLongClickListener (manage).
 * A null member shows "虚位以待".
 */
public class FamilyManagerViewItem extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	private ImageView headView;
	private TextView nicknameView;
	private TextView positionView;
	private FamilyMemberBean member;
	private ItemLongClickListener itemLongClickListener;

	public FamilyManagerViewItem(Context context) {
		super(context);
		initView(context);
	}

	public FamilyManagerViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// 56 dp in pixels; for example, density 3.0 gives a 168 px square for the head.
		int size = (int) (56 * context.getResources().getDisplayMetrics().density);
		headView = new CircleImageView(context);
		headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(headView, new LayoutParams(size, size));
		nicknameView = new TextView(context);
		nicknameView.setSingleLine(true);
		addView(nicknameView);
		positionView = new TextView(context);
		addView(positionView);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	/**
	 * rank 0 is the 帮主, 1 and 2 the 副帮主.
	 */
	public void bind(FamilyMemberBean member, int rank) {
		this.member = member;
		// Any rank other than 0 reads 副帮主, including out-of-range values.
		positionView.setText(rank == 0 ? "帮主" : "副帮主");
		if (member == null) {
			nicknameView.setText("虚位以待");
			// For an empty place the default head drawable is set directly, without the loader.
			headView.setImageResource(R.drawable.img_user_icon);
		} else {
			nicknameView.setText(member.memberNickName);
			ImageLoader.loadImage(getContext(), member.memberImageUrl, headView, R.drawable.img_user_icon);
		}
	}

	public void setItemLongClickListener(ItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Tapping an empty place does nothing.
		if (member != null) {
			LiveUtil.openUserProfile(getContext(), member.memberId);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// For an empty place, or when no listener is set, false leaves the long press unconsumed,
		// so the view's normal long-press handling continues.
		if (member != null && itemLongClickListener != null) {
			itemLongClickListener.onManageClick(member);
			return true;
		}
		return false;
	}

	/**
	 * A long press on a member: offer the management actions for it.
	 */
	public interface ItemLongClickListener {
		void onManageClick(FamilyMemberBean bean);
	}
}
