/*
 * Renders a ranked list of AnchorBean entries using two row layouts: the first three positions use
 * the top layout and the rest use the normal one. getViewTypeCount and getItemViewType make the
 * list view recycle each kind of row only into rows of the same kind. getView shows the 1-based
 * rank, loads the avatar and picks a frame for ranks 1 to 3. It also shows an icon for the live
 * state and puts a star-level icon before the nickname. The divider is hidden on the last row
 * only.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class PopularRankAdapter extends BaseAdapter {

    private Context context;
    private List<AnchorBean> anchors;
    /**
     * Reassigned on every getView call, so it refers only to the row currently being bound.
     */
    private ViewHolder holder;

    public PopularRankAdapter(Context context, List<AnchorBean> anchors) {
        this.context = context;
        this.anchors = anchors;
    }

    @Override
    public int getCount() {
        // There is no null guard here, so the list given to the constructor must not be null.
        return anchors.size();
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
        // The list view hands back only a convertView of this position's type, so the layout is
        // chosen only when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.charts_popular_top_item, null);
                    break;
                default:
                    convertView = LayoutInflater.from(context).inflate(R.layout.charts_popular_normal_item, null);
                    break;
            }
            // Both layouts must define these ids, because the same holder fields are filled for
            // either type.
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
        AnchorBean bean = anchors.get(position);
        // A null entry skips all binding. The divider check below still runs for that row.
        if(bean!=null) {
            // The rank is position plus one: position 0 shows 1, and position 4 shows 5.
            holder.rankText.setText((position + 1) + "");
            ImageLoader.loadImage(context, bean.anr_imageUrl, holder.headView, R.drawable.img_user_icon);  //头像加载
            // Every branch sets a background, so a recycled row never keeps the frame of the row
            // it showed before.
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
            if (bean.anr_is_liveing) {  //直播状态显示
                // While the anchor is live, live_mode 1 picks on_line and any other mode picks
                // phone_living.
                if (bean.live_mode == 1) {
                    holder.livingView.setImageResource(R.drawable.on_line);
                } else {
                    holder.livingView.setImageResource(R.drawable.phone_living);
                }
            } else {
                holder.livingView.setImageResource(R.drawable.off_line);
            }
            // setCompoundDrawables does not size the drawable, so bounds are set first to its
            // intrinsic width and height. Without them the level icon would not appear correctly.
            Drawable drawable = context.getResources().getDrawable(LevelConfig.getStarLevel(bean.anr_lev).resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            holder.nickNameText.setCompoundDrawables(drawable, null, null, null);
            holder.nickNameText.setText(bean.anr_nick_name);
            SpannableStringBuilder spanReceives = new SpannableStringBuilder("收到小苹果:");
            SpannableString countString = new SpannableString(bean.anr_otherNum+"个");
            countString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_number)), 0, countString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanReceives.append(countString);
        }

        // With 10 anchors, position 9 hides the divider and positions 0 to 8 show it. Both
        // branches set visibility because rows are recycled.
        if(position == anchors.size() - 1){
            holder.lineView.setVisibility(View.INVISIBLE);
        }else{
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
