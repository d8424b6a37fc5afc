package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.ScrollingLayoutManager;
import com.cydero.m95xiu.live.fruitgame.FruitGameResult;
import com.cydero.m95xiu.live.message.SpanMessage;

import java.util.List;

/**
 * Chat list adapter that also drives the unread-count label. atBottom records whether the list is
 * pinned to the newest message; while it is false, new messages raise the counter instead of
 * scrolling.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ScrollingLayoutManager.ScrollListener {
    private static final String     TAG                 = ChatMessageAdapter.class
                                                                .getName();

    private Context                 context;
    private List<SpanMessage>       messages;
    private RecyclerView            recyclerView;
    private TextView                unreadTextView;
    private LinearLayoutManager     layoutManager;
    private LayoutInflater          inflater;
    private boolean                 atBottom            = true;
    private boolean                 hasRemovedFirst;

    private int                     newMessageCount;

    // -1: refresh the unread count, 0: reset and hide it, 1: count one more unread message
    Handler                         uiHandler           = new Handler() {
                                                            @Override
                                                            public void handleMessage(
                                                                    android.os.Message msg) {
                                                                String text = "";
                                                                int count = 0;
                                                                switch (msg.what) {
                                                                case -1:
                                                                    // Refreshing does not add to newMessageCount; it
                                                                    // only recomputes the shown number against how many
                                                                    // rows now sit below the last visible one.
                                                                    count = computeUnreadCount(newMessageCount);
                                                                    text = count
                                                                            + "条新消息";
                                                                    unreadTextView
                                                                            .setText(text);
                                                                    break;
                                                                case 0:
                                                                    // Resetting the counter here means the next unread
                                                                    // message starts again at 1.
                                                                    newMessageCount = 0;
                                                                    if (unreadTextView
                                                                            .isShown()) {
                                                                        unreadTextView
                                                                                .setVisibility(View.INVISIBLE);
                                                                    }
                                                                    break;
                                                                case 1:
                                                                    ++newMessageCount;
                                                                    count = computeUnreadCount(newMessageCount);
                                                                    text = count
                                                                            + "条新消息";
                                                                    unreadTextView
                                                                            .setText(text);
                                                                    if (!unreadTextView
                                                                            .isShown()) {
                                                                        unreadTextView
                                                                                .setVisibility(View.VISIBLE);
                                                                    }
                                                                    break;
                                                                }
                                                            };
                                                        };

    public ChatMessageAdapter(Context context, List<SpanMessage> messages,
            View container) {
        this.context = context;
        this.messages = messages;
        recyclerView = (RecyclerView) container
                .findViewById(R.id.rv_recyclerview);

        unreadTextView = (TextView) container.findViewById(R.id.tv_unread);
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        inflater = LayoutInflater.from(context);

        unreadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom(true);
            }
        });
    }

    public void showLatestOrNotify() {
        // The no-argument call is made before the bottom check, so whatever it does happens in
        // both branches.
        notifyDataSetChanged();

        if (isAtBottom()) {
            scrollToBottom(true);
        } else {
            if (uiHandler != null) {
                Message msg = uiHandler.obtainMessage(-1);
                msg.sendToTarget();
            }
        }
    }

    public void addMessage(SpanMessage message) {
        messages.add(message);

        // Only appends to the list with no change notification; while not at the bottom it still
        // counts one unread message.
        if (!isAtBottom() && uiHandler != null) {
            Message msg = uiHandler.obtainMessage(1);
            msg.sendToTarget();
        }
    }

    public void removeFirstMessage() {
        messages.remove(0);
    }

    public void insertMessage(SpanMessage message) {

        // The bottom state is read before the list grows, so the decision reflects where the user
        // was when the message arrived.
        boolean atBottom = isAtBottom();

        // Called with the old size, which is the index the new message takes once it is appended
        // below.
        notifyItemInserted(messages.size());

        messages.add(message);

        if (atBottom) {
            scrollToBottom(true);
        } else if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage(1);
            msg.sendToTarget();
        }
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void removeFirstAndNotify() {
        // Removes from the data first, then reports index 0, so list and view stay in step.
        messages.remove(0);

        notifyItemRemoved(0);

        if (!hasRemovedFirst) {
            hasRemovedFirst = true;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onScrolled(int dy) {
        if (dy == 0) {
            atBottom = isLastItemVisible();
            if (atBottom) {
                scrollToBottom(false);
            } else if (uiHandler != null) {
                Message msg = uiHandler.obtainMessage(-1);
                msg.sendToTarget();
            }
        } else if (dy == 1 || dy == 2) {
            atBottom = false;
        }
    }

    /**
     * Always clears the unread label and marks the list as at the bottom; pass false when the view
     * is already there, to skip a second scroll.
     */
    public void scrollToBottom(boolean needRecyclerViewScroll) {
        if (uiHandler != null) {
            Message msg = uiHandler.obtainMessage(0);
            msg.sendToTarget();
        }

        atBottom = true;

        if (needRecyclerViewScroll) {
            // With an empty list this passes -1.
            layoutManager.scrollToPosition(getItemCount() - 1);
        }
    }

    public boolean isAtBottom() {
        return atBottom;
    }

    private boolean isLastItemVisible() {
        return layoutManager.findLastVisibleItemPosition() >= layoutManager
                .getItemCount() - 1;
    }

    /**
     * Clamps the unread number to the rows below the last visible one. Example: 40 rows, last
     * visible index 30 gives 10; with 25 new messages it shows 10. The result is forced into
     * 1..50, so the label never reads 0.
     */
    private int computeUnreadCount(int newMsgCount) {

        int visibleUnreadCount = layoutManager.getItemCount()
                - layoutManager.findLastVisibleItemPosition();

        int finalCount = Math.min(visibleUnreadCount, newMsgCount);

        // Kept within 1..50
        if (finalCount >= 51) {
            finalCount = 50;
        } else if (finalCount <= 0) {
            finalCount = 1;
        }

        return finalCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Which fields exist depends on the view type given at creation; each case below uses only
        // the fields its holder found.
        ChatMessageHolder messageHolder = (ChatMessageHolder) holder;

        SpanMessage message = messages.get(position);

        messageHolder.message = message;

        switch (messageHolder.viewType) {

        case 1:
            // Unselected type-1 messages leave the old sign and count in a recycled holder.
            if (message.isSelected) {
                messageHolder.signText.setText(message.contentText);
                messageHolder.nameText.setText(message.count + "");
            }
            break;

        case 2:
            messageHolder.nameText.setText(message.extraText);
            messageHolder.nameText.setCompoundDrawables(null, message.icon,
                    null, null);
            messageHolder.nameText.setOnClickListener(message.clickListener);
            break;

        case 3:
            messageHolder.titleText
                    .setText(TextUtils.isEmpty(message.label) ? ""
                            : message.label);
            break;

        case 4:
            // Type 4 expects the span extra to be a FruitGameResult (the data is the fruit drawn);
            // other data here fails the cast.
            FruitGameResult beans = (FruitGameResult) message.span.getExtra();
            if (beans == null || beans.getWinnersCount() == 0
                    || TextUtils.isEmpty(beans.getNicknameList())) {
                // No winners, or an empty name list, hides both the divider and the winners line.
                messageHolder.dividerView.setVisibility(View.GONE);
                messageHolder.winnersText.setVisibility(View.GONE);
            } else {
                messageHolder.dividerView.setVisibility(View.VISIBLE);
                messageHolder.winnersText.setText(message.nickText);
                messageHolder.winnersText.setVisibility(View.VISIBLE);
            }

            messageHolder.titleText
                    .setText(TextUtils.isEmpty(message.label) ? ""
                            : message.label);
            break;

        default:
            break;
        }

        messageHolder.contentText.setText(message.text);
        // Needed so clickable spans in the message text respond to taps.
        messageHolder.contentText.setMovementMethod(LinkMovementMethod
                .getInstance());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types outside 1..5, including 0, use the base layout.
        int layoutRes = R.layout.item_chat_msg_0;
        switch (viewType) {
        case 1:
            layoutRes = R.layout.item_chat_msg_1;
            break;

        case 2:
            layoutRes = R.layout.item_chat_msg_2;
            break;

        case 3:
            layoutRes = R.layout.item_chat_msg_3;
            break;

        case 4:
            layoutRes = R.layout.item_chat_msg_4;
            break;

        case 5:
            layoutRes = R.layout.item_chat_msg_5;
            break;
        default:
            layoutRes = R.layout.item_chat_msg_0;
            break;
        }

        View v = inflater.inflate(layoutRes, parent, false);

        return new ChatMessageHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The message's sortOrder doubles as the view type, so it must be one of the values
        // handled above.
        return messages.get(position).sortOrder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Drops pending label updates and turns all later unread notices into no-ops.
     */
    public void release() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    class ChatMessageHolder extends RecyclerView.ViewHolder {

        public int viewType;
        public TextView signText;
        public TextView nameText;
        public TextView contentText;
        public View dividerView;
        public TextView winnersText;
        public TextView titleText;
        public RelativeLayout rootLayout;
        public SpanMessage message;
        public ChatMessageHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            contentText = (TextView) itemView.findViewById(R.id.tv_chat);

            switch (viewType) {
            case 1:
                signText = (TextView) itemView.findViewById(R.id.tv_sign);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                break;
            case 2:
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                break;
            case 3:
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                break;
            case 4:
                // Type 4 takes its content text from its own view instead of tv_chat.
                contentText = (TextView) itemView.findViewById(R.id.tv_chat_rs);
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                winnersText = (TextView) itemView
                        .findViewById(R.id.tv_chat_winers);
                dividerView = itemView.findViewById(R.id.v_divider_rs);
                break;
            default:
                break;
            }
        }
    }
}
