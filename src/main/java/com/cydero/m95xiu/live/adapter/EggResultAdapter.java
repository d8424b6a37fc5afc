/*
 * Lists the results of an egg hit, one row per HitEggBean, showing the gift image, the gift name
 * and the count. For each bean, getView looks up the gift id in GiftManager's id map and fills the
 * row only when that lookup finds a GiftBean. Rows are recycled through a HitEggViewHolder kept as
 * the view tag.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.SkewTextView;
import com.cydero.m95xiu.bean.HitEggBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.util.AppLog;

import java.util.List;

public class EggResultAdapter extends BaseAdapter {

    private List<HitEggBean> items;

    private Context context;
    private HitEggViewHolder viewHolder;

    public EggResultAdapter(Context context, List<HitEggBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Logs the list size each time the list view asks for the count.
        AppLog.info("hit_test", "---------mList.size()--" + items.size());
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
        // Any non-null convertView is taken to carry a HitEggViewHolder tag, since only views
        // inflated here are handed back.
        if (convertView == null) { // 如果没有缓存convertView,那么需要初始化成手动生成的View的样式
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_hit_egg_result, null);
            viewHolder = new HitEggViewHolder();
            viewHolder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
            viewHolder.countView = (SkewTextView) convertView.findViewById(R.id.stv_count);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HitEggViewHolder) convertView.getTag();
        }
        HitEggBean bean = items.get(position);
        // When the bean is null or its gift id has no entry in the map, nothing is rebound, so a
        // recycled row keeps the image, name and count of the item it showed before.
        if (bean != null) {
            GiftBean gb = GiftManager.getInstance().getGiftById().get(bean.getGiftId());
            if (gb != null) {
                ImageLoader.loadImage(context, gb.getGiftImage(), viewHolder.giftIcon, R.drawable.show_result_gift_default);
                // Appending an empty string turns the numeric count into text, e.g. a count of 5
                // becomes "5".
                viewHolder.countView.setText(bean.getGiftCount() + "");
                // String concatenation turns a null gift name into the text "null" rather than an
                // empty field.
                viewHolder.nameView.setText(gb.getGiftName() + "");
            }
        }

        return convertView;
    }

    class HitEggViewHolder {
        private ImageView giftIcon;
        private SkewTextView countView;
        private TextView nameView;
    }
}
