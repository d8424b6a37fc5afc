/*
 * Lists DynamicBean posts in rows that each hold a DynamicView, and sets that view's text button
 * to delete, followed or follow depending on the adapter type and the signed-in user. getView
 * binds each bean and registers the adapter as the view's action listener, and onDynamicAction
 * then removes a row or just refreshes. The adapter reads and changes the very list it was given,
 * so the caller sees removals.
 */
package com.cydero.m95xiu.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.login.DynamicView;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.List;

public class DynamicAdapter2 extends BaseAdapter implements DynamicView.OnDynamicActionListener {

    private Activity activity;
    /**
     * Typed as Object, but getView casts every element to DynamicBean, so the list must hold only
     * those or nulls.
     */
    private List<Object> dynamics;
    /**
     * Types 1 and 2 hide the button entirely; every other value shows it.
     */
    private int type;
    /**
     * Passed to DynamicView.bind for every row; after changing it, call notifyDataSetChanged so
     * visible rows pick it up.
     */
    private boolean editable = true;
    /**
     * Shared across getView calls and reassigned on each, so it only points at the row currently
     * being bound.
     */
    private ViewHolder holder;

    public DynamicAdapter2(Activity activity, List<Object> data, int type) {
        this.type = type;
        this.activity = activity;
        this.dynamics = data;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.adapter_dynamic_item, null);
            holder = new ViewHolder();
            holder.dynamicView = (DynamicView) convertView.findViewById(R.id.dynamic_item);
            holder.divider = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DynamicBean bean = (DynamicBean) dynamics.get(position);
        // A null element still returns the row but leaves its recycled contents and listener
        // untouched.
        if (bean != null) {
            holder.dynamicView.bind(bean, editable, false);
            if (type == 2 || type == 1) {
                holder.dynamicView.getTv_dynamic_atten().setVisibility(View.GONE);
            } else {
                holder.dynamicView.getTv_dynamic_atten().setVisibility(View.VISIBLE);
                // Three states: the post is the current user's own, the user already follows its
                // author, or neither. Each branch sets enabled state, colors, text and drawables
                // in full, because the view may be recycled from another state.
                if (AppPreferences.isCurrentUser(bean.getUser().anchorId)) {
                    holder.dynamicView.getTv_dynamic_atten().setEnabled(true);
                    holder.dynamicView.getTv_dynamic_atten().setBackgroundColor(
                            activity.getResources().getColor(R.color.transparent));
                    holder.dynamicView.getTv_dynamic_atten().setTextColor(
                            activity.getResources().getColor(R.color.dynamic_time));
                    holder.dynamicView.getTv_dynamic_atten().setText("删除");
                    holder.dynamicView.getTv_dynamic_atten().setCompoundDrawables(null, null, null, null);
                } else if (AppPreferences.getInstance().getUser()
                        .getuAttnOthersIds().contains("" + bean.getUser().anchorId)) {
                    // The followed check converts anchorId to a String before the contains test; a
                    // match disables the button and labels it 已关注 (followed).
                    holder.dynamicView.getTv_dynamic_atten().setEnabled(false);
                    holder.dynamicView.getTv_dynamic_atten().setTextColor(R.drawable.tv_text_main_to_white);
                    holder.dynamicView.getTv_dynamic_atten().setBackgroundColor(
                            activity.getResources().getColor(R.color.transparent));
                    holder.dynamicView.getTv_dynamic_atten().setTextColor(
                            activity.getResources().getColor(R.color.tips_custom));
                    holder.dynamicView.getTv_dynamic_atten().setText("已关注");
                    holder.dynamicView.getTv_dynamic_atten().setCompoundDrawables(null, null, null, null);
                } else {
                    // Not yet followed: an enabled 关  注 (follow) button with an icon on its left.
                    holder.dynamicView.getTv_dynamic_atten().setEnabled(true);
                    ColorStateList csl = activity.getResources().getColorStateList(
                            R.drawable.tv_text_color_from_main_color_to_alpha50_selector);
                    holder.dynamicView.getTv_dynamic_atten().setTextColor(csl);
                    holder.dynamicView.getTv_dynamic_atten().setBackgroundResource(
                            R.drawable.bg_main_color_empty);
                    holder.dynamicView.getTv_dynamic_atten().setText("关  注");
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.dynamic_attend_selector);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so they
                    // are set to its intrinsic size first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    holder.dynamicView.getTv_dynamic_atten().setCompoundDrawables(drawable, null, null, null);
                }
            }
            holder.dynamicView.setOnDynamicClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onDynamicAction(View view, DynamicBean bean, int action) {
        // Only the button with id tv_dynamic_atten is handled; actions from other views are
        // ignored.
        switch (view.getId()) {
            case R.id.tv_dynamic_atten:
                switch (action) {
                    case 1:
                        // Action 1 removes the bean from the shared list by equality and rebinds;
                        // if the bean isn't in the list, nothing is removed but the refresh still
                        // runs.
                        dynamics.remove(bean);
                        notifyDataSetChanged();
                        break;
                    default:
                        // Any other action just rebinds the visible rows, so the follow state is
                        // read again from AppPreferences.
                        notifyDataSetChanged();
                        break;
                }
                break;
            default:
                break;
        }
    }

    private class ViewHolder {
        private DynamicView dynamicView;
        private View divider;
    }
}
