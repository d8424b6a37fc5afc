/*
 * Drives the live-hall screen: a tab strip bound to a pager of title categories loaded from cache,
 * plus top-bar icons for search, recently watched, a category grid popup, a game shortcut, a gift
 * pack and a headlines gift. Each page change updates every title's selected flag. On the
 * same-city tab, an overlay floats over that tab in the activity's decor view, and tapping it
 * opens a city picker whose choice sets the live type and refreshes the current page. Each resume
 * decides which pack, headlines-gift and game icons to show from PackManager, AppPreferences and
 * LiveDataCache, and the visible icons pulse with a shared animation. The headlines gift click
 * checks login, wealth level and VIP type, then either offers a VIP purchase or posts a claim
 * request and handles its result codes.
 */
package com.cydero.m95xiu.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LastSeeActivity;
import com.cydero.m95xiu.SearchActivity;
import com.cydero.m95xiu.View.CityPickerPopup;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.VipDialog;
import com.cydero.m95xiu.adapter.LiveTitleAdapter;
import com.cydero.m95xiu.adapter.TitleStatePagerAdapter;
import com.cydero.m95xiu.bean.CityBean;
import com.cydero.m95xiu.bean.GameSetBean;
import com.cydero.m95xiu.bean.TitleBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveDataCache;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.PackManager;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.VipManager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing these interfaces lets one object receive pager page changes, clicks from the
 * top-bar icons and popup controls, city picks from CityPickerPopup, results from the pack dialog
 * and guide changes from PackManager.
 */
public class LiveMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CityPickerPopup.CityListener, MessageCallback, PackManager.PackListener {
    private TabPageIndicator titleIndicator;
    private ViewPager contentPager;
    private ImageView searchView;
    private ImageView lastSeeView;
    private ImageView moreView;
    private ImageView gameView;
    private ImageView headlinesGiftView;
    private PopupWindow titlePopup;
    private TitleStatePagerAdapter pagerAdapter;
    /**
     * Shared with TitleStatePagerAdapter, LiveTitleAdapter and the indicator; its order matches
     * pager positions, and after each page change exactly one entry is marked selected.
     */
    private List<TitleBean> titles;
    /**
     * Static, so it is shared by all instances; when true and the home guide flag is false,
     * refreshPackEntries opens the pack dialog once and resets it.
     */
    private static boolean packGuideShown = false;
    private ImageView packView;
    private ImageView titleBgView;
    private CityPickerPopup cityPopup;
    /**
     * Floating view placed over the same-city tab in the decor view; its tag holds that tab's
     * position while shown and is null once hidden.
     */
    private RelativeLayout sameCityOverlay;
    /**
     * Set when search is launched so onPause leaves the overlay visible; onResume clears it again.
     */
    private boolean searchOpened;

    public LiveMainFragment() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = "直播大厅";
        rootView = inflater.inflate(R.layout.fragment_live_main, null);
        searchView = ((ImageView) rootView.findViewById(R.id.iv_search));
        lastSeeView = (ImageView) rootView.findViewById(R.id.iv_last_see);
        moreView = ((ImageView) rootView.findViewById(R.id.iv_more));
        titleIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator_live_main);
        contentPager = (ViewPager) rootView.findViewById(R.id.vp_live_main);
        gameView = ((ImageView) rootView.findViewById(R.id.iv_game));
        packView = (ImageView) rootView.findViewById(R.id.iv_pack_new);
        headlinesGiftView = (ImageView) rootView.findViewById(R.id.iv_headlines_gift);
        titleBgView = (ImageView) rootView.findViewById(R.id.iv_white);

        // The popup reports the picked city back through onCityChosen.
        cityPopup = new CityPickerPopup(activity, this);
        // The overlay is a RelativeLayout with a white-backed indicator image pinned to its bottom
        // edge; its size is set when it is first attached over a tab.
        sameCityOverlay = new RelativeLayout(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.icon_indicator);
        imageView.setBackgroundColor(0xffffffff);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sameCityOverlay.addView(imageView, l);
        // The tab strip scrolls independently of the pager, so while the overlay is shown (tag
        // non-null) each scroll re-reads the tab's screen position and moves the overlay with it.
        titleIndicator.setScrollChangeListener(new TabPageIndicator.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (sameCityOverlay.getTag() != null) {
                    int i = (int) sameCityOverlay.getTag();
                    showSameCityOverlay(i);
                }
            }
        });
        // View.setOnScrollChangeListener exists only from API 23; there the title background
        // switches once the strip has scrolled more than 10 px, while on older devices the
        // background view is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            titleIndicator.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollX > 10)
                        titleBgView.setBackgroundResource(R.drawable.main_live_title_left);
                    else
                        titleBgView.setBackgroundResource(R.color.title_bg_color);
                }
            });
        else titleBgView.setVisibility(View.GONE);
        titleIndicator.setOnPageChangeListener(this);
        // The cached titles go into a fresh list; the first starts selected and the rest are
        // cleared, matching the pager's initial page 0.
        titles = new ArrayList<>();
        titles.addAll(LiveDataCache.getInstance().loadTitles());
        for (int i = 0; i < titles.size(); i++) {
            if (i == 0) {
                titles.get(i).setSelect(true);
            } else {
                titles.get(i).setSelect(false);
            }
        }
        pagerAdapter = new TitleStatePagerAdapter(getChildFragmentManager(), titles);
        contentPager.setAdapter(pagerAdapter);
        // TabPageIndicator builds its tabs from the pager's adapter, so this binding has to follow
        // setAdapter.
        titleIndicator.setViewPager(contentPager);

        searchView.setOnClickListener(this);
        lastSeeView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        gameView.setOnClickListener(this);
        packView.setOnClickListener(this);
        headlinesGiftView.setOnClickListener(this);
        // Registers for onGuideChanged callbacks; onDestroy releases PackManager again.
        PackManager.getInstance().setPackListener(this);
        showHomeGuide();
        return rootView;
    }

    @Override
    public void onResume() {
        // The pack, headlines-gift and game icons are recomputed on every resume, since their
        // conditions come from preferences and caches.
        refreshPackEntries();
        updateGameEntry();
        super.onResume();
        // The overlay becomes visible only if it is still attached to the decor view, which holds
        // while the same-city tab remains current.
        searchOpened = false;
        if (sameCityOverlay.getParent() != null)
            sameCityOverlay.setVisibility(View.VISIBLE);
        else
            sameCityOverlay.setVisibility(View.GONE);
    }

    /**
     * Picks one game icon in a fixed priority: the third, first, second and then fourth game set.
     * Each set must be on and marked for the main screen, and the first pass also requires the
     * user's wealth level; a second pass repeats the order ignoring level. The drawable id goes
     * into the view tag, which onClick reads to pick the game. Example: at level 2, with third
     * needing 5 and first needing 1, first's icon wins; if no set qualifies, the view is hidden
     * and its tag cleared.
     */
    private void updateGameEntry() {
        // Clearing first stops repeated resumes from stacking a new animation on one already
        // running.
        gameView.clearAnimation();
        gameView.setVisibility(View.VISIBLE);
        GameSetBean third = LiveDataCache.getInstance().getGameSetThird();
        GameSetBean first = LiveDataCache.getInstance().getGameSetFirst();
        GameSetBean second = LiveDataCache.getInstance().getGameSetSecond();
        GameSetBean fourth = LiveDataCache.getInstance().getGameSetFourth();
        int level = AppPreferences.getInstance().getUser().getuWealthLev();
        if (third != null && third.isOnGGame() && third.isShowMain() && level >= third.getUserLevl()) {
            gameView.setImageResource(R.drawable.icon_game_fruit);
            gameView.setTag(R.drawable.icon_game_fruit);
        } else if (first != null && first.isOnGGame() && first.isShowMain() && level >= first.getUserLevl()) {
            gameView.setImageResource(R.drawable.game_attract);
            gameView.setTag(R.drawable.game_attract);
        } else if (second != null && second.isOnGGame() && second.isShowMain() && level >= second.getUserLevl()) {
            gameView.setImageResource(R.drawable.icon_game_niu);
            gameView.setTag(R.drawable.icon_game_niu);
        } else if (fourth != null && fourth.isOnGGame() && fourth.isShowMain() && level >= fourth.getUserLevl()) {
            gameView.setImageResource(R.drawable.icon_game_ddz);
            gameView.setTag(R.drawable.icon_game_ddz);
        } else if (third != null && third.isOnGGame() && third.isShowMain()) {
            gameView.setImageResource(R.drawable.icon_game_fruit);
            gameView.setTag(R.drawable.icon_game_fruit);
        } else if (first != null && first.isOnGGame() && first.isShowMain()) {
            gameView.setImageResource(R.drawable.game_attract);
            gameView.setTag(R.drawable.game_attract);
        } else if (second != null && second.isOnGGame() && second.isShowMain()) {
            gameView.setImageResource(R.drawable.icon_game_niu);
            gameView.setTag(R.drawable.icon_game_niu);
        } else if (fourth != null && fourth.isOnGGame() && fourth.isShowMain()) {
            gameView.setImageResource(R.drawable.icon_game_ddz);
            gameView.setTag(R.drawable.icon_game_ddz);
        } else {
            gameView.setVisibility(View.GONE);
            gameView.setTag(null);
        }
        gameView.setAnimation(createBlinkAnimation());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                searchOpened = true;
                AndroidUtils.startActivityWithExtras(activity, SearchActivity.class, null);
                break;
            // The dimmed backdrop and the arrow of the category popup both close it and drop the
            // reference, so showTitleManager builds a new one next time.
            case R.id.v_bg:
            case R.id.iv_up:
                if (titlePopup != null && titlePopup.isShowing()) {
                    titlePopup.dismiss();
                    titlePopup = null;
                }
                break;
            case R.id.iv_last_see:
                AndroidUtils.startActivityWithExtras(activity, LastSeeActivity.class, null);
                break;
            case R.id.iv_more:
                showTitleManager(v);
                break;
            case R.id.iv_pack_new:
                PackManager.getInstance().showPackDialog(activity, this);
                break;
            case R.id.iv_headlines_gift://领取头条礼物
                onHeadlinesGiftClick();
                break;
            case R.id.iv_game:
                // updateGameEntry sets this tag together with the icon, and sets it to null only
                // when it hides the view.
                switch ((int) v.getTag()) {
                    case R.drawable.game_attract:
                        LiveUtil.tryEnterLiveGG(activity);
                        break;
                    case R.drawable.icon_game_niu:
                        LiveUtil.tryEnterNiuWebView(activity);
                        break;
                    case R.drawable.icon_game_fruit:
                        LiveUtil.tryEnterFruitGame(activity);
                        break;
                    case R.drawable.icon_game_ddz:
                        LiveUtil.tryEnterMiniGame(activity);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Builds a pulse of opacity 0.8 to 1 and scale 0.92 to 1, each 500 ms and reversing forever
     * with one shared interpolator; the scale pivots at 92% of the view's width and height, so it
     * shrinks toward the lower right.
     */
    private AnimationSet createBlinkAnimation() {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(0.8f, 1f);
        animation.setDuration(500L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.92f, 1f, 0.92f, 1f, Animation.RELATIVE_TO_SELF, 0.92f, Animation.RELATIVE_TO_SELF, 0.92f);
        scaleAnimation.setDuration(500L);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        set.addAnimation(animation);
        set.addAnimation(scaleAnimation);
        return set;
    }

    /**
     * Opens the category grid as a popup covering everything from the More icon's top edge down to
     * the bottom of the display. Example: display height 1920 with the icon's top at y=60 gives a
     * 1860 px popup shown at y=60.
     */
    private void showTitleManager(View v) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_title_manager, null);
        View v_bg = contentView.findViewById(R.id.v_bg);
        ImageView iv_up = (ImageView) contentView.findViewById(R.id.iv_up);
        v_bg.setOnClickListener(this);
        iv_up.setOnClickListener(this);
        GridView gd_pop = (GridView) contentView.findViewById(R.id.gd_pop);
        // Choosing an item moves the pager; onPageSelected then clears every flag and selects the
        // new page, so the flag set here matters mainly when the position is already current.
        gd_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (titles != null && titles.get(position) != null) {
                        titles.get(position).setSelect(true);
                        contentPager.setCurrentItem(position);
                        titlePopup.dismiss();
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        });
        gd_pop.setAdapter(new LiveTitleAdapter(activity, titles));
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int height = AndroidUtils.getDisplayHeight(activity) - location[1];
        titlePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Being focusable lets the popup take the back key, and with a background drawable plus
        // outside touch enabled, taps outside it close it.
        titlePopup.setFocusable(true);
        titlePopup.setOutsideTouchable(true);
        titlePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        titlePopup.getContentView().setClickable(true);
        titlePopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && titlePopup.isShowing()) {
                    titlePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Shown at the anchor's screen y with TOP gravity, so the grid starts level with the icon.
        titlePopup.showAtLocation(v, Gravity.TOP, 0, location[1]);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setSelect(false);
        }
        // Positions 3 and above use the same left-edge background that the API 23 scroll listener
        // applies; positions 0 to 2 use the plain title color.
        if (position >= 3)
            titleBgView.setBackgroundResource(R.drawable.main_live_title_left);
        else
            titleBgView.setBackgroundResource(R.color.title_bg_color);
        titles.get(position).setSelect(true);
        // Matched by the displayed name rather than a fixed index, so the overlay follows the
        // same-city category wherever it sits in the list.
        if (titles.get(position).getTitleName().equals("同城")) {
            showSameCityOverlay(position);
        } else {
            hideSameCityOverlay();
        }
        // Called after the flags change so the adapter sees the new selection.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Places the overlay exactly over the tab at this position, in screen coordinates, on the
     * activity's decor view. It is attached only once; later calls just move it, which is how the
     * strip's scroll listener keeps it aligned. Its size is fixed at attach time as the tab's
     * width by the tab strip's height.
     */
    public void showSameCityOverlay(int position) {
        TextView view = titleIndicator.getTabView(position);
        sameCityOverlay.setVisibility(View.VISIBLE);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // The tag keeps the position for the scroll listener and for sameCityClickListener.
        sameCityOverlay.setTag(position);
        sameCityOverlay.setX(loc[0]);
        sameCityOverlay.setY(loc[1]);
        if (sameCityOverlay.getParent() == null) {
            FrameLayout layout = (FrameLayout) activity.getWindow().getDecorView();
            View parent = (View) view.getParent();
            layout.addView(sameCityOverlay, view.getWidth(), parent.getHeight());
        }
        sameCityOverlay.setOnClickListener(sameCityClickListener);
    }

    /**
     * A tap first makes the overlay's tab current, then a posted runnable opens the city picker
     * anchored to the overlay 200 ms later.
     */
    private View.OnClickListener sameCityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int i = (int) v.getTag();
            titleIndicator.setCurrentItem(i);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cityPopup.showAtAnchor(v);
                }
            }, 200);
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving for search keeps the overlay visible; any other pause hides it, and onResume
        // shows it again if it is still attached.
        if (!searchOpened)
            sameCityOverlay.setVisibility(View.GONE);
    }

    /**
     * Clearing the tag stops the strip's scroll listener from repositioning and re-showing the
     * overlay after removal.
     */
    public void hideSameCityOverlay() {
        sameCityOverlay.setTag(null);
        FrameLayout layout = (FrameLayout) activity.getWindow().getDecorView();
        layout.removeView(sameCityOverlay);
    }

    @Override
    public void onDestroy() {
        PackManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * When the guide preference is true, adds a full-screen view directly through the window
     * manager, above the fragment's own layout. Tapping it sets the preference to false, removes
     * the view and refreshes the entries, which may then open the pack dialog, because that step
     * waits for the guide flag to be false.
     */
    private void showHomeGuide() {
        if (AppPreferences.getInstance().isHomeGuideShown()) {
            final WindowManager windowManager = activity.getWindowManager();
            final View guideView = LayoutInflater.from(activity).inflate(R.layout.home_guide, null);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppPreferences.getInstance().setHomeGuideShown(false);
                        windowManager.removeView(guideView);
                        refreshPackEntries();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.format = PixelFormat.TRANSPARENT;
            // A failure to add the guide is swallowed, so the preference stays true and the guide
            // is tried again on the next creation.
            try {
                windowManager.addView(guideView, wmParams);
            } catch (Exception e) {
            }
        }
    }

    /**
     * When a pack exists, only the pack icon is updated and the headlines gift icon is left as it
     * was; otherwise the pack icon is hidden and the headlines gift icon shows only if both the
     * preference and PackManager allow it.
     */
    private void refreshPackEntries() {
        if (PackManager.getInstance().hasPack()) {
            AppLog.info("test_pack", "-------有礼包--");
            packView.clearAnimation();
            packView.setVisibility(View.VISIBLE);
            packView.setAnimation(createBlinkAnimation());
            // The pack dialog opens by itself only after the home guide is gone, and the static
            // flag is reset so it opens once.
            if (packGuideShown && !AppPreferences.getInstance().isHomeGuideShown()) {
                PackManager.getInstance().showPackDialog(activity, this);
                packGuideShown = false;
            }
        } else {
            AppLog.info("test_pack", "-------没有礼包--");
            packView.clearAnimation();
            packView.setVisibility(View.GONE);

            if (AppPreferences.getInstance().isHeadlinesGiftAvailable() && PackManager.getInstance().canShowHeadlinesGift()) {
                headlinesGiftView.setVisibility(View.VISIBLE);
                // Attaching only when no animation is set avoids restarting the pulse on every
                // resume.
                if (headlinesGiftView.getAnimation() == null) {
                    headlinesGiftView.setAnimation(createBlinkAnimation());
                }
            } else {
                if (headlinesGiftView.getAnimation() != null) {
                    headlinesGiftView.clearAnimation();
                }
                headlinesGiftView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Result of the pack dialog opened with this as its callback; a failure leaves the pack icon
     * in place.
     */
    @Override
    public void onMessage(boolean success, String message) {
        if (success) {
            packView.clearAnimation();
            packView.setVisibility(View.GONE);
            PackManager.getInstance().markPackReceived();
        }
    }

    /**
     * Requires login, then a wealth level of at least 3 and a non-zero VIP type. Example: level 2
     * shows a toast and the activity intro page; level 5 with VIP type 0 opens the VIP offer;
     * level 5 with VIP type 1 sends the claim request.
     */
    private void onHeadlinesGiftClick() {//此处处理头条礼包
        if (LiveUtil.checkLoggedIn(activity)) {
            User user = AppPreferences.getInstance().getUser();
            if (user.getuWealthLev() < 3) {
                AndroidUtils.showToast(activity, "亲，要3富以上等级才能领取哦~");
                openActivityIntro();
                return;
            }
            if (user.getVipType() == 0) {
                showVipDialog();
            } else {
                if (user.getuWealthLev() >= 3 && user.getVipType() != 0) {
                    requestHeadlinesGift();
                } else {
                    AndroidUtils.showToast(activity, "领取失败");
                }
            }
        }
    }

    /**
     * Confirmation dialog offering VIP; OK continues into buyVip, and cancel only closes it.
     */
    private void showVipDialog() {
        NormalDialog dialog = new NormalDialog(activity, R.style.DialogTheme) {
            @Override
            public void onCancelClick(View v) {
                super.onCancelClick(v);
            }

            @Override
            public void onOkClick(View v) {
                super.onOkClick(v);
                buyVip(0);
            }
        };
        dialog.getTitleText().setText("温馨提醒");
        dialog.getExplainText().setText("开通VIP每天都能领取哦~");
        dialog.getOkText().setText("开通");
        dialog.setCancelable(true);
        dialog.show();
    }

    //    开始购买VIP
    private Dialog vipDialog;

    /**
     * The dialog lists VipManager's plans, and picking one pays in gold for that plan's price and
     * month count. The dialog is kept in a field so the asynchronous payment callback can dismiss
     * it on either outcome. On success, onResume is called directly so the entries are recomputed
     * for the upgraded user.
     */
    private void buyVip(int type) {
        VipManager vipManager = VipManager.getInstance();
        vipDialog = new VipDialog(activity, "开通VIP", vipManager.getVipList(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsPayHelper.buyByGold(activity,
 VipManager.getInstance().getVipList().get(position).getVipPrice(), VipManager.getInstance().getVipList().get(position).getVipMonth(), new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, String message, Object obj) {
                        if (success) {
                            onResume();
                            AndroidUtils.showToast(activity, "购买VIP成功");
                        } else {
                            AndroidUtils.showToast(activity, "购买VIP失败");
                        }
                        if (vipDialog != null) vipDialog.dismiss();
                    }
                });

            }
        });
        vipDialog.show();
    }

    /**
     * Result codes: 1 means the gift was granted, and the backpack count may be bumped. 2 means
     * the server message is shown and the entry is hidden. Anything else shows the message and
     * opens the activity intro. In both 1 and 2, the claim is recorded for the user with
     * setHeadlinesGiftStatus.
     */
    private void requestHeadlinesGift() {
        // This progress dialog is dismissed at the start of the response handler.
        ProgressDialogHelper.showProgressDialog(activity, "", "请求中...", true, null);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // The claim is tied to the stored user's id and session id.
        params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        ApiRequest.postJson("/app/user/get_headlines_gift.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean ok, Object result) {
                onHeadlinesGiftResult(ok, (org.json.JSONObject) result);
            }

            public void onHeadlinesGiftResult(boolean success, org.json.JSONObject RC) {
                Log.i("headlines_gift", "asyncGetHeadlineGift RC :" + RC.toString());
                ProgressDialogHelper.dismissProgressDialog();
                // optInt returns 0 for a missing or non-numeric result, which falls through to the
                // last branch.
                if (RC.optInt("result", 0) == 1) {
                    AndroidUtils.showToast(activity, "领取成功,请进入背包查看");
                    org.json.JSONObject backpackGift = RC.optJSONObject("backpack_gift");
                    // The backpack count changes only when backpack_gift is a non-empty object,
                    // yet acount and gift_id are read from the top level of the response. Example:
                    // acount 2 with gift_id 15 adds 2 to gift 15; acount 0 or gift_id 0 skips the
                    // update.
                    if (backpackGift != null && !backpackGift.toString().equals("")
                            && !backpackGift.toString().equals("{}")) {
                        int acount = RC.optInt("acount", 0);
                        int giftId = RC.optInt("gift_id", 0);
                        if (acount != 0 & giftId > 0) {
                            AppPreferences.getInstance().getUser().addBackPkgGifCount(giftId, acount);
                        }
                    }
                    headlinesGiftView.clearAnimation();
                    headlinesGiftView.setVisibility(View.GONE);
                    AppPreferences.getInstance().setHeadlinesGiftStatus(AppPreferences
                            .getInstance().getUser().getuId());
                } else if (RC.optInt("result", 0) == 2) {
                    String msg = RC.optString("msg");
                    AndroidUtils.showToast(activity, msg);
                    headlinesGiftView.clearAnimation();
                    headlinesGiftView.setVisibility(View.GONE);
                    AppPreferences.getInstance().setHeadlinesGiftStatus(AppPreferences
                            .getInstance().getUser().getuId());

                } else {
                    String msg = RC.optString("msg");
                    AndroidUtils.showToast(activity, msg);
                    openActivityIntro();
                }
            }
        });
    }

    /**
     * Opens the activity rules page in WebLoadActivity, passing its address and title as the
     * web_url and web_title extras.
     */
    private void openActivityIntro() {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "http://www.show.example/anchorheadlineactive/phone");
        bundle.putString("web_title", "活动介绍");
        AndroidUtils.startActivityWithExtras(activity, WebLoadActivity.class, bundle);
    }

    @Override
    public void onGuideChanged(boolean isShowing) {
        if (isShowing) {
            refreshPackEntries();
        }
    }

    @Override
    public void onCityChosen(CityBean bean) {
        if (!TextUtils.isEmpty(bean.getCityId())) {
            LiveDataCache.setLiveType(Integer.valueOf(bean.getCityId()));
        }
        LiveAnchorFragment fragment = (LiveAnchorFragment) pagerAdapter.findFragmentByPosition(contentPager.getCurrentItem());
        if (fragment != null) {
            fragment.startRefresh();
        }
    }
}
