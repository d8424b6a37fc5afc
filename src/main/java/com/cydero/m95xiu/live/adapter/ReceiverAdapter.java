/*
 * Feeds a list of UserInfo2 receivers into a list view, one row per entry with a circular avatar
 * and a nickname. getView reuses rows through a ViewHolder kept in each row's tag. It colours the
 * nickname differently when the entry's uid equals the anchor id given to the constructor. It also
 * picks a top, middle or bottom background from the row's position, so the rows read as one
 * grouped block.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.model.UserInfo2;

import java.util.List;

/**
 *
 * ReceiverAdapter
 * 受益人列表 Adapter
 *
 */
public class ReceiverAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfo2> receivers;
    /**
     * Holds whichever row holder getView handled last; it is reassigned on every call, so it only
     * has meaning inside a single getView.
     */
    private ViewHolder holder;
    private int anchorId;

    public ReceiverAdapter(Context context, List<UserInfo2> receivers, int anchorId) {
        this.context = context;
        this.receivers = receivers;
        this.anchorId = anchorId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view is told there are no rows to ask for.
        return receivers == null ? 0 : receivers.size();
    }

    @Override
    public Object getItem(int position) {
        return receivers == null ? null : receivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and wired only when no recycled view is offered; a recycled row
        // already carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_receiver, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_receiver_head);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserInfo2 receiver = receivers.get(position);
        // A null entry keeps whatever avatar, name and colour the recycled row showed before.
        if (receiver != null) {
            ImageLoader.loadCircleImage(context, receiver.getAvatarUrl(), holder.headImage, R.drawable.img_user_icon);
            holder.nameText.setText(receiver.getNickname());
            // Both branches set a colour explicitly, so a recycled row does not keep the anchor
            // colour from an earlier position.
            if (receiver.getUid() == anchorId) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.user_talk_anchor_color));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.tips_custom));
            }
        }

        // The first check wins: with a single receiver, position 0 gets the top background, not
        // the bottom one. With three receivers, positions 0, 1 and 2 get top, center and bottom.
        if (position == 0) {
            holder.root.setBackgroundResource(R.drawable.list_item_selector_top);
        } else if (position == (receivers.size() - 1)) {
            holder.root.setBackgroundResource(R.drawable.list_item_selector_buttom);
        } else {
            holder.root.setBackgroundResource(R.drawable.list_item_selector_center);
        }

        return convertView;
    }

    public class ViewHolder {
        private TextView nameText;
        private ImageView headImage;
        private RelativeLayout root;
    }

}
