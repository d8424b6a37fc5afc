/*
 * Lists UserInfo entries as rows showing avatar, wealth-level badge, intimacy value, nickname and
 * a knight badge chosen by the user's knight value. Rows are recycled through a
 * LiveWatchViewHolder stored as the view tag, and a null entry leaves a recycled row's previous
 * content in place.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.model.UserInfo;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.AppLog;

import java.util.List;

public class GuardListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Holds only the holder of the row bound most recently; getView reassigns it on each call.
     */
    private LiveWatchViewHolder viewHolder;
    private List<UserInfo> watchers;

    public GuardListAdapter(Context context, List<UserInfo> watchers) {
        this.context = context;
        this.watchers = watchers;
    }

    public int getCount() {
        return this.watchers.size();
    }

    public Object getItem(int position) {
        return this.watchers.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Untagged views are rebuilt like fresh ones, so the cast in the else branch only meets
        // tags set by this adapter.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.live_audit_watch, null);
            this.viewHolder = new LiveWatchViewHolder();
            this.viewHolder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
            this.viewHolder.wealthView = (ImageView) convertView.findViewById(R.id.iv_wealth);
            this.viewHolder.contributeView = (TextView) convertView.findViewById(R.id.tv_contribute);
            this.viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            this.viewHolder.guardView = (ImageView) convertView.findViewById(R.id.iv_guard);
            convertView.setTag(this.viewHolder);
        } else {
            this.viewHolder = (LiveWatchViewHolder) convertView.getTag();
        }
        UserInfo user = this.watchers.get(position);
        if (user != null) {
            // The avatar is loaded with the default user icon as its placeholder.
            ImageLoader.loadImage(this.context, user.getAvatarUrl(), this.viewHolder.headView, R.drawable.img_user_icon);
            // LevelConfig maps the wealth level to an entry whose resId is the badge drawable
            // shown here.
            this.viewHolder.wealthView.setImageResource(LevelConfig.getWealthLevel(user.getWealthLevel()).resId);
            // The label is joined with the intimacy value into one string, e.g. a value of 30
            // gives "亲密值：30".
            this.viewHolder.contributeView.setText("亲密值："+ user.getIntimateValue());
            this.viewHolder.nameView.setText(user.getNickname());
            // Knight values 1 and 2 each show their own badge as the view background; any other
            // value, e.g. 0, makes the badge invisible, keeping its space, and logs the case.
            if (user.getKnight() == 1) {
                this.viewHolder.guardView.setVisibility(View.VISIBLE);
                this.viewHolder.guardView.setBackgroundResource(R.drawable.love_knight_bage);
            } else if (user.getKnight() == 2) {
                this.viewHolder.guardView.setVisibility(View.VISIBLE);
                this.viewHolder.guardView.setBackgroundResource(R.drawable.prince_charming_bage);
            } else {
                this.viewHolder.guardView.setVisibility(View.INVISIBLE);
                AppLog.info("aaaa", "LiveWatchAdapter WSGuard Knight Type is other");
            }
        }
        return convertView;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private class LiveWatchViewHolder {
        public TextView contributeView;
        public ImageView guardView;
        public ImageView headView;
        public TextView nameView;
        public ImageView wealthView;
    }
}
