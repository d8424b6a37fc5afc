/*
 * Lists dynamic posts, each shown by a DynamicView, and lets any post be deleted from the backing
 * list. getView binds the bean, then restyles the view's attention text into a plain "删除"
 * ("delete") label and registers this adapter as the view's action listener. DynamicView calls
 * back into onDynamicAction. When the reported value is 1, the bean is removed from items. Every
 * action on the attention view triggers a refresh.
 */
package com.cydero.m95xiu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.login.DynamicView;

import java.util.List;

public class DynamicAdapter extends BaseAdapter implements DynamicView.OnDynamicActionListener {
    private Activity activity;
    private List<Object> items;
    /**
     * Passed to every bind call; nothing in this class changes it from true.
     */
    private boolean deletable = true;
    private ViewHolder holder;

    public DynamicAdapter(Activity acitvity, List<Object> items) {

        this.activity = acitvity;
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
        // A convertView without a ViewHolder tag is inflated anew rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_dynamic_item, null);
            holder = new ViewHolder();
            holder.dynamicView = (DynamicView) convertView.findViewById(R.id.dynamic_item);
            holder.dividerView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Elements of items must be DynamicBean or null; any other type throws ClassCastException
        // here.
        DynamicBean bean = (DynamicBean) items.get(position);
        if (bean != null) {
        	holder.dynamicView.bind(bean, deletable, false);
        	// These calls run after bind, so on every row they override whatever bind set on the
        	// attention view.
        	holder.dynamicView.getTv_dynamic_atten().setVisibility(View.VISIBLE);
        	holder.dynamicView.getTv_dynamic_atten().setEnabled(true);
        	holder.dynamicView.getTv_dynamic_atten().setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        	holder.dynamicView.getTv_dynamic_atten().setTextColor(activity.getResources().getColor(R.color.dynamic_time));
        	holder.dynamicView.getTv_dynamic_atten().setText("删除");
        	holder.dynamicView.getTv_dynamic_atten().setCompoundDrawables(null, null, null, null);
        	holder.dynamicView.setOnDynamicClickListener(this);
        }
        return convertView;
    }

    private class ViewHolder {
        private View dividerView;
        private DynamicView dynamicView;
    }

    @Override
    public void onDynamicAction(View view, DynamicBean bean, int position) {
        switch (view.getId()) {
            case R.id.tv_dynamic_atten: {
                // This value comes from DynamicView, not from the list index. List.remove(Object)
                // drops only the first occurrence of an equal bean.
                switch (position) {
                    case 1: {
                        items.remove(bean);//删除
                        notifyDataSetChanged();
                    }
                    break;
                    default:
                        notifyDataSetChanged();
                        break;
                }
            }
            break;
        }
    }
}
