/*
 * Shows a fixed header view at position 0, followed by one row per anchor in items. Because of the
 * header, list positions run one ahead of item indexes. getCount adds one for the header. getView
 * returns headView unchanged for position 0 and otherwise binds the AnchorBean at position - 1
 * into a recycled or new row, setting the avatar, a star-decorated nickname and a live icon.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.MineHeadView;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.util.List;

public class MineAnchorAdapter extends BaseAdapter
{
	private List<Object> items;
	private Context context;
	/**
	 * Returned directly as row 0; it never goes through inflation or a ViewHolder.
	 */
	private MineHeadView headView;
	private ViewHolder holder;

	public MineAnchorAdapter(Context context, List<Object> items, MineHeadView headView)
	{
		this.context = context;
		this.items = items;
		this.headView = headView;
	}

	private class ViewHolder
	{
		private ImageView avatarView;
		private ImageView liveView;
		private TextView nickView;
	}

	@Override
	public int getCount()
	{
		// Always one more than the data size. A null list still gives one row, the header, and
		// three anchors give 4.
		return items == null ? 1 : items.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The header ignores convertView.
		if (position == 0)
			return headView;
		else
		{
			// A convertView with no ViewHolder tag is inflated fresh instead of cast.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.normal_anchor_adapter_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.liveView = (ImageView) convertView.findViewById(R.id.iv_living);
				holder.nickView = (TextView) convertView.findViewById(R.id.tv_nick_name);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			// The shift accounts for the header, so position 1 reads items[0]. Elements must be
			// AnchorBean or null.
			AnchorBean bean = (AnchorBean) items.get(position - 1);
			if (bean != null)
			{
				ImageLoader.loadImage(context, bean.anr_imageUrl, holder.avatarView,
						R.drawable.img_user_icon);
				Drawable star = context.getResources().getDrawable(
						LevelConfig.getStarLevel(bean.anr_lev).resId);
				// Bounds must be set before setCompoundDrawables, or the star draws with zero
				// size.
				star.setBounds(0, 0, star.getIntrinsicWidth(), star.getIntrinsicHeight());
				holder.nickView.setCompoundDrawables(star, null, null, null);
				holder.nickView.setText(bean.anr_nick_name);
				if (bean.anr_is_liveing)
					holder.liveView.setImageResource(R.drawable.on_line);
				else
					holder.liveView.setImageResource(R.drawable.off_line);
			}
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
