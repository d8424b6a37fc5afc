/*
 * Wraps a ViewPager of emoji pages with a row of indicator dots beneath it. The constructor only
 * builds the two children. Nothing is attached until setEmoPagerAdapter, which installs the
 * adapter, creates one dot per page, adds both children and listens for page changes to move the
 * highlight. currentDot is shared by dot creation and the page listener, so both agree on which
 * dot is selected.
 */
package com.cydero.m95xiu.View.emolive;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * emo pager view
 */
public class ExpressionPagerView extends RelativeLayout {

    private LinearLayout dotsContainer;

    private ViewPager viewPager;

    private Context mContext;

    private List<ImageView> dots;

    private int currentDot;

    public ExpressionPagerView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.mContext = context;

        currentDot = 0;
        dotsContainer = new LinearLayout(context);
        // These ids only need to be unique inside this layout; the pager uses id 1 to sit above
        // the dots.
        dotsContainer.setId(1);
        LayoutParams dotsContainerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The anchor passed here is this view's id, which during construction is View.NO_ID (-1).
        // That equals RelativeLayout.TRUE, so these boolean rules are switched on.
        dotsContainerLp.addRule(ALIGN_PARENT_BOTTOM, this.getId());
        dotsContainerLp.addRule(CENTER_IN_PARENT, this.getId());
        dotsContainer.setPadding(0, 0, 0, AndroidUtils.dpToPx(5.0F));
        dotsContainer.setLayoutParams(dotsContainerLp);
        dotsContainer.setOrientation(LinearLayout.HORIZONTAL);

        viewPager = new ViewPager(context);
        viewPager.setId(2);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.addRule(ABOVE, dotsContainer.getId());
        viewPager.setLayoutParams(lp);
    }

    /**
     * Each dot starts as dot_normal except the one at currentDot; a count of 0 leaves the dot row
     * empty.
     */
    private void createDots(int count) {
        dots = new ArrayList<>();
        LayoutParams dotLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < count; i++) {
            int margin = AndroidUtils.dpToPx(5.0F);
            ImageView dot = new ImageView(mContext);
            if (i == currentDot) {
                dot.setImageResource(R.drawable.dot_selected);
            } else {
                dot.setImageResource(R.drawable.dot_normal);
            }
            dot.setLayoutParams(dotLp);
            dot.setPadding(margin, 0, margin, 0);
            dots.add(dot);
            dotsContainer.addView(dot);
        }
    }

    /**
     * NewExpressionView checks this so that a category's pages are built only the first time it is
     * shown.
     */
    public boolean hasPagerAdapter() {
        return viewPager != null && viewPager.getAdapter() != null;
    }

    public void setEmoPagerAdapter(GridPagerAdapter pagerAdapter) {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        viewPager.setAdapter(pagerAdapter);
        createDots(pagerAdapter.getCount());

        // The children are attached only here, so before an adapter is set this view shows
        // nothing.
        addView(dotsContainer);
        addView(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (dots == null || dots.size() <= 0) {
                    return;
                }
                // The old dot is cleared first. A position past the dot list leaves no dot
                // highlighted and currentDot unchanged. For example, moving from page 0 to page 2
                // of 3 clears dot 0 and selects dot 2.
                dots.get(currentDot).setImageResource(R.drawable.dot_normal);
                if (position < dots.size()) {
                    currentDot = position;
                    dots.get(currentDot).setImageResource(R.drawable.dot_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
