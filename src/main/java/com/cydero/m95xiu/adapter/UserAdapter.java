/*
 * Lists users as rows of avatar, nickname, VIP badge and wealth-level icon, each drawn from an
 * AnchorBean. getView reuses rows through a ViewHolder stored as the view tag. It sets every field
 * on every call, so a recycled row shows only the current user's data.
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
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.util.List;

public class UserAdapter extends BaseAdapter {

	private Context context;
	private List<AnchorBean> anchors;

	public UserAdapter(Context context, List<AnchorBean> anchors) {
		this.context = context;
		this.anchors = anchors;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows. A null element, though, throws in getView, which
		// dereferences each entry without a check.
		return anchors == null ? 0 : anchors.size();
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.normal_user_adapter_item, null);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.wealthView = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
			holder.nickView = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.vipIconView = (ImageView) convertView.findViewById(R.id.iv_vip);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		ImageLoader.loadImage(context, anchors.get(position).anr_imageUrl, holder.avatarView, R.drawable.img_user_icon);
		// vipType 1 maps to the vip badge and 2 to the svip badge. Any other value gets no_vip, so
		// the icon is always replaced on reuse.
		switch (anchors.get(position).vipType) {
			case 1:
				holder.vipIconView.setImageResource(R.drawable.ic_vip_smaller);
				break;
			case 2:
				holder.vipIconView.setImageResource(R.drawable.ic_svip_smaller);
				break;
			default:
				holder.vipIconView.setImageResource(R.drawable.no_vip);
				break;
		}
		holder.nickView.setText(anchors.get(position).anr_nick_name);
		// LevelConfig maps wealth_lev to a drawable whose resId is shown as the wealth icon.
		holder.wealthView.setImageResource(LevelConfig.getWealthLevel(anchors.get(position).wealth_lev).resId);
		return convertView;
	}

	private ViewHolder holder;

	private class ViewHolder {
		private ImageView avatarView;
		private ImageView wealthView;
		private TextView nickView;
		private ImageView vipIconView;
	}
}
