/*
 * Fills a GridView of menu entries from a list of NormalMenuBean, choosing one of two layouts from
 * each bean's item type and recycling views through a holder kept in the view's tag. Download-type
 * entries get a progress view sized to one grid column. When such an entry is a remote unit
 * showing the m95_ddz_game drawable and getDdzProcess() is downloading, getView attaches a
 * DownloadProgressListener to it. That listener redraws the progress view as DownloadBean updates
 * arrive and, once a download ends, hides it and calls notifyDataSetChanged so getView
 * re-evaluates the download state. After the type-specific binding, a corner tag image is chosen
 * from the menu drawable.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TasksCompletedView;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.db.bean.DownloadBean;
import com.cydero.m95xiu.reciver.DownloadReceiver;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.List;

/**
 * 功能菜单适配器
 * 
 */
public class MenuGridAdapter extends BaseAdapter {

	private Context context;
	private List<NormalMenuBean> menus;
	/**
	 * Holder of the view being bound; getView reassigns it on every call before using it.
	 */
	private MenuViewHolder holder;
	/**
	 * Read only for its column count when sizing the download progress view.
	 */
	private GridView gridView;

	public MenuGridAdapter(Context context, List<NormalMenuBean> menus, GridView gridView) {
		this.context = context;
		this.menus = menus;
		this.gridView = gridView;
	}

	@Override
	public int getItemViewType(int position) {

		// The enum ordinal is the view type, giving values from 0 to getViewTypeCount() minus 1,
		// so a recycled convertView comes from a row of the same type and its tag holds the
		// matching holder.
		return menus.get(position).getItemType().ordinal();
	}

	@Override
	public int getViewTypeCount() {
		// Counts the ItemType constants, so adding a constant widens the range of view types with
		// no other change here.
		return NormalMenuBean.ItemType.class.getEnumConstants().length;
	}

	@Override
	public int getCount() {
		// A null list is reported as empty.
		return menus == null ? 0 : menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus == null ? null : menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NormalMenuBean.ItemType type = menus.get(position).getItemType();
		switch (type) {
		case NORMAL:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_live_box, null);
				holder = new MenuViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_box_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_box_name);
				holder.tagView = (ImageView) convertView.findViewById(R.id.iv_box_tag);
				convertView.setTag(holder);
			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			holder.iconView.setImageResource(menus.get(position).getMenuResId());
			holder.nameView.setText(menus.get(position).getMenuName());
			holder.tagView.setVisibility(View.GONE);
			break;
		case DOWNLOAD: {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_live_box_download, null);
				holder = new MenuViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_box_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_box_name);
				holder.tagView = (ImageView) convertView.findViewById(R.id.iv_box_tag);
				holder.progressView = (TasksCompletedView) convertView.findViewById(R.id.tcv_complete);
				// Sized once at inflation: height from the live_box_item_high dimension, width the
				// screen width divided by the column count, e.g. a 1080-pixel screen with 4
				// columns gives 270.
				int height = context.getResources().getDimensionPixelOffset(R.dimen.live_box_item_high);
				int width = AndroidUtils.getScreenWidth(context) / gridView.getNumColumns();
				ViewGroup.LayoutParams lp = holder.progressView.getLayoutParams();
				lp.height = height;
				lp.width = width;
				holder.progressView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			holder.iconView.setImageResource(menus.get(position).getMenuResId());
			holder.nameView.setText(menus.get(position).getMenuName());
			holder.tagView.setVisibility(View.GONE);
			// Only a remote unit whose icon is m95_ddz_game is tracked; other download entries
			// keep their progress view as inflated.
			if (menus.get(position).isRemoteUnit()
					&& menus.get(position).getMenuResId() == (R.drawable.m95_ddz_game)) {
				if (LokApp.getInstance().getMainActivity().getDdzProcess().isDownloading()) {
					// Each binding creates a new listener tied to the current holder's progress
					// view, so the one stored on the bean is removed first to keep a single
					// listener per entry across repeated getView calls.
					if (menus.get(position).getUpdateListener() != null) {
						LokApp.getInstance().getMainActivity().getDdzProcess()
								.removeDownloadListener(menus.get(position).getUpdateListener());
					}
					DownloadProgressListener listener = new DownloadProgressListener(holder.progressView, this);
					LokApp.getInstance().getMainActivity().getDdzProcess().addDownloadListener(listener);
					menus.get(position).setUpdateListener(listener);
					holder.progressView.setVisibility(View.VISIBLE);
				} else {
					// With no download running, the listener stored on the bean is detached and
					// the progress view hidden.
					if(menus.get(position).getMenuResId() == R.drawable.m95_ddz_game){
						LokApp.getInstance().getMainActivity().getDdzProcess()
						.removeDownloadListener(menus.get(position).getUpdateListener());
					}
					holder.progressView.setVisibility(View.GONE);
				}
			}
			break;
		}
		default:
			break;
		}
		// Runs for every type and overrides the tag visibility set in the branches: find_niu_game
		// gets the hot badge, find_one_buy and m95_ddz_game get the new badge, and every other
		// drawable hides the tag.
		if (menus.get(position).getMenuResId() == R.drawable.find_niu_game) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setImageResource(R.drawable.box_guess_egg_hot);
		} else if (menus.get(position).getMenuResId() == R.drawable.find_one_buy
				|| menus.get(position).getMenuResId() == R.drawable.m95_ddz_game) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setImageResource(R.drawable.box_niu_new);
		} else {
			holder.tagView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Redraws one progress view from download updates; the adapter reference lets the grid be
	 * rebound when a download finishes.
	 */
	public static class DownloadProgressListener implements DownloadReceiver.DownloadListener {

		private TasksCompletedView progressView;
		private BaseAdapter adapter;

		public DownloadProgressListener(TasksCompletedView progressView, BaseAdapter adapter) {
			this.progressView = progressView;
			this.adapter = adapter;
		}

		@Override
		public void onDownloadChanged(DownloadBean download) {
			if (null != download && progressView != null) {
				switch (download.state) {
				// 下载中：显示进度
				case 0:
				case 1:
				case 2:
				case 3: {
					if (!progressView.isShown()) {
						progressView.setVisibility(View.VISIBLE);
					}
					// completeSize is divided as a float, so 512 of 2048 gives 0.25, times 100 is
					// 25, and intValue truncates any fraction, e.g. 33.3 becomes 33.
					int p = Float.valueOf(((float) download.completeSize / download.totalSize) * 100).intValue();
					progressView.setProgress(p);
				}
					break;
				// 下载结束：隐藏进度
				case 4:
				case 6:
				case 7:
				case 8:
					progressView.setVisibility(View.GONE);
					// Only the download whose id is 4351 detaches this listener from
					// getDdzProcess(); for other ids it keeps receiving updates.
					if (download.id == 4351) {
						LokApp.getInstance().getMainActivity().getDdzProcess()
								.removeDownloadListener(this);
					}
					// Rebinding the grid makes getView check again whether the download is running
					// and hide or reattach the progress view.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Views of one grid cell; progressView is set only when the DOWNLOAD layout is inflated.
	 */
	private class MenuViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public ImageView tagView;
		public TasksCompletedView progressView;
	}
}
