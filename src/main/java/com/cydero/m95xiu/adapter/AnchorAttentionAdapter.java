/*
 * Binds a list of anchors to list rows, showing each anchor's head image, nickname with a
 * star-level drawable on its left, fans count, and a marker that is visible only when the anchor's
 * ID is in the followed-IDs list given at construction. Rows are recycled through a view holder
 * kept as the row view's tag, so the shared holder field only refers to the row currently being
 * bound.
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
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.util.List;

public class AnchorAttentionAdapter extends BaseAdapter {

	private Context context;
	private List<AnchorBean> anchors;
	/**
	 * Checked with contains on every bind, which is a linear scan; getView calls it without a null
	 * check, so it must be non-null whenever the anchor list has rows.
	 */
	private List<Integer >followedAnchorIds;
	private AnchorViewHolder holder;
	
	

	public AnchorAttentionAdapter(Context context, List<AnchorBean> anchors,List<Integer>myAnchorIds) {
		this.context = context;
		this.anchors = anchors;
		this.followedAnchorIds = myAnchorIds;
	}

	public int getCount() {
		return anchors == null ? 0 : anchors.size();
	}

	public Object getItem(int position) {
		return anchors.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dynamic_atten, null);
			holder = new AnchorViewHolder();
			holder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.nickNameView = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.fansCountView = (TextView) convertView.findViewById(R.id.tv_fans_value);
			convertView.setTag(holder);
		} else {
			holder = (AnchorViewHolder) convertView.getTag();
		}
		ImageLoader.loadImage(context, anchors.get(position).anr_imageUrl, holder.headIcon,R.drawable.img_user_icon);
		// Visibility is set in both branches because a recycled row still carries the marker state
		// of the anchor it showed before.
		if(followedAnchorIds.contains(anchors.get(position).anchorId)){
			holder.selectedIcon.setVisibility(View.VISIBLE);
		}else{
			holder.selectedIcon.setVisibility(View.GONE);
		}
		
		Drawable d = context.getResources().getDrawable(LevelConfig.getStarLevel(anchors.get(position).anr_lev).resId);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the star icon is
		// sized to its intrinsic width and height first.
		d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
		holder.nickNameView.setCompoundDrawables(d, null,null,null);
		holder.nickNameView.setText(anchors.get(position).anr_nick_name);
		holder.fansCountView.setText("粉丝：" + anchors.get(position).anr_attned_count);
		return convertView;
	}
	
	private class AnchorViewHolder{
		private ImageView headIcon;
		private ImageView selectedIcon;
		private TextView nickNameView;
		private TextView fansCountView;
		
	}

}
