/*
 * Controls the live room's top bar: the back, share, anchor profile and free gift buttons, plus
 * toggles for danmu and gift animations. The constructor finds the views, sets each toggle icon
 * from the saved preferences, builds a DanmuManager on the danmu container and wires every button
 * to onClick. setTopBarState slides the anchor header and the animation toggle in or out with
 * paired translation and alpha animators. It acts only when the requested state differs from the
 * stored one.
 */
package com.cydero.m95xiu.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.live.danmu.DanmuManager;
import com.cydero.m95xiu.live.gift2.AnimationManager;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

/**
 * 直播地交互控制器
 */
public class LiveTopBarController implements View.OnClickListener {

    private RelativeLayout anchorHeadLayout;
    private TextView backText;
    private TextView topBarTitleText;
    private TextView shareText;
    private TextView personInfoText;
    private RelativeLayout freeGiftLayout;
    private ImageView danmuToggleIcon;
    private ImageView animToggleIcon;

    /**
     * Used without a null check in initViews and in several click branches, so it must be non-null
     * from construction.
     */
    private LiveRoomActivity activity;
    /**
     * onClick toggles the manager returned by activity.getDanmuManager(), not this field.
     */
    private DanmuManager danmuManager;
    private AppPreferences preferences;

    /**
     * Starts as AE_INIT, so the first setTopBarState call with either handled state always runs
     * its animation.
     */
    private LevelConfig.ViewVisibilityState visibilityState;

    public LiveTopBarController(LiveRoomActivity activity) {
        this.activity = activity;
        preferences = AppPreferences.getInstance();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends 1 to the socket client, the same request LiveOverlayPanel sends for this view;
            // the view keeps only the last listener registered on it.
            case R.id.rl_free_gift:
                if (activity != null && activity.getSocketClient() != null) {
                    activity.getSocketClient().sendFreeGiftTime(1);
                }
                break;
            case R.id.tv_back_tv:
                activity.refresh();
                break;
            case R.id.tv_title_share:
                activity.shareRoom();
                break;
            case R.id.tv_person_info:
                LiveUtil.openUserProfile(activity, activity.getAnchor3().anchorId);
                break;
            case R.id.iv_danmu_controller:
                if (activity != null) {
                    DanmuManager manager = activity.getDanmuManager();
                    if (manager != null && preferences != null) {
                        // The icon shows the next action: while danmu is on, the manager is hidden
                        // and the open icon is shown; otherwise it resumes and the close icon is
                        // shown. Nothing happens if the activity has no manager.
                        if (preferences.isDanmuOn()) {
                            manager.hide();
                            danmuToggleIcon.setImageResource(R.drawable.iv_open_danmu_normal);
                        } else {
                            manager.resume();
                            danmuToggleIcon.setImageResource(R.drawable.iv_close_danmu_normal);
                        }
                    }
                }
                break;
            case R.id.iv_clear_animation:
                if (activity != null) {
                    AnimationManager manager2 = activity.getFloatMessage();
                    if (null != manager2) {
                        // Same pattern, driven by the manager's enabled flag: clearAll when
                        // enabled, enableAll otherwise.
                        if (manager2.enabled) {
                            manager2.clearAll();
                            animToggleIcon.setImageResource(R.drawable.iv_open_anim_normal);
                        } else {
                            manager2.enableAll();
                            animToggleIcon.setImageResource(R.drawable.iv_close_anim_normal);
                        }
                    }
                }
                break;
        }
    }

    private void initViews() {
        anchorHeadLayout = (RelativeLayout) activity.findViewById(R.id.rl_anchor_head);
        backText = (TextView) activity.findViewById(R.id.tv_back_tv);
        topBarTitleText = (TextView) activity.findViewById(R.id.tv_topbar_title);

        shareText = (TextView) activity.findViewById(R.id.tv_title_share);
        personInfoText = (TextView) activity.findViewById(R.id.tv_person_info);
        freeGiftLayout = (RelativeLayout) activity.findViewById(R.id.rl_free_gift);

        danmuToggleIcon = (ImageView) activity.findViewById(R.id.iv_danmu_controller);
        animToggleIcon = (ImageView) activity.findViewById(R.id.iv_clear_animation);

        // A null preferences object falls into the else branches and shows the open icons.
        if (preferences != null && preferences.isDanmuOn()) {
            danmuToggleIcon.setImageResource(R.drawable.iv_close_danmu_normal);
        } else {
            danmuToggleIcon.setImageResource(R.drawable.iv_open_danmu_normal);
        }
        if (preferences != null && preferences.isAnimOn()) {
            animToggleIcon.setImageResource(R.drawable.iv_close_anim_normal);
        } else {
            animToggleIcon.setImageResource(R.drawable.iv_open_anim_normal);
        }

        FrameLayout danmuContainer = (FrameLayout) activity.findViewById(R.id.fl_danmu_container);
        danmuManager = new DanmuManager(activity, danmuContainer);

        backText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        personInfoText.setOnClickListener(this);
        freeGiftLayout.setOnClickListener(this);
        danmuToggleIcon.setOnClickListener(this);
        animToggleIcon.setOnClickListener(this);
        // getAnchor3() must already hold the anchor when the controller is built, since its
        // nickname fills the title.
        topBarTitleText.setText(activity.getAnchor3().anr_nick_name);
        visibilityState = LevelConfig.ViewVisibilityState.AE_INIT;
    }

    public void setTopBarState(LevelConfig.ViewVisibilityState newState) {
        // Repeated calls with the current state are ignored, so an animation is not restarted
        // mid-run.
        if (visibilityState != newState) {
            visibilityState = newState;
            switch (visibilityState) {
                case AE_VISIABLE:
                    // Made visible before the animation so the slide from -23 dp and the fade from
                    // 0 to 1 over 400 ms can be seen; the toggle icon starts higher, at -33 dp.
                    anchorHeadLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator = createSlideAlphaAnimator(anchorHeadLayout, 400, -AndroidUtils.dpToPx(23.0F), 0, 0, 1);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.start();
                    animToggleIcon.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimator2 = createSlideAlphaAnimator(animToggleIcon, 400, -AndroidUtils.dpToPx(33.0F), 0, 0, 1);
                    objectAnimator2.setInterpolator(new DecelerateInterpolator());
                    objectAnimator2.start();
                    break;
                case AE_IN_VISIABLE:
                    // Reverse of the show path; views are set GONE only in onAnimationEnd, so they
                    // stay on screen while fading out. States other than the two handled here are
                    // only stored.
                    ObjectAnimator objectAnimator3 = createSlideAlphaAnimator(anchorHeadLayout, 400, 0, -AndroidUtils.dpToPx(23.0F), 1, 0);
                    objectAnimator3.setInterpolator(new DecelerateInterpolator());
                    objectAnimator3.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            anchorHeadLayout.setVisibility(View.GONE);
                        }
                    });
                    objectAnimator3.start();
                    ObjectAnimator objectAnimator4 = createSlideAlphaAnimator(animToggleIcon, 400, 0, -AndroidUtils.dpToPx(33.0F), 1, 0);
                    objectAnimator4.setInterpolator(new DecelerateInterpolator());
                    objectAnimator4.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animToggleIcon.setVisibility(View.GONE);
                        }
                    });
                    objectAnimator4.start();
                    break;
            }
        }
    }

    public LevelConfig.ViewVisibilityState getVisibilityState() {
        return visibilityState;
    }

    /**
     * Plays translationY and alpha together on one animator; the int arguments become floats, so
     * alpha 0 is fully transparent and alpha 1 fully opaque.
     */
    private ObjectAnimator createSlideAlphaAnimator(View view, int time, int beginY, int endY, int alphaStart, int alphaEnd) {
        PropertyValuesHolder translationYIn = PropertyValuesHolder.ofFloat("translationY", beginY, endY);
        // Despite its name, this holder animates alpha, not X translation.
        PropertyValuesHolder translationXIn = PropertyValuesHolder.ofFloat("alpha", alphaStart, alphaEnd);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, translationYIn, translationXIn);
        objectAnimator.setDuration(time);
        return objectAnimator;
    }
}
