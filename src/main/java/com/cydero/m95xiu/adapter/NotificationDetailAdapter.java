/*
 * Renders detailed notification entries, each with a title, a time, a description, an optional
 * picture and a see-detail button. The picture is hidden when the notification has no picture URL.
 * The button becomes INVISIBLE, keeping its space, only when the notification has no link URL and
 * no attached anchor; otherwise it is shown. Rows are reused through a ViewHolder kept as the view
 * tag.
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

public class NotificationDetailAdapter extends BaseAdapter {

	private Context context;
	private List<NotificationBean> notifications;

	public NotificationDetailAdapter(Context context,
			List<NotificationBean> notifications) {
		this.notifications = notifications;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows; getItem and getView index the list without a null check.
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
		// Only a null convertView triggers inflation; any non-null view is assumed to carry a
		// ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notification_detail_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.pictureView = (ImageView) convertView
					.findViewById(R.id.iv_picture);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.detailButton = (TextView) convertView
					.findViewById(R.id.tv_see_detail);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		NotificationBean notification = notifications.get(position);
		if (notification != null) {
			holder.titleView.setText(notification.getNotificationTitle());
			holder.timeView.setText(notification.getNotificationTime());
			
			// Null and empty URLs both hide the picture with GONE, so it takes no space in the
			// row.
			if (notification.getNotificationPictureUrl() == null || notification.getNotificationPictureUrl().equals(""))
				holder.pictureView.setVisibility(View.GONE);
			else{
				// a recycled row may have had its picture hidden
				holder.pictureView.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(context, notification.getNotificationPictureUrl(), holder.pictureView, R.drawable.ic_notification_detail_defult);
			}
			// 如果有头像传入或者跳转链接传入，显示全文查看按钮
			if ((notification.getNotificationLineUrl() == null || notification.getNotificationLineUrl().equals(""))
					&& notification.getAnchorBean() == null)
				holder.detailButton.setVisibility(View.INVISIBLE);
			else
				holder.detailButton.setVisibility(View.VISIBLE);
			// The description is set for every non-null entry, whatever the picture and button
			// state.
			holder.descriptionView.setText(notification
					.getNotificationDescription());
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView titleView;
		private TextView timeView;
		private ImageView pictureView;
		private TextView descriptionView;
		private TextView detailButton;
	}

	private ViewHolder holder;
}
