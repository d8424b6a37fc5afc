/*
 * Binds notification rows in one of two modes chosen at construction. With showSystemTypes, the
 * title and icon come from the notification's type (1 system, 2 activity), and an unread badge
 * shows the count. Otherwise the title comes from the notification and the icon is loaded from its
 * picture URL through ImageLoader. Time and description are set in both modes. Rows are recycled
 * through a ViewHolder stored as the view tag.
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
import com.cydero.m95xiu.bean.NotificationBean;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	private Context context;
	private List<NotificationBean> notifications;
	/**
	 * Set from a Boolean argument, so passing null throws NullPointerException on unboxing.
	 */
	private boolean showSystemTypes = false;

	public NotificationAdapter(Context context,
			List<NotificationBean> notifications, Boolean showSystemTypes) {
		this.notifications = notifications;
		this.context = context;
		this.showSystemTypes = showSystemTypes;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to index it.
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView without a holder tag is treated like no convertView and inflated fresh.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notification_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.unreadView = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationBean notification = notifications.get(position);
		if (notification != null) {
			holder.timeView.setText(notification.getNotificationTime());
			holder.contentView.setText(notification.getNotificationDescription());
			
			if(showSystemTypes){
				// Types other than 1 and 2 get an empty title, and their icon is not set here.
				switch (notification.getNotificationNewTye()) {
				case 1:
					holder.titleView.setText("系统消息");
					holder.iconView.setImageResource(R.drawable.ic_system_notification);
					break;
				case 2:
					holder.titleView.setText("活动消息");
					holder.iconView.setImageResource(R.drawable.ic_party_notification);
					break;
				default:
					holder.titleView.setText("");
					break;
				}
				//判断未读消息数目，更新
				if(notifications.get(position).getUnReadCount() > 0){
					// For example, an unread count of 5 shows the badge "5"; a count of zero or
					// less hides it with GONE. In the non-system mode the badge is not touched.
					holder.unreadView.setVisibility(View.VISIBLE);
					holder.unreadView.setText(notifications.get(position).getUnReadCount() + "");
				}else{
					holder.unreadView.setVisibility(View.GONE);
				}
			}else{
				holder.titleView.setText(notification.getNotificationTitle());
				ImageLoader.loadImage(context, notification.getNotificationPictureUrl(), holder.iconView, R.drawable.img_user_icon);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView titleView;
		private TextView timeView;
		private ImageView iconView;
		private TextView contentView;
		private TextView unreadView;
	}

	private ViewHolder holder;
}
