/*
 * Backs a ListView of UserInfo2 entries with four row layouts, chosen by whether a user has a
 * badge and whether the row is first. getView asks getItemViewType for the type, then inflates or
 * reuses a row with the matching holder. It hands that row to bindItem, which fills in the name,
 * avatar, badge and level icons. The last row is not drawn as a user: it shows how many of
 * maxCount are left out of the list, so its text depends on the value last given to setMaxCount.
 */
package com.cydero.m95xiu.phive.b;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.CircleImageView;
import com.cydero.m95xiu.View.NewBadgeView;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.VipManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class AudienceAdapter extends BaseAdapter {

    /**
     * Held weakly, so the adapter alone does not keep the Context alive; each use reads it through
     * get(), which yields null once the Context is collected.
     */
    private WeakReference<Context> contextRef;
    private List<UserInfo2> users;
    /**
     * Total audience size that bindItem compares with the list size; stays 0 until setMaxCount is
     * called.
     */
    private int maxCount;

    public void setMaxCount(int maxCount) {
        // Negative input is clamped, so -5 is stored as 0, and with 0 the hidden-count text is
        // always empty.
        this.maxCount = maxCount <= 0 ? 0 : maxCount;
    }

    public AudienceAdapter(Context context, List<UserInfo2> items) {
        this.contextRef = new WeakReference<>(context);
        this.users = items;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four values getItemViewType can return (0 to 3), so ListView keeps a
        // separate recycle pool for each layout.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for a badge row, 1 for a plain row, 2 for a badge row at position 0 and 3
        // for a plain row at position 0; a badged user at position 4 gets type 0.
        UserInfo2 item = users.get(position);
        if (!TextUtils.isEmpty(item.getBadge())) {
            return position == 0 ? 2 : 0;
        } else {
            return position == 0 ? 3 : 1;
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only passes back a convertView that was built for the same view type, so each
        // case can cast the tag to the holder class that case created.
        switch (getItemViewType(position)) {
            case 0: {
                AudienceBadgeHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.phone_audience_one_item, null);
                    holder = new AudienceBadgeHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (AudienceBadgeHolder) convertView.getTag();
                }
                bindItem(position, holder);
            }
            break;
            case 1: {
                AudienceSimpleHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.phone_audience_two_item, null);
                    holder = new AudienceSimpleHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (AudienceSimpleHolder) convertView.getTag();
                }
                bindItem(position, holder);
            }
            break;
            case 2: {
                AudienceBadgeHolder holder;
                if (convertView == null) {
                    // Position 0 gets its own first-row layout but the same holder class as type
                    // 0; case 3 does the same for plain rows.
                    convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.phone_audience_one_item_first, null);
                    holder = new AudienceBadgeHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (AudienceBadgeHolder) convertView.getTag();
                }
                bindItem(position, holder);
            }
            break;
            case 3: {
                AudienceSimpleHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.phone_audience_two_item_firsr, null);
                    holder = new AudienceSimpleHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (AudienceSimpleHolder) convertView.getTag();
                }
                bindItem(position, holder);
            }
            break;
        }
        return convertView;
    }

    /**
     * Caches the child views that every layout shares, so binding does not repeat findViewById on
     * each scroll.
     */
    static class AudienceHolder {
        private View itemView;
        private CircleImageView avatar;
        private TextView nameText;
        private ImageView classIcon1;
        private ImageView classIcon2;
        private ImageView classIcon3;
        private ImageView backIcon;
        private RelativeLayout infoLayout;
        private TextView lastText;

        public AudienceHolder(View view) {
            itemView = view;
            avatar = (CircleImageView) view.findViewById(R.id.iv_audience);
            nameText = (TextView) view.findViewById(R.id.tv_audience_name);
            classIcon1 = (ImageView) view.findViewById(R.id.iv_class1);
            classIcon2 = (ImageView) view.findViewById(R.id.iv_class2);
            classIcon3 = (ImageView) view.findViewById(R.id.iv_class3);
            backIcon = (ImageView) view.findViewById(R.id.iv_back);
            infoLayout = (RelativeLayout) view.findViewById(R.id.rl_info);
            lastText = (TextView) view.findViewById(R.id.tv_audience_last);
        }
    }

    static class AudienceSimpleHolder extends AudienceHolder {
        public AudienceSimpleHolder(View view) {
            super(view);
        }
    }

    static class AudienceBadgeHolder extends AudienceHolder {
        /**
         * Only looked up in the badge layouts used for types 0 and 2.
         */
        private NewBadgeView badge;

        public AudienceBadgeHolder(View view) {
            super(view);
            badge = (NewBadgeView) view.findViewById(R.id.view_new_badge);
        }
    }

    /**
     * Every branch sets the visibility of both lastText and infoLayout, because a recycled row may
     * last have been bound through the other branch.
     */
    private void bindItem(int position, AudienceHolder holder) {
        UserInfo2 user = users.get(position);
        // 最后一项显示未列出的观众人数
        if (position == users.size() - 1) {
            // The user at the last position is not displayed; only the count text is.
            holder.lastText.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.GONE);
            // For example, maxCount 120 with 20 users gives diff 100 and the text 还有100人淹没在人群中...;
            // when maxCount is not above the list size, the text is cleared.
            int diff = maxCount - users.size();
            diff = diff <= 0 ? 0 : diff;
            if (diff > 0) {
                holder.lastText.setText("还有" + diff + "人淹没在人群中...");
            } else {
                holder.lastText.setText("");
            }
        } else {
            holder.lastText.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(contextRef.get(), user.getAvatarUrl(), holder.avatar, R.drawable.img_user_icon);
            holder.nameText.setText(user.getNickname());
            // The badge is only filled when the row was built with a badge holder; types 0 and 2
            // are chosen exactly when the badge is non-empty, so both checks agree for rows that
            // come from getView.
            if (!TextUtils.isEmpty(user.getBadge()) && holder instanceof AudienceBadgeHolder) {
                ((AudienceBadgeHolder) holder).badge.setFromPhoneLive(true);
                ((AudienceBadgeHolder) holder).badge.setUser(user);
            }
            // VIP types 1 to 3 put the VIP icon in classIcon1 and the wealth-level icon in
            // classIcon2; any other value shows only the wealth level, in classIcon1, and hides
            // classIcon2.
            switch (user.getVipType()) {
                case 1:
                    holder.classIcon1.setVisibility(View.VISIBLE);
                    holder.classIcon1.setImageResource(VipManager.getInstance().getVipIcon(1));
                    holder.classIcon2.setImageResource(LevelConfig.getWealthLevel(user.getWealthLev()).resId);
                    holder.classIcon2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.classIcon1.setVisibility(View.VISIBLE);
                    holder.classIcon1.setImageResource(VipManager.getInstance().getVipIcon(2));
                    holder.classIcon2.setImageResource(LevelConfig.getWealthLevel(user.getWealthLev()).resId);
                    holder.classIcon2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.classIcon1.setVisibility(View.VISIBLE);
                    holder.classIcon1.setImageResource(VipManager.getInstance().getVipIcon(3));
                    holder.classIcon2.setImageResource(LevelConfig.getWealthLevel(user.getWealthLev()).resId);
                    holder.classIcon2.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.classIcon1.setVisibility(View.VISIBLE);
                    holder.classIcon2.setVisibility(View.GONE);
                    holder.classIcon1.setImageResource(LevelConfig.getWealthLevel(user.getWealthLev()).resId);
                    break;
            }
        }
    }

}
