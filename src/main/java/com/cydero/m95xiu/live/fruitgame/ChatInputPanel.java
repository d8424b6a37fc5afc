/*
 * Manages the chat input area of the fruit game room: the text box, the expression grid, the list
 * of people to talk to, the public/private switch and the send button. The owning activity drives
 * it through handleInputAction with a LiveEntryState, and a layout listener on the bottom bar
 * infers whether the soft keyboard is open and hides or shows the top bar to match. Sending checks
 * login, mute, length, wealth level, VIP type and a ten second cooldown before passing text to the
 * activity's game socket. The selected talker is stored on the LiveEditText as its receiver, and
 * the hint and public/private flag are rebuilt from it by updateHint.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LiveEditText;
import com.cydero.m95xiu.View.MaxLengthWatcher;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.emolive.NewExpressionView;
import com.cydero.m95xiu.View.emolive.OnPageItemListener;
import com.cydero.m95xiu.adapter.ExpressionAdapter;
import com.cydero.m95xiu.bean.ActionPackageBean;
import com.cydero.m95xiu.bean.ExpressionBean;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.level.LevelConfig.AnimationClearListener;
import com.cydero.m95xiu.live.level.LevelConfig.LiveEntryState;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ChatIntervalTimer;
import com.cydero.m95xiu.util.ExpressionUtil;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the listener for its own buttons, the edit box, the talker list and the expression
 * view, so onClick and onTouch dispatch on the view id.
 */
public class ChatInputPanel implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener, ExpressionAdapter.ExpressionClickListener {
    private InputMethodManager inputMethodManager;
    private View inputParent;
    /**
     * Display height in pixels taken once in the constructor; the layout listener divides the
     * bar's window position by it.
     */
    private int screenHeight;
    /**
     * Set only by the layout listener from the bar's on-screen position, not by the keyboard calls
     * themselves.
     */
    private boolean keyboardShown;

    private LiveEditText chatEdit;
    private ImageButton expressionButton;
    private TextView chatTypeButton;

    private TextView takerText;
    private ImageView takerSpinner;

    private ListView takerList;
    /**
     * Backing list shared with talkerAdapter; index 0 is the placeholder entry with user id 0 that
     * stands for the whole room.
     */
    private List<UserInfo2> talkers;
    private TalkerListAdapter talkerAdapter;

    private TextView sendButton;

    private TextView giftButton;

    private ImageView speakerButton;

    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    /**
     * Last state accepted by setPanelState; a call with the same state does nothing.
     */
    private ViewVisibilityState panelState;
    /**
     * Last state applied by applyPanelVisibility; broadcast mode forces it to AE_IN_VISIABLE
     * whatever was asked.
     */
    private ViewVisibilityState pendingPanelState;

    private MaxLengthWatcher lengthWatcher;

    private LiveFruitGameActivity activity;

    /**
     * Tracks which way the spinner arrow points, so each toggle knows whether to rotate it forward
     * or back.
     */
    private boolean talkerListShown;

    private ChatIntervalTimer speakCooldown;

    private ImageView freeGiftIcon;

    /**
     * When true, the send button goes to sendPublicMessage (paid broadcast) instead of
     * sendMessage; it is reset to false whenever the keyboard closes or LAE_NULL is handled.
     */
    private boolean broadcastMode;
    /**
     * Minimum wealth level for public chat, set by the room; until setMinWealthLevel is called it
     * is zero.
     */
    private int minWealthLevel;

    private NewExpressionView expressionView;

    public ChatInputPanel(LiveFruitGameActivity activity) {
        super();
        this.activity = activity;
        // Cached here because initialize registers a layout listener that needs it.
        screenHeight = AndroidUtils.getDisplayHeight(activity);
        initialize();
    }

    public LiveEditText getChatEdit() {
        return chatEdit;
    }

    /**
     * The order below matters: expressionView must be found before its click listener is set, and
     * lengthWatcher must exist before selectTalker runs, because updateHint calls
     * lengthWatcher.setMaxLength.
     */
    private void initialize() {
        broadcastMode = false;
        panelState = ViewVisibilityState.AE_VISIABLE;
        pendingPanelState = ViewVisibilityState.AE_IN_VISIABLE;
        talkerListShown = false;
        talkers = new ArrayList<UserInfo2>();

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputParent = activity.findViewById(R.id.input_parent);

        freeGiftIcon = (ImageView) activity.findViewById(R.id.iv_free_gift);
        topBar = (RelativeLayout) activity.findViewById(R.id.rl_input_top);
        bottomBar = (RelativeLayout) activity.findViewById(R.id.rl_input_buttom);
        // Fires on every layout pass of the window, including the resize the soft keyboard causes
        // under SOFT_INPUT_ADJUST_RESIZE. It uses expressionButton and speakerButton, which are
        // assigned further down; that works because layout callbacks run after this method has
        // returned.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                bottomBar.getLocationInWindow(location);
                int distFromTop = location[1];
                // Example: with screenHeight 1920 and the bar at y = 1100 the ratio is about 0.57,
                // so the keyboard counts as shown; at y = 1800 it is 0.94 and the panel falls back
                // to its closed look.
                float ratio = (float) distFromTop / screenHeight;
                // A bottom bar pushed above 65% of the screen height means the soft keyboard is open
                if (ratio < 0.65) {
                    keyboardShown = true;
                    applyPanelVisibility(ViewVisibilityState.AE_VISIABLE);
                } else {
                    // Closing the keyboard also leaves broadcast mode and restores the normal
                    // hint, expression button and speaker icon.
                    keyboardShown = false;
                    broadcastMode = false;
                    updateHint();
                    expressionButton.setVisibility(View.VISIBLE);
                    speakerButton.setImageResource(R.drawable.live_speaker_normal);

                    applyPanelVisibility(ViewVisibilityState.AE_IN_VISIABLE);
                }
            }
        });

        expressionButton = (ImageButton) activity.findViewById(R.id.iv_show_expresstion);
        chatEdit = (LiveEditText) activity.findViewById(R.id.et_chat_edit);
        sendButton = (TextView) activity.findViewById(R.id.btn_send_chat);

        initExpression();

        giftButton = (TextView) activity.findViewById(R.id.tv_show_gift);
        speakerButton = (ImageView) activity.findViewById(R.id.iv_speaker);

        chatTypeButton = (TextView) activity.findViewById(R.id.tv_chat_type);

        takerText = (TextView) activity.findViewById(R.id.tv_taker);
        takerSpinner = (ImageView) activity.findViewById(R.id.iv_taker_spinner);

        // Placeholder talker that means "no particular receiver"; setReceiver turns it into a null
        // receiver.
        UserInfo2 everyone = new UserInfo2();
        everyone.setUserId(0);
        everyone.setNickName("所有人");

        UserInfo2 theMainServer = new UserInfo2();
        theMainServer.setUserId(activity.getAnchor().anchorId);
        theMainServer.setNickName(activity.getAnchor().anr_nick_name);
        theMainServer.setLevel(activity.getAnchor().anr_lev);

        // Only the placeholder is added to the list here; further talkers arrive through
        // addTalker.
        talkers.add(everyone);

        talkerAdapter = new TalkerListAdapter(activity, talkers);
        takerList = (ListView) activity.findViewById(R.id.list_taker);
        takerList.setAdapter(talkerAdapter);
        takerList.setOnItemClickListener(this);

        takerText.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        chatEdit.setOnTouchListener(this);
        sendButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        chatTypeButton.setOnClickListener(this);
        expressionView.setOnEmoClickListener(this);

        chatEdit.setText("");

        // Caps input at 50 characters and recolours the send button from the remaining count: a
        // remaining count equal to the maximum means an empty box. Example: after 12 characters
        // the watcher reports 38 and the active background is used; at 0 remaining a toast names
        // the limit.
        lengthWatcher = new MaxLengthWatcher(chatEdit, 50) {
            @Override
            public void onRemainingChanged(int count) {
                if (count != lengthWatcher.getMaxLength()) {
                    sendButton.setBackgroundResource(R.drawable.btn_send_msg_true);
                    sendButton.setTextColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
                } else {
                    sendButton.setBackgroundResource(R.drawable.btn_send_msg_false);
                    sendButton.setTextColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
                }

                if (count == 0) {
                    AndroidUtils.showToast(activity,
                            "最多只能输入" + lengthWatcher.getMaxLength() + "字哦!");
                }
            }
        };
        chatEdit.addTextChangedListener(lengthWatcher);
        chatEdit.setOnFocusChangeListener(this);
        // Starts with the placeholder selected, which clears the receiver and sets the public
        // hint.
        selectTalker(talkers.get(0));

        // 10 * 1000L = 10000 ms between public messages for non-VIP users, checked in sendMessage.
        speakCooldown = new ChatIntervalTimer(10 * 1000L);
    }

    private void initExpression() {
        expressionView = (NewExpressionView) activity.findViewById(R.id.rl_live_express);
        // Action 1 inserts a restricted expression, allowed only when the user's VIP type is at
        // least 3; action 2 acts like a backspace.
        expressionView.setOnPageItemListener(new OnPageItemListener() {
            @Override
            public void onActionPackage(ActionPackageBean bean) {
                switch (bean.getAction()) {
                    case 1:
                        if (AppPreferences.getInstance().getUser().getVipType() >= 3) {
                            insertExpression(bean.getExtra().toString());
                        } else {
                            AndroidUtils.showToast(activity, "只有钻石VIP才可使用此表情");
                        }
                        break;

                    case 2:
                        deleteLastChar();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Only logs the focus change; no panel state depends on it.
        if (focused) {
            AppLog.verbose("bb", "edittext 1");
        } else {
            AppLog.verbose("bb", "edittext 0");
        }
    }

    /**
     * Returns true on the first entry of ExpressionUtil.emojiCodes6x found anywhere in text; null
     * or empty text gives false without scanning.
     */
    private boolean containsBannedWord(String text) {
        boolean isContain = false;
        if (text != null && !text.equals("")) {
            String[] banned = ExpressionUtil.emojiCodes6x;
            for (String word : banned) {
                if (text.contains(word)) {
                    return true;
                }
            }
        }

        return isContain;
    }

    /**
     * The dice tag "[em:54]" is never placed in the box: it is sent at once and the panel is
     * closed. Any other tag becomes a small image span at the cursor.
     */
    private void insertExpression(String expression) {
        if (expression.equals("[em:54]")) {
            activity.changeAnimState(LiveEntryState.LAE_NULL);
            sendMessage(expression, false);
        } else {
            int index = chatEdit.getSelectionStart();
            Editable editable = chatEdit.getEditableText();
            SpannableString emo = ExpressionUtil.toSpannableSmall(activity, chatEdit, expression);
            // A cursor that is missing (negative) or at the very end appends, which avoids
            // inserting at an index past the text.
            if (index < 0 || index >= editable.length()) {
                editable.append(emo);
            } else {
                editable.insert(index, emo);
            }
        }
    }

    @Override
    public void onExpressionClick(ExpressionBean bean) {
        insertExpression(bean.getContent());
    }

    /**
     * Backspace for the expression grid. Example: text "ab[em:3]" with the cursor at 8 ends in
     * ']', lastIndexOf('[', 7) is 2, so delete(2, 8) removes the whole tag and leaves "ab". A
     * cursor at 0 deletes nothing.
     */
    private void deleteLastChar() {
        int position = chatEdit.getSelectionStart();
        String content = chatEdit.getText().toString();
        if (position > 0) {
            // A closing bracket before the cursor ends an expression tag, which is removed whole
            if ("]".equals(content.substring(position - 1, position))) {
                int index = content.lastIndexOf("[", position - 1);
                if (index < 0) {
                    // With no '[' before the bracket, only the bracket itself is removed.
                    index = position - 1;
                }
                chatEdit.getText().delete(index, position);
            } else {
                chatEdit.getText().delete(position - 1, position);
            }
        }
    }

    @Override
    public void onDeleteClick(ExpressionBean bean) {
        deleteLastChar();
    }

    /**
     * Checks run in order: non-empty, logged in, not muted, within the VIP length limit, then the
     * rules for public or private chat. Public messages go with the "*" marker to the receiver's
     * id, or to "0" with no receiver; private messages use "@" and need a receiver and VIP type at
     * least 1.
     */
    private void sendMessage(String message, boolean andClearInput) {
        if (message != null && message.length() > 0) {
            if (activity.isLoggedIn()) {
                if (activity.getUserStatus().isMuted()) {
                    AndroidUtils.showToast(activity, "您已被禁言");
                } else {
                    // Example: a non-VIP message of 12 characters with no expression tags has
                    // limit 10, so it is refused. Only VIP types 0 and 1 get the dialog; for other
                    // types an over-long message is dropped with no message shown.
                    if (message.length() > getCharLimit(message)) {
                        switch (AppPreferences.getInstance().getUser().getVipType()) {
                            case 0:
                            case 1:
                                showVipLimitDialog();
                                break;
                        }
                    } else {
                        if (chatEdit.isPublicChat()) {
                            // Public chat is barred below the room's minimum wealth level; the
                            // toast names that level through LevelConfig.
                            if (AppPreferences.getInstance().getUser().getuWealthLev() < minWealthLevel) {
                                AndroidUtils.showToast(activity,
                                        "主播已设置等级低于" + LevelConfig.getWealthLevel(minWealthLevel).resId + "不可发言");
                            } else {
                                if (AppPreferences.getInstance().getUser().getVipType() == 0) {
                                    // Non-VIP users in public chat must wait out speakCooldown;
                                    // VIP users skip this check in the branch below.
                                    if (!speakCooldown.isReady()) {
                                        AndroidUtils.showToast(activity, "非VIP用户发言间隔为10秒哦~");
                                    } else {
                                        if (chatEdit.getReciverChater() != null) {
                                            // With no socket the message is not sent, but the
                                            // input can still be cleared below.
                                            if (activity.getGameSocket() != null) {
                                                activity.getGameSocket().sendGameMessage(message, chatEdit.getReciverChater().getUserId() + "", "*");
                                            }
                                        } else {
                                            if (activity.getGameSocket() != null) {
                                                activity.getGameSocket().sendGameMessage(message, "0", "*");
                                            }
                                        }

                                        if (andClearInput) {
                                            chatEdit.setText("");
                                        }
                                    }
                                } else {
                                    if (chatEdit.getReciverChater() != null) {
                                        if (activity.getGameSocket() != null) {
                                            activity.getGameSocket().sendGameMessage(message, chatEdit.getReciverChater().getUserId() + "", "*");
                                        }
                                    } else {
                                        if (activity.getGameSocket() != null) {
                                            activity.getGameSocket().sendGameMessage(message, "0", "*");
                                        }
                                    }

                                    if (andClearInput) {
                                        chatEdit.setText("");
                                    }
                                }
                            }
                        } else {
                            if (chatEdit.getReciverChater() != null) {
                                if (AppPreferences.getInstance().getUser().getVipType() >= 1) {
                                    if (activity.getGameSocket() != null) {
                                        activity.getGameSocket().sendGameMessage(message, String.valueOf(chatEdit.getReciverChater().getUserId()), "@");
                                    }
                                } else {
                                    AndroidUtils.showToast(activity, "亲，开通vip才能私聊哦~");
                                }
                            }

                            if (andClearInput) {
                                chatEdit.setText("");
                            }
                        }
                    }
                }
            }
        } else {
            AndroidUtils.showToast(activity, "发送内容不能为空");
        }
    }

    @Override
    public void onClick(View view) {
        // Each case is keyed on the id of one of the views this panel registered itself on.
        switch (view.getId()) {
            case R.id.tv_taker:
                // The activity may refuse the state change; then the list is not opened and the
                // arrow does not turn.
                if (!activity.changeAnimState(LiveEntryState.LAE_TALK_OTHERS)) {

                    break;
                }

                takerList.setVisibility(View.VISIBLE);
                // Clearing the running rotation first keeps a new rotation from starting on top of
                // an unfinished one.
                takerSpinner.clearAnimation();
                if (!talkerListShown) {
                    LiveUtil.startRotate180(takerSpinner, true, null);
                } else {
                    LiveUtil.startRotateBack(takerSpinner, true, null);
                }

                talkerListShown = !talkerListShown;
                break;

            case R.id.tv_chat_type:
                // Switching to private needs a chosen receiver; the toggle passes the negation of
                // the current public flag, so public becomes private and private becomes public.
                if (chatEdit.isPublicChat() && chatEdit.getReciverChater() == null) {
                    AndroidUtils.showToast(activity, "请先选择私聊对象");
                } else {
                    setPrivateChatMode(chatEdit.isPublicChat() ? false : true);

                    if (chatEdit.isPublicChat()) {
                        setChatTypeIcon(false);
                    }
                }
                break;

            case R.id.tv_show_gift:
                activity.changeAnimState(LiveEntryState.LAE_GIFT);
                break;

            case R.id.btn_send_chat:
                // Trimmed so that text made only of spaces counts as empty in the send paths.
                String message = chatEdit.getText().toString().trim();
                if (broadcastMode) {
                    sendPublicMessage(message);
                } else {
                    // The dice tag may only be sent from the expression grid, never typed into the
                    // box.
                    if (message.contains("[em:54]")) {
                        AndroidUtils.showToast(activity, "骰子不能在输入框中发送");
                    } else if ((AppPreferences.getInstance().getUser().getVipType() >= 1
                            && AppPreferences.getInstance().getUser().getuWealthLev() >= 9)
                            || !containsBannedWord(message)) {
                        activity.changeAnimState(LiveEntryState.LAE_NULL);
                        sendMessage(message, true);
                    } else {
                        AndroidUtils.showToast(activity, "等级≥准爵的VIP才可使用此表情");
                    }
                }
                break;

            case R.id.iv_speaker:
                AndroidUtils.showToast(activity, "该直播间还未开放广播功能~");
                break;

            case R.id.iv_show_expresstion:
                if (activity.isLoggedIn()) {
                    // The button toggles between the expression grid and the keyboard, depending
                    // on whether the grid is currently hidden.
                    if (expressionView.getVisibility() == View.GONE) {
                        activity.changeAnimState(LiveEntryState.LAE_EXPRESSION);
                    } else {
                        activity.changeAnimState(LiveEntryState.LAE_INPUT_TEXT);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {

            case R.id.et_chat_edit:
                if (activity.isLoggedIn()) {
                    activity.changeAnimState(LiveEntryState.LAE_INPUT_TEXT);
                } else {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        takerList.setVisibility(View.GONE);
        takerSpinner.clearAnimation();
        if (!talkerListShown) {
            LiveUtil.startRotate180(takerSpinner, true, null);
        } else {
            LiveUtil.startRotateBack(takerSpinner, true, null);
        }

        talkerListShown = !talkerListShown;

        selectTalker(talkers.get(position));
    }

    /**
     * Limit is a base per VIP type plus the number of expression tags, so each tag adds one to the
     * allowed length. Example: VIP type 1 with 2 tags gives 30 + 2 = 32. When preferences say
     * logged out, or the VIP type is not 0 to 3, the limit is 0 and any non-empty message exceeds
     * it.
     */
    private int getCharLimit(String text) {
        int limit = 0;

        if (AppPreferences.getInstance().isLogin()) {
            int emoCount = ExpressionUtil.countEmojiTags(text);
            switch (AppPreferences.getInstance().getUser().getVipType()) {
                case 0:
                    limit = 10 + emoCount;
                    break;

                case 1:
                    limit = 30 + emoCount;
                    break;

                case 2:
                case 3:
                    limit = 50 + emoCount;
                    break;
            }
        }

        return limit;
    }

    public void setMinWealthLevel(int minWealthLevel) {
        this.minWealthLevel = minWealthLevel;
    }

    public void onBroadcastLevel(int broadcastLevel) {
    }

    /**
     * One dialog per VIP type: types 0 and 1 offer an upgrade whose OK button opens the VIP
     * purchase dialog with argument 1, type 2 only states the 50 character cap; other types show
     * nothing.
     */
    public void showVipLimitDialog() {
        switch (AppPreferences.getInstance().getUser().getVipType()) {
            case 0:
                if (activity != null) {
                    NormalDialog dialog = new NormalDialog(activity) {

                        @Override
                        public void onOkClick(View view) {
                            super.onOkClick(view);
                            activity.showVipPurchaseDialog(1);
                        }
                    };
                    dialog.getTitleText().setText("温馨提示");
                    dialog.getExplainText().setGravity(Gravity.LEFT);
                    dialog.getExplainText().setText("非VIP一次只能发10个字哦" + "\n"
                            + "开通SVIP可增加到50字");
                    dialog.getExplainText().setLineSpacing(1, 1.4f);
                    dialog.getExplainText().setPadding(0, 45, 0, 20);
                    dialog.getOkText().setText("开通");
                    dialog.show();
                }
                break;

            case 1:
                if (activity != null) {
                    NormalDialog dialog = new NormalDialog(activity) {

                        @Override
                        public void onOkClick(View view) {
                            super.onOkClick(view);
                            activity.showVipPurchaseDialog(1);
                        }
                    };
                    dialog.getTitleText().setText("温馨提示");
                    dialog.getExplainText().setGravity(Gravity.LEFT);
                    dialog.getExplainText().setText("VIP一次只能发30个字哦" + "\n"
                            + "开通SVIP可增加到50字");
                    dialog.getExplainText().setLineSpacing(1, 1.4f);
                    dialog.getExplainText().setPadding(0, 45, 0, 20);
                    dialog.getOkText().setText("开通");
                    dialog.show();
                }
                break;

            case 2:
                if (activity != null) {
                    NormalDialog dialog = new NormalDialog(activity) {

                        @Override
                        public void onOkClick(View view) {
                            super.onOkClick(view);
                            dismiss();
                        }
                    };

                    dialog.getTitleText().setText("温馨提示");
                    dialog.getExplainText().setText("一次最多只能发50个字哦");
                    dialog.getOkText().setText("确定");
                    dialog.show();
                }
                break;
        }
    }

    public void showKeyboard() {
        // Focus is requested first because the input method shows the keyboard for the focused
        // view.
        chatEdit.requestFocus();
        inputMethodManager.showSoftInput(chatEdit, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard() {
        // Hiding by window token works whichever view currently has focus in that window.
        inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
    }

    public void setChatTypeIcon(boolean isPrivateChat) {
        if (isPrivateChat) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.talk_serect_pressed);
            // setCompoundDrawables draws the drawable at its own bounds, so the bounds must be set
            // or the icon gets no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chatTypeButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.talk_serect_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chatTypeButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * A null talker skips the label but still clears the receiver and resets the hint. The label
     * is coloured with the anchor colour when the activity says the user id is the room's anchor.
     */
    public void selectTalker(UserInfo2 talker) {
        if (talker != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int textColor = com.cj.xinhai.show.pay.R.color.girl_sort_big;
            if (activity.isAnchorRoom(talker.getUserId())) {
                textColor = R.color.user_talk_anchor_color;
            }

            builder.append(SpanHelper.coloredText(activity, talker.getNickName(), textColor));
            takerText.setText(builder, TextView.BufferType.SPANNABLE);
        }

        setReceiver(talker);
        updateHint();
    }

    /**
     * Both modes cap input at 50 characters; broadcast mode uses a 6 dp right padding instead of
     * 40 dp. With no receiver the box is forced back to public chat; with a receiver in private
     * mode the hint is left as it is.
     */
    private void updateHint() {
        if (broadcastMode) {
            chatEdit.setPadding(0, AndroidUtils.dpToPx(6.0F), AndroidUtils.dpToPx(6.0F), AndroidUtils.dpToPx(6.0F));
            lengthWatcher.setMaxLength(50);
            chatEdit.setHint("广播喊话(600秀币/次,限50字)");
        } else {
            chatEdit.setPadding(0, AndroidUtils.dpToPx(6.0F), AndroidUtils.dpToPx(40.0F), AndroidUtils.dpToPx(6.0F));

            lengthWatcher.setMaxLength(50);

            if (chatEdit.getReciverChater() != null) {
                if (chatEdit.isPublicChat()) {
                    chatEdit.setHint("公开对 " + chatEdit.getReciverChater().getNickName() + " 说");
                }
            } else {
                chatEdit.setHint("公开对 所有人 说");
                setChatTypeIcon(false);
                chatEdit.setIsPublicChat(true);
            }
        }
    }

    /**
     * Acts only when the state changes; each branch plays its animation and sets the final
     * visibility in onAnimationEnd. setFillAfter(false) stops the view holding the animation's
     * last frame once it ends.
     */
    public void setPanelState(ViewVisibilityState state) {
        if (panelState != state) {
            panelState = state;
            switch (panelState) {
                case AE_IN_VISIABLE:
                    LiveUtil.startExpandAnimation(inputParent, new AnimationClearListener(inputParent) {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            inputParent.setVisibility(View.GONE);
                        }

                    }).setFillAfter(false);
                    break;

                case AE_VISIABLE:
                    LiveUtil.startCollapseAnimation(inputParent, new AnimationClearListener(inputParent) {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            inputParent.setVisibility(View.VISIBLE);
                        }

                    }).setFillAfter(false);
                    break;
            }
        }
    }

    /**
     * Entry point for the activity's state changes. Each state sets the window's soft input mode,
     * keyboard, expression grid, bar visibility and talker arrow together, so a change to one case
     * usually needs a matching change in the others.
     */
    public void handleInputAction(LiveEntryState inputAction) {
        switch (inputAction) {
            case LAE_INPUT_TEXT:
                expressionView.setVisibility(View.GONE);
                // ADJUST_RESIZE lets the window shrink when the keyboard opens, which is what
                // moves the bottom bar for the layout listener.
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                expressionButton.setImageResource(R.drawable.expression_icon_selector);

                showKeyboard();
                applyPanelVisibility(ViewVisibilityState.AE_VISIABLE);

                takerSpinner.clearAnimation();
                if (talkerListShown) {
                    LiveUtil.startRotateBack(takerSpinner, true, null);
                    talkerListShown = false;
                }
                break;

            case LAE_EXPRESSION:
                // ADJUST_NOTHING is set before the keyboard is hidden, so the window does not
                // resize while the expression grid takes the keyboard's place.
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                hideKeyboard();

                expressionView.setVisibility(View.VISIBLE);

                applyPanelVisibility(ViewVisibilityState.AE_VISIABLE);

                takerSpinner.clearAnimation();
                expressionButton.setImageResource(R.drawable.key_borad_icon_selector);
                if (talkerListShown) {
                    LiveUtil.startRotateBack(takerSpinner, true, null);
                    talkerListShown = false;
                }
                break;

            case LAE_NULL:
                // Closing resets everything the other states may have changed: broadcast mode,
                // hint, expression icon, grid, soft input mode, keyboard and talker arrow.
                applyPanelVisibility(ViewVisibilityState.AE_IN_VISIABLE);

                broadcastMode = false;
                updateHint();
                expressionButton.setVisibility(View.VISIBLE);
                speakerButton.setImageResource(R.drawable.live_speaker_normal);

                expressionButton.setImageResource(R.drawable.expression_icon_selector);
                expressionView.setVisibility(View.GONE);
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                hideKeyboard();

                takerSpinner.clearAnimation();
                if (talkerListShown) {
                    LiveUtil.startRotateBack(takerSpinner, true, null);
                    talkerListShown = false;
                }
                break;

            case LAE_TALK_OTHERS:
                // Toggles the talker list: it opens with the arrow turned 180 degrees when closed,
                // and closes with the arrow turned back when open.
                applyPanelVisibility(ViewVisibilityState.AE_VISIABLE);
                takerList.setVisibility(View.VISIBLE);

                takerSpinner.clearAnimation();

                if (!talkerListShown) {
                    takerList.setVisibility(View.VISIBLE);
                    LiveUtil.startRotate180(takerSpinner, true, null);
                } else {
                    takerList.setVisibility(View.GONE);
                    LiveUtil.startRotateBack(takerSpinner, true, null);
                }

                talkerListShown = !talkerListShown;
                break;
        }
    }

    /**
     * Broadcast mode overrides the requested state: the top bar stays hidden and the send button
     * stays visible. Hiding the panel also hides the talker list so it does not stay open over a
     * closed panel.
     */
    private void applyPanelVisibility(ViewVisibilityState state) {
        if (broadcastMode) {
            pendingPanelState = ViewVisibilityState.AE_IN_VISIABLE;
            topBar.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            pendingPanelState = state;
            switch (pendingPanelState) {
                case AE_IN_VISIABLE:
                    topBar.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                    takerList.setVisibility(View.GONE);
                    break;
                case AE_VISIABLE:
                    topBar.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * A broadcast needs a balance of at least 600 coins; below that the panel closes and, if
     * logged in, the recharge page opens. On success the box is cleared before the text goes to
     * broadcastGold, and the panel closes either way.
     */
    private void sendPublicMessage(String content) {
        if (content != null && !content.equals("")) {
            if (AppPreferences.getInstance().getUser().getuCoin() < 600) {
                AndroidUtils.showToast(activity, "秀币不足，请先充值");
                activity.changeAnimState(LiveEntryState.LAE_NULL);
                if (activity.isLoggedIn()) {
                    activity.openRechargePage();
                }
            } else {
                if (chatEdit != null) {
                    chatEdit.setText("");
                }

                if (activity.getGameSocket() != null) {
                    if (content != null) {
                        activity.getGameSocket().broadcastGold(content);
                    }
                }

                activity.changeAnimState(LiveEntryState.LAE_NULL);
            }
        } else {
            AndroidUtils.showToast(activity, "发送内容不能为空哦！");
        }
    }

    /**
     * Talkers are matched by user id, so a talker already in the list is not added twice but is
     * still selected. The adapter holds the same list, so notifyDataSetChanged is enough to show
     * the new entry.
     */
    public void addTalker(UserInfo2 talker) {
        if (talker != null) {
            boolean inserted = false;
            for (UserInfo2 oldTalker : talkers) {
                if (oldTalker.getUserId() == talker.getUserId()) {
                    inserted = true;
                    break;
                }
            }

            if (!inserted) {
                talkers.add(talker);
                talkerAdapter.notifyDataSetChanged();
            }

            selectTalker(talker);
        }
    }

    public void onChatTypeChanged(final FruitGameChatController.ActionTask task) {
        // Only type 0 (public) and 1 (private) are handled; the type doubles as the message hub
        // tab index. The task is queued first, and then either the hub switches to the tab for
        // that type or, if that tab is already current, the hub runs the queued tasks of that type
        // directly.
        if (task.type == 0 || task.type == 1) {
            boolean isPublicChat = false;

            if (task != null) {
                activity.getGameMessageHub().addPendingTask(task);
            }

            if (task.type == 0) {
                isPublicChat = true;
            }

            if (task.type != activity.getGameMessageHub().getTabs().getCurrentIndex()) {
                activity.getGameMessageHub().getTabs().onTabSelected(task.type);
            } else {
                if (activity.getGameMessageHub() != null) {
                    activity.getGameMessageHub().runTasksOfType(task.type);
                }
            }

            // The chat flag and icon are set here without going through setPrivateChatMode, so no
            // toast appears and no tab is reselected a second time.
            chatEdit.setIsPublicChat(isPublicChat);

            setChatTypeIcon(isPublicChat ? false : true);
            updateHint();

        }
    }

    /**
     * Enabling whisper input switches the panel to private chat.
     */
    public void setWhisperMode(boolean enabled) {
        if (enabled) {
            setPrivateChatMode(false);
        }
    }

    /**
     * Enabling public input switches the panel to public chat.
     */
    public void setPublicMode(boolean enabled) {
        if (enabled) {
            setPrivateChatMode(true);
        }
    }

    /**
     * Only state 0 acts, switching to public chat; any other value leaves the mode unchanged.
     */
    public void setPrivateChatSwitch(int state) {
        if (state == 0) {
            setPrivateChatMode(true);
        }
    }

    public void setAppleCount(int appleCount) {
        // The view is looked up on each call and made visible on first use.
        TextView appleCountText = (TextView) activity.findViewById(R.id.tv_apple);
        appleCountText.setVisibility(View.VISIBLE);
        appleCountText.setText(appleCount + "");
    }

    /**
     * The parameter is true for public chat. Nothing happens if the mode is already the one asked
     * for. Going public resets the icon and selects tab 0. Going private sets the flag but only
     * shows a toast, and the hint is refreshed in both cases.
     */
    public void setPrivateChatMode(boolean publicChat) {
        if (publicChat != chatEdit.isPublicChat()) {
            chatEdit.setIsPublicChat(publicChat);
            if (chatEdit.isPublicChat()) {
                setChatTypeIcon(false);
                activity.getGameMessageHub().getTabs().onTabSelected(0);
            } else {
                AndroidUtils.showToast(activity, "该直播间还未开放私聊功能");
            }

            updateHint();
        }
    }

    /**
     * Only the exact placeholder, with user id 0 and the placeholder nickname, maps to a null
     * receiver; any other talker, even one with id 0, becomes the receiver.
     */
    private void setReceiver(UserInfo2 talker) {
        if (talker != null) {
            if (talker.getUserId() != 0 || !talker.getNickName().equals("所有人")) {
                chatEdit.setReciverChater(talker);
            } else {
                chatEdit.setReciverChater(null);
            }
        } else {
            chatEdit.setReciverChater(null);
        }
    }

    public View getParentView() {
        return inputParent;
    }

    /**
     * Draws the talker dropdown from the list it is given, which here is the panel's talkers list,
     * so changes to that list show after notifyDataSetChanged.
     */
    public class TalkerListAdapter extends BaseAdapter {
        private List<UserInfo2> talkerList;
        private Context context;
        private TalkerViewHolder currentHolder;

        public TalkerListAdapter(Context context, List<UserInfo2> talkList) {
            super();
            this.context = context;
            this.talkerList = talkList;
        }

        @Override
        public int getCount() {
            return talkerList.size();
        }

        @Override
        public Object getItem(int p) {
            return talkerList.get(p);
        }

        @Override
        public long getItemId(int p) {
            return p;
        }

        /**
         * Rows reuse convertView through the view holder stored as its tag. The first row gets the
         * top background, the last row the bottom one and all others the centre one; with a single
         * row, position 0 takes the top background. Anchor rows use the anchor text colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                currentHolder = new TalkerViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_talker_item, null);
                currentHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_talker);
                convertView.setTag(currentHolder);
            } else {
                currentHolder = (TalkerViewHolder) convertView.getTag();
            }

            if (position == 0) {
                currentHolder.nameView.setBackgroundResource(R.drawable.list_item_selector_top);
            } else if (position == talkerList.size() - 1) {
                currentHolder.nameView.setBackgroundResource(R.drawable.list_item_selector_buttom);
            } else {
                currentHolder.nameView.setBackgroundResource(R.drawable.list_item_selector_center);
            }

            if (activity.isAnchorRoom(talkerList.get(position).getUserId())) {
                currentHolder.nameView.setTextColor(context.getResources().getColor(R.color.user_talk_anchor_color));
            } else {
                currentHolder.nameView.setTextColor(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.girl_sort_big));
            }

            currentHolder.nameView.setText(talkerList.get(position).getNickName());

            return convertView;
        }

        public class TalkerViewHolder {
            public TextView nameView;
        }
    }
}
