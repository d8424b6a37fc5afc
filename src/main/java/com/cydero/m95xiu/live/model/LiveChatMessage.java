/*
 * Turns a custom message or a user broadcast frame into an object. parseBody takes the whole
 * frame, pulls out its "msg" object and lets a frame-level mType override the message's own. parse
 * reads the message object key by key with defaults. fromBody and fromJson only forward to these
 * two, and many getters are other names for one field. Apart from setTarget and setType, the
 * fields are written only while parsing.
 */
package com.cydero.m95xiu.live.model;

import org.json.JSONObject;

/**
 *
 * LiveChatMessage
 * 自定义消息（msgType 11）与用户广播（msgType 12，type 为 4）
 * Keys follow the m-prefixed names of the room frames, like SysBroadcastMessage.
 *
 */
public class LiveChatMessage {

    /**
     * 广播中的礼物
     */
    public static class GiftInfo {
        public int giftId;
        public int count;

        /**
         * A gift counts only when both its id and its count are positive. parse fills them with 0
         * when the keys are absent, so a message without a gift yields a GiftInfo that is not null
         * but is invalid.
         */
        public boolean isValid() {
            return giftId > 0 && count > 0;
        }
    }

    private UserInfo2 sender;
    private UserInfo2 receiver;
    private UserInfo2 target;   //红包、PK、活动消息指向的主播
    private String content;
    private String linkUrl;
    private String opponentName;
    private String prizeName;
    private String reward;
    private int prizeCount;
    private int type;           //4 广播
    private int kind;
    private int displayMode;
    private int chatType;
    private int subType;
    private int code;
    private int cmdType;
    private int noticeType;
    private int badgeType;
    private int action;
    private int status;
    private int result;
    private int followState;
    private int highlight;
    private int giftType;
    private int toolId;
    private int toolCount;
    private long time;
    private GiftInfo giftInfo;

    /**
     * Leaves strings, users and giftInfo null; only parse fills them.
     */
    public LiveChatMessage() {
    }

    /**
     * Parses a whole frame body: the message fields sit in its "msg" object. Null when the body
     * has no such object.
     */
    public static LiveChatMessage parseBody(JSONObject body) {
        if (body == null) {
            return null;
        }
        JSONObject msg = body.optJSONObject("msg");
        LiveChatMessage message = parse(msg);
        // has() keeps the message's own mType when the frame lacks one. For example, the frame
        // {"mType":4,"msg":{"mType":0}} gives type 4. A non-numeric frame value falls back to the
        // message value through the optInt default.
        if (message != null && body.has("mType")) {
            message.type = body.optInt("mType", message.type);
        }
        return message;
    }

    public static LiveChatMessage fromBody(JSONObject body) {
        return parseBody(body);
    }

    /**
     * Parses the message object itself; null for a null object. Every key is optional.
     */
    public static LiveChatMessage parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LiveChatMessage message = new LiveChatMessage();
        // Users that are absent or empty come back null from UserInfo2.parse, so callers must
        // check sender, receiver and target.
        message.sender = UserInfo2.parse(json.optJSONObject("mSender"));
        message.receiver = UserInfo2.parse(json.optJSONObject("mReciever"));
        message.target = UserInfo2.parse(json.optJSONObject("mTarget"));
        message.content = json.optString("mMsgContent", "");
        message.linkUrl = json.optString("mLinkUrl", "");
        message.opponentName = json.optString("mOpponentName", "");
        message.prizeName = json.optString("mPrizeName", "");
        message.reward = json.optString("mReward", "");
        message.prizeCount = json.optInt("mPrizeCount", 0);
        message.type = json.optInt("mType", 0);
        message.kind = json.optInt("mKind", 0);
        message.displayMode = json.optInt("mDisplayMode", 0);
        message.chatType = json.optInt("mChatType", 0);
        message.subType = json.optInt("mSubType", 0);
        message.code = json.optInt("mCode", 0);
        message.cmdType = json.optInt("mCmdType", 0);
        message.noticeType = json.optInt("mNoticeType", 0);
        message.badgeType = json.optInt("mBadgeType", 0);
        message.action = json.optInt("mAction", 0);
        // status and result, like tool_id and tool_acount below, are read without the m prefix;
        // the key strings must match the frame exactly.
        message.status = json.optInt("status", 0);
        message.result = json.optInt("result", 0);
        message.followState = json.optInt("mFollowState", 0);
        message.highlight = json.optInt("mHighlight", 0);
        message.giftType = json.optInt("mGiftType", 0);
        message.toolId = json.optInt("tool_id", 0);
        message.toolCount = json.optInt("tool_acount", 0);
        // A missing mTime falls back to the moment of parsing, so such messages carry the local
        // receive time.
        message.time = json.optLong("mTime", System.currentTimeMillis());
        // Always created, so getGiftInfo is non-null for parsed messages; check isValid instead of
        // testing for null.
        GiftInfo gift = new GiftInfo();
        gift.giftId = json.optInt("mGiftId", 0);
        gift.count = json.optInt("mGiftCount", 0);
        message.giftInfo = gift;
        return message;
    }

    public static LiveChatMessage fromJson(JSONObject json) {
        return parse(json);
    }

    public UserInfo2 getSender() {
        return sender;
    }

    public UserInfo2 getFromUser() {
        return sender;
    }

    public UserInfo2 getReceiver() {
        return receiver;
    }

    public UserInfo2 getToUser() {
        return receiver;
    }

    public UserInfo2 getTarget() {
        return target;
    }

    /**
     * The only way to change the target after parsing; it replaces the user read from mTarget.
     */
    public void setTarget(UserInfo2 target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    /**
     * Same field as getContent; an absent key gives an empty string, not null.
     */
    public String getText() {
        return content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public int getPrizeCount() {
        return prizeCount;
    }

    public String getReward() {
        return reward;
    }

    public int getType() {
        return type;
    }

    /**
     * Overrides the parsed mType, as parseBody does with the frame-level value.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getKind() {
        return kind;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getChatType() {
        return chatType;
    }

    public int getSubType() {
        return subType;
    }

    public int getCode() {
        return code;
    }

    public int getCmdType() {
        return cmdType;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public int getBadgeType() {
        return badgeType;
    }

    public int getAction() {
        return action;
    }

    public int getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }

    public int getFollowState() {
        return followState;
    }

    public int getHighlight() {
        return highlight;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getToolId() {
        return toolId;
    }

    public int getToolCount() {
        return toolCount;
    }

    /**
     * Either mTime as sent or System.currentTimeMillis() at parse time.
     */
    public long getTime() {
        return time;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

}
