/*
 * Lists gift contribution rankings in a ListView: the first row uses its own layout, the rest
 * share a second one, and bindRanking binds both. Ranks 1 to 3 get a king icon, a coloured avatar
 * border and a numbered rank button, while lower ranks hide those marks. Every row then shows the
 * user's wealth-level icon, nickname, contribution in 秀币 and avatar. Rank numbers come from list
 * positions, so the list order is taken as the ranking order.
 */
package com.cydero.m95xiu.phive.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.CircleImageView;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.RankUser;

import java.util.List;

public class GiftRankingAdapter extends BaseAdapter {
    /**
     * Held as a strong reference for inflating rows and loading avatars, unlike the weakly held
     * contexts in the other adapters in this package.
     */
    private Context context;
    private List<RankUser> items;

    public GiftRankingAdapter(Context context, List<RankUser> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        // Two recycle pools: type 0 is used only for position 0, and type 1 for every other row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both cases build the same holder class and differ only in the inflated layout, so the
        // tag cast works for a view reused from either pool.
        switch (getItemViewType(position)) {
            case 0: {
                GiftRankingHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.phive_gift_ranking_item_layout, null);
                    holder = new GiftRankingHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GiftRankingHolder) convertView.getTag();
                }
                bindRanking(holder, position);
            }
            break;
            case 1: {
                GiftRankingHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.phive_gift_ranking_item_layout_two, null);
                    holder = new GiftRankingHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GiftRankingHolder) convertView.getTag();
                }
                bindRanking(holder, position);
            }
            break;
        }
        return convertView;
    }

    /**
     * Looks up the same ids in both row layouts and keeps the results so binding avoids repeated
     * findViewById.
     */
    static class GiftRankingHolder {
        private View itemView;
        private Button rankButton;
        private CircleImageView avatar;
        private TextView nameText;
        private TextView coinText;
        private ImageView classIcon;
        private ImageView kingIcon;
        private RelativeLayout container;

        public GiftRankingHolder(View itemView) {
            this.itemView = itemView;
            rankButton = (Button) itemView.findViewById(R.id.bt_ranking);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_audience);
            nameText = (TextView) itemView.findViewById(R.id.tv_audience_name);
            coinText = (TextView) itemView.findViewById(R.id.tv_coin);
            classIcon = (ImageView) itemView.findViewById(R.id.iv_class);
            kingIcon = (ImageView) itemView.findViewById(R.id.iv_king);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
        }
    }

    /**
     * Every branch resets the king icon, the avatar border and the rank button, because ListView
     * may hand over a row that last showed a different rank.
     */
    private void bindRanking(GiftRankingHolder holder, int position) {
        // The displayed rank is the position plus one: position 0 shows 1, position 1 shows 2 and
        // position 2 shows 3.
        if (position == 0) {
            holder.kingIcon.setVisibility(View.VISIBLE);
            holder.kingIcon.setImageResource(R.drawable.one_bg);
            holder.avatar.setBorderColorResource(R.color.gift_ranikng_one_color);
            holder.rankButton.setVisibility(View.VISIBLE);
            holder.rankButton.setBackgroundResource(R.drawable.ranking_one_bg);
            holder.rankButton.setText("1");
        } else if (position == 1) {
            holder.kingIcon.setVisibility(View.VISIBLE);
            holder.kingIcon.setImageResource(R.drawable.two_bg);
            holder.avatar.setBorderColorResource(R.color.gift_ranikng_two_color);
            holder.rankButton.setVisibility(View.VISIBLE);
            holder.rankButton.setBackgroundResource(R.drawable.ranking_two_bg);
            holder.rankButton.setText("2");
        } else if (position == 2) {
            holder.kingIcon.setVisibility(View.VISIBLE);
            holder.kingIcon.setImageResource(R.drawable.three_bg);
            holder.avatar.setBorderColorResource(R.color.gift_ranikng_three_color);
            holder.rankButton.setVisibility(View.VISIBLE);
            holder.rankButton.setBackgroundResource(R.drawable.ranking_three_bg);
            holder.rankButton.setText("3");
        } else {
            // INVISIBLE rather than GONE keeps the space of the icon and button in the layout;
            // colour 0 is fully transparent and clears the background left over from a top-three
            // row.
            holder.kingIcon.setVisibility(View.INVISIBLE);
            holder.kingIcon.setBackgroundColor(0);
            holder.avatar.setBorderColorResource(R.color.gift_ranikng_normal_color);
            holder.rankButton.setVisibility(View.INVISIBLE);
            holder.rankButton.setBackgroundColor(0);
        }
        RankUser item = items.get(position);
        // LevelConfig maps the user's wealth level to an icon resource.
        holder.classIcon.setImageResource(LevelConfig.getWealthLevel(item.getWealthLev()).resId);
        holder.nameText.setText(item.getNickname());
        // For example, a contribution of 1500 is shown as 1500秀币.
        holder.coinText.setText(item.getContribution() + "秀币");
        ImageLoader.loadImage(context, item.getAvatarUrl(), holder.avatar, R.drawable.img_user_icon);
    }
}
