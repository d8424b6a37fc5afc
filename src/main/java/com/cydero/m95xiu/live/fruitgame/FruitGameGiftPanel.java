/*
 * Drives the gift-sending panel of the fruit game screen: it finds the panel's views inside the
 * activity, adds a gift category container, and keeps the receiver, gift count and coin balance on
 * screen. The chosen gift, count and mode are not kept here but in static fields of
 * GiftPanelController, which this panel both reads and writes. A tap on send checks the red-packet
 * minimum of 50, asks the activity whether the gift may be sent, then sends it through the
 * activity's game socket. Results that may arrive off the UI path go through a Handler. release()
 * must run when the panel is dropped, to unregister listeners and clear pending messages.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.callback.SimpleCallback;
import com.cydero.m95xiu.img.CircleDrawable;
import com.cydero.m95xiu.live.GiftPanelController;
import com.cydero.m95xiu.live.GiftPanelController.ReceiverListener;
import com.cydero.m95xiu.live.adapter.GiftAdapter;
import com.cydero.m95xiu.live.adapter.GiftGridAdapter;
import com.cydero.m95xiu.live.adapter.ReceiverAdapter;
import com.cydero.m95xiu.live.gift.GiftContainerView;
import com.cydero.m95xiu.live.gift.GiftPageView;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.gift2.GiftManager.GiftItem;
import com.cydero.m95xiu.live.level.LevelConfig.AnimationClearListener;
import com.cydero.m95xiu.live.level.LevelConfig.LiveEntryState;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.UiConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements four callback roles: clicks on its own views, recharge results through onResult, a
 * simple action from GiftGridAdapter through onSimpleAction, and gift list results from
 * GiftManager through onGiftsUpdated.
 */
public class FruitGameGiftPanel implements View.OnClickListener, ResultCallback, SimpleCallback,
        GiftManager.GiftManagerListener {

    /**
     * Root of the panel, looked up in the activity layout; every other view is found under it, and
     * setPanelState animates and hides or shows it.
     */
    private RelativeLayout giftTabsLayout;
    private TextView userCoinsText;

    private Button sendGiftButton;

    private TextView giveNameText;
    private TextView numberText;
    private ImageView numberSpinner;
    private ImageView nameSpinner;

    private RelativeLayout receiverLayout;

    private ImageView receiverHead;
    private PopupWindow numberPopup;
    /**
     * Recent receivers shown in the receiver popup, starting with ownReceiver as the only entry;
     * addReceiver moves repeated receivers to the end and trims the list once it passes five.
     */
    private List<UserInfo2> receivers;
    /**
     * Receiver whose id is sent with a normal gift; red-packet gifts override it with
     * ownReceiver's id at send time.
     */
    private UserInfo2 selectedReceiver;
    /**
     * Built from the activity's anchor data in initReceivers; it is the fallback receiver and the
     * one selected again whenever the panel hides.
     */
    private UserInfo2 ownReceiver;
    private PopupWindow receiverPopup;
    private GiftContainerView giftTypeView;
    private View dividerLine;
    private ReceiverListener gameCallback;
    private SelectionListener listener;
    private WeakReference<LiveFruitGameActivity> activityRef;
    /**
     * Holds the activity read from activityRef at construction; all later calls go through this
     * field, not the weak reference.
     */
    private LiveFruitGameActivity activity;

    /**
     * Set to AE_IN_VISIABLE at the end of initViews; setPanelState acts only when the requested
     * state differs from this one.
     */
    private ViewVisibilityState panelState;

    /**
     * Decoded once, on the first updateDisplay call, and reused after that for the default and
     * red-packet avatar.
     */
    private CircleDrawable defaultAvatar;

    /**
     * Order matters: initReceivers must set selectedReceiver before initViews calls updateDisplay,
     * and initViews must create giftTypeView before refreshGiftList passes categories to it.
     */
    public FruitGameGiftPanel(LiveFruitGameActivity _activity) {
        this.activityRef = new WeakReference(_activity);
        activity = activityRef.get();
        initReceivers();
        initViews();
        refreshGiftList();
    }

    public void setSelectionListener(SelectionListener _listener) {
        listener = _listener;
    }

    /**
     * Both branches first report the single-mode gift id and count to the listener, even when
     * multiReceiverMode is on. Hiding disables send and sets the layout GONE only once the
     * animation ends. Showing refreshes the texts right away, and the button is enabled only after
     * the animation finishes.
     */
    public void setPanelState(ViewVisibilityState visiable) {
        if (panelState != visiable) {
            panelState = visiable;
            switch (panelState) {
                case AE_IN_VISIABLE:
                    if (listener != null) {
                        listener.onSelectionChanged(GiftPanelController.currentGiftId, GiftPanelController.giftNumber);
                    }
                    LiveUtil.startExpandAnimation(giftTabsLayout, new AnimationClearListener(giftTabsLayout) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            sendGiftButton.setEnabled(false);
                            giftTabsLayout.setVisibility(View.GONE);
                        }
                    });
                    // Each hide drops any receiver picked from the popup, and gameCallback hears
                    // about the reset.
                    selectedReceiver = ownReceiver;
                    if(gameCallback != null){
                        gameCallback.onReceiverSelected(selectedReceiver);
                    }
                    break;
                case AE_VISIABLE:
                    if (listener != null) {
                        listener.onSelectionChanged(GiftPanelController.currentGiftId, GiftPanelController.giftNumber);
                    }
                    LiveUtil.startCollapseAnimation(giftTabsLayout, new AnimationClearListener(giftTabsLayout) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            giftTabsLayout.setVisibility(View.VISIBLE);
                            sendGiftButton.setEnabled(true);
                        }
                    });
                    updateDisplay();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onGiftsUpdated(boolean isSuccess) {
        if (isSuccess) {
            refreshGiftList();
        } else {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshGiftList();
                    }
                }, 1000);

            }
        }
    }

    /**
     * A field initializer, so it runs before the constructor body. It uses the no-argument Handler
     * constructor, which binds it to the looper of the thread that builds the panel. Message
     * codes: 0 stores arg1 as the new coin balance, saves the user and hides the panel; 1 shows
     * obj as a toast, with a fallback text when obj is null; 2 and 4 redraw the balance; 3 and 5
     * show fixed failure toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int coin = msg.arg1;
                    AppPreferences.getInstance().getUser().setuCoin(coin);
                    AppPreferences.getInstance().saveUser();
                    // Sets plain text here, unlike updateDisplay, which colours the number with a
                    // span.
                    userCoinsText.setText("秀币余额：" + AppPreferences.getInstance().getUser().getuCoin());
                    setPanelState(ViewVisibilityState.AE_IN_VISIABLE);
                    break;
                case 1:
                    String _msg = (String) msg.obj;
                    if (_msg != null) {
                        AndroidUtils.showToast(activity, (String) msg.obj);
                    } else {
                        AndroidUtils.showToast(activity, "亲,系统繁忙,请稍后重试");
                    }
                    break;
                case 2:
                    userCoinsText.setText("秀币余额：" + AppPreferences.getInstance().getUser().getuCoin());
                    break;
                case 3:
                    AndroidUtils.showToast(activity, "充值失败");
                    break;
                case 4:
                    userCoinsText.setText("秀币余额：" + AppPreferences.getInstance().getUser().getuCoin());
                    break;

                case 5:
                    AndroidUtils.showToast(activity, "支付失败，请重试");
                    break;
            }

        }
    };

    public void setGameCallback(ReceiverListener _listener) {
        gameCallback = _listener;
    }

    //充值结果
    @Override
    public void onResult(boolean result, String msg) {
        if (handler != null) {
            if (result) {
                handler.sendEmptyMessage(2);
            } else {
                Message errorMsg = handler.obtainMessage();
                errorMsg.what = 3;
                errorMsg.obj = msg;
                handler.sendMessage(errorMsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_sned_gift:
                // Read before the mode check so normal gifts go to the popup-selected receiver; it
                // assumes selectedReceiver is not null.
                int receiverId = selectedReceiver.getUserId();
                if (GiftPanelController.multiReceiverMode) {
                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId) &&
                            GiftPanelController.allGiftNumber < 50) {
                        AndroidUtils.showToast(activity, "红包礼物50份起送");
                    } else {
                        if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId)) {
                            receiverId = ownReceiver.getUserId();
                        }
                        if (activity.checkGiftSendable(true, GiftPanelController.allReceiverId, GiftPanelController.allGiftNumber) != 0) {
                            // The multi-mode path sends through sendBackpackGift, after
                            // checkGiftSendable was called with true.
                            activity.getGameSocket().sendBackpackGift(GiftPanelController.allReceiverId, GiftPanelController.allGiftNumber,
                                    AppPreferences.getInstance().getUser().getuSessionId(), receiverId);
                            // Changes the activity's entry animation state only after a send was
                            // actually issued.
                            activity.changeAnimState(LiveEntryState.LAE_NULL);
                        }
                    }
                } else {
                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId) &&
                            GiftPanelController.giftNumber < 50) {
                        AndroidUtils.showToast(activity, "红包礼物50份起送");
                    } else {
                        if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                            receiverId = ownReceiver.getUserId();
                        }
                        if (activity.checkGiftSendable(false, GiftPanelController.currentGiftId, GiftPanelController.giftNumber) != 0) {
                            activity.getGameSocket().sendGift(GiftPanelController.currentGiftId, GiftPanelController.giftNumber,
                                    AppPreferences.getInstance().getUser().getuSessionId(), receiverId);
                            activity.changeAnimState(LiveEntryState.LAE_NULL);
                        }
                    }
                }

                break;
            case R.id.tv_pop_number:
                // A second tap closes the open popup, and its dismiss listener rotates the arrow
                // back. Setting the field to null makes the next tap build a new popup.
                if (numberPopup != null && numberPopup.isShowing()) {
                    numberPopup.dismiss();
                    numberPopup = null;
                } else {
                    animateArrow(true, numberSpinner);
                    showNumberPopup(numberText);
                }
                break;
            case R.id.rl_receiver:
                // Picks the red-packet key that matches the current mode, the same test the send
                // branch uses.
                if (GiftPanelController.multiReceiverMode
                        ? GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId)
                        : GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                    // 发给所有人的礼物不能切换接收者
                } else {
                    if (receiverPopup != null && receiverPopup.isShowing()) {
                        receiverPopup.dismiss();
                        receiverPopup = null;
                    } else {
                        // nameSpinner was set GONE in initViews, so this rotation runs on a hidden
                        // view.
                        animateArrow(true, nameSpinner);
                        showReceiverPopup(receiverLayout);
                    }
                }
                break;

        }
    }

    /**
     * Resets the shared static selection state on every construction, so a new panel always starts
     * from gift 103, count 1, in send mode 1.
     */
    private void initViews() {
        GiftPanelController.currentGiftId = 103;
        GiftPanelController.giftNumber = 1;
        GiftPanelController.allGiftNumber = 1;
        GiftPanelController.allReceiverId = 0;
        GiftPanelController.sendMode = 1;

        giftTabsLayout = (RelativeLayout) activity.findViewById(R.id.rl_gift_tabs);
        userCoinsText = (TextView) giftTabsLayout.findViewById(R.id.tv_user_coins);
        giveNameText = (TextView) giftTabsLayout.findViewById(R.id.tv_give_name);
        numberText = (TextView) giftTabsLayout.findViewById(R.id.tv_pop_number);

        receiverHead = (ImageView) giftTabsLayout.findViewById(R.id.iv_receiver_head);
        receiverLayout = (RelativeLayout) giftTabsLayout.findViewById(R.id.rl_receiver);
        numberSpinner = (ImageView) giftTabsLayout.findViewById(R.id.iv_num_spinner);
        sendGiftButton = (Button) giftTabsLayout.findViewById(R.id.btn_sned_gift);
        dividerLine = giftTabsLayout.findViewById(R.id.line_divider);

        nameSpinner = (ImageView) giftTabsLayout.findViewById(R.id.iv_name_spinner);

        //隐藏接收者箭头
        nameSpinner.setVisibility(View.GONE);

        sendGiftButton.setOnClickListener(this);
        numberText.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);

        // The listener slot is static, so only the most recently built panel receives
        // onSimpleAction; release() clears it.
        GiftGridAdapter.setListener(this);

        giftTypeView = new GiftContainerView(activity);
        // A fixed id is needed so the divider below can be anchored to this view with a BELOW
        // rule.
        giftTypeView.setId(875);
        giftTypeView.setBackgroundColor(activity.getResources().getColor(R.color.live_room_bg));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                UiConstants.giftPanelHeight);
        // For ALIGN_PARENT_TOP, RelativeLayout only checks that the value is non-zero, so the
        // layout's id serves as the true flag here.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, giftTabsLayout.getId());
        giftTypeView.setLayoutParams(layoutParams);
        giftTabsLayout.addView(giftTypeView);
        RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams) dividerLine.getLayoutParams();
        lineLayoutParams.addRule(RelativeLayout.BELOW, giftTypeView.getId());
        dividerLine.setLayoutParams(lineLayoutParams);

        // Runs with panelState still null; it is set afterwards, so a later
        // setPanelState(AE_IN_VISIABLE) matches it and does nothing.
        updateDisplay();
        panelState = ViewVisibilityState.AE_IN_VISIABLE;
    }

    /**
     * The own receiver gets the anchor's id and nickname and an empty head image, and it starts as
     * both the selected receiver and the only list entry.
     */
    private void initReceivers() {
        if (activity != null) {
            ownReceiver = new UserInfo2();
            ownReceiver.setUserId(activity.getAnchor4().anchorId);
            ownReceiver.setNickname(activity.getAnchor4().anr_nick_name);
            ownReceiver.setHeadImage("");
        }
        selectedReceiver = ownReceiver;

        receivers = new ArrayList<UserInfo2>();
        receivers.add(ownReceiver);
    }

    /**
     * When GiftManager is ready, the server gift types are copied and a local backpack category is
     * appended. Otherwise the panel registers as a listener and requests the list, and the answer
     * comes back through onGiftsUpdated.
     */
    private void refreshGiftList() {
        if (GiftManager.getInstance().isReady()) {
            List<GiftItem> items = new ArrayList<GiftItem>();
            int size = GiftManager.getInstance().getGiftTypes().size();
            for (int i = 0; i < size; i++) {
                items.add(GiftManager.getInstance().getGiftTypes().get(i));
            }
            GiftItem backPack = new GiftItem();
            // Type 10001 marks the local backpack category; refreshBackpack tests for the same
            // value.
            backPack.setTypeId(10001);
            backPack.setName("背包");
            items.add(backPack);

            List<String> cats = new ArrayList<String>();
            for (GiftItem _item : items) {
                cats.add(_item.getName());
            }

            if (giftTypeView != null) {
                giftTypeView.setCategories(items);
            }

        } else {
            GiftManager.getInstance().addListener(this);
            GiftManager.getInstance().requestGifts();
        }
    }

    /**
     * Clearing the running animation first keeps a new rotation from mixing with an unfinished
     * one; down rotates 180 degrees, up rotates back.
     */
    private void animateArrow(boolean down, View v) {
        v.clearAnimation();
        if (down) {
            LiveUtil.startRotate180(v, true, null);
        } else {
            LiveUtil.startRotateBack(v, true, null);
        }
    }

    private void showNumberPopup(View v) {
        View popupWindow = LayoutInflater.from(activity).inflate(R.layout.item_popup_list, null);
        ListView listView = (ListView) popupWindow.findViewById(R.id.list_pop);
        listView.setBackgroundResource(R.drawable.bg_main_corners);
        // Labels come from COUNT_LABELS, but the click handler parses COUNT_OPTIONS at the same
        // position, so the two arrays must line up.
        listView.setAdapter(new GiftAdapter(activity, Arrays.asList(GiftPanelController.COUNT_LABELS)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the count of the active mode. For red-packet gifts, any choice below 50
                // becomes 50: picking 10 shows the toast, stores 50 and displays "50".
                if (!GiftPanelController.multiReceiverMode) {
                    if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                        if (Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]) < 50) {
                            AndroidUtils.showToast(activity, "红包礼物50份起送");
                            GiftPanelController.giftNumber = 50;
                        } else {
                            GiftPanelController.giftNumber = Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]);
                        }
                    } else {
                        GiftPanelController.giftNumber = Integer.parseInt(GiftPanelController.COUNT_OPTIONS[position]);
                    }
                    numberText.setText(GiftPanelController.giftNumber + "");
                } else {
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
                    numberText.setText(GiftPanelController.allGiftNumber + "");
                }
                // Dismissing fires the dismiss listener, which turns the arrow back; nulling the
                // field lets onClick open a new popup next time.
                numberPopup.dismiss();
                numberPopup = null;

            }
        });

        int width = (int) (activity.getResources().getDimension(R.dimen.popuWindownWidth));
        numberPopup = new PopupWindow(popupWindow, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        numberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(false, numberSpinner);
            }
        });
        // Focusable and outside-touchable, with a non-null background drawable, so a touch outside
        // the popup closes it.
        numberPopup.setFocusable(true);
        numberPopup.setTouchable(true);
        numberPopup.setOutsideTouchable(true);
        numberPopup.setBackgroundDrawable(new BitmapDrawable());
        numberPopup.getContentView().setClickable(true);
        // The back key closes the popup and consumes the event only while the popup is showing.
        numberPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && numberPopup.isShowing()) {
                    numberPopup.dismiss();
                    numberPopup = null;
                    result = true;
                }
                return result;
            }
        });

        int offsetX = activity.getResources().getInteger(R.integer.popupOffsetX);
        int offsetY = activity.getResources().getInteger(R.integer.popupOffsetY);
        // Placed against the bottom-right of the window behind the anchor, shifted by offsets read
        // from integer resources.
        numberPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, offsetX, offsetY);
    }

    private void showReceiverPopup(View v) {

        View popupWindow = LayoutInflater.from(activity).inflate(R.layout.item_popup_list, null);
        ListView listView = (ListView) popupWindow.findViewById(R.id.list_pop);
        // The adapter gets ownReceiver's id along with the list, and the list is shared rather
        // than copied, so later addReceiver calls change what a new popup shows.
        listView.setAdapter(new ReceiverAdapter(activity, receivers, ownReceiver.getUserId()));
        listView.setBackgroundResource(R.drawable.bg_main_corners);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any failure while reading the position falls back to ownReceiver, and a null
                // entry leaves the current choice unchanged.
                try {
                    UserInfo2 receiver = receivers.get(position);
                    if (receiver != null) {
                        selectedReceiver = receiver;
                    }
                } catch (Exception e) {
                    selectedReceiver = ownReceiver;
                }
                updateDisplay();
                // Unlike the number popup, the field is not nulled here; onClick still decides by
                // isShowing, so the next tap opens a new popup.
                receiverPopup.dismiss();
            }
        });

        int width = (int) activity.getResources().getDimension(R.dimen.popuWindownReceiverWidth);
        receiverPopup = new PopupWindow(popupWindow, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        receiverPopup.setFocusable(true);
        receiverPopup.setTouchable(true);
        receiverPopup.setOutsideTouchable(true);
        receiverPopup.setBackgroundDrawable(new BitmapDrawable());
        receiverPopup.getContentView().setClickable(true);
        receiverPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && receiverPopup.isShowing()) {
                    receiverPopup.dismiss();
                    receiverPopup = null;
                    result = true;
                }
                return result;
            }

        });
        receiverPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(false, nameSpinner);
            }
        });

        int offsetX = activity.getResources().getInteger(R.integer.popup_receiver_OffsetX);
        int offsetY = activity.getResources().getInteger(R.integer.popup_receiver_OffsetY);
        receiverPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, offsetX, offsetY);
    }

    /**
     * Shows "所有人" with the default avatar for red-packet gifts and forces the active count to 50.
     * Each call does this, so a larger count chosen earlier is reset to 50 whenever the display
     * refreshes. Other gifts show the selected receiver's nickname and load its avatar as a
     * circle.
     */
    public void updateDisplay() {
        if (defaultAvatar == null) {
            defaultAvatar = new CircleDrawable(BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.img_user_icon));
        }

        // Gives the avatar view an image before any load finishes.
        if (receiverHead.getDrawable() == null) {
            receiverHead.setImageDrawable(defaultAvatar);
        }

        if (GiftPanelController.multiReceiverMode) {
            if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.allReceiverId)) {
                GiftPanelController.allGiftNumber = 50;
                giveNameText.setText("所有人");
                receiverHead.setImageDrawable(defaultAvatar);
            } else {
                ImageLoader.loadCircleImage(activity, selectedReceiver.getHeadImage(), receiverHead, R.drawable.img_user_icon);
                giveNameText.setText(selectedReceiver == null ? "" : selectedReceiver.getNickname());
            }
            numberText.setText(GiftPanelController.allGiftNumber + "");
        } else {
            if (GiftManager.getInstance().getRedpacketGifts().containsKey(GiftPanelController.currentGiftId)) {
                GiftPanelController.giftNumber = 50;
                giveNameText.setText("所有人");
                receiverHead.setImageDrawable(defaultAvatar);
            } else {
                ImageLoader.loadCircleImage(activity, selectedReceiver.getHeadImage(), receiverHead, R.drawable.img_user_icon);
                giveNameText.setText(selectedReceiver == null ? "" : selectedReceiver.getNickname());
            }
            numberText.setText(GiftPanelController.giftNumber + "");
        }


        // Only the number part gets the colour span; SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
        // spreading to text inserted at its edges.
        SpannableStringBuilder builder = new SpannableStringBuilder("秀币余额：");
        SpannableString spannableString = new SpannableString(AppPreferences.getInstance().getUser().getuCoin() + "");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color));
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        userCoinsText.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Reloads the backpack page only when the container has one and its type is the local 10001
     * category added in refreshGiftList.
     */
    public void refreshBackpack() {
        if (giftTypeView != null) {
            GiftPageView bkgGiftView = giftTypeView.getBkgGiftTypeContainerView();
            if (bkgGiftView != null && bkgGiftView.getGiftType() == 10001) {
                bkgGiftView.refreshGifts();
            }
        }
    }

    /**
     * Appends first, then scans every entry except the new last one and removes the first with the
     * same id, which moves a repeated receiver to the end. Past five entries, it removes the first
     * entry that is neither the own nor the new receiver. For example, [own,A,B,C,D] plus E gives
     * [own,B,C,D,E], while adding B again gives [own,A,C,D,B]. The new receiver is selected, but
     * the display is not redrawn here.
     */
    public void addReceiver(UserInfo2 receiver) {
        if (receiver != null) {
            if (receivers == null) {
                receivers = new ArrayList<UserInfo2>();
            }
            receivers.add(receiver);

            for (int i = 0; i < (receivers.size() - 1); i++) {
                if (receiver.getUserId() == receivers.get(i).getUserId()) {
                    receivers.remove(i);
                    break;
                }
            }
            selectedReceiver = receiver;
            if (receivers.size() > 5) {
                for (int i = 0; i < receivers.size(); ++i) {
                    if (receivers.get(i).getUserId() != ownReceiver.getUserId() && receivers.get(i).getUserId() != receiver.getUserId()) {
                        receivers.remove(i);
                        break;
                    }
                }
            }
            activity.changeAnimState(LiveEntryState.LAE_GIFT);
        }
    }

    /**
     * Removes pending handler work, including a queued gift-list retry, and nulls the handler so
     * onResult and onGiftsUpdated stop posting. It also unregisters from GiftManager and clears
     * the static GiftGridAdapter listener.
     */
    public void release() {
        GiftManager.getInstance().removeListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (numberPopup != null) {
            numberPopup.dismiss();
        }
        if (receiverPopup != null) {
            receiverPopup.dismiss();
        }
        receiverPopup = null;
        numberPopup = null;
        handler = null;
        if (listener != null) {
            listener = null;
        }
        GiftGridAdapter.setListener(null);
    }

    @Override
    public void onSimpleAction() {
        if (GiftPanelController.multiReceiverMode) {
            GiftPanelController.allGiftNumber = 1;
        } else {
            GiftPanelController.giftNumber = 1;
        }
        updateDisplay();
    }

    /**
     * Notified from setPanelState with the single-mode gift id and count whenever the panel is
     * shown or hidden.
     */
    public interface SelectionListener {
        void onSelectionChanged(int id, int count);
    }
}
