/*
 * Shows the current anchor's nickname, level, avatar, follow state and viewer count above a
 * clickable list of online viewers. The layout is inflated from a ViewStub the first time any view
 * is needed. Inflation binds the views, wires the clicks and creates the list, which then fills
 * the anchor header and asks the room player for the online list. The player's reply arrives
 * through updateAudience, which replaces the list and the count. Show and hide requests pass
 * through onVisibilityChanged2, which animates the root view and leaves back-key handling to the
 * base class.
 */
package com.cydero.m95xiu.phive;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.b.AudienceAdapter;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel showing anchor info + audience list.
 *
 */
public class AnchorAudiencePanel extends PhiveOverlayPanel implements View.OnClickListener {
    /**
     * Null until inflateView finds the stub; getRootView and refreshAnchorInfo inflate on demand
     * while it is still null.
     */
    private View rootView; // R.layout.anchor_audience_layout
    private ListView audienceList;
    private ImageView anchorAvatar;
    private TextView nickText;
    private ImageView levelIcon;
    private TextView audienceCountText;
    private Button followButton;
    private Button giftButton;
    private TextView complainText;
    private RelativeLayout tipLayout;

    private AnchorBean anchor;
    /**
     * Viewer count from the last non-empty updateAudience call, which refreshAnchorInfo shows; it
     * stays 0 until such a call.
     */
    private int audienceTotal = 0;
    /**
     * Backs the adapter, so it is changed in place and never replaced. It is null before
     * inflation, and updateAudience ignores data until then. After a fill, its last entry is a
     * blank UserInfo2.
     */
    private List<UserInfo2> audienceItems;
    private AudienceAdapter audienceAdapter;
    /**
     * Set on every updateAudience call, including calls with null or empty data.
     */
    private long lastUpdateTime = 0;

    public AnchorAudiencePanel(PhiveBaseActivity activity) {
        super(activity, null);
        // Raises the layer type from the base default of 0 to 1; callers read it through
        // getLayerType.
        layerType = 1;
    }

    /**
     * If the vs_audience stub is not found, nothing is inflated and every view field stays null.
     */
    public void inflateView() {
        if (rootView == null) {
            View root = activity.findViewById(R.id.vs_audience);
            if (root != null) {
                ViewStub stub = (ViewStub) root;

                stub.setLayoutResource(R.layout.anchor_audience_layout);
                // rootView is assigned before the setup calls below. The nested refreshAnchorInfo
                // call from setupAudienceList therefore sees it as non-null and does not inflate
                // again.
                rootView = stub.inflate();

                bindViews();
                bindListeners();
                setupAudienceList();
            }
        }
    }

    private void bindViews() {
        // The inherited container field is set here, so isShown for this panel follows
        // ll_audience.
        container = rootView.findViewById(R.id.ll_audience);
        audienceList = rootView.findViewById(R.id.prs_info_show);
        anchorAvatar =  rootView.findViewById(R.id.iv_anchor_img);
        nickText =  rootView.findViewById(R.id.tv_nick_name);
        levelIcon =  rootView.findViewById(R.id.iv_class);
        audienceCountText =  rootView.findViewById(R.id.tv_nums);
        followButton =  rootView.findViewById(R.id.bt_care);
        giftButton =  rootView.findViewById(R.id.iv_send_gift);
        complainText =  rootView.findViewById(R.id.tv_comlain);
        tipLayout = rootView.findViewById(R.id.rl_tip);
    }

    /**
     * Bind event listeners to views.
     */
    private void bindListeners() {
        followButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        complainText.setOnClickListener(this);
        audienceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the last item is a placeholder and opens nothing
                if ((audienceItems != null) && (audienceItems.size() > 0) && (i != audienceItems.size() - 1)) {
                    // updateAudience appends one blank entry after the real viewers. With three
                    // viewers the list holds four entries: positions 0 to 2 open a viewer and
                    // position 3 does nothing. The chosen viewer is stored in the room helper
                    // before the event is raised.
                    activity.getRoomHelper().setAudience(audienceItems.get(i));
                    activity.messageFlag = 0;
                    activity.onLiveEvent(DanmuSettings.PhiveEventType.LAE_AUD_INFO);
                }
            }
        });
    }

    /**
     * Create the list of spectators and fill them.
     */
    private void setupAudienceList() {
        // audienceTotal is still 0 at this point, because updateAudience ignores data until
        // audienceItems exists.
        refreshAnchorInfo();
        audienceItems = new ArrayList<UserInfo2>();
        audienceAdapter = new AudienceAdapter(activity, audienceItems);
        audienceList.setAdapter(audienceAdapter);
        // The list is always empty here, so this call asks the player for the online list.
        requestAudienceRefresh();
    }

    /**
     * May be called before inflation, since it inflates first. It does nothing when the activity
     * has no anchor info yet.
     */
    public void refreshAnchorInfo(){
        if (rootView==null) {
            inflateView();
        }
        anchor = activity.getAnchorInfo();
        if (null != anchor) {
            nickText.setText(anchor.anr_nick_name);
            audienceCountText.setText(Integer.toString(audienceTotal));
            // The level icon comes from the star-level table for anr_lev, not from the wealth
            // table used for viewers.
            levelIcon.setImageResource(LevelConfig.getStarLevel(anchor.anr_lev).resId);
            ImageLoader.loadCircleImage(activity, anchor.anr_imageUrl, anchorAvatar, R.drawable.img_user_icon);
            updateFollowButton();
        }
    }

    /**
     * Requires anchor to be non-null; it is called only after anchor has been read. The button is
     * disabled only for a logged-in user whose attention IDs contain the anchor id as a decimal
     * string; for example, anchor 812 matches "812". Guests always get an enabled follow button.
     */
    private void updateFollowButton() {
        if (AppPreferences.getInstance().isLogin()) { // 如果是登陆用户
            int anchorId = anchor.anchorId;
            if (AppPreferences.getInstance().getUser().getAttentionIDS().contains(Integer.toString(anchorId))) {
                followButton.setEnabled(false);
                followButton.setClickable(true);
                followButton.setText("已关注");
            } else {
                followButton.setEnabled(true);
                followButton.setClickable(true);
                followButton.setText("关注");
            }
        } else {
            followButton.setEnabled(true);
            followButton.setClickable(true);
            followButton.setText("关注");
        }
    }

    /**
     * Follow runs only when the room activity reports a login and AnchorBean.isAttention says the
     * anchor is not yet followed. The complaint entry sends nothing; it shows one of two toasts,
     * depending on whether the anchor id equals the current user's id. The cast assumes the panel
     * lives in a PhiveRoomActivity.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bt_care:
                // 如果未登录就不关注
                if (((PhiveRoomActivity)activity).ensureLoggedIn()) {
                    if (!AnchorBean.isAttention(anchor.anchorId)) {
                        toggleFollow(anchor.anr_is_attent);
                    }
                }
                break;
            case R.id.iv_send_gift:
                activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_GIFT);
                break;
            case R.id.tv_comlain:
                if (anchor.anchorId == AppPreferences.getInstance().getUser().getuId()) {
                    AndroidUtils.showToast(activity, "不能举报自己");
                } else {
                    AndroidUtils.showToast(activity, "您的举报已发送成功！");
                }
                break;
        }

    }

    /**
     * The early return drops show requests when the panel is already shown and hide requests when
     * it is already hidden, so animations do not restart. Showing first makes the root view
     * invisible and turns it visible only when the collapse animation ends. Hiding sets it GONE
     * when the expand animation ends.
     */
    @Override
    public void onVisibilityChanged2(LevelConfig.ViewVisibilityState state, DanmuSettings.PhiveEventType eventType, long delay) {
        if ((state == LevelConfig.ViewVisibilityState.AE_VISIABLE && isShown())
                || ((state == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE && !isShown()))) {
            return;
        }
        super.onVisibilityChanged2(state, eventType, delay);
        switch (state) {
            case AE_VISIABLE:
                getRootView().setVisibility(View.INVISIBLE);
                LiveUtil.startCollapseAnimation(getRootView(), new LevelConfig.AnimationClearListener(getRootView()) {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        getRootView().setVisibility(View.VISIBLE);
                    }
                });
                break;

            case AE_IN_VISIABLE:
                LiveUtil.startExpandAnimation(getRootView(), new LevelConfig.AnimationClearListener(getRootView()) {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        getRootView().setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    /**
     * Clears every listener set in bindListeners. Each view is null-checked because the panel may
     * never have been inflated.
     */
    @Override
    public void unbindListeners() {
        if (audienceList != null) {
            audienceList.setOnItemClickListener(null);
        }

        if (followButton != null) {
            followButton.setOnClickListener(null);
        }

        if (giftButton != null) {
            giftButton.setOnClickListener(null);
        }

        if (complainText != null) {
            complainText.setOnClickListener(null);
        }

    }

    /**
     * Only a PhiveRoomActivity with a player sends the request; otherwise the call does nothing.
     * With a non-empty list, the request is also sent whenever canLoadMore allows it.
     */
    private void requestAudienceRefresh() {
        if (audienceItems.size() < 1) {
            if (activity instanceof PhiveRoomActivity) {
                if (activity.getPlayer() != null) activity.getPlayer().requestOnlineList();
            }
        } else {
            if (canLoadMore()) {
                if (activity instanceof PhiveRoomActivity) {
                    if (activity.getPlayer() != null) activity.getPlayer().requestOnlineList();
                }
            }
        }
    }

    /**
     * 关注或取消关注
     */
    private void toggleFollow(boolean isFollowed) {
        // Asks LiveUtil for the opposite of isFollowed, passing the current user id and the room's
        // anchor id as strings. The callback dismisses the progress dialog and re-enables the
        // button whatever the result. Only the followed flag decides whether updateFollowButton
        // runs.
        LiveUtil.setFollowState(!isFollowed, AppPreferences.getInstance().getUser().getuId() + "", ((PhiveRoomActivity)activity).getAnchorInfo().anchorId + "", new BooleanCallback() {
            @Override
            public void onToggle(boolean success, boolean followed) {
                ProgressDialogHelper.dismissProgressDialog();
                if (success) {
                    if (followed) {
                        updateFollowButton();
                        activity.stopPlayer();
                        AndroidUtils.showToast(activity, "关注成功，你可收到Ta的开播提醒");
                    } else {
                        AndroidUtils.showToast(activity, success ? "关注失败" : "取消关注失败");
                    }
                } else {
                    if (followed) {
                        updateFollowButton();
                        activity.releaseResources();
                        AndroidUtils.showToast(activity, "取消关注成功");
                    } else {
                        AndroidUtils.showToast(activity, success ? "关注失败" : "取消关注失败");
                    }
                }
                followButton.setEnabled(true);
            }
        });
    }
    /**
     * Each non-empty result replaces the whole list: old entries are cleared, the new viewers are
     * added, then one blank entry is appended. For 5 viewers and a count of 120, the list holds 6
     * entries, the adapter's max is 120 and the header reads 120. An empty result shows the tip
     * layout instead and keeps the previous count.
     */
    public void updateAudience(AudienceInfo audience) {
        lastUpdateTime = System.currentTimeMillis();
        if(audience != null && audienceItems != null) {
            List<UserInfo2> userInfos = audience.getBeanList();
            if(userInfos != null && userInfos.size() > 0) { // has audience info.
                audienceList.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
                audienceItems.clear();
                audienceItems.addAll(userInfos);
                audienceItems.add(new UserInfo2());
                // The max comes from the server total, not from the list size.
                audienceAdapter.setMaxCount(audience.getAudienceCount());
                audienceAdapter.notifyDataSetChanged();
                audienceTotal = audience.getAudienceCount();
                // Re-reads the anchor and redraws the header so that the new audienceTotal is
                // shown.
                refreshAnchorInfo();
            } else { // empty audience
                audienceList.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean canLoadMore() {
        return true;
    }

    /**
     * Inflates on first use; the result is null only if the stub is missing.
     */
    private View getRootView() {
        if (rootView == null) inflateView();
        return rootView;
    }
}
