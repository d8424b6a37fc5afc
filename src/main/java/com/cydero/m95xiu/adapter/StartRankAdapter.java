/*
 * Renders a ranked list of AnchorBean entries using two row layouts: positions 0 to 2 use the top
 * layout and later positions use the normal one. View types keep recycled rows within their own
 * layout. getView shows the 1-based rank and loads the avatar. It also picks a frame for the first
 * three ranks, shows an icon for the live state and puts the star-level icon before the nickname.
 * The divider below the last row is hidden.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class StartRankAdapter extends BaseAdapter {

    private Context context;
    private List<AnchorBean> anchors;
    /**
     * Created once in the constructor and reused for every inflation.
     */
    private LayoutInflater inflater;
    /**
     * Reassigned on each getView call, so it always refers to the row currently being bound.
     */
    ViewHolder holder;

    public StartRankAdapter(Context context, List<AnchorBean> anchors) {
        this.context = context;
        this.anchors = anchors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never reached for it.
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list. getCount is 0 in that case, so the list view does
        // not normally ask.
        return anchors == null ? null : anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, which is two: 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 map to type 0. Position 3 and every later position map to type 1.
        switch (position) {
            case 0:
            case 1:
            case 2:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView always has this position's type, so the layout is chosen only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.charts_start_top_item, null);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.charts_start_normal_item, null);
                    break;
            }
            // Both layouts must define these ids, because one holder shape serves both types.
            holder.rankText = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.nickNameText = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.livingView = (ImageView) convertView.findViewById(R.id.iv_living);
            holder.headCoverView = (ImageView) convertView.findViewById(R.id.iv_head_cover);
            holder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.loadImage(context, anchors.get(position).anr_imageUrl, holder.headView, R.drawable.img_user_icon);  //头像加载
        // The rank is position plus one: position 2 shows 3.
        holder.rankText.setText((position + 1) + "");
        // Every branch sets a background, so a recycled row never keeps a previous row's frame.
        switch (position) {
            case 0:
                holder.headCoverView.setBackgroundResource(R.drawable.charts_rank_first_selector);
                break;
            case 1:
                holder.headCoverView.setBackgroundResource(R.drawable.charts_rank_second_selector);
                break;
            case 2:
                holder.headCoverView.setBackgroundResource(R.drawable.charts_rank_third_selector);
                break;
            default:
                holder.headCoverView.setBackgroundResource(R.drawable.whit_bg_head_selector);
                break;
        }

        //直播状态
        if (anchors.get(position).anr_is_liveing) {
            // While the anchor is live, live_mode 1 picks on_line and any other mode picks
            // phone_living. An anchor that is not live gets off_line.
            if (anchors.get(position).live_mode == 1) {
                holder.livingView.setImageResource(R.drawable.on_line);
            } else {
                holder.livingView.setImageResource(R.drawable.phone_living);
            }
        } else {
            holder.livingView.setImageResource(R.drawable.off_line);
        }

        //主播等级
        Drawable drawable = context.getResources().getDrawable(LevelConfig.getStarLevel(anchors.get(position).anr_lev).resId);
        // Bounds must be set before setCompoundDrawables, which draws the drawable with whatever
        // bounds it has.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        holder.nickNameText.setCompoundDrawables(drawable, null, null, null);
        holder.nickNameText.setText(anchors.get(position).anr_nick_name);
        // With 5 anchors, only position 4 hides the divider. The else branch restores it on
        // recycled rows.
        if (position == anchors.size() - 1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        private ImageView headView;
        private ImageView livingView;
        private ImageView headCoverView;
        private TextView rankText;
        private TextView nickNameText;
        private View lineView;

    }
}
