/*
 * A horizontal strip of category icons. setData rebuilds a HorizontalScrollView holding a
 * LinearLayout of fixed-width image items separated by 1 px dividers. Tapping an item or calling
 * selectItem moves the highlight and scrolls the chosen item toward the middle of the visible
 * area. The selected item shows its bean's selected drawable on selectedColor; the others show the
 * normal drawable on normalColor. selectedIndex survives setData, and the listener hears the new
 * index only when a tap changes the selection.
 */
package com.cydero.m95xiu.View.emolive;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cj.xinhai.show.pay.R;
import com.cydero.m95xiu.bean.EmoTypeViewBean;
import com.cydero.m95xiu.callback.IndexCallback;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class EmoTypeHorizontalScrollView extends RelativeLayout implements View.OnClickListener {

    private HorizontalScrollView scrollView;
    private LinearLayout container;
    private List<ImageView> itemViews;

    private int selectedIndex = 0;
    private static final int itemWidth = AndroidUtils.dpToPx(60);
    private List<EmoTypeViewBean> beans;
    private IndexCallback listener = null;
    private int normalColor;
    private int selectedColor;

    public EmoTypeHorizontalScrollView(Context context) {
        super(context);
    }

    public EmoTypeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoTypeHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IndexCallback getOnLiveGiftCategorySelectedListener() {
        return listener;
    }

    public void setOnLiveGiftCategorySelectedListener(IndexCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the item's position, stored as an Integer in setData; this cast relies on
        // that.
        int index = (Integer) v.getTag();
        boolean changed = selectItem(index);
        if (changed) {
            if (listener != null)
                listener.onIndex(selectedIndex);
        }
    }

    /**
     * Returns the distance to pass to scrollBy, or 0 when nothing is built or the content fits the
     * viewport. xContent is the center of the item, counting item widths only and not the 1 px
     * dividers. An item centered in the first half-viewport gives -(content - viewport), which
     * scrolls fully left. Otherwise both branches reduce to xContent - center - scrollX, which
     * puts the item's center at the viewport center.
     */
    private int computeScrollTarget(int index) {
        int gap = 0;
        if (container != null) {
            int containerWidth = container.getWidth();
            int scrollWidth = scrollView.getWidth();
            int maxItemScrollOffset = containerWidth - scrollWidth;

            int center = scrollWidth / 2;
            int scrollX = scrollView.getScrollX();
            if (containerWidth > scrollWidth) {
                int w = itemWidth;
                int mid = w / 2;
                int left = w;

                // Example: 120 px items, a 480 px viewport, 1200 px content and scrollX 0, so
                // center is 240. Index 1 gives xContent 180 and gap -720. Index 3 gives 420 and
                // gap 180. Index 5 gives 660, cnt 1 and gap 420, and 660 - 420 = 240.
                int xContent = (index + 1) * left - mid;
                if (xContent <= center) {
                    gap = -maxItemScrollOffset;
                } else {
                    int cnt = xContent / scrollWidth;
                    if (cnt > 0) {
                        gap = -scrollX - scrollWidth + xContent + center;
                    } else {
                        gap = -scrollX + center - (scrollWidth - xContent);
                    }
                }
            }
        }
        return gap;
    }

    /**
     * Colors are resource ids, resolved through getResources().getColor. A null or empty list
     * returns right after the old children are removed.
     */
    public void setData(Context context, int normalColor, int selectedColor, List<EmoTypeViewBean> beans) {
        removeAllViews();
        this.beans = beans;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;

        if (this.beans == null || this.beans.size() <= 0)
            return;

        int size = this.beans.size();

        scrollView = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        scrollView.setLayoutParams(scrollViewParams);
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(scrollView);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        scrollView.addView(container);

        itemViews = new ArrayList<ImageView>();
        for (int i = 0; i < size; i++) {
            EmoTypeViewBean bean = this.beans.get(i);
            ImageView img = new ImageView(context);
            img.setTag(i);
            img.setScaleType(ImageView.ScaleType.CENTER);
            img.setOnClickListener(EmoTypeHorizontalScrollView.this);
            // The highlight uses the retained selectedIndex. After a rebuild with no item at that
            // position, no item starts highlighted.
            if (i == selectedIndex) {
                img.setImageResource(bean.getSelectedDrawableId());
                img.setBackgroundColor(getResources().getColor(selectedColor));
            } else {
                img.setImageResource(bean.getNormalDrawableId());
                img.setBackgroundColor(getResources().getColor(normalColor));
            }
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            itemParams.gravity = Gravity.CENTER;
            img.setLayoutParams(itemParams);
            View divider = new View(context);
            divider.setId(i + 5000);
            divider.setBackgroundColor(context.getResources().getColor(R.color.line_divider));
            divider.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(img);
            container.addView(divider);
            itemViews.add(img);
        }

    }

    /**
     * Returns true only when index is in range and differs from the current selection. In that
     * case the old item reverts, the new one is highlighted, and the strip scrolls. Before setData
     * has built items it returns false.
     */
    public boolean selectItem(int index) {
        boolean changedStatus = false;
        if (itemViews == null || itemViews.size() <= 0)
            return changedStatus;
        int size = itemViews.size();
        if (index >= 0 && index < size && index != selectedIndex) {
            // The old selectedIndex may be out of range after setData with a shorter list, so it
            // is only cleared when it is still in range.
            if (selectedIndex < size) {
                itemViews.get(selectedIndex).setImageResource(beans.get(selectedIndex).getNormalDrawableId());
                itemViews.get(selectedIndex).setBackgroundColor(getResources().getColor(normalColor));
            }
            selectedIndex = index;
            itemViews.get(selectedIndex).setImageResource(beans.get(selectedIndex).getSelectedDrawableId());
            itemViews.get(selectedIndex).setBackgroundColor(getResources().getColor(selectedColor));
            changedStatus = true;
            int gap = computeScrollTarget(selectedIndex);
            // HorizontalScrollView clamps the resulting position to its scroll range, so a large
            // negative gap just scrolls to the start.
            scrollView.scrollBy(gap, 0);
            Log.v("ffff", "gap: " + gap);
        }
        return changedStatus;
    }
}
