/*
 * Shows a list of people with name, avatar, a live/offline icon and a contribution value whose
 * number is coloured with main_color. Each row view is inflated once and its child views are
 * cached in a holder stored as the view's tag. Recycled views are rebound from the list entry at
 * the position, and null entries leave the row untouched.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.HonerUserBean;

import java.util.List;

/**
 * 
 * @Description:公会支持主播适配器
 */
public class FamilySupportAdapter extends BaseAdapter {
	
	private Context context;
	private List<HonerUserBean> honorUsers;
	
	/**
	 * Shared across getView calls; it only refers to the holder of the row being bound.
	 */
	private FamilySupportHolder viewHolder;
	
	
	
	public FamilySupportAdapter(Context context,List<HonerUserBean> honorUsers) {
		this.context=context;
		this.honorUsers=honorUsers;
	}
	@Override
	public int getCount() {
		// No null guard, so the list must be non-null.
		return honorUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return honorUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			viewHolder=new FamilySupportHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.family_support_item, null);
			viewHolder.tvContribution=(TextView) convertView.findViewById(R.id.tv_contribution);
			viewHolder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.ivHead=(ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.ivLiving=(ImageView) convertView.findViewById(R.id.iv_living);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(FamilySupportHolder) convertView.getTag();
		}
		
		HonerUserBean honerUser=honorUsers.get(position);
		if(honerUser!=null){
			viewHolder.tvName.setText(honerUser.anr_nick_name);
			ImageLoader.loadImage(context,honerUser.anr_imageUrl, viewHolder.ivHead, R.drawable.img_user_icon);
			// Both branches set an image, so a recycled row never keeps the previous entry's live
			// state.
			if(honerUser.anr_is_liveing){
				viewHolder.ivLiving.setImageResource(R.drawable.on_line);
			}else{
				viewHolder.ivLiving.setImageResource(R.drawable.off_line);
			}
			
			SpannableStringBuilder builder = new SpannableStringBuilder("贡献值：");
			SpannableString value=new SpannableString(honerUser.extraValues);
			// The colour span covers the whole value, and the exclusive flags keep it from growing
			// onto text appended later.
			value.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(value);
			// BufferType.SPANNABLE keeps the text's spans, including the coloured value.
			viewHolder.tvContribution.setText(builder, TextView.BufferType.SPANNABLE);
		}
		
		return convertView;
		
	}
	
	public class FamilySupportHolder{
		private TextView tvContribution;
		private TextView tvName;
		private ImageView ivHead;
		private ImageView ivLiving;
	}

}
