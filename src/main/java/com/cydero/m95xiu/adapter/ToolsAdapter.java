/*
 * Shows tools as grid cells, one ToolsBean per cell. getView inflates or reuses a cell through a
 * static ViewHolder and delegates filling to bindTool. bindTool sets the name, the amount text and
 * the description, toggles a red marker, and shows exactly one of two panels depending on whether
 * the tool is marked seen. The Context is held only through a WeakReference and read with
 * contextRef.get() at each use, so the adapter does not keep it alive.
 */
package com.cydero.m95xiu.adapter;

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
import com.cydero.m95xiu.bean.ToolsBean;

import java.lang.ref.WeakReference;
import java.util.List;

public class ToolsAdapter extends BaseAdapter {
    /**
     * Weak so that the adapter does not keep the Context reachable; get() returns null once it has
     * been collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Must be non-null; getCount reads its size directly.
     */
    private List<ToolsBean> tools;


    public ToolsAdapter(Context context, List<ToolsBean> tools) {
        contextRef = new WeakReference<>(context);
        this.tools = tools;
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Local holder, unlike the shared field used by the other adapters, so each call only
        // touches its own cell's views.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.my_tools_grid_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_tool);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_tool_name);
            holder.dividerView = convertView.findViewById(R.id.view_tip);
            holder.tipView = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.cardView = (RelativeLayout) convertView.findViewById(R.id.rl_cardView);
            holder.tipLayout = (RelativeLayout) convertView.findViewById(R.id.rl_tip);
            holder.vipNumView = (TextView) convertView.findViewById(R.id.tv_vip_num);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        bindTool(holder, tools.get(position));
        return convertView;
    }

    /**
     * Every field is set on every call, so a recycled cell never keeps the previous tool's text or
     * panel state.
     */
    private void bindTool(ViewHolder holder, ToolsBean tool) {
        int type = tool.getType();
        holder.nameView.setText(tool.getTool_name());

        if (type == 2){
            // Type 2 adds a unit suffix. For example, datavalue 3 with the name 改名卡 gives "3个",
            // and any other name gives "3张". A null tool name throws here.
            holder.vipNumView.setText(tool.getDatavalue() + (tool.getTool_name().equals("改名卡") ? "个" : "张"));
        }else{
            holder.vipNumView.setText(tool.getDatavalue());
        }
        holder.tipView.setText(tool.description);
        // A red_flag of 1 shows the marker. Any other value uses INVISIBLE, so the marker keeps
        // its layout space.
        if (tool.getRed_flag() == 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.INVISIBLE);
        }

        //判断是否已读代表text
        if (!tool.isSeen){
            // An unseen tool shows cardView and a seen one shows tipLayout. Exactly one of the two
            // is visible.
            holder.cardView.setVisibility(View.VISIBLE);
            holder.tipLayout.setVisibility(View.GONE);
        }else{
            holder.tipLayout.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.GONE);
        }

        ImageLoader.loadImage(contextRef.get(), tool.getTool_image(), holder.icon, R.drawable.tools_default);
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        private TextView nameView;
        private ImageView icon;
        private View dividerView;
        private TextView tipView;
        private RelativeLayout cardView;
        private RelativeLayout tipLayout;
        private TextView vipNumView;
    }
}
