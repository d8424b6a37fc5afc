/*
 * Shows one row of a ranking list: the rank number, plus either an entry's avatar, name with a
 * level badge and a coloured count, or a waiting placeholder when there is no entry. The
 * constructors inflate the layout and look up its child views once. bindAnchor then fills or hides
 * those views each time the row is bound. The isReceiveIncome flag chooses between a received
 * list, which also shows a live-status icon, and a sent list, which hides that icon.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.level.SpanHelper;

public class ChartsWeekItem extends FrameLayout {

    /**
     * Kept from the constructor because initViews and bindAnchor use it for inflating, image
     * loading and resource lookups.
     */
    private Context context;

    public ChartsWeekItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ChartsWeekItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ChartsWeekItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private ImageView headView;
    private ImageView livingView;
    private ImageView goView;
    private TextView rankView;
    private TextView anchorNameView;
    private TextView receiveView;
    private TextView waitView;

    private void initViews() {
        View v = inflate(context, R.layout.charts_week_item, this);
        headView = (ImageView) v.findViewById(R.id.iv_head);
        livingView = (ImageView)v.findViewById(R.id.iv_living);
        goView = (ImageView) v.findViewById(R.id.iv_go);
        rankView = (TextView) v.findViewById(R.id.tv_rank);
        anchorNameView = (TextView) v.findViewById(R.id.tv_anchor_name);
        receiveView = (TextView) v.findViewById(R.id.tv_receive);
        waitView = (TextView) v.findViewById(R.id.tv_wait);
    }

    /**
     * rank is shown as given, e.g. 3 becomes "3". Each branch sets the visibility of every toggled
     * view, so binding a null bean after a real one, or the reverse, leaves nothing from the
     * earlier state showing.
     */
    public void bindAnchor(boolean isReceiveIncome, int rank , AnchorBean bean) {
        rankView.setText(rank + "");
        if(bean != null) {
            ImageLoader.loadImage(context, bean.anr_imageUrl, headView, R.drawable.img_user_icon);
            anchorNameView.setVisibility(View.VISIBLE);
            receiveView.setVisibility(View.VISIBLE);
            livingView.setVisibility(View.VISIBLE);
            goView.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.GONE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (isReceiveIncome) {
                Drawable noblemanDra = context.getResources().getDrawable(LevelConfig.getStarLevel(bean.anr_lev).resId);
                // setCompoundDrawables draws the drawable at its current bounds, so the bounds are
                // set to the intrinsic size first; with empty bounds the badge would not appear.
                noblemanDra.setBounds(0, 0, noblemanDra.getIntrinsicWidth(), noblemanDra.getIntrinsicHeight());
                anchorNameView.setCompoundDrawables(noblemanDra, null, null, null);
                anchorNameView.setText(bean.anr_nick_name);
                builder.append("收到：");

                livingView.setVisibility(View.VISIBLE);
                // Entries that are live with live_mode 1 get the on_line icon, and live entries in
                // any other mode get phone_living. Entries that are not live get off_line.
                if (bean.anr_is_liveing) {
                    if (bean.live_mode == 1) {
                        livingView.setImageResource(R.drawable.on_line);
                    } else {
                        livingView.setImageResource(R.drawable.phone_living);
                    }
                } else {
                    livingView.setImageResource(R.drawable.off_line);
                }
            } else {
                Drawable richerDra = context.getResources().getDrawable(LevelConfig.getWealthLevel(bean.wealth_lev).resId);
                richerDra.setBounds(0, 0, richerDra.getIntrinsicWidth(), richerDra.getIntrinsicHeight());
                anchorNameView.setCompoundDrawables(richerDra, null, null, null);
                anchorNameView.setText(bean.anr_nick_name);
                builder.append("送出：");
                livingView.setVisibility(View.GONE);
            }
            // The count is appended after the prefix in the base_number colour with the "个"
            // suffix, e.g. anr_otherNum 12 gives the prefix followed by "12个".
            builder.append(SpanHelper.coloredText(context, bean.anr_otherNum + "个", R.color.base_number));
            receiveView.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            // With no entry, the avatar falls back to the default user icon and only the waiting
            // view stays visible beside the rank.
            headView.setImageResource(R.drawable.img_user_icon);
            anchorNameView.setVisibility(View.GONE);
            receiveView.setVisibility(View.GONE);
            livingView.setVisibility(View.GONE);
            goView.setVisibility(View.GONE);
            waitView.setVisibility(View.VISIBLE);
        }

    }
}
