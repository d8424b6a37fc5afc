/*
 * Lists level entries held in a SparseArray, each row showing the entry's icon, a title built from
 * the required value, and the description. The title reads 需要, then the padded needCoin number
 * styled by two spans, then the unit chosen by valueType; a valueType other than 1 or 2 leaves
 * only 需要.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.WealthAndStarBean;
import com.cydero.m95xiu.util.AndroidUtils;

/**
 * 财富/明星等级adapter
 */
public class WealthDegreeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read with get(position), so list positions act as keys: rows find entries only for keys 0 to
     * size()-1, and a missing key yields null.
     */
    private SparseArray<WealthAndStarBean> degrees;
    private ViewHolder holder;
    private int valueType;
    public WealthDegreeAdapter(Context context, SparseArray<WealthAndStarBean> degrees, int valueType) {
        this.context = context;
        this.degrees = degrees;
        this.valueType = valueType;
    }
    @Override
    public int getCount() {
        return degrees == null ? 0 : degrees.size();
    }

    @Override
    public Object getItem(int position) {
        return degrees == null ? null : degrees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null)
            holder = (ViewHolder) convertView.getTag();
        else {
            convertView = LayoutInflater.from(context).inflate(R.layout.degree_listview_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_degree);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }

        // getCount is 0 when degrees is null, so this check guards only direct calls.
        if (degrees != null) {
            WealthAndStarBean bean = degrees.get(position);
            // A null entry leaves the recycled row's icon and texts untouched.
            if (bean != null) {
                holder.icon.setImageResource(bean.resId);
                // Spaces around the number keep it apart from the surrounding words; needCoin 500
                // gives " 500 ".
                SpannableString coinSpan = new SpannableString(" " + bean.needCoin + " ");
                // Both spans cover the whole padded number, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
                // them from growing onto text inserted at either end.
                coinSpan.setSpan(new ForegroundColorSpan(0xffffa726), 0, coinSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // dpToPx turns 15 dp into pixels, because AbsoluteSizeSpan built with one argument
                // takes its size in pixels.
                coinSpan.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(15.0F)), 0, coinSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder titleBuilder = new SpannableStringBuilder("需要");
                // 1: 财富值, 2: 明星值
                if(valueType == 1){
                    titleBuilder.append(coinSpan).append("财富值");
                }else if(valueType == 2){
                    titleBuilder.append(coinSpan).append("明星值");
                }
                holder.titleView.setText(titleBuilder);
                holder.contentView.setText(bean.description);
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView contentView;
    }
}
