/*
 * Runs the chat input bar of the live room screen: the text box, send and gift buttons, broadcast
 * toggle, expression panel, quick-chat popup and the dropdown for picking who to talk to. Clicks
 * and touches arrive in onClick, onTouch and onItemClick. Most of these call
 * activity.switchLiveAnim, and setInputMode then applies the keyboard, panel and bar layout for
 * the chosen state. A send goes through onClick into sendBroadcast or sendMessage, which check
 * login, mute, length, wealth level and send interval before handing the text to the activity's
 * socket client. The receiver and the public or private flag live on the LiveEditText, and
 * refreshHint turns them into the hint.
 */
package com.cydero.m95xiu.live;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.View.LiveEditText;
import com.cydero.m95xiu.View.MaxLengthWatcher;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.emolive.NewExpressionView;
import com.cydero.m95xiu.View.emolive.OnPageItemListener;
import com.cydero.m95xiu.adapter.ExpressionAdapter;
import com.cydero.m95xiu.bean.ActionPackageBean;
import com.cydero.m95xiu.bean.ExpressionBean;
import com.cydero.m95xiu.live.adapter.FastChatAdapter;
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
import java.util.Random;

/**
 * Acts as the listener for clicks, focus, touches, list items and expression clicks. It is also
 * the owner that every view in the input area reports to.
 */
public class LiveChatInput implements OnClickListener, OnFocusChangeListener,OnTouchListener,OnItemClickListener,ExpressionAdapter.ExpressionClickListener
{
    /**
     * Lists the users that can be picked as a talk target. It reads the same list object that the
     * outer class adds to, so notifyDataSetChanged is enough after an add.
     */
    public class TalkerAdapter extends BaseAdapter
    {
        public class TalkerViewHolder
        {
            public TextView label;
        }

        /**
         * Only holds the holder of the row being bound right now; getView overwrites it on every
         * call.
         */
        private TalkerViewHolder  holder;
        private Context           context;
        private List<UserInfo2> talkers;

        public TalkerAdapter( Context context, List<UserInfo2> talkers )
        {
            this.context = context;
            this.talkers = talkers;
        }

        @Override
        public int getCount()
        {
            return talkers.size();
        }

        @Override
        public Object getItem( int pos )
        {
            return talkers.get( pos );
        }

        @Override
        public long getItemId( int pos )
        {
            return pos;
        }

        @Override
        public View getView( int pos, View v, ViewGroup p )
        {
            // A recycled row already carries its holder in its tag, so inflating happens only for
            // new rows.
            if( v == null )
            {
                holder = new TalkerViewHolder();
                v = LayoutInflater.from( context ).inflate( R.layout.item_talker_item, null );

                holder.label = (TextView) v.findViewById( R.id.tv_item_talker );

                v.setTag( holder );
            }
            else
            {
                holder = (TalkerViewHolder) v.getTag();
            }

            // The first and last rows get rounded top and bottom backgrounds and the rest get the
            // middle style. When the list has one entry, position 0 matches first, so it gets the
            // top style.
            if( pos == 0 )
            {
                holder.label.setBackgroundResource( R.drawable.list_item_selector_top );
            }
            else if( pos == talkers.size() - 1 )
            {
                holder.label.setBackgroundResource( R.drawable.list_item_selector_buttom );
            }
            else
            {
                holder.label.setBackgroundResource( R.drawable.list_item_selector_center );
            }
            // The room's current anchor is shown in its own colour so it stands out from viewers
            // in the dropdown.
            if( activity.isCurrentAnchor( talkers.get( pos ).getUid() ) )
            {
                holder.label.setTextColor( context.getResources().getColor( R.color.user_talk_anchor_color ) );
            }
            else
            {
                holder.label.setTextColor( context.getResources().getColor( com.cj.xinhai.show.pay.R.color.girl_sort_big ) );
            }
            holder.label.setText( talkers.get( pos ).getNickName() );

            return v;
        }
    }

    /**
     * Fetched once in initViews; showSoftKeyboard and hideSoftKeyboard use it.
     */
    private InputMethodManager  inputMethodManager;
    /**
     * Display height taken once in the constructor; the layout listener uses it to decide whether
     * the soft keyboard is open.
     */
    private int                 screenHeight;
    private View                inputParent;
    private RelativeLayout      topBar;
    private RelativeLayout      bottomBar;
    private LiveEditText        editText;
    private TextView            sendButton;
    private TextView            giftButton;
    private ImageView           freeGiftButton;
    private ImageView           speakerButton;
    private TextView            chatTypeButton;
    private TextView            takerText;
    private ImageView           takerSpinner;
    private ListView            takerList;
    /**
     * True while the talk-target list is expanded and the spinner arrow is rotated. Every toggle
     * flips it, and the LAE_NULL, LAE_INPUT_TEXT and LAE_EXPRESSION modes reset it to false.
     */
    private boolean             takerListOpen;
    /**
     * Talk-target candidates. Index 0 is always the placeholder entry with uid 0 added in
     * initViews, and addTaker appends only uids not already present.
     */
    private List<UserInfo2> takers;
    private TalkerAdapter       takerAdapter;
    /**
     * Last state applied by setInputVisibility, so that repeated calls with the same state do not
     * restart the animation.
     */
    private LevelConfig.ViewVisibilityState    inputState;
    /**
     * Written by applyBottomVisibility. In broadcast mode it is forced to AE_IN_VISIABLE whatever
     * state was asked for.
     */
    private LevelConfig.ViewVisibilityState    bottomState;
    private MaxLengthWatcher    textLimitWatcher;
    /**
     * Minimum wealth level for public chat, set from outside through setSpeakLevel. Its default of
     * 0 lets every level pass.
     */
    private int                 speakLevel;
    private ImageButton         expressionButton;
    private NewExpressionView   expressionView;
    /**
     * Throttles public messages from users with VIP type 0; it is created with a 10000 ms
     * interval.
     */
    private ChatIntervalTimer   speakTimer;
    private LiveGGActivity activity;
    /**
     * Updated by the global layout listener, and read by the broadcast toggle to avoid switching
     * to text input again while the keyboard is already up.
     */
    private boolean keyboardShown;

    public LiveEditText getEditText()
    {
        return editText;
    }

    public LiveChatInput( LiveGGActivity activity )
    {
        this.activity = activity;
        // Needs to be read before initViews, because the layout listener added there divides by
        // it.
        screenHeight = AndroidUtils.getDisplayHeight( this.activity );
        initViews();
    }

    /**
     * Looks up all views, builds the talk-target list and wires listeners. It needs the activity's
     * layout to be set and its anchor data to be loaded, because both are read here.
     */
    private void initViews()
    {
        // Starting values: the input area counts as shown, the extended bar as hidden, and the
        // target list as closed.
        inputState = LevelConfig.ViewVisibilityState.AE_VISIABLE;
        bottomState = LevelConfig.ViewVisibilityState.AE_IN_VISIABLE;
        takerListOpen = false;
        takers = new ArrayList<UserInfo2>();

        inputMethodManager = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
        inputParent = activity.findViewById( R.id.input_parent );
        freeGiftButton = (ImageView) activity.findViewById( R.id.iv_free_gift );
        topBar = (RelativeLayout) activity.findViewById( R.id.rl_input_top );
        bottomBar = (RelativeLayout) activity.findViewById( R.id.rl_input_buttom );
        // Detects the soft keyboard from where the bottom bar sits, because the keyboard pushes
        // the bar up. For example, with screenHeight 1920 and the bar at y 1000, the ratio is
        // about 0.52, which is below 0.65, so the keyboard counts as shown. At y 1800 the ratio is
        // about 0.94, so it counts as hidden.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener( new OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // getLocationInWindow fills x into index 0 and y into index 1; only y is used.
                int[] xywh = new int[ 2 ];
                bottomBar.getLocationInWindow( xywh );
                // The float cast keeps the division from truncating to 0.
                if( ( xywh[ 1 ] / (float) screenHeight ) < 0.65 )
                {
                    keyboardShown = true;
                    applyBottomVisibility( LevelConfig.ViewVisibilityState.AE_VISIABLE );
                }
                else
                {
                    keyboardShown = false;
                    applyBottomVisibility( LevelConfig.ViewVisibilityState.AE_IN_VISIABLE );
                }
            }
        } );

        {
            expressionButton = (ImageButton) activity.findViewById( R.id.iv_show_expresstion );
            editText = (LiveEditText) activity.findViewById( R.id.et_chat_edit );
            sendButton = (TextView) activity.findViewById( R.id.btn_send_chat );
            initExpression();
            giftButton = (TextView) activity.findViewById( R.id.tv_show_gift );
            speakerButton = (ImageView) activity.findViewById( R.id.iv_speaker );
            chatTypeButton = (TextView) activity.findViewById( R.id.tv_chat_type );
            takerText = (TextView) activity.findViewById( R.id.tv_taker );
            takerSpinner = (ImageView) activity.findViewById( R.id.iv_taker_spinner );

            // The placeholder entry stands for "everyone": uid 0 plus this exact nickname.
            // setReceiver matches both values to turn it into a null receiver.
            UserInfo2 all = new UserInfo2();
            all.setUid( 0 );
            all.setNickName( "所有人" );
            // This anchor entry is built but not added to the list here.
            UserInfo2 anchor = new UserInfo2();
            anchor.setUid( activity.getAnchor().anchorId );
            anchor.setNickName( activity.getAnchor().anr_nick_name );
            anchor.setLevel( activity.getAnchor().anr_lev );

            takers.add( all );
            takerAdapter = new TalkerAdapter( activity, takers );
            takerList = (ListView) activity.findViewById( R.id.list_taker );
            takerList.setAdapter( takerAdapter );
            takerList.setOnItemClickListener( this );
            takerText.setOnClickListener( this );
            expressionButton.setOnClickListener( this );
            editText.setOnTouchListener( this );
            sendButton.setOnClickListener( this );
            speakerButton.setOnClickListener( this );
            giftButton.setOnClickListener( this );
            chatTypeButton.setOnClickListener( this );
            expressionView.setOnEmoClickListener( this );
            freeGiftButton.setOnClickListener( this );

            // The text is cleared before the length watcher is attached, so this reset does not
            // fire the watcher.
            editText.setText( "" );
            // Caps input at 50 characters and reports how many are left. refreshHint later sets
            // the limit again.
            textLimitWatcher = new MaxLengthWatcher( editText, 50 )
            {
                @Override
                public void onRemainingChanged( int num )
                {
                    // Remaining equal to the maximum means the box is empty, so the send button
                    // shows its inactive style; any typed text switches it to the active style.
                    // For example, with a limit of 50 and 12 characters typed, 38 remain and the
                    // button is active.
                    if( num != textLimitWatcher.getMaxLength() )
                    {
                        sendButton.setBackgroundResource( R.drawable.btn_send_msg_true );
                        sendButton.setTextColor( activity.getResources().getColor( com.cj.xinhai.show.pay.R.color.white ) );
                    }
                    else
                    {
                        sendButton.setBackgroundResource( R.drawable.btn_send_msg_false );
                        sendButton.setTextColor( activity.getResources().getColor( com.cj.xinhai.show.pay.R.color.white ) );
                    }

                    // Zero remaining means the limit was just reached, so a toast tells the user
                    // the maximum.
                    if( num == 0 )
                    {
                        AndroidUtils.showToast( activity, "最多只能输入" + textLimitWatcher.getMaxLength() + "字哦!" );
                    }
                }
            };
            editText.addTextChangedListener( textLimitWatcher );
            editText.setOnFocusChangeListener( this );
        }

        // Makes the "everyone" placeholder the target, which sets a null receiver and the public
        // hint.
        setTalkTarget( takers.get( 0 ) );
                
        // 10000 ms matches the 10-second interval named in the non-VIP toast in sendMessage.
        speakTimer = new ChatIntervalTimer( 10000L );
        
    }
    
    private void initExpression()
    {
        expressionView = (NewExpressionView) activity.findViewById(
            R.id.rl_live_express );
        
        expressionView.setOnPageItemListener( new OnPageItemListener()
        {
            
            @Override
            public void onActionPackage( ActionPackageBean bean )
            {
                // Action 1 inserts the tag carried in the bean's extra, action 2 works like
                // backspace, and any other action is ignored.
                switch( bean.getAction() )
                {
                    case 1:
                        // These panel items need VIP type 3 or higher; other users only get a
                        // toast and nothing is inserted.
                        if (AppPreferences.getInstance().getUser().getVipType() >= 3)
                            insertExpression(bean.getExtra().toString());
                        else
                            AndroidUtils.showToast(activity, "只有钻石VIP才可使用此表情");
                        break;
                    case 2:
                        deleteLastChar();
                        break;
                    default:
                        break;
                }
            }
        } );
    }

    /**
     * Only logs focus changes; nothing else depends on it.
     */
    @Override
    public void onFocusChange( View view, boolean hasFocus )
    {
        if( hasFocus )
        {
            AppLog.verbose( "bb", "edittext 1" );
        }
        else
        {
            AppLog.verbose( "bb", "edittext 0" );
        }
    }
    
    /**
     * Returns true if the text contains any code from ExpressionUtil.emojiCodes6x. Null and empty
     * text return false without looking at the list.
     */
    private boolean containsBannedWord( String text )
    {
        if (text != null && !text.equals(""))
        {
            for (String str : ExpressionUtil.emojiCodes6x)
            {
                if ( text.contains( str ) )
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Adds an expression tag at the cursor as an image span. The dice tag is the exception: it is
     * never put in the box.
     */
    private void insertExpression( String code )
    {
        // The dice tag is sent at once without a forward flag, so the typed text stays, and the
        // input is collapsed to LAE_NULL before sending.
        if( code.equals( "[em:54]" ) )
        {
            activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_NULL );
            sendMessage( code, false );
            return;
        }

        // A negative selection (no cursor) or a cursor at or past the end falls back to append;
        // otherwise the span goes in at the cursor.
        int start = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        SpannableString imageSpan = ExpressionUtil.toSpannableSmall( activity, editText, code );
        if( ( start < 0 ) || ( start >= editable.length() ) )
        {
            editable.append( imageSpan );
        }
        else
        {
            editable.insert( start, imageSpan );
        }
    }

    @Override
    public void onExpressionClick( ExpressionBean bean )
    {
        insertExpression( bean.getContent() );
    }

    /**
     * Backspace that removes an expression tag as one unit. It works from the cursor position and
     * the last "[" anywhere in the text.
     */
    private void deleteLastChar()
    {
        int start = editText.getSelectionStart();
        String text = editText.getText().toString();
        if( start > 0 )
        {
            // lastIndexOf searches the whole text, not just before the cursor. The tag removed
            // therefore runs from the last "[" up to the cursor.
            int index = text.lastIndexOf( "[" );
            // remove a whole expression tag, or a single char when no tag start exists
            if( "]".equals( text.substring( start - 1 ) ) && index >= 0 )
            {
                // For example, with text "hi[em:3]" and the cursor at 8, the tail from 7 is "]"
                // and the last "[" is at 2, so delete(2, 8) leaves "hi".
                editText.getText().delete( index, start );
            }
            else
            {
                // Otherwise exactly one char before the cursor is removed. A cursor at 0 does
                // nothing, because of the start > 0 guard.
                editText.getText().delete( start - 1, start );
            }
        }
    }

    @Override
    public void onDeleteClick( ExpressionBean bean )
    {
        deleteLastChar();
    }

    /**
     * Checks and sends a chat message over the socket. isForward is true only for the send button;
     * when true, the box is cleared after sending, while quick-chat and dice sends leave the typed
     * text in place.
     */
    private void sendMessage( String msg, boolean isForward )
    {
        // The checks run in this order and the first failure returns: empty, not logged in, muted,
        // too long, then for public chat the wealth level and the send interval.
        if( ( msg == null ) || ( msg.length() <= 0 ) )
        {
            AndroidUtils.showToast( activity, "发送内容不能为空" );
            return;
        }
        // checkLogin runs only after the empty check, so an empty message never reaches the login
        // check.
        if( !activity.checkLogin() )
        {
            return;
        }

        if( activity.getUserState().isMuted() )
        {
            AndroidUtils.showToast( activity, "您已被禁言" );
            return;
        }
        // countAllowedChars gives the limit for the user's VIP type. Only types 0 and 1 get the
        // upgrade dialog; other types are rejected without it.
        if( msg.length() > countAllowedChars( msg ) )
        {
            switch( AppPreferences.getInstance().getUser().getVipType() )
            {
                case 0:
                case 1:
                    showVipLimitDialog();
                    break;
                default:
                    break;
            }

            return;
        }

        // In public chat the target is "*". The receiver uid is used when there is one; otherwise
        // "0" means everyone.
        if( editText.isPublicChat() )
        {
            // speakLevel is set by the room. A user whose wealth level is below it cannot speak
            // publicly, and the toast names the required level's resId.
            if( AppPreferences.getInstance().getUser().getuWealthLev() < speakLevel )
            {
                AndroidUtils.showToast( activity, "主播已设置等级低于"+ LevelConfig.getWealthLevel(speakLevel).resId +"不可发言" );
                return;
            }
            // Only users with VIP type 0 are limited by the timer; users with any VIP type skip
            // the interval check.
            if( AppPreferences.getInstance().getUser().getVipType() == 0
                && !speakTimer.isReady() )
            {
                AndroidUtils.showToast( activity, "非VIP用户发言间隔为10秒哦~" );
                return;
            }

            // Each sendChat is skipped when the socket client is null, and the rest of the method
            // still runs, so the box is cleared even though nothing was sent.
            if( editText.getReciverChater() != null )
            {
                if(activity.getSocketClient() != null)
                    activity.getSocketClient().sendChat( msg, editText.getReciverChater().getUid() + "", "*" );
            }
            else
            {
                if(activity.getSocketClient() != null)
                    activity.getSocketClient().sendChat( msg, "0", "*" );
            }
            if (isForward)
            {
                editText.setText( "" );
            }
        }
        else
        {
            // Private chat uses the "@" target and needs VIP type 1 or more. With no receiver,
            // nothing is sent.
            if( editText.getReciverChater() != null )
            {
                if( AppPreferences.getInstance().getUser().getVipType() >= 1 )
                {
                    if (activity.getSocketClient() != null)
                        activity.getSocketClient().sendChat( msg, String.valueOf( editText.getReciverChater().getUid() ), "@" );
                }
                else
                {
                    AndroidUtils.showToast( activity, "亲，开通vip才能私聊哦~" );
                }
            }
            if (isForward)
            {
                editText.setText( "" );
            }
        }
    }

    /**
     * Routes every click wired in initViews by view id. Most branches ask the activity to switch
     * its input mode instead of changing views directly.
     */
    @Override
    public void onClick( View view )
    {
        switch( view.getId() )
        {
            case R.id.tv_taker:
                // The dropdown toggles only when the activity accepts the switch. The spinner
                // rotates forward when opening and back when closing, and the flag flips after
                // that.
                if( activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_TALK_OTHERS ) )
                {
                    takerList.setVisibility( View.VISIBLE );
                    takerSpinner.clearAnimation();
                    if( !takerListOpen )
                    {
                        LiveUtil.startRotate180( takerSpinner, true, null );
                    }
                    else
                    {
                        LiveUtil.startRotateBack( takerSpinner, true, null );
                    }
                    takerListOpen = !takerListOpen;
                }
                break;
            case R.id.tv_chat_type:
            {
                // Private mode needs a receiver, so switching from public with no target is
                // refused with a toast.
                if( editText.isPublicChat() && ( editText.getReciverChater() == null ) )
                {
                    AndroidUtils.showToast( activity, "请先选择私聊对象" );
                    return;
                }
                // The argument is the inverted public flag, so each tap toggles between public and
                // private, and the chat tab follows the switch.
                setPrivateChat( !editText.isPublicChat() );
                if( editText.isPublicChat() )
                {
                    setTalkIconSelected( false );
                }
                else
                {
                    setTalkIconSelected( true );
                }
                break;
            }
            case R.id.tv_show_gift:
            {
                activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_GIFT );
                break;
            }
            case R.id.iv_free_gift:
            {
                showFastChatPopup( view );
                break;
            }
            // The text is trimmed first, so whitespace-only input reaches the empty checks as "".
            case R.id.btn_send_chat:
                String msg = editText.getText().toString().trim();
                // In broadcast mode the text goes to sendBroadcast and skips the dice and emoji
                // checks below.
                if( speakerButton.isSelected() )
                {
                    sendBroadcast( msg );
                }
                else if( msg.contains( "[em:54]" ) )
                {
                    AndroidUtils.showToast( activity, "骰子不能在输入框中发送" );
                }
                else if( ( AppPreferences.getInstance().getUser().getVipType() < 1 || AppPreferences.getInstance().getUser().getuWealthLev() < 9 ) 
                    && containsBannedWord( msg ) )
                {
                    AndroidUtils.showToast( activity, "等级≥准爵的VIP才可使用此表情" );
                }
                else
                {
                    activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_NULL );
                    sendMessage( msg, true );
                }
                break;
            // Toggles broadcast mode. The button's selected state is what refreshHint,
            // applyBottomVisibility and the send button read.
            case R.id.iv_speaker:
            {
                if( !activity.checkLogin() )
                {
                    break;
                }
                // The selected state flips before the level check runs.
                boolean selected = !speakerButton.isSelected();
                speakerButton.setSelected( selected );
                if( selected )
                {
                    // Broadcasting needs wealth level 4 or more. Entering the mode clears the box
                    // and hides the expression button, because broadcasts carry plain text.
                    if( AppPreferences.getInstance().getUser() != null
                        && AppPreferences.getInstance().getUser().getuWealthLev() >= 4 )
                    {
                        refreshHint();
                        editText.setText( "" );
                        expressionButton.setVisibility(View.GONE);
                        // If the keyboard is already up in text-input state, the mode switch is
                        // skipped. Otherwise the state is reset to LAE_NULL first, so that the
                        // following switch to LAE_INPUT_TEXT is not treated as unchanged.
                        if (!keyboardShown || (activity.getLiveAnimState() != LiveEntryState.LAE_INPUT_TEXT))
                        {
                            activity.setLiveAnimState(LiveEntryState.LAE_NULL);
                            activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_INPUT_TEXT );
                        }
                        // In broadcast mode this always ends in the compact layout with only the
                        // send button, whatever state is passed.
                        applyBottomVisibility( LevelConfig.ViewVisibilityState.AE_IN_VISIABLE );
                    }
                    else
                    {
                        AndroidUtils.showToast(
                            activity,
                            "" + LevelConfig.getWealthLevel( 4 ).degreeString
                                + "及以上级别才可发广播", 0 );
                    }
                }
                else
                {
                    // Leaving broadcast mode brings the expression button back, and the bar is
                    // extended again only if text or expression input is active.
                    refreshHint();
                    expressionButton.setVisibility(View.VISIBLE);
                    if( ( activity.getLiveAnimState() == LevelConfig.LiveEntryState.LAE_INPUT_TEXT ) ||( activity.getLiveAnimState() == LevelConfig.LiveEntryState.LAE_EXPRESSION ))
                    {
                        applyBottomVisibility( LevelConfig.ViewVisibilityState.AE_VISIABLE );
                    }
                }
                break;
            }
            // Toggles between the expression panel and the keyboard, based on whether the panel is
            // currently hidden.
            case R.id.iv_show_expresstion:
                if( !activity.checkLogin() )
                    break;
                if( expressionView.getVisibility() == View.GONE ){
                    activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_EXPRESSION );
                }else{
                    activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_INPUT_TEXT );
                }
                break;
        }
    }

    /**
     * Touching the edit box opens text input for logged-in users. Returning true when not logged
     * in consumes the touch, so the box does not take focus.
     */
    @Override
    public boolean onTouch( View view, MotionEvent event )
    {

        switch( view.getId() )
        {
            case R.id.et_chat_edit:
                if( !activity.checkLogin() )
                {
                    return true;
                }
                else
                {
                    activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_INPUT_TEXT );
                }
                // Returning false lets the EditText handle the touch as usual, which places the
                // cursor.
                return false;
        }

        return false;
    }

    /**
     * Picking a row closes the dropdown, turns the spinner back, and makes that user the target.
     */
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int pos, long id )
    {
        takerList.setVisibility( View.GONE );
        takerSpinner.clearAnimation();
        if( !takerListOpen )
        {
            LiveUtil.startRotate180( takerSpinner, true, null );
        }
        else
        {
            LiveUtil.startRotateBack( takerSpinner, true, null );
        }
        takerListOpen = !takerListOpen;
        // pos indexes takers directly, because the adapter's list is the same object.
        setTalkTarget( takers.get( pos ) );
    }

    /**
     * Gives the maximum message length for the current user. The length of the emoji tags from
     * ExpressionUtil.countEmojiTags is added on top of a base per VIP type. For example, with VIP
     * type 0 and a tag count of 7, the limit is 17.
     */
    private int countAllowedChars( String text )
    {
        int length = 0;
        // When not logged in the limit stays 0, but sendMessage checks login before it gets here.
        if( AppPreferences.getInstance().isLogin() )
        {
            length = ExpressionUtil.countEmojiTags(text);
            // The bases are 10 for type 0, 30 for type 1, and 50 for types 2 and 3, matching the
            // numbers in showVipLimitDialog.
            switch( AppPreferences.getInstance().getUser().getVipType() )
            {
                case 0:
                    length += 10;
                    break;
                case 1:
                    length += 30;
                    break;
                case 2:
                case 3:
                    length += 50;
                    break;
                // Any other VIP type sets the whole limit to 0, which also throws away the tag
                // count.
                default:
                    length = 0;
                    break;
            }
        }
        return length;
    }

    /**
     * Called from outside when the room's minimum speaking level changes; sendMessage reads it.
     */
    public void setSpeakLevel( int level )
    {
        speakLevel = level;
    }

    public void onLevelChanged( int newLevel )
    {
        
    }
    
    
    /**
     * Explains the length limit for the user's VIP type. Types 0 and 1 get an OK button that opens
     * the VIP purchase dialog with argument 1; type 2 gets a dialog that only closes. No dialog is
     * shown for other types.
     */
    public void showVipLimitDialog()
    {
        int type = AppPreferences.getInstance().getUser().getVipType();

        switch( type )
        {
            case 0:
                if( activity != null )
                {
                    NormalDialog buyVipDialog = new NormalDialog( activity )
                    {

                        @Override
                        public void onOkClick( View v )
                        {

                            super.onOkClick( v );
                            activity.showVipDialog( 1 );
                        }
                    };
                    // The explain text is left-aligned and spaced out for the two-line message.
                    // The type 2 dialog keeps the default layout.
                    buyVipDialog.getTitleText().setText( "温馨提示" );
                    buyVipDialog.getExplainText().setGravity( Gravity.LEFT );
                    buyVipDialog.getExplainText().setText( "非VIP一次只能发10个字哦\n开通SVIP可增加到50字" );
                    buyVipDialog.getExplainText().setLineSpacing( 1, 1.4f);
                    buyVipDialog.getExplainText().setPadding( 0, 45, 0, 20);
                    buyVipDialog.getOkText().setText( "开通" );
                    buyVipDialog.show();
                }
                break;
            case 1:
                if( activity != null )
                {
                    NormalDialog buyVipDialog = new NormalDialog( activity )
                    {

                        @Override
                        public void onOkClick( View v )
                        {

                            super.onOkClick( v );
                            activity.showVipDialog( 1 );
                        }
                    };
                    buyVipDialog.getTitleText().setText( "温馨提示" );
                    buyVipDialog.getExplainText().setGravity( Gravity.LEFT );
                    buyVipDialog.getExplainText().setText( "VIP一次只能发30个字哦\n开通SVIP可增加到50字" );
                    buyVipDialog.getExplainText().setLineSpacing( 1, 1.4f);
                    buyVipDialog.getExplainText().setPadding( 0, 45, 0, 20);
                    buyVipDialog.getOkText().setText( "开通" );
                    buyVipDialog.show();
                }
                break;
            case 2:
                if( activity != null )
                {
                    NormalDialog buyVipDialog = new NormalDialog( activity )
                    {

                        @Override
                        public void onOkClick( View v )
                        {

                            super.onOkClick( v );
                            // OK here only closes the dialog; no upgrade is offered.
                            dismiss();
                        }
                    };
                    buyVipDialog.getTitleText().setText( "温馨提示" );
                    buyVipDialog.getExplainText().setText( "一次最多只能发50个字哦" );
                    buyVipDialog.getOkText().setText( "确定" );
                    buyVipDialog.show();
                }
                break;
        }
    }

    /**
     * Focus must be taken before showSoftInput, because the input method attaches to the focused
     * view.
     */
    public void showSoftKeyboard()
    {
        editText.requestFocus();
        {
            inputMethodManager.showSoftInput( editText, InputMethodManager.SHOW_FORCED );
        }
    }

    /**
     * Uses the edit box's window token, so the view must be attached for this to close the
     * keyboard.
     */
    public void hideSoftKeyboard()
    {
        {
            inputMethodManager.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
        }
    }
    
    /**
     * Swaps the chat-type icon between its pressed (private) and normal (public) images.
     */
    public void setTalkIconSelected( boolean selected )
    {
        if( selected )
        {
            Drawable drawable = activity.getResources().getDrawable( R.drawable.talk_serect_pressed );
            // Drawables from resources have no bounds, and setCompoundDrawables would draw them at
            // zero size, so the bounds are set to the drawable's minimum size first.
            drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
            chatTypeButton.setCompoundDrawables( drawable, null, null, null );
        }
        else
        {
            Drawable drawable = activity.getResources().getDrawable( R.drawable.talk_serect_normal );
            drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
            chatTypeButton.setCompoundDrawables( drawable, null, null, null );
        }
    }

    /**
     * Shows the target's name in the selector, coloured for the anchor, then stores it as the
     * receiver. A null target skips the label but still clears the receiver and updates the hint.
     */
    public void setTalkTarget( UserInfo2 target )
    {
        if( target != null )
        {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            
            // This holds a colour resource id; SpanHelper.coloredText is given the id, not a
            // resolved colour.
            int color = com.cj.xinhai.show.pay.R.color.girl_sort_big;
            if (activity.isCurrentAnchor( target.getUid() ))
            {
                color = R.color.user_talk_anchor_color;
            }

            ssb.append( SpanHelper.coloredText(activity, target.getNickName(), color));
            takerText.setText( ssb, BufferType.SPANNABLE );
        }
        setReceiver( target );
        refreshHint();
    }

    /**
     * Rebuilds the hint, padding and length limit from broadcast mode, receiver and chat type. It
     * is called after any of these changes so they stay in step.
     */
    private void refreshHint()
    {
        if( speakerButton.isSelected() )
        {
            // Broadcast mode uses a 6dp right padding. Other modes use 40dp, and those are the
            // modes where the expression button is shown.
            editText.setPadding(0, AndroidUtils.dpToPx(6), AndroidUtils.dpToPx(6), AndroidUtils.dpToPx(6));
            textLimitWatcher.setMaxLength( 50 );
            editText.setHint( "广播喊话(600秀币/次,限50字)" );
        }
        else
        {
            editText.setPadding(0, AndroidUtils.dpToPx(6), AndroidUtils.dpToPx(40), AndroidUtils.dpToPx(6));
            textLimitWatcher.setMaxLength( 50 );
            // With a receiver, the hint names them and says whether the chat is public or private.
            if( editText.getReciverChater() != null )
            {
                if( editText.isPublicChat() )
                    editText.setHint( "公开对 " + editText.getReciverChater().getNickName() + " 说" );
                else
                    editText.setHint( "悄悄对 " + editText.getReciverChater().getNickName() + " 说" );
            }
            else
            {
                // With no receiver the chat is forced back to public and the icon reset, because
                // private chat needs a receiver.
                editText.setHint( "公开对 所有人 说" );
                setTalkIconSelected( false );
                editText.setIsPublicChat( true );
            }
        }
    }

    /**
     * Animates the whole input area in or out. It does nothing when the state asked for is already
     * applied, so repeated calls do not restart the animation.
     */
    public void setInputVisibility( ViewVisibilityState visibility )
    {
        if(inputState != visibility)
        {
            inputState = visibility;
            switch( inputState )
            {
                case AE_IN_VISIABLE:
                {
                    // Hiding plays the expand animation and sets GONE at the end.
                    // setFillAfter(false) on the returned animation keeps the view from staying in
                    // the animated end state.
                    LiveUtil.startExpandAnimation( inputParent, new AnimationClearListener( inputParent )
                    {
                        @Override
                        public void onAnimationEnd( Animation a )
                        {
                            inputParent.setVisibility( View.GONE );
                        }
                    } ).setFillAfter( false );
                    break;
                }
                case AE_VISIABLE:
                {
                    // Showing plays the collapse animation and sets VISIBLE when it ends.
                    LiveUtil.startCollapseAnimation( inputParent, new AnimationClearListener( inputParent )
                    {
                        @Override
                        public void onAnimationEnd( Animation a )
                        {
                            inputParent.setVisibility( View.VISIBLE );
                        }
                    } ).setFillAfter( false );
                    break;
                }
            }
        }
    }

    /**
     * Applies one input mode. Keyboard, expression panel, bar layout and dropdown are all set
     * here, so that the modes exclude each other.
     */
    public void setInputMode( LiveEntryState state )
    {
        switch( state )
        {
            // The idle mode ends broadcast mode, hides the panel and keyboard, and sets the window
            // not to resize for the keyboard.
            case LAE_NULL:
                applyBottomVisibility(ViewVisibilityState.AE_IN_VISIABLE);
                speakerButton.setSelected( false );
                refreshHint();
                expressionButton.setVisibility(View.VISIBLE);
                expressionView.setVisibility(View.GONE);
                expressionButton.setImageResource(R.drawable.expression_icon_selector);
                // SOFT_INPUT_ADJUST_NOTHING keeps the layout fixed when the keyboard goes, and
                // STATE_HIDDEN keeps it from coming back by itself.
                activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
                hideSoftKeyboard();
                takerSpinner.clearAnimation();
                // A dropdown left open is closed by turning the spinner back. The list view itself
                // is hidden through applyBottomVisibility above.
                if( takerListOpen )
                {
                    LiveUtil.startRotateBack( takerSpinner, true, null );
                    takerListOpen = false;
                }
                break;
            case LAE_INPUT_TEXT:
                expressionView.setVisibility(View.GONE);
                // ADJUST_RESIZE lets the window shrink for the keyboard, which moves the bottom
                // bar up; the layout listener in initViews relies on that movement.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                showSoftKeyboard();
                applyBottomVisibility (ViewVisibilityState.AE_VISIABLE);
                expressionButton.setImageResource(R.drawable.expression_icon_selector);
                takerSpinner.clearAnimation();
                if( takerListOpen )
                {
                    LiveUtil.startRotateBack( takerSpinner, true, null );
                    takerListOpen = false;
                }
                break;
            // The expression panel replaces the keyboard, and the button image changes to the
            // keyboard icon so the next tap goes back to typing.
            case LAE_EXPRESSION:
                activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
                hideSoftKeyboard();
                expressionView.setVisibility(View.VISIBLE);
                applyBottomVisibility (ViewVisibilityState.AE_VISIABLE);
                takerSpinner.clearAnimation();
                expressionButton.setImageResource(R.drawable.key_borad_icon_selector);
                if( takerListOpen )
                {
                    LiveUtil.startRotateBack( takerSpinner, true, null );
                    takerListOpen = false;
                }
                break;
            // Toggles the target dropdown with its spinner. It is shown first and then hidden
            // again if it was already open.
            case LAE_TALK_OTHERS:
                applyBottomVisibility (ViewVisibilityState.AE_VISIABLE);
                takerList.setVisibility( View.VISIBLE );
                takerSpinner.clearAnimation();
                if( !takerListOpen )
                {
                    takerList.setVisibility( View.VISIBLE );
                    LiveUtil.startRotate180( takerSpinner, true, null );
                }
                else
                {
                    takerList.setVisibility( View.GONE );
                    LiveUtil.startRotateBack( takerSpinner, true, null );
                }
                takerListOpen = !takerListOpen;
                break;
            // Gift mode changes nothing in the input bar.
            case LAE_GIFT:
                break;
            default:
                break;
        }
    }

    /**
     * Switches the bar between compact (gift buttons) and extended (top bar and send button).
     * Broadcast mode always gets the compact form with only the send button visible.
     */
    private void applyBottomVisibility( ViewVisibilityState state )
    {
        if( speakerButton.isSelected() )
        {
            bottomState = ViewVisibilityState.AE_IN_VISIABLE;
            topBar.setVisibility( View.GONE );
            giftButton.setVisibility( View.GONE );
            freeGiftButton.setVisibility(View.GONE);
            sendButton.setVisibility( View.VISIBLE );
        }
        else
        {
            // The compact form also hides the target list, so a collapse never leaves the dropdown
            // open.
            bottomState = state;
            switch( bottomState )
            {
                case AE_IN_VISIABLE:

                    topBar.setVisibility( View.GONE );
                    giftButton.setVisibility( View.VISIBLE );
                    sendButton.setVisibility( View.GONE );
                    freeGiftButton.setVisibility(View.VISIBLE);
                    takerList.setVisibility( View.GONE );
                    break;
                case AE_VISIABLE:
                    topBar.setVisibility( View.VISIBLE );
                    giftButton.setVisibility( View.GONE );
                    freeGiftButton.setVisibility(View.GONE);
                    sendButton.setVisibility( View.VISIBLE );
                    break;
            }
        }

    }

    /**
     * Sends a paid broadcast. It costs 600 coins, matching the hint set in refreshHint.
     */
    private void sendBroadcast( String msg )
    {
        if( ( msg != null ) && !msg.equals( "" ) )
        {
            // With fewer than 600 coins the input collapses and the recharge screen opens, but
            // only for logged-in users.
            if( AppPreferences.getInstance().getUser().getuCoin() < 600 )
            {
                AndroidUtils.showToast( activity, "秀币不足，请先充值" );
                activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_NULL );
                if( activity.checkLogin() )
                {
                    activity.showRecharge();
                }
            }
            else
            {
                // The box is cleared before sending. If the socket client is null the text is
                // still lost and the input still collapses.
                if( editText != null )
                    editText.setText( "" );
                if( activity.getSocketClient() != null && msg != null )
                {
                    activity.getSocketClient().broadcastGold( msg );
                }
                activity.switchLiveAnim( LevelConfig.LiveEntryState.LAE_NULL );
            }
        }
        else
        {
            AndroidUtils.showToast( activity, "发送内容不能为空哦！" );
        }
    }

    /**
     * Adds a user to the dropdown unless one with the same uid is already there. Either way that
     * user becomes the current target.
     */
    public void addTaker( UserInfo2 talker )
    {
        if( talker != null )
        {
            // The duplicate check compares uid only, so a second entry with the same uid but a new
            // nickname does not replace the old one.
            boolean contains = false;
            for( UserInfo2 item : takers )
            {
                if( item.getUid() == talker.getUid() )
                {
                    contains = true;
                    break;
                }
            }
            if( !contains )
            {
                takers.add( talker );
                takerAdapter.notifyDataSetChanged();
            }
            setTalkTarget( talker );
        }
    }

    /**
     * Keeps the chat tabs and chat type in step when the channel changes. Only task types 0
     * (public) and 1 (private) are handled.
     */
    public void onChatChannelChanged( LiveChatTabs.TabTask tabTask )
    {
        if(tabTask.taskType == 0 || tabTask.taskType == 1)
        {
            
            if(tabTask != null)
                activity.getRoomController().addTabTask(tabTask);

        	boolean isMain = tabTask.taskType == 0;
        	// When the tab is not the selected one, selecting it is left to the tabs fragment;
        	// when it already is, the task is dispatched directly to that tab.
        	if(tabTask.taskType != activity.getRoomController().getTabsFragment().getCurrentIndex())
        		activity.getRoomController().getTabsFragment().onTabSelected(tabTask.taskType);
        	else
        	{
            	if(activity.getRoomController() != null)
            		activity.getRoomController().dispatchTabTasks(tabTask.taskType);
        	}
        	// Type 0 gives public chat with the normal icon, type 1 private chat with the pressed
        	// icon, and then the hint is rebuilt.
        	editText.setIsPublicChat(isMain);
            setTalkIconSelected(!isMain);
            refreshHint();
        }
    }

    /**
     * The argument is the new public flag: true selects public chat and tab 0, false private chat
     * and tab 1. Passing the current value does nothing.
     */
    public void setPrivateChat( boolean publicChat )
    {
        if( publicChat != editText.isPublicChat() )
        {
            editText.setIsPublicChat( publicChat );
            if( editText.isPublicChat() )
            {
                setTalkIconSelected( false );
                activity.getRoomController().getTabsFragment().onTabSelected(0);
            }
            else
            {
                setTalkIconSelected( true );
                activity.getRoomController().getTabsFragment().onTabSelected(1);
            }
            refreshHint();
        }
    }
    
    /**
     * Maps the "everyone" placeholder, and null, to no receiver; any other user becomes the
     * receiver. Both uid 0 and the exact nickname must match for the placeholder rule to apply.
     */
    private void setReceiver( UserInfo2 userInfo )
    {
        if( userInfo != null )
        {
            if( ( userInfo.getUid() == 0 ) && userInfo.getNickName().equals( "所有人" ) )
            {
                editText.setReciverChater( null );
            }
            else
            {
                editText.setReciverChater( userInfo );
            }
        }
        else
        {
            editText.setReciverChater( null );
        }
    }

    // 快速聊天
    private void showFastChatPopup( View view )
    {
        // The icon shows the selected image while the popup is open; the dismiss listener puts the
        // normal selector back.
        freeGiftButton.setImageResource(R.drawable.fast_chat_select);
        View contentView = LayoutInflater.from( activity ).inflate( R.layout.item_popup_list, null );
        // The width dimension is passed through dpToPx.
        int fastChatWidth = AndroidUtils.dpToPx(activity.getResources().getDimension(R.dimen.fast_chat_width));
        int fastChatHeight = LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow( contentView, fastChatWidth, fastChatHeight );
        ListView listView = (ListView) contentView.findViewById( R.id.list_pop );
        listView.setBackgroundResource( R.drawable.gglive_fast_chat_bg );
        // The final list is captured by the item listener below, so a tapped row maps back to its
        // message by position.
        final List<SpannableStringBuilder> messages = new ArrayList<SpannableStringBuilder>();
        messages.addAll( buildFastChatMessages() );
        listView.setAdapter( new FastChatAdapter( activity, messages ) );
        listView.setOnItemClickListener( new OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> parent, View itemView, int pos, long id )
            {
                // Quick chat goes through the same checks as typed text. It sends the message's
                // plain string without clearing the box.
                sendMessage( messages.get( pos ).toString(), false );
                popupWindow.dismiss();
            }
        } );
        popupWindow.setOnDismissListener( new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                freeGiftButton.setImageResource(R.drawable.fast_chat_selector);
            }
        });
        // Focusable plus a background drawable let taps outside and the back key close the popup.
        // An empty BitmapDrawable serves as that background.
        popupWindow.setFocusable( true );
        popupWindow.setTouchable( true );
        popupWindow.setOutsideTouchable( true );
        popupWindow.setBackgroundDrawable( new BitmapDrawable() );
        popupWindow.getContentView().setClickable( true );
        // Back is consumed only while the popup is showing; other keys pass through.
        popupWindow.getContentView().setOnKeyListener( new OnKeyListener()
        {

            @Override
            public boolean onKey( View keyView, int key, KeyEvent event )
            {
                boolean hadHandled = false;
                if( ( key == KeyEvent.KEYCODE_BACK ) && popupWindow.isShowing() )
                {
                    popupWindow.dismiss();
                    hadHandled = true;
                }
                return hadHandled;
            }
        } );
        // The offsets come from integer resources as dp, and the popup is anchored to the
        // bottom-right of the window.
        int popupOffsetX = this.activity.getResources().getInteger(R.integer.fast_chat_popupOffsetX);
        int popupOffsetY = this.activity.getResources().getInteger(R.integer.fast_chat_popupOffsetY);
        popupWindow.showAtLocation( view, Gravity.RIGHT | Gravity.BOTTOM, AndroidUtils.dpToPx((float) popupOffsetX), AndroidUtils.dpToPx((float) popupOffsetY));
    }
    
    /**
     * Builds four quick-chat lines: one random question, then three guesses built from distinct
     * templates. The position word is set by the loop index, so the three guesses use left, middle
     * and right in that order.
     */
    private List<SpannableStringBuilder> buildFastChatMessages()
    {
        List<SpannableStringBuilder> msgs = new ArrayList<SpannableStringBuilder>();
        // Seeded with the current time. nextInt(4) picks one of four questions, and 3 falls to the
        // default branch.
        Random rand = new Random( System.currentTimeMillis() );
        switch( rand.nextInt( 4 ) )
        {
            case 0:
                msgs.add( new SpannableStringBuilder( "这局买什么好？" ) );
                break;
            case 1:
                msgs.add( new SpannableStringBuilder( "你们看好哪个？" ) );
                break;
            case 2:
                msgs.add( new SpannableStringBuilder( "蛋蛋在哪里？" ) );
                break;
            default:
                msgs.add( new SpannableStringBuilder( "有什么好建议？" ) );
                break;
        }

        // These strings are only used to match the picked template; the messages are built from
        // literal prefixes below.
        final String M1 = "蛋蛋在  边";
        final String M2 = "我猜  边";
        final String M3 = "买  准没错";
        final String M4 = "这次肯定开 ";
        List<String> comments = new ArrayList<String>();
        comments.add( M1 );
        comments.add( M2 );
        comments.add( M3 );
        comments.add( M4 );
        
        // Each pass picks from the templates still left and removes the one it used. Four
        // templates and three passes mean no template repeats.
        for (int i=0; i<3; i++)
        {
            try {
                // nextInt(size) stays within the list, which shrinks by one each pass.
                int n = rand.nextInt( comments.size() );
                String temp = comments.get( n );
                if( temp.equals(  M1 ) )
                {
                    SpannableStringBuilder ssb = new SpannableStringBuilder("蛋蛋在  ");
                    // i = 0 adds the left position word, i = 1 the middle one and i = 2 the right
                    // one; each is coloured with live_chat_location_color.
                    if( i == 0 )
                    {
                        ssb.append( SpanHelper.coloredText(activity, "左", R.color.live_chat_location_color) );
                        ssb.append( "  边" );
                    }
                    else if( i == 1 )
                    {
                        ssb.append( SpanHelper.coloredText(activity, "中", R.color.live_chat_location_color) );
                    }
                    else
                    {
                        ssb.append( SpanHelper.coloredText(activity, "右", R.color.live_chat_location_color) );
                        ssb.append( "  边" );
                    }
                    
                    msgs.add( ssb );
                }
                else if( temp.equals(  M2 ) )
                {
                    SpannableStringBuilder ssb = new SpannableStringBuilder("我猜  ");
                    if( i == 0 )
                    {
                        ssb.append( SpanHelper.coloredText(activity, "左", R.color.live_chat_location_color) );
                        ssb.append( "  边" );
                    }
                    else if( i == 1 )
                    {
                        ssb.append( SpanHelper.coloredText(activity, "中", R.color.live_chat_location_color) );
                    }
                    else
                    {
                        ssb.append( SpanHelper.coloredText(activity, "右", R.color.live_chat_location_color) );
                        ssb.append( "  边" );
                    }
                    msgs.add( ssb );
                }
                else if( temp.equals( M3 ) )
                {
                    SpannableStringBuilder ssb = new SpannableStringBuilder("买  ");
                    if( i == 0 )
                    {
                        ssb.append( SpanHelper.coloredText(activity, "左", R.color.live_chat_location_color) );
                        ssb.append( "  准没错" );
                    }
                    else if( i == 1 )
                    {
                        ssb.append( SpanHelper.coloredText(activity, "中", R.color.live_chat_location_color) );
                        ssb.append( "  准没错" );
                    }
                    else
                    {
                        ssb.append( SpanHelper.coloredText(activity, "右", R.color.live_chat_location_color) );
                        ssb.append( "  准没错" );
                    }
                    msgs.add( ssb );
                }
                else
                {
                    // This template's prefix already ends with two spaces, and no suffix follows
                    // the position word.
                    SpannableStringBuilder ssb = new SpannableStringBuilder("这次肯定开  ");
                    if( i == 0 )
                    {
                        ssb.append( SpanHelper.coloredText(activity, "左", R.color.live_chat_location_color) );

                    }
                    else if( i == 1 )
                    {
                        ssb.append( SpanHelper.coloredText(activity, "中", R.color.live_chat_location_color) );

                    }
                    else
                    {
                        ssb.append( SpanHelper.coloredText(activity, "右", R.color.live_chat_location_color) );
                    }
                    msgs.add( ssb );
                }
                // Removing the used template keeps the same template out of the remaining passes.
                comments.remove( n );
            } catch (IndexOutOfBoundsException e) {
                // If a pick fails, the loop stops and the messages built so far are returned.
                e.printStackTrace();
                break;
            }
        }
        
        return msgs;
    }

}
