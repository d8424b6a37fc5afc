/*
 * Shows up to four quick chat phrases as styled text rows, giving the first row a top background,
 * the last a bottom background and the rest a center one, so the rows look like one grouped block.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

import java.util.List;

public class FastChatAdapter extends BaseAdapter {
    private Context context;
    private List<SpannableStringBuilder> items;
    private FastChatHolder holder;

    public FastChatAdapter(Context context, List<SpannableStringBuilder> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // At most four rows are shown however long the list is; six phrases give 4 rows and a null
        // list gives 0.
        return items == null ? 0 : Math.min(items.size(), 4);
    }

    @Override
    public Object getItem(int position) {
        return items == null ? Integer.valueOf(0) : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new FastChatHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fast_chat, null);
            holder.talkerView = (TextView) convertView.findViewById(R.id.tv_item_talker);
            convertView.setTag(holder);
        } else {
            holder = (FastChatHolder) convertView.getTag();
        }

        // The first row is checked first, so a single-row list gets only the top background.
        if (position == 0) {
            holder.talkerView.setBackgroundResource(R.drawable.list_item_selector_top);
        } else if (position == getCount() - 1) {
            holder.talkerView.setBackgroundResource(R.drawable.list_item_selector_buttom);
        } else {
            holder.talkerView.setBackgroundResource(R.drawable.list_item_selector_center);
        }

        // BufferType.SPANNABLE keeps the builder's styling spans when the text is set.
        holder.talkerView.setText(items.get(position), TextView.BufferType.SPANNABLE);
        return convertView;
    }

    public class FastChatHolder {
        public TextView talkerView;
    }
}
