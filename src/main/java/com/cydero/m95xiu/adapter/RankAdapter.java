/*
 * Shows a ranked anchor list in which the first three rows use a larger top layout and the rest a
 * normal one, each row showing avatar, rank number, wealth-level icon, VIP icon and nickname.
 * Declaring two view types keeps the list from handing a top-row view to a normal row. Ranks one
 * to three also get their own head cover, and the last row hides its divider.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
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
import com.cydero.m95xiu.util.VipManager;

import java.util.List;

/**
 * 带前三名的RankAdapter
 */
public class RankAdapter extends BaseAdapter{

    private Context context;
    private List<AnchorBean> anchors;
    /**
     * Reassigned on every getView call, so it holds only the holder of the row being bound.
     */
    private ViewHolder holder;

    public RankAdapter(Context context, List<AnchorBean> anchors){
        this.context = context;
        this.anchors = anchors;
    }

    @Override
    public int getCount() {
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        return anchors == null ? null : anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 are type 0; position 3 onward is type 1.
        return position >= 0 && position < 3 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            View view;
            holder = new ViewHolder();
            // The layout follows the view type; both layouts are searched for the same ids below.
            switch (getItemViewType(position)){
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.charts_wealth_top_item, null);
                    break;
                case 1:
                default:
                    view = LayoutInflater.from(context).inflate(R.layout.charts_wealth_normal_item, null);
                    break;
            }

            holder.rankView = (TextView) view.findViewById(R.id.tv_rank);
            holder.nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
            holder.headView = (ImageView) view.findViewById(R.id.iv_head);
            holder.wealthView = (ImageView) view.findViewById(R.id.iv_wealth);
            holder.headCoverView = (ImageView) view.findViewById(R.id.iv_head_cover);
            holder.lineView = view.findViewById(R.id.v_line);

            view.setTag(holder);
            convertView = view;
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        AnchorBean anchor = anchors.get(position);
        if(anchor != null){
            ImageLoader.loadImage(context, anchor.anr_imageUrl, holder.headView, R.drawable.img_user_icon);
            // The rank shown is one-based: position 0 displays 1.
            holder.rankView.setText((position + 1) + "");
            // The wealth icon is the resource of the level-table entry for anchor.wealth_lev.
            holder.wealthView.setImageResource(LevelConfig.getWealthLevel(anchor.wealth_lev).resId);
            // Cases 0 to 2 match the top-layout rows; every later row gets the plain head
            // background.
            switch (position) {
                case 0:
                    holder.headCoverView.setBackgroundResource(R.drawable.charts_rank_first_selector);
                    break;
                case 1:
                    holder.headCoverView
                            .setBackgroundResource(R.drawable.charts_rank_second_selector);
                    break;
                case 2:
                    holder.headCoverView.setBackgroundResource(R.drawable.charts_rank_third_selector);
                    break;
                default:
                    holder.headCoverView.setBackgroundResource(R.drawable.whit_bg_head_selector);
                    break;
            }
            // The left drawable is the VIP icon resource for the anchor's vipType; 0 on the other
            // sides means no drawable there.
            holder.nickNameView.setCompoundDrawablesWithIntrinsicBounds(VipManager.getInstance().getVipIcon(anchor.vipType), 0, 0, 0);
            holder.nickNameView.setText(anchor.anr_nick_name);
        }

        // Runs even for a null anchor, so a recycled row's divider is always reset; with 5 anchors
        // only position 4 hides it.
        if (position == anchors.size() - 1)
            holder.lineView.setVisibility(View.INVISIBLE);
        else
            holder.lineView.setVisibility(View.VISIBLE);
        return convertView;
    }

    private class ViewHolder{
        private TextView rankView;
        private TextView nickNameView;
        private ImageView headView;
        private ImageView headCoverView;
        private ImageView wealthView;
        private View lineView;
    }
}
