package com.cydero.m95xiu.phive;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.View.MessageView;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.IntegralResult;
import com.cydero.m95xiu.live.model.KickTalkMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ChatSpanBuilder;

import java.util.LinkedList;

/**
 * 聊天消息弹屏
 */
public class ChatMessagePanel extends PhiveOverlayPanel implements View.OnClickListener, OnVisibilityListener {

    private MessageAdapter adapter;
    private ListView messageList;
    private TextView unreadBadge;
    private LinkedList<MessageItem> pendingMessages;
    private boolean stopped;

    public ChatMessagePanel(PhiveBaseActivity activity) {
        super(activity, R.id.fl_chat_list);
        setupViews();
    }

    private void setupViews() {
        pendingMessages = new LinkedList<MessageItem>();
        setupList();

        ViewGroup container;

        if( Build.VERSION.SDK_INT > 23) {
            CardView cardView = new CardView(activity);
            cardView.setCardElevation(activity.getResources().getDimension( R.dimen.dp2));
            cardView.setCardBackgroundColor(Color.WHITE);
            cardView.setPreventCornerOverlap(true);
            cardView.setRadius(activity.getResources().getDimension( R.dimen.dp3));
            container = cardView;
        } else {
            container = new FrameLayout( activity);
            container.setBackgroundResource(R.drawable.phive_unread_message);
        }

        unreadBadge = new TextView(activity);
        unreadBadge.setTag(0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            (int) activity.getResources().getDimension(R.dimen.dp72),
            (int) activity.getResources().getDimension(R.dimen.dp22));
        layoutParams.gravity = Gravity.BOTTOM;
        container.addView(unreadBadge);

        unreadBadge.setTextColor(Color.BLACK);
        unreadBadge.setGravity(Gravity.CENTER);
        ((View) unreadBadge.getParent()).setVisibility(View.GONE);
        unreadBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            activity.getResources().getDimension(R.dimen.x22));
        this.container.addView(container, layoutParams);

        unreadBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) unreadBadge.getParent()).setVisibility(View.GONE);
                unreadBadge.setTag(0);
                adapter.scrollToBottom(messageList);
            }
        });
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                adapter.onScrollStateChanged2((ListView) view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        this.addMessage(777, activity
            .getString(R.string.phive_message_system_tips));

        View shader = this.container.findViewById(R.id.v_phive_message_shader);
        shader.setOnTouchListener(activity);
        this.container.bringChildToFront(shader);
    }

    private void setupList() {
        messageList = (ListView) activity.getLayoutInflater().inflate(R.layout.phive_message_list, null);
        adapter = new MessageAdapter(activity, this);
        messageList.post(pollTask);
        messageList.setAdapter(adapter);
        this.container.addView(messageList, -1, -1);
    }

    @Override
    public void onVisibilityChanged2(LevelConfig.ViewVisibilityState visibilityState,
                                     DanmuSettings.PhiveEventType type, long timeout) {
        if ((visibilityState == LevelConfig.ViewVisibilityState.AE_VISIABLE
            && isShown()) || (visibilityState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE
            && !isShown())) {
            return;
        }

        super.onVisibilityChanged2(visibilityState, type, timeout);
        this.container.clearAnimation();

        switch (visibilityState) {
            case AE_VISIABLE:
                this.container.setVisibility(View.VISIBLE);
                break;
            case AE_IN_VISIABLE:
                this.container.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void unbindListeners() {
        stopped = true;
        messageList.removeCallbacks(null);
        pendingMessages.clear();
    }

    public void postContent(MessageContent content) {
        this.addMessage(233, content);
    }

    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            MessageItem item = pendingMessages.poll();
            if (item != null) {
                int tag = (Integer) unreadBadge.getTag();
                unreadBadge.setTag(tag >= 99 ? tag : ++tag);
                if (((View) unreadBadge.getParent()).getVisibility() == View.VISIBLE
                    && !adapter.isAutoScroll()) {
                    ((View) unreadBadge.getParent()).setVisibility(View.VISIBLE);
                    updateUnreadBadge(tag);
                }
                adapter.addItem(messageList, item);
            }
            messageList.postDelayed(this, 50);
        }
    };

    public void addMessage(int type, Object o) {

        MessageItem item = new MessageItem();
        item.builder = new ChatSpanBuilder.ChatMessage();
        item.builder.setType(type);

        switch (type) {

            case 777:
                item.builder.setText((String) o);
                break;
            case 2:
                UserInfo2 user = (UserInfo2) o;
                if (activity.isCurrentAnchor(user.getUserId())) {
                    item.builder.setAnchorLevel(true);
                }

                if (user.isMystery()) {
                    item.builder.setText("一个神秘人悄悄的来了");
                } else {
                    item.builder.setUser(user);
                    item.builder.setText(activity.getString( R.string.phive_message_login_go_room));
                    item.builder.setClickListener(this);
                }
                break;
            case 3:
            case 28:
                GiftMessage present = (GiftMessage) o;
                item.builder.setUser(present.getSender());
                item.builder.setSender(present.getReciever());
                item.builder.setText(" ".concat(present.getGiftName())
                    .concat(" x").concat("") + present.getGiftCount());
                if (activity.isCurrentAnchor(present.getSender().getUserId())) {
                    item.builder.setAnchorLevel(true);
                }

                if (activity.isCurrentAnchor(present.getReciever().getUserId())) {
                    item.builder.setToAnchor(true);
                }

                item.builder.setClickListener(this);
                break;
            case 4:
                ChatEvent topic = (ChatEvent) o;
                if (topic.getChatType() == 1) {
                    return;
                }

                item.builder.setUser(topic.getSender());
                item.builder.setSender(topic.getReceiver());
                if (activity.isCurrentAnchor(topic.getSender().getUserId())) {
                    item.builder.setAnchorLevel(true);
                }
                if (topic.getReceiver() != null && activity.isCurrentAnchor(topic.getReceiver().getUserId())) {
                    item.builder.setToAnchor(true);
                }

                item.builder.setText(topic.getContent());

                item.builder.setClickListener(this);
                break;
            case 7:
                item.builder.setText(activity.getString( R.string.phive_message_gag));
                // falls through
            case 6:
                if (item.builder.getText() == null) {
                    item.builder.setText(activity.getString(R.string.phive_message_gag_half_hour));
                }
                // falls through
            case 5:
                if (item.builder.getText() == null) {
                    item.builder.setText(activity.getString(R.string.phive_message_kick_half_hour));
                }
                KickTalkMessage gag = (KickTalkMessage) o;
                if (gag.getKickTalk() != 1) {
                    return;
                }

                item.builder.setUser(gag.getSender());
                item.builder.setSender(gag.getReceiver());
                item.builder.setClickListener(this);
                break;
            case 10:
                item.builder.setText(activity.getString( R.string.phive_message_cancle_guard));
                // falls through
            case 9:
                if (item.builder.getText() == null) {
                    item.builder.setText(activity.getString(R.string.phive_message_set_guard));
                }
                OperationMessage guard = (OperationMessage) o;
                if (guard.getStatus() == 1) {
                    item.builder.setUser(guard.getSender());
                    item.builder.setSender(guard.getReceiver());
                    item.builder.setClickListener(this);
                } else {
                    return;
                }
                break;
            case 11:
                LiveChatMessage lcMsg = (LiveChatMessage) o;
                if (lcMsg.getSender() != null && lcMsg.getSender().getUserId() == AppPreferences.getInstance().getUser().getuId()) {
                    return;
                }
                switch (lcMsg.getAction()) {
                    case 8:
                        item.builder.setText(activity.getString(R.string.phive_message_buy_guard));
                        // 购买守护消息
                        item.builder.type = 47;
                        item.builder.setUser(lcMsg.getSender());
                        item.builder.setSender(lcMsg.getReceiver());
                        break;
                }
                break;
            case 52:
                IntegralResult candy = (IntegralResult) o;
                item.builder.setText(activity.getString(R.string.phive_message_candy_count));
                item.builder.setUser(candy.getSender());
                item.builder.setSender(candy.getReceiver());
                item.builder.setClickListener(this);
                break;
            case 233:
                MessageContent content = (MessageContent) o;
                item.builder.setText(content.name);
                item.builder.setKeyword(content.detail);
                item.builder.setClickListener(content.clickListener);
                break;
            default:
                return;
        }

        if (item.builder.getUser() != null
            && (type == 3
            || type == 28
            || type == 4
            || // 礼物和弹幕则替换成我
            type == 52)) {
            if (item.builder.getUser().getUserId() == AppPreferences
                .getInstance().getUser().getuId()) {
                item.builder.setAlias("我");
            } else if (item.builder.getSender() != null
                && item.builder.getSender().getUserId() == AppPreferences.getInstance()
                .getUser().getuId()) {
                item.builder.setNickname("我");
            }
        }
        item.text = ChatSpanBuilder.buildMessage(item.builder);
        if (item.text.length() != 0) {
            pendingMessages.add(item);
        }
    }

    private void updateUnreadBadge(int count) {
        if (unreadBadge != null) {
            String countText = String.valueOf(count);
            if (count >= 99) {
                countText += "+";
            }
            unreadBadge.setText(activity.getString(R.string.phive_message_news_count,
                String.valueOf(countText)));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        int pending = (Integer) unreadBadge.getTag();
        if (pending == 0 || visible) {
            ((View) unreadBadge.getParent()).setVisibility(View.GONE);
            unreadBadge.setTag(0);
            return;
        }

        ((View) unreadBadge.getParent()).setVisibility(View.VISIBLE);
        updateUnreadBadge(pending);
    }

    @Override
    public void onClick(View v) {
        UserInfo2 user = (UserInfo2) v.getTag();
        if (user != null) {
            if (user.getUserId() == AppPreferences.getInstance()
                .getUser().getuId()) {
                user.setNickName(AppPreferences.getInstance().getUser()
                    .getuNickName());
            }
            activity.messageFlag = 2;
            activity.getRoomHelper().setAudience(user);
            activity.onLiveEvent(DanmuSettings.PhiveEventType.LAE_AUD_INFO);
        }
    }

    private static class MessageAdapter extends BaseAdapter {
        private Context context;
        private boolean autoScroll = true;
        private boolean overlapping;
        private OnVisibilityListener listener;
        // 消息
        private LinkedList<MessageItem> items;

        public MessageAdapter(Context context, OnVisibilityListener visibilityListener) {
            this.context = context;
            items = new LinkedList<MessageItem>();
            listener = visibilityListener;
        }

        public void addItem(ListView list, MessageItem item) {
            if (item == null) return;
            if (items.size() > 100) {
                items.remove(0);
            }
            if (items.size() > 0) {
                MessageItem msg = items.getLast();
                if (item.builder.type == 2
                    && msg.builder.type == 2) {
                    items.removeLast();
                }
            }
            items.add(item);
            notifyDataSetChanged();

            if (item.builder.getUser() != null && item.builder.getUser().getUserId() == AppPreferences.getInstance().getUser().getuId() && item.builder.getUser().getUserId() == AppPreferences.getInstance().getUser().getuId()) {
                this.autoScroll = true;
            }
            if (autoScroll) {
                list.smoothScrollToPosition(Integer.MAX_VALUE);
            }
            listener.onVisibilityChanged(autoScroll);
        }

        public void scrollToBottom(ListView list) {
            list.smoothScrollToPosition(getCount() - 1);
            autoScroll = true;
            listener.onVisibilityChanged(autoScroll);
        }

        public void onScrollStateChanged2(ListView list, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                overlapping = true;
            } else if (overlapping && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                autoScroll = isAtBottom(list);
                listener.onVisibilityChanged(autoScroll);
                overlapping = false;
            }
        }

        private boolean isAtBottom(ListView list) {
            if (list.getLastVisiblePosition() == list.getCount() - 1) {
                View v = list.getChildAt(list.getLastVisiblePosition()
                    - list.getFirstVisiblePosition());
                int limit = v.getBottom() - v.getPaddingBottom();
                if (list.getHeight() >= limit - 5) {
                    return true;
                }
            }
            return false;
        }

        public boolean isAutoScroll() {
            return this.autoScroll;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.phive_message_item, null);
                ((MessageView) convertView)
                    .setShadowLayer(2, 2, 2, Color.parseColor("#B2000000"));
            }
            TextView messageItem = (TextView) convertView;
            MessageItem item = items.get(position);

            messageItem.setText("");
            if (item != null && item.text != null) {
                if (item.builder.getClickListener() != null) {
                    messageItem.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    messageItem.setMovementMethod(null);
                }
                messageItem.setText(item.text);
            }
            return convertView;
        }
    }

    public static class MessageItem {
        ChatSpanBuilder.ChatMessage builder;
        Spannable text;
    }

    public static class MessageContent {
        String name, detail;
        View.OnClickListener clickListener;

        public void setName(String name) {
            this.name = name;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
