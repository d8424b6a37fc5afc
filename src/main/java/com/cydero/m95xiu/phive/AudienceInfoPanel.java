/*
 * Shows details of one selected viewer: avatar, nickname, wealth-level icon, a display number and
 * a grid of five action buttons. The viewer is supplied through setAudience, and the view is
 * inflated from a ViewStub on first use. Each show request slides the panel up from below. When
 * that animation starts, the grid and header are rebuilt from the current viewer, so the viewer
 * set most recently is the one drawn. Grid clicks check login and self-targeting before they call
 * the chat manager, the helper or the player.
 */
package com.cydero.m95xiu.phive;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.b.AudienceGridAdapter;
import com.cydero.m95xiu.phive.model.NameCount;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel showing audience details.
 *
 */
public class AudienceInfoPanel extends PhiveOverlayPanel {
    /**
     * Null until inflateView finds the vs_audience_info stub.
     */
    private View rootView;
    private ImageView avatarImage;
    private TextView nickText;
    private ImageView levelIcon;
    private TextView countText;
    private TextView complainText;
    private GridView actionGrid;
    private AudienceGridAdapter<NameCount> actionAdapter;
    private List<NameCount> actionItems;
    /**
     * Must be set through setAudience before inflation or any refresh, because refreshPanel reads
     * its mute state first.
     */
    private UserInfo2 audience;

    public AudienceInfoPanel(PhiveBaseActivity activity) {
        super(activity, null);
        // Uses the same layer type 1 as the anchor panel; the base default is 0.
        layerType = 1;
    }

    public void inflateView() {
        if (rootView == null) {
            View root = activity.findViewById(R.id.vs_audience_info);
            if (root != null) {
                ViewStub stub = (ViewStub) root;

                stub.setLayoutResource(R.layout.audience_layout);
                // rootView is assigned before initData, which calls refreshPanel and sets rootView
                // invisible.
                rootView = stub.inflate();

                bindViews();
                bindListeners();
                initData();
            }
        }
    }

    /**
     * Views are looked up through the activity, not through rootView, so the ids resolve across
     * the whole window once the stub is inflated. container becomes ll_audienceInfo, which drives
     * isShown.
     */
    private void bindViews() {
        container = activity.findViewById(R.id.ll_audienceInfo);
        avatarImage = activity.findViewById(R.id.iv_audience_img2);
        nickText = activity.findViewById(R.id.tv_nick_name2);
        levelIcon = activity.findViewById(R.id.iv_audience_class2);
        countText = activity.findViewById(R.id.tv_nums2);
        complainText = activity.findViewById(R.id.tv_comlain2);
        actionGrid = activity.findViewById(R.id.gr_list);
    }

    private void bindListeners() {
        // The complaint only shows a toast, chosen by comparing the viewer's id with the logged-in
        // user's id.
        complainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audience.getUserId() == AppPreferences.getInstance().getUser().getuId()) {
                    AndroidUtils.showToast(activity, "不能举报自己");
                } else {
                    AndroidUtils.showToast(activity, "您的举报已发送成功！");
                }
            }
        });
        // Each action exits at once when the user is not logged in. The first three actions show a
        // toast and stop when the viewer is the current user. Kick, mute and unmute leave that
        // check to activity.handleBlocked and end the click when it returns true. Labels are
        // matched as exact strings, so they must agree with the ones built in refreshPanel.
        actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!activity.ensureLoggedIn()) return;
                NameCount nc = actionItems.get(position);
                switch (nc.label) {
                    case "送礼":
                        if (!activity.ensureLoggedIn()) return;
                        if (audience.getUserId() == AppPreferences.getInstance().getUser().getuId()) {
                            AndroidUtils.showToast(activity, "这是你自己哦~");
                            break;
                        }
                        // The gift event is raised first; the chat manager then receives a gift
                        // request addressed to this viewer's nickname and id.
                        activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_GIFT);
                        activity.getChatManager().setSelectedRequest(new GiftPanel.GiftRequest(audience.getNickName(), audience.getUserId(), false, false));
                        break;
                    case "聊天":
                        if (!activity.ensureLoggedIn()) return;
                        if (audience.getUserId() == AppPreferences.getInstance().getUser().getuId()) {
                            AndroidUtils.showToast(activity, "这是你自己哦~");
                            break;
                        }
                        activity.getPhiveHelper().setReplyTarget(audience);
                        break;
                    case "设为管理":
                        if (!activity.ensureLoggedIn()) return;
                        if (audience.getUserId() == AppPreferences.getInstance().getUser().getuId()) {
                            AndroidUtils.showToast(activity, "这是你自己哦~");
                            break;
                        }
                        activity.getPlayer().setGuard(audience.getUserId());
                        break;
                    case "踢出":
                        if (!activity.ensureLoggedIn()) return;
                        if (activity.handleBlocked(audience.getUserId(), "这是你自己哦~")) return;
                        activity.getPlayer().kickUser(String.valueOf(audience.getUserId()));
                        break;
                    case "禁言":
                        if (!activity.ensureLoggedIn()) return;
                        if (activity.handleBlocked(audience.getUserId(), "这是你自己哦~")) return;
                        activity.getPlayer().muteUser(audience.getUserId() + "");
                        break;
                    case "解除禁言":
                        if (!activity.ensureLoggedIn()) return;
                        if (activity.handleBlocked(audience.getUserId(), "这是你自己哦~")) return;
                        activity.getPlayer().unmuteUser(audience.getUserId() + "");
                        break;
                }
            }
        });
    }

    /**
     * actionItems is created here once and is refilled in place by refreshPanel.
     */
    private void initData() {
        actionItems = new ArrayList<NameCount>();
        refreshPanel();
    }

    /**
     * Rebuilds the grid entries on every call: four fixed ones, plus a fifth that depends on the
     * viewer's mute state. A new adapter is set each time.
     */
    private void refreshPanel() {
        if((actionItems != null) && (actionItems.size() > 0)) {
            actionItems.clear();
        }
        actionItems.add(new NameCount("送礼", R.drawable.bt_gift_selector));
        actionItems.add(new NameCount("聊天", R.drawable.bt_chat_selector));
        actionItems.add(new NameCount("设为管理", R.drawable.bt_manage_selector));
        actionItems.add(new NameCount("踢出", R.drawable.bt_kick_selector));
        if (audience.isMuted()) {
            actionItems.add(new NameCount("解除禁言", R.drawable.bt_notalk_selector));
        } else {
            actionItems.add(new NameCount("禁言", R.drawable.bt_notalk_selector));
        }

        actionAdapter = new AudienceGridAdapter<NameCount>(activity, actionItems);
        actionGrid.setAdapter(actionAdapter);
        actionAdapter.notifyDataSetChanged();
        if(null != audience) {
            String nickname = audience.getNickName();
            nickText.setText(nickname);
            // Number type 1 always shows the special number. Otherwise a nonzero special number
            // wins and the user id is the fallback. For example, type 0 with special 0 and id 3021
            // shows 3021, and type 0 with special 888 shows 888.
            if(audience.getNumberType() == 1) {
                countText.setText(Integer.toString(audience.getSpecialNumber()));
            } else {
                if(audience.getSpecialNumber() != 0) { // has special number.
                    countText.setText(Integer.toString(audience.getSpecialNumber()));
                } else {
                    countText.setText(Integer.toString(audience.getUserId()));
                }
            }
            levelIcon.setImageResource(LevelConfig.getWealthLevel(audience.getUserLevel()).resId);
            ImageLoader.loadCircleImage(activity, audience.getAvatarUrl(), avatarImage, R.drawable.img_user_icon);
            // Left invisible; the show animation's end callback turns it visible.
            rootView.setVisibility(View.INVISIBLE);
            rootView.requestLayout();
        }
    }

    /**
     * Duplicate show or hide requests return early. Showing slides the root view from one own
     * height below into place over 400 ms, starting after delay. Deceleration is applied, and
     * fillAfter keeps the final position.
     */
    @Override
    public void onVisibilityChanged2(LevelConfig.ViewVisibilityState state, final DanmuSettings.PhiveEventType eventType, long delay) {
        if (state == LevelConfig.ViewVisibilityState.AE_VISIABLE && isShown()
                || ((state == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE && !isShown()))) {
            return;
        }
        super.onVisibilityChanged2(state, eventType, delay);
        switch (state) {
            case AE_VISIABLE:
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
                animation.setDuration(400);
                animation.setStartOffset(delay);
                animation.setFillAfter(true);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setAnimationListener(new LevelConfig.AnimationClearListener(getRootView()) {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // getRootView makes sure the view exists before refreshPanel writes into
                        // it.
                        super.onAnimationStart(animation);
                        getRootView();
                        refreshPanel();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        // refreshPanel left rootView invisible, so it is made visible here unless
                        // the container already reports itself shown.
                        if (!isShown()) {
                            getRootView().setVisibility(View.VISIBLE);
                        }
                    }
                });
                getRootView().startAnimation(animation);
                break;

            case AE_IN_VISIABLE:
                // Hiding for text input drops the panel at once with no animation; any other
                // reason runs the expand animation first.
                if (eventType == DanmuSettings.PhiveEventType.PAE_INPUT){
                    if (isShown()) {
                        getRootView().setVisibility(View.GONE);
                    }
                } else {
                    LiveUtil.startExpandAnimation(getRootView(), new LevelConfig.AnimationClearListener(getRootView()) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            if (isShown()) {
                                getRootView().setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void unbindListeners() {
        // currently not needed.
    }

    /**
     * Hides with no event type and zero delay, which takes the animated path.
     */
    public void dismiss(UserInfo2 audience) {
        onVisibilityChanged2(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE, null, 0);
    }

    @Override
    public boolean isShown(){
        return container == null ? false : container.isShown();
    }
    private View getRootView() {
        if (rootView == null) inflateView();
        return rootView;
    }

    /**
     * Only stores the viewer; the panel draws it on the next show animation.
     */
    public void setAudience(UserInfo2 audience) {
        this.audience = audience;
    }
}
