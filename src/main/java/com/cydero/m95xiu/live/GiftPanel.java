/*
 * Runs the bottom gift panel of a live room. It finds the panel's views in the activity, adds a
 * gift-category container, and keeps the receiver name, avatar, count and coin-balance text in
 * step with the static selection fields of GiftPanelController. The constructor sets the anchor as
 * the default receiver, wires the views, then loads categories from the GiftManager singleton; if
 * the gift list is not ready, it registers for updates and requests it. Clicks open the count or
 * receiver popups, or send the gift through the activity's socket client. Red-packet gifts go to
 * the anchor with a count of at least 50. setPanelState animates showing and hiding, and release
 * unhooks listeners, pending handler work and popups.
 */
package com.cydero.m95xiu.live;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.callback.SimpleCallback;
import com.cydero.m95xiu.img.CircleDrawable;
import com.cydero.m95xiu.live.adapter.GiftAdapter;
import com.cydero.m95xiu.live.adapter.GiftGridAdapter;
import com.cydero.m95xiu.live.adapter.ReceiverAdapter;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.gift2.GiftManager.GiftItem;
import com.cydero.m95xiu.live.gift2.GiftManager.GiftManagerListener;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.level.LevelConfig.AnimationClearListener;
import com.cydero.m95xiu.live.level.LevelConfig.LiveEntryState;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.live.gift.GiftContainerView;
import com.cydero.m95xiu.live.gift.GiftPageView;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.UiConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One object serves as the click listener for its own views, the ResultCallback for payment
 * results, the SimpleCallback registered on GiftGridAdapter to reset counts, and the
 * GiftManagerListener that reloads categories once gifts are available.
 */
public class GiftPanel implements View.OnClickListener,
        ResultCallback, SimpleCallback, GiftManagerListener {
    private Button sendButton;
    private TextView coinsText, nameText, numberText;
    private ImageView receiverHead, numberSpinner, nameSpinner;
    private RelativeLayout receiverLayout, giftTabsLayout;
    private PopupWindow receiverPopup, numberPopup;
    private GiftContainerView giftTypeView;
    private View dividerView;

    /**
     * Stays null until initViews sets it to hidden; setPanelState acts only when the requested
     * state differs from this one, so repeated calls with the same state do nothing.
     */
    private ViewVisibilityState panelState;
    /**
     * anchorReceiver is built once from the activity's anchor; selectedReceiver is the send target
     * and is reset to the anchor whenever the panel is hidden.
     */
    private UserInfo2 anchorReceiver, selectedReceiver;
    /**
     * Read from the weak reference once in the constructor and then used directly by most methods;
     * activityRef.get() is used only for image loading in refreshDisplay.
     */
    private LiveGGActivity activity;
    private WeakReference<LiveGGActivity> activityRef;
    private CircleDrawable defaultHeadDrawable;
    /**
     * Popup list of recent receivers: it starts with the anchor, is kept free of duplicate ids and
     * capped at five entries by addReceiver.
     */
    private List<UserInfo2> receiverList;
    private GiftSelectListener giftListener;
    /**
     * Told the new receiver (the anchor) each time the panel is hidden.
     */
    private GiftPanelController.ReceiverListener payCallback;

    /**
     * Handler created with the no-argument constructor, so it posts to the looper of the thread
     * that builds the panel. The message codes are: 0 stores arg1 as the new balance, saves the
     * user, refreshes the text and hides the panel; 1 shows obj as a toast; 2 and 4 refresh the
     * balance text; 3 and 5 show failure toasts.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    int uCoin = msg.arg1;
                    // The balance is saved to preferences first, so the text below reads the
                    // stored value.
                    AppPreferences.getInstance().getUser().setuCoin(uCoin);
                    AppPreferences.getInstance().saveUser();
                    coinsText.setText("秀币余额："
                            + AppPreferences.getInstance().getUser().getuCoin());
                    setPanelState(ViewVisibilityState.AE_IN_VISIABLE);
                    break;
                }
                case 1: {
                    String content = (String) msg.obj;
                    // When no message text is supplied, a fixed system-busy toast is shown
                    // instead.
                    if (content != null)
                        AndroidUtils.showToast(activity, content);
                    else
                        AndroidUtils.showToast(activity, "亲,系统繁忙,请稍后重试");
                    break;
                }
                case 2:
                    coinsText.setText("秀币余额："
                            + AppPreferences.getInstance().getUser().getuCoin());
                    break;
                case 3:
                    AndroidUtils.showToast(activity, "充值失败");
                    break;
                case 4:
                    coinsText.setText("秀币余额："
                            + AppPreferences.getInstance().getUser().getuCoin());
                    break;
                case 5:
                    AndroidUtils.showToast(activity, "支付失败，请重试");
                default:
                    break;
            }
        }

    };

    public void setGiftListener(GiftSelectListener listener) {
        this.giftListener = listener;
    }

    /**
     * 底部礼物面板
     */
    public GiftPanel(LiveGGActivity act) {
        activityRef = new WeakReference<LiveGGActivity>(act);
        activity = activityRef.get();
        initAnchorReceiver();
        initViews();
        loadGifts();
    }

    /**
     * Both branches first report the current gift id and count to giftListener. Showing starts the
     * collapse animation, makes the tabs visible and enables sending only when that animation
     * ends, and refreshes the labels right away. Hiding starts the expand animation, disables
     * sending and removes the tabs at its end, then resets the receiver to the anchor and notifies
     * payCallback.
     */
    public void setPanelState(ViewVisibilityState state) {
        if (panelState != state) {
            panelState = state;
            switch (panelState) {
                case AE_VISIABLE:
                    if (giftListener != null) {
                        giftListener.onGiftSelected(GiftPanelController.currentGiftId, GiftPanelController.giftNumber);
                    }
                    LiveUtil.startCollapseAnimation(giftTabsLayout, new AnimationClearListener(giftTabsLayout) {
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            giftTabsLayout.setVisibility(View.VISIBLE);
                            sendButton.setEnabled(true);
                        }
                    });
                    refreshDisplay();
                    break;
                case AE_IN_VISIABLE:
                    if (giftListener != null) {
                        giftListener.onGiftSelected(GiftPanelController.currentGiftId, GiftPanelController.giftNumber);
                    }
                    LiveUtil.startExpandAnimation(giftTabsLayout, new AnimationClearListener(giftTabsLayout) {
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            sendButton.setEnabled(false);
                            giftTabsLayout.setVisibility(View.GONE);
                        }
                    });
                    // Each hide drops any receiver picked from the popup, so the next show starts
                    // on the anchor.
                    selectedReceiver = anchorReceiver;
                    if (payCallback != null) {
                        payCallback.onReceiverSelected(selectedReceiver);
                    }
                    break;
            }
        }
    }

    @Override
    public void onGiftsUpdated(boolean isRefresh) {
        if (isRefresh) {
            loadGifts();
        } else if (uiHandler != null)
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    loadGifts();
                }
            }, 1000);
    }

    /**
     * 设置接收者变更回调
     */
    public void setReceiverListener(GiftPanelController.ReceiverListener callback) {
        this.payCallback = callback;
    }

    @Override
    public void onResult(boolean success, final String msg) {
        if (uiHandler != null) {
            if (success)
                uiHandler.sendEmptyMessage(2);
            else {
                Message message = uiHandler.obtainMessage();
                message.what = 3;
                message.obj = msg;
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * 监听处理
     */
    @Override
    public void onClick(View v) {
        // Each popup toggles: a click while it is showing dismisses it and clears the field, and
        // any other click rotates the arrow and builds a fresh popup.
        switch (v.getId()) {
            case (R.id.tv_pop_number):
                if (numberPopup != null && numberPopup.isShowing()) {
                    numberPopup.dismiss();
                    numberPopup = null;
                } else {
                    animatePopupView(true, numberSpinner);
                    showNumberPopup(numberText);
                }
                break;
            case (R.id.rl_receiver):
                // In multi-receiver mode, allReceiverId is the key looked up in the red-packet
                // map; otherwise currentGiftId is.
                if (GiftPanelController.multiReceiverMode ? GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId) : GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                    // 红包礼物不可选择接收者
                } else {
                    if (receiverPopup != null && receiverPopup.isShowing()) {
                        receiverPopup.dismiss();
                        receiverPopup = null;
                    } else {
                        animatePopupView(true, nameSpinner);
                        showReceiverPopup(receiverLayout);
                    }
                }
                break;
            case (R.id.btn_sned_gift): {
                Log.i("bqt", "++++++赠送");
                // The send target defaults to the selected receiver and is replaced by the anchor
                // for red packets.
                int receiverId = selectedReceiver.getUserId();
                // Multi-receiver mode sends allReceiverId as the gift id with allGiftNumber;
                // single mode sends currentGiftId with giftNumber.
                if (GiftPanelController.multiReceiverMode) {
                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId)) {
                        // Example: a red packet with a count of 10 shows the toast and leaves the
                        // switch, so nothing is sent; with 66 it is sent to the anchor.
                        if (GiftPanelController.allGiftNumber < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            break;
                        } else {
                            // 红包礼物直接发给主播
                            receiverId = anchorReceiver.getUserId();
                        }
                    }
                    // The gift goes over the socket only when checkGiftSendable returns nonzero;
                    // after sending, the live animation state is switched to LAE_NULL.
                    if (activity.checkGiftSendable(true, GiftPanelController.allReceiverId, GiftPanelController.allGiftNumber) != 0) {
                        activity.getSocketClient().sendGift(GiftPanelController.allReceiverId, GiftPanelController.allGiftNumber, AppPreferences.getInstance().getUser().getuSessionId(), receiverId);
                        activity.switchLiveAnim(LiveEntryState.LAE_NULL);
                    }
                } else {
                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                        if (GiftPanelController.giftNumber < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            break;
                        } else {
                            // 红包礼物直接发给主播
                            receiverId = anchorReceiver.getUserId();
                        }
                    }
                    if (activity.checkGiftSendable(false, GiftPanelController.currentGiftId, GiftPanelController.giftNumber) != 0) {
                        activity.getSocketClient().sendGift(GiftPanelController.currentGiftId, GiftPanelController.giftNumber, AppPreferences.getInstance().getUser().getuSessionId(), receiverId);
                        activity.switchLiveAnim(LiveEntryState.LAE_NULL);
                    }
                }
                break;
            }
            default:
        }

    }

    /**
     * 初始化布局和监听
     */
    private void initViews() {
        // The selection state is static, so each new panel resets it to these defaults before any
        // view reads it.
        GiftPanelController.currentGiftId = 103;
        GiftPanelController.giftNumber = 1;
        GiftPanelController.allGiftNumber = 1;
        GiftPanelController.allReceiverId = 0;
        GiftPanelController.sendMode = 1;
        // Every later lookup searches inside this tabs layout, so the layout must contain all of
        // these ids.
        giftTabsLayout = (RelativeLayout) activity
                .findViewById(R.id.rl_gift_tabs);
        coinsText = (TextView) giftTabsLayout.findViewById(R.id.tv_user_coins);
        nameText = (TextView) giftTabsLayout.findViewById(R.id.tv_give_name);
        numberText = (TextView) giftTabsLayout.findViewById(R.id.tv_pop_number);
        receiverHead = (ImageView) giftTabsLayout
                .findViewById(R.id.iv_receiver_head);
        receiverLayout = (RelativeLayout) giftTabsLayout
                .findViewById(R.id.rl_receiver);
        numberSpinner = (ImageView) giftTabsLayout
                .findViewById(R.id.iv_num_spinner);
        sendButton = (Button) giftTabsLayout.findViewById(R.id.btn_sned_gift);
        dividerView = giftTabsLayout.findViewById(R.id.line_divider);

        nameSpinner = (ImageView) giftTabsLayout
                .findViewById(R.id.iv_name_spinner);
        // The name arrow starts hidden; animatePopupView still rotates it while it is invisible.
        nameSpinner.setVisibility(View.GONE);

        sendButton.setOnClickListener(this);
        numberText.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);

        // Static registration: onSimpleAction on this instance is called from the grid adapter
        // until release clears it.
        GiftGridAdapter.setListener(this);
        giftTypeView = new GiftContainerView(activity);
        // The container is built in code, so it gets an explicit id to let the divider be placed
        // below it.
        giftTypeView.setId(875);
        giftTypeView.setBackgroundColor(activity.getResources().getColor(R.color.live_room_bg));
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, UiConstants.giftPanelHeight);
        // The container is given a fixed height from UiConstants and added as the last child of
        // the tabs layout.
        viewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, giftTabsLayout.getId());
        giftTypeView.setLayoutParams(viewParams);
        giftTabsLayout.addView(giftTypeView);

        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) dividerView
                .getLayoutParams();
        // Anchors the divider under the new container; without the id rule it would keep its
        // position from the layout file.
        dividerParams.addRule(RelativeLayout.BELOW, giftTypeView.getId());
        dividerView.setLayoutParams(dividerParams);

        refreshDisplay();
        // Assigned directly, with no animation, so a first setPanelState with the hidden state is
        // a no-op and only showing triggers work.
        panelState = ViewVisibilityState.AE_IN_VISIABLE;
    }

    /**
     * 初始化主播信息
     */
    private void initAnchorReceiver() {
        // If the activity is null, both receiver fields stay null and the list holds a single null
        // entry.
        if (activity != null) {
            anchorReceiver = new UserInfo2();
            anchorReceiver.setUserId(activity.getAnchor2().anchorId);
            anchorReceiver.setNickName(activity.getAnchor2().anr_nick_name);
            anchorReceiver.setHeadUrl("");
        }
        selectedReceiver = anchorReceiver;
        receiverList = new ArrayList<UserInfo2>();
        receiverList.add(anchorReceiver);
    }

    /**
     * When the gift list is ready, the gift types are copied into a new list, a bag category with
     * type id 10001 is appended last, and the list is handed to the container. Otherwise the panel
     * registers as a listener and requests gifts, and onGiftsUpdated calls back into this method.
     */
    private void loadGifts() {
        if (GiftManager.getInstance().isReady()) {
            List<GiftItem> tempList = new ArrayList<GiftItem>();
            for (int i = 0, len = GiftManager.getInstance().getGiftTypes().size(); i < len; i++) {
                tempList.add(GiftManager.getInstance().getGiftTypes().get(i));
            }
            GiftItem bag = new GiftItem();
            bag.setTypeId(10001);
            bag.setName("背包");
            tempList.add(bag);
            List<String> groupProviderList = new ArrayList<String>();
            for (GiftItem item : tempList) {
                groupProviderList.add(item.getName());
            }
            if (null != giftTypeView) {
                giftTypeView.setCategories(tempList);
            }
        } else {
            GiftManager.getInstance().addListener(this);
            GiftManager.getInstance().requestGifts();
        }
    }

    /**
     * 下拉箭头旋转动画
     */
    private void animatePopupView(boolean isUp, View spinner) {
        // Any running rotation is cleared first so the new one starts cleanly. True rotates the
        // arrow 180 degrees; false rotates it back, which the popups' dismiss listeners do.
        spinner.clearAnimation();
        if (isUp) {
            LiveUtil.startRotate180(spinner, true, null);
        } else {
            LiveUtil.startRotateBack(spinner, true, null);
        }
    }

    /**
     * 显示数字下拉列表
     */
    private void showNumberPopup(View parent) {
        // A new popup and adapter are built on every open; the visible labels come from
        // COUNT_LABELS, and the chosen value is parsed from COUNT_OPTIONS at the same position.
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.item_popup_list, null);
        ListView list = (ListView) contentView.findViewById(R.id.list_pop);
        list.setBackgroundResource(R.drawable.bg_main_corners);
        GiftAdapter adapter = new GiftAdapter(activity,
                Arrays.asList(GiftPanelController.COUNT_LABELS));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!GiftPanelController.multiReceiverMode) {
                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                        // For red packets, a picked value below 50 shows a toast and clamps the
                        // count to 50; for example, an option parsed as 10 gives 50. Other gifts
                        // take the parsed value as is.
                        if (Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]) < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            GiftPanelController.giftNumber = 50;
                        } else {
                            GiftPanelController.giftNumber = Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]);
                        }
                    } else {
                        GiftPanelController.giftNumber = Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]);
                    }
                    numberText.setText("" + GiftPanelController.giftNumber);
                } else {
                    // Same clamp for multi-receiver mode, applied to allGiftNumber and keyed by
                    // allReceiverId.
                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId)) {
                        if (Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]) < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            GiftPanelController.allGiftNumber = 50;
                        } else {
                            GiftPanelController.allGiftNumber = Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]);
                        }
                    } else {
                        GiftPanelController.allGiftNumber = Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]);
                    }
                    numberText.setText("" + GiftPanelController.allGiftNumber);
                }
                // The field is cleared after dismissing so the next click on the count label finds
                // no popup and opens a new one.
                numberPopup.dismiss();
                numberPopup = null;
            }

        });
        int popupWidth = (int) activity.getResources().getDimension(
                R.dimen.popuWindownWidth);
        numberPopup = new PopupWindow(contentView, popupWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        numberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                animatePopupView(false, numberSpinner);
            }
        });
        numberPopup.setFocusable(true);
        numberPopup.setTouchable(true);
        numberPopup.setOutsideTouchable(true);
        // A background drawable is set because on older platform versions PopupWindow only handles
        // outside touches and the back key when it has one.
        numberPopup.setBackgroundDrawable(new BitmapDrawable());
        numberPopup.getContentView().setClickable(true);
        // Back dismisses the popup and consumes the key only while the popup is showing; other
        // keys pass through.
        numberPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isDispose = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && numberPopup.isShowing()) {
                    numberPopup.dismiss();
                    numberPopup = null;
                    isDispose = true;
                }
                return isDispose;
            }
        });
        int x = activity.getResources().getInteger(R.integer.popupOffsetX);
        int y = activity.getResources().getInteger(R.integer.popupOffsetY);
        // The offsets come from integer resources; showAtLocation uses the parent only for its
        // window, and the gravity places the popup at the window's bottom-right corner.
        numberPopup.showAtLocation(parent, Gravity.RIGHT | Gravity.BOTTOM, x, y);
    }

    /**
     * 显示人物列表
     */
    private void showReceiverPopup(View parent) {
        // The receiver adapter is given the anchor's id along with the list; a new popup is built
        // on every open, anchored to the window's bottom-left.
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.item_popup_list, null);
        ListView list = (ListView) contentView.findViewById(R.id.list_pop);
        list.setAdapter(new ReceiverAdapter(activity, receiverList,
                anchorReceiver.getUserId()));
        list.setBackgroundResource(R.drawable.bg_main_corners);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserInfo2 receiver;
                try {
                    // An index outside the list is caught and falls back to the anchor; a null
                    // entry leaves the current selection unchanged.
                    receiver = receiverList.get(position);
                    if (receiver != null) {
                        selectedReceiver = receiver;
                    }
                } catch (Exception e) {
                    selectedReceiver = anchorReceiver;
                }
                // Labels refresh before dismissal; this field is not cleared here, but onClick
                // checks isShowing, so the next click opens a new popup.
                refreshDisplay();
                receiverPopup.dismiss();
            }

        });
        int popupWidth = (int) activity.getResources().getDimension(
                R.dimen.popuWindownReceiverWidth);
        receiverPopup = new PopupWindow(contentView, popupWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        receiverPopup.setFocusable(true);
        receiverPopup.setTouchable(true);
        receiverPopup.setOutsideTouchable(true);
        receiverPopup.setBackgroundDrawable(new BitmapDrawable());
        receiverPopup.getContentView().setClickable(true);
        receiverPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isDispose = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && receiverPopup.isShowing()) {
                    receiverPopup.dismiss();
                    receiverPopup = null;
                    isDispose = true;
                }
                return isDispose;
            }
        });
        receiverPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                animatePopupView(false, nameSpinner);
            }
        });
        int x = activity.getResources().getInteger(
                R.integer.popup_receiver_OffsetX);
        int y = activity.getResources().getInteger(
                R.integer.popup_receiver_OffsetY);
        receiverPopup.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, x,
                y);
    }

    /**
     * 刷新显示
     */
    public void refreshDisplay() {
        // The round default avatar is decoded once and reused; it also fills the image view when
        // nothing has been drawn yet.
        if (defaultHeadDrawable == null) {
            defaultHeadDrawable = new CircleDrawable(BitmapFactory
                    .decodeResource(activity.getResources(),
                            R.drawable.img_user_icon));
        }
        if (receiverHead.getDrawable() == null) {
            receiverHead.setImageDrawable(defaultHeadDrawable);
        }
        if (GiftPanelController.multiReceiverMode) {
            if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId)) {
                // Every refresh with a red packet selected forces the count back to 50 and shows
                // the everyone label with the default avatar; other gifts load the selected
                // receiver's avatar, with the default icon as placeholder.
                GiftPanelController.allGiftNumber = 50;
                nameText.setText("所有人");
                receiverHead.setImageDrawable(defaultHeadDrawable);
            } else {
                ImageLoader.loadCircleImage(
                        activityRef.get(),
                        selectedReceiver.getHeadUrl(), receiverHead,
                        R.drawable.img_user_icon);
                nameText.setText(selectedReceiver == null ? "" : selectedReceiver.getNickName());
            }
            numberText.setText("" + GiftPanelController.allGiftNumber);
        } else {
            // Single-receiver branch: the same rule, applied to currentGiftId and giftNumber.
            if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                GiftPanelController.giftNumber = 50;
                nameText.setText("所有人");
                receiverHead.setImageDrawable(defaultHeadDrawable);
            } else {
                ImageLoader.loadCircleImage(
                        activityRef.get(),
                        selectedReceiver.getHeadUrl(), receiverHead,
                        R.drawable.img_user_icon);
                nameText.setText(selectedReceiver == null ? "" : selectedReceiver.getNickName());
            }
            numberText.setText("" + GiftPanelController.giftNumber);
        }
        SpannableStringBuilder coinsStr = new SpannableStringBuilder("秀币余额：");
        // Only the number carries the colour span, so the prefix keeps the TextView's own colour.
        SpannableString leftMoney = new SpannableString(""
                + AppPreferences.getInstance().getUser().getuCoin());
        leftMoney.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(
                        com.cj.xinhai.show.pay.R.color.main_color)), 0,
                leftMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        coinsStr.append(leftMoney);
        coinsText.setText(coinsStr, TextView.BufferType.SPANNABLE);
    }

    /**
     * Only a page whose type is 10001, the bag category appended in loadGifts, is reloaded; other
     * pages are left as they are.
     */
    public void refreshGiftType() {
        if (null != giftTypeView) {
            GiftPageView bkgPagerView = giftTypeView
                    .getBkgGiftTypeContainerView();
            if (null != bkgPagerView
                    && bkgPagerView.getGiftType() == 10001) {
                bkgPagerView.refreshGifts();
            }
        }
    }

    /**
     * The user is appended first, then the loop stops one short of the end so the new entry is
     * never removed, and the first older entry with the same id is dropped. Example: [A, B, C]
     * plus B gives [A, B, C, B], then [A, C, B]. The new user becomes the selected receiver, and
     * the live animation switches to LAE_GIFT.
     */
    public void addReceiver(UserInfo2 user) {
        if (user != null) {
            if (receiverList == null)
                receiverList = new ArrayList<UserInfo2>();
            receiverList.add(user);
            for (int i = 0; i < receiverList.size() - 1; i++) {
                if (user.getUserId() == receiverList.get(i).getUserId()) {
                    receiverList.remove(i);
                    break;
                }
            }
            selectedReceiver = user;
            // 超过5人时移除最早的一个非主播、非当前接收者
            if (receiverList.size() > 5) {
                for (int j = 0; j < receiverList.size(); j++) {
                    if (receiverList.get(j).getUserId() != anchorReceiver.getUserId()
                            && receiverList.get(j).getUserId() != user.getUserId()) {
                        receiverList.remove(j);
                        break;
                    }
                }
            }
            activity.switchLiveAnim(LiveEntryState.LAE_GIFT);
        }
    }

    /**
     * The panel first unregisters from GiftManager and clears all handler messages, including a
     * pending delayed reload, so no callback reloads into released views. It then dismisses both
     * popups and nulls the handler, which makes onResult and onGiftsUpdated do nothing.
     */
    public void release() {
        GiftManager.getInstance().removeListener(this);
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        if (numberPopup != null)
            numberPopup.dismiss();
        if (receiverPopup != null)
            receiverPopup.dismiss();
        receiverPopup = null;
        numberPopup = null;
        uiHandler = null;
        if (giftListener != null) {
            giftListener = null;
        }
        // Clears the static adapter listener so the adapter no longer calls back into this panel.
        GiftGridAdapter.setListener(null);
    }

    /**
     * 重置礼物数量为1
     */
    @Override
    public void onSimpleAction() {
        // Resets only the count of the active mode to 1; if a red packet is selected,
        // refreshDisplay immediately raises it back to 50.
        if (GiftPanelController.multiReceiverMode)
            GiftPanelController.allGiftNumber = 1;
        else
            GiftPanelController.giftNumber = 1;
        refreshDisplay();
    }

    /**
     * Called on every panel show and hide with the current single-mode gift id and count.
     */
    public interface GiftSelectListener {
        public void onGiftSelected(int giftId, int count);
    }

}
