/*
 * Runs the gift-sending panel: a tab group picks which gift list the pager shows, and a popup list
 * picks the count. The send button or the shortcut icon then sends the chosen gift through the
 * activity's player. All views are built in initViews from a ViewStub and stay null if the stub is
 * absent. The chosen count lives only as the tag of countView, which sendGift and showShortcutGift
 * both read. GiftManager reports list changes through onGiftsUpdated, onGiftMessage feeds the
 * balance and pager, and unbindListeners undoes the listener registration made in the constructor.
 */
package com.cydero.m95xiu.phive;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.View.ShortcutGiftView;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.chat.ChatHandler;
import com.cydero.m95xiu.phive.view.GiftPanelView;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 礼物面板视图控件
 *
 */
public class GiftPanel extends PhiveOverlayPanel implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        GiftManager.GiftManagerListener, GiftPanelView.GiftCheckedListener {
    private View giftPanelView; // 礼物面板
    private RadioGroup typeGroup; // 礼物分类
    private RelativeLayout giftLayout;
    private TextView balanceText;
    /**
     * Its tag holds the chosen count as a String; it is null until a count is picked, and callers
     * then read it as 1.
     */
    private ViewGroup countView;
    private Button sendButton;
    private GiftPanelView giftPager;
    private PopupWindow countPopup; // 礼物数量PopupWindow
    private ShortcutGiftView shortcutGift;
    private Drawable tabDrawable;

    /**
     * Receiver for the send button; while null, that button sends nothing.
     */
    private GiftRequest selectedRequest;
    /**
     * Gift lists by category key, taken from GiftManager; key 10002 feeds the default tab and
     * 10003 the rb_knight tab.
     */
    private ConcurrentHashMap<Integer, List<GiftBean>> giftsByType;

    /**
     * Index 0 is the value onGiftChecked resets the count to.
     */
    private static String[] COUNT_OPTIONS = { "1", "99", "520", "999",
            "1314" };

    /**
     * One pending send: the receiver's name, their user id and two flags. setSelectedRequest passes
     * it to the pager.
     */
    public static class GiftRequest {

        /**
         * receiverId is read directly by onClick as the send target.
         */
        private String receiverName;
        private int receiverId;
        private boolean isFlagged;
        private boolean isSecondFlagged;

        public GiftRequest(String name, int userId, boolean flag,
                           boolean secondFlag) {
            receiverName = name;
            receiverId = userId;
            isFlagged = flag;
            isSecondFlagged = secondFlag;
        }

        public String getName() {
            return receiverName;
        }

        public boolean isFlagged() {
            return isFlagged;
        }

    }

    /**
     * Registers with GiftManager before building views; unbindListeners removes the registration.
     */
    public GiftPanel(PhiveBaseActivity act) {
        super(act, null);
        layerType = 1;
        GiftManager.getInstance().addListener(this);
        initViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Inflating replaces the stub in the view tree, so a later lookup finds no stub; without the
     * stub, all views stay null.
     */
    private void initViews() {
        ViewStub vsGift = (ViewStub) activity.findViewById(R.id.vs_gift);
        if (vsGift != null) {
            vsGift.setLayoutResource(R.layout.gist_list_layout);
            giftPanelView = vsGift.inflate();
            giftLayout = (RelativeLayout) giftPanelView
                    .findViewById(R.id.rl_parent);
            setContainer(giftLayout);

            giftsByType = GiftManager.getInstance().getCategoryGifts();
            tabDrawable = activity.getBaseContext().getResources()
                    .getDrawable(R.drawable.orangeline);

            countView = (ViewGroup) giftLayout.findViewById(R.id.v_count);

            balanceText = (TextView) giftLayout
                    .findViewById(R.id.tv_balance);

            sendButton = (Button) giftLayout
                    .findViewById(R.id.bt_present_gift);
            typeGroup = (RadioGroup) giftLayout.findViewById(R.id.rg_type);

            sendButton.setOnClickListener(this);
            typeGroup.setOnCheckedChangeListener(this);

            // 禁止礼物面板点击事件的透传
            giftLayout.findViewById(R.id.rl_bottom).setOnClickListener(this);

            countView.setOnClickListener(this);
            // Subclassed so any visibility change of the pager closes the count popup.
            giftPager = new GiftPanelView(activity) {

                @Override
                protected void onVisibilityChanged(View changedView,
                                                   int visibility) {
                    super.onVisibilityChanged(changedView, visibility);
                    countPopup.dismiss();
                }
            };
            giftPager.setId(560);
            giftPager.setCallBack(this);
            ((FrameLayout) giftLayout.findViewById(R.id.fl_vp_container))
                    .addView(giftPager);

            // 默认选中普通礼物
            typeGroup.check(R.id.rb_gift);
            // -1 is not stored, so this only shows the balance already saved for the user.
            updateBalance(-1);

            shortcutGift = (ShortcutGiftView) activity.findViewById(R.id.iv_shortcut_gift);
            if (shortcutGift != null) {
                shortcutGift.setOnClickListener(this);
            }
            // Looks for the gift named "玫瑰花" in the 10002 list and, if found, puts it on the
            // shortcut icon with the current count.
            List<GiftBean> gifts = giftsByType.get(10002);
            if (gifts != null) {
                for (final GiftBean gift : gifts) {
                    if (gift != null) {
                        if (gift.getGiftName().equals("玫瑰花")) {
                            if (shortcutGift != null)
                                shortcutGift.setVisibility(View.VISIBLE);
                            showShortcutGift(gift);
                        }
                    }
                }
            }
            initCountPopup();
        }
    }

    /**
     * 初始化礼物数量PopupWindow
     */
    private void initCountPopup() {
        // onMeasure forces an AT_MOST height of Integer.MAX_VALUE >> 2, so the list measures every
        // row, which lets onClick size the popup to the whole list.
        ListView lvCount = new ListView(activity) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        lvCount.setAdapter(new ArrayAdapter<String>(activity,
                R.layout.view_gift_count, COUNT_OPTIONS));
        lvCount.setVerticalScrollBarEnabled(false);
        lvCount.setOnItemClickListener(GiftPanel.this);
        lvCount.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvCount.setDivider(activity.getResources().getDrawable(
                R.drawable.shape_gift_count_pw_divider));
        lvCount.setBackgroundDrawable(activity.getResources()
                .getDrawable(R.drawable.drawable_gift_count_pw_bg));
        countPopup = new PopupWindow(
                (int) activity.getResources().getDimension(R.dimen.dp100),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        countPopup.setContentView(lvCount);
        // Outside touch, focus and a non-null background let a tap outside the popup or the back
        // key dismiss it.
        countPopup.setOutsideTouchable(true);
        countPopup.setFocusable(true);
        countPopup.setBackgroundDrawable(new BitmapDrawable());
        // The arrow points down while the popup is open (set in onClick) and goes back to up here
        // on any dismiss.
        countPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ImageView ivTriangle = (ImageView) countView
                        .findViewById(R.id.iv_arrow);
                ivTriangle
                        .setImageResource(R.drawable.icon_arrow_up_gray);
            }
        });
    }

    /**
     * 更新点点显示
     */
    public void updateBalance(int uCoin) {
        // Only a positive value is saved; 0 or -1 leave the stored balance as it is and just
        // redraw it.
        if (uCoin > 0) {
            AppPreferences.getInstance().getUser().setuCoin(uCoin);
        }
        balanceText.setText(Html.fromHtml(activity.getString(
                R.string.balance,
                AppPreferences.getInstance().getUser().getuCoin())));
    }

    /**
     * 隐藏礼物面板
     */
    public void hideGiftPanel() {
        // Hides at once, with a delay of 0.
        onVisibilityChanged2(
                LevelConfig.ViewVisibilityState.AE_IN_VISIABLE,
                DanmuSettings.PhiveEventType.LAE_KEY_BACK, 0L);
    }

    @Override
    public boolean handleBack() {
        boolean consume = false;
        // Back is consumed only while the panel layout is visible; otherwise the base panel
        // decides.
        if (giftLayout.getVisibility() == View.VISIBLE) {
            hideGiftPanel();
            consume = true;
        } else {
            consume = super.handleBack();
        }
        return consume;
    }

    @Override
    public void onVisibilityChanged2(
            LevelConfig.ViewVisibilityState visibilityState,
            DanmuSettings.PhiveEventType eventType, long delay) {

        // Skips calls that match the current state before the base class runs, so a repeated call
        // neither re-animates nor raises LAE_GIFT_SHOW or LAE_GIFT_HIDE again.
        if ((visibilityState == LevelConfig.ViewVisibilityState.AE_VISIABLE && isShown())
                || (visibilityState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE && !isShown())) {
            return;
        }

        super.onVisibilityChanged2(visibilityState, eventType, delay);

        switch (visibilityState) {
            case AE_VISIABLE:
                if (shortcutGift != null) {
                    shortcutGift.setVisibility(View.GONE);
                }
                // Set INVISIBLE while the open animation runs; the end listener makes it VISIBLE
                // only if isShown() is still false.
                giftPanelView.setVisibility(View.INVISIBLE);
                LiveUtil.startCollapseAnimation(giftPanelView,
                        new LevelConfig.AnimationClearListener(
                                giftPanelView) {

                            @Override
                            public void onAnimationEnd(
                                    Animation animation) {
                                super
                                        .onAnimationEnd(animation);
                                if (!isShown()) {
                                    giftPanelView
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                        });
                activity.onLiveEvent(DanmuSettings.PhiveEventType.LAE_GIFT_SHOW);
                break;
            case AE_IN_VISIABLE:
                // Closes the count popup first so it does not stay over a hidden panel.
                countPopup.dismiss();
                LiveUtil.startExpandAnimation(giftPanelView,
                        new LevelConfig.AnimationClearListener(
                                giftPanelView) {

                            @Override
                            public void onAnimationEnd(
                                    Animation animation) {
                                super
                                        .onAnimationEnd(animation);
                                // After the hide animation the panel becomes GONE and the shortcut
                                // icon is shown again, only in a PhiveRoomActivity and only when
                                // the shortcut already holds a gift.
                                if (isShown()) {
                                    giftPanelView.setVisibility(View.GONE);
                                    if (shortcutGift != null) {
                                        if (shortcutGift.getBean() != null && activity instanceof PhiveRoomActivity) {
                                            ((PhiveRoomActivity) activity).setGiftShortcutVisible(true);
                                        }
                                    }
                                }
                            }
                        });
                activity.onLiveEvent(DanmuSettings.PhiveEventType.LAE_GIFT_HIDE);
                break;
            default:
                break;
        }
    }

    @Override
    public void unbindListeners() {
        // Frees the pager and undoes the constructor's GiftManager registration; countPopup must
        // exist, so initViews must have inflated the stub.
        if (giftPager != null) {
            giftPager.release();
        }
        GiftManager.getInstance().removeListener(this);
        countPopup.dismiss();
    }

    /**
     * Keeps the request for the send button and hands it to the pager.
     */
    public void setSelectedRequest(GiftRequest request) {
        selectedRequest = request;
        giftPager.setTo(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_shortcut_gift:
                sendGift(shortcutGift.getBean(), activity.getAnchorInfo().anchorId);
                break;

            case R.id.v_count: {
                // Measured with unspecified specs, which the list's onMeasure turns into a
                // full-height pass, so the popup height fits all five counts.
                countPopup.getContentView().measure(0, 0);
                countPopup.setHeight(countPopup.getContentView().getMeasuredHeight());
                // Shifted left by width / 2.4, e.g. 250 px for a 600 px popup, and down by dp10
                // below the count view.
                countPopup.showAsDropDown(
                        v,
                        (int) (-countPopup.getWidth() / 2.4f),
                        (int) activity.getResources().getDimension(R.dimen.dp10)
                );
                ImageView ivTriangle = (ImageView) countView
                        .findViewById(R.id.iv_arrow);
                ivTriangle
                        .setImageResource(R.drawable.icon_arrow_down_gray);
                break;
            }
            case R.id.bt_present_gift:
                // Sends the pager's checked gift to selectedRequest.receiverId; sendGift shows a
                // toast when no gift is checked.
                GiftBean gift = giftPager.getCheckedGift();
                if (selectedRequest != null) {
                    sendGift(gift, selectedRequest.receiverId);
                }
                break;
            default:
                break;
        }
    }

    public void onGiftMessage(GiftMessage msg) {
        // 礼物回调
        UserInfo2 sender = msg.getSender();
        // Only gifts sent by the logged-in user update the balance from the sender's coin value
        // and queue a hit on the pager; other senders are ignored.
        if (sender != null
                && AppPreferences
                .isCurrentUser(sender.getUserId())) {
            updateBalance(sender.getCoin());
            giftPager.enqueueHit(msg);
        }
    }

    /**
     * 送礼物
     */
    private void sendGift(GiftBean gift, int targetID) {
        // The count comes from countView's tag, e.g. "520" gives 520, and defaults to 1 when none
        // was picked.
        Object tagCount = countView.getTag();
        int count = Integer.valueOf(tagCount == null ? "1"
                : (String) tagCount);
        if (gift == null) {
            AndroidUtils.showToast(activity, activity.getString(
                    R.string.phive_message_please_choose_gift));
        } else {
            final int id = gift.getGiftId();
            final boolean pocket = gift.isEnabled();
            int combo = gift.isCombo();
            // The activity's result picks the path. 2 with a pocket gift sends from the backpack,
            // 2 without one falls through to case 1, and 1 sends normally. Any other value sends
            // nothing.
            int sendable = activity.checkGiftSendable(pocket, id,
                    count, targetID);
            ChatHandler chat = activity.getPlayer();

            switch (sendable) {
                case 2:
                    if (pocket) {
                        // 背包礼物
                        chat.sendBackpackGift(id, count, AppPreferences
                                .getInstance().getUser().getuSessionId(), targetID);
                        break;
                    }
                    // 非背包礼物按普通方式赠送
                case 1:
                    // combo == 1 uses sendGift2 and other gifts use sendGift; either way the
                    // shortcut then shows this gift.
                    if (combo == 1) {
                        // 连击礼物
                        chat.sendGift2(id, count, AppPreferences
                                .getInstance().getUser().getuSessionId(), targetID);
                    } else {
                        // 单次赠送
                        chat.sendGift(id, count,
                                AppPreferences.getInstance()
                                        .getUser().getuSessionId(), targetID);
                    }
                    showShortcutGift(gift);
                    break;
                default:
                    break;
            }
            // 非连击礼物送出后隐藏面板
            if (combo != 1) {
                // Runs for every sendable result, so a non-combo gift closes the panel whether or
                // not it was sent; combo gifts leave it open.
                onVisibilityChanged2(
                        LevelConfig.ViewVisibilityState.AE_IN_VISIABLE,
                        null, 0);
                activity
                        .onLiveEvent(DanmuSettings.PhiveEventType.LAE_GIFT_HIDE);
            }
        }
    }

    // 按当前选择的数量更新快捷礼物
    private void showShortcutGift(GiftBean gift) {
        // Uses the same "1" default as sendGift, so the shortcut shows the count that would be
        // sent.
        String tagCount = (String) countView.getTag();

        if (tagCount == null) {
            tagCount = "1";
        }
        if (shortcutGift != null)
            shortcutGift.setGift(gift, tagCount);
    }

    /**
     * Hands room events straight to the pager.
     */
    public void onRoomEvent(GiftManager.LiveRoomEvent e) {
        giftPager.onLiveEvent(e);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The selected tab gets x35 text (size unit 0 is pixels) and an underline as wide as "礼物"
        // measured at that size; the other tabs get x29 and no underline.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            if (rb.getId() == checkedId) {// 选中
                rb.setTextSize(0, activity.getResources().getDimension(
                        R.dimen.x35));

                float textWidth = rb.getPaint().measureText("礼物");

                tabDrawable.setBounds(0, 0, (int) textWidth,
                        tabDrawable.getIntrinsicHeight());
                rb.setCompoundDrawables(null, null, null, tabDrawable);
            } else {
                rb.setTextSize(0, activity.getResources().getDimension(
                        R.dimen.x29));
                rb.setCompoundDrawables(null, null, null, null);
            }
        }
        // Category tabs go through filterGifts; the backpack tab takes the user's backpack list
        // unfiltered and passes true to setGifts.
        switch (checkedId) {
            case R.id.rb_knight:
                List<GiftBean> knightList = giftsByType
                        .get(10003);
                giftPager.setGifts(filterGifts(knightList), false);
                break;
            case R.id.rb_gift:
                List<GiftBean> gifts = giftsByType
                        .get(10002);

                giftPager.setGifts(filterGifts(gifts), false);
                break;
            case R.id.rb_bag:
                List<GiftBean> backpackGifts = AppPreferences.getInstance()
                        .getUser().getBackPkgGifBeanList();
                giftPager.setGifts(backpackGifts, true);
                break;
        }

    }

    /**
     * When isCurrentUser is false for the stored user's id, returns a new list without type-9
     * gifts, empty for null input. Otherwise it returns the original list as is, possibly null.
     */
    private List<GiftBean> filterGifts(List<GiftBean> originList) {
        List<GiftBean> targetList = new ArrayList<>();
        if (!AppPreferences.isCurrentUser(AppPreferences
                .getInstance().getUser().getuId())) {
            if (originList == null) {
                return targetList;
            }
            for (int i = 0; i < originList.size(); i++) {
                GiftBean gift = originList.get(i);
                if (gift.getGiftType() != 9)
                    targetList.add(gift);
            }
            return targetList;
        } else {
            return originList;
        }
    }

    @Override
    public void onGiftChecked(GiftBean gift) {
        // LiveRoomEvent items are not placed on the shortcut.
        if (!(gift instanceof GiftManager.LiveRoomEvent)) {
            showShortcutGift(gift);
        }
        // Selecting a gift resets the count to COUNT_OPTIONS[0], "1", through the same path as a
        // popup click.
        onItemClick(null, null, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes COUNT_OPTIONS; e.g. position 2 sets "520" on both text and tag, then
        // the shortcut's current gift is redrawn with that count.
        countPopup.dismiss();
        String count = COUNT_OPTIONS[position];
        TextView tvCount = (TextView) countView.findViewById(R.id.tv_count);
        tvCount.setText(count);
        countView.setTag(count);
        showShortcutGift(shortcutGift.getBean());
    }

    @Override
    public void onGiftsUpdated(boolean isConnected) {
        // Reapplies the checked tab so the pager reloads from the updated lists.
        onCheckedChanged(typeGroup, typeGroup.getCheckedRadioButtonId());
        List<GiftBean> gifts = giftsByType.get(10002);
        if (gifts != null) {
            for (final GiftBean gift : gifts) {
                if (gift != null) {
                    if (gift.getGiftName().equals("玫瑰花")) {
                        if (shortcutGift != null) {
                            // Waits 2000 ms, then shows the gift on the shortcut only in a
                            // PhiveRoomActivity and only if setGiftShortcutVisible(true) returns
                            // true.
                            shortcutGift.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (activity instanceof PhiveRoomActivity && ((PhiveRoomActivity) activity).setGiftShortcutVisible(true)) {
                                        showShortcutGift(gift);
                                    }
                                }
                            }, 2000);
                        }
                    }
                }
            }
        }
    }
}
