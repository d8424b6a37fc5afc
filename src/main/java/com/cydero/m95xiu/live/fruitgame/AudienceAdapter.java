/*
 * Shows each FruitAudience as a row with avatar, nickname, wealth-level icon and an optional VIP
 * badge, and opens a LiveChatMenuDialog when a row's user area is tapped. The adapter keeps the
 * list it was given rather than a copy, so the owner changes that list and then calls
 * notifyDataSetChanged. totalCount is a separate counter kept by the owner and clamped at zero;
 * getCount does not use it. Each bound row stores its audience in the user layout's tag, so the
 * one shared onClick can read it back, and dialogShowing keeps a second dialog from opening until
 * the first is dismissed.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LiveChatMenuDialog;
import com.cydero.m95xiu.View.LiveChatMenuDialog.ChatMenuListener;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.VipManager;

import java.util.List;

public class AudienceAdapter extends BaseAdapter implements OnClickListener {
	private Context context;
	private List<FruitAudience> audiences;
	/**
	 * Reused across getView calls, so it only refers to the holder of the row being bound at that
	 * moment.
	 */
	private ViewHolder holder;
	private int totalCount;
	private boolean dialogShowing;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int count) {
		// Negative input is stored as 0, so removing from an already empty count (0 - 1 = -1)
		// leaves it at 0.
		this.totalCount = count > 0 ? count : 0;
	}

	public AudienceAdapter(Context context, List<FruitAudience> audiences) {
		this.context = context;
		this.audiences = audiences;
		totalCount = 0;
	}

	@Override
	public int getCount() {
		return audiences.size();
	}

	@Override
	public Object getItem(int position) {
		return audiences.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and caches its child views in a ViewHolder kept as the
		// row's tag; a recycled row takes the holder back from that tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.live_fruit_game_audience_layout_item, null);
			holder.userInfoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_user_info);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip_type);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_audience_name);
			holder.wealthIcon = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
			// Only the getTag line belongs to the else above, so binding from here runs for both
			// new and recycled rows.
			FruitAudience audience = audiences.get(position);
			if(null != audience){
				holder.userInfoLayout.setOnClickListener(this);
				// Rebinding overwrites the tag of a recycled row, so a tap reports the audience
				// now shown there rather than the one it showed before.
				holder.userInfoLayout.setTag(audience);
				ImageLoader.loadImage(context, audience.getHeadImage(), holder.avatarView, R.drawable.img_user_icon);
				holder.nameView.setText(audience.getNickname());
				holder.wealthIcon.setImageResource(LevelConfig.getWealthLevel(audience.getWealthLevel()).resId);
				// Levels 1, 2 and 3 show the matching VipManager icon; any other level hides the
				// badge, which also clears a badge left over on a recycled row.
				switch(audience.getVipLevel()) {
	                case 1:
	                    holder.vipIcon.setVisibility(View.VISIBLE);
	                    holder.vipIcon.setImageResource(VipManager.getInstance().getVipIcon(1));
	                    break;
	                case 2:
	                    holder.vipIcon.setVisibility(View.VISIBLE);
	                    holder.vipIcon.setImageResource(VipManager.getInstance().getVipIcon(2));
	                    break;
	                case 3:
	                    holder.vipIcon.setVisibility(View.VISIBLE);
	                    holder.vipIcon.setImageResource(VipManager.getInstance().getVipIcon(3));
	                    break;
	                default:
	                	holder.vipIcon.setVisibility(View.GONE);
	                	break;
	            }
			}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		FruitAudience audience = (FruitAudience) v.getTag();
		// The host context must implement ChatMenuListener, because it receives the menu's
		// callbacks; otherwise the tap does nothing.
		if(!dialogShowing && audience != null && context instanceof ChatMenuListener){
			LiveChatMenuDialog menuDialog = new LiveChatMenuDialog(context, audience, (ChatMenuListener) context);
			dialogShowing = true;
			// Clearing the flag on dismiss lets the next tap open a new dialog.
			menuDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogShowing = false;
				}
			});
			menuDialog.show();
		}
	}
	
	public class ViewHolder{
		private RelativeLayout userInfoLayout;
		private ImageView avatarView;
		private ImageView vipIcon;
		private TextView nameView;
		private ImageView wealthIcon;
	}

}
