/*
 * Binds a list of users to rows that each show a circular avatar and a nickname. getView inflates
 * the row layout only when no recycled view is passed in, and caches the looked-up child views in
 * a holder stored as the view's tag. It then fills the name and avatar from the entry at the row's
 * position. The list is kept by reference, so the caller's later changes to it show after
 * notifyDataSetChanged.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.FamilyAssBean;

import java.util.ArrayList;

public class FamilyAssAdapter extends BaseAdapter {

	/**
	 * Shared across calls: it holds only the holder of the row being bound at that moment, not any
	 * per-row state.
	 */
	private FamilyAssHolder viewHolder;
	private ArrayList<FamilyAssBean.AssUser> assUsers;
	private Context context;

	public FamilyAssAdapter(Context context,ArrayList<FamilyAssBean.AssUser> assUsers) {
		this.context = context;
		this.assUsers = assUsers;
	}

	@Override
	public int getCount() {
		// No null guard, so the list must be set before the list view asks for rows.
		return assUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return assUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new FamilyAssHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_family_reward_ass, null);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.img_list_item);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.text_list_item);
			viewHolder.root = (LinearLayout) convertView.findViewById(R.id.root);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups in
			// the else branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FamilyAssHolder) convertView.getTag();
		}

		viewHolder.tvName.setText(assUsers.get(position).nickname);
		// The avatar goes through ImageLoader's circle variant, with img_user_icon passed as the
		// default drawable.
		ImageLoader.loadCircleImage(context,assUsers.get(position).head_image,viewHolder.ivHead,R.drawable.img_user_icon);
		return convertView;
	}

	private class FamilyAssHolder {
		private TextView tvName;
		private ImageView ivHead;
		private LinearLayout root;
	}
}
