/*
 * Wraps a LivePomelo connection to one live room's chat server. Outgoing calls build a JSON
 * payload and send it under a route such as chat.chatHandler.send, and every server reply or
 * pushed event comes back through onMessage. onMessage reads body.msgType, turns body.msg into a
 * model object for that type, and posts it through a Handler to a single ChatListener. Connection
 * events are posted the same way under negative codes. The connected flag is set by onConnected or
 * by any incoming message and cleared by onDisconnected; every convenience send method checks it,
 * but sendMessage itself does not. Requests run on a shared thread pool, and after release() both
 * sending and dispatching do nothing.
 */
package com.cydero.m95xiu.live.chat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.bean.WSBackPkgGiftBean;
import com.cydero.m95xiu.bean.WSGGCoinBean;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.GameMessage;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.GrabSeatMessage;
import com.cydero.m95xiu.live.model.KickTalkMessage;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.RedEnvelopeMessage;
import com.cydero.m95xiu.live.model.SunLightMessage;
import com.cydero.m95xiu.live.model.SysBroadcastMessage;
import com.cydero.m95xiu.live.model.TradeInfo;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatManager implements LivePomelo.PomeloListener {

    /**
     * Receives everything this manager dispatches, on the looper of the thread that created the
     * manager. onEvent gets either a server msgType or a negative local code as type, together
     * with the arg1 and object chosen in onMessage or in the connection callbacks.
     */
    public interface ChatListener {
        public void onEvent(int type, int arg1, Object obj);

        public void onSending(String event);

        public void onSent(String event);
    }

    /**
     * Set in the constructor and nulled only by release. The worker in sendMessage checks it
     * again, because release may run before a queued request does.
     */
    private LivePomelo pomelo;
    private ChatListener listener = null;
    /**
     * Becomes true on onConnected or on any incoming message, and false on onDisconnected. Neither
     * release nor onDisabled resets it.
     */
    private boolean connected;


    /**
     * Routes posted messages by what: -6 and -7 carry a route name string for onSending and
     * onSent, and every other value goes to onEvent. The listener is read when the message is
     * handled, so setting or clearing it later also affects events already queued.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -6:
                    if (listener != null) {
                        listener.onSending((String) msg.obj);
                    }
                    break;
                case -7:
                    if (listener != null) {
                        listener.onSent((String) msg.obj);
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onEvent(msg.what, msg.arg1, msg.obj);
                    }
                    break;
            }
        }
    };

    public LiveChatManager(String host, int port, String sessionId, String userId, String roomId) {
        // The last argument is false, so the enter handshake never carries the game field. The
        // LivePomelo starts its server lookup inside its constructor.
        pomelo = new LivePomelo(host, port, sessionId, userId, roomId, false);
        pomelo.setListener(this);
        connected = false;
    }


    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        Log.i("rrrr", "socket mIsConneted..." + connected);
        return connected;
    }

    /**
     * @description 发送消息
     */
    public void sendChat(String content, String uid, String target) {
        // Drops the message silently while not connected. content, target and uid go into the
        // payload unchanged, and any reply comes back through onMessage.
        if (!connected) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("content", (Object) content);
            msg.put("target", (Object) target);
            msg.put("uid", (Object) uid);
            sendMessage("chat.chatHandler.send", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @description 发送礼物
     */
    public void sendGift(int giftId, int giftCount,
                         String sessionId, int toId) {
        Log.i("bqt", "++++++送礼物");
        if (!connected) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            // Numbers are sent as strings, so giftId 12 becomes "12". Key names, including acount,
            // are passed exactly as written.
            msg.put("gift_id", (Object) ("" + giftId));
            msg.put("acount", (Object) ("" + giftCount));
            msg.put("session_id", (Object) sessionId);
            msg.put("touid", (Object) ("" + toId));
            sendMessage("chat.chatHandler.sendGift", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the same payload as sendGift, plus isweb set to the number 0, and sends it to the
     * backpack route.
     */
    public void sendBackpackGift(int giftId, int giftCount, String sessionId, int toId) {
        if (!connected) return;

        final JSONObject msg = new JSONObject();
        try {
            msg.put("isweb", 0);
            msg.put("gift_id", (Object) ("" + giftId));
            msg.put("acount", (Object) ("" + giftCount));
            msg.put("session_id", (Object) sessionId);
            msg.put("touid", (Object) ("" + toId));

            sendMessage("chat.chatHandler.sendBackpackGift", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 获取在线观众列表或贡献榜
     */
    public void requestList(int type) {
        if (!connected) {
            return;
        }
        // Type 1 requests onlineList and type 2 requests threeList; any other value sends nothing.
        switch (type) {
            case 1:
                sendMessage("chat.chatHandler.onlineList", new JSONObject());
                break;
            case 2:
                sendMessage("chat.chatHandler.threeList", new JSONObject());
                break;
            default:
                break;
        }

    }


    /**
     * @description 检查用户在不在
     */
    public void checkUserStatus(int uid) {
        if (!connected) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            // The uid is sent as a string, so 1001 becomes "1001".
            msg.put("uid", (Object) ("" + uid));
            sendMessage("chat.chatHandler.checkUserStatus", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void requestFreeGiftTime(int time) {
        if (!connected) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            // The time argument travels under the key heart, as a string.
            msg.put("heart", (Object) ("" + time));
            sendMessage("chat.chatHandler.freeGiftTime", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void broadcastGold(String content) {
        if (!connected) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            // Concatenating with an empty string turns a null content into the text "null", so the
            // key is always present.
            msg.put("content", (Object) ("" + content));
            sendMessage("chat.chatHandler.BroadcastGold", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void grabSeat(int type, int number) {
        if (!connected) {
            return;
        }
        JSONObject msg = new JSONObject();
        AppLog.info("flyer", "端口打开-请求-----");
        try {
            // Both numbers are sent as strings.
            msg.put("type", (Object) ("" + type));
            msg.put("number", (Object) ("" + number));
            sendMessage("chat.chatHandler.GrabSeat", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void rodRed(String rodRedId, String giftId) {
        if (!connected) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            // The session id is read from the stored user profile, not from the one given to the
            // constructor. isweb is the number 0, and both ids go in as given.
            msg.put("session_id", (Object) AppPreferences.getInstance().getUser().getuSessionId());
            msg.put("isweb", 0);
            msg.put("redid", (Object) rodRedId);
            msg.put("gift_id", (Object) giftId);
            sendMessage("chat.chatHandler.rodRed", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshUserInfo() {
        if (!connected) return;
        sendMessage("chat.chatHandler.refreshUserinfo", new JSONObject());
    }

    /**
     * 进入房间后登记
     */
    public void enterRoom() {
        if (!connected) return;
        // Sends an empty payload. Like every send here, it is dropped if called before the
        // connection is up.
        sendMessage("chat.chatHandler.joinRoom", new JSONObject());
    }

    /**
     * 更新用户背包数据
     */
    public void updateBackpackGift() {
        if (!connected) return;

        // Users who are not logged in never request backpack data, even while connected.
        if (AppPreferences.getInstance().isLogin()) {
            sendMessage("chat.chatHandler.updateBackpackGift", new JSONObject());
        }
    }

    /**
     * 提交支付订单信息
     */
    public void shopMsg(String payId) {
        if (!connected) {
            return;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("pay_id", (Object) payId);
            sendMessage("chat.chatHandler.shopMsg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @description 获取，贡献榜
     */
    public void getTopThree() {
        if (!connected) {
            return;
        }
        sendMessage("chat.chatHandler.getTopThree", new JSONObject());
    }

    /**
     * 发送猜拳游戏消息
     */
    public void sendGuessGame(JSONObject msg) {
        if (!connected) {
            return;
        }
        // A null payload is replaced by an empty object. This is the only route here under
        // guessHandler rather than chatHandler.
        sendMessage("chat.guessHandler.gameRequest", msg == null ? new JSONObject() : msg);
    }


    public void sendMessage(final String cmd, final JSONObject msg) {

        // Sends on a pooled background thread, so the method returns before the request is made.
        // Separate calls may reach the socket in any order. The pomelo null check inside run
        // covers a release that happens after scheduling.
        AndroidUtils.cachedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                if (pomelo != null) {
                    AppLog.info("pomeloTag", "send to server-->" + cmd);
                    AppLog.info("bqt", "send to server-->" + cmd);
                    pomelo.request(cmd, msg);
                }
            }
        });
    }

    @Override
    public void onMessage(JSONObject recvMsg) {
        // Any incoming message, whether a reply or a push, marks the connection as up, even if
        // onConnected has not fired.
        connected = true;

        try {
            if (recvMsg != null) {
                AppLog.info("bqt", "蛋房消息++++++" + recvMsg.toString());
                // getJSONObject throws when body is missing or is not an object, which ends
                // handling in the catch below.
                JSONObject body = recvMsg.getJSONObject("body");
                if (body != null) {
                    // A body without msgType is treated as type 1, which posts an event with no
                    // payload.
                    int msgType = body.optInt("msgType", 1);
                    // Types 24 and 44 carry an array under msg, so no object is read for them. For
                    // every other type, a missing msg object throws and the whole message is
                    // dropped. This includes types such as 10, 11, -8 and -23, which never use
                    // jsonMsg.
                    JSONObject jsonMsg = body != null && msgType != 24
                            && msgType != 44 ? body.getJSONObject("msg") : null;
                    AppLog.info("gggame", body.toString());
                    switch (msgType) {
                        case 0: //禁言
                            // Three events are posted in order: type 0 with the status int, then
                            // -3 with mAnchorFreeAcount (default 0), then -5 with the parsed
                            // mReciever user.
                            final int status = jsonMsg.optInt("status", 0);
                            dispatch(msgType, 0, status);
                            final JSONObject mReciever = jsonMsg
                                    .optJSONObject("mReciever");
                            UserInfo2 targetMob = UserInfo2
                                    .parse(mReciever);
                            int freeAcount = jsonMsg.optInt("mAnchorFreeAcount",
                                    0);
                            dispatch(-3, 0, freeAcount);
                            dispatch(-5, 0, targetMob);
                            break;
                        case 1: // 踢人
                            // Carries no payload object.
                            dispatch(msgType, 0, null);
                            break;
                        case 2: //广播
                            dispatch(msgType, 0, UserInfo2.parse(jsonMsg.getJSONObject("mSender")));
                            break;
                        case 3:// 礼物赠送
                            // arg1 is 1 for this and several other types and 0 for the rest. It is
                            // passed through unchanged, and the listener decides what it means.
                            dispatch(msgType, 1, new GiftMessage(jsonMsg));
                            break;
                        case 4:
                            dispatch(msgType, 0, new ChatEvent(jsonMsg));
                            break;
                        case 5:
                        case 6:
                        case 7:
                            // Types 5, 6 and 7 share one model; the listener tells them apart by
                            // type.
                            dispatch(msgType, 0, new KickTalkMessage(jsonMsg));
                            break;
                        case 8:// 抢座
                            dispatch(msgType, 1, new GrabSeatMessage(jsonMsg));
                            break;
                        case 9:
                            dispatch(msgType, 0, new OperationMessage(jsonMsg));
                            break;
                        case 10:
                            // Types 10 and 19 build the broadcast from the whole body, not from
                            // msg.
                            dispatch(msgType, 0, new SysBroadcastMessage(body));
                            break;
                        case 11:
                            dispatch(msgType, 0, LiveChatMessage.parseBody(body));
                            break;
                        case 12:
                            LiveChatMessage chatMsg = LiveChatMessage
                                    .parse(jsonMsg);
                            // The parsed message's own type is overwritten with 4 before it is
                            // posted.
                            chatMsg.setType(4);
                            dispatch(msgType, 1, chatMsg);
                            break;
                        case 13: //用户进入直播间
                            dispatch(msgType, 0, new AudienceInfo(
                                    jsonMsg.getJSONObject("mAudienceBean")));
                            break;
                        case 14: //阳光广播
                            dispatch(msgType, 1, new SunLightMessage(jsonMsg));
                            break;
                        case 15:
                            dispatch(msgType, 0, UserInfo2.parse(jsonMsg.getJSONObject("mSender")));
                            break;
                        case 16:
                            dispatch(msgType, 1, new TradeInfo(jsonMsg));
                            break;
                        case 17:
                            // Posted as JSON text, not as an object.
                            dispatch(msgType, 0, jsonMsg.toString());
                            break;
                        case 19:
                            dispatch(msgType, 0, new SysBroadcastMessage(body));
                            break;
                        case 21:
                            // The raw JSONObject is passed on; type 40 does the same but with arg1
                            // 1.
                            dispatch(msgType, 0, jsonMsg);
                            break;
                        case 22:
                            dispatch(msgType, 0, new AudienceInfo(
                                    jsonMsg.getJSONObject("mAudienceBean")));
                            break;
                        case 23://月排行，总排行，骑士团
                            dispatch(msgType, 0, RankBoard.parseRankBoards(jsonMsg));
                            break;
                        case 25:
                            // level defaults to 0 when absent.
                            final int level = jsonMsg.optInt("level", 0);
                            dispatch(msgType, 0, level);
                            break;
                        case 24://合并消息，只转发其中的礼物消息
                            // Only entries whose own msgType is 3 are forwarded. Each becomes a
                            // separate type 3 GiftMessage with arg1 0, whereas a direct type 3
                            // uses arg1 1. A missing array posts nothing. A type 3 entry without a
                            // msg object throws and stops the rest of the batch.
                            final JSONArray contentList = body.optJSONArray("msg");
                            if (contentList != null) {
                                for (int i = 0, size = contentList.length(); i < size; i++) {
                                    JSONObject item = contentList.optJSONObject(i);
                                    if (item != null && !item.equals("{}")) {
                                        int msgType2 = item.optInt("msgType", 1);
                                        if (msgType2 == 3) {
                                            JSONObject msg = item.getJSONObject("msg");
                                            dispatch(msgType2, 0, new GiftMessage(msg));
                                        }
                                    }
                                }
                            }
                            break;
                        case 26:// 免费礼物返回
                            dispatch(msgType, 1, new GiftMessage(jsonMsg));
                            AppLog.info("flyer", "免费礼物返回" + jsonMsg.toString());
                            break;
                        case 27:// 免费礼物变化
                            AppLog.info("flyer", "免费礼物返回---" + jsonMsg.toString());
                            dispatch(msgType, 1, new FreeGiftChangeBean(jsonMsg));
                            break;
                        case 28:// 普通礼物（背包）
                            dispatch(msgType, 1, new WSBackPkgGiftBean(jsonMsg));
                            break;
                        case 33:// 用户信息更改
                            AppLog.info("web_sock", "---用户更新信息---" + jsonMsg.toString());
                            // mSender may be absent; the event is posted only when UserInfo2.parse
                            // returns an object.
                            JSONObject mSender = jsonMsg.optJSONObject("mSender");
                            UserInfo2 mUserObj = UserInfo2.parse(mSender);
                            if (mUserObj != null) {
                                dispatch(msgType, 1, mUserObj);
                            }
                            break;
                        case 40:// 背包数据返回
                            AppLog.info("web_sock", "---更新背包数据返回--" + jsonMsg.toString());
                            dispatch(msgType, 1, jsonMsg);
                            break;
                        case 45:
                        case 46: {
                            AppLog.info("web_sock", "---抢红包结果---" + jsonMsg.toString());
                            // Types 45 and 46 share the red-envelope model and arg1 1.
                            RedEnvelopeMessage redMsg = new RedEnvelopeMessage(jsonMsg);
                            dispatch(msgType, 1, redMsg);
                        }
                        break;
                        case 44: {
                            AppLog.info("web_sock", "---最近发红包的主播直播间---" + body.toString());
                            // An absent or empty array returns from onMessage without posting
                            // anything. Otherwise each element becomes its own type 44 event with
                            // arg1 0, in array order.
                            JSONArray sendList = body.optJSONArray("msg");
                            if (null == sendList || sendList.toString().equals("[]")) {
                                return;
                            }
                            for (int i = 0; i < sendList.length(); i++) {
                                JSONObject obj = sendList.optJSONObject(i);
                                RedEnvelopeMessage redEnvMsg = new RedEnvelopeMessage(obj);
                                dispatch(msgType, 0, redEnvMsg);
                            }
                        }
                        break;
                        // 以下为各种游戏消息
                        case -9: {
                            // result defaults to 0. Coins come from dataContent.gold_now and fall
                            // back to 0 when dataContent is missing. The whole received message is
                            // attached, so listeners can read fields outside msg.
                            WSGGCoinBean ggCoinBean = new WSGGCoinBean();
                            int resultCode = jsonMsg.optInt("result", 0);
                            JSONObject dataContent = jsonMsg.optJSONObject("dataContent");
                            int mCoin = dataContent != null ? dataContent.optInt("gold_now", 0) : 0;
                            ggCoinBean.setResult(resultCode);
                            ggCoinBean.setCoins(mCoin);
                            ggCoinBean.setBodyJSon(recvMsg);
                            dispatch(msgType, 0, ggCoinBean);
                        }
                        break;
                        case -10: {
                            jsonMsg.optString("content", "");
                            Log.i("bqt", "11++++++" + recvMsg.toString());
                            // Parsed from the whole received message, not from msg.
                            GameMessage gameMessage = GameMessage.parse(recvMsg);
                            dispatch(msgType, 0, gameMessage);
                            Log.i("bqt", "22++++++" + gameMessage.toString());
                        }
                        break;
                        case -8: {
                            // Types -8 and -23 pass the untouched received message.
                            dispatch(msgType, 0, recvMsg);
                        }
                        break;
                        case -23:
                            AppLog.info("fruit_game", "---猜蛋超额---" + recvMsg.toString());
                            dispatch(msgType, 0, recvMsg);
                            break;
                        default:
                            break;
                    }
                }
            }

        } catch (JSONException e) {
            // A JSON error is only logged. Events already posted for this message stay posted, and
            // later messages are handled normally.
            AppLog.error("pomeloTag", "onMessageListener()-->"
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        connected = true;
        // Code -2 reports that the enter request succeeded.
        dispatch(-2, 0, null);
    }

    @Override
    public void onDisconnected() {
        connected = false;
        // Code -1. From here on, sends are refused until a new message or onConnected sets the
        // flag again.
        dispatch(-1, 0, null);
    }

    @Override
    public void onSending(String event) {
        // Codes -6 and -7 carry the route name; handler turns them into onSending and onSent
        // rather than onEvent.
        dispatch(-6, 0, event);
    }

    @Override
    public void onSent(String event) {
        dispatch(-7, 0, event);
    }

    @Override
    public void onDisabled() {
        // Code -20 reports that the server refused the socket; connected is left unchanged.
        dispatch(-20, 0, null);
    }

    // 通过 Handler 把事件交给监听者处理
    private void dispatch(int what, int arg1, Object obj) {
        // After release, handler is null and events are dropped. Posting through the Handler moves
        // every listener call onto the handler's looper thread, whichever thread onMessage or a
        // connection callback ran on.
        if (handler != null) {
            Message m = handler.obtainMessage();
            m.what = what;
            m.arg1 = arg1;
            m.obj = obj;
            handler.sendMessage(m);
        }
    }

    public void release() {
        // disconnect2 also detaches this manager from the pomelo, so later socket events no longer
        // reach it. Clearing the queue drops events posted but not yet delivered, and nulling
        // handler turns later dispatch calls into no-ops.
        if (pomelo != null)
            pomelo.disconnect2();
        pomelo = null;
        if (null != handler) handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
