/*
 * Feeds a grid in which each cell shows an icon and a text label taken from a NameCount item,
 * reusing cells through a holder stored in the view tag.
 */
package com.cydero.m95xiu.phive.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.phive.model.NameCount;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Although the class is typed by T, getView casts every item to NameCount, so the list must hold
 * only NameCount instances or binding throws ClassCastException.
 */
public class AudienceGridAdapter<T> extends BaseAdapter {
    private WeakReference<Context> context;
    private List<T> items;

    public AudienceGridAdapter(Context context, List<T> items) {
        this.context = new WeakReference<>(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder;
        if (convertView == null) {
            holder = new GridHolder();
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.audience_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.gv_img);
            holder.label = (TextView) convertView.findViewById(R.id.gv_text);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        NameCount item = (NameCount) items.get(position);
        holder.label.setText(item.label);
        // The count field is passed as a drawable resource id, so it must hold a valid image
        // resource id.
        holder.icon.setImageResource(item.count);
        return convertView;
    }

    /**
     * Holds the label and icon, found once when the cell is inflated.
     */
    static class GridHolder {
        private TextView label;
        private ImageView icon;
    }
}
