/*
 * Lists family members with avatar, wealth-level icon, VIP badge, position mark or label, optional
 * tips text and an arrow icon that reflects status and selection. getView caches child views in a
 * holder on the view tag. It turns the member's position string into a rank code from 1 to 5 (0
 * for anything else), which then picks the mark, the label and the avatar cover. Selection is read
 * from each bean's isSelected, so a caller changes what is shown by updating the beans and calling
 * notifyDataSetChanged.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.FamilyRewardMemberBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.util.List;

public class FamilyRewardMemberAdapter extends BaseAdapter implements View.OnClickListener {

	private FamilyRewardMemberHolder viewHolder;
	private Context context;
	private List<FamilyRewardMemberBean.MemberBean> members;

	public FamilyRewardMemberAdapter(Context context, List<FamilyRewardMemberBean.MemberBean> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		// No null guard, so the list must be non-null when the adapter is attached.
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new FamilyRewardMemberHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_family_reward_memberr, null);

			// This id comes from the pay library's R class, not the app's.
			viewHolder.rlContent = (RelativeLayout) convertView.findViewById(com.cj.xinhai.show.pay.R.id.rl_content);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
			viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.tv_family_position);
			viewHolder.ivPosition = (ImageView) convertView.findViewById(R.id.iv_family_position);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.ivWealthLevel = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
			viewHolder.ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
			viewHolder.tvTips = (TextView) convertView.findViewById(R.id.tv_red);
			viewHolder.ivGo = (ImageView) convertView.findViewById(R.id.iv_go);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FamilyRewardMemberHolder) convertView.getTag();
		}

		FamilyRewardMemberBean.MemberBean member = members.get(position);
		if (member != null) {

			ImageLoader.loadImage(context, member.head_image, viewHolder.ivHead, R.drawable.img_user_icon);

			// The wealth-level icon comes from LevelConfig's resId for the member's level.
			viewHolder.ivWealthLevel.setImageResource(LevelConfig.getWealthLevel(member.wealth_level).resId);
			viewHolder.tvUserName.setText(member.nickname);

			// VIP values 1, 2 and 3 map to their badges; any other value, including 0, shows
			// no_vip.
			switch (member.vip) {
				case 1:
					viewHolder.ivVip.setImageResource(R.drawable.ic_vip_smaller);
					break;
				case 2:
					viewHolder.ivVip.setImageResource(R.drawable.ic_svip_smaller);
					break;
				case 3:
					viewHolder.ivVip.setImageResource(R.drawable.ic_dvip_smaller);
					break;
				default:
					viewHolder.ivVip.setImageResource(R.drawable.no_vip);
					break;
			}
			int family_position = 0;
			// Calling equals on the literal keeps a null positions string from throwing; null
			// falls through to code 0.
			if ("帮主".equals(member.positions)) {
				family_position = 1;
			} else if ("副帮主".equals(member.positions)) {
				family_position = 2;
			} else if ("舵主".equals(member.positions)) {
				family_position = 3;
			} else if ("坛主".equals(member.positions)) {
				family_position = 4;
			} else if ("香主".equals(member.positions)) {
				family_position = 5;
			} else {
				family_position = 0;
			}
			// Codes 1 and 2 show an image mark with their own cover. Codes 3 to 5 show a text
			// label with the member cover. Code 0 hides both with GONE so they take no space,
			// while the other branches use INVISIBLE and keep the slot.
			switch (family_position) {
				case 1:
					viewHolder.tvPosition.setVisibility(View.INVISIBLE);
					viewHolder.ivPosition.setVisibility(View.VISIBLE);
					viewHolder.ivPosition.setImageResource(R.drawable.family_leader_mark);
					viewHolder.ivCover.setImageResource(R.drawable.family_leader_cover_selector);
					break;
				case 2:
					viewHolder.tvPosition.setVisibility(View.INVISIBLE);
					viewHolder.ivPosition.setVisibility(View.VISIBLE);
					viewHolder.ivPosition.setImageResource(R.drawable.family_assistant_mark);
					viewHolder.ivCover.setImageResource(R.drawable.family_assistant_cover_selector);
					break;
				case 3:
					viewHolder.tvPosition.setVisibility(View.VISIBLE);
					viewHolder.ivPosition.setVisibility(View.INVISIBLE);
					viewHolder.tvPosition.setText("舵主");
					viewHolder.ivCover.setImageResource(R.drawable.family_member_cover_selector);
					break;
				case 4:
					viewHolder.tvPosition.setVisibility(View.VISIBLE);
					viewHolder.ivPosition.setVisibility(View.INVISIBLE);
					viewHolder.tvPosition.setText("坛主");
					viewHolder.ivCover.setImageResource(R.drawable.family_member_cover_selector);
					break;
				case 5:
					viewHolder.tvPosition.setVisibility(View.VISIBLE);
					viewHolder.ivPosition.setVisibility(View.INVISIBLE);
					viewHolder.tvPosition.setText("香主");
					viewHolder.ivCover.setImageResource(R.drawable.family_member_cover_selector);
					break;
				default:
					viewHolder.tvPosition.setVisibility(View.GONE);
					viewHolder.ivPosition.setVisibility(View.GONE);
					viewHolder.ivCover.setImageResource(R.drawable.family_member_cover_selector);
					break;
			}

			// TextUtils.isEmpty treats both null and "" as no tips, so the red label is hidden.
			if (!TextUtils.isEmpty(member.tips)) {
				viewHolder.tvTips.setVisibility(View.VISIBLE);
				viewHolder.tvTips.setText(member.tips);
			} else {
				viewHolder.tvTips.setVisibility(View.GONE);
			}

			// Status 0 is checked first, so a status-0 member shows go_x even when isSelected is
			// true. Selection only changes the icon for other statuses.
			if (member.status == 0) {
				viewHolder.ivGo.setImageResource(R.drawable.family_reward_go_x);
			} else if (member.isSelected) {
				viewHolder.ivGo.setImageResource(R.drawable.family_reward_go_y);
			} else {
				viewHolder.ivGo.setImageResource(R.drawable.family_reward_go);
			}

			// The last row hides its divider, and every other row shows it again after recycling.
			if (position == members.size() - 1) {
				viewHolder.line.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * Static, so it holds no reference to an adapter instance; its fields are filled once per
	 * inflated view.
	 */
	public static class FamilyRewardMemberHolder {

		RelativeLayout rlContent;
		ImageView ivHead;
		ImageView ivCover;

		TextView tvPosition;
		ImageView ivPosition;
		TextView tvUserName;
		ImageView ivWealthLevel;
		ImageView ivVip;
		TextView tvTips;
		ImageView ivGo;
		View line;


	}
}
