/*
 * Builds a live-room header: a row of tab labels above a pager whose pages are the content
 * fragments of the supplied headers, plus a follow button. create hands the headers to setHeaders,
 * which sizes the per-tab arrays. onCreate then reads the colours, onCreateView builds the tabs
 * through initViews, and onActivityCreated attaches the adapter and applies a starting page from
 * the activity intent. Tab clicks and swipes both end in onPageSelected, which notifies the
 * listener, recolours the labels, moves the cursor and records currentIndex. The follow button's
 * look comes from the logged-in user's attention ids, and a click either toggles the follow
 * through LiveUtil or opens a pay dialog.
 */
package com.cydero.m95xiu.live.audience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.View.TabsViewPager;
import com.cydero.m95xiu.View.WatchPayDialogFragment;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.bean.HeaderBeanV2;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.fruitgame.LiveFruitGameActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.Arrays;
import java.util.List;

public class LiveTabsHeaderFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    public interface TabChangeListener {
        public void onTabChanged(int index);
    }

    /**
     * Handles a click on one tab container. It highlights at once, and setCurrentItem then leads
     * to onPageSelected if the page actually changes, which updates the cursor and notifies the
     * listener.
     */
    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        public void onClick(View arg0) {
            highlightTab(tabIndex);
            if (viewPager != null) {
                viewPager.setCurrentItem(tabIndex);
            }
        }
    }

    /**
     * Serves the content fragment of each header as a pager page. Its page count is the header
     * count, and both methods return null or 0 until setHeaders has run.
     */
    private class HeaderPagerAdapter extends FragmentPagerAdapter {

        public HeaderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return headers == null ? null : headers.get(position).content;
        }

        @Override
        public int getCount() {
            return headers == null ? 0 : headers.size();
        }

        /**
         * Left empty, so pages that scroll out of range are not removed from the container and
         * their fragments stay attached to the child fragment manager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list, so the header list cannot grow
     * or shrink afterwards. With no beans the header has zero tabs.
     */
    public static LiveTabsHeaderFragment create(HeaderBeanV2... beans) {
        LiveTabsHeaderFragment _fragment = new LiveTabsHeaderFragment();
        _fragment.setHeaders(Arrays.asList(beans));
        return _fragment;
    }

    /**
     * Tab order follows this list. Index i selects the label text, the pager page and the tag used
     * as the title.
     */
    protected List<HeaderBeanV2> headers;
    protected TextView[] tabTextViews;
    protected TabsViewPager viewPager;
    protected int tabCount;
    private LinearLayout[] tabLayouts = null;
    private RelativeLayout[] tabContainers = null;
    protected View contentView;
    protected Activity activity;
    protected int tabsWidth;
    protected int tabUnitWidth;
    /**
     * Filled in initViews while tabUnitWidth is still 0, so every entry stays 0. The cursor
     * position is computed in moveCursorTo instead.
     */
    private int[] tabCursorOffsets = null;
    /**
     * Cursor width in pixels, used to centre the cursor under a tab: each left margin subtracts it
     * from the tab width and halves the rest.
     */
    private int cursorWidth = AndroidUtils.dpToPx(45);
    private TabChangeListener tabChangeListener;
    private LinearLayout attendLayout;
    private TextView attendText;
    private TextView redDotText;
    private TextView countText;

    protected int normalTextColor;
    protected int selectedTextColor;
    public LinearLayout tabsLayout;


    public LiveTabsHeaderFragment() {
    }

    public void setTabChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * Must run before the view is created, because initViews fills these arrays and loops tabCount
     * times. Each array has exactly one slot per header.
     */
    protected void setHeaders(List<HeaderBeanV2> headers) {
        this.headers = headers;
        tabCount = headers.size();
        tabTextViews = new TextView[tabCount];
        tabContainers = new RelativeLayout[tabCount];
        tabLayouts = new LinearLayout[tabCount];
        tabCursorOffsets = new int[tabCount];
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }

    /**
     * activity and both colours are read before super.onCreate. onCreateView, which runs later,
     * needs them to build the tabs and to check the activity type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        normalTextColor = activity.getResources().getColor(R.color.live_fragment_title_color_narmal);
        selectedTextColor = activity.getResources().getColor(R.color.live_fragment_title_color_selected);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after onCreateView, so viewPager has been found by this point. Tab 0 is already
     * highlighted by initViews, so only a positive "index" extra changes the page. For example,
     * index 2 highlights the third tab and the pager switches to it, which leads to
     * onPageSelected.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HeaderPagerAdapter pagerAdapter = new HeaderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        Bundle data = activity.getIntent().getExtras();
        int index = 0;
        if (data != null) {
            index = data.getInt("index", 0);
        }
        if (index > 0) {
            highlightTab(index);
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.f_live_msg_tabs_4header_layout, null);
        initViews();
        return contentView;
    }


    /**
     * Empty hook. initViews calls it with the tab count before any tab is built.
     */
    public void onTabSelected(int index) {
    }

    /**
     * Resets every label to the normal colour and then colours only the chosen one. An index of
     * tabCount or more leaves every label normal. The count text sits inside tab 2, so it follows
     * that tab's state.
     */
    protected void highlightTab(int index) {
        if (tabTextViews != null) {
            for (int i = 0; i < tabCount; i++) {
                tabTextViews[i].setTextColor(normalTextColor);
            }
            if (tabTextViews.length > index) {
                tabTextViews[index].setTextColor(selectedTextColor);
            }
            if (countText != null) {
                if (index == 2) {
                    countText.setTextColor(selectedTextColor);
                } else {
                    countText.setTextColor(normalTextColor);
                }
            }
        }
    }

    /**
     * Builds one weighted tab per header inside tabsLayout, then wires up the pager and places the
     * cursor. Extra views go into two tabs: a hidden badge in tab 1 and a count label in tab 2.
     */
    protected void initViews() {

        attendText = (TextView) contentView.findViewById(R.id.tv_attention);
        attendLayout = (LinearLayout) contentView.findViewById(R.id.ll_attend);
        // These two activities hide the follow button and attach no click listener. In every other
        // activity a click goes to onAttendClick.
        if (activity instanceof LiveGGActivity || activity instanceof LiveFruitGameActivity) {
            attendLayout.setVisibility(View.GONE);
        } else {
            attendLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    onAttendClick();
                }
            });
        }

        cursorView = (ImageView) contentView.findViewById(R.id.cursor);
        tabsLayout = (LinearLayout) contentView.findViewById(R.id.ll_tabs);
        // The width is 0 until tabsLayout has been laid out, so it is read in a posted runnable.
        // Example: a 1080 px row gives a tab unit of 1080 / 9 = 120 px.
        tabsLayout.post(new Runnable() {

            @Override
            public void run() {
                tabsWidth = tabsLayout.getWidth();
                tabUnitWidth = tabsWidth / 9;//权重是2+2+3+2 所以每等分是这个
                // Puts the cursor back once the real unit width is known. The moveCursorTo(0) call
                // at the end of initViews ran while tabUnitWidth was still 0. This also fires the
                // tab-change listener if currentIndex differs from the pager's current page.
                onPageSelected(viewPager.getCurrentItem());
            }
        });
        onTabSelected(tabCount);
        // Weights 2, 2, 3 and 2 apply to indices 0 to 3. Together they make the nine units that
        // tabUnitWidth is based on, and moveCursorTo uses the same widths.
        for (int i = 0; i < tabCount; i++) {
            LinearLayout.LayoutParams tabParam = new LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.FILL_PARENT);
            switch (i) {
                case 0:
                    tabParam.weight = 2;
                    tabCursorOffsets[i] = tabUnitWidth * 2;
                    break;
                case 1:
                    tabParam.weight = 2;
                    tabCursorOffsets[i] = tabUnitWidth * 2;
                    break;
                case 2:
                    tabParam.weight = 3;
                    tabCursorOffsets[i] = tabUnitWidth * 3;
                    break;
                case 3:
                    tabParam.weight = 2;
                    tabCursorOffsets[i] = tabUnitWidth * 2;
                    break;
            }
            RelativeLayout.LayoutParams tabContentParam = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout tabContainer = new RelativeLayout(activity);
            tabContainer.setLayoutParams(tabParam);
            tabContainer.setOnClickListener(new TabClickListener(i));
            tabContainers[i] = tabContainer;

            LinearLayout tabLayout = new LinearLayout(activity);
            // The ids start at 1, so they are never 0. CENTER_IN_PARENT treats any nonzero subject
            // as true, so passing the id still centres the inner layout.
            tabLayout.setId(i + 1);
            tabContentParam.addRule(RelativeLayout.CENTER_IN_PARENT, tabLayout.getId());
            tabLayout.setLayoutParams(tabContentParam);
            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabLayouts[i] = tabLayout;
            tabContainer.addView(tabLayout);

            textParam.gravity = Gravity.CENTER;
            tabTextViews[i] = new TextView(activity);
            tabTextViews[i].setLayoutParams(textParam);
            tabTextViews[i].setTextColor(normalTextColor);
            tabTextViews[i].setPadding(0, 2, 0, 2);
            tabTextViews[i].setGravity(Gravity.CENTER);
            tabTextViews[i].setTextSize(getResources().getInteger(R.integer.rom_tab_font_size));
            tabTextViews[i].setText(headers.get(i).text);
            tabLayout.addView(tabTextViews[i]);
            // The tab 1 badge starts hidden. setRedDotText only changes its text, so callers use
            // getRedDotText to show it.
            if (i == 1) {
                LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(AndroidUtils.dpToPx(16), AndroidUtils.dpToPx(16));
                _params.topMargin = AndroidUtils.dpToPx(3);
                _params.leftMargin = AndroidUtils.dpToPx(3);
                redDotText = new TextView(activity);
                redDotText.setBackgroundResource(R.drawable.circle_selector);
                redDotText.setLayoutParams(_params);
                redDotText.setTextColor(getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
                redDotText.setTextSize(10);
                redDotText.setGravity(Gravity.CENTER);
                redDotText.setVisibility(View.GONE);
                tabLayout.addView(redDotText);
            } else if (i == 2) {
                // Shares textParam with the label. It starts as "(0)" in the normal colour and is
                // truncated at the end on a single line.
                countText = new TextView(activity);
                countText.setLayoutParams(textParam);
                countText.setTextColor(normalTextColor);
                countText.setTextSize(getResources().getInteger(R.integer.tab_count_font_size));
                countText.setText("(0)");
                countText.setSingleLine();
                countText.setEllipsize(TextUtils.TruncateAt.END);
                tabLayout.addView(countText);
            }

            tabsLayout.addView(tabContainer);
        }
        // The pager reports page changes to this fragment, so swipes reach onPageSelected.
        viewPager = (TabsViewPager) contentView.findViewById(com.cj.xinhai.show.pay.R.id.viewpager);
        viewPager.setOnPageChangeListener(this);
        highlightTab(0);
        // tabUnitWidth is still 0 at this point. The cursor position is clamped to 0 until the
        // posted runnable calls onPageSelected.
        moveCursorTo(0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }


    /**
     * The listener check runs before setCurrentIndex, so it compares against the previous page and
     * fires only on a real change. Setting the index last keeps getCurrentIndex in step with the
     * highlighted tab.
     */
    @Override
    public void onPageSelected(int arg0) {
        if (getCurrentIndex() != arg0 && tabChangeListener != null) {
            tabChangeListener.onTabChanged(arg0);
        }
        highlightTab(arg0);
        moveCursorTo(arg0);
        setCurrentIndex(arg0);
    }


    /**
     * Gives the cursor a left margin that centres it under the tab. The margin adds up the widths
     * of the tabs before it and adds half of the spare space inside the tab. Example with a 100 px
     * unit and a 90 px cursor: index 2 gives 400 + (300 − 90) / 2 = 505. Index 3 gives 700 + (200
     * − 90 + 5) / 2 = 757. Indexes outside 0 to 3 keep a margin of 0, and negative results are
     * clamped to 0.
     */
    protected void moveCursorTo(int index) {
        int left = 0;
        int tab2Width = tabUnitWidth * 2;
        int tab3Width = tabUnitWidth * 3;
        switch (index) {
            case 0:
                left = (tab2Width - cursorWidth) / 2;
                break;
            case 1:
                left = tab2Width + (tab2Width - cursorWidth) / 2;
                break;
            case 2:
                left = tab2Width * 2 + (tab3Width - cursorWidth) / 2;
                break;
            case 3:
                left = tab2Width * 2 + tab3Width + (tab2Width - cursorWidth + 5) / 2;
                break;
        }
        RelativeLayout.LayoutParams cursorParams = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
        cursorParams.leftMargin = left > 0 ? left : 0;
        cursorView.setLayoutParams(cursorParams);
    }

    protected ImageView cursorView;
    protected int currentIndex = 0;

    /**
     * Private, so onPageSelected is the only place that changes the index after construction.
     */
    private void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public void onResume() {
        // title is taken from the header at the current index. That index is always updated
        // through onPageSelected, so it stays within the header list.
        title = headers.get(currentIndex).tag;
        refreshAttendState();
        super.onResume();
    }

    /**
     * Refreshes the inherited title from the current header's tag. onResume does the same.
     */
    @Override
    public void onPause() {
        title = headers.get(currentIndex).tag;
        super.onPause();
    }

    /**
     * Passes each result on to every header's content fragment, not only the visible page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (HeaderBeanV2 header : headers) {
            header.content.onActivityResult(requestCode, resultCode, data);
        }
    }

    public TextView getRedDotText() {
        return redDotText;
    }

    /**
     * setText is called only when the text differs, so repeated identical updates cause no
     * relayout. The check on null covers the case where the badge was never created: views not
     * built yet, or fewer than two tabs.
     */
    public void setRedDotText(String redDotStr) {
        if (redDotText != null && !redDotText.getText().toString().equals(redDotStr))
            redDotText.setText(redDotStr);
    }

    /**
     * Same rule as setRedDotText. countText exists only when there are at least three tabs.
     */
    public void setCountText(String countStr) {
        if (countText != null && !countText.getText().toString().equals(countStr))
            countText.setText(countStr);
    }

    /**
     * Lets outside code switch tabs. The highlight is immediate, and the pager change then goes
     * through onPageSelected.
     */
    public void selectTab(int index) {
        highlightTab(index);
        viewPager.setCurrentItem(index);
    }

    /**
     * Acts only in LiveRoomActivity when checkLogin returns true. The "tag_guard" tag, set by
     * refreshAttendState for a followed anchor, opens a WatchPayDialogFragment with time 0.
     * Without that tag, the follow state for the room's anchor is toggled.
     */
    private void onAttendClick() {
        if (activity instanceof LiveRoomActivity && ((LiveRoomActivity) activity).checkLogin()) {

            if (attendLayout.getTag() != null && attendLayout.getTag().equals("tag_guard")) {
                if (((LiveRoomActivity) activity).checkLogin()) {
                    WatchPayDialogFragment watchPayDialog = new WatchPayDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("time", 0);
                    watchPayDialog.setArguments(args);
                    watchPayDialog.show(getFragmentManager(), "");
                }
            } else {
                // Disables the button so that repeated taps cannot start overlapping requests. The
                // callback enables it again on every path.
                attendLayout.setEnabled(false);
                String attenId = String.valueOf(((LiveRoomActivity) activity).getAnchor3().anchorId);
                boolean isAttend = AppPreferences.getInstance().getUser().isAttenId(attenId);
                ProgressDialogHelper.showProgressDialog(activity, "", "", true, null);
                // Asks for the opposite of the stored state: an anchor already followed gets
                // unfollowed. The callback dismisses the progress dialog and shows a toast. Only
                // on success does it call refreshAttendState, which redraws the button from the
                // updated attention ids.
                LiveUtil.setFollowState(!isAttend, AppPreferences.getInstance().getUser().getuId() + "",
                        ((LiveRoomActivity) activity).getAnchor3().anchorId + "", new BooleanCallback() {

                            @Override
                            public void onToggle(boolean isToFollow, boolean success) {
                                ProgressDialogHelper.dismissProgressDialog();
                                if (isToFollow) {
                                    if (success) {
                                        AndroidUtils.showToast(activity, "关注成功，你可收到Ta的开播提醒");
                                        refreshAttendState();
                                    } else {
                                        String message;
                                        if (isToFollow) {
                                            message = "关注失败";
                                        } else {
                                            message = "取消关注失败";
                                        }
                                        AndroidUtils.showToast(activity, message);
                                    }
                                } else {
                                    if (success) {
                                        AndroidUtils.showToast(activity, "取消关注成功");
                                        refreshAttendState();
                                    } else {
                                        String message;
                                        if (isToFollow) {
                                            message = "关注失败";
                                        } else {
                                            message = "取消关注失败";
                                        }
                                        AndroidUtils.showToast(activity, message);
                                    }
                                }
                                attendLayout.setEnabled(true);
                            }
                        });
            }
        }
    }

    // 更新关注状态
    private void refreshAttendState() {
        // Only LiveRoomActivity is handled, so in any other activity the button keeps its layout
        // defaults. The tag written here decides which branch onAttendClick takes on the next
        // click.
        if (activity instanceof LiveRoomActivity) {
            if (AppPreferences.getInstance().isLogin()) {
                String attenId = ((LiveRoomActivity) activity).getAnchor3().anchorId + "";
                if (AppPreferences.getInstance().getUser().getAttentionIDS().contains(attenId)) {
                    attendLayout.setTag("tag_guard");
                    attendText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_selecte_song_selector, 0, 0, 0);
                    attendText.setText("骑士");
                } else {
                    attendLayout.setTag("");
                    attendText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_attend_white_selector, 0, 0, 0);
                    attendText.setText("关注");
                }
            } else {
                // A logged-out user always sees the plain follow label and an empty tag, so
                // clicking the button toggles follow rather than opening the pay dialog.
                attendLayout.setTag("");
                attendText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_attend_white_selector, 0, 0, 0);
                attendText.setText("关注");
            }
        }
    }
}
