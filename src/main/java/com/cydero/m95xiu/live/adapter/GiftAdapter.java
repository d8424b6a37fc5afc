/*
 * Shows a list of strings as rows holding a single TextView, with a top, center or bottom
 * background chosen by row position. Rows are recycled through a TalkerViewHolder stored as the
 * view tag.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private List<String> talkers;

    private Context context;

    private TalkerViewHolder viewHolder;

    public GiftAdapter(Context context, List<String> talkers) {
        this.context = context;
        this.talkers = talkers;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return talkers == null ? 0 : talkers.size();
    }

    @Override
    public Object getItem(int position) {
        return talkers == null ? 0 : talkers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // 如果没有缓存convertView,那么需要初始化成手动生成的View的样式
            viewHolder = new TalkerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_talker_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_item_talker);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TalkerViewHolder) convertView.getTag();
        }
        // The position-0 test comes first, so a one-item list gets only the top background; with 3
        // items, rows 0, 1 and 2 get the top, center and bottom backgrounds.
        if (position == 0) {
            viewHolder.textView.setBackgroundResource(R.drawable.list_item_selector_top);
        } else if (position == talkers.size() - 1) {
            viewHolder.textView.setBackgroundResource(R.drawable.list_item_selector_buttom);
        } else {
            viewHolder.textView.setBackgroundResource(R.drawable.list_item_selector_center);
        }
        // The text is set on every bind because the TextView may be recycled from another row.
        viewHolder.textView.setText(talkers.get(position));
        return convertView;
    }

    public class TalkerViewHolder {
        public TextView textView;
    }
}
