/*
 * Shows each privilege string as one text row; getItem returns the string itself.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

import java.util.List;

public class PrivilegeAdapter extends BaseAdapter
{
	private List<String> privileges;
	private Context context;

	public PrivilegeAdapter(Context context, List<String> privileges)
	{
		this.context = context;
		this.privileges = privileges;
	}

	@Override
	public int getCount()
	{
		// privileges must be non-null; there is no empty fallback here.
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.current_privilege_item_layout, null);
		// Without a holder, the TextView is looked up on every bind, which works for fresh and
		// recycled rows alike.
		TextView privilegeView = (TextView) convertView.findViewById(R.id.tv_privilege);
		privilegeView.setText(privileges.get(position));
		return convertView;
	}

}
