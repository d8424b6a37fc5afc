/*
 * Renders one slot of a ranking list in one of three shapes: a ranked user, a named anchor or a
 * ranked family. Each setter fills the same inflated views, records its shape in mode and keeps
 * the shown bean. The click handler reads mode and that bean to decide where a tap goes. Passing
 * null marks an empty slot, and a tap on it only shows a toast. Until a setter has run, mode stays
 * 0 and a tap does nothing.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyDetailActivity;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.FamilyAssBean;
import com.cydero.m95xiu.bean.HonerUserBean;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

public class NormalRankViewItem extends FrameLayout implements View.OnClickListener {

	private Context context;
	private ImageView headView;
	private ImageView coverView;
	private TextView nicknameView;
	private TextView contributionView;
	private TextView noneView;
	private LinearLayout rankLayout;
	private FamilyMarkView markView;
	//模式：1 用户排行；2 冠名主播；3 家族排行
	private int mode;
	/**
	 * Holds the bean for both mode 1 and mode 2; setFamilyWealth also reads it as its guard.
	 */
	private HonerUserBean rankUser;
	/**
	 * Read by the click handler only when mode is 3.
	 */
	private FamilyBean rankFamily;
	public NormalRankViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public NormalRankViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public NormalRankViewItem(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Every constructor calls this, so the child views exist before any setter runs. Taps are
	 * caught on the inner rank layout, not on this frame, so only that area reacts.
	 */
	private void initView() {
		inflate(context, R.layout.item_normal_rank_view, this);
		rankLayout = (LinearLayout)findViewById(R.id.ll_normal_rank);
		headView = (ImageView)findViewById(R.id.iv_rank_head);
		coverView = (ImageView)findViewById(R.id.iv_cover);
		nicknameView = (TextView)findViewById(R.id.tv_nickname);
		noneView = (TextView)findViewById(R.id.tv_none);
		markView = (FamilyMarkView)findViewById(R.id.view_mark);
		contributionView = (TextView)findViewById(R.id.tv_contribution_value);
		
		rankLayout.setOnClickListener(this);
	}
	public void setRankUser(HonerUserBean user,int rank){
		mode = 1;
		this.rankUser = user;
		markView.setVisibility(View.GONE);
		// Null is an empty slot. The text views are hidden here and shown again in the
		// non-null branch, so a reused view that once held null leaves the empty look.
		if(rankUser!=null){
			nicknameView.setText(rankUser.anr_nick_name);
			ImageLoader.loadImage(context, rankUser.anr_imageUrl, headView, R.drawable.img_user_icon);
			noneView.setVisibility(View.GONE);
			nicknameView.setVisibility(View.VISIBLE);
			contributionView.setVisibility(View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder("贡献声望：");
			builder.append(SpanHelper.coloredText(context, rankUser.extraValues, R.color.family_detail_num_color));
			contributionView.setText(builder, TextView.BufferType.SPANNABLE);
		}else{
			noneView.setText("虚位以待");
			noneView.setVisibility(View.VISIBLE);
			contributionView.setVisibility(View.GONE);
			nicknameView.setVisibility(View.GONE);
			
		}
		// rank is zero-based: 0, 1 and 2 pick the first, second and third place covers, and any
		// other value, such as 3 or -1, falls back to the plain user icon. The cover is set even
		// when user is null, so an unfilled top-three place still shows its place cover.
		switch (rank) {
		case 0:
			coverView.setBackgroundResource(R.drawable.family_rank_first_selector);
			break;
		case 1:
			coverView.setBackgroundResource(R.drawable.family_rank_sceond_selector);
			break;
		case 2:
			coverView.setBackgroundResource(R.drawable.family_rank_third_selector);
			break;
		default:
			coverView.setBackgroundResource(R.drawable.img_user_icon);
			break;
		}
		
		
	}
	/**
	 * Mode 2 takes no rank, so the cover is always the family head background. The label differs
	 * from setRankUser only in its prefix text.
	 */
	public void setAnchorInfo(HonerUserBean anchor) {
		mode = 2;
		this.rankUser = anchor;
		markView.setVisibility(View.GONE);
		if(rankUser!=null){
				nicknameView.setText(rankUser.anr_nick_name);
				ImageLoader.loadImage(context, rankUser.anr_imageUrl, headView, R.drawable.img_user_icon);
				noneView.setVisibility(View.GONE);
				nicknameView.setVisibility(View.VISIBLE);
				contributionView.setVisibility(View.VISIBLE);
				SpannableStringBuilder builder = new SpannableStringBuilder("贡献值：");
				builder.append(SpanHelper.coloredText(context, rankUser.extraValues, R.color.family_detail_num_color));
				contributionView.setText(builder, TextView.BufferType.SPANNABLE);
		}else{
				noneView.setText("虚位以待");
				noneView.setVisibility(View.VISIBLE);
				contributionView.setVisibility(View.GONE);
				nicknameView.setVisibility(View.GONE);
		}
		coverView.setBackgroundResource(R.drawable.bg_family_head);
	}

	public void setRankFamily(FamilyBean family,int rank) {
		mode = 3;
		this.rankFamily = family;
		// The mark view is made visible before the null check, so an empty family slot still shows
		// it, holding whatever setMark last drew on this view.
		markView.setVisibility(View.VISIBLE);
		if(rankFamily!=null){
			nicknameView.setText(rankFamily.getFamilyName());
			markView.setMark(family.getFamilyLevel(),family.getBadgeName());
			ImageLoader.loadImage(context, rankFamily.getFamilyUrl(), headView, R.drawable.img_user_icon);
			noneView.setVisibility(View.GONE);
			nicknameView.setVisibility(View.VISIBLE);
			contributionView.setVisibility(View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder("声望：");
			builder.append(SpanHelper.coloredText(context, rankFamily.getReputation()+"", R.color.family_detail_num_color));
			contributionView.setText(builder, TextView.BufferType.SPANNABLE);
		}else{
			noneView.setText("虚位以待");
			noneView.setVisibility(View.VISIBLE);
			contributionView.setVisibility(View.GONE);
			nicknameView.setVisibility(View.GONE);
		}
		switch (rank) {
		case 0:
			coverView.setBackgroundResource(R.drawable.family_rank_first_selector);
			break;
		case 1:
			coverView.setBackgroundResource(R.drawable.family_rank_sceond_selector);
			break;
		case 2:
			coverView.setBackgroundResource(R.drawable.family_rank_third_selector);
			break;
		default:
			coverView.setBackgroundResource(R.drawable.img_user_icon);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_normal_rank:
			onRankClick();
			break;
		default:
			break;
		}
	}
	/**
	 * Dispatches on the last setter used. Modes 1 and 2 both enter the live room of rankUser and
	 * differ only in the toast for an empty slot. Mode 3 opens the family detail screen with the
	 * family id under the key family_id. Mode 0 matches no case, so the tap is ignored.
	 */
	private void onRankClick(){
		switch (mode) {
		case 1:
			if (rankUser != null) {
				LiveUtil.enterRoom(context, rankUser);
			} else {
				AndroidUtils.showToast(context, "该位置暂无人上榜");
			}
			break;
		case 2:
			if (rankUser != null) {
				LiveUtil.enterRoom(context, rankUser);
			} else {
				AndroidUtils.showToast(context, "该位置暂无冠名主播");
			}
			break;
		case 3:
			if (rankFamily!=null) {
				Bundle bundle = new Bundle();
				bundle.putString("family_id", rankFamily.getId());
				AndroidUtils.startActivityWithExtras(context, FamilyDetailActivity.class, bundle);
			} else {
				AndroidUtils.showToast(context, "该位置暂无人上榜");
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only a name and head from the wealth entry and hides the empty text, mark and
	 * contribution. The name and head are filled only when rankUser is non-null, so this depends
	 * on an earlier setRankUser or setAnchorInfo call with a real user. Otherwise those two views
	 * keep their previous content.
	 */
	public void setFamilyWealth(FamilyAssBean.AssUser bean) {
		this.noneView.setVisibility(View.GONE);
		this.markView.setVisibility(View.GONE);
		this.contributionView.setVisibility(View.GONE);
		if(this.rankUser!=null){
			this.nicknameView.setText(bean.nickname);
			ImageLoader.loadImage(context, bean.head_image, headView, R.drawable.img_user_icon);
		}
	}
}
