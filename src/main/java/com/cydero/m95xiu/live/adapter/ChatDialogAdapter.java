/*
 * Feeds a list view with chat-dialog rows, each showing the icon resource and the text of the
 * ChatDialogData at that position. getView inflates the row layout only when no usable recycled
 * view exists, keeps its two child views in a ChatDialogViewHolder stored as the view tag, and
 * rebinds both views on every call.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.ChatDialogData;

import java.util.List;

public class ChatDialogAdapter extends BaseAdapter {

    private Context context;

    private List<ChatDialogData> dialogs;
    /**
     * Holds only the holder of the row bound most recently; getView reassigns it on each call, so
     * it carries no state from one row to the next.
     */
    private ChatDialogViewHolder viewHolder;

    public ChatDialogAdapter(List<ChatDialogData> dialogs, Context context) {
        this.dialogs = dialogs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Object getItem(int position) {
        return dialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a tag is rebuilt like a fresh one, so the cast in the else
        // branch only meets views this adapter tagged.
        if (convertView == null || convertView.getTag() == null) { // 如果没有缓存convertView,那么需要初始化成手动生成的View的样式

            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_chat_dialog, null);
            viewHolder = new ChatDialogViewHolder();
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_src);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatDialogViewHolder) convertView.getTag();

        }

        // Both views are set on every call because a recycled row still shows the icon and text of
        // the item it last displayed.
        viewHolder.iconView.setImageResource(dialogs.get(position).getResid());
        viewHolder.contentView.setText(dialogs.get(position).getText());
        return convertView;
    }

    public class ChatDialogViewHolder {
        public TextView contentView;
        public ImageView iconView;
    }
}
