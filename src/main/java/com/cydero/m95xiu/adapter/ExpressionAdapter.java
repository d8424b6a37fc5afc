/*
 * Shows expression icons in a grid and forwards taps on them to one ExpressionClickListener.
 * getView tags each icon with its bean and makes the adapter its click handler; onClick reads the
 * tag back and reports either a delete tap or an expression tap.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.ExpressionBean;

import java.util.List;

public class ExpressionAdapter extends BaseAdapter implements OnClickListener {
    
    private List<ExpressionBean> expressions;
    private Context context;
    private int columns;
    private ViewHolder holder;
    /**
     * May stay null; taps are then ignored.
     */
    private ExpressionClickListener listener = null;

    public ExpressionAdapter(Context context, List<ExpressionBean> expressions, int columns) {
        this.expressions = expressions;
        this.context = context;
        this.columns = columns;
    }

    public void setOnExpressionClickListener(ExpressionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return expressions.size();
    }

    @Override
    public Object getItem(int position) {
        return expressions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_expression, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_expression);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int resId = expressions.get(position).getResId();
        // A resId of 0 skips the image, listener and tag, so a recycled cell keeps what it showed
        // before.
        if (resId != 0) {
            holder.icon.setImageResource(resId);
            holder.icon.setOnClickListener(this);
            // The bean tag is how onClick knows which expression was tapped, since one handler
            // serves every cell.
            holder.icon.setTag(expressions.get(position));
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ExpressionBean bean = (ExpressionBean) v.getTag();
        // The delete entry is recognized only by its drawable id; any other resId counts as an
        // expression.
        if (bean.getResId() == R.drawable.delected_icon_selecotr) {
            if (listener != null)
                listener.onDeleteClick(bean);
        } else {
            if (listener != null)
                listener.onExpressionClick(bean);
        }
    }

    /**
     * Each tap with a listener set produces exactly one of these two calls.
     */
    public interface ExpressionClickListener {
        public void onExpressionClick(ExpressionBean bean);

        public void onDeleteClick(ExpressionBean bean);
    }

    public class ViewHolder {
        public ImageView icon;
    }
}
