/*
 * Lists songs that can be requested, drawing row 0 as a header in place of its data and each later
 * row as number, name, price and a request button. Each button carries its SongBean as tag and
 * this adapter as click listener; onClick checks login and status, then goPay buys the song
 * through GoodsPayHelper.buyByVoucher. On success inside a SongActivity, a pay_id from the
 * response is returned as the activity result and the activity finishes, and refreshSongList(true)
 * is also called.
 */
package com.cydero.m95xiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.SongActivity;
import com.cydero.m95xiu.bean.SongBean;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;

import java.util.List;

public class SongListAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	private List<SongBean> songs;
	private LayoutInflater inflater;
	private SongViewHolder holder;
	private Context context;

	public SongListAdapter(Context context, List<SongBean> songs) {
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
		if(convertView == null){
			holder = new SongViewHolder();
			convertView = inflater.inflate(R.layout.song_tiem, null);
			holder.numberView = (TextView) convertView.findViewById(R.id.tv_song_number);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.nameView.setMaxLines(1);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_song_price);
			holder.actionView = (TextView) convertView.findViewById(R.id.tv_song_ok);
			convertView.setTag(holder);
		}else{
			holder = (SongViewHolder) convertView.getTag();
		}
		// songs.get(0) is never shown, so the numbers below start at 1; the header button is
		// disabled so it takes no clicks.
		if(position == 0){
			holder.numberView.setText("序号");
			holder.nameView.setText("歌名");
			holder.priceView.setText("价格");
			holder.priceView.setTextColor(context.getResources().getColor(R.color.btn_live_login));
			holder.actionView.setText("点歌");
			holder.actionView.setBackgroundResource(android.R.color.transparent);
			holder.actionView.setTextColor(context.getResources().getColor(R.color.btn_live_login));
			holder.actionView.setEnabled(false);
		}else{
			// The list index is shown as the song number, so the entry at index 3 reads "3".
			holder.numberView.setText(""+position);
			holder.nameView.setText(songs.get(position).getSong_name());
			holder.priceView.setText(songs.get(position).getPrice() + "秀币");
			holder.priceView.setTextColor(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color));
			// Status "0" gives the active request style and "1" the "已点" style; other values leave
			// the button's text and colours as the view's previous binding left them.
			if(songs.get(position).getStatus().equals("0")){
				holder.actionView.setBackgroundResource(R.drawable.song_request_selector);
				holder.actionView.setText("点歌");
				ColorStateList colorStateList= context.getResources().getColorStateList(R.drawable.tv_white_toalph50_selector);
				holder.actionView.setTextColor(colorStateList);
			}else if(songs.get(position).getStatus().equals("1")){
				holder.actionView.setBackgroundResource(R.drawable.song_request_no_clik);
				holder.actionView.setText("已点");
				holder.actionView.setTextColor(context.getResources().getColor(R.color.song_refuse));
			}
			// Tag, listener and enabled state are set on every data row because a recycled view
			// may last have been the disabled header.
			holder.actionView.setTag(songs.get(position));
			holder.actionView.setOnClickListener(this);
			holder.actionView.setEnabled(true);
		}
		return convertView;
	}

	public class SongViewHolder {
		public TextView numberView;
		public TextView nameView;
		public TextView priceView;
		public TextView actionView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_song_ok:// 点歌
			SongBean songBean = (SongBean) (v.getTag());
			// A view without a SongBean tag is ignored.
			if(songBean != null){
				if (AppPreferences.getInstance().isLogin()) {
					if(songBean.getStatus().equals("1")){//已点
						AndroidUtils.showToast(context, "你已经点过该歌曲了，请耐心等待主播处理");
					}else{
						// Id and price are strings converted with Integer.valueOf; a non-numeric
						// value throws NumberFormatException before any payment starts.
						goPay(Integer.valueOf(songBean.getId()), Integer.valueOf(songBean.getPrice()));
					}
				}else{// 未登录
					// Without login, a prompt is shown and LoginActivity is opened with no extras.
					AndroidUtils.showToast(context, R.string.live_login_title);
					AndroidUtils.startActivityWithExtras(context,LoginActivity.class, null);
				}
			}
			break;
		}
	}
	
	private void goPay(final int id, final int price) {
		GoodsPayHelper.buyByVoucher(context, id, price, new ResponseCallback() {
			@Override
			public void onResponse(boolean result, String msg, Object obj) {
				if (result) {
					AndroidUtils.showToast(context, "点歌成功");
					if (context instanceof SongActivity) {
						String pay_id = null;
						// pay_id is read from a JSONObject's "pay_id" field or taken as a plain
						// String; any other object leaves it null, which leads to the "点歌出现异常!"
						// toast.
						if(obj != null){
							if(obj instanceof JSONObject){
								pay_id = ((JSONObject)obj).optString("pay_id", (String)null);
							}else if(obj instanceof String){
								pay_id = (String) obj;
							}
							if(!TextUtils.isEmpty(pay_id)){
								//更新界面信息
								Intent it = new Intent();
								// The paid id goes back to the activity that started SongActivity
								// under the key "pay_song_id".
								it.putExtra("pay_song_id", pay_id);
								((SongActivity)context).setResult(Activity.RESULT_OK, it);
								((SongActivity)context).finish();
							}else{
								AndroidUtils.showToast(context, "点歌出现异常!");
							}
							
						}
						((SongActivity) context).refreshSongList(true);
					}
				} else {
					// On failure a message appears only for a JSONObject response, taken from its
					// "msg" field or falling back to "点歌失败"; a null obj shows nothing.
					JSONObject json = null;
					if (obj != null) {
						json = (JSONObject) obj;
					}
					if (json != null) {
						AndroidUtils.showToast(context,	json.optString("msg", "点歌失败"));
					}
				}
			}
		});
	}
}
