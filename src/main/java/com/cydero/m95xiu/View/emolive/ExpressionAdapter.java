/*
 * Supplies grid cells that each show one ExpressionBean's drawable, reusing recycled cells through
 * a ViewHolder stored as the view tag. When resizeItems is set, the icon size is rewritten on
 * every bind: the item whose content is "delete" gets the small size and every other item gets the
 * large one.
 */
package com.cydero.m95xiu.View.emolive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.ExpressionBean;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.List;

public class ExpressionAdapter extends BaseAdapter {
    private Context mContext = null;

    private List<ExpressionBean> items = null;

    private ViewHolder holder;

    /**
     * NewExpressionView sets this only for its VIP grids; when false, the icon keeps the size from
     * the item layout.
     */
    private boolean resizeItems = false;

    private int smallSize;

    private int largeSize;

    public static class ViewHolder {
        public ImageView icon;
    }

    public ExpressionAdapter(Context context, List<ExpressionBean> list,
            boolean resizeItems) {
        mContext = context;
        items = list;
        this.resizeItems = resizeItems;
        // Both sizes are converted from dp once here, so getView only assigns stored pixel values.
        smallSize = AndroidUtils.dpToPx(40.0F);
        largeSize = AndroidUtils.dpToPx(54.0F);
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
        // The position doubles as the id, so an item's id follows its place in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_grid_shaizi, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_shaizi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpressionBean bean = items.get(position);
        int resid = bean.getResId();
        holder.icon.setImageResource(resid);
        // The cast needs the icon's parent in item_grid_shaizi to be a RelativeLayout. Both
        // branches set width and height, so a recycled cell never keeps the previous item's
        // dimensions.
        if (resizeItems) {
            RelativeLayout.LayoutParams itemLp = (RelativeLayout.LayoutParams) holder.icon
                    .getLayoutParams();
            if (bean.getContent().equals("delete")) {
                itemLp.width = smallSize;
                itemLp.height = smallSize;
            } else {
                itemLp.width = largeSize;
                itemLp.height = largeSize;
            }
            holder.icon.setLayoutParams(itemLp);
        }
        return convertView;
    }
}
