/*
 * Shows one entry of a gift-sender list: the sender's round head, nickname and a line naming the
 * gift sent with its count. A tap opens the sender's profile. setUser fills the views and stores
 * the bean that the click handler later reads. The gift's name and image come from the shared
 * GiftManager, looked up by the bean's gift id.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.HonerUserBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

public class NormalUserItem extends FrameLayout implements View.OnClickListener {
	private ImageView headView;
	private ImageView giftView;
	private TextView nickNameView;
	private TextView sendView;
	private RelativeLayout starLayout;
	private Context context;
	private ImageView giftCoverView;
	private HonerUserBean user;
	private View lineView;

	public NormalUserItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	public NormalUserItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public NormalUserItem(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	/**
	 * Opens the profile by the bean's anchorId; with no user stored, a toast reports that the slot
	 * is empty.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_star:
			if(user!=null){
				LiveUtil.openUserProfile(context, user.anchorId);
			}else{
				AndroidUtils.showToast(context, "该位置暂无人上榜");
			}
			break;

		default:
			break;
		}
	}

	private void initView(Context context) {
		this.context = context;
		inflate(this.context, R.layout.item_normal_user_layout, this);
		starLayout = (RelativeLayout) findViewById(R.id.rl_star);
		headView = (ImageView) findViewById(R.id.iv_head);
		giftView = (ImageView) findViewById(R.id.iv_gift);
		giftCoverView = (ImageView) findViewById(R.id.iv_gift_cover);
		nickNameView = (TextView) findViewById(R.id.tv_nick_name);
		sendView = (TextView) findViewById(R.id.tv_send);
		lineView = findViewById(R.id.v_line);
		
		starLayout.setOnClickListener(this);
	}
	public void setUserInfo(HonerUserBean user){
		setUser(user, false);
	}
	/**
	 * hideLine can only hide the divider. Passing false leaves it as it already was, so a divider
	 * hidden once stays hidden on this view. A null user changes no views but still replaces the
	 * stored bean, so later taps show the toast.
	 */
	public void setUser(HonerUserBean user,boolean hideLine) {
		this.user = user;
		if (hideLine) {
			lineView.setVisibility(View.GONE);
		}
		if(user!=null){
			ImageLoader.loadCircleImage(getContext(), user.anr_imageUrl,
					headView, R.drawable.img_user_icon);
			nickNameView.setText(user.anr_nick_name);
			// When GiftManager does not know the gift id, neither the gift image nor the send line
			// is written. With a known gift and a count of 3, the line is the prefix, the gift
			// name and a space, then a coloured 3 and the unit character.
			GiftBean data = GiftManager.getInstance().getGiftBean(user.giftId);
			if (data != null) {
				ImageLoader.loadCircleImage(getContext(), data.getGiftImage(),
						giftView, R.drawable.img_user_icon);
				SpannableStringBuilder builder = new SpannableStringBuilder(
						"送出：" + data.getGiftName() + " ");
				builder.append(SpanHelper.coloredText(context, user.giftCount
						+ "", R.color.family_detail_num_color));
				builder.append("个");
				sendView.setText(builder, TextView.BufferType.SPANNABLE);
			}
		}
	}

	
}
