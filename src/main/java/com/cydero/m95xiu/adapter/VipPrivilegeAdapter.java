/*
 * Lists privilege strings for a single VIP tier fixed at construction. vipLevel picks the text
 * color and leading badge shared by every row: 1 the normal style, 2 the super style, 3 the dvip
 * style. Each badge is set with AndroidUtils.dpToPx(10.0F) as padding between badge and text. For
 * any other level only the text is set.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.List;

public class VipPrivilegeAdapter extends BaseAdapter
{
	private Context context;
	private List<String> privileges;
	/**
	 * Read on every bind; it is the same for all rows because it is only set in the constructor.
	 */
	private int vipLevel;

	public VipPrivilegeAdapter(Context context, List<String> privileges, int vipLevel)
	{
		this.context = context;
		this.privileges = privileges;
		this.vipLevel = vipLevel;
	}

	@Override
	public int getCount()
	{
		return privileges.size();
	}

	@Override
	public Object getItem(int position)
	{

		return privileges.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.privilege_vip_item, null);
		String content = privileges.get(position);
		// Looked up on each bind, since the view is recycled without a holder tag.
		TextView vipView = (TextView) convertView.findViewById(R.id.tv_vip);
		switch (vipLevel)
		{
		case 1: // 普通vip
			vipView.setTextColor(context.getResources()
					.getColor(R.color.normal_vip_color));
			Drawable normalVip = context.getResources()
					.getDrawable(R.drawable.vip_start);
			// Bounds are needed before setCompoundDrawables, or the badge draws with zero size;
			// the same applies to the other two cases.
			normalVip.setBounds(0, 0, normalVip.getIntrinsicWidth(),
					normalVip.getIntrinsicHeight());
			vipView.setCompoundDrawablePadding(AndroidUtils.dpToPx(10.0F));
			vipView.setCompoundDrawables(normalVip, null, null, null);
			break;
		case 2: // Super vip
			vipView.setTextColor(context.getResources().getColor(R.color.svip_color));
			Drawable superVip = context.getResources()
					.getDrawable(R.drawable.svip_start);
			superVip.setBounds(0, 0, superVip.getIntrinsicWidth(),
					superVip.getIntrinsicHeight());
			vipView.setCompoundDrawablePadding(AndroidUtils.dpToPx(10.0F));
			vipView.setCompoundDrawables(superVip, null, null, null);
			break;
		case 3:
			vipView.setTextColor(context.getResources().getColor(R.color.dvip_color));
			Drawable dvip = context.getResources().getDrawable(R.drawable.dvip_start);
			dvip.setBounds(0, 0, dvip.getIntrinsicWidth(), dvip.getIntrinsicHeight());
			vipView.setCompoundDrawablePadding(AndroidUtils.dpToPx(10.0F));
			vipView.setCompoundDrawables(dvip, null, null, null);
			break;
		default:
			break;
		}
		// Set after the switch, so the text appears for every level, including unmatched ones.
		vipView.setText(content);

		return convertView;
	}
}
