/*
 * Drives the live room's gift panel: it finds the tab layout's views, adds a GiftContainerView
 * filled with GiftManager's categories plus a backpack tab, and keeps the receiver, count and coin
 * balance on screen. Selection lives in public static fields kept in two parallel sets:
 * currentGiftId/giftNumber for single mode and allReceiverId/allGiftNumber for multi mode, chosen
 * by multiReceiverMode. A send click enforces the 50-copy minimum for red-packet gifts, sends
 * those to the anchor, and sends through the socket client only if the activity's
 * checkGiftSendable returns non-zero. Handler messages update the balance or show toasts, and
 * release detaches listeners, pending messages and popups.
 */
package com.cydero.m95xiu.live;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.callback.SimpleCallback;
import com.cydero.m95xiu.img.CircleDrawable;
import com.cydero.m95xiu.live.adapter.GiftAdapter;
import com.cydero.m95xiu.live.adapter.GiftGridAdapter;
import com.cydero.m95xiu.live.adapter.ReceiverAdapter;
import com.cydero.m95xiu.live.gift.GiftContainerView;
import com.cydero.m95xiu.live.gift.GiftPageView;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.gift2.GiftManager.GiftItem;
import com.cydero.m95xiu.live.gift2.GiftManager.GiftManagerListener;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.level.LevelConfig.AnimationClearListener;
import com.cydero.m95xiu.live.level.LevelConfig.LiveEntryState;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.UiConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GiftPanelController implements OnClickListener, ResultCallback, SimpleCallback, GiftManagerListener {
    /**
     * COUNT_OPTIONS and COUNT_LABELS are matched by index: popup position 3 shows "30 (箭心)" and
     * parses to 30.
     */
    public static final String COUNT_OPTIONS[] = {"1", "5", "10", "30",
            "50", "99", "520", "999"};
    public static final String COUNT_LABELS[] = {"1 (普通)", "5 (普通)",
            "10 (普通)", "30 (箭心)", "50 (笑脸)", "99 (LOVE)", "520 (我爱你)",
            "999 (心心相印)"};
    /**
     * When true, the panel reads and writes allReceiverId/allGiftNumber; when false,
     * currentGiftId/giftNumber.
     */
    public static boolean multiReceiverMode = false;

    /**
     * These are static, so the values are shared across instances and other classes. initViews
     * resets them each time a controller is built.
     */
    public static int currentGiftId;
    public static int giftNumber;
    public static int allReceiverId;
    public static int allGiftNumber;
    public static int sendMode;

    private WeakReference<LiveRoomActivity> activityRef;
    private LiveRoomActivity activity;
    private Handler mHandler;

    private RelativeLayout giftTabsLayout;
    private TextView coinsText;
    private TextView nameText;
    private ImageView nameArrow;
    private TextView numberText;
    private ImageView numberArrow;
    private ImageView receiverHead;
    private RelativeLayout receiverLayout;
    private Button sendButton;
    private View dividerLine;
    private GiftContainerView giftPanelView;
    /**
     * Holds the last applied visibility so setAnimState ignores a repeat of the same state.
     */
    private ViewVisibilityState anim_state;

    private PopupWindow countPopup;
    private PopupWindow receiverPopup;
    private PopupWindow extraPopup;

    /**
     * Receivers offered in the picker. The list starts with the anchor, and addReceiver keeps it
     * at about five entries.
     */
    private List<UserInfo2> receiverList;
    private UserInfo2 anchorUser;
    /**
     * Receiver of the next send. It starts as the anchor and returns to the anchor whenever the
     * panel hides.
     */
    private UserInfo2 selectedUser;

    private CircleDrawable defaultHead;
    private ReceiverListener receiverListener;
    private GiftNumberListener giftNumberListener;

    public GiftPanelController(LiveRoomActivity roomActivity) {
        activityRef = new WeakReference<LiveRoomActivity>(roomActivity);
        this.activity = activityRef.get();

        // Message codes: 0 stores arg1 as the new coin balance, saves it and hides the panel; 1
        // toasts obj or a fallback text; 2 and 4 redraw the balance; 3 and 5 show fixed failure
        // toasts.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        int ie_coin = msg.arg1;

                        AppPreferences.getInstance().getUser().setuCoin(ie_coin);
                        AppPreferences.getInstance().saveUser();
                        coinsText.setText("秀币余额：" + AppPreferences.getInstance().getUser().getuCoin());

                        setAnimState(ViewVisibilityState.AE_IN_VISIABLE);
                        break;
                    case 1:
                        String value = (String) msg.obj;
                        if (value != null) {
                            AndroidUtils.showToast(activity, value);
                        } else {
                            AndroidUtils.showToast(activity, "亲,系统繁忙,请稍后重试");
                        }
                        break;
                    case 2:
                        coinsText.setText("秀币余额：" + AppPreferences.getInstance().getUser().getuCoin());
                        break;
                    case 3:
                        AndroidUtils.showToast(activity, "充值失败");
                        break;
                    case 4:
                        coinsText.setText("秀币余额：" + AppPreferences.getInstance().getUser().getuCoin());
                        break;
                    case 5:
                        AndroidUtils.showToast(activity, "支付失败，请重试");
                        break;
                    default:
                        break;
                }
            }
        };

        // Receivers must exist before initViews, because its refreshView reads selectedUser. Views
        // must exist before loadGiftList so the categories have a panel to go into.
        initReceivers();
        initViews();

        loadGiftList();
    }

    public interface GiftNumberListener {
        void onGiftNumberChanged(int types, int channel);
    }

    public interface ReceiverListener {
        void onReceiverSelected(UserInfo2 receiver);
    }

    /**
     * 设置当前礼物数量监听.
     *
     * @param l 礼物数量监听
     */
    public void setGiftNumberListener(GiftNumberListener l) {
        giftNumberListener = l;
    }

    /**
     * 设置状态.
     *
     * @param m 状态
     */
    public void setAnimState(ViewVisibilityState m) {
        // The equality check makes repeated calls with the same state do nothing: no animation
        // runs and no listener fires.
        if (anim_state != m) {
            anim_state = m;

            switch (anim_state) {
                case AE_VISIABLE:
                    if (null != giftNumberListener) {
                        // Reports currentGiftId and giftNumber even in multi mode.
                        giftNumberListener.onGiftNumberChanged(
                                currentGiftId, giftNumber);
                    }

                    // The layout becomes visible and send is enabled only when the animation ends.
                    // refreshView below runs at once.
                    LiveUtil.startCollapseAnimation(giftTabsLayout,
                            new AnimationClearListener(giftTabsLayout) {

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    super.onAnimationEnd(animation);
                                    giftTabsLayout.setVisibility(View.VISIBLE);
                                    sendButton.setEnabled(true);
                                }
                            });

                    refreshView();
                    break;
                case AE_IN_VISIABLE:

                    if (null != giftNumberListener) {
                        giftNumberListener.onGiftNumberChanged(
                                currentGiftId, giftNumber);
                    }

                    // Send is disabled and the layout set to GONE when the animation ends. The
                    // receiver is reset to the anchor immediately and reported to
                    // receiverListener.
                    LiveUtil.startExpandAnimation(giftTabsLayout,
                            new AnimationClearListener(giftTabsLayout) {

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    super.onAnimationEnd(animation);
                                    sendButton.setEnabled(false);
                                    giftTabsLayout
                                            .setVisibility(View.GONE);
                                }
                            });

                    selectedUser = anchorUser;

                    if (receiverListener != null) {
                        receiverListener.onReceiverSelected(selectedUser);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 礼物刷新
    @Override
    public void onGiftsUpdated(boolean isSuccess) {
        // On failure, retries after one second. If the manager is still not ready, loadGiftList
        // registers again and requests gifts, so retries continue until one succeeds or release
        // cancels the pending callbacks.
        if (isSuccess) {
            loadGiftList();
        } else if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadGiftList();
                }
            }, 1000);
        }
    }

    @Override
    public void onResult(boolean isSuccess, String message) {
        // After release mHandler is null and the result is dropped. Success posts message 2 to
        // redraw the balance; failure posts message 3 with the text in obj.
        if (mHandler != null) {
            if (isSuccess) {
                mHandler.sendEmptyMessage(2);
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pop_number:
                // Tapping the count text while its popup shows closes it; the dismiss listener
                // turns the arrow back.
                if (countPopup != null && countPopup.isShowing()) {
                    countPopup.dismiss();
                    countPopup = null;
                } else {
                    animateArrow(true, numberArrow);
                    showCountPopup(numberText);
                }
                break;
            case R.id.rl_receiver:
                // Red-packet gifts always go to the anchor, so the receiver picker stays closed
                // for them, using the gift id of the current mode.
                if ((multiReceiverMode ? GiftManager.getInstance()
                        .getRedpacketGifts().containsKey(allReceiverId) : GiftManager
                        .getInstance().getRedpacketGifts().containsKey(currentGiftId))) {
                    return;
                }
                if (receiverPopup != null && receiverPopup.isShowing()) {
                    receiverPopup.dismiss();
                    receiverPopup = null;
                } else {
                    animateArrow(true, nameArrow);
                    showReceiverPopup(receiverLayout);
                }
                break;
            case R.id.btn_sned_gift:
                Log.i("bqt", "++++++赠送");

                // Relies on selectedUser being set, which initReceivers and the popups do.
                int receiveId = selectedUser.getUserId();

                if (multiReceiverMode) {
                    if (GiftManager.getInstance()
                            .getRedpacketGifts().containsKey(allReceiverId)) {
                        // Red packets need at least 50 copies: with allGiftNumber 30 the toast
                        // shows and nothing is sent.
                        if (allGiftNumber < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            return;
                        }

                        // 红包礼物用主播的ID 不管选择什么用户 都是给主播
                        receiveId = anchorUser.getUserId();
                    }

                    // The first argument marks multi mode. The gift is sent only on a non-zero
                    // result, after which the live entry state resets to LAE_NULL.
                    if (activity.checkGiftSendable(true, allReceiverId, allGiftNumber, receiveId) != 0) {
                        activity.getSocketClient().sendGift(allReceiverId,
                                allGiftNumber, AppPreferences.getInstance()
                                .getUser().getuSessionId(), receiveId);
                        activity.setLiveAnimState(LiveEntryState.LAE_NULL);
                    }
                } else {
                    if (GiftManager.getInstance()
                            .getRedpacketGifts().containsKey(currentGiftId)) {
                        if (giftNumber < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            return;
                        }
                        // 红包礼物用主播的ID 不管选择什么用户 都是给主播
                        receiveId = anchorUser.getUserId();
                    }
                    if (activity.checkGiftSendable(false, currentGiftId, giftNumber,
                            receiveId) != 0) {
                        activity.getSocketClient().sendGift(currentGiftId,
                                giftNumber, AppPreferences.getInstance().getUser()
                                        .getuSessionId(), receiveId);
                        activity.setLiveAnimState(LiveEntryState.LAE_NULL);
                    }
                }
                break;
        }

    }

    private void initViews() {
        // Resets the shared static selection: gift 506, count 1 in both modes, multi-mode gift id
        // 0.
        currentGiftId = 506;
        giftNumber=1;
        allGiftNumber=1;
        allReceiverId = 0;
        sendMode = 1;

        giftTabsLayout = (RelativeLayout) activity
                .findViewById(R.id.rl_gift_tabs);
        coinsText = (TextView) giftTabsLayout
                .findViewById(R.id.tv_user_coins);
        nameText = (TextView) giftTabsLayout
                .findViewById(R.id.tv_give_name);
        numberText = (TextView) giftTabsLayout
                .findViewById(R.id.tv_pop_number);
        nameArrow = (ImageView) giftTabsLayout
                .findViewById(R.id.iv_name_spinner);
        receiverHead = (ImageView) giftTabsLayout
                .findViewById(R.id.iv_receiver_head);
        receiverLayout = (RelativeLayout) giftTabsLayout
                .findViewById(R.id.rl_receiver);
        numberArrow = (ImageView) giftTabsLayout
                .findViewById(R.id.iv_num_spinner);
        sendButton = (Button) giftTabsLayout
                .findViewById(R.id.btn_sned_gift);
        dividerLine = giftTabsLayout.findViewById(R.id.line_divider);

        sendButton.setOnClickListener(this);
        numberText.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);

        // The adapter's static listener routes onSimpleAction to this controller, and release
        // clears it.
        GiftGridAdapter.setListener(this);
        giftPanelView = new GiftContainerView(activity);
        // A fixed id is needed because the divider is placed BELOW this view by id, and
        // RelativeLayout rules refer to ids.
        giftPanelView.setId(875);
        giftPanelView.setBackgroundColor(activity.getResources().getColor(
                R.color.live_room_bg));

        LayoutParams giftLayoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, UiConstants.giftPanelHeight);
        giftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                giftTabsLayout.getId());
        giftPanelView.setLayoutParams(giftLayoutParams);
        giftTabsLayout.addView(giftPanelView);

        LayoutParams lineLayoutParams = (LayoutParams) dividerLine
                .getLayoutParams();
        lineLayoutParams.addRule(RelativeLayout.BELOW,
                giftPanelView.getId());
        dividerLine.setLayoutParams(lineLayoutParams);

        // anim_state is set to AE_IN_VISIABLE afterwards, so an early hide request is a no-op and
        // only a show request animates.
        refreshView();
        anim_state = ViewVisibilityState.AE_IN_VISIABLE;
    }

    private void loadGiftList() {
        // When ready, the tabs are the manager's gift types followed by a synthetic backpack tab
        // with type 10001. updateBagTip looks for that same id.
        if (GiftManager.getInstance().isReady()) {
            List<GiftItem> tabs = new ArrayList<GiftItem>();

            int length = GiftManager.getInstance()
                    .getGiftTypes().size();

            for (int i = 0; i < length; i++) {
                tabs.add(GiftManager.getInstance()
                        .getGiftTypes().get(i));
            }

            GiftItem bag = new GiftItem();
            bag.setTypeId(10001);
            bag.setName("背包");
            tabs.add(bag);

            List<String> tabNames = new ArrayList<String>();
            for (GiftItem giftItem : tabs) {
                tabNames.add(giftItem.getName());
            }

            if (giftPanelView != null) {
                giftPanelView.setCategories(tabs);
            }
        } else {
            // Otherwise the controller waits. Registering as listener makes onGiftsUpdated call
            // this method again.
            GiftManager.getInstance().addListener(this);
            GiftManager.getInstance().requestGifts();
        }
    }

    private void initReceivers() {
        // The anchor is built from the activity's anchor data and stays first in receiverList
        // unless addReceiver re-adds it.
        if (activity != null) {
            anchorUser = new UserInfo2();
            anchorUser.setUserId(activity.getAnchor3().anchorId);
            anchorUser.setNickName(activity.getAnchor3().anr_nick_name);
            anchorUser.setHeadUrl(activity.getAnchor3().anr_imageUrl);
        }

        selectedUser = anchorUser;
        receiverList = new ArrayList<UserInfo2>();
        receiverList.add(anchorUser);
    }

    private void animateArrow(boolean spinUp, View v) {
        // Cancels any rotation still running on the arrow before starting the new one.
        v.clearAnimation();

        if (spinUp) {
            LiveUtil.startRotate180(v, true, null);
        } else {
            LiveUtil.startRotateBack(v, true, null);
        }
    }

    private void showCountPopup(View layout) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.item_popup_list, null);
        ListView popList = (ListView) contentView
                .findViewById(R.id.list_pop);
        popList.setBackgroundResource(R.drawable.bg_main_corners);

        GiftAdapter popAdapter = new GiftAdapter(activity,
                Arrays.asList(COUNT_LABELS));
        popList.setAdapter(popAdapter);
        popList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Applies the pick to the current mode's count. For a red packet, a choice below
                // 50 is raised to 50 with a toast: "10" becomes 50, while "520" stays 520.
                if(!multiReceiverMode){

                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(
                            currentGiftId)) {
                        if (Integer.parseInt(COUNT_OPTIONS[position]) < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            giftNumber = 50;
                        } else {
                            giftNumber = Integer
                                    .parseInt(COUNT_OPTIONS[position]);
                        }
                    } else {
                        giftNumber = Integer
                                .parseInt(COUNT_OPTIONS[position]);
                    }

                    numberText.setText(giftNumber + "");

                }else{

                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(
                            allReceiverId)) {
                        if (Integer.parseInt(COUNT_OPTIONS[position]) < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            allGiftNumber = 50;
                        } else {
                            allGiftNumber = Integer
                                    .parseInt(COUNT_OPTIONS[position]);
                        }
                    } else {
                        allGiftNumber = Integer
                                .parseInt(COUNT_OPTIONS[position]);
                    }

                    numberText.setText(allGiftNumber + "");

                }


                // Dismissing also fires the dismiss listener, which turns the count arrow back.
                countPopup.dismiss();
                countPopup = null;
            }
        });

        int width = (int) activity.getResources().getDimension(
                R.dimen.popuWindownWidth);
        countPopup = new PopupWindow(contentView, width, LayoutParams.WRAP_CONTENT);
        countPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(false, numberArrow);
            }
        });

        // Focusable, outside-touchable and a background drawable together let outside taps close
        // the popup.
        countPopup.setFocusable(true);
        countPopup.setTouchable(true);
        countPopup.setOutsideTouchable(true);
        countPopup.setBackgroundDrawable(new BitmapDrawable());
        countPopup.getContentView().setClickable(true);
        // The back key closes the popup and clears the field, so the next tap on the count text
        // builds a new popup.
        countPopup.getContentView().setOnKeyListener(new OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && countPopup.isShowing()) {
                    countPopup.dismiss();
                    countPopup = null;
                    return true;
                }

                return false;
            }
        });

        // Offsets come from resources and are applied from the bottom-right of the window.
        int x = activity.getResources().getInteger(R.integer.popupOffsetX);
        int y = activity.getResources().getInteger(R.integer.popupOffsetY);
        countPopup.showAtLocation(layout, Gravity.BOTTOM
                | Gravity.RIGHT, x, y);
    }

    private void showReceiverPopup(View layout) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.item_popup_list, null);
        ListView popList = (ListView) contentView
                .findViewById(R.id.list_pop);

        ReceiverAdapter popAdapter = new ReceiverAdapter(activity,
                receiverList, anchorUser.getUserId());

        popList.setAdapter(popAdapter);
        popList.setBackgroundResource(R.drawable.bg_main_corners);
        popList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A position outside the list throws and falls back to the anchor. A null entry
                // leaves the current selection as it was.
                try {
                    UserInfo2 receiver = receiverList.get(position);
                    if (receiver != null) {
                        selectedUser = receiver;
                    }
                } catch (Exception e) {
                    selectedUser = anchorUser;
                }

                refreshView();
                // The field is not cleared here. onClick checks isShowing, so a dismissed popup is
                // simply replaced on the next tap.
                receiverPopup.dismiss();
            }
        });

        int width = (int) activity.getResources().getDimension(
                R.dimen.popuWindownReceiverWidth);
        receiverPopup = new PopupWindow(contentView, width,
                LayoutParams.WRAP_CONTENT);
        receiverPopup.setFocusable(true);
        receiverPopup.setTouchable(true);
        receiverPopup.setOutsideTouchable(true);
        receiverPopup.setBackgroundDrawable(new BitmapDrawable());
        receiverPopup.getContentView().setClickable(true);
        receiverPopup.getContentView().setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && receiverPopup.isShowing()) {
                    receiverPopup.dismiss();
                    receiverPopup = null;
                    return true;
                }

                return false;
            }
        });

        receiverPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                animateArrow(false, nameArrow);
            }
        });

        int x = activity.getResources().getInteger(
                R.integer.popup_receiver_OffsetX);
        int y = activity.getResources().getInteger(
                R.integer.popup_receiver_OffsetY);
        receiverPopup.showAtLocation(layout, Gravity.BOTTOM | Gravity.LEFT, x,
                y);
    }

    public void refreshView() {
        // The default avatar is decoded once and reused on every refresh.
        if (defaultHead == null) {
            defaultHead = new CircleDrawable(BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.img_user_icon));
        }

        // The placeholder is set only while the image view is empty.
        if (receiverHead.getDrawable() == null) {
            receiverHead.setImageDrawable(defaultHead);
        }

        if (multiReceiverMode) { // 群发版
            // For a red-packet gift every refresh forces the count to 50 and shows the everyone
            // label. A count of 99 chosen earlier is therefore reset to 50 by the next refresh.
            if (GiftManager.getInstance()
                    .getRedpacketGifts().containsKey(allReceiverId)) {
                allGiftNumber = 50;
                nameText.setText("所有人");
                receiverHead.setImageDrawable(defaultHead);
            } else {
                ImageLoader.loadCircleImage(activity, selectedUser.getHeadUrl(), receiverHead, R.drawable.img_user_icon);
                nameText.setText(selectedUser == null ? "" : selectedUser
                        .getNickName());
            }

            numberText.setText(allGiftNumber + "");

        } else { // 普通单发版
            if (GiftManager.getInstance()
                    .getRedpacketGifts().containsKey(currentGiftId)) {
                giftNumber = 50;
                receiverHead.setImageDrawable(defaultHead);
                nameText.setText("所有人");
            } else {
                ImageLoader.loadCircleImage(activity, selectedUser.getHeadUrl(), receiverHead, R.drawable.img_user_icon);
                nameText.setText(selectedUser == null ? "" : selectedUser
                        .getNickName());
            }

            numberText.setText(giftNumber + "");
        }

        // The label stays plain and only the balance number gets the main_color span.
        SpannableStringBuilder builder = new SpannableStringBuilder("秀币余额：");
        SpannableString money = new SpannableString(AppPreferences.getInstance().getUser()
                .getuCoin()
                + "");
        money.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
                com.cj.xinhai.show.pay.R.color.main_color)), 0, money.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(money);
        coinsText.setText(builder, BufferType.SPANNABLE);
    }

    public void setReceiverListener(ReceiverListener l) {
        receiverListener = l;
    }

    /**
     * The new receiver is appended, then an earlier entry with the same user id is removed. The
     * loop stops before the last index, so the new entry is never matched against itself and ends
     * up last.
     */
    public void addReceiver(UserInfo2 receiver) {
        if (receiver != null) { // 添加接收人，并去掉已有的同一用户
            if (receiverList == null) {
                receiverList = new ArrayList<UserInfo2>();
            }

            receiverList.add(receiver);

            for (int i = 0; i < receiverList.size() - 1; i++) {
                if (receiver.getUserId() == receiverList.get(i)
                        .getUserId()) {
                    receiverList.remove(i);
                    break;
                }
            }

            selectedUser = receiver;

            // Above five entries, the first one that is neither the anchor nor the new receiver is
            // dropped: [anchor,A,B,C,D] plus E becomes [anchor,B,C,D,E].
            if (receiverList.size() > 5) {// 处理最大数量
                for (int i = 0; i < receiverList.size(); i++) {
                    if (receiverList.get(i).getUserId() != anchorUser
                            .getUserId()
                            && receiverList.get(i).getUserId() != receiver
                            .getUserId()) {
                        receiverList.remove(i);
                        break;
                    }
                }
            }

            // Adding a receiver also switches the live entry state to LAE_GIFT.
            activity.setLiveAnimState(LiveEntryState.LAE_GIFT);
        }
    }

    public void updateBagTip() {
        if (giftPanelView != null) {
            GiftPageView gptv = giftPanelView
                    .getBkgGiftTypeContainerView();
            if (gptv != null) {
                // Acts only while the backpack page (type 10001) exists. It refreshes that page,
                // then shows the tips view if the user's backpack list has at least one entry and
                // hides it otherwise.
                if (gptv.getGiftType() == 10001) {
                    gptv.refreshGifts();

                    if (giftPanelView.getLiveGiftCategoryScrollView() != null
                            && giftPanelView
                            .getLiveGiftCategoryScrollView()
                            .getTipsView() != null) {
                        if (AppPreferences
                                .getInstance()
                                .getUser()
                                .getBackPkgGifBeanList() != null
                                && AppPreferences.getInstance()
                                .getUser()
                                .getBackPkgGifBeanList()
                                .size() >= 1) {
                            giftPanelView.getLiveGiftCategoryScrollView()
                                    .getTipsView()
                                    .setVisibility(View.VISIBLE);
                        } else {
                            giftPanelView.getLiveGiftCategoryScrollView()
                                    .getTipsView()
                                    .setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    public void release() {
        // Removing the listener and clearing the handler's queue stops the pending one-second
        // retries and undelivered messages. Nulling mHandler turns later onResult and
        // onGiftsUpdated calls into no-ops.
        GiftManager.getInstance().removeListener(this);

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (countPopup != null) {
            countPopup.dismiss();
        }

        if (receiverPopup != null) {
            receiverPopup.dismiss();
        }

        if (extraPopup != null) {
            extraPopup.dismiss();
        }

        extraPopup = null;
        receiverPopup = null;
        countPopup = null;
        mHandler = null;

        if (giftNumberListener != null) {
            giftNumberListener = null;
        }

        // Clears the static adapter listener so the grid stops calling back into this controller.
        GiftGridAdapter.setListener(null);
    }

    @Override
    public void onSimpleAction() {
        // Resets the current mode's count to 1. For a red-packet gift, refreshView then raises it
        // back to 50.
        if (multiReceiverMode) {
            allGiftNumber = 1;
        } else {
            giftNumber = 1;
        }

        refreshView();
    }
}
