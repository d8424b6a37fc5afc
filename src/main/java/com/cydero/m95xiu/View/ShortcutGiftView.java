/*
 * Builds two children in code: a 44 dp icon centred in the FrameLayout and a small yellow count
 * label over its bottom-right corner. setGift stores the gift, loads its image and writes the
 * count, and getBean hands the stored gift back so it can be sent.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.util.AndroidUtils;

/**
 * The phone room's shortcut gift button: the image of the gift last chosen in the gift panel with
 * the chosen quantity ("xN") at its corner; a tap sends that gift. Views are built in code.
 */
public class ShortcutGiftView extends FrameLayout {

    private ImageView iconView;
    private TextView countView;
    private GiftBean bean;

    public ShortcutGiftView(Context context) {
        this(context, null);
    }

    public ShortcutGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        int size = AndroidUtils.dpToPx(44);
        addView(iconView, new LayoutParams(size, size, Gravity.CENTER));

        countView = new TextView(context);
        countView.setTextColor(Color.parseColor("#ffd200"));
        // setTextSize without a unit takes scaled pixels, so this is 10 sp.
        countView.setTextSize(10);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
    }

    /**
     * A null gift leaves the shortcut as it is.
     */
    public void setGift(GiftBean gift, String count) {
        if (gift == null) {
            return;
        }
        // bean keeps the last gift that was not null, so getBean returns null only before the
        // first setGift with a gift.
        bean = gift;
        ImageLoader.loadImage(getContext(), gift.getGiftImage(), iconView, R.drawable.transparent);
        // The count is written exactly as given; for example, "10" shows as "x10".
        countView.setText("x" + count);
    }

    public GiftBean getBean() {
        return bean;
    }
}
