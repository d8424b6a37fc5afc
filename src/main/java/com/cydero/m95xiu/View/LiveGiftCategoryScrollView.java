/*
 * Builds a row of category tabs. setCategories clears the view and creates a HorizontalScrollView
 * of fixed-width TextView tabs with fade masks at both ends. When the last name is "背包", it also
 * adds a tab pinned at the right with a divider and a tip dot. Tapping a scrolling tab runs
 * onClick and then selectTab, which restyles the old and new tab (text size 15 vs 17), scrolls the
 * new one toward the centre and reports selectedIndex to the IndexCallback. setCategories must run
 * before selectTab or any click, because it creates tabViews, scrollView and bagTab.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.IndexCallback;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.UiConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物类型 选择控件
 * 
 */
public class LiveGiftCategoryScrollView extends RelativeLayout implements OnClickListener {

	/**
	 * Index of the highlighted tab: 0 at start, tabViews.size() after selectTab picks the bag, and
	 * -1 after the bag tab is tapped directly.
	 */
	private int selectedIndex = 0;

	private HorizontalScrollView scrollView;// 滚动控件
	private LinearLayout tabContainer;// tab的容器
	private List<TextView> tabViews;// 具体的某个tab
	private View leftMask, rightMask;// 两边的遮罩
	private TextView bagTab;// 背包图层

	private View tipsView;

	private boolean hasBag = false;// true 代表有背包

	/**
	 * The layout and the scroll arithmetic both assume every scrolling tab is exactly this wide.
	 */
	private final static int itemWidth = UiConstants.giftCategoryItemWidth;

	private int normalColor;
	private int selectedColor;
	private int bagNormalColor;
	private int bagSelectedColor;

	private IndexCallback listener = null;

	public LiveGiftCategoryScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LiveGiftCategoryScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveGiftCategoryScrollView(Context context) {
		super(context);
	}

	public IndexCallback getOnLiveGiftCategorySelectedListener() {
		return listener;
	}

	public void setOnLiveGiftCategorySelectedListener(IndexCallback listener) {
		this.listener = listener;
	}

	// 点击
	@Override
	public void onClick(View v) {
		// 取出点击的index，并转换到当前位置
		int index = (Integer) v.getTag();
		// selectTab returns true only when the selection really moved, so tapping the current tab
		// does not notify the listener.
		if (selectTab(index)) {
			// 中间选中的位置成功切换才响应
			if (null != listener) {
				// 当前index
				listener.onIndex(selectedIndex);
			}
		}
	}

	/**
	 * 计算滚动到指定位置所需的距离
	 * 
	 * @return 滚动的x坐标差
	 */
	private int computeScrollOffset(int index) {
		// Stays 0, meaning no scroll, when there is no container yet or the content fits inside
		// the viewport.
		int result = 0;
		if (tabContainer != null) {
			// 获取容器的宽
			int containerWidth = tabContainer.getWidth();
			int scrollWidth = scrollView.getWidth();// 获取滚动控件的宽度
			int gap = containerWidth - scrollWidth;
			int mid = scrollWidth / 2;
			int scrollX = scrollView.getScrollX();

			if (containerWidth > scrollWidth) {

				// Centre of the tab in content coordinates: with itemWidth 200 and index 3, x =
				// 800 - 100 = 700.
				int x = itemWidth * (index + 1) - itemWidth / 2;

				// A tab whose centre is within the first half of the viewport cannot be centred,
				// so the row is pushed back by the full overflow toward its start.
				if (x <= mid) {// 滚动到头
					result = -gap;
				} else {// 向右滚动
					// Both branches reduce to x - scrollX - (scrollWidth - mid). With scrollWidth
					// 600, scrollX 0 and x 700, the offset is 400, which leaves the tab centre at
					// 300, the middle.
					int count = x / scrollWidth;
					if (count > 0) {
						result = -scrollX - scrollWidth + mid + x;
					} else {
						result = -scrollX + mid - (scrollWidth - x);
					}
				}
			}
		}
		return result;
	}

	public View getTipsView() {
		return tipsView;
	}

	/**
	 * 设置固定分类
	 */
	public void setCategories(Context context, List<String> tabNames) {
		// Clears earlier children so that a repeated call rebuilds the row instead of stacking a
		// second one.
		this.removeAllViews();
		this.normalColor = context.getResources().getColor(R.color.live_fragment_title_color_narmal);
		this.selectedColor = context.getResources().getColor(R.color.live_fragment_title_color_selected);
		this.bagNormalColor = context.getResources().getColor(R.color.live_atten_normal_color);
		this.bagSelectedColor = context.getResources().getColor(R.color.live_fragment_title_color_selected);
		if (tabNames != null && tabNames.size() > 0) {
			int count = tabNames.size();

			// 滚动显示
			scrollView = new HorizontalScrollView(context);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// Only the last name is checked; when it is "背包", that entry becomes the pinned tab
			// instead of a scrolling one.
			String value = tabNames.get(count - 1);
			if (value != null && value.equals("背包")) {// 最后是背包
				hasBag = true;
				// 背包
				bagTab = new TextView(context);
				// The id is what the RelativeLayout rules below use to place the scroll view, the
				// divider, the tip dot and the right mask against this tab.
				bagTab.setTag(count - 1);
				bagTab.setId(count - 1);
				bagTab.setText(value);
				bagTab.setSingleLine(true);
				bagTab.setGravity(Gravity.CENTER);
				bagTab.setBackgroundResource(R.color.white_alph_96);
				if (count == selectedIndex) {
					bagTab.setTextSize(17);
					bagTab.setTextColor(bagSelectedColor);
				} else {
					bagTab.setTextSize(15);
					bagTab.setTextColor(bagNormalColor);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
				params.addRule(ALIGN_PARENT_RIGHT, this.getId());
				bagTab.setLayoutParams(params);

				// 提示点
				tipsView = new View(context);
				// 有背包就要有这个
				tipsView.setBackgroundResource(R.drawable.circle_selector);
				RelativeLayout.LayoutParams tipsLayoutParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(8), AndroidUtils.dpToPx(8));
				tipsLayoutParams.addRule(ALIGN_TOP, bagTab.getId());
				tipsLayoutParams.addRule(ALIGN_RIGHT, bagTab.getId());
				tipsLayoutParams.topMargin = AndroidUtils.dpToPx(8);
				tipsLayoutParams.rightMargin = AndroidUtils.dpToPx(8);
				tipsView.setLayoutParams(tipsLayoutParams);

				// The tip dot shows only when the stored user has at least one backpack gift.
				if (AppPreferences.getInstance().getUser().getBackPkgGifBeanList() == null || AppPreferences.getInstance().getUser().getBackPkgGifBeanList().size() < 1) {
					tipsView.setVisibility(View.GONE);
				} else {
					tipsView.setVisibility(View.VISIBLE);
				}

				// Places the scroll view left of the bag tab so the scrolling tabs never run under
				// it.
				layoutParams.addRule(LEFT_OF, bagTab.getId());

				bagTab.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the bag again while it is selected (-1) does nothing. The
						// listener gets tabViews.size() as the bag's index.
						if (selectedIndex != -1) {
							tabViews.get(selectedIndex).setTextSize(15);
							tabViews.get(selectedIndex).setTextColor(normalColor);

							bagTab.setTextSize(17);
							bagTab.setTextColor(bagSelectedColor);

							if (null != listener) {
								// 当前index
								listener.onIndex(tabViews.size());
							}
							selectedIndex = -1;

						}
					}
				});
			}
			scrollView.setLayoutParams(layoutParams);
			scrollView.setHorizontalScrollBarEnabled(false);
			// Children added later are drawn on top, so the tip dot goes after bagTab and the
			// masks go last.
			addView(scrollView);
			if (bagTab != null) {
				int leftMatin = AndroidUtils.dpToPx(2);
				View line = new View(getContext());
				// A 1 px divider on the bag tab's left edge, inset by 2 dp at the top and the
				// bottom.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_LEFT, bagTab.getId());
				params.addRule(RelativeLayout.ALIGN_TOP, bagTab.getId());
				params.bottomMargin = leftMatin;
				params.topMargin = leftMatin;
				line.setBackgroundResource(com.cj.xinhai.show.pay.R.color.line_divider);
				line.setLayoutParams(params);

				addView(bagTab);
				addView(line);
				if (tipsView != null)
					addView(tipsView);
			}

			tabContainer = new LinearLayout(context);
			tabContainer.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tabContainer.setLayoutParams(containerLayoutParams);
			scrollView.addView(tabContainer);

			// tab集合
			tabViews = new ArrayList<TextView>();
			if (hasBag) {
				// Leaves the bag name out of the scrolling tabs.
				count--;
			}
			LinearLayout.LayoutParams lp;
			for (int i = 0; i < count; i += 1) {
				TextView tabView = new TextView(context);
				// onClick reads this tag back as the tab index.
				tabView.setTag(i);
				tabView.setText(tabNames.get(i));
				tabView.setSingleLine(true);
				tabView.setGravity(Gravity.CENTER);
				tabView.setOnClickListener(this);
				if (i == selectedIndex) {
					tabView.setTextSize(17);
					tabView.setTextColor(selectedColor);
				} else {
					tabView.setTextSize(15);
					tabView.setTextColor(normalColor);
				}

				lp = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				tabView.setLayoutParams(lp);
				tabContainer.addView(tabView);

				tabViews.add(tabView);
			}

			// 左边遮罩
			leftMask = new View(this.getContext());
			// Integer arithmetic: itemWidth 200 gives (200/7)*3 = 84 px of fade.
			int leftLayout = (itemWidth / 7) * 3;
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(leftLayout, LayoutParams.MATCH_PARENT);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, getId());
			leftMask.setLayoutParams(leftParams);
			leftMask.setBackgroundResource(R.drawable.live_gift_type_alpha_left);

			// 右边遮罩
			int rightWidth = (itemWidth / 5) * 2;
			rightMask = new View(this.getContext());
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(rightWidth, LayoutParams.MATCH_PARENT);
			if (bagTab != null) {
				rightParams.addRule(LEFT_OF, bagTab.getId());
			} else {
				rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, getId());
			}
			rightMask.setLayoutParams(rightParams);
			rightMask.setBackgroundResource(R.drawable.live_gift_type_alpha_right);

			addView(leftMask);
			addView(rightMask);
		}
	}

	/** 切换中间选中的位置 */
	public boolean selectTab(int index) {

		boolean changed = false;
		// Selecting the bag expects selectedIndex to be a valid tab index, because the old tab is
		// restyled first.
		if (hasBag && index == tabViews.size()) {// 选中背包
			tabViews.get(selectedIndex).setTextSize(15);
			tabViews.get(selectedIndex).setTextColor(normalColor);

			bagTab.setTextSize(17);
			bagTab.setTextColor(bagSelectedColor);
			selectedIndex = tabViews.size();

			changed = true;
		} else {
			// Any other index first returns the bag to its normal style, even if the index turns
			// out to be out of range.
			if (hasBag) {
				bagTab.setTextSize(15);
				bagTab.setTextColor(bagNormalColor);
			}
			// Out-of-range indices and empty tab lists leave the selection unchanged and return
			// false.
			if ((tabViews != null) && (tabViews.size() > 0) && ((index >= 0) && (index < tabViews.size()))) {
				// 处于[0,size...]
				if (index == selectedIndex) {
					// 没有切换
				} else {
					// 切换到index
					// 先恢复原先选定的效果
					if (selectedIndex >= 0 && selectedIndex < tabViews.size()) {
						tabViews.get(selectedIndex).setTextSize(15);
						tabViews.get(selectedIndex).setTextColor(normalColor);
					}
					// 选定当前点击的tab
					selectedIndex = index;

					// 选定
					tabViews.get(selectedIndex).setTextSize(17);
					tabViews.get(selectedIndex).setTextColor(selectedColor);

					// 滚动到一半对准中间
					int nGap = computeScrollOffset(selectedIndex);
					// 手动调整滚动控件的内容
					scrollView.scrollBy(nGap, 0);
					Log.v("ffff", "gap: " + nGap);

					changed = true;
				}
			}
		}

		return changed;
	}
}
