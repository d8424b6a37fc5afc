/*
 * Turns typed room payloads into styled chat lines for a live-room chat list. dispatchMessage runs
 * on AndroidUtils.cachedThreadPool, wraps an empty SpannableStringBuilder in a SpanMessage, and
 * picks a formatter from the payload's type code. Each formatter appends plain text, colored or
 * clickable spans and image spans, and may also set the message's sortOrder, label, icon, count,
 * contentText, extraText or nickText. Most formatters share appendUserName, which in turn calls
 * buildBadgeIcons, to render a user's icons and name. The activity, click listener and callback
 * are held only through weak references and are read again at each use. Static helpers at the end
 * rewrite <b>, <g> and custom font tags in raw strings.
 */
package com.cydero.m95xiu.live.level;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.RoomBaseFragmentActivity;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BadgeIconBean;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.fruitgame.FruitTypes;
import com.cydero.m95xiu.live.fruitgame.FruitGameResult;
import com.cydero.m95xiu.live.fruitgame.GameUser;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.message.SpanMessage;
import com.cydero.m95xiu.live.message.TaggedClickListener;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.FamilyBadgeMessage;
import com.cydero.m95xiu.live.model.GameMessage;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.GiftRankTracker;
import com.cydero.m95xiu.live.model.KickTalkMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.RedEnvelopeMessage;
import com.cydero.m95xiu.live.model.SenderInfo;
import com.cydero.m95xiu.live.model.SysBroadcastMessage;
import com.cydero.m95xiu.live.model.TradeInfo;
import com.cydero.m95xiu.live.model.TransferRecord;
import com.cydero.m95xiu.live.model.TypedPayload;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ExpressionUtil;
import com.cydero.m95xiu.util.UiConstants;

import java.lang.ref.WeakReference;

/**
 * Builds span message which will be displayed in chat list
 */
public class ChatMessageBuilder {

    /**
     * Gives the current anchor through getAnchor() and the live controller used for gift-rank
     * lookups. It is held weakly, so a queued build does not keep a finished activity reachable.
     * dispatchMessage drops the payload once the reference has been cleared.
     */
    private WeakReference<RoomBaseFragmentActivity> activity;

    /**
     * Click handler given to every clickable span and TaggedClickListener built here. It is read
     * with listener.get() at each use, so once it has been collected the spans receive null
     * instead.
     */
    private WeakReference<View.OnClickListener> listener;

    /**
     * Receiver of finished messages. If it has been collected by the time a build ends, the
     * finished message is discarded without notice.
     */
    private WeakReference<ChatMessageBuilder.MessageCallback> callback;

    /**
     * Called once for each built message whose text is non-empty. The call comes from inside the
     * task submitted to AndroidUtils.cachedThreadPool, so it runs on whatever thread that executor
     * supplies rather than on the caller's thread.
     */
    public static interface MessageCallback {
        void addPendingMessage(SpanMessage message);
    }

    /**
     * Each argument is wrapped in its own WeakReference. The caller must keep strong references
     * elsewhere, or later builds will find the activity, listener or callback gone.
     */
    public ChatMessageBuilder(RoomBaseFragmentActivity activity,
            View.OnClickListener listener, MessageCallback callback) {
        this.activity = new WeakReference<RoomBaseFragmentActivity>(activity);
        this.listener = new WeakReference<View.OnClickListener>(listener);
        this.callback = new WeakReference<MessageCallback>(callback);
    }

    /**
     * build siu message as {@link TypedPayload} to {@link SpanMessage}, use
     * callback to get notified
     * 
     * @param payload
     */
    public void dispatchMessage(final TypedPayload payload) {
        // Submits all work to the pool and returns at once. Checks on the payload and the activity
        // are therefore made when the task runs, not when dispatchMessage is called.
        AndroidUtils.cachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                // A null payload, or an activity that has already been collected, ends the task
                // before any SpanMessage is created. Nothing is delivered to the callback in that
                // case.
                if (payload == null || activity.get() == null) return;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The new builder is handed to SpanMessage here. Formatters below receive either
                // this builder directly or the SpanMessage, and work on its text field.
                SpanMessage msg = new SpanMessage(payload, builder);

                // Each case casts getData() to the class its type code is expected to carry. A
                // payload whose data is of another class makes the cast throw inside the task.
                // Type codes not listed fall through to default, leave the text empty, and so are
                // dropped by the emptiness check at the end.
                switch (payload.getType()) {
                // 系统消息
                case -4:
                    appendSystemMessage(builder, (SenderInfo) payload.getData());
                    break;
                // 游戏消息
                case -10:
                    appendDataMessage(msg, payload);
                    break;
                // 收到礼物成功消息
                case 3:
                // Types 3 and 28 share one layout. Both pass 3 as msgType, so appendUserName
                // renders them identically and adds no badge images.
                case 28:
                    appendGiftMessage(3, msg, (GiftMessage) payload.getData());
                    break;
                // 出现水果游戏赠送
                case 26:
                    // Unlike the other gift cases, this one receives only the builder, so it never
                    // sets sortOrder, count or icon fields on the message.
                    appendFruitGiftMessage(26, builder,
                            (GiftMessage) payload.getData());
                    break;
                // 有水果游戏结果
                case -12:
                    // The player comes from getData() and the round result from getExtra(). Both
                    // must be present, or appendFruitResult leaves the text empty.
                    appendFruitResult(msg, (GameUser) payload.getData(),
                            (FruitGameResult) payload.getExtra());
                    break;
                // 进房消息
                case 2:
                    // Passes msgType 2. That is the only type for which appendUserName adds badge
                    // images and a number badge, and for which buildBadgeIcons skips the rank and
                    // role icons.
                    appendEnterMessage(msg, 2, (UserInfo2) payload.getData());
                    break;
                case 31:
                    appendGiftMessageWithLevel(31, msg,
                            (GiftMessage) payload.getData());
                    break;
                case 4:// 说话
                    appendSpeakMessage(4, builder,
                            (ChatEvent) payload.getData());
                    break;
                case 5:// 踢人
                    appendKickMessage(5, builder,
                            (KickTalkMessage) payload.getData());
                    break;
                case 6:// 禁言
                    appendMuteMessage(6, builder,
                            (KickTalkMessage) payload.getData());
                    break;
                case 7:// 解除禁言
                    appendUnmuteMessage(7, builder,
                            (KickTalkMessage) payload.getData());
                    break;
                case 8:// 抢座
                    appendSeatMessage(8, builder,
                            (TransferRecord) payload.getData());
                    break;
                case 9:// 指定管理
                    appendSetManagerMessage(9, builder,
                            (OperationMessage) payload.getData());
                    break;
                case 10:// 解除管理
                    appendRemoveManagerMessage(10, builder,
                            (SysBroadcastMessage) payload.getData());
                    break;
                case 11:// 系统消息
                    // Types 11 and 12 both reach appendTitleMessage. Its layout is chosen by the
                    // LiveChatMessage's own getType(), not by this payload type.
                    appendTitleMessage(msg, payload);
                    break;
                case 12:// 系统消息
                    appendTitleMessage(msg, payload);
                    break;
                case 16:// 点歌
                    appendSongRequestMessage(16, builder,
                            (TradeInfo) payload.getData());
                    break;
                case 44:// 红包
                    appendRedPacketMessage(44, builder,
                            (RedEnvelopeMessage) payload.getData());
                    break;
                case 45:// 红包拆红包
                    appendRedPacketOpenMessage(45, builder,
                            (RedEnvelopeMessage) payload.getData());
                    break;
                // 帮会集结令
                case 34:
                    appendRallyMessage(34, builder,
                            (FamilyBadgeMessage) payload.getData());
                    break;
                default:
                    break;
                }

                // Formatters that returned early leave msg.text empty, so their payloads are never
                // passed on. Delivery therefore depends on the text alone, not on fields such as
                // sortOrder that a formatter may have set before bailing out.
                if (callback.get() != null && !TextUtils.isEmpty(msg.text)) {
                    callback.get().addPendingMessage(msg);
                }
            }
        });
    }

    /*
     * system message with user information
     */

    /**
     * 送礼物时聊天消息广播
     */
    private void appendGiftMessage(int msgType, SpanMessage span, GiftMessage giftMessage) {
        // A missing message, sender or application instance returns before span is touched. The
        // text stays empty, so dispatchMessage drops the message.
        if (giftMessage == null || giftMessage.getSender() == null
                || LokApp.getInstance() == null) {
            return;
        }
        // sortOrder 1 and isSelected mark gift lines. Because isSelected is set to true here,
        // builderTemp below always resolves to contentText, so the gift icon goes there and not
        // into text.
        span.sortOrder = 1;
        span.isSelected = true;
        span.contentText = new SpannableStringBuilder();
        SpannableStringBuilder builder = span.text;
        // msgType is always 3 when this is reached from dispatchMessage, so the sender is rendered
        // without badge images. buildBadgeIcons still adds rank and role icons.
        appendUserName(msgType, builder, giftMessage.getSender());
        // A red-packet gift id is worded as a red packet handed out in the receiver's room
        // ("在 … 的直播间派发"). Any other id is worded as a plain gift to the receiver. The closing
        // "即将开抢" further down uses the same test.
        if (GiftManager.getInstance().getRedpacketGifts().containsKey(giftMessage.getGiftId())) {
            builder.append("\n在 ");
            appendUserName(msgType, builder, giftMessage.getReciever());
            builder.append("的直播间派发 ");
        } else {
            builder.append("\n送给 ");
            appendUserName(msgType, builder, giftMessage.getReciever());
        }
        // The gift name shown in text is the one carried by the message itself. It stays even when
        // GiftManager has no entry for the id.
        builder.append(SpanHelper.coloredText(LokApp.getInstance(), giftMessage.getGiftName(),
                R.color.live_chat_good_color));
        SpannableStringBuilder builderTemp = span.isSelected ? span.contentText
                : builder;

        // Catalog data from GiftManager supplies both extraText, which holds the catalog's name,
        // and the icon. An unknown id leaves both unset, while the line still shows the name and
        // the count.
        GiftBean giftBean = GiftManager.getInstance().getGiftBean(giftMessage.getGiftId());
        if (giftBean != null) {
            span.extraText = new SpannableStringBuilder(giftBean.getGiftName());
            SpannableString icon = SpanHelper.urlImageSpan(LokApp.getInstance(),
                    giftBean.getGiftImage(), UiConstants.giftMessageIconSize,
                    R.drawable.show_result_gift_default, true);
            // urlImageSpan may return null; in that case nothing is added to contentText for the
            // icon.
            if (icon != null) {
                builderTemp.append(icon);
            }
        }

        if (span.isSelected) {
            // The count is also stored as a number, separately from the "x" text appended next, so
            // the list can read it without parsing.
            span.count = giftMessage.getGiftCount();
        }

        // For example, a count of 5 appends "x5" sized by text_size_14sp. This goes into text, not
        // contentText.
        builder.append(SpanHelper.sizedText(LokApp.getInstance(),
                "x" + giftMessage.getGiftCount(), R.dimen.text_size_14sp));
        if (GiftManager.getInstance().getRedpacketGifts().containsKey(giftMessage.getGiftId())) {
            builder.append("，即将开抢！");
        }
    }

    /**
     * 送礼物消息，接收者不是当前主播时昵称不可点击
     */
    private void appendGiftMessageWithLevel(int msgType,
            SpanMessage span, GiftMessage giftMessage) {
        // The activity is needed here to compare the receiver with the current room's anchor id.
        // If it is gone, nothing is built.
        RoomBaseFragmentActivity activity = this.activity.get();
        if (activity == null || giftMessage == null || giftMessage.getSender() == null
                || LokApp.getInstance() == null) {
            return;
        }
        span.sortOrder = 1;
        span.isSelected = true;
        span.contentText = new SpannableStringBuilder();
        SpannableStringBuilder builder = span.text;
        // If the receiver is absent or is this room's anchor, both names go through appendUserName
        // and become clickable spans. A null receiver is skipped there, so the line reads as the
        // sender, the "送给 " wording, then the gift. Any other receiver takes the else branch,
        // where both nicknames are only colored.
        if (giftMessage.getReciever() == null
                || giftMessage.getReciever().getUserId() == activity.getAnchor().anchorId) {
            appendUserName(msgType, builder, giftMessage.getSender());
            builder.append("\n送给 ");
            appendUserName(msgType, builder, giftMessage.getReciever());
        } else {
            if (giftMessage.getSender() != null) {
                // VIP levels 1, 2 and 3 map to the vip, svip and dvip colors. Any other value uses
                // the normal-user color. These match the colors appendUserName uses, but here the
                // span is not clickable.
                switch (giftMessage.getSender().getVipLevel()) {
                case 1:
                    builder.append(SpanHelper.coloredText(LokApp.getInstance(), giftMessage
                            .getSender().getNickname(), R.color.live_chat_vip_user_color));
                    break;
                case 2:
                    builder.append(SpanHelper.coloredText(LokApp.getInstance(), giftMessage
                            .getSender().getNickname(), R.color.live_chat_svip_user_color));
                    break;
                case 3:
                    builder.append(SpanHelper.coloredText(LokApp.getInstance(), giftMessage
                            .getSender().getNickname(), R.color.live_chat_dvip_user_color));
                    break;
                default:
                    builder.append(SpanHelper.coloredText(LokApp.getInstance(), giftMessage
                            .getSender().getNickname(), R.color.live_chat_normal_user_color));
                    break;
                }
            }
            builder.append("\n送给 ");
            if (giftMessage.getReciever() != null) {
                // The receiver is always drawn in the anchor color here, even though it is not
                // this room's anchor. A trailing space separates it from the gift name.
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), giftMessage
                        .getReciever().getNickname(), R.color.live_chat_anchor_color));
                builder.append(" ");
            }
        }
        builder.append(SpanHelper.coloredText(LokApp.getInstance(), giftMessage.getGiftName(),
                R.color.live_chat_good_color));
        // Same as the plain gift layout: isSelected is true, so the icon goes into contentText.
        // This variant uses the UiConstants.levelGiftMessageIconSize size instead of giftMessageIconSize.
        SpannableStringBuilder builderTemp = span.isSelected ? span.contentText
                : builder;

        // Icon size comes from levelGiftMessageIconSize. extraText and count are filled exactly as
        // in appendGiftMessage.
        GiftBean giftBean = GiftManager.getInstance().getGiftBean(giftMessage.getGiftId());
        if (giftBean != null) {
            span.extraText = new SpannableStringBuilder(giftBean.getGiftName());
            SpannableString icon = SpanHelper.urlImageSpan(LokApp.getInstance(),
                    giftBean.getGiftImage(), UiConstants.levelGiftMessageIconSize,
                    R.drawable.show_result_gift_default, true);
            if (icon != null) {
                builderTemp.append(icon);
            }
        }

        if (span.isSelected) {
            span.count = giftMessage.getGiftCount();
        }

        // The count is colored rather than resized, and has a trailing space. For example, 10
        // gives "x10 ". There is no red-packet wording in this variant.
        builder.append(SpanHelper.coloredText(LokApp.getInstance(), "x"
                + giftMessage.getGiftCount() + " ", R.color.live_chat_good_color));
    }

    /**
     * 送出小苹果
     * 
     * @param builder
     * @param giftMessage
     */
    private void appendFruitGiftMessage(int msgType,
            SpannableStringBuilder builder, GiftMessage giftMessage) {
        // Only a missing message or sender stops the build. The application instance is not
        // checked here, unlike most other formatters.
        if (giftMessage == null || giftMessage.getSender() == null) {
            return;
        }

        // The gift name "小苹果" and the icon ic_live_free_gift are fixed. The message's gift id and
        // name are not read; only the sender and the count come from it.
        appendUserName(msgType, builder, giftMessage.getSender());
        builder.append("送出 ");

        builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                "小苹果", R.color.live_chat_good_color));
        // The icon is a local drawable drawn as a square of giftIconSize on each side.
        builder.append(SpanHelper
                .sizedImageSpan(LokApp.getInstance(), R.drawable.ic_live_free_gift,
                        UiConstants.giftIconSize, UiConstants.giftIconSize));
        builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                "x" + giftMessage.getGiftCount() + " ",
                R.color.live_chat_good_color));
    }

    private void appendSpeakMessage(int msgType,
            SpannableStringBuilder builder, ChatEvent event) {
        // Nothing is appended without an event and a sender, so the message is dropped. With a
        // receiver the line reads sender, "对 ", receiver, then "说：" and the content. Without one,
        // the receiver part is left out.
        if (event != null && event.getSender() != null) {
            appendUserName(msgType, builder, event.getSender());
            if (event.getReceiver() != null) {
                builder.append("对 ");
                appendUserName(msgType, builder, event.getReceiver());
            }
            builder.append("说：");
            // Senders with knight type 1 or 2, or whom ManGodChecker marks, get their content
            // recolored with live_chat_app_knigth. Everyone else's converted content is appended
            // as returned.
            if (event.getSender().getKnightType() == 1
                    || event.getSender().getKnightType() == 2
                    || ManGodChecker.isManGod(event.getSender()
                            .getUserId())) {
                // ExpressionUtil is given a freshly created TextView each time, built from the
                // application context.
                SpannableString spText = ExpressionUtil.toSpannable(
                        LokApp.getInstance(), new TextView(LokApp.getInstance()),
                        event.getContent());
                builder.append(SpanHelper.applyColor(
                        LokApp.getInstance(), spText,
                        R.color.live_chat_app_knigth));
            } else {
                builder.append(ExpressionUtil.toSpannable(LokApp.getInstance(),
                        new TextView(LokApp.getInstance()), event.getContent()));
            }
        }
    }

    /**
     * Kick, mute and unmute share one shape. The sender is written first, and only when a receiver
     * exists are the action words and the receiver added. A message without a receiver shows the
     * sender's name alone.
     */
    private void appendKickMessage(int msgType,
            SpannableStringBuilder builder, KickTalkMessage msg) {
        if (msg == null || msg.getSender() == null || LokApp.getInstance() == null) {
            return;
        }
        appendUserName(msgType, builder, msg.getSender());
        if (msg.getReceiver() != null) {
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "将",
                    R.color.live_chat_app_auto));
            appendUserName(msgType, builder, msg.getReceiver());
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "踢出房间半小时",
                    R.color.live_chat_app_auto));
        }
    }

    /**
     * Same layout as the kick line; only the colored wording differs.
     */
    private void appendMuteMessage(int msgType,
            SpannableStringBuilder builder, KickTalkMessage msg) {
        if (msg == null || msg.getSender() == null || LokApp.getInstance() == null) {
            return;
        }
        appendUserName(msgType, builder, msg.getSender());
        if (msg.getReceiver() != null) {
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "将",
                    R.color.live_chat_app_auto));
            appendUserName(msgType, builder, msg.getReceiver());
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "禁言半小时",
                    R.color.live_chat_app_auto));
        }
    }

    /**
     * Same layout as the kick line; the receiver sits between the two colored fragments.
     */
    private void appendUnmuteMessage(int msgType,
            SpannableStringBuilder builder, KickTalkMessage msg) {
        if (msg == null || msg.getSender() == null || LokApp.getInstance() == null) {
            return;
        }
        appendUserName(msgType, builder, msg.getSender());
        if (msg.getReceiver() != null) {
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "解除对",
                    R.color.live_chat_app_auto));
            appendUserName(msgType, builder, msg.getReceiver());
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "的禁言",
                    R.color.live_chat_app_auto));
        }
    }

    private void appendSeatMessage(int msgType,
            SpannableStringBuilder builder, TransferRecord msg) {
        if (msg == null || msg.getSender() == null || LokApp.getInstance() == null) {
            return;
        }
        appendUserName(msgType, builder, msg.getSender());
        // Only a times value of exactly 1 uses the paid-seat sentence. For example, with an amount
        // of 500 the line reads sender, "用", "500", "秀币", "抢下了", receiver, "的座位". Times 1 with no
        // receiver leaves just the sender's name. Any other times value appends "抢到一个座位".
        if (msg.getTimes() == 1) {
            if (msg.getReceiver() != null) {
                builder.append("用");
                // The amount is turned into text by concatenating it with an empty string and is
                // not formatted further.
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        msg.getAmount() + "",
                        R.color.live_chat_good_color));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "秀币",
                        R.color.live_chat_good_color));
                builder.append("抢下了");
                appendUserName(msgType, builder, msg.getReceiver());
                builder.append("的座位");
            }
        } else {
            builder.append("抢到一个座位");
        }
    }

    private void appendSetManagerMessage(int msgType,
            SpannableStringBuilder builder, OperationMessage msg) {
        if (msg == null || msg.getSender() == null || LokApp.getInstance() == null) {
            return;
        }
        appendUserName(msgType, builder, msg.getSender());
        if (msg.getReceiver() != null) {
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "将",
                    R.color.live_chat_app_auto));
            appendUserName(msgType, builder, msg.getReceiver());
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "指定为管理",
                    R.color.live_chat_app_auto));
            // The red explanatory note is added only when the new manager is the logged-in user,
            // as reported by AppPreferences.isCurrentUser.
            if (AppPreferences.isCurrentUser(msg.getReceiver().getUserId())) {
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "(管理拥有踢人/禁言权限，让心爱的主播免受骚扰)",
                        R.color.red));
            }
        }
    }

    private void appendRemoveManagerMessage(int msgType,
            SpannableStringBuilder builder, SysBroadcastMessage msg) {
        // Same sender/receiver pattern as the other admin lines. The wording is built from "解除"
        // and "的管理身份".
        if (msg == null || msg.getSender() == null || LokApp.getInstance() == null) {
            return;
        }
        appendUserName(msgType, builder, msg.getSender());
        if (msg.getReceiver() != null) {
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "解除",
                    R.color.live_chat_app_auto));
            appendUserName(msgType, builder, msg.getReceiver());
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "的管理身份",
                    R.color.live_chat_app_auto));
        }
    }

    /**
     * 大喇叭 红包 活动消息 PK胜利 系统消息
     */
    private void appendTitleMessage(SpanMessage span, final TypedPayload payload) {
        // The activity, the payload and the application instance must all be present, since
        // several branches compare the target with the anchor id. If any is missing, the text
        // stays empty and the message is dropped.
        final RoomBaseFragmentActivity activity = this.activity.get();
        if (activity == null || payload == null || LokApp.getInstance() == null) {
            return;
        }
        // The layout is chosen from the LiveChatMessage's own type code. Codes other than 11 to 14
        // use the generic system layout in default.
        LiveChatMessage msg = (LiveChatMessage) payload.getData();
        if (msg == null) {
            return;
        }
        SpannableStringBuilder builder = span.text;
        switch (msg.getType()) {
        case 12:// 红包
            Log.i("bqt", "++++++红包");
            // Every branch of this switch sets sortOrder to 3 and sets a label from string
            // resources, so title lines sort together.
            span.sortOrder = 3;
            span.label = LokApp.getInstance().getResources().getString(R.string.live_public_chat_title_hbcm);
            // The sentence is first assembled as one plain string, so that it can be added as a
            // single clickable span. A missing sender or target leaves an empty gap in the
            // wording, but the rest is still built.
            StringBuffer tv = new StringBuffer();
            if (msg.getSender() != null) {
                tv.append(msg.getSender().getNickname());
            }
            tv.append(" 在 ");
            if (msg.getTarget() != null) {
                tv.append(msg.getTarget().getNickname());
            }
            tv.append(" 的直播间派发了");
            tv.append(msg.getPrizeName());
            tv.append("x" + msg.getPrizeCount());
            // 如果当前没在对应的直播间(根据userId),则消息可以点击进入直播间
            Log.i("bqt", "++++++红包" + (msg.getTarget() != null ? msg.getTarget().getUserId() : "null")
                    + "--" + activity.getAnchor().anchorId);
            // Targets are compared by user id with this room's anchor. A line about another room
            // gets two clickable parts, the sentence and "去围观", and both carry the target as their
            // tag. A line about this room, or with no target, is appended as one uncolored string.
            if (msg.getTarget() != null
                    && msg.getTarget().getUserId() != activity.getAnchor().anchorId) {
                // setAction writes onto the target object held by the payload. That same object
                // becomes the tag of the clickable spans, so the click handler receives the action
                // along with the user.
                msg.getTarget().setAction("95xiu_jum_to_room");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        tv.toString(),
                        R.color.live_chat_title_full_jump, listener.get(),
                        msg.getTarget(), true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "，", R.color.live_chat_title_full_jump));
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        "去围观",
                        R.color.live_chat_title_full_jump, listener.get(),
                        msg.getTarget(), true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        " >>", R.color.live_chat_title_full_jump));
            } else {
                Log.i("bqt", "++++++红包，本直播间");
                builder.append(tv.append("，").append("去围观 >>").toString());
            }
            break;
        case 11:// 大喇叭
            span.sortOrder = 3;
            span.label = LokApp.getInstance().getResources()
                    .getString(R.string.live_public_chat_title_yhhh);
            if (msg.getSender() != null) {
                builder.append(msg.getSender().getNickname());
            }
            builder.append(" 喊话 : ");
            // The shouted text is converted with a null view, unlike appendSpeakMessage, which
            // passes a new TextView.
            builder.append(ExpressionUtil.toSpannable(LokApp.getInstance(),
                    null, msg.getText()));
            if (msg.getTarget() != null) {
                // The origin note is added whenever a target exists, even when it is this room.
                // Only the "去看看" link depends on the anchor comparison.
                builder.append("(来自 " + msg.getTarget().getNickname() + " 主播的直播间)");
            }
            builder.append("，");
            if (msg.getTarget() != null
                    && msg.getTarget().getUserId() != activity.getAnchor().anchorId) {
                msg.getTarget().setAction("95xiu_jum_to_room");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        "去看看",
                        R.color.live_chat_title_jump, listener.get(),
                        msg.getTarget(), true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        " >>",
                        R.color.live_chat_title_jump));
            } else {
                builder.append("去看看 >>");
            }
            break;
        case 14:// PK胜利
            span.sortOrder = 3;
            span.label = LokApp.getInstance().getResources().getString(R.string.live_public_chat_title_xtxx);
            // The room-jump action is set before the branch. It is set even for this room, where
            // the target is not attached to any span.
            if (msg.getTarget() != null) {
                msg.getTarget().setAction("95xiu_jum_to_room");
            }
            StringBuffer name = new StringBuffer();
            name.append("恭喜“");
            if (msg.getTarget() != null) {
                name.append(msg.getTarget().getNickname());
            }
            name.append("”在与“");
            // A missing opponent name leaves empty quotes. Reward is appended as it stands: a
            // reward of 1000 ends the sentence with "获得1000秀币奖励".
            if (!TextUtils.isEmpty(msg.getOpponentName())) {
                name.append(msg.getOpponentName());
            }
            name.append("”的PK活动中取得胜利，获得");
            name.append(msg.getReward());
            name.append("秀币奖励");
            // Another room's win becomes clickable text in the full-jump color, like the
            // red-packet line. This room's win is drawn in the auto color with nothing clickable,
            // though the same "去围观 >>" words appear.
            if (msg.getTarget() != null
                    && msg.getTarget().getUserId() != activity.getAnchor().anchorId) {
                AppLog.info("bqt", "其他直播间PK胜利++++++");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        name.toString(),
                        R.color.live_chat_title_full_jump, listener.get(),
                        msg.getTarget(), true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "，",
                        R.color.live_chat_title_full_jump));
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        "去围观",
                        R.color.live_chat_title_full_jump, listener.get(),
                        msg.getTarget(), true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        " >>",
                        R.color.live_chat_title_full_jump));
            } else {
                AppLog.info("bqt", "本直播间PK胜利++++++");
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        name.toString(), R.color.live_chat_app_auto));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "，", R.color.live_chat_app_auto));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "去围观", R.color.live_chat_app_auto));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        " >>", R.color.live_chat_app_auto));
            }
            break;
        case 13:// 活动消息
            span.sortOrder = 3;
            span.label = LokApp.getInstance().getResources()
                    .getString(R.string.live_public_chat_title_hdxx);
            // The activity text is always appended first. Only subtypes 1 and 3 add a link after
            // it; any other subtype leaves just the text under this branch's label.
            builder.append(msg.getText());
            switch (msg.getSubType()) {
            case 1:// 充值
                // A blank UserInfo2 is created when the message has no target, so that the link
                // always has a tag object to carry the action. This also stores the new object
                // back on the message.
                if (msg.getTarget() == null) {
                    msg.setTarget(new UserInfo2());
                }
                msg.getTarget().setAction("95xiu_charge");
                builder.append("，");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        "去充值",
                        R.color.live_chat_title_jump, listener.get(),
                        msg.getTarget(), true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        " >>",
                        R.color.live_chat_title_jump));
                break;
            case 3:// 夺宝
                // Subtype 3 replaces the label set just above with the system-message label. The
                // link is then built the same way as for subtype 1, with a different action
                // string.
                span.label = LokApp.getInstance().getResources()
                        .getString(R.string.live_public_chat_title_xtxx);
                if (msg.getTarget() == null) {
                    msg.setTarget(new UserInfo2());
                }
                msg.getTarget().setAction(
                        "95xiu_jum_to_treasure");
                builder.append("，");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        "去夺宝",
                        R.color.live_chat_title_jump, listener.get(),
                        msg.getTarget(), true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        " >>",
                        R.color.live_chat_title_jump));
                break;
            default:
                break;
            }
            break;
        default:// 系统消息
            span.sortOrder = 3;
            span.label = LokApp.getInstance().getResources()
                    .getString(R.string.live_public_chat_title_xtxx);
            // 如果当前没在对应的直播间(根据userId),则消息可以点击进入直播间
            if (msg.getTarget() != null
                    && msg.getTarget().getUserId() != activity.getAnchor().anchorId) {
                msg.getTarget().setAction("95xiu_jum_to_room");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        msg.getText(),
                        R.color.live_chat_can_click, listener.get(),
                        msg.getTarget(), false));
            } else {
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        msg.getText(), R.color.live_chat_app_auto));
            }
            break;
        }
    }

    /**
     * 点了一首xxx 接受了xxx的点歌 拒绝了xxx的点歌
     * 
     * @param builder
     * @param tradeInfo
     */
    private void appendSongRequestMessage(int msgType,
            SpannableStringBuilder builder, TradeInfo tradeInfo) {
        // Only the sender is required. The receiver is optional for accept and reject lines.
        if (tradeInfo == null || tradeInfo.getSender() == null || LokApp.getInstance() == null) {
            return;
        }
        appendUserName(msgType, builder, tradeInfo.getSender());
        // Status 1 reads sender, "点了一首", then the song name in angle brackets, for example
        // "<Song>". Statuses 2 and 3 name the requester as the receiver. Any other status leaves
        // the sender's name alone.
        switch (tradeInfo.getStatus()) {
        case 1:// 点歌
            builder.append("点了一首");
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "<" + tradeInfo.getGoodsName() + ">",
                    R.color.live_chat_click));
            break;
        case 2:// 接受
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "接受了",
                    R.color.live_chat_app_auto));
            if (tradeInfo.getReceiver() != null) {
                appendUserName(msgType, builder, tradeInfo.getReceiver());
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "的点歌请求",
                        R.color.live_chat_app_auto));
            }
            break;
        case 3:// 拒绝
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    "拒绝了",
                    R.color.live_chat_app_auto));
            if (tradeInfo.getReceiver() != null) {
                appendUserName(msgType, builder, tradeInfo.getReceiver());
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "的点歌请求",
                        R.color.live_chat_app_auto));
            }
            break;
        default:
            break;
        }
    }

    private void appendRedPacketMessage(int msgType,
            SpannableStringBuilder builder, RedEnvelopeMessage msg) {
        // Only the message's content text is shown, in the auto color; sender fields are not read.
        // Empty content appends nothing, so the message is dropped.
        if (msg != null && !TextUtils.isEmpty(msg.getContent())
                && LokApp.getInstance() != null) {
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    msg.getContent(),
                    R.color.live_chat_app_auto));
        }
    }

    private void appendRedPacketOpenMessage(int msgType,
            SpannableStringBuilder builder, RedEnvelopeMessage msg) {
        // Unlike its neighbours, this method reads msg without checking it for null first. A
        // missing sender appends nothing.
        if (msg.getSender() != null) {
            builder.append("恭喜");
            appendUserName(msgType, builder, msg.getSender());
            builder.append("拆中红包");
            // Gold is turned into text by concatenation. For example, 88 shows "88" in the good
            // color between "拆中红包" and "秀币".
            builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                    msg.getGold() + "",
                    R.color.live_chat_good_color));
            builder.append("秀币");
        }
    }

    private void appendRallyMessage(int msgType,
            SpannableStringBuilder builder, FamilyBadgeMessage rally) {
        // Both the sender and the receiver are required. If either is missing, nothing is written
        // and the message is dropped.
        if (rally == null || rally.getSender() == null || rally.getReceiver() == null) {
            return;
        }
        appendUserName(msgType, builder, rally.getSender());
        builder.append(" 在 ");
        appendUserName(msgType, builder, rally.getReceiver());
        builder.append("的直播间发起帮会集结令，马上集结获取奖励");
    }

    /**
     * Only a null user stops the build. Entry lines default to sortOrder 5 and are raised to 2
     * when a known car is shown.
     */
    private void appendEnterMessage(SpanMessage span, int msgType, UserInfo2 user) {
        if (user == null) {
            return;
        }
        SpannableStringBuilder builder = span.text;
        span.sortOrder = 5;
        // A mysterious user gets fixed wording with no name, badges or car, so nothing in the line
        // is clickable.
        if (user.isMysterious()) {
            builder.append("一个神秘人悄悄的来了");
        } else {
            appendUserName(msgType, builder, user);
            builder.append(" 来了");
            // Only a positive car id is looked up in CarManager's car map. An id with no entry
            // keeps the plain "来了" line at sortOrder 5.
            if (user.getCarId() > 0) {
                CarBean carBean = CarManager.getInstance().getCarMap().get(user.getCarId());
                if (carBean != null) {
                    span.sortOrder = 2;
                    span.contentText = new SpannableStringBuilder();
                    span.extraText = new SpannableStringBuilder();
                    // A null holder leaves icon and isRead unset, while the description and click
                    // listener are still filled in.
                    SpanHelper.DrawableHolder holder = SpanHelper.loadCarDrawable(LokApp.getInstance(),
                            user.getCarId(), UiConstants.carIconWidth,
                            UiConstants.carIconHeight);
                    if (holder != null) {
                        // The holder's fallback flag is copied into isRead as it stands.
                        span.isRead = holder.fallback;
                        span.icon = holder.drawable;
                    }

                    span.extraText.append(SpanHelper.coloredText(LokApp.getInstance(),
                            carBean.getTab(),
                            R.color.live_chat_good_color));// 描述
                    // The click tag is a new UserInfo2 carrying only the car id and an action. The
                    // entering user's own data is not passed to the handler.
                    UserInfo2 info = new UserInfo2();// 点击查看座驾
                    info.setCarId(user.getCarId());
                    info.setAction("95xiu_car");
                    span.clickListener = new TaggedClickListener(listener.get(), info);
                }
            }
        }
    }

    /**
     * Appends, in order: badge images and a number badge (entry lines only), the icons from
     * buildBadgeIcons, a space, then the name as a clickable span. Every path ends with a
     * clickable name whose tag is the user, so the listener receives the user object. A null user
     * or builder appends nothing.
     */
    public void appendUserName(int msgType, SpannableStringBuilder builder,
            UserInfo2 userInfo) {
        if (userInfo == null || builder == null) {
            return;
        }

        if (msgType == 2
                && !TextUtils.isEmpty(userInfo.getBadgeIds())) {
            // Badge ids are comma-separated integers looked up in order in CarManager's badge map.
            // For example, "3,17" tries 3, then 17, skipping ids that have no entry. A non-numeric
            // piece makes Integer.valueOf throw, and nothing here catches it.
            String[] ids = userInfo.getBadgeIds().split(",");
            for (int i = 0; i < ids.length; i++) {
                BadgeIconBean bean = CarManager.getInstance().getBadgeIcons()
                        .get(Integer.valueOf(ids[i]));
                if (bean != null) {
                    SpannableString badgeBitmap = SpanHelper.urlImageSpan(LokApp.getInstance(),
                            bean.getLightIconUrl(),
                            UiConstants.badgeIconSize,
                            R.drawable.img_my_honor, false);
                    if (badgeBitmap != null) {
                        builder.append(badgeBitmap);
                    }
                }
            }
        }
        // For entry lines the good number is drawn as a numberBadge from the number's text. Other
        // types get the good_num icon from buildBadgeIcons instead.
        if (msgType == 2
                && userInfo.getGoodNumFlag() == 1) {
            SpannableString idBitmap = SpanHelper.numberBadge(
                    LokApp.getInstance(),
                    Integer.toString(userInfo.getGoodNumber()));
            if (idBitmap != null) {
                builder.append(idBitmap);
            }
        }
        builder.append(buildBadgeIcons(userInfo, msgType));
        builder.append(" ");
        // When the activity has been collected, or getAnchor() returns null, anchor stays null.
        // Every user then takes the else branch and is shown in the anchor color.
        RoomBaseFragmentActivity activity = this.activity.get();
        AnchorBean anchor = null;
        if (activity != null) {
            anchor = activity.getAnchor();
        }
        // Users other than the anchor get a color from their VIP level (1, 2, 3 or anything else)
        // and a name from getDisplayName. Only this branch can show "我" in place of a nickname.
        if (anchor != null && userInfo.getUserId() != anchor.anchorId) {
            switch (userInfo.getVipLevel()) {
            case 1:
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        getDisplayName(msgType, userInfo),
                        R.color.live_chat_vip_user_color, listener.get(),
                        userInfo, false));
                break;
            case 2:
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        getDisplayName(msgType, userInfo),
                        R.color.live_chat_svip_user_color, listener.get(),
                        userInfo, false));
                break;
            case 3:
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        getDisplayName(msgType, userInfo),
                        R.color.live_chat_dvip_user_color, listener.get(),
                        userInfo, false));
                break;
            default:
                // 可点击的普通用户
                builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                        getDisplayName(msgType, userInfo),
                        R.color.live_chat_normal_user_color, listener.get(),
                        userInfo, false));
                break;
            }
        } else {
            // The anchor, or any user when no anchor is known, is shown by raw nickname in the
            // anchor color. getDisplayName is bypassed, so "我" never appears here.
            builder.append(SpanHelper.clickableText(LokApp.getInstance(),
                    userInfo.getNickname(),
                    R.color.live_chat_anchor_color, listener.get(),
                    userInfo, false));
        }
    }

    /**
     * Returns an empty string for a null user, otherwise the nickname. For the logged-in user the
     * nickname becomes "我" except on entry lines. For example, your own chat line shows "我", while
     * your own room entry shows your nickname.
     */
    private String getDisplayName(int msgType, UserInfo2 userInfo) {
        String displayName = "";
        if (userInfo != null) {
            displayName = userInfo.getNickname();
            if (msgType != 2
                    && AppPreferences.isCurrentUser(userInfo.getUserId())) {
                displayName = "我";
            }
        }
        return displayName;
    }

    /**
     * Build badge icons for sender
     * 
     * @param user
     *            sender
     * @return badge icon in span
     */
    private SpannableStringBuilder buildBadgeIcons(UserInfo2 user, int msgType) {
        // Returns null rather than an empty builder when the user or the application is missing.
        // This method reads activity.get() without a null check, so it depends on the activity
        // being alive.
        if (user == null || LokApp.getInstance() == null) return null;
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        // The checks form an exclusive chain. The anchor gets only the anchor icon. A manager
        // (role 2) on a non-entry line gets only the manager icon. Everyone else falls into the
        // last branch.
        if (user.getUserId() == activity.get().getAnchor().anchorId) {
            spanBuilder.append(SpanHelper.sizedImageSpan(LokApp.getInstance(),
                    R.drawable.level_chat_anchor, UiConstants.ANCHOR_ICON_WIDTH,
                    UiConstants.ANCHOR_ICON_HEIGHT));
        } else if (msgType != 2
                && user.getRole() == 2) {
            spanBuilder.append(SpanHelper.sizedImageSpan(LokApp.getInstance(),
                    R.drawable.level_manager,
                    UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
        } else {
            // 礼物排行前三名标识
            if (msgType != 2) {
                // The rank is looked up from the live controller by the user id as a string. Only
                // the top three ranks add an icon; any other value adds nothing.
                GiftRankTracker.RankLevel level = activity.get()
                        .getLiveController().rankOf("" + user.getUserId());
                switch (level) {
                case GRE_ONE:
                    spanBuilder
                            .append(SpanHelper.sizedImageSpan(LokApp.getInstance(),
                                    R.drawable.chat_list_number_one,
                                    UiConstants.rankIconWidth,
                                    UiConstants.rankIconHeight));
                    break;
                case GRE_TWO:
                    spanBuilder
                            .append(SpanHelper.sizedImageSpan(LokApp.getInstance(),
                                    R.drawable.chat_list_number_two,
                                    UiConstants.rankIconWidth,
                                    UiConstants.rankIconHeight));
                    break;
                case GRE_THREE:
                    spanBuilder.append(SpanHelper.sizedImageSpan(LokApp.getInstance(),
                            R.drawable.chat_list_number_three,
                            UiConstants.rankIconWidth, UiConstants.rankIconHeight));
                    break;
                default:
                    break;
                }
            }
            // On non-entry lines, role 3 shows the sale icon and nothing else from this branch.
            // Entry lines never test the role, so a role-3 user entering a room still gets the
            // wealth icon.
            if (msgType != 2
                    && user.getRole() == 3) {
                spanBuilder.append(SpanHelper.sizedImageSpan(LokApp.getInstance(),
                        R.drawable.level_sale,
                        UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
            } else {
                // wealth level image before man-god

                SpannableString wealthBmp = null;
                // Wealth icons start at level 8. For example, level 7 gets none, level 9 takes the
                // inner else, which builds the same span and also logs the level, and level 12
                // takes the first branch.
                if (user.getWealthLevel() >= 8) {
                    if (user.getWealthLevel() > 10) {
                        wealthBmp = SpanHelper
                                .sizedImageSpan(LokApp.getInstance(),
                                        LevelConfig.getWealthLevel(user.getWealthLevel()).resId,
                                        UiConstants.ANCHOR_ICON_WIDTH,
                                        UiConstants.ANCHOR_ICON_HEIGHT);
                    } else {
                        wealthBmp = SpanHelper
                                .sizedImageSpan(LokApp.getInstance(),
                                        LevelConfig.getWealthLevel(user.getWealthLevel()).resId,
                                        UiConstants.ANCHOR_ICON_WIDTH,
                                        UiConstants.ANCHOR_ICON_HEIGHT);
                        Log.i("wealth", "" + user.getWealthLevel());
                    }
                }
                if (wealthBmp != null) {
                    spanBuilder.append(wealthBmp);
                }
                // Non-entry lines then add icons in a fixed order: man-god, good number, knight
                // type 1 or 2 (both skipped for man-gods), guard, seat, gagged. Entry lines stop
                // after the wealth icon, since appendUserName already drew their number badge.
                if (msgType != 2) {
                    if (ManGodChecker.isManGod(user.getUserId())) {
                        spanBuilder.append(SpanHelper.sizedImageSpan(
                                LokApp.getInstance(), R.drawable.level_man_god,
                                UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
                    }
                    // 靓号
                    if (user.getGoodNumFlag() == 1) {
                        spanBuilder.append(SpanHelper.sizedImageSpan(
                                LokApp.getInstance(),
                                R.drawable.good_num,
                                UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
                    }
                    if (user.getKnightType() == 1
                            && !ManGodChecker.isManGod(user.getUserId())) {
                        spanBuilder.append(SpanHelper.sizedImageSpan(
                                LokApp.getInstance(),
                                R.drawable.level_knight,
                                UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
                    }
                    if (user.getKnightType() == 2
                            && !ManGodChecker.isManGod(user.getUserId())) {
                        spanBuilder.append(SpanHelper.sizedImageSpan(
                                LokApp.getInstance(),
                                R.drawable.level_prince_charming,
                                UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
                    }
                    if (user.isGuard()) {
                        spanBuilder.append(SpanHelper.sizedImageSpan(
                                LokApp.getInstance(),
                                R.drawable.level_guard,
                                UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
                    }
                    if (user.isSeat()) {
                        spanBuilder.append(SpanHelper.sizedImageSpan(
                                LokApp.getInstance(),
                                R.drawable.level_chat_seat,
                                UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
                    }
                    if (user.isGagged()) {
                        spanBuilder.append(SpanHelper.sizedImageSpan(
                                LokApp.getInstance(),
                                R.drawable.chat_gag,
                                UiConstants.ANCHOR_ICON_WIDTH, UiConstants.ANCHOR_ICON_HEIGHT));
                    }
                }
            }
        }
        return spanBuilder;
    }

    /**
     * Build system message like login or unlogin prompt
     * 
     * @param builder
     * @param senderInfo
     */
    public void appendSystemMessage(SpannableStringBuilder builder,
            SenderInfo senderInfo) {
        if (senderInfo == null) {
            return;
        }
        switch (senderInfo.index) {
        case 0:
            // With selected set, the first line offers recharge and share links; otherwise it
            // offers login/register and share links. Each link carries a new UserInfo2 tagged only
            // with its action string. Both variants then add the same second line, built from
            // three string resources.
            if (senderInfo.selected) {
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.public_chat__unlogin_one), R.color.live_chat_app_auto));
                UserInfo2 user = new UserInfo2();
                user.setAction("95xiu_charge");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(), " 充值",
                        R.color.live_chat_click, listener.get(), user, true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.public_chat__unlogin_two), R.color.live_chat_app_auto));
                user = new UserInfo2();// 分享
                user.setAction("95xiu_share");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(), " 分享",
                        R.color.live_chat_click, listener.get(), user, true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.chat_share_four), R.color.live_chat_app_auto));
            } else {
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.public_chat_one), R.color.live_chat_app_auto));

                UserInfo2 user = new UserInfo2();// 登陆
                user.setAction("95xiu_login");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(), " 登录或注册",
                        R.color.live_chat_click, listener.get(), user, true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.public_chat_two), R.color.live_chat_app_auto));

                user = new UserInfo2();// 分享
                user.setAction("95xiu_share");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(), " 分享",
                        R.color.live_chat_click, listener.get(), user, true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.chat_share_four), R.color.live_chat_app_auto));
            }
            builder.append("\n");
            builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                    .getString(R.string.chat_pc), R.color.live_chat_app_auto));
            builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                    .getString(R.string.chat_pc_http), R.color.live_chat_click));
            builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                    .getString(R.string.chat_error), R.color.live_chat_app_auto));
            break;
        case 1:
            // A fresh UserInfo2 replaces senderInfo.user on every call for index 1, so any earlier
            // user on the SenderInfo is discarded.
            senderInfo.user = new UserInfo2();
            if (senderInfo.selected) {
                // The selected case fills the user from the current anchor through activity.get()
                // with no null check. It draws the anchor icon and name as colored, not clickable,
                // text.
                senderInfo.user.setUserId(activity.get().getAnchor().anchorId);
                senderInfo.user.setNickname(activity.get().getAnchor().anr_nick_name);
                builder.append(SpanHelper.sizedImageSpan(LokApp.getInstance(),
                        R.drawable.level_chat_anchor, UiConstants.ANCHOR_ICON_WIDTH,
                        UiConstants.ANCHOR_ICON_HEIGHT));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        senderInfo.user.getNickname(),
                        R.color.live_chat_anchor_color));
                builder.append(" ");
                builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                        "对",
                        R.color.live_chat_app_auto));
                // Each VIP type from AppPreferences appends the same " 我 " span in the
                // live_chat_me color, so the output does not vary with VIP type.
                if (AppPreferences.getInstance().getUser().getVipType() == 1) {
                    builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                            " 我 ",
                            R.color.live_chat_me));
                } else if (AppPreferences.getInstance().getUser().getVipType() == 2) {
                    builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                            " 我 ",
                            R.color.live_chat_me));
                } else {
                    builder.append(SpanHelper.coloredText(LokApp.getInstance(),
                            " 我 ",
                            R.color.live_chat_me));
                }
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.whisper_chat_login_one), R.color.live_chat_app_auto));
            } else {
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.whisper_chat_unlogin_one),
                        R.color.live_chat_app_auto));

                // The login link's tag is senderInfo.user itself, so the action string is also
                // left on the SenderInfo after the call.
                senderInfo.user.setAction("95xiu_login");
                builder.append(SpanHelper.clickableText(LokApp.getInstance(), " 登录或注册",
                        R.color.live_chat_click, listener.get(), senderInfo.user, true));
                builder.append(SpanHelper.coloredText(LokApp.getInstance(), LokApp.getInstance()
                        .getString(R.string.whisper_chat_unlogin_two), R.color.live_chat_app_auto));
            }
            break;
        }
    }

    /**
     * 水果开奖结果
     * 
     * @param span
     * @param gameUser
     * @param gameResult
     */
    private void appendFruitResult(SpanMessage span, GameUser gameUser,
            FruitGameResult gameResult) {
        // sortOrder and label are set before the null checks. If the check below returns early,
        // those fields are set but the text is empty, so dispatchMessage still drops the message.
        span.sortOrder = 4;
        span.label = LokApp.getInstance().getResources().getString(R.string.live_public_chat_title_xtxx);
        SpannableStringBuilder builder = span.text;
        // A player id of 0 is treated as no result, in the same way as a null player or result.
        if (gameUser == null || gameUser.getId() == 0 || LokApp.getInstance() == null
                || gameResult == null) {
            return;
        }
        // For example, phase 12 appends "第 12 期开奖结果是 " and then the fruit icon whose resource
        // FruitTypes maps from the player's id.
        builder.append("第 " + gameResult.getPhase() + " 期开奖结果是 ");
        int resId = FruitTypes.getFruit(gameUser.getId()).getResId();
        builder.append(SpanHelper.sizedImageSpan(LokApp.getInstance(), resId,
                UiConstants.fruitIconSize, UiConstants.fruitIconSize));
        // Winner text goes into nickText, not text, so it is shown separately. One winner uses the
        // singular wording. For example, 3 winners with a total of 600 append "恭喜以下3 位玩家：", the
        // nickname list, then " 共获得600水果积分". Zero winners adds nothing.
        if (gameResult.getWinnersCount() != 0) {
            if (span.nickText == null) {
                span.nickText = new SpannableStringBuilder();
            }
            if (gameResult.getWinnersCount() == 1) {
                span.nickText.append("恭喜以下1位玩家：" + gameResult.getNicknameList()
                        + " 获得" + gameResult.getAllScore() + "水果积分");
            } else {
                span.nickText.append("恭喜以下" + gameResult.getWinnersCount()
                        + " 位玩家：" + gameResult.getNicknameList()
                        + " 共获得" + gameResult.getAllScore() + "水果积分");
            }
        }
    }

    /**
     * 游戏消息
     * 
     * @param span
     * @param payload
     */
    private void appendDataMessage(SpanMessage span, TypedPayload payload) {
        if (payload == null || span == null) {
            return;
        }
        // The label and sortOrder match the other system lines. The game content is appended as
        // plain text with no styling.
        span.sortOrder = 3;
        span.label = LokApp.getInstance().getResources().getString(R.string.live_public_chat_title_xtxx);
        SpannableStringBuilder builder = span.text;
        GameMessage index = (GameMessage) payload.getData();
        builder.append(index.getContent());
    }

    /**
     * 
     * @param value
     * @param fontTag 标签名
     * @param color
     * @param fontSize
     * @return
     */
    public static String applyFontTag(String value, String fontTag, int color, Integer fontSize) {
        if (!TextUtils.isEmpty(value)) {
            String startTag = "<" + fontTag + ">";
            String endTag = "</" + fontTag + ">";
            if (value.indexOf(startTag) != -1) {
                // A start tag with no end tag anywhere has every start tag removed, and the
                // enclosed text is kept unstyled.
                if (value.indexOf(endTag) == -1) {// 没有尾部标志符
                    return value.replace(startTag, "");
                }
                String sizeTag = "";
                // With no size, sizeTag stays empty and the element begins "<font " followed by
                // the color part, which starts with its own space.
                if (fontSize == null) {
                } else {
                    sizeTag = "size=" + fontSize;
                }
                String colorHex = toColorHex(color);
                String colorTag = TextUtils.isEmpty(colorHex) ? "" : " color=" + colorHex;
                String styleStartTag = "<font " + sizeTag + colorTag + ">";
                String styleEndTag = "</font>";

                // String.replace swaps every occurrence, so all tag pairs in value get the same
                // size and color.
                value = value.replace(startTag, styleStartTag).replace(endTag,
                        styleEndTag);
            }
        } else {
            return "";
        }
        return value;
    }

    /**
     * Replace bold tags first, then gift tags.
     * 
     * @param context
     * @param message
     * @return span string builder for message
     */
    public static SpannableStringBuilder toSpannable(Context context, String message) {
        // Bold tags are resolved before gift tags, so the gift pass works on a builder whose bold
        // names are already colored spans.
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(message);
        SpannableStringBuilder messageTagBuilder = replaceBoldTags(context,
                messageBuilder);
        messageTagBuilder = replaceGiftTags(context, messageTagBuilder);
        return messageTagBuilder;
    }

    /**
     * <b>xxxx</b> will color "xxxx" in span string builder, also remove all
     * "<b>" and "</b>" .
     * 
     * @param context
     * @param bold
     * @return
     */
    private static SpannableStringBuilder replaceBoldTags(Context context,
            SpannableStringBuilder bold) {
        // Works on the first "<b>" and the first "</b>" in the current text. For example,
        // "<b>Tom</b> sent" becomes "Tom sent" with "Tom" colored. The end tag must come after the
        // start tag, or substring throws.
        String message = bold.toString();
        int startIndex = message.indexOf("<b>");
        int endIndex = message.indexOf("</b>");
        if (startIndex != -1 && endIndex != -1) {// 有一对标记
            String userName = message.substring(startIndex + "<b>".length(), endIndex);
            SpannableString styledUser = SpanHelper.coloredText(
                    LokApp.getInstance(),
                    userName,
                    R.color.live_chat_broadcast_gift_sendername);
            // replace edits the builder in place and returns it. Recursing on the result handles
            // the next pair until no pair remains.
            bold = replaceBoldTags(context,
                    bold.replace(startIndex, endIndex + "</b>".length(), styledUser));
        }
        return bold;
    }

    /**
     * gift tag with gift id like <g>id</g> will be replaced by the gift image.
     * 
     * {@link #replaceBoldTags(Context, SpannableStringBuilder)}
     * 
     * @param context
     * @param gifts
     * @return builder of message
     */
    private static SpannableStringBuilder replaceGiftTags(Context context,
            SpannableStringBuilder gifts) {
        // Works on the first "<g>…</g>" pair. The enclosed text must parse as an integer gift id
        // known to GiftManager. Any parse failure is caught and printed. An unknown id, or a null
        // icon, leaves the tag text in place.
        String message = gifts.toString();
        String giftStartTag = "<g>";
        String giftEndTag = "</g>";
        int startIndex = message.indexOf(giftStartTag);
        int endIndex = message.indexOf(giftEndTag);
        if (startIndex != -1 && endIndex != -1) {// 有一对标记
            String giftId = message.substring(startIndex + giftStartTag.length(), endIndex);
            boolean replaced = false;
            try {
                int id = Integer.valueOf(giftId);
                GiftBean giftBean = GiftManager.getInstance().getGiftBean(id);
                if (giftBean != null) {
                    SpannableString icon = SpanHelper.urlImageSpan(LokApp.getInstance(),
                            giftBean.getGiftImage(), UiConstants.giftIconSize,
                            R.drawable.show_result_gift_default, true);
                    if (icon != null) {
                        // The tag and its id are replaced in the builder passed in, so the
                        // caller's builder is changed as well as returned.
                        gifts.replace(startIndex, endIndex + giftEndTag.length(), icon);
                        replaced = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a replacement, recursion picks up the next pair from the builder's current
            // text, as in replaceBoldTags. A tag left as text ends the pass.
            if (replaced) {
                gifts = replaceGiftTags(context, gifts);
            }
        }
        return gifts;
    }

    /**
     * convert color value to hex like #f00
     * 
     * @param color
     * @return
     */
    public static String toColorHex(int color) {
        // Integer.toHexString gives lowercase hex digits with no prefix. For example, opaque red
        // 0xFFFF0000 gives "ffff0000", which becomes "#ffff0000" and then "#ff0000" once "#ff" is
        // replaced. A color whose alpha is not ff, such as 0x80FF0000, stays as "#80ff0000".
        String hexString = Integer.toHexString(color);
        return hexString.startsWith("0xff") ? hexString.replace("0xff", "#") : ("#" + hexString)
                .replace("#ff", "#");
    }
}
