/*
 * Shows requested songs with row 0 as a header and each later row giving number, song name, the
 * requester's nick and a status label. Status "2" reads as accepted, "1" as refused and any other
 * value as pending, each in its own colour. A bottom divider is shown only on the last row.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.SongBean;

import java.util.List;

public class SongRequestAdapter extends BaseAdapter {
	private List<SongBean> songs;
	private LayoutInflater inflater;
	private SongRequestViewHolder holder;
	private Context context;
	/** 点歌状态 **/
	private String status;

	public SongRequestAdapter(Context context, List<SongBean> songs) {
		this.context = context;
		this.songs = songs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.songs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new SongRequestViewHolder();
			convertView = inflater.inflate(R.layout.song_request_item, null);
			holder.numberView = (TextView) convertView.findViewById(R.id.tv_request_song_number);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_request_song_name);
			holder.nameView.setMaxLines(1);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_request_song_price);
			holder.priceView.setMaxLines(1);
			holder.actionView = (TextView) convertView.findViewById(R.id.tv_request_song_ok);
			holder.bottomLine = convertView.findViewById(R.id.v_view_bottom);
			convertView.setTag(holder);
		} else {
			holder = (SongRequestViewHolder) convertView.getTag();
		}
		// The header replaces songs.get(0), so data numbering starts at 1.
		if (position == 0) {
			holder.numberView.setText("序号");
			holder.nameView.setText("歌名");
			holder.priceView.setText("粉丝");
			holder.priceView.setTextColor(context.getResources().getColor(R.color.btn_live_login));
			holder.actionView.setText("状态");
			holder.actionView.setBackgroundResource(R.color.song_item);
			holder.actionView.setTextColor(context.getResources().getColor(R.color.btn_live_login));
		} else {
			holder.numberView.setText("" + position);
			holder.nameView.setText(songs.get(position).getSong_name());
			holder.priceView.setText(songs.get(position).getFollow_nick());
			holder.priceView.setTextColor(context.getResources().getColor(R.color.bg_tv_blue));
			this.status = songs.get(position).getStatus();
			// For status "1" the label reads "已拒绝" in normal_line_color; an unknown value such as
			// "0" falls to "待接受".
			if (status.equals("2")) {
				holder.actionView.setText("已同意");
				holder.actionView.setTextColor(context.getResources().getColor(R.color.bg_tv_blue));
			} else if (status.equals("1")) {
				holder.actionView.setText("已拒绝");
				holder.actionView.setTextColor(context.getResources().getColor(R.color.normal_line_color));
			} else {
				holder.actionView.setText("待接受");
				holder.actionView.setTextColor(context
						.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color));
			}
		}
		// Checked for every row, the header included, so a list holding a single entry shows the
		// line under its header; GONE on other rows clears it from recycled views.
		if (position == songs.size() - 1) {
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class SongRequestViewHolder {
		public TextView numberView;
		public TextView nameView;
		public TextView priceView;
		public TextView actionView;
		private View bottomLine;
	}
}
