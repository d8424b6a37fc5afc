/*
 * Shows fans in a RecyclerView as avatars. Users ranked at the top for gifts get a bordered,
 * badged avatar, and all others get a plain round image. Each item view carries its UserInfo2 as
 * its tag. A single click handler on the adapter reads that tag back and reports the tapped fan to
 * the registered OnItemClickListener.
 */
package com.cydero.m95xiu.phive.b;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.CircleImageView;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class FansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Public and kept by reference; callers that change it have to notify the adapter themselves.
     */
    public LinkedList<UserInfo2> fans;
    private LayoutInflater inflater;
    private WeakReference<Context> contextRef;
    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public FansAdapter(LinkedList<UserInfo2> fans, Context context) {
        this.contextRef = new WeakReference<>(context);
        this.fans = fans;
        // The inflater is created once, from the Context as it is at construction time.
        this.inflater = LayoutInflater.from(contextRef.get());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fans_item_layout, null);
        // The adapter itself is the click listener for every item view, so one onClick handles all
        // rows.
        view.setOnClickListener(this);
        return new FansViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FansViewHolder viewHolder = (FansViewHolder) holder;
        UserInfo2 item = fans.get(position);
        // The tag is set again on every bind, so a recycled view always reports the fan it
        // currently shows.
        viewHolder.itemView.setTag(item);
        // Top-ranked fans use rankLayout and hide itemImage, and other fans use the reverse; only
        // positions 0, 1 and 2 have a case that sets the border colour and badge background.
        if (item.isGiftRankTop()) {
            AppLog.error("321", item.isTopFan() + "");
            viewHolder.rankLayout.setVisibility(View.VISIBLE);
            viewHolder.itemImage.setVisibility(View.GONE);
            ImageLoader.loadCircleImage(contextRef.get(), item.getAvatarUrl(), viewHolder.rankAvatar, R.drawable.img_user_icon);
            switch (position) {
                case 0:
                    viewHolder.rankAvatar.setBorderColorResource(R.color.fans_one_border_color);
                    viewHolder.rankBadge.setBackgroundResource(R.drawable.fans_one);
                    break;
                case 1:
                    viewHolder.rankAvatar.setBorderColorResource(R.color.fans_two_border_color);
                    viewHolder.rankBadge.setBackgroundResource(R.drawable.fans_two);
                    break;
                case 2:
                    viewHolder.rankAvatar.setBorderColorResource(R.color.fans_three_border_color);
                    viewHolder.rankBadge.setBackgroundResource(R.drawable.fans_three);
                    break;
            }
        } else {
            AppLog.error("321", item.isTopFan() + "");
            viewHolder.itemImage.setVisibility(View.VISIBLE);
            viewHolder.rankLayout.setVisibility(View.GONE);
            ImageLoader.loadCircleImage(contextRef.get(), item.getAvatarUrl(), viewHolder.itemImage, R.drawable.img_user_icon);
        }
    }

    @Override
    public int getItemCount() {
        return fans.size();
    }

    class FansViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImage;
        private RelativeLayout rankLayout;
        private CircleImageView rankAvatar;
        private View rankBadge;

        public FansViewHolder(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.fans_item);
            rankLayout = (RelativeLayout) itemView.findViewById(R.id.rl_fans);
            rankAvatar = (CircleImageView) itemView.findViewById(R.id.iv_fans_ranking);
            rankBadge = itemView.findViewById(R.id.fans_ranking);
        }
    }

    /**
     * The tag is the UserInfo2 set in onBindViewHolder; clicks are ignored while no listener is
     * set.
     */
    @Override
    public void onClick(View v) {
        if (null != listener) {
            listener.onItemClick(v.getTag(), v);
        }
    }

    /**
     * item receives the clicked view's tag, which is the UserInfo2 bound to that view.
     */
    public interface OnItemClickListener {
        void onItemClick(Object item, View view);
    }
}
