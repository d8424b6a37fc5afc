/*
 * Drives the chat input bar of a live room: it finds the bar's views, wires their clicks, and
 * decides which controls show for text, expression, recipient-list or broadcast input. Click and
 * touch handlers ask the activity for a new state through setLiveAnimState, and switchInputMode
 * applies a LiveEntryState to the views, window soft-input mode and keyboard. Shared state is the
 * speaker button's selected flag (broadcast mode), takerListOpen, and the edit text's receiver and
 * public/private flag. A root layout listener measures keyboard height for registered listeners,
 * and a global layout listener shows or hides the top input row from the bar's screen position.
 * Outgoing text passes login, mute, length, wealth-level, interval and VIP checks in sendMessage
 * before reaching the socket client.
 */
package com.cydero.m95xiu.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.View.FriendlyTipDialog;
import com.cydero.m95xiu.View.LiveEditText;
import com.cydero.m95xiu.View.MaxLengthWatcher;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.emolive.NewExpressionView;
import com.cydero.m95xiu.View.emolive.OnPageItemListener;
import com.cydero.m95xiu.adapter.ExpressionAdapter;
import com.cydero.m95xiu.bean.ActionPackageBean;
import com.cydero.m95xiu.bean.ExpressionBean;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.ToolUsage;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ChatIntervalTimer;
import com.cydero.m95xiu.util.ExpressionUtil;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ToolManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance serves as the listener for all its views, so each callback dispatches on the view
 * id.
 */
public class ChatInputPanel
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnLayoutChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener, ExpressionAdapter.ExpressionClickListener {

    private LiveRoomActivity activity;

    private ViewGroup rootView;

    /**
     * Reflects the last change detected by onLayoutChange; false until a keyboard opening has been
     * seen.
     */
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    private boolean keyboardShown;
    /**
     * Positive in both directions: the shrink amount when the keyboard opens and the growth amount
     * when it closes.
     */
    private int keyboardHeight;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a root height change larger than a third of the display counts as the keyboard. On
        // a 1920 px display the threshold is 640, so a bottom going from 1920 to 1100 (820)
        // counts, while a 200 px shift does not.
        int keyboardHeightThreshold = AndroidUtils.getDisplayHeight(activity) / 3;
        // A zero bottom on either side means the view had no previous or current layout, so that
        // pass is ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardHeightThreshold)) {
            // 软键盘弹起
            keyboardShown = true;
            keyboardHeight = oldBottom - bottom;

            // Listeners are told only when a change crosses the threshold, never on ordinary
            // relayouts.
            for (PhiveBaseActivity.KeyboardListener listener : keyboardListeners) {
                listener.onKeyboardChanged(keyboardShown, keyboardHeight);
            }

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardHeightThreshold)) {
            // 软键盘收起
            keyboardShown = false;
            keyboardHeight = bottom - oldBottom;

            for (PhiveBaseActivity.KeyboardListener listener : keyboardListeners) {
                listener.onKeyboardChanged(keyboardShown, keyboardHeight);
            }
        }
    }

    /**
     * Cached once at construction; the global layout listener divides the bar's y position by it.
     */
    private int screenHeight;

    private View inputParent;
    private RelativeLayout inputTop;
    private RelativeLayout inputBottom;
    private ImageButton expressionButton;
    private LiveEditText chatEdit;
    private TextView sendButton;
    private TextView appleCountText;
    private NewExpressionView expressionView;
    private TextView giftButton;
    private ImageView speakerButton;
    private TextView chatTypeButton;
    private TextView takerText;
    private ImageView takerSpinner;
    private TextView speakerNumberText;
    private ListView takerList;
    private TakerAdapter takerAdapter;
    private ImageView freeGiftButton;

    /**
     * Notified in insertion order on each detected keyboard change; nothing in this class adds to
     * it.
     */
    private LinkedList<PhiveBaseActivity.KeyboardListener> keyboardListeners = new LinkedList<>();

    public LiveEditText getChatEdit() {
        return chatEdit;
    }

    /**
     * Index 0 is always the "all" placeholder with id 0 and index 1 the anchor; addTaker appends
     * users whose id is not yet present. TakerAdapter holds this same list, so it must be told
     * through notifyDataSetChanged after changes.
     */
    private List<UserInfo2> takers;

    /**
     * Tracks whether the spinner arrow is turned to its open position; every open or close flips
     * it so the next click picks the opposite rotation.
     */
    private boolean takerListOpen;
    private boolean operating; // 正在踢人或禁言，等待服务器返回

    private InputMethodManager inputMethodManager;

    private MaxLengthWatcher textLimitWatcher;

    /**
     * Changed only by setPanelState, and read by isShowing; starts as visible.
     */
    private LevelConfig.ViewVisibilityState panelState;

    /**
     * Records what applyPanelVisibility last applied; broadcast mode forces it to the invisible
     * value whatever was requested.
     */
    private LevelConfig.ViewVisibilityState lastPanelState;

    /**
     * Ten-second gap between public messages, enforced only for users whose VIP type is 0.
     */
    private ChatIntervalTimer chatIntervalTimer;

    /**
     * Defaults to 0, so no public-chat level limit applies until setMinWealthLevel is called.
     */
    private int minWealthLevel;

    public ImageView getFreeGiftButton() {
        return freeGiftButton;
    }

    /**
     * The activity's layout must already be set and its anchor data loaded, because initViews
     * looks up views by id and reads getAnchor3() fields.
     */
    public ChatInputPanel(LiveRoomActivity activity) {
        this.activity = activity;
        screenHeight = AndroidUtils.getDisplayHeight(activity);
        // The first child of android.R.id.content is the activity's own layout root, whose bottom
        // moves when the window resizes for the keyboard.
        rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        rootView.addOnLayoutChangeListener(this);
        initViews();
    }

    private void initViews() {
        panelState = LevelConfig.ViewVisibilityState.AE_VISIABLE;
        lastPanelState = LevelConfig.ViewVisibilityState.AE_IN_VISIABLE;
        takerListOpen = false;
        takers = new ArrayList<>();

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputParent = activity.findViewById(R.id.input_parent);

        freeGiftButton = (ImageView) activity.findViewById(R.id.iv_free_gift);

        inputTop = (RelativeLayout) activity.findViewById(R.id.rl_input_top);

        inputBottom = (RelativeLayout) activity.findViewById(R.id.rl_input_buttom);

        // Runs on every global layout pass. If the bar's top sits above 65% of the screen height,
        // the input row is shown, otherwise hidden. On a 1920 px screen, y = 1000 gives 0.52 and
        // shows it, while y = 1800 gives 0.94 and hides it.
        inputBottom.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] points = new int[2];
                        inputBottom.getLocationInWindow(points);

                        // Converting to float first makes the division fractional; an int division
                        // here would always yield 0 or 1.
                        float y = (float) points[1];
                        if (y / screenHeight < 0.65) {
                            applyPanelVisibility(LevelConfig.ViewVisibilityState.AE_VISIABLE);
                        } else {
                            applyPanelVisibility(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);
                        }
                    }
                }
        );

        expressionButton = (ImageButton) activity.findViewById(R.id.iv_show_expresstion);

        chatEdit = (LiveEditText) activity.findViewById(R.id.et_chat_edit);

        // Send action, plain text and single line together make Enter raise an editor action
        // instead of inserting a newline.
        chatEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        chatEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        chatEdit.setSingleLine(true);
        chatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 如果用户按下Enter
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // sendButton is assigned below this listener's registration; the check covers
                    // a callback arriving before that.
                    if (sendButton != null) {
                        sendButton.performClick();
                    }
                    // Returning true consumes the action, so the editor does not process Enter
                    // itself.
                    return true;
                }
                return false;
            }
        });

        sendButton = (TextView) activity.findViewById(R.id.btn_send_chat);

        appleCountText = (TextView) activity.findViewById(R.id.tv_apple);

        initExpressionView();

        giftButton = (TextView) activity.findViewById(R.id.tv_show_gift);

        speakerButton = (ImageView) activity.findViewById(R.id.iv_speaker);

        chatTypeButton = (TextView) activity.findViewById(R.id.tv_chat_type);

        takerText = (TextView) activity.findViewById(R.id.tv_taker);

        takerSpinner = (ImageView) activity.findViewById(R.id.iv_taker_spinner);

        speakerNumberText = (TextView) activity.findViewById(R.id.tv_speaker_number);

        // The "all" entry must keep id 0 and exactly this nickname, because updateReceiver matches
        // both to turn it back into a null receiver.
        UserInfo2 user = new UserInfo2();
        user.setId(0);
        user.setNickName("所有人");

        UserInfo2 anchor = new UserInfo2();
        anchor.setId(activity.getAnchor3().anchorId);
        anchor.setNickName(activity.getAnchor3().anr_nick_name);
        anchor.setLevel(activity.getAnchor3().anr_lev);

        takers.add(user);
        takers.add(anchor);

        // The adapter receives the same list object, not a copy, so additions through addTaker
        // show up in the list.
        takerAdapter = new TakerAdapter(activity, takers);

        takerList = (ListView) activity.findViewById(R.id.list_taker);
        takerList.setAdapter(takerAdapter);
        takerList.setOnItemClickListener(this);

        takerText.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        chatEdit.setOnTouchListener(this);
        sendButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        chatTypeButton.setOnClickListener(this);
        expressionView.setOnEmoClickListener(this);
        freeGiftButton.setOnClickListener(this);

        // Cleared before the length watcher is attached, so this reset triggers no button restyle
        // or toast.
        chatEdit.setText("");

        // Limits input to 50 characters; refreshHint sets the same 50 again on every mode change.
        textLimitWatcher = new MaxLengthWatcher(chatEdit, 50) {//发言限制50个字
            @Override
            public void onRemainingChanged(int remainingCount) {

                // A remaining count equal to the maximum is treated as empty input, so the send
                // button gets the active background as soon as any text is present.
                if (remainingCount != textLimitWatcher.getMaxLength()) {
                    sendButton.setBackgroundResource(R.drawable.btn_send_msg_true);
                    sendButton.setTextColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
                } else {
                    sendButton.setBackgroundResource(R.drawable.btn_send_msg_false);
                    sendButton.setTextColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
                }

                // Warns once the limit is reached, telling the user the maximum character count.
                if (remainingCount <= 0) {
                    AndroidUtils.showToast(activity, "最多只能输入" + textLimitWatcher.getMaxLength() + "字哦!");
                }
            }
        };

        chatEdit.addTextChangedListener(textLimitWatcher);
        chatEdit.setOnFocusChangeListener(this);

        // Starts with the "all" entry selected, which leaves the receiver null and forces public
        // chat through refreshHint.
        selectTarget(takers.get(0));

        chatIntervalTimer = new ChatIntervalTimer(10000L);
    }

    /**
     * Calls getUserTool for tool 101 and discards the returned value; any effect comes from that
     * call itself.
     */
    public void requestSpeakerInfo() {
        ToolManager.getInstance().getUserTool(101);
    }

    private void initExpressionView() {

        expressionView = (NewExpressionView) activity.findViewById(R.id.rl_live_express);

        expressionView.setOnPageItemListener(new OnPageItemListener() {
            @Override
            public void onActionPackage(ActionPackageBean bean) {
                // Action 1 inserts the bean's extra text as an expression, but only for VIP type 3
                // or higher. Action 2 deletes one character or tag before the cursor.
                switch (bean.getAction()) {
                    case 1: // 插入表情
                        if (AppPreferences.getInstance().getUser().getVipType() >= 3) {//钻石VIP可以发送表情
                            insertExpression(bean.getExtra().toString());
                        } else {
                            AndroidUtils.showToast(activity, "只有钻石VIP才可使用此表情");
                        }
                        break;
                    case 2: // 删除一个表情
                        deleteLastChar();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            AppLog.verbose("bb", "edittext 1");
        } else {
            AppLog.verbose("bb", "edittext 0");
        }
    }

    /**
     * Returns true when the text contains any code from ExpressionUtil.emojiCodes6x; null or empty
     * text returns false. The send handler uses it to keep these codes for VIP type 3 and above.
     */
    private boolean containsForbiddenWord(String content) {
        boolean contains = false;
        if (content == null || content.equals(""))
            return contains;

        for (String forbiddenWord : ExpressionUtil.emojiCodes6x) {
            if (content.contains(forbiddenWord)) {
                return true;
            }
        }

        return contains;
    }

    private void insertExpression(String content) {
        // The [em:54] tag never enters the edit text. It resets the input state and is sent at
        // once as its own message, with clearChatEdit false so any typed draft stays.
        if (content.equals("[em:54]")) {
            activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
            sendMessage(content, false);
        } else {
            int index = chatEdit.getSelectionStart();
            Editable editable = chatEdit.getEditableText();

            // Other tags are turned into a span and placed at the cursor.
            SpannableString span = ExpressionUtil.toSpannable(activity, chatEdit, content);
            // No cursor (-1), or a cursor at the end, appends; otherwise the span goes in at the
            // cursor. With "ab" and the cursor at 1, it lands between a and b.
            if (index < 0 || index >= editable.length()) {
                editable.append(span);
            } else {
                editable.insert(index, span);
            }
        }
    }

    @Override
    public void onExpressionClick(ExpressionBean bean) {
        insertExpression(bean.getContent());
    }

    /**
     * Deletes backward one step from the cursor. substring takes everything from cursor-1 to the
     * end, so the tag branch fires only when the cursor sits right after a final "]". Then it
     * deletes from the last "[" in the whole text: "hi[em:3]" with the cursor at 8 becomes "hi".
     * With the cursor mid-text, exactly one character goes.
     */
    private void deleteLastChar() {
        int selection = chatEdit.getSelectionStart();
        String text = chatEdit.getText().toString();
        if (selection > 0) {
            String text2 = text.substring(selection - 1);
            if ("]".equals(text2)) {
                int start = text.lastIndexOf("[");
                // Without any "[" only the "]" itself is removed.
                chatEdit.getText().delete(start < 0 ? selection - 1 : start, selection);
            } else {
                chatEdit.getText().delete(selection - 1, selection);
            }
        }
    }

    @Override
    public void onDeleteClick(ExpressionBean bean) {
        deleteLastChar();
    }

    private void sendMessage(String content, boolean clearChatEdit) {
        // Checks run in this order: non-empty text, login, mute, length against the VIP allowance,
        // then the public or private rules.
        if (content != null && content.length() > 0) {
            if (activity.checkLogin()) {
                if (activity.getNetworkHelper().isMuted()) {
                    AndroidUtils.showToast(activity, "您已被禁言");
                } else {
                    // calculateCharge adds the emoji-tag count to the VIP allowance. A non-VIP
                    // sending "hello[em:1]" (11 chars, 1 tag) gets 11 and passes, while 12 plain
                    // characters exceed 10. VIP types 0 and 1 then see the upgrade dialog; other
                    // types send nothing and see no message.
                    if (content.length() > calculateCharge(content)) {
                        switch (AppPreferences.getInstance().getUser().getVipType()) {
                            case 0:
                            case 1:
                                showVipUpgradeDialog();
                                break;
                            case 2:
                            case 3:
                                break;
                        }
                    } else {
                        if (chatEdit.isPublicChat()) {
                            // Public chat is refused below the level set through
                            // setMinWealthLevel.
                            if (AppPreferences.getInstance().getUser().getuWealthLev() < minWealthLevel) {
                                AndroidUtils.showToast(activity, "主播已设置等级低于" + LevelConfig.getWealthLevel(minWealthLevel).resId + "不可发言");
                            } else {
                                // The interval timer applies only to VIP type 0; VIP users skip
                                // it.
                                if (AppPreferences.getInstance().getUser().getVipType() == 0 && !chatIntervalTimer.isReady()) {
                                    AndroidUtils.showToast(activity, "非VIP用户发言间隔为10秒哦~");
                                } else {
                                    // A chosen receiver is addressed by id, and no receiver by "0"
                                    // (everyone). The "*" argument marks a public message, while
                                    // the private path passes "@".
                                    if (chatEdit.getReciverChater() != null) {
                                        if (activity.getSocketClient() != null) {
                                            activity.getSocketClient().sendChatMessage(content, chatEdit.getReciverChater().getId() + "", "*");//对某个人发公聊
                                        }
                                    } else {
                                        if (activity.getSocketClient() != null) {
                                            activity.getSocketClient().sendChatMessage(content, "0", "*");//对所有人发公聊
                                        }
                                    }

                                    // Public text is cleared only when it reached the send step;
                                    // every rejection above leaves the draft.
                                    if (clearChatEdit)
                                        chatEdit.setText("");
                                }
                            }
                        } else {
                            // Private chat without a receiver sends nothing, yet the draft is
                            // still cleared below, as it is when a non-VIP is refused.
                            if (chatEdit.getReciverChater() != null) {
                                // Private messages need wealth level 3 or more and a VIP type
                                // other than 0; the level check returns early and keeps the draft.
                                if (AppPreferences.getInstance().getUser().getuWealthLev() < 3) {
                                    AndroidUtils.showToast(activity, "亲，要3富以上及开通VIP才能私聊哦~");
                                    return;
                                } else {
                                    if (AppPreferences.getInstance().getUser().getVipType() != 0) {
                                        if (activity.getSocketClient() != null) {
                                            activity.getSocketClient().sendChatMessage(content, String.valueOf(chatEdit.getReciverChater().getId()), "@");
                                        }
                                    } else {
                                        AndroidUtils.showToast(activity, "亲，开通vip才能私聊哦~");
                                    }
                                }
                            }

                            if (clearChatEdit)
                                chatEdit.setText("");
                        }
                    }
                }
            }
        } else {
            AndroidUtils.showToast(activity, "发送内容不能为空");
        }
    }

    public void handleRoomNotice(LiveChatMessage msg) {
        // Only notice type 1 is handled: a count of zero or less removes the tool and shows a tip
        // dialog, otherwise the stored count is updated.
        if (msg.getNoticeType() == 1) {
            int count = msg.getToolCount();
            if (count <= 0) {
                ToolManager.getInstance().removeUserTool(msg.getToolId());

                //喇叭不足 弹窗提示
                FriendlyTipDialog tipDialog = new FriendlyTipDialog(activity);
                tipDialog.setTip(R.string.friendly_tip_text4);
                tipDialog.show();
            } else {//更新数量
                ToolManager.getInstance().setUserToolCount(msg.getToolId(), count);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_taker:
                // setLiveAnimState returns whether the activity accepted the state; only then is
                // the list shown and the arrow rotated. The list is made visible in both branches
                // here; only the arrow alternates.
                if (activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_TALK_OTHERS)) {
                    takerList.setVisibility(View.VISIBLE);
                    takerSpinner.clearAnimation();
                    if (!takerListOpen) {
                        LiveUtil.startRotate180(takerSpinner, true, null);
                    } else {
                        LiveUtil.startRotateBack(takerSpinner, true, null);
                    }

                    takerListOpen = !takerListOpen;
                }
                break;
            case R.id.iv_show_expresstion:
                if (activity.checkLogin()) {
                    // Alternates between expression and text input, using the expression view's
                    // visibility as the current mode.
                    if (expressionView.getVisibility() == View.GONE) {
                        activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_EXPRESSION);
                    } else {
                        activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_INPUT_TEXT);
                    }
                }
                break;
            case R.id.iv_free_gift:
                if (activity.checkLogin()) {
                    // Needs a positive free-gift count and a socket client; otherwise it tells the
                    // user there are not enough free gifts.
                    if (AppPreferences.getInstance().getUser().getuFreeGift() > 0 && activity.getSocketClient() != null) {
                        activity.getSocketClient().sendFreeGift(1);
                    } else {
                        AndroidUtils.showToast(activity, "小苹果不足");
                    }
                }
                break;
            case R.id.btn_send_chat:
                // Leading and trailing spaces are trimmed, so blank input reaches the "empty"
                // toast in the send paths.
                String content = chatEdit.getText().toString().trim();

                // In broadcast mode the text skips the tag, VIP and length checks and goes to
                // sendBroadcastMessage.
                if (speakerButton.isSelected()) {
                    sendBroadcastMessage(content);
                } else {
                    // The [em:54] tag is refused from typed text; it can only be sent through
                    // insertExpression.
                    if (content.contains("[em:54]")) {
                        AndroidUtils.showToast(activity, "骰子不能在输入框中发送");
                    } else {
                        if (AppPreferences.getInstance().getUser().getVipType() < 3) {//非钻石VIP不能发送表情
                            boolean f = containsForbiddenWord(content);
                            if (f) {
                                AndroidUtils.showToast(activity, "钻石VIP才可使用此表情");
                                // break leaves the switch without sending and without touching the
                                // draft.
                                break;
                            }
                        }
                        // The input state is reset before sendMessage, so the panel collapses even
                        // if sending is then refused.
                        activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
                        sendMessage(content, true);
                    }
                }
                break;
            case R.id.iv_speaker:
                if (activity.checkLogin()) {
                    // The selection is flipped first; turning broadcast on shows the tool 101
                    // count when positive. Below wealth level 4 it is flipped back, and canSpeak
                    // stops entering text mode.
                    speakerButton.setSelected(!speakerButton.isSelected());
                    boolean canSpeak = true;
                    if (speakerButton.isSelected()) {
                        ToolUsage userTool = ToolManager.getInstance().getUserTool(101);
                        if (userTool != null) {
                            if (userTool.getDatavalue() > 0) {
                                speakerNumberText.setText(Integer.toString(userTool.getDatavalue()));
                                speakerNumberText.setVisibility(View.VISIBLE);
                            } else {
                                speakerNumberText.setVisibility(View.GONE);
                            }
                        } else {
                            speakerNumberText.setVisibility(View.GONE);
                            speakerNumberText.setVisibility(View.GONE);
                        }

                        if (AppPreferences.getInstance().getUser() != null && AppPreferences.getInstance().getUser().getuWealthLev() >= 4) {
                            // refreshHint runs while the button is selected, so it sets the
                            // broadcast hint; the draft is then cleared.
                            refreshHint();
                            chatEdit.setText("");
                            AppLog.info("fly_test", "-----发广播");
                        } else {
                            AndroidUtils.showToast(activity, LevelConfig.getWealthLevel(4).degreeString + "及以上级别才可发广播", Toast.LENGTH_SHORT);
                            speakerButton.setSelected(false);
                            canSpeak = false;
                        }
                    } else {
                        speakerNumberText.setVisibility(View.GONE);
                        AppLog.info("fly_test", "-----普通发言");
                        refreshHint();
                    }

                    if (canSpeak) {
                        activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_INPUT_TEXT);
                    }
                }

                break;
            case R.id.tv_show_gift:
                activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_GIFT);
                break;
            case R.id.tv_chat_type:
                // Switching is allowed from private chat, or from public chat once a receiver is
                // chosen; public chat to "all" cannot become private and shows a toast instead.
                if (!chatEdit.isPublicChat() || chatEdit.getReciverChater() != null) {
                    setPublicChat(!chatEdit.isPublicChat());
                    if (chatEdit.isPublicChat()) {
                        setTalkTypeIcon(false);
                    } else {
                        setTalkTypeIcon(true);
                    }
                } else {
                    AndroidUtils.showToast(activity, "请先选择私聊对象");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_chat_edit:
                if (activity.checkLogin()) {
                    activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_INPUT_TEXT);
                } else {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        takerList.setVisibility(View.GONE);
        takerSpinner.clearAnimation();
        if (!takerListOpen) {
            LiveUtil.startRotate180(takerSpinner, true, null);
        } else {
            LiveUtil.startRotateBack(takerSpinner, true, null);
        }

        takerListOpen = !takerListOpen;

        selectTarget(takers.get(position));
    }

    /**
     * Returns the allowed length: tag count plus 10 for VIP type 0, 30 for type 1, 50 for types 2
     * and 3, and 10 for other types or a logged-out user. A type 1 user with 2 tags gets 32.
     */
    private int calculateCharge(String content) {
        int count = ExpressionUtil.countEmojiTags(content);

        if (AppPreferences.getInstance().isLogin()) {
            switch (AppPreferences.getInstance().getUser().getVipType()) {
                case 0://0: 非VIP10个字； 1: VIP30个字； 2: 高级VIP50个字；
                    count += 10;
                    break;
                case 1:
                    count += 30;
                    break;
                case 2:
                case 3:
                    count += 50;
                    break;
                default:
                    count += 10;
                    break;
            }
        } else {
            count += 10;
        }

        return count;
    }

    public void setMinWealthLevel(int minWealthLevel) {
        this.minWealthLevel = minWealthLevel;
    }

    /**
     * Makes the count visible immediately, though applyPanelVisibility hides it again whenever the
     * input row is shown.
     */
    public void setAppleCount(int appleCount) {
        appleCountText.setVisibility(View.VISIBLE);
        appleCountText.setText(appleCount + "");
    }

    public void showVipUpgradeDialog() {
        // Types 0 and 1 get an upgrade prompt whose OK button opens showVipDialog(1), while type 2
        // gets a notice that only dismisses. Any other type shows nothing.
        switch (AppPreferences.getInstance().getUser().getVipType()) {
            case 0://普通用户
                if (activity != null) {
                    NormalDialog dialog = new NormalDialog(activity) {

                        @Override
                        public void onOkClick(View v) {
                            super.onOkClick(v);
                            activity.showVipDialog(1);
                        }
                    };

                    dialog.getTitleText().setText("温馨提示");
                    dialog.getExplainText().setGravity(Gravity.CENTER);
                    dialog.getExplainText().setText("非VIP一次只能发10个字哦\n开通SVIP可增加到50字");
                    dialog.getExplainText().setLineSpacing(1f, 1.4f);
                    dialog.getExplainText().setPadding(0, 45, 0, 20);
                    dialog.getOkText().setText("开通");
                    dialog.show();
                }
                break;
            case 1://VIP
                if (activity != null) {
                    NormalDialog dialog = new NormalDialog(activity) {

                        @Override
                        public void onOkClick(View v) {
                            super.onOkClick(v);
                            activity.showVipDialog(1);
                        }
                    };

                    dialog.getTitleText().setText("温馨提示");
                    dialog.getExplainText().setGravity(Gravity.LEFT);
                    dialog.getExplainText().setText("VIP一次只能发30个字哦\n开通SVIP可增加到50字");
                    dialog.getExplainText().setLineSpacing(1f, 1.4f);
                    dialog.getExplainText().setPadding(0, 45, 0, 20);
                    dialog.getOkText().setText("开通");
                    dialog.show();
                }
                break;
            case 2://SVIP
                if (activity != null) {
                    NormalDialog dialog = new NormalDialog(activity) {

                        @Override
                        public void onOkClick(View v) {
                            super.onOkClick(v);
                            dismiss();
                        }
                    };

                    dialog.getTitleText().setText("温馨提示");
                    dialog.getExplainText().setText("一次最多只能发50个字哦");
                    dialog.getOkText().setText("确定");
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    public void showKeyboard() {
        // Focus is requested first so the soft keyboard has a focused editor to attach to.
        chatEdit.requestFocus();
        inputMethodManager.showSoftInput(chatEdit, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard() {
        // Uses the edit text's window token, so it works whichever view holds focus in that
        // window.
        inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
    }

    /**
     * true selects the pressed icon, which callers use for private chat, and false the normal icon
     * for public chat.
     */
    public void setTalkTypeIcon(boolean isCur) {
        if (isCur) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.talk_serect_pressed);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chatTypeButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.talk_serect_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chatTypeButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void selectTarget(UserInfo2 ui) {
        // A null user skips the label update but still clears the receiver and refreshes the hint.
        if (ui != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            int color = com.cj.xinhai.show.pay.R.color.girl_sort_big;
            if (activity.isAnchor(ui.getId())) {
                color = R.color.user_talk_anchor_color;
            }
            ssb.append(SpanHelper.coloredText(activity, ui.getNickName(), color));

            takerText.setText(ssb, TextView.BufferType.SPANNABLE);
        }

        updateReceiver(ui);
        refreshHint();
    }

    /**
     * Broadcast mode picks its hint from the tool 101 count, with a 6 dp right padding. Normal
     * mode uses 40 dp on the right and a hint naming the receiver. All branches keep the
     * 50-character limit.
     */
    private void refreshHint() {
        if (speakerButton.isSelected()) {
            ToolUsage userTool = ToolManager.getInstance().getUserTool(101);
            if (userTool != null) {
                if (userTool.getDatavalue() > 0) {
                    speakerNumberText.setVisibility(View.VISIBLE);
                    chatEdit.setPadding(0, AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(6.0f));
                    textLimitWatcher.setMaxLength(50);
                    chatEdit.setHint("广播喊话(消耗1个喇叭,限50字)");
                } else {
                    speakerNumberText.setVisibility(View.GONE);
                    chatEdit.setPadding(0, AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(6.0f));
                    textLimitWatcher.setMaxLength(50);
                    chatEdit.setHint("广播喊话(600秀币/次,限50字)");
                }
            } else {
                speakerNumberText.setVisibility(View.GONE);
                chatEdit.setPadding(0, AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(6.0f));
                textLimitWatcher.setMaxLength(50);
                chatEdit.setHint("广播喊话(600秀币/次,限50字)");
            }
        } else {
            speakerNumberText.setVisibility(View.GONE);

            chatEdit.setPadding(0, AndroidUtils.dpToPx(6.0f), AndroidUtils.dpToPx(40.0f), AndroidUtils.dpToPx(6.0f));
            textLimitWatcher.setMaxLength(50);

            if (chatEdit.getReciverChater() != null) {
                if (chatEdit.isPublicChat()) {
                    chatEdit.setHint("公开对 " + chatEdit.getReciverChater().getNickName() + " 说");
                } else {
                    chatEdit.setHint("悄悄对 " + chatEdit.getReciverChater().getNickName() + " 说");
                }
            } else {
                // No receiver means "all", which cannot be private, so public chat and the public
                // icon are forced here.
                chatEdit.setHint("公开对 " + "所有人" + " 说");

                setTalkTypeIcon(false);
                chatEdit.setIsPublicChat(true);
            }
        }
    }

    public void setPanelState(LevelConfig.ViewVisibilityState state) {
        // Animates only on a real change, so repeated calls with the same state do nothing.
        if (panelState != state) {
            panelState = state;
            switch (panelState) {
                case AE_IN_VISIABLE:
                    // Hiding runs startExpandAnimation and sets GONE when it ends; fillAfter false
                    // leaves the final look to the visibility change.
                    Animation animationSet = LiveUtil.startExpandAnimation(inputParent, new LevelConfig.AnimationClearListener(inputParent) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            inputParent.setVisibility(View.GONE);
                        }
                    });
                    animationSet.setFillAfter(false);
                    break;
                case AE_VISIABLE:
                    // Showing runs startCollapseAnimation and sets VISIBLE when it ends.
                    Animation animationSet1 = LiveUtil.startCollapseAnimation(inputParent, new LevelConfig.AnimationClearListener(inputParent) {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            inputParent.setVisibility(View.VISIBLE);
                        }
                    });
                    animationSet1.setFillAfter(false);
                    break;
                default:
                    break;
            }
        }
    }

    public void switchInputMode(LevelConfig.LiveEntryState state) {
        switch (state) {
            // Shows the list, then keeps or hides it by the open flag: a closed list opens and
            // rotates the arrow, an open one is hidden and rotated back.
            case LAE_TALK_OTHERS:
                applyPanelVisibility(LevelConfig.ViewVisibilityState.AE_VISIABLE);

                takerList.setVisibility(View.VISIBLE);
                takerSpinner.clearAnimation();
                if (!takerListOpen) {
                    takerList.setVisibility(View.VISIBLE);
                    LiveUtil.startRotate180(takerSpinner, true, null);
                } else {
                    takerList.setVisibility(View.GONE);
                    LiveUtil.startRotateBack(takerSpinner, true, null);
                }

                takerListOpen = !takerListOpen;
                break;
            case LAE_INPUT_TEXT_V2:
            case LAE_INPUT_TEXT:
                expressionView.setVisibility(View.GONE);
                // Resize mode lets the window shrink so the bar moves above the keyboard; the
                // expression view is hidden first so it does not take that space.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                showKeyboard();
                applyPanelVisibility(LevelConfig.ViewVisibilityState.AE_VISIABLE);

                expressionButton.setImageResource(R.drawable.expression_icon_selector);

                takerSpinner.clearAnimation();
                if (takerListOpen) {
                    LiveUtil.startRotateBack(takerSpinner, true, null);

                    takerListOpen = !takerListOpen;
                }
                break;
            case LAE_EXPRESSION:
                // Resizing is switched off before the keyboard hides, so the expression view takes
                // the keyboard's place without a relayout of the window.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                hideKeyboard();
                expressionView.setVisibility(View.VISIBLE);

                applyPanelVisibility(LevelConfig.ViewVisibilityState.AE_VISIABLE);

                takerSpinner.clearAnimation();

                expressionButton.setImageResource(R.drawable.key_borad_icon_selector);

                if (takerListOpen) {
                    LiveUtil.startRotateBack(takerSpinner, true, null);

                    takerListOpen = !takerListOpen;
                }
                break;
            case LAE_NULL:
                //恢复状态
                speakerButton.setSelected(false);

                //恢复状态
                applyPanelVisibility(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE);

                refreshHint();

                expressionButton.setVisibility(View.VISIBLE);
                expressionButton.setImageResource(R.drawable.expression_icon_selector);

                expressionView.setVisibility(View.GONE);

                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                hideKeyboard();

                takerSpinner.clearAnimation();
                if (takerListOpen) {
                    LiveUtil.startRotateBack(takerSpinner, true, null);

                    takerListOpen = !takerListOpen;
                }
                break;
            default:
                break;
        }
    }

    private void applyPanelVisibility(LevelConfig.ViewVisibilityState panelState) {
        // Broadcast mode overrides the requested state: the top row and gift controls are hidden
        // and only send is shown.
        if (speakerButton.isSelected()) {
            lastPanelState = LevelConfig.ViewVisibilityState.AE_IN_VISIABLE;

            inputTop.setVisibility(View.GONE);
            giftButton.setVisibility(View.GONE);
            freeGiftButton.setVisibility(View.GONE);
            appleCountText.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {

            lastPanelState = panelState;

            switch (lastPanelState) {
                case AE_IN_VISIABLE:
                    inputTop.setVisibility(View.GONE);
                    giftButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    freeGiftButton.setVisibility(View.VISIBLE);

                    // The hidden state also closes the recipient list, but does not reset
                    // takerListOpen.
                    takerList.setVisibility(View.GONE);
                    appleCountText.setVisibility(View.VISIBLE);
                    break;
                case AE_VISIABLE:
                    inputTop.setVisibility(View.VISIBLE);
                    giftButton.setVisibility(View.GONE);
                    freeGiftButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    appleCountText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A positive tool 101 count sends the broadcast directly. Otherwise a balance below 600 coins
     * gets a toast, a reset and, for logged-in users, the recharge screen, while 600 or more also
     * sends. Each send clears the draft first and resets the state afterwards.
     */
    private void sendBroadcastMessage(String content) {
        if (content != null && !content.equals("")) {

            // Reads ToolManager's userTools map directly instead of calling getUserTool.
            ToolUsage userTool = ToolManager.getInstance().userTools.get(101);
            int toolCount = 0;
            if (userTool != null) {
                toolCount = userTool.getDatavalue();
            }
            if (toolCount > 0) {
                if (chatEdit != null) {
                    chatEdit.setText("");
                }
                if (activity.getSocketClient() != null && content != null) {
                    activity.getSocketClient().broadcastGold(content);
                }
                activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
            } else {
                if (AppPreferences.getInstance().getUser().getuCoin() < 600) {
                    AndroidUtils.showToast(activity, "秀币不足，请先充值");
                    activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);

                    if (activity.checkLogin()) {
                        activity.showRecharge();
                    }
                } else {
                    if (chatEdit != null) {
                        chatEdit.setText("");
                    }
                    if (activity.getSocketClient() != null && content != null) {
                        activity.getSocketClient().broadcastGold(content);
                    }
                    activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
                }
            }
        } else {
            AndroidUtils.showToast(activity, "发送内容不能为空哦！");
        }
    }

    /**
     * A user already present by id is not added twice, but is still selected; null is ignored.
     */
    public void addTaker(UserInfo2 user) {

        if (null == user)
            return;

        boolean f = false;
        for (UserInfo2 taker : takers) {
            if (taker.getId() == user.getId()) {
                f = true;
                break;
            }
        }

        if (!f) {
            takers.add(user);
            takerAdapter.notifyDataSetChanged();
        }

        selectTarget(user);
    }

    public void onChatTargetChanged(LiveTabController.PendingTask task) {
        // Type 0 means public and type 1 private; other types are ignored. The task is queued,
        // then the tab is switched, or the queue is run at once when the matching tab is already
        // current, which assumes tab indices match these types.
        if (task.type == 0 || task.type == 1) {
            activity.getMessagePanel().addPendingAction(task);

            boolean isPublic;
            if (task.type == 0) {
                isPublic = true;
            } else {
                isPublic = false;
            }

            if (task.type != activity.getMessagePanel().getTabs().getCurrentIndex()) {
                activity.getMessagePanel().getTabs().onTabSelected(task.type);
            } else {
                if (activity.getMessagePanel() != null) {
                    activity.getMessagePanel().runPendingActions(task.type);
                }
            }

            // Set directly rather than through setPublicChat, so no second tab switch is
            // triggered.
            chatEdit.setIsPublicChat(isPublic);
            setTalkTypeIcon(isPublic ? false : true);

            refreshHint();
        }
    }

    /**
     * Reads panelState from setPanelState, not the state applied by applyPanelVisibility.
     */
    public boolean isShowing() {
        return panelState == LevelConfig.ViewVisibilityState.AE_VISIABLE;
    }

    public void setOperating(boolean operating) {
        this.operating = operating;
    }

    /**
     * Enabling whisper input switches the panel to private chat.
     */
    public void setWhisperEnabled(boolean enabled) {
        if (enabled) {
            setPublicChat(false);
        }
    }

    /**
     * Enabling public input switches the panel to public chat.
     */
    public void setPublicEnabled(boolean enabled) {
        if (enabled) {
            setPublicChat(true);
        }
    }

    /**
     * 私聊开关: 0 closes private chat, so the input goes back to public chat.
     */
    public void setPrivateChatSwitch(int state) {
        if (state == 0) {
            setPublicChat(true);
        }
    }

    public void setPublicChat(boolean isPublic) {
        // Does nothing when the flag already matches. Otherwise it updates the icon, selects tab 0
        // for public or tab 1 for private, and refreshes the hint.
        if (isPublic != chatEdit.isPublicChat()) {
            chatEdit.setIsPublicChat(isPublic);
            // 更新聊天类型
            if (chatEdit.isPublicChat()) {
                setTalkTypeIcon(false);
                activity.getMessagePanel().getTabs().onTabSelected(0);
            } else {
                setTalkTypeIcon(true);
                activity.getMessagePanel().getTabs().onTabSelected(1);
            }
            refreshHint();
        }
    }

    private void updateReceiver(UserInfo2 ui) {
        if (ui != null) {
            // Both id 0 and the placeholder nickname must match for the "all" entry to clear the
            // receiver.
            if (ui.getId() == 0 && ui.getNickName().equals("所有人")) {
                chatEdit.setReciverChater(null);
            } else {
                chatEdit.setReciverChater(ui);
            }
        } else {
            chatEdit.setReciverChater(null);
        }
    }

    /**
     * Renders the shared takers list for the recipient dropdown; each item id is its position.
     */
    public class TakerAdapter extends BaseAdapter {

        private Context context;
        private List<UserInfo2> takers;
        /**
         * Kept as a field but valid only within one getView call, where it is refilled from the
         * new or recycled row.
         */
        private ViewHolder holder;

        public TakerAdapter(Context context, List<UserInfo2> data) {
            this.context = context;
            this.takers = data;
        }

        @Override
        public int getCount() {
            return takers.size();
        }

        @Override
        public Object getItem(int i) {
            return takers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; the holder is stored as the tag so recycled rows skip
                // findViewById.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_talker_item, null);
                holder.talkerLabel = (TextView) convertView.findViewById(R.id.tv_item_talker);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The first row gets the top background, the last the bottom one, the rest the center
            // one; a single row counts as first.
            if (position == 0) {
                holder.talkerLabel.setBackgroundResource(R.drawable.list_item_selector_top);
            } else if (position == takers.size() - 1) {
                holder.talkerLabel.setBackgroundResource(R.drawable.list_item_selector_buttom);
            } else {
                holder.talkerLabel.setBackgroundResource(R.drawable.list_item_selector_center);
            }

            // The anchor's name uses the anchor colour, matching the label colouring in
            // selectTarget.
            if (activity.isAnchor(takers.get(position).getId())) {
                holder.talkerLabel.setTextColor(context.getResources().getColor(R.color.user_talk_anchor_color));
            } else {
                holder.talkerLabel.setTextColor(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.girl_sort_big));
            }

            holder.talkerLabel.setText(takers.get(position).getNickName());

            return convertView;
        }

        public class ViewHolder {
            public TextView talkerLabel;
        }
    }
}
