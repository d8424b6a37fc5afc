/*
 * Dispatches live-room socket events from the ChatClient2.ChatListener callback to the room
 * activity and a ChatHandler, switching on an integer event code that also fixes the runtime type
 * of obj. Connection codes -20, -2 and -1 write the shared ChatHandler.socketState field (4, 1 and
 * 2) and start reconnection polling. The positive codes cover gifts, kicks and mutes, seat grabs,
 * broadcasts, rankings, purchases and stream changes. Most branches compare the message's sender
 * or receiver with the logged-in user through AppPreferences.isCurrentUser, so toasts reach only
 * the acting or affected user. Once -20 clears the callback reference, every later ChatHandler
 * call is skipped.
 */
package com.cydero.m95xiu.phive.anchor;

import android.text.TextUtils;

import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.bean.CollectionAnimaBean;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.NormalEvent;
import com.cydero.m95xiu.bean.WSBackPkgGiftBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.chat.ChatClient2;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.CandyResult;
import com.cydero.m95xiu.live.model.CdnInfo;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.EggResultMessage;
import com.cydero.m95xiu.live.model.FamilyBadgeMessage;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.GrabSeatMessage;
import com.cydero.m95xiu.live.model.IntegralResult;
import com.cydero.m95xiu.live.model.KickTalkMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.LiveStatus;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.PkInfo;
import com.cydero.m95xiu.live.model.PurchaseMessage;
import com.cydero.m95xiu.live.model.RedEnvelopeMessage;
import com.cydero.m95xiu.live.model.RoomSettings;
import com.cydero.m95xiu.live.model.SysBroadcastMessage;
import com.cydero.m95xiu.live.model.TradeInfo;
import com.cydero.m95xiu.live.model.TransferRecord;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.phive.AnchorAudiencePanel;
import com.cydero.m95xiu.phive.AudienceRankPanel;
import com.cydero.m95xiu.phive.GiftRankingPanel;
import com.cydero.m95xiu.phive.chat.ChatHandler;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.List;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Stateless apart from its two references; one instance serves a room, and every socket message
 * passes through onEvent. The activity reference is used without null checks in nearly all
 * branches, so it must stay set for the handler's lifetime.
 */
public class PhiveSocketHandler implements ChatClient2.ChatListener {
    /**
     * Owning room screen; supplies the panels, helpers, anchor info and Handler that the branches
     * act on.
     */
    private PhiveRoomActivity activity;
    /**
     * Connection-side helper whose socketState this class writes; it becomes null after event -20,
     * and every use below is guarded for that case.
     */
    private ChatHandler callback;

    /**
     * Either argument is stored as given; a null callback only disables the ChatHandler calls,
     * while a null activity would fail on most events.
     */
    public PhiveSocketHandler(PhiveRoomActivity activity, ChatHandler callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The event code chooses the branch and the expected class of obj, which is cast without an
     * instanceof check in most branches, so a mismatched pair fails with ClassCastException;
     * liveid is compared only to 1 (update the stored user) and 6 (skip a room refresh).
     */
    @Override
    public void onEvent(int event, int liveid, Object obj) {
        // Every message is logged before dispatch, with an empty string in place of a null
        // payload.
        AppLog.info("phive_websocket", "receive socket message -------->" + (obj == null ? "" : obj.toString()));
        switch (event) {
            // Release runs first and socketState is set to 4 before the reference is dropped;
            // after this, pending -1 checks see a null callback and stop rescheduling.
            case -20:
                if (callback != null) {
                    callback.release();
                    callback.socketState = 4;
                    callback = null;
                }
                break;
            // State 1 is written before the refreshes so the pending -1 check, which acts only
            // while the state is 2, does nothing once this arrives; checkUserStatus expects
            // AppPreferences to hold a user even for guests.
            case -2:
                if (callback != null) {
                    callback.socketState = 1;
                    callback.refreshTips();
                    callback.refreshMuteState();
                    callback.requestOnlineList();
                    callback.checkUserStatus(AppPreferences.getInstance().getUser().getuId());
                    callback.getTopThree();
                }
                // Kept separate from the block above so tips, mute state, online list and top
                // three refresh for guests too, while tool values, user info and backpack gifts
                // load only when logged in.
                if (AppPreferences.getInstance().isLogin() && callback != null) {
                    callback.getUsertoolValue();
                    callback.refreshUserInfo();
                    callback.updateBackpackGift();
                }
                break;
            // State 2 is stored before the check is scheduled; the check is scheduled only when
            // the activity has a Handler and the gift store is visible, and getGiftStore() must be
            // non-null here since it is not checked.
            case -1:
                if (callback != null) {
                    callback.socketState = 2;
                }
                if (activity.getHandler() != null && !activity.getGiftStore().isHidden()) {
                    // The anonymous Runnable reposts itself with this, so one chain of checks runs
                    // until the network returns or the state changes.
                    activity.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed check acts only if socketState is still 2, meaning no
                            // -2 or -20 event has overwritten it in the meantime. It runs once
                            // after 2000 ms, then every 5000 ms while the network stays
                            // unavailable, and stops as soon as the room is marked closed.
                            if (callback != null && callback.socketState == 2
                                    && !activity.getGiftStore().isHidden()) {
                                // 无网络时每 5 秒再检查一次
                                if (AndroidUtils.isNetworkAvailable(activity)) {
                                    // Network is back: the loading view is shown and the chain
                                    // ends, because nothing is reposted on this path.
                                    activity.showLoading();
                                } else if (activity.getHandler() != null) {
                                    // Example timing with the network down throughout: checks run
                                    // 2000, 7000 and 12000 ms after the event, and so on every
                                    // 5000 ms.
                                    activity.getHandler().postDelayed(this, 5000l);
                                }
                            }
                        }
                    }, 2000);
                }
                break;
            // obj must be a boxed Integer here; the (int) cast unboxes it, so a null payload
            // throws NullPointerException.
            case 0:
                switch ((int) obj) {
                    // Value 1 hides the gift store, reports the dialog result, then releases the
                    // callback; unlike -20, socketState is not changed and the reference is kept.
                    case 1:
                        if (activity.getGiftStore() != null)
                            activity.getGiftStore().setHidden(true);
                        // The dialog result is handled before release, and it is passed
                        // the stored user's VIP type.
                        activity.handleDialogResult(null, AppPreferences.getInstance().getUser().getVipType());
                        if (callback != null) {
                            callback.release();
                        }
                        break;
                    // Value 2 only sets the muted flag; the hidden flag is left as it was.
                    case 2:
                        if (activity.getGiftStore() != null)
                            activity.getGiftStore().setMuted(true);
                        break;
                    // Any other value, for example 0 or 3, clears both flags, undoing both 1 and
                    // 2.
                    default:
                        if (activity.getGiftStore() != null)
                            activity.getGiftStore().setMuted(false);
                        if (activity.getGiftStore() != null)
                            activity.getGiftStore().setHidden(false);
                        break;
                }
                break;
            // Forwarded as is; obj may be null here, so showTip receives it unchecked.
            case 1:
                activity.showTip(event, obj);
                break;
            // obj is a UserInfo2; the tip is shown for every such user, and a VIP level of 16 or
            // more also adds a simple danmu, so level 15 gets none and 16 gets one.
            case 2:
                if (obj != null) {
                    activity.showTip(event, obj);
                    UserInfo2 user = (UserInfo2) obj;
                    if (user.getVipLevel() >= 16) {
                        activity.getSendHelper().addSimpleDanmu(user);
                    }
                    if (user != null && user.getGuardLevel() > 1 && !user.isInvisible()) {
                    }
                    // When the payload describes the logged-in user, knight type, guider flag and
                    // coins are copied into the stored user before saveUser so the saved copy
                    // includes them, and the knight button is redrawn from it.
                    if (user != null && AppPreferences.isCurrentUser(user.getUserId())) {
                        AppPreferences.getInstance().getUser().setKnightType(user.getKnightType());
                        AppPreferences.getInstance().getUser().setGuider(user.isGuider());
                        AppPreferences.getInstance().getUser().setuCoin(user.getCoin());
                        AppPreferences.getInstance().saveUser();
                        activity.getInfoPanel().refreshKnightButton();
                    }
                    if (user != null && user.getUserId() == activity.getAnchorInfo().anchorId
                            && activity.getVideoPanel() != null) {
                    }
                }
                break;
            // Codes 3 and 28 share this handling; code 28 additionally updates backpack counts
            // when the payload is a WSBackPkgGiftBean.
            case 3:
            case 28: {
                if (obj != null) {
                    GiftMessage msg = (GiftMessage) obj;
                    // Status 1 is success; 2, 4, 5 and any other value are failures shown only to
                    // the sender when the sender is the logged-in user.
                    switch (msg.getStatus()) {
                        case 1:// success
                            activity.showTip(event, obj);
                            if ((msg.getSender() != null) && (msg.getReciever() != null)) {
                                // Stored-user and hit-count updates happen only for liveid 1; the
                                // gift lookup and animation below run for every liveid.
                                if (liveid == 1) {
                                    // The sender's stored profile is updated from the message,
                                    // then a PhiveGiftHitNumbers event with the hit count and gift
                                    // id is posted on the default EventBus.
                                    if (AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                        UserInfo2.updateCurrentUser(msg.getSender());
                                        NormalEvent.PhiveGiftHitNumbers hitNumbers = new NormalEvent.PhiveGiftHitNumbers();
                                        hitNumbers.hit = msg.getHits();
                                        hitNumbers.mGiftId = msg.getGiftId();
                                        EventBus.getDefault().post(hitNumbers);
                                        // The gift id and getAccount() value go to
                                        // updateBackPkgGifCount; only a non-null LiveRoomEvent
                                        // result, with a chat manager present, is forwarded.
                                        if (event == 28 && msg instanceof WSBackPkgGiftBean) {//赠送背包礼物
                                            int giftId = msg.getGiftId();
                                            int number = ((WSBackPkgGiftBean) msg).getAccount();
                                            GiftManager.LiveRoomEvent liveRoomEvent = AppPreferences.getInstance().getUser().updateBackPkgGifCount(giftId, number);
                                            if (liveRoomEvent != null && activity.getChatManager() != null) {
                                                activity.getChatManager().onRoomEvent(liveRoomEvent);
                                            }
                                        }
                                    }
                                    // The receiving user's info is re-fetched through the
                                    // callback, since the message carries only the sender's
                                    // updated data into the stored user.
                                    if (AppPreferences.isCurrentUser(msg.getReciever().getUserId()) && callback != null) {
                                        callback.refreshUserInfo();
                                    }
                                }
                                // An id unknown to GiftManager yields null and skips the display
                                // step; isCombo 1 goes through onMessageReceived, 2 builds a
                                // RoomSettings, any other value shows nothing.
                                GiftBean gift = GiftManager.getInstance().getGiftBean(msg.getGiftId());
                                if (gift != null) {
                                    switch (gift.isCombo()) {
                                        case 1:
                                            activity.onMessageReceived(msg);
                                            break;
                                        case 2:
                                            // Skipped when the gift is in the luck-gifts map or
                                            // isNotCurrentAnchor returns true for this sender and
                                            // receiver pair.
                                            if (!activity.isNotCurrentAnchor(msg.getSender(), msg.getReciever())
                                                    && !GiftManager.getInstance().getLuckGifts().containsKey(msg.getGiftId())) {

                                                // RoomSettings carries the gift display data:
                                                // pageIndex is the sender id, sortOrder the count,
                                                // pageSize the gift id, the name and cover fields
                                                // hold sender and receiver nicknames and avatars,
                                                // roomTag the gift name; for example sender 1001
                                                // sending 5 of gift 12 gives pageIndex 1001,
                                                // sortOrder 5, pageSize 12.
                                                RoomSettings settings = new RoomSettings();
                                                settings.pageIndex = msg.getSender() == null ? 0
                                                        : msg.getSender().getUserId();
                                                settings.sortOrder = msg.getGiftCount();
                                                settings.pageSize = msg.getGiftId();
                                                settings.roomName = msg.getSender().getNickName();
                                                settings.roomCover = msg.getSender().getAvatar();
                                                settings.roomNotice = msg.getReciever().getNickName();
                                                settings.roomTag = msg.getGiftName();
                                                settings.roomTopic = msg.getReciever().getAvatar();
                                                // This path fixes chatEnabled to false and puts the
                                                // history flag in giftEnabled; the code 31 path sets
                                                // chatEnabled from the receiver instead and leaves
                                                // giftEnabled untouched.
                                                settings.chatEnabled = false;
                                                settings.giftEnabled = msg.isHistory();
                                                activity.onLiveEvent(settings);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        // Toast reads "Gift failed, insufficient balance", shown only to the
                        // sender when the sender is the logged-in user.
                        case 2:// insufficient_balance 余额不足
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "送礼失败,余额不足");
                            }
                            break;
                        // Status 4 tells the sender they are sending too fast; status 5 below says
                        // the gift has been removed from sale.
                        case 4:
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "哥哥你送礼太快啦...");
                            }
                            break;
                        case 5:// the gift is removed
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "该礼物已下架");
                            }
                            break;
                        // Any other unlisted status falls back to a generic failure toast for the
                        // sending user.
                        default:
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "送礼失败");
                            }
                            break;
                    }
                }
                break;
            }
            // obj is a ChatEvent; type 3 is not shown as a tip but produces a "has quietly left
            // the room" toast naming the sender, shown only to the receiver who is the logged-in
            // user.
            case 4:
                if (obj != null) {
                    ChatEvent event1 = (ChatEvent) obj;
                    if (event1.getType() != 3) {
                        activity.showTip(event, obj);

                        // Events not flagged visible still produce the tip but no rich danmu.
                        if (event1.isVisible()) {
                            activity.getSendHelper().addRichDanmu(event1);
                        }
                    } else {
                        if (event1.getReceiver() != null && event1.getSender() != null
                                && AppPreferences.isCurrentUser(event1.getReceiver().getUserId())) {
                            AndroidUtils.showToast(event1.getSender().getNickName() + "已经悄悄的离开房间...");
                        }
                    }
                }
                break;
            // Status 1 is success; the sender side gets a confirmation and refreshes the target's
            // audience entry, and the kicked user's side hides the gift store, shows a dialog,
            // then releases the callback.
            case 5:
                if (obj != null) {
                    KickTalkMessage msg = (KickTalkMessage) obj;
                    switch (msg.getKickTalk()) {
                        case 1:// 成功
                            activity.showTip(event, obj);
                            if (msg.getSender() != null && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "踢人成功");
                                activity.getRoomHelper().setAudience(msg.getReceiver());
                            } else if (msg.getReceiver() != null && AppPreferences.isCurrentUser(msg.getReceiver().getUserId())) {
                                if (activity.getGiftStore() != null)
                                    activity.getGiftStore().setHidden(true);
                                AndroidUtils.showToast(activity, "您已被踢出房间");
                                // The dialog receives the kicker's nickname and the kicked user's
                                // level.
                                activity.showKickDialog(msg.getSender().getNickName(), msg.getReceiver().getLevel());
                                if (callback != null) {
                                    callback.release();
                                }
                            }
                            break;
                        // The server-supplied text is shown to the acting user; this branch
                        // dereferences getSender() directly, so failure messages must carry a
                        // sender.
                        default:
                            if (AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, msg.getText());
                            }
                            break;
                    }
                }
                break;
            // obj is a KickTalkMessage here too; on success both the actor and the muted user post
            // LiveChatOperated, and only the muted side sets the gift store's muted flag.
            case 6:
                if (obj != null) {
                    KickTalkMessage msg = (KickTalkMessage) obj;
                    switch (msg.getKickTalk()) {
                        case 1:// 成功
                            activity.showTip(event, obj);
                            if (msg.getSender() != null && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                activity.getRoomHelper().setAudience(msg.getReceiver());
                                AndroidUtils.showToast(activity, "禁言成功");
                            } else if (msg.getReceiver() != null && AppPreferences.isCurrentUser(msg.getReceiver().getUserId())) {
                                if (activity.getGiftStore() != null)
                                    activity.getGiftStore().setMuted(true);
                                EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                AndroidUtils.showToast(activity, "您已被禁言");
                            }

                            // Runs for every successful mute, even when neither party is the
                            // logged-in user, so the mute state is refreshed for all viewers.
                            if (callback != null) {
                                callback.refreshMuteState();
                            }
                            break;
                        default:
                            if (AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, msg.getText());
                            }
                            break;
                    }
                }
                break;
            // Unmute requires both parties; the sender and receiver checks are independent, so a
            // user who is both gets both toasts and two LiveChatOperated posts.
            case 7:
                if (obj != null) {
                    KickTalkMessage msg = (KickTalkMessage) obj;
                    switch (msg.getKickTalk()) {
                        case 1:// 成功
                            activity.showTip(event, obj);
                            // A success message missing either party shows the tip but skips the
                            // toasts and the mute-state refresh.
                            if (msg.getSender() != null && msg.getReceiver() != null) {
                                if (AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                    EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                    AndroidUtils.showToast(activity, "解除禁言成功！");
                                    activity.getRoomHelper().setAudience(msg.getReceiver());
                                }
                                if (AppPreferences.isCurrentUser(msg.getReceiver().getUserId())) {
                                    if (activity.getGiftStore() != null)
                                        activity.getGiftStore().setMuted(false);
                                    EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                    AndroidUtils.showToast(activity, "您已被解除禁言！");
                                }

                                if (callback != null) {
                                    callback.refreshMuteState();
                                }
                            }

                            break;
                        default:
                            if (AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, msg.getText());
                            }
                            break;
                    }
                }
                break;
            // obj is a GrabSeatMessage; every toast goes only to the sender who is the logged-in
            // user.
            case 8:
                if (obj != null) {
                    GrabSeatMessage seat = (GrabSeatMessage) obj;
                    switch (seat.getStatus()) {
                        case 1:
                            if (seat.getSender() != null && AppPreferences.isCurrentUser(seat.getSender().getUserId())) {
                                // Status 1 constructs a TransferRecord for the current user, but the
                                // result is not kept.
                                new TransferRecord(seat.getSender(), null, 0, 0);

                            }
                            break;
                        // Status 2 is a successful grab; the stored user is updated from the
                        // sender only for liveid 1.
                        case 2:
                            if (seat.getSender() != null && AppPreferences.isCurrentUser(seat.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "抢座成功");
                                if (liveid == 1) {
                                    UserInfo2.updateCurrentUser(seat.getSender());
                                }
                            }
                            break;
                        case 3:
                            if (seat.getSender() != null && AppPreferences.isCurrentUser(seat.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "抢座失败");
                            }
                            break;
                        // getTime() is shown as the seconds until the seat opens, for example 30
                        // gives "seat opens in 30 seconds".
                        case 4:
                            if (seat.getSender() != null && AppPreferences.isCurrentUser(seat.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "该座位" + seat.getTime() + "秒后开抢");
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            // obj is an OperationMessage; on success the target who is the logged-in user gets the
            // guider flag set, and the acting user gets a toast and an audience entry refresh.
            case 9:
                if (obj != null) {
                    OperationMessage msg = (OperationMessage) obj;
                    switch (msg.getStatus()) {
                        case 1:// 成功
                            activity.showTip(event, obj);
                            if (msg.getReceiver() != null
                                    && AppPreferences.isCurrentUser(msg.getReceiver().getUserId())) {
                                // Only the in-memory stored user changes here; saveUser is not
                                // called on this path.
                                AppPreferences.getInstance().getUser().setGuider(true);
                            }
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "设置成功");
                                activity.getRoomHelper().setAudience(msg.getReceiver());
                            }
                            break;
                        default:
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, msg.getText());
                            }
                            break;
                    }
                }
                break;
            // Code 10 is the counterpart of code 9: after the tip, the stored guider flag is
            // cleared when the receiver is the logged-in user.
            case 10:
                if (obj != null) {
                    activity.showTip(event, obj);
                    SysBroadcastMessage msg = (SysBroadcastMessage) obj;
                    if (msg != null && msg.getReceiver() != null &&
                            AppPreferences.isCurrentUser(msg.getReceiver().getUserId())) {
                        AppPreferences.getInstance().getUser().setGuider(false);
                    }
                }
                break;
            // obj is a LiveChatMessage; the tip is shown for every message, and the type switch
            // below performs no further action.
            case 11:
                if (obj != null) {
                    LiveChatMessage msg = (LiveChatMessage) obj;
                    activity.showTip(event, obj);
                    switch (msg.getType()) {
                        case 1:
                            if (msg.getFollowState() == 1) {
                            }
                            break;
                        case 3:
                            if (msg.getContent() != null) {
                            }
                            break;
                        case 12:
                            if (msg.getContent() != null) {
                            }
                            break;
                        case 13:
                        case 14:
                            if (msg.getContent() != null) {
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            // obj is a LiveChatMessage whose status gives the broadcast result: 1 success, 3
            // insufficient coins, 4 banned, 5 no permission, others a generic failure; all toasts
            // go only to the sending user.
            case 12: {
                if (obj != null) {
                    LiveChatMessage msg = (LiveChatMessage) obj;
                    switch (msg.getStatus()) {
                        case 1: {// 广播成功
                            if (!TextUtils.isEmpty(msg.getContent())) {
                                switch (msg.getType()) {
                                    default:
                                        break;
                                }
                            }
                            if (msg.getSender() != null && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "广播发送成功");
                                // On success the stored user is updated from the sender, and only
                                // for liveid 1.
                                if (liveid == 1) {
                                    UserInfo2.updateCurrentUser(msg.getSender());
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (msg.getSender() != null && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "秀币不足，广播发送失败");
                            }
                            break;
                        }
                        case 4: {// 被禁言
                            if (msg.getSender() != null && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "禁止发送广播");
                            }
                            break;
                        }
                        case 5: {// 无权限
                            if (msg.getSender() != null && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "无权限发送广播");
                            }
                            break;
                        }
                        default: {
                            if (msg.getSender() != null && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "广播发送失败");
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 13:
                if (obj != null) {
                    AudienceInfo audience = (AudienceInfo) obj;
                }
                break;
            // obj is a TradeInfo for a song request: status 1 is the sender's purchase, 2 the
            // anchor's acceptance, 3 a refund to the receiver.
            case 16:
                if (obj != null) {
                    TradeInfo trade = (TradeInfo) obj;
                    switch (trade.getStatus()) {
                        case 1:
                            if (trade.getSender() != null
                                    && AppPreferences.isCurrentUser(trade.getSender().getUserId())) {
                                if (liveid == 1) {
                                    UserInfo2.updateCurrentUser(trade.getSender());
                                }
                                AndroidUtils.showToast(activity, "购买成功（点歌）");
                            }
                            break;
                        case 2:
                            if (trade.getReceiver() != null
                                    && AppPreferences.isCurrentUser(trade.getReceiver().getUserId())) {
                                AndroidUtils.showToast(activity, "主播接受（点歌）");
                            }
                            break;
                        case 3:
                            if (trade.getReceiver() != null
                                    && AppPreferences.isCurrentUser(trade.getReceiver().getUserId())) {
                                // On a refund the stored user is updated from the receiver's data,
                                // not the sender's, since the receiver is the one credited.
                                if (liveid == 1) {
                                    UserInfo2.updateCurrentUser(trade.getReceiver());
                                }
                                AndroidUtils.showToast(activity, "点歌退款成功 ");
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 19:
                if (obj != null && obj instanceof SysBroadcastMessage) {
                    int sysEvent = ((SysBroadcastMessage) obj).getNewType();
                    switch (sysEvent) {
                        default:
                            break;
                    }
                }
                break;
            // Every liveid except 6 refreshes the room.
            case 21:
                if (liveid != 6) {
                    activity.refreshRoom();
                }
                break;
            // obj is an AudienceInfo; it goes to the audience panel and the ranking panel when
            // they exist, and the error-level log line is only a trace.
            case 22: {
                if (obj != null) {
                    AudienceInfo audience = (AudienceInfo) obj;
                    if (activity != null) {
                        AnchorAudiencePanel audiencePanel = activity.getAudiencePanel();
                        if (audiencePanel != null && audience != null) {
                            audiencePanel.updateAudience(audience);
                        }
                        AudienceRankPanel rankingPanel = activity.getRankingPanel();
                        if (rankingPanel != null) {
                            AppLog.error("321", "LiveUtil.WEB_SOCK_AUDIENCE_CUR: // 现场观众--观众数据");
                            rankingPanel.updateAudienceList(audience);
                        }
                    }
                }
                break;
            }
            // obj is a raw List, and the same instance is handed to both the gift ranking panel
            // and the audience ranking panel.
            case 23: {
                if (obj != null) {
                    List rank = (List) obj;
                    GiftRankingPanel rankingPanel = activity.getInfoHelper();

                    if (rankingPanel != null) {
                        rankingPanel.updateRanks(rank);
                    }

                    AudienceRankPanel rankingPanel2 = activity.getRankingPanel();
                    if (rankingPanel2 != null) {
                        rankingPanel2.updateGiftRank(rank);
                    }
                }
                break;
            }
            // Same status codes as gift codes 3 and 28 but for a separate item: no tip or
            // animation, and success only updates the stored sender for liveid 1.
            case 26:
                if (obj != null) {
                    GiftMessage msg = (GiftMessage) obj;
                    switch (msg.getStatus()) {
                        case 1:// success
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender()
                                    .getUserId())
                                    && liveid == 1) {
                                UserInfo2.updateCurrentUser(msg.getSender());
                            }

                            break;
                        case 2:// insufficient_balance 余额不足
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "小苹果不足");
                            }
                            break;
                        case 4:
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "哥哥你送礼太快啦...");
                            }
                            break;
                        case 5:// the gift is removed
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "小苹果已下架");
                            }
                            break;
                        default:
                            if (msg.getSender() != null
                                    && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "送小苹果失败");
                            }
                            break;
                    }
                }

                break;
            // Unlike codes 3 and 28 there is no status switch; any message with both parties
            // updates the stored sender for liveid 1 and may build the display settings.
            case 31:
                if (obj != null) {
                    GiftMessage msg = (GiftMessage) obj;
                    if (msg.getSender() != null && msg.getReciever() != null) {
                        if (liveid == 1 && AppPreferences.isCurrentUser(msg.getSender().getUserId())) {
                            UserInfo2.updateCurrentUser(msg.getSender());
                        }
                        if (!activity.isNotCurrentAnchor(msg.getSender(), msg.getReciever())
                                && !GiftManager.getInstance().getLuckGifts().containsKey(msg.getGiftId())) {
                            // Same field mapping as the combo path, so onLiveEvent reads both
                            // kinds of message the same way.
                            RoomSettings settings = new RoomSettings();
                            settings.pageIndex = msg.getSender() == null ? 0
                                    : msg.getSender().getUserId();
                            settings.sortOrder = msg.getGiftCount();
                            settings.pageSize = msg.getGiftId();
                            settings.roomName = msg.getSender().getNickName();
                            settings.roomCover = msg.getSender().getAvatar();
                            settings.roomNotice = msg.getReciever().getNickName();
                            settings.roomTopic = msg.getReciever().getAvatar();
                            settings.roomTag = msg.getGiftName();
                            // 收礼人不是当前主播时单独标记
                            if (msg.getReciever().getUserId() == activity.getAnchorInfo().anchorId) {
                                settings.chatEnabled = false;
                            } else {
                                settings.chatEnabled = true;
                            }
                            activity.onLiveEvent(settings);
                        }
                    }
                }
                break;
            // obj is a UserInfo2; for the logged-in user and liveid 1 the knight type is set, the
            // stored user updated, and the knight button redrawn.
            case 33: {
                UserInfo2 user = (UserInfo2) obj;
                if (user != null && AppPreferences.isCurrentUser(user.getUserId()) && liveid == 1) {
                    AppPreferences.getInstance().getUser().setKnightType(user.getKnightType());
                    UserInfo2.updateCurrentUser(user);
                    activity.getInfoPanel().refreshKnightButton();
                }
                break;
            }
            // obj is a FamilyBadgeMessage; status 1 updates the sending user's stored data and
            // confirms, 3 reports insufficient balance, any other value a generic failure.
            case 34://集结令
            {
                FamilyBadgeMessage badgeMessage = (FamilyBadgeMessage) obj;
                if (badgeMessage != null) {
                    switch (badgeMessage.getStatus()) {
                        case 1: {
                            FamilyBean family = AppPreferences.getInstance().getUser().getUserFamily();
                            if (family != null && family.getFamilyStatus() == 1
                                    && family.getId().equals("" + badgeMessage.getFamilyId())) {
                            }
                            if (badgeMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(badgeMessage.getSender().getUserId())) {
                                UserInfo2.updateCurrentUser(badgeMessage.getSender());
                                AndroidUtils.showToast(activity, "集结令发送成功");
                            }
                            break;
                        }
                        case 3:
                            if (badgeMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(badgeMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "余额不足，集结令发布失败");
                            }
                            break;
                        default:
                            if (badgeMessage.getSender() != null
                                    && AppPreferences.isCurrentUser(badgeMessage.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, "集结令发布失败");
                            }
                            break;
                    }
                }
                break;
            }
            case 35: {
                CollectionAnimaBean animaBean = (CollectionAnimaBean) obj;
                if (animaBean != null && !TextUtils.isEmpty(animaBean.getFamilyName())) {
                }
                break;
            }
            case 37: {
                EggResultMessage msg = (EggResultMessage) obj;
                if (msg != null) {
                    switch (msg.getStatus()) {
                        default:
                            break;
                    }
                }
                break;
            }
            // obj is a JSONObject; the "backpack" array goes to the stored user, and optJSONArray
            // returns null when the key is missing or not an array, so the update may receive
            // null.
            case 40: {
                JSONObject json = (JSONObject) obj;
                if (json != null) {
                    AppPreferences.getInstance().getUser().updateBackPkgGiftsHashMap(json.optJSONArray("backpack"));
                }
                break;
            }
            case 41: {
                if (obj instanceof List) {
                    List temp = (List) obj;
                    if (temp != null && temp.size() > 0) {
                    }
                }
                break;
            }
            case 42:
                if ((TransferRecord) obj != null) {
                }
                break;
            case 43: {
                PkInfo info = (PkInfo) obj;
                if (info != null && info.getFirstAnchor().getUid() != activity.getAnchorInfo().anchorId
                        && info.getSecondAnchor().getUid() == activity.getAnchorInfo().anchorId) {
                    info.getMaxSize();
                }
                break;
            }
            // obj is a RedEnvelopeMessage, which is changed in place before anything else reads
            // it.
            case 44: {
                RedEnvelopeMessage msg = (RedEnvelopeMessage) obj;
                if (msg != null) {
                    // 倒计时秒数换算为结束时间
                    msg.setSendTime((msg.getTimes() + 1) * 1000 + System.currentTimeMillis());
                    switch (msg.getState()) {
                        default:
                            break;
                    }
                }
                break;
            }
            case 45:
            case 46: {
                RedEnvelopeMessage msg = (RedEnvelopeMessage) obj;
                if (msg != null && msg.getSender() != null
                        && msg.getSender().getUserId() == activity.getAnchorInfo().anchorId) {
                    switch (msg.getStatus()) {
                        default:
                            break;
                    }
                }
                break;
            }
            // obj is a PurchaseMessage; on success the buyer who is the logged-in user posts
            // LiveChatOperated, sees a toast, and has stored data and knight button refreshed.
            case 47: {
                PurchaseMessage purchase = (PurchaseMessage) obj;
                if (purchase != null) {
                    switch (purchase.getStatus()) {
                        case 1:
                            if (purchase.getSender() != null
                                    && AppPreferences.isCurrentUser(purchase.getSender().getUserId())) {
                                EventBus.getDefault().post(new NormalEvent.LiveChatOperated());
                                AndroidUtils.showToast(activity, "购买骑士成功");
                                // updateCurrentUser runs before setKnightType, so the explicit
                                // knight type from the sender is the value left in the stored
                                // user.
                                UserInfo2.updateCurrentUser(purchase.getSender());
                                AppPreferences.getInstance().getUser().setKnightType(
                                        purchase.getSender() != null ? purchase.getSender().getKnightType() : 0);
                                activity.getInfoPanel().refreshKnightButton();
                            }
                            if (purchase.getReceiver() != null) {
                            }
                            break;
                        default:
                            // Failure text comes from the server and is shown only to the buyer.
                            if (purchase.getSender() != null
                                    && AppPreferences.isCurrentUser(purchase.getSender().getUserId())) {
                                AndroidUtils.showToast(activity, purchase.getText());
                            }
                            break;
                    }
                }
                break;
            }
            // obj must be a non-null CdnInfo, since it is read without a check; each differing
            // field is copied into the anchor info, and any change is recorded in
            // AnchorStateHolder.
            case 50: {
                CdnInfo info = (CdnInfo) obj;
                boolean changed = false;
                int cdn = info.getCdn();
                // Example: domain_idx 0 and cdn 2 store 2, restart playback through initApp if a
                // video panel exists, and put state (2, live mode) for the anchor id.
                if (activity.getAnchorInfo().domain_idx != cdn) {
                    AppLog.verbose("rgy", "WEB_SOCK_ANCHOR_CDN_CHANGE ---> cdn->" + cdn + " url->" + activity.getRoomName());
                    // The new index is stored before initApp so the restart reads the updated CDN.
                    activity.getAnchorInfo().domain_idx = cdn;
                    if (activity.getVideoPanel() != null) {
                        activity.initApp();
                    } else {
                        AppLog.verbose("rgy", "WEB_SOCK_ANCHOR_CDN_CHANGE but mLiveVideo is null");
                    }
                    changed = true;
                }
                int liveMode = info.getLiveMode();
                // A changed live mode is stored, and the PC-online dialog is shown for it.
                if (activity.getAnchorInfo().live_mode != liveMode) {
                    activity.getAnchorInfo().live_mode = liveMode;
                    activity.showPcOnlineDialog();
                    changed = true;
                }
                if (changed) {
                    // Stored only when at least one field changed, keyed by the current anchor id
                    // and holding the values just received.
                    AnchorStateHolder.putState(activity.getAnchorInfo().anchorId, new AnchorStateHolder.AnchorState(info.getCdn(), info.getLiveMode()));
                }
                break;
            }
            // obj is a CandyResult passed straight to the chat panel's countdown.
            case 51: {
                if (obj != null) {
                    CandyResult candyResult = (CandyResult) obj;
                    activity.getChatPanel().onCandyCountdown(candyResult);
                }
                break;
            }
            // 糖果接受
            case 52: {
                // obj is an IntegralResult; on success the chat panel shows the result only when
                // handleBlocked returns true for the sender, and the tip needs both parties.
                if (obj != null) {
                    IntegralResult result = (IntegralResult) obj;
                    if (result != null && result.isResult()) {
                        if (result.getSender() != null) {
                            if (activity.handleBlocked(result.getSender().getUserId(), null)) {
                                activity.getChatPanel().onSendCandyResult(result);
                            }
                        }
                        if (result.getSender() != null && result.getReceiver() != null) {
                            activity.showTip(event, result);
                        }
                    } else {
                        // A failed result shows "sending candy failed" under the same
                        // handleBlocked condition.
                        if (result != null && !result.isResult()) {
                            if (result.getSender() != null) {
                                if (activity.handleBlocked(result.getSender().getUserId(), null))
                                    AndroidUtils.showToast("送糖果失败!");
                            }
                        }
                    }
                }
                break;
            }
            // obj is a LiveStatus; when playing and the mode differs from getAnchor().live_mode,
            // the state holder receives the current domain index with the new mode and the dialog
            // is shown.
            case 54: {
                LiveStatus status = (LiveStatus) obj;
                if (status != null && status.getIsPlay() == 1) {
                    if (activity.getAnchor() != null)
                        if (status.getLiveMode() != activity.getAnchor().live_mode) {
                            // The anchor's own live_mode is left unchanged here; only
                            // AnchorStateHolder receives the new mode.
                            AnchorStateHolder.putState(activity.getAnchorInfo().anchorId, new AnchorStateHolder.AnchorState(activity.getAnchor().domain_idx, status.getLiveMode()));
                            activity.showPcOnlineDialog();
                        }
                }
                break;
            }
            // Unlisted codes are ignored after the log line.
            default:
                break;
        }

    }

    @Override
    public void onSystemNotice(String msg) {
    }

    @Override
    public void onChatError(String msg) {
    }

}
