/*
 * Builds a two-category emoji panel: a tab strip pinned to the bottom and, above it, one
 * ExpressionPagerView per category, of which only the selected one is visible. Category 0 splits
 * the normal emoji list into pages of 14 in 5-column grids. Category 1 splits the VIP list into
 * pages of 7 in 4-column grids. Every page ends with an extra "delete" item, and a category's
 * pages are built the first time it is selected. Normal grids report clicks through
 * ExpressionClickListener, and VIP grids report them through OnPageItemListener with an
 * ActionPackageBean.
 */
package com.cydero.m95xiu.View.emolive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.ActionPackageBean;
import com.cydero.m95xiu.bean.EmoTypeViewBean;
import com.cydero.m95xiu.bean.ExpressionBean;
import com.cydero.m95xiu.callback.IndexCallback;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

public class NewExpressionView extends RelativeLayout implements OnPageItemListener,
        com.cydero.m95xiu.adapter.ExpressionAdapter.ExpressionClickListener {

    /**
     * Receives normal-grid clicks forwarded by onExpressionClick and onDeleteClick; while it is
     * null those clicks are dropped.
     */
    private com.cydero.m95xiu.adapter.ExpressionAdapter.ExpressionClickListener emoClickListener;

    private Context mContext;

    private EmoTypeHorizontalScrollView typeTabs;

    /**
     * Index of the category whose pager is visible; it indexes pagerViews and is compared with tab
     * callback ids.
     */
    private int selectedPage = 0;

    private List<ExpressionPagerView> pagerViews = null;

    /**
     * Receives VIP-grid actions through onActionPackage; while it is null they are dropped.
     */
    private OnPageItemListener pageItemListener;

    public NewExpressionView(Context context) {
        super(context);
        init(context);
    }

    public NewExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewExpressionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void onExpressionClick(ExpressionBean item) {
        if (emoClickListener != null) {
            emoClickListener.onExpressionClick(item);
        }
    }

    @Override
    public void onDeleteClick(ExpressionBean item) {
        if (emoClickListener != null) {
            emoClickListener.onDeleteClick(item);
        }
    }

    public com.cydero.m95xiu.adapter.ExpressionAdapter.ExpressionClickListener getOnEmoClickListener() {
        return emoClickListener;
    }

    public void setOnEmoClickListener(com.cydero.m95xiu.adapter.ExpressionAdapter.ExpressionClickListener l) {
        this.emoClickListener = l;
    }

    public void setOnPageItemListener(OnPageItemListener pageItemListener) {
        this.pageItemListener = pageItemListener;
    }

    private void init(Context context) {
        this.mContext = context;

        // tabs
        typeTabs = new EmoTypeHorizontalScrollView(mContext);
        typeTabs.setBackgroundResource(R.drawable.live_input_top);
        typeTabs.setId(1);
        LayoutParams tabLp = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(40.0F));
        tabLp.addRule(ALIGN_PARENT_BOTTOM);
        typeTabs.setLayoutParams(tabLp);

        // add data to tabs
        List<EmoTypeViewBean> types = new ArrayList<>();
        // Two tab entries are added, one for each of the two pagers built below.
        types.add(
                new EmoTypeViewBean(R.drawable.ichat_expression_free_usual, R.drawable.ichat_expression_free_usual));
        types.add(
                new EmoTypeViewBean(R.drawable.ichat_tab_vip, R.drawable.ichat_tab_vip));
        typeTabs.setData(mContext, R.color.transparent, R.color.emo_type_selected_color,
                types);
        addView(typeTabs);

        // view pagers
        // add view pagers
        pagerViews = new ArrayList<>();
        // init: create views in advance
        for (int i = 0; i < 2; i++) {
            // Both pagers are created up front but stay empty; ids 400 and 401 keep them apart
            // from the tab strip's id 1.
            ExpressionPagerView pagerView = new ExpressionPagerView(mContext);
            pagerView.setId(i + 400);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            pagerView.setLayoutParams(lp);
            // The rule is added after setLayoutParams, but on the same params object the view now
            // holds, so the pager is still placed above the tabs.
            lp.addRule(ABOVE, typeTabs.getId());
            pagerView.setVisibility(View.GONE);
            if (selectedPage == i) {
                pagerView.setVisibility(View.VISIBLE);
            }
            addView(pagerView);
            pagerViews.add(pagerView);
        }
        // Only the initially selected category gets its pages here; the other is built on its
        // first selection.
        final int count = pagerViews.size();
        setViewPagerAdpater(selectedPage);

        // set tabs callback
        typeTabs.setOnLiveGiftCategorySelectedListener(new IndexCallback() {

            @Override
            public void onIndex(int giftCategoryId) {
                // Out-of-range ids are ignored, so with two pagers only 0 and 1 switch the view.
                // The old pager is hidden before selectedPage changes, and setViewPagerAdpater
                // skips the build if that pager already has an adapter.
                if (giftCategoryId < 0 || giftCategoryId >= count) {
                    return;
                }
                pagerViews.get(selectedPage).setVisibility(View.GONE);
                selectedPage = giftCategoryId;

                pagerViews.get(selectedPage).setVisibility(View.VISIBLE);

                setViewPagerAdpater(selectedPage);
            }
        });
    }

    /**
     * Builds the pages for the given category once, checking hasPagerAdapter so that repeated tab
     * selections reuse them.
     */
    private void setViewPagerAdpater(int giftCategoryid) {
        if (giftCategoryid < 0 || giftCategoryid >= pagerViews.size()) {
            return;
        }
        ExpressionPagerView pagerView = pagerViews.get(giftCategoryid);
        if (giftCategoryid == 0) {
            if (!pagerView.hasPagerAdapter()) {
                pagerView.setEmoPagerAdapter(
                        new GridPagerAdapter(getNomalEmoExpressionViews()));
            }
        } else if (giftCategoryid == 1) {
            if (!pagerView.hasPagerAdapter()) {
                pagerView.setEmoPagerAdapter(
                        new GridPagerAdapter(getSpecialVIPExpressionViews()));
            }
        }


    }

    /**
     * Layout for the VIP grids: 4 columns, 13dp top padding and row spacing, and a transparent
     * selector so taps show no highlight.
     */
    private GridView createGridView() {
        GridView gridView = new GridView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(layoutParams);
        gridView.setPadding(0, AndroidUtils.dpToPx(13.0F), 0, 0);
        gridView.setCacheColorHint(android.R.color.transparent);
        gridView.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(AndroidUtils.dpToPx(13.0F));
        gridView.setSelector(android.R.color.transparent);
        gridView.setFadingEdgeLength(0);
        return gridView;
    }

    /**
     * Grid for normal emoji: 5 columns, backed by com.cydero.m95xiu.adapter.ExpressionAdapter with this view as the
     * click listener. position is the page index.
     */
    private GridView createEmoGridView(Context context, List<ExpressionBean> listData,
                                       int position) {
        com.cydero.m95xiu.adapter.ExpressionAdapter adapter = new com.cydero.m95xiu.adapter.ExpressionAdapter(
                getContext(), listData, position);
        adapter.setOnExpressionClickListener(this);
        GridView gridView = new GridView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(layoutParams);
        gridView.setPadding(0, AndroidUtils.dpToPx(13.0F), 0, 0);
        // Fourteen emoji plus the delete item make 15 cells, which fill three rows of 5.
        gridView.setNumColumns(5);
        gridView.setVerticalSpacing(AndroidUtils.dpToPx(13.0F));
        gridView.setFadingEdgeLength(0);
        gridView.setCacheColorHint(android.R.color.transparent);
        gridView.setSelector(android.R.color.transparent);
        gridView.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);
        gridView.setAdapter(adapter);
        gridView.setVerticalScrollBarEnabled(false);
        return gridView;
    }

    private List<GridView> getSpecialVIPExpressionViews() {
        List<GridView> views = new ArrayList<>();
        int total = ExpressionUtil.getExpressionBeans().size();

        // Ceiling division: 15 VIP emoji give 15/7 = 2 full pages plus 1 for the remainder, so 3
        // pages, the last holding one emoji and the delete item. An empty list gives 0 pages and
        // no grids.
        int pages = total / 7 + (total % 7 == 0 ? 0 : 1);

        for (int i = 0; i < pages; i++) {
            List<ExpressionBean> list = new ArrayList<>();
            // Stops at the end of the list, so only the last page can be short.
            for (int j = 0; j < 7; j++) {
                if (j + i * 7 >= total) {
                    break;
                } else {
                    list.add(ExpressionUtil.getExpressionBeans().get(j + i * 7));
                }
            }
            // Each page gets its own delete item with content "delete"; seven emoji plus this item
            // fill two rows of the 4-column grid.
            ExpressionBean bean = new ExpressionBean();
            bean.setResId(R.drawable.delected_vip_icon_selecotor);
            bean.setContent("delete");
            list.add(bean);

            GridView gridView = createGridView();
            // With resizeItems true, the adapter draws the delete icon at 40dp and the emoji at
            // 54dp.
            ExpressionAdapter adapter = new ExpressionAdapter(mContext,
                    list, true);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The item is read back from the adapter. Delete becomes action 2 with no
                    // extra, and any other item becomes action 1 with its content as the extra.
                    ActionPackageBean pake = new ActionPackageBean();
                    ExpressionBean bean = (ExpressionBean) arg0.getAdapter().getItem(arg2);
                    if ("delete".equals(bean.getContent())) {
                        pake.setAction(2);
                    } else {
                        pake.setAction(1);
                        pake.setExtra(bean.getContent());
                    }
                    onActionPackage(pake);
                }
            });
            views.add(gridView);

        }
        return views;
    }

    private List<GridView> getNomalEmoExpressionViews() {
        List<GridView> views = new ArrayList<>();
        int total = ExpressionUtil.getExpressionBeanList().size();
        // The same ceiling division with 14 per page: 30 emoji give 2 full pages plus 1, so 3
        // pages, the last holding indices 28 and 29 plus delete.
        int pages = total % 14 == 0 ? total / 14 : total / 14 + 1;
        for (int i = 0; i < pages; i++) {
            List<ExpressionBean> list = new ArrayList<>();
            for (int j = 0; j < 14; j++) {
                if (j + i * 14 >= total) {
                    break;
                } else {
                    // An index error is printed and ends this page early instead of propagating.
                    try {
                        list.add(ExpressionUtil.getExpressionBeanList().get(j + i * 14));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        break;
                    }

                }
            }
            ExpressionBean bean = new ExpressionBean();
            bean.setResId(R.drawable.delected_icon_selecotr);
            bean.setContent("delete");

            list.add(bean);
            // createEmoGridView uses 5 columns, so 14 emoji plus delete fill exactly three rows.
            views.add(createEmoGridView(getContext(), list, i));
        }
        return views;
    }

    /**
     * Clicks from the VIP grids arrive here and are passed on unchanged.
     */
    @Override
    public void onActionPackage(ActionPackageBean pakage) {
        if (pageItemListener != null) {
            pageItemListener.onActionPackage(pakage);
        }
    }

}
