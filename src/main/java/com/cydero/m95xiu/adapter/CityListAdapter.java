/*
 * Shows each city's name in a recycled row and, when a listener was supplied, sends taps on the
 * name view to that one shared listener. The row's position is stored as the name view's tag, so
 * the listener can read the tag and index into the same city list to find the tapped city.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.CityBean;

import java.util.List;

public class CityListAdapter extends BaseAdapter{
	private Context context;
	private List<CityBean> cities;
	private OnClickListener itemClickListener;
	private CityViewHolder holder;

	public CityListAdapter(Context context,List<CityBean>cities,OnClickListener itemClickListener){
		this.cities = cities;
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	public int getCount() {
		return cities == null ? 0 : cities.size();
	}

	public Object getItem(int position) {
		return cities == null ? null : cities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pop_same_city_item, null);
			holder = new CityViewHolder();
			holder.cityNameView = (TextView) convertView
					.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		
		holder.cityNameView.setText(cities.get(position).getCityName());
		// Re-tagged on every bind because a recycled view moves to a new position; a stale tag
		// would make the listener pick the wrong city.
		holder.cityNameView.setTag(position);
		
		// With a null listener no click handler is attached, so the name views do not react to
		// taps.
		if(itemClickListener != null){
			holder.cityNameView.setOnClickListener(itemClickListener);
		}
		
		return convertView;
	}
	
	private class CityViewHolder{
		TextView cityNameView;
	}
}
