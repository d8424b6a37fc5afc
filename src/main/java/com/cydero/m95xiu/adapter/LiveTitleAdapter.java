/*
 * Shows title names in recycled rows. A selected title is drawn with a fixed text color and a
 * selected background; an unselected one gets a selector background and a color state list for its
 * text. Selection lives in each TitleBean's isSelect flag, which is only read while binding, so
 * changes show up once the rows are rebound.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.TitleBean;

import java.util.List;

public class LiveTitleAdapter extends BaseAdapter {
	private Context context;
	private List<TitleBean> titles;

	private TitleViewHolder holder;

	public LiveTitleAdapter(Context context, List<TitleBean> titles) {
		this.titles = titles;
		this.context = context;
	}

	public int getCount() {
		return titles == null ? 0 : titles.size();
	}

	public Object getItem(int position) {
		return titles == null ? null : titles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pop_live_title_item, null);
			holder = new TitleViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_title_name);
			convertView.setTag(holder);
		} else {
			holder = (TitleViewHolder) convertView.getTag();
		}
		
		holder.titleText.setText(titles.get(position).getTitleName());
		// Both branches set text color and background, so a recycled row never keeps the look of
		// the title it showed before.
		if(titles.get(position).isSelect()){
			holder.titleText.setTextColor(context.getResources().getColor(R.color.get_check_repeat));
			holder.titleText.setBackgroundResource(R.drawable.btn_progrideview_selected);
		}else {
			holder.titleText.setBackgroundResource(R.drawable.btn_progrideview_selector);
			// A ColorStateList lets the unselected text color follow the view's state, such as
			// pressed, without further code here.
			ColorStateList c = context.getResources().getColorStateList(R.drawable.tv_pop_title_selector);
			holder.titleText.setTextColor(c);
		}
		
		
		return convertView;
	}
	
	private class TitleViewHolder{
		TextView titleText;
	}
}
