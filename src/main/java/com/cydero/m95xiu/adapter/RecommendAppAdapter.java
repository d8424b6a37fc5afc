/*
 * Lists recommended apps with a download button whose text and style follow each bean's download
 * status: 1 shows downloading, 2 shows installed, and both disable the button, while any other
 * value shows an enabled download action. Installed app names are read once at construction, and a
 * bean whose name matches one of them is marked status 2 when bound. Tapping the button starts
 * DownloadRecommdAppService with the bean, marks beans with the same ID as status 1 and records
 * the bean as pending. A broadcast receiver, registered with the first pending download, resets
 * the status to 0 on completion.
 */
package com.cydero.m95xiu.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.m95xiu.util.LiveUtil;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.RecommdAppBean;
import com.cydero.m95xiu.server.DownloadRecommdAppService;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RecommendAppAdapter extends BaseAdapter implements OnClickListener{
	/**
	 * Built by splitting on commas the single string LiveUtil returns; entries are compared by
	 * exact string equality with each app's name.
	 */
	ArrayList<String> installedAppNames;
	private List<RecommdAppBean> apps;
	private Context context;
	private DownloadViewHolder holder;
	/**
	 * Beans whose download has started and whose completion broadcast has not yet been handled.
	 */
	private Set<RecommdAppBean> pendingApps;

	public RecommendAppAdapter(Context context,List<RecommdAppBean> apps){
		this.apps = apps;
		this.context = context;
		installedAppNames = new ArrayList<String>(Arrays.asList(LiveUtil.getInstalledAppNames(context).split(",")));
		pendingApps =new HashSet<RecommdAppBean>();
	}

	public int getCount() {
		return apps ==null ? 0 : apps.size();
	}

	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new DownloadViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.recommd_app_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_app_content);
			holder.sizeView = (TextView) convertView.findViewById(R.id.tv_app_size);
			holder.downloadButton = (TextView) convertView.findViewById(R.id.tv_app_download);
			convertView.setTag(holder);
		}else {
			holder = (DownloadViewHolder) convertView.getTag();
		}
		
		RecommdAppBean app = apps.get(position);
		if(app != null){
			holder.nameView.setText(app.getRecAppName());
			ImageLoader.loadImage(context, app.getRecAppImageUrl(), holder.iconView, R.drawable.img_user_icon);
			holder.contentView.setText(app.getRecAppDecri());
			holder.sizeView.setText(app.getRecAppSize());
			
			//遍历所有已安装的应用List
			if(installedAppNames !=null && installedAppNames.size()>0){
				// The match writes status 2 into the bean itself, so it sticks across rebinds.
				// Because this list is fixed at construction, an app installed later is not
				// detected here.
				for(String s: installedAppNames){
					if(s.equals(app.getRecAppName())){
						app.setDownloadStatus(2);
					}
				}
			}
			// The default case is written first, but Java chooses the case by value, so 0 or any
			// value other than 1 and 2 reaches it.
			switch (app.getDownloadStatus()) {
			default:
				holder.downloadButton.setText("下载");
				holder.downloadButton.setTextColor(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color));
				// Each branch resets text, color, background, compound drawable and enabled state,
				// so a recycled button never keeps another app's look.
				holder.downloadButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_main_color_empty));
				Drawable icon = context.getResources().getDrawable(R.drawable.download_recommd_app_selector);
				icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
				holder.downloadButton.setCompoundDrawables(icon,null,null,null);
				holder.downloadButton.setEnabled(true);
				break;
			case 1:
				holder.downloadButton.setText("下载中");
				holder.downloadButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				holder.downloadButton.setTextColor(context.getResources().getColor(R.color.gray_1));
				holder.downloadButton.setCompoundDrawables(null, null, null, null);
				holder.downloadButton.setEnabled(false);
				break;
			case 2:
				holder.downloadButton.setText("已安装");
				holder.downloadButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				holder.downloadButton.setTextColor(context.getResources().getColor(R.color.gray_1));
				holder.downloadButton.setCompoundDrawables(null, null, null, null);
				holder.downloadButton.setEnabled(false);
				break;
			}
			// The bean is stored on the button so onClick can recover which app was tapped, even
			// after the row is recycled.
			holder.downloadButton.setTag(app);
			holder.downloadButton.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_app_download:
			RecommdAppBean app = (RecommdAppBean) v.getTag();
			if(app != null){
				startDownload(app);
			}else {
				AndroidUtils.showToast(context, "下载失败");
			}
			break;
		default:
			break;
		}
	}

	private void startDownload(RecommdAppBean app) {
		// This toast appears before validation, so a bean without a name or URL shows it and then
		// the failure toast.
		Toast.makeText(context, "下载应用", Toast.LENGTH_SHORT).show();
		if(app.getRecAppName() != null && !app.getRecAppName().equals("") && app.getRecAppDownloadUrl() != null && !app.getRecAppDownloadUrl().equals("")){
			Intent downloadIntent = new Intent(context,DownloadRecommdAppService.class);
			downloadIntent.putExtra("download_bean", app);
			context.startService(downloadIntent);
			updateDownloadStatus(app,true);
			// A single receiver is registered while downloads are pending, and it unregisters
			// itself once pendingApps becomes empty.
			if(pendingApps.isEmpty()){
				DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.cydero.m95xiu.server.downloadCompleteReceiver");
				context.registerReceiver(receiver, filter);
			}
			// The bean is added only after the emptiness check, so the receiver is registered once
			// per run of downloads. For example, a first tap finds the set empty, registers and
			// adds the bean; a second app tapped meanwhile finds one entry and only adds.
			pendingApps.add(app);
		} else {
			AndroidUtils.showToast(context, "下载失败");
		}
	}

	/**
	 * Scans every bean, and for each one whose ID equals the given bean's ID it sets status 1 when
	 * starting or 0 when finished. It writes the bean back at the index found by indexOf and calls
	 * notifyDataSetChanged once per match, so the buttons rebind with the new state.
	 */
	private void updateDownloadStatus(RecommdAppBean app,boolean isDownload) {
		if(app != null){
			Iterator<RecommdAppBean> iterator = apps.iterator();
			while(iterator.hasNext()){
				RecommdAppBean temp = iterator.next();
				if(app.getRecAppID() == temp.getRecAppID()){
					int index = apps.indexOf(temp);
					if(isDownload){
						temp.setDownloadStatus(1);
					}else {
						temp.setDownloadStatus(0);
					}
					apps.set(index, temp);
					notifyDataSetChanged();
				}
			}
		}else {
			AndroidUtils.showToast(context, "下载失败");
		}
	}

	//下载View 的 ViewHolder
	private class DownloadViewHolder{
		private TextView nameView;
		private ImageView iconView;
		private TextView contentView;
		private TextView sizeView;
		private TextView downloadButton;
	}
	//下载完成后的BroadcastReceiver
	class DownloadCompleteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				Bundle extras = intent.getExtras();
				RecommdAppBean app =(RecommdAppBean) extras.getSerializable("download_bean");
				// The status is reset before the pending set is updated, so the row returns to its
				// download state even when the bean was not tracked as pending.
				updateDownloadStatus(app,false);
				// Pending apps are matched by ID, because the bean in the broadcast is a
				// deserialized copy.
				if(pendingApps!=null && app != null){
					boolean removed = false;
					Iterator<RecommdAppBean> pending = pendingApps.iterator();
					while(pending.hasNext()){
						if(pending.next().getRecAppID() == app.getRecAppID()){
							pending.remove();
							removed = true;
						}
					}
					// The receiver unregisters only when this broadcast actually removed an entry
					// and nothing is left pending, which lets the next download register a fresh
					// receiver.
					if(removed && pendingApps.size() ==0){
						context.unregisterReceiver(this);
						pendingApps.clear();
					}
				}
			}
		}
	}
}
