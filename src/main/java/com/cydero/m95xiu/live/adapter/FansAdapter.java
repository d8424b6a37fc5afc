/*
 * Backs an expandable list of fan ranking boards: each RankBoard is a group whose header is a
 * TextView built in code, and each RankUser is a child row. An empty or missing user list still
 * reports one child, and getChild returns null for that slot, which getChildView shows as a "no
 * data" text. Child rows are recycled through a FansRankViewHolder kept as the view tag. A click
 * on a filled row opens that user's profile.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RankUser;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.List;

public class FansAdapter extends BaseExpandableListAdapter {

    /**
     * May be null; getGroupCount then reports zero groups.
     */
    private List<RankBoard> groups;

    private Context context;
    private FansRankViewHolder viewHolder;


    public FansAdapter(Context context, List<RankBoard> items) {
        this.groups = items;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;

    }


    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups.get(groupPosition) != null && groups.get(groupPosition).getRankUsers() != null) {
            // Reserves one child slot for an empty board, e.g. a board with 0 users reports 1
            // child and a board with 4 users reports 4.
            return groups.get(groupPosition).getRankUsers().size() == 0 ? 1 : groups.get(groupPosition).getRankUsers().size();
        } else {
            return 1;
        }

    }


    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition) != null ? groups.get(groupPosition) : null;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groups == null || groups.size() <= groupPosition) {
            return null;
        }
        // Returns null when the board, its user list or the index is missing, e.g. childPosition 0
        // on an empty board, which is the placeholder slot counted by getChildrenCount.
        return groups.get(groupPosition) != null && groups.get(groupPosition).getRankUsers() != null && groups.get(groupPosition).getRankUsers().size() > childPosition ? groups.get(groupPosition).getRankUsers().get(childPosition) : null;
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A new header view is built on every call and convertView is ignored, with 16dp left and
        // top padding and 6dp bottom padding.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);
        int leftPadding = AndroidUtils.dpToPx(16);
        int topPadding = AndroidUtils.dpToPx(16);
        int bottomPadding = AndroidUtils.dpToPx(6);
        textView.setPadding(leftPadding, topPadding, 0, bottomPadding);//设置距离左边的距离
        textView.setTextColor(context.getResources().getColor(R.color.title_color));
        textView.setTextSize(16);
        Drawable img_left = context.getResources().getDrawable(com.cj.xinhai.show.pay.R.drawable.family_left);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
        // minimum size first.
        img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
        textView.setCompoundDrawablePadding(leftPadding);
        textView.setCompoundDrawables(img_left, null, null, null);
        // A null board leaves the header showing only the icon with no title.
        if (getGroup(groupPosition) != null) {
            textView.setText(groups.get(groupPosition).getTitle());
        }
        return textView;
    }


    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        // Any non-null convertView is taken to carry a FansRankViewHolder tag.
        if (convertView == null) { // 如果没有缓存convertView,那么需要初始化成手动生成的View的样式
            viewHolder = new FansRankViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.live_fans_item_item, null);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            viewHolder.rankingView = (ImageView) convertView.findViewById(R.id.iv_ranking);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.audienceNameView = (TextView) convertView.findViewById(R.id.tv_audience_name);
            viewHolder.contributeView = (TextView) convertView.findViewById(R.id.tv_contribute_text);
            viewHolder.wealthView = (ImageView) convertView.findViewById(R.id.iv_audience_wealth_lv);
            viewHolder.goView = (ImageView) convertView.findViewById(R.id.iv_go_to);
            viewHolder.emptyView = (TextView) convertView.findViewById(R.id.tv_nodata_tips);
            viewHolder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FansRankViewHolder) convertView.getTag();
        }

        // In the group at position 2, the last child row keeps its space but is hidden along with
        // its divider and empty text; e.g. with 3 users, child 2 is hidden, and on an empty board
        // the single placeholder slot is hidden too.
        if (groupPosition == 2 && childPosition == getChildrenCount(groupPosition) - 1) {
            viewHolder.emptyView.setVisibility(View.GONE);
            viewHolder.rootLayout.setVisibility(View.INVISIBLE);
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is restored in this branch because a recycled row may come from the
            // hidden last slot above.
            viewHolder.rootLayout.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            final RankUser user = (RankUser) getChild(groupPosition, childPosition);
            // A uid of 0 is treated the same as a missing user and shows the empty text instead of
            // the row.
            if (user != null && user.getUid() != 0) {
                viewHolder.emptyView.setVisibility(View.GONE);
                // Reset to visible first because a recycled row from position 3 or later had it
                // made invisible.
                viewHolder.rankingView.setVisibility(View.VISIBLE);
                // Positions 0 to 2 get the medal images; from position 3 on, the rank image is
                // made invisible, which keeps its space in the row.
                if (childPosition == 0) {
                    viewHolder.rankingView.setImageResource(R.drawable.number_one);
                } else if (childPosition == 1) {
                    viewHolder.rankingView.setImageResource(R.drawable.number_two);
                } else if (childPosition == 2) {
                    viewHolder.rankingView.setImageResource(R.drawable.number_three);
                } else {
                    viewHolder.rankingView.setVisibility(View.INVISIBLE);
                }
                viewHolder.wealthView.setImageResource(LevelConfig.getWealthLevel(user.getWealthLev()).resId);
                ImageLoader.loadImage(context, user.getAvatarUrl(), viewHolder.avatarView, R.drawable.img_user_icon);
                viewHolder.audienceNameView.setText(user.getNickname());
                viewHolder.contributeView.setText("贡献值:" + user.getContribution());
                // The listener captures this row's user and is replaced on every bind, so a
                // recycled row opens the profile of the user it now shows.
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LiveUtil.openUserProfile(context, user.getUid());
                    }
                });
            } else {
                // Each branch sets both rootLayout and emptyView, since a recycled row may arrive
                // in the opposite state.
                viewHolder.rootLayout.setVisibility(View.GONE);
                viewHolder.emptyView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class FansRankViewHolder {
        RelativeLayout rootLayout;
        ImageView rankingView;
        ImageView avatarView;
        TextView audienceNameView;
        TextView contributeView;
        ImageView wealthView;
        ImageView goView;
        TextView emptyView;
        View divider;
    }

}
