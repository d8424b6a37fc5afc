/*
 * Binds a list of anchors to list rows. Each row shows an avatar, a name, a live or resting status
 * with an audience count, an optional decoration image, a live-mode badge and a top-three ranking
 * badge. Rows are recycled through the AnchorHolder kept in each view's tag, so every bind sets
 * both branches of each visible state. Tapping the cover image opens the anchor's room through
 * LiveUtil, which reads the anchor from the cover view's tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.List;

public class AnchorAdapter extends BaseAdapter {

    private Context context;
    private List<AnchorBean> anchors;

    /**
     * Holds the holder of the row being bound in the current getView call, not state kept per row.
     */
    private AnchorHolder holder;

    public AnchorAdapter(Context context, List<AnchorBean> anchors) {
        this.context = context;
        this.anchors = anchors;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        final AnchorBean bean = anchors.get(position);

        // A new row is inflated only when there is nothing to recycle; otherwise the holder stored
        // in the view's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_listview_item, null);
            holder = new AnchorHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_anchor_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_anchor_name);
            holder.audienceView = (TextView) convertView.findViewById(R.id.tv_audience_num);
            holder.moodView = (ImageView) convertView.findViewById(R.id.iv_moods);
            holder.liveTagView = (ImageView) convertView.findViewById(R.id.iv_phiving);
            holder.rankView = (ImageView) convertView.findViewById(R.id.iv_rankingLev);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_coverage);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            convertView.setTag(holder);
        } else {
            holder = (AnchorHolder) convertView.getTag();
        }

        // The first two rows get 4dp of top and bottom padding, and later rows get bottom padding
        // only. Both branches set the padding because a recycled row keeps whatever padding it had
        // before.
        if (position < 2) {
            holder.itemLayout.setPadding(0, AndroidUtils.dpToPx(4.0F), 0, AndroidUtils.dpToPx(4.0F));
        } else {
            holder.itemLayout.setPadding(0, 0, 0, AndroidUtils.dpToPx(4.0F));
        }

        ImageLoader.loadImage(context, bean.anr_show_img_url, holder.avatarView, R.drawable.live_icon_default);
        String liveNum;
        if (bean.anr_is_liveing) {
            // setCompoundDrawables draws the drawable within its own bounds, so the bounds are
            // first set to its minimum size; with empty bounds the icon would not appear.
            Drawable drawable = context.getResources()
                    .getDrawable(R.drawable.living_true);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.audienceView.setCompoundDrawables(drawable, null, null,
                    null);

            // Counts of 10000 or more are replaced by a fixed label: 9999 shows as "9999", and
            // 12000 shows as "1W+".
            if (bean.anr_audience_count >= 10000) {
                liveNum = "1W+";
            } else {
                liveNum = "" + bean.anr_audience_count;
            }
            holder.audienceView.setText(liveNum);
        } else {
            Drawable drawable = context.getResources()
                    .getDrawable(R.drawable.living_false);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.audienceView.setCompoundDrawables(drawable, null, null,
                    null);
            // When the anchor is not live, a fixed status text takes the place of the audience
            // count.
            liveNum = "休息中";
            holder.audienceView.setText(liveNum);
        }

        holder.nameView.setText(bean.anr_nick_name);

        // The decoration image is shown only when deck_url is non-empty, with a transparent
        // placeholder while it loads.
        if (!TextUtils.isEmpty(bean.deck_url)) {
            holder.moodView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, bean.deck_url, holder.moodView,
                    R.drawable.transparent);
        } else {
            holder.moodView.setVisibility(View.GONE);
        }

        // The live-mode badge needs both live_mode 2 and an active live state.
        if (bean.live_mode == 2 && bean.anr_is_liveing) {
            holder.liveTagView.setVisibility(View.VISIBLE);
        } else {
            holder.liveTagView.setVisibility(View.GONE);
        }


        // Ranks 1 to 3 get their badge image; any other value, including 0, hides the badge.
        switch (bean.rankingLev) {
            case 1:
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setImageResource(R.drawable.live_ranking1);
                break;
            case 2:
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setImageResource(R.drawable.live_ranking2);
                break;
            case 3:
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setImageResource(R.drawable.live_ranking3);
                break;
            default:
                holder.rankView.setVisibility(View.GONE);
                break;
        }

        // The bean rides on the view's tag, so the listener reads whichever anchor the recycled
        // row shows now rather than one captured in an earlier bind.
        holder.coverView.setTag(bean);
        holder.coverView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveUtil.enterRoom(context, (AnchorBean) v.getTag());
            }
        });

        return convertView;

    }


    private class AnchorHolder {

        public ImageView avatarView;
        public TextView nameView;
        public TextView audienceView;
        public ImageView rankView;
        public ImageView moodView;
        public ImageView liveTagView;
        public ImageView coverView;
        public RelativeLayout itemLayout;


    }

}
