/*
 * Backs a list of families where the first three rows use a different layout from the rest. Each
 * row shows a 1-based rank, an avatar with a rank-dependent frame, a level mark, the family name
 * and its manager. getItemViewType splits positions into two types, and getView uses that type to
 * choose which layout to inflate for a new row. A recycled row keeps its FamilyViewHolder in its
 * tag, so later binds skip the findViewById lookups.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.FamilyMarkView;
import com.cydero.m95xiu.bean.FamilyBean;

import java.util.List;

public class FamilyAdapter extends BaseAdapter {
	private List<FamilyBean> families;
	private Context context;
	/**
	 * Shared by every getView call and reassigned on each one, so it only ever refers to the
	 * holder of the row bound most recently.
	 */
	private FamilyViewHolder holder;
	public FamilyAdapter(Context context, List<FamilyBean> families) {
		this.context = context;
		this.families = families;
	}
	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView is never asked for a row.
		return families == null ? 0 : families.size();
	}

	@Override
	public Object getItem(int position) {
		return families.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * //排名前3的图片和集合背景布局不一样
	 */
	@Override
	public int getViewTypeCount() {
		// Both values come from getItemViewType; ListView hands getView only a convertView of the
		// same type, so a top-three row never reuses a normal-row layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 1 and 2 map to type 0 and every later position maps to type 1, for example
		// position 5 gives 1.
		switch (position) {
			case 0:
			case 1:
			case 2:
				return 0;

			default:
				return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup v) {
		View view = convertView;
		if(view == null) {
			holder = new FamilyViewHolder();
			switch (getItemViewType(position)) {
				case 0:
					view = LayoutInflater.from(context).inflate(R.layout.group_reputation_popular_top_item, null);
					break;

				default:
					view = LayoutInflater.from(context).inflate(R.layout.group_reputation_normal_item, null);
					break;
			}

			holder = new FamilyViewHolder();
			holder.avatar = (ImageView) view.findViewById(R.id.iv_head);
			holder.avatarCover = (ImageView) view.findViewById(R.id.iv_head_cover);
			holder.rank = (TextView) view.findViewById(R.id.tv_rank);
			holder.mark = (FamilyMarkView) view.findViewById(R.id.view_mark);
			holder.groupName = (TextView) view.findViewById(R.id.tv_group_name);
			holder.groupLevel = (TextView) view.findViewById(R.id.tv_group_level);
			holder.line = view.findViewById(R.id.v_line);
			view.setTag(holder);
		} else {
			holder = (FamilyViewHolder) view.getTag();
		}

		FamilyBean familyBean = families.get(position);
		if(familyBean != null) {
			// Position is 0-based, so the first row shows "1" and position 9 shows "10".
			holder.rank.setText(position + 1 + "");
			ImageLoader.loadImage(context, familyBean.getFamilyUrl(), holder.avatar, R.drawable.img_user_icon);
			// Every branch sets a background so that a recycled row never keeps the frame of the
			// row it showed before.
			if(position == 0) {
				holder.avatarCover.setBackgroundResource(R.drawable.charts_rank_first_selector);
			} else if(position == 1) {
				holder.avatarCover.setBackgroundResource(R.drawable.charts_rank_second_selector);
			} else if(position == 2) {
				holder.avatarCover.setBackgroundResource(R.drawable.charts_rank_third_selector);
			} else {
				holder.avatarCover.setBackgroundResource(R.drawable.whit_bg_head_selector);
			}
			holder.mark.setMark(familyBean.getFamilyLevel(), familyBean.getBadgeName());
			holder.groupName.setText(familyBean.getFamilyName());
			holder.groupLevel.setText("帮主：" + familyBean.getFamilyManager());
		}

		
		// Hides the separator under the last row only; INVISIBLE keeps its space, and both
		// branches run because views are reused.
		if(position == families.size() - 1) {
			holder.line.setVisibility(View.INVISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private class FamilyViewHolder {
		private ImageView avatar;
		private ImageView avatarCover;
		private TextView rank;
		private FamilyMarkView mark;
		private TextView groupName;
		private TextView groupLevel;
		private View line;
	}
}
