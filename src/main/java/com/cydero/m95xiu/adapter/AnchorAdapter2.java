/*
 * Renders anchors as rows showing an avatar, a nickname with a level star drawn to its left, an
 * optional remaining guard-time label and a live-status icon. getView inflates or reuses a row
 * through a ViewHolder stored as the view tag, then binds the AnchorBean at that position. The
 * showGuardTime flag is fixed at construction and gates whether the guard label can appear for any
 * row.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.util.List;

public class AnchorAdapter2 extends BaseAdapter {

    private Context context;
    private List<AnchorBean> anchors;
    /**
     * Fixed at construction; when false the guard-time label is hidden for every row regardless of
     * data.
     */
    private boolean showGuardTime;

    public AnchorAdapter2(Context context, List<AnchorBean> anchors, boolean showGuardTime) {
        this.context = context;
        this.anchors = anchors;
        this.showGuardTime = showGuardTime;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows. getItem and getView index the list directly, so they are
        // only called when the count is above zero.
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        return anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.normal_anchor_adapter_item, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.liveStatusView = (ImageView) convertView.findViewById(R.id.iv_living);
            holder.nickView = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.guardTimeView = (TextView) convertView.findViewById(R.id.tv_guard_time);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        AnchorBean anchor = anchors.get(position);
        // For a null entry the row is returned without rebinding, so a reused view keeps whatever
        // it showed before.
        if (anchor != null) {
            ImageLoader.loadImage(context, anchor.anr_imageUrl, holder.avatarView, R.drawable.img_user_icon);
            // Any exception from the star lookup or the drawable load is swallowed. The nickname
            // text below is still set.
            try {
            	Drawable star = context.getResources().getDrawable(LevelConfig.getStarLevel(anchor.anr_lev).resId);
            	// Bounds must be set before setCompoundDrawables, which draws with the drawable's
            	// bounds; without them the star has zero size.
            	star.setBounds(0, 0, star.getIntrinsicWidth(), star.getIntrinsicHeight());
            	holder.nickView.setCompoundDrawables(star,null,null,null);
			} catch (Exception e) {
				
			}
            holder.nickView.setText(anchor.anr_nick_name);
            // Both conditions are needed. For example, guardDaysDes "30天" with showGuardTime true
            // shows "剩余30天" ("remaining 30 days"). Empty text, or the flag off, hides the label
            // with GONE.
            if(!TextUtils.isEmpty(anchor.guardDaysDes) && showGuardTime){
            	holder.guardTimeView.setVisibility(View.VISIBLE);
            	holder.guardTimeView.setText("剩余" + anchor.guardDaysDes);
            }else{
            	holder.guardTimeView.setVisibility(View.GONE);
            }
            // A live anchor with live_mode 1 gets on_line; any other mode gets phone_living. A
            // non-live anchor gets off_line.
            if (anchor.anr_is_liveing){
            	//在直播
            	if(anchor.live_mode == 1){
            		holder.liveStatusView.setImageResource(R.drawable.on_line);
            	}else{
            		holder.liveStatusView.setImageResource(R.drawable.phone_living);
            	}
            }else{
            	holder.liveStatusView.setImageResource(R.drawable.off_line);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView avatarView;
        private ImageView liveStatusView;
        private TextView nickView;
        private TextView guardTimeView;
    }

    private ViewHolder holder;
}
