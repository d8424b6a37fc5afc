/*
 * Renders each week-star entry as one row holding a gift (icon, name and a labelled number) and
 * the top three anchors for that gift in three ChartsWeekItem slots. isBaseNumberMode is the hook
 * subclasses override: true labels the number as the award base and shows the put-them-on-top
 * toast on an empty slot, false uses the champion-reward label and the claim-the-seat toast.
 * Tapping a filled slot enters that anchor's room.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ChartsWeekItem;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.bean.WeekStarAnchorBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.List;

public class WeekStarAdapter extends BaseAdapter implements OnClickListener {

    protected Context context;
    protected List<WeekStarAnchorBean> weekStars;
    /**
     * Shared between getView calls and reassigned on each, so it refers only to the row being
     * bound.
     */
    protected ViewHolder holder;

    public WeekStarAdapter(Context context, List<WeekStarAnchorBean> weekStars) {
        this.context = context;
        this.weekStars = weekStars;
    }

    @Override
    public int getCount() {
        return weekStars.size();
    }

    @Override
    public Object getItem(int position) {
        return weekStars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.charts_week_adapter, null);
            holder = new ViewHolder();
            holder.firstItem = (ChartsWeekItem) convertView.findViewById(R.id.cwi_first);
            holder.secondItem = (ChartsWeekItem) convertView.findViewById(R.id.cwi_second);
            holder.thirdItem = (ChartsWeekItem) convertView.findViewById(R.id.cwi_third);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.giftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.baseNumberView = (TextView) convertView.findViewById(R.id.tv_base_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read once per row so the label and all three slots use the same mode.
        boolean isBase = isBaseNumberMode();

        // The entry's giftId goes through Integer.valueOf and is looked up via GiftManager; when
        // the lookup gives null, the gift icon, name and number keep their recycled contents.
        GiftBean giftBean = GiftManager.getInstance().getGiftBean(Integer.valueOf(weekStars.get(position).giftId));
        if (giftBean != null) {
            ImageLoader.loadImage(context, giftBean.getGiftImage(), holder.giftIcon, R.drawable.live_gift_thumb_default);
            holder.giftName.setText(giftBean.getGiftName());

            // 基数
            SpannableStringBuilder baseNumberBuilder = new SpannableStringBuilder();
            if (isBase) {
                baseNumberBuilder.append("获奖基数：");
            } else {
                baseNumberBuilder.append("冠军奖励：");
            }
            // In both modes the number is giftCardinalNum in the base_number color; only the label
            // before it changes.
            baseNumberBuilder.append(SpanHelper.coloredText(context, weekStars.get(position).giftCardinalNum,
                    R.color.base_number));
            holder.baseNumberView.setText(baseNumberBuilder, BufferType.SPANNABLE);
        }

        List<AnchorBean> anchors = weekStars.get(position).anchors;
        AnchorBean firstBean = null,
                secondBean = null,
                thirdBean = null;
        // Fewer than three anchors throw on the first missing index, leaving that slot and later
        // ones null; two anchors fill first and second and leave third null.
        try {
            firstBean = anchors.get(0);
            secondBean = anchors.get(1);
            thirdBean = anchors.get(2);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Each slot is bound with its one-based place, tagged with its anchor (possibly null) and
        // given this adapter as click handler, so onClick can tell a filled slot from an empty
        // one.
        holder.firstItem.bindAnchor(isBase, 1, firstBean);
        holder.firstItem.setTag(firstBean);
        holder.firstItem.setOnClickListener(this);

        holder.secondItem.bindAnchor(isBase, 2, secondBean);
        holder.secondItem.setTag(secondBean);
        holder.secondItem.setOnClickListener(this);

        holder.thirdItem.bindAnchor(isBase, 3, thirdBean);
        holder.thirdItem.setTag(thirdBean);
        holder.thirdItem.setOnClickListener(this);

        return convertView;
    }

    protected boolean isBaseNumberMode() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the three slot ids are handled.
        switch (v.getId()) {
            case R.id.cwi_first:
            case R.id.cwi_second:
            case R.id.cwi_third:
                if (v.getTag() != null) {
                    // A tag that isn't an AnchorBean, or any exception while entering the room, is
                    // caught and ignored.
                    try {
                        AnchorBean anchor = (AnchorBean) v.getTag();
                        if (anchor != null) {
                            LiveUtil.enterRoom(context, (BaseUserBean) anchor);
                        }
                    } catch (ClassCastException e) {
                        // do nothing
                    } catch (Exception e) {
                        // do nothing
                    }
                } else {
                    // An empty slot prompts the user to send a gift, worded by the same mode as
                    // the row label.
                    if (isBaseNumberMode()) {
                        AndroidUtils.showToast(context, "马上送礼给心爱的主播，让心爱的Ta登顶");
                    } else {
                        AndroidUtils.showToast(context, "马上送礼占领该宝座");
                    }
                }
                break;
        }
    }

    public class ViewHolder {
        public ChartsWeekItem firstItem;
        public ChartsWeekItem secondItem;
        public ChartsWeekItem thirdItem;
        public ImageView giftIcon;
        public TextView giftName;
        public TextView baseNumberView;
    }
}
