/*
 * Shows a paged emoji picker: a ViewPager of seven-column grids, with a row of page-indicator dots
 * below it. initViewPager splits the list from ExpressionUtil into pages of 27 entries and adds a
 * delete entry to the end of each page. It also sets pageCount, which initDots then reads to
 * create one dot per page. Each grid's ExpressionAdapter reports clicks back to this view, and
 * this view passes them on to the listener set through setOnEmoClickListener.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.adapter.ExpressionAdapter;
import com.cydero.m95xiu.adapter.ExpressionAdapter.ExpressionClickListener;
import com.cydero.m95xiu.View.emolive.GridPagerAdapter;
import com.cydero.m95xiu.bean.ExpressionBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpressionView extends RelativeLayout implements
        ExpressionClickListener {

    /**
     * Number of pages. It stays 0 until initViewPager computes it, and initDots uses it as its
     * loop bound.
     */
    private int pageCount = 0;

    private ViewPager viewPager;

    private List<ImageView> dotViews;

    private List<GridView> pageViews;

    private GridPagerAdapter pagerAdapter;

    private LinearLayout dotContainer;

    private Context context;

    /**
     * Outside receiver for emoji and delete clicks. While it is null, those clicks are dropped.
     */
    private ExpressionClickListener onEmoClickListener = null;

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ExpressionView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ExpressionClickListener getOnEmoClickListener() {
        return onEmoClickListener;
    }

    public void setOnEmoClickListener(
            ExpressionClickListener onEmoClickListener) {
        this.onEmoClickListener = onEmoClickListener;
    }

    /**
     * Each page's adapter is given this view as its listener in createGridView, so every grid
     * click arrives here and is passed on only if an outside listener is set.
     */
    @Override
    public void onExpressionClick(ExpressionBean expressionBean) {
        if (onEmoClickListener != null) {
            onEmoClickListener.onExpressionClick(expressionBean);
        }
    }

    @Override
    public void onDeleteClick(ExpressionBean expressionBean) {
        if (onEmoClickListener != null) {
            onEmoClickListener.onDeleteClick(expressionBean);
        }
    }

    /**
     * The pager must be built first. initDots loops over pageCount, and pageCount is still 0 until
     * initViewPager has run, so calling these in the other order would create no dots.
     */
    public void initViews() {
        initViewPager();
        initDots();
    }

    private void initDots() {
        dotViews = new ArrayList<ImageView>();
        // 加载底部圆点View
        dotContainer = new LinearLayout(context);
        dotContainer.setId(45);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(10.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, this.getId());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, this.getId());

        dotContainer.setLayoutParams(layoutParams);
        dotContainer.setOrientation(LinearLayout.HORIZONTAL);
        // One dot per page. Dot 0 starts as selected, which matches setCurrentItem(0) in
        // initViewPager. With no expressions, pageCount is 0 and the container stays empty.
        for (int i = 0; i < pageCount; i++) {
            int margin = AndroidUtils.dpToPx(10.0F);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            ImageView imageView = new ImageView(context);
            if (i == 0) {
                imageView.setImageResource(R.drawable.dot_selected);
            } else {
                imageView.setImageResource(R.drawable.dot_normal);
            }
            imageView.setLayoutParams(params);
            // Horizontal padding spaces the dots apart, because all of them share the same
            // wrap-content layout params.
            imageView.setPadding(margin, 0, margin, 0);
            dotViews.add(imageView);
            dotContainer.addView(imageView);
        }
        addView(dotContainer);
    }

    private GridView createGridView(Context context,
                                    List<ExpressionBean> list, int page) {
        // The page index is passed to the adapter along with the list. This view becomes the click
        // listener so the grid's events reach onExpressionClick and onDeleteClick.
        ExpressionAdapter adapter = new ExpressionAdapter(this.context, list, page);
        adapter.setOnExpressionClickListener(this);
        GridView grid = new GridView(this.context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        grid.setLayoutParams(params);
        // Seven columns hold at most 27 emojis plus one delete cell, which makes 28 cells, or
        // exactly 4 full rows.
        grid.setNumColumns(7);
        grid.setCacheColorHint(android.R.color.transparent);
        grid.setSelector(android.R.color.transparent);
        grid.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);
        grid.setVerticalSpacing(AndroidUtils.dpToPx(10.0F));
        grid.setAdapter(adapter);

        return grid;
    }

    private void initViewPager() {
        viewPager = new ViewPager(context);
        viewPager.setBackgroundResource(R.drawable.live_input_top);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        viewPager.setPadding(0, AndroidUtils.dpToPx(10.0F), 0, 0);
        viewPager.setLayoutParams(params);

        // 每页27个表情，末尾再加一个删除按钮
        int pageSize = 27;
        int totalCount = ExpressionUtil.getExpressionBeanList().size();
        // Ceiling division. For example, 60 expressions give 60 / 27 = 2 with 6 left over, so
        // there are 3 pages, and the last page holds 6 emojis plus the delete cell.
        pageCount = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;

        pageViews = new ArrayList<GridView>();
        for (int i = 0; i < pageCount; i++) {
            List<ExpressionBean> list = new ArrayList<ExpressionBean>();
            // The break stops the last, partly filled page at the end of the source list instead
            // of reading past it.
            for (int j = 0; j < pageSize; j++) {
                int index = i * pageSize + j;
                if (index >= totalCount) {
                    break;
                }
                list.add(ExpressionUtil.getExpressionBeanList().get(index));
            }
            // Every page, including a partly filled last one, ends with a delete entry whose
            // content is "delete". The adapter uses this entry to raise onDeleteClick.
            ExpressionBean deleteExpression = new ExpressionBean();
            deleteExpression.setResId(R.drawable.delected_icon_selecotr);
            deleteExpression.setContent("delete");
            list.add(deleteExpression);
            pageViews.add(createGridView(context, list, i));
        }

        pagerAdapter = new GridPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every dot is reset to normal first, and then only the dot at the selected
                // position is highlighted. This relies on dotViews having one entry per page.
                for (int i = 0; i < dotViews.size(); i++) {
                    dotViews.get(i).setImageResource(R.drawable.dot_normal);
                }
                dotViews.get(position).setImageResource(R.drawable.dot_selected);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        addView(viewPager);
    }
}
