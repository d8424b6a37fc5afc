/*
 * Shows the week's gift rankings. Position 0 is an intro row: it hides the gift image, name and
 * rank, and shows a fixed notice. Each later row with a nonzero gift id shows the gift's image and
 * name from GiftManager, its rank and its weekly received count, with the numbers colored through
 * SpanHelper. Rank "1" shows only the count, while other ranks also show the gap to first place.
 * Unlike the other rank lists, the bottom view is visible only on the last row.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.WeekGiftRankBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.SpanHelper;

import java.util.List;

public class WeekGiftRankAdapter extends BaseAdapter {

    private Context context;
    private List<WeekGiftRankBean> ranks;
    /**
     * Reassigned on each getView call, so it refers only to the row currently being bound.
     */
    private ViewHolder holder;

    public WeekGiftRankAdapter(Context context, List<WeekGiftRankBean> ranks) {
        this.context = context;
        this.ranks = ranks;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView never reaches ranks.get.
        return ranks == null ? 0 : ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks == null ? null : ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // One layout serves both the intro row and the gift rows. The visibility changes below
            // switch between the two uses.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_week_gift_rank, null);
            holder = new ViewHolder();
            holder.giftImage = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.giftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.rankText = (TextView) convertView.findViewById(R.id.tv_current_rank);
            holder.receiveText = (TextView) convertView.findViewById(R.id.tv_receive_count);
            holder.bottomView = convertView.findViewById(R.id.v_view_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //第一条是礼物排名的介绍，没有礼物数据
        if (position == 0) {
            holder.giftImage.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.GONE);
            holder.giftName.setVisibility(View.GONE);
            holder.receiveText.setText("只显示进入前十的礼物排名（每小时更新）");
        } else if (ranks.get(position).getGiftId() != 0) {
            // Showing these views again undoes the GONE state a recycled intro row leaves behind.
            holder.giftImage.setVisibility(View.VISIBLE);
            holder.giftName.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.VISIBLE);
            // The gift is looked up by id. If GiftManager has no such gift, the image and name are
            // left as they were.
            GiftBean giftBean = GiftManager.getInstance().getGiftBean(ranks.get(position).getGiftId());
            if (giftBean != null) {
                ImageLoader.loadImage(context, giftBean.getGiftImage(), holder.giftImage, R.drawable.live_gift_thumb_default);
                holder.giftName.setText(giftBean.getGiftName());
            }
            // The rank is compared as a string, so only the exact text "1" takes this branch. "01"
            // or " 1" fall through to the else branch.
            if (ranks.get(position).getCurrentRank().equals("1")) {
                SpannableStringBuilder spanRank = new SpannableStringBuilder("第");
                // The rank number is wrapped in bg_red inside the surrounding text: rank 1 reads
                // 第1名 with only the 1 colored.
                spanRank.append(SpanHelper.coloredText(context, ranks.get(position).getCurrentRank(), R.color.bg_red));
                spanRank.append("名");
                holder.rankText.setText(spanRank, TextView.BufferType.SPANNABLE);

                //本周收到
                SpannableStringBuilder spannableCount = new SpannableStringBuilder("本周收到");
                spannableCount.append(SpanHelper.coloredText(context, ranks.get(position).getReceiveCount(), R.color.bg_red));
                spannableCount.append("个");
                holder.receiveText.setText(spannableCount, TextView.BufferType.SPANNABLE);
            } else {
                SpannableStringBuilder spanRank = new SpannableStringBuilder("第");
                spanRank.append(SpanHelper.coloredText(context, ranks.get(position).getCurrentRank(), R.color.bg_red));
                spanRank.append("名");
                holder.rankText.setText(spanRank, TextView.BufferType.SPANNABLE);
                //本周收到 4029 个，超越第一名还差 00 个
                SpannableStringBuilder spannableCount = new SpannableStringBuilder("本周收到");
                // A count of 4029 with distance 12 reads 本周收到4029个，超越第一名还差12个, with both numbers
                // in bg_red.
                spannableCount.append(SpanHelper.coloredText(context, ranks.get(position).getReceiveCount(), R.color.bg_red));
                spannableCount.append("个，超越第一名还差");
                spannableCount.append(SpanHelper.coloredText(context,ranks.get(position).getDistanceNum(), R.color.bg_red));
                spannableCount.append("个");
                holder.receiveText.setText(spannableCount, TextView.BufferType.SPANNABLE);
            }
        }

        // With 11 entries, only position 10 shows the bottom view, and positions 0 to 9 hide it.
        // Both branches run because rows are recycled.
        if(position != ranks.size() - 1){
            holder.bottomView.setVisibility(View.INVISIBLE);
        }else{
            holder.bottomView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView giftImage;
        private TextView giftName;
        private TextView rankText;
        private TextView receiveText;
        private View bottomView;
    }

}
