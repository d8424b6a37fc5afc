/*
 * Connects to the live chat and fruit game server through LivePomelo and turns its traffic into
 * Listener events. Each request method checks the shared connected flag, builds a JSON body and
 * hands it to sendToServer, which issues it on a background pool. Incoming messages reach
 * onMessage and are sorted by msgType into model objects. They are posted through handler, as
 * lifecycle callbacks are, so the Listener runs on the handler's thread. connected is set by
 * onConnected and by any incoming message and cleared by onDisconnected, and close() stops both
 * sending and delivery.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.bean.WSBackPkgGiftBean;
import com.cydero.m95xiu.bean.WSGGCoinBean;
import com.cydero.m95xiu.live.chat.LivePomelo;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.GiftResult;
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

public class FruitGameClient implements LivePomelo.PomeloListener {
    /**
     * Receives each dispatched event on the handler's thread: event is the msgType or a lifecycle
     * code, subEvent is 0 or 1, and object is the parsed payload, which may be null. Events -6 and
     * -7 go to onErrorMessage and onNoticeMessage instead of onEvent.
     */
    public interface Listener {
        public void onEvent(int event, int subEvent, Object object);

        public void onErrorMessage(String message);

        public void onNoticeMessage(String message);
    }

    private Listener listener = null;
    private LivePomelo client;
    /**
     * Set by onConnected and by every incoming message, cleared by onDisconnected; each send
     * method checks it and silently drops the request when it is false.
     */
    private boolean connected;

    /**
     * Registers this object for the LivePomelo callbacks; the client counts as disconnected until
     * onConnected fires or the first message arrives.
     */
    public FruitGameClient(String host, int port, String sessionId, String userId, String roomId) {
        client = new LivePomelo(host, port, sessionId, userId, roomId, true);
        client.setListener(this);
        connected = false;
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    /**
     * Logs the current flag on every call.
     */
    public boolean isConnected() {
        Log.i("rrrr", "socket mIsConneted..." + connected);
        return connected;
    }

    // 用户发送消息接口
    public void sendGameMessage(String message, String sender, String prefixLa) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("content", message);
            msg.put("target", prefixLa);
            msg.put("uid", sender);
            sendToServer("game.gameHandler.send", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 用户送礼物协议
    public void sendGift(int giftId, int count, String target, int uid) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("gift_id", giftId + "");
            msg.put("acount", count + "");
            msg.put("session_id", target);
            msg.put("touid", uid + "");
            sendToServer("chat.chatHandler.sendGift", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // [START]用户群发背包礼物协议
    public void sendBackpackGift(int giftId, int count, String target, int uid) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("isweb", 0);
            msg.put("gift_id", giftId + "");
            msg.put("acount", count + "");
            msg.put("session_id", target);
            msg.put("touid", uid + "");
            sendToServer("chat.chatHandler.sendBackpackGift", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // [END]用户群发背包礼物协议

    public void sendAudienceRequest(int type) {
        if(!connected) {
            return ;
        }
        switch (type) {
            case 1: {//观众列表
                sendToServer("game.gameHandler.reqAudienceList", new JSONObject());
            } break;
            case 2: {//3S榜
                sendToServer("chat.chatHandler.threeList", new JSONObject());
            } break;
            default:{

            } break;
        }
    }

    // [START]判断用户在消息服中是否存在或存活
    public void checkUserStatus(int uid) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("uid", uid + "");
            sendToServer("chat.chatHandler.checkUserStatus", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // [END]判断用户在消息服中是否存在或存活

    // [START]请求免费礼物倒计时
    public void requestFreeGiftTime(int giftId) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("heart", giftId + "");
            sendToServer("chat.chatHandler.freeGiftTime", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // [END]请求免费礼物倒计时

    // 金币广播
    public void broadcastGold(String content) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("content", content + "");
            sendToServer("chat.chatHandler.BroadcastGold", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 抢麦
    public void grabSeat(int type, int account) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        AppLog.info("flyer", "端口打开-请求-----");
        try {
            msg.put("type", type + "");
            msg.put("number", account + "");
            sendToServer("chat.chatHandler.GrabSeat", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 抢红包
    public void rodRed(String redId, String giftId) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("session_id", AppPreferences.getInstance().getUser().getuSessionId());
            msg.put("isweb", 0);
            msg.put("redid", redId);
            msg.put("gift_id", giftId);
            sendToServer("chat.chatHandler.rodRed", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // [START]刷新用户信息
    public void refreshUserInfo() {
        if(!connected) {
            return ;
        }
        sendToServer("chat.chatHandler.refreshUserinfo", new JSONObject());
    }
    // [END]刷新用户信息

    // 背包礼物数量刷新
    public void updateBackpackGift() {
        // Also requires a logged-in user in AppPreferences, so nothing is sent for a guest.
        if(!connected || !AppPreferences.getInstance().isLogin()) {
            return ;
        }
        sendToServer("chat.chatHandler.updateBackpackGift", new JSONObject());
    }

    public void shopMsg(String payId) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("pay_id", payId);
            sendToServer("chat.chatHandler.shopMsg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestTopThree() {
        if(!connected) {
            return ;
        }
        sendToServer("chat.chatHandler.getTopThree", new JSONObject());
    }

    // 请求初始化状态
    public void requestGameInit(JSONObject msgBody) {
        if(!connected) {
            return ;
        }
        // A null body is replaced by an empty object so the init request always carries a JSON
        // payload.
        sendToServer("game.gameHandler.reqInit", msgBody == null ? new JSONObject() : msgBody);
    }
    // 下注
    public void sendBet(int betPos, int lastWinPos, int betNum) {
        if(!connected)
            return ;
        JSONObject msg = new JSONObject();
        try {
            msg.put("result", betPos);
            msg.put("score", betNum);
            msg.put("client_side", "2");
            msg.put("identifierOrder", betPos+","+betNum);
            sendToServer("game.gameHandler.reqBet", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 重复上次
    public void sendRepeatBet(JSONArray bet, String orderIdentifier) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("bet", bet);
            msg.put("client_side", "2");
            msg.put("identifierOrder", orderIdentifier);
            sendToServer("game.gameHandler.reqRepeat", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // top5
    public void requestTop5() {
        if(!connected) {
            return ;
        }
        // Passes null instead of an empty object; sendToServer logs it as "null" and forwards it
        // to LivePomelo.request unchanged.
        sendToServer("game.gameHandler.reqTop5", null);
    }
    // 积分兑换
    public void exchangeScore(int score) {
        if(!connected) {
            return ;
        }
        JSONObject msg = new JSONObject();
        try {
            msg.put("exchange", score);
            msg.put("type", 2);
            msg.put("client_side", "2");
            sendToServer("game.gameHandler.reqSocreGoldExchage", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the request on AndroidUtils' cached thread pool so callers on the handler's thread are
     * not blocked. client is read again inside the task, so a request queued before close() finds
     * it null and is dropped.
     */
    public void sendToServer(final String route, final JSONObject msg)
    {
        AndroidUtils.cachedThreadPool.execute(new Runnable() {
            public void run() {
                if (FruitGameClient.this.client != null) {
                    AppLog.info("pomeloTag", "send to server-- route " + route + "  msg " + String.valueOf(msg));

                    FruitGameClient.this.client.request(route, msg);
                }
            }
        });
    }

    /**
     * Two shapes are handled. Chat messages have a body object that holds msgType and msg. Fruit
     * game replies have no body and carry msgType and content at the top level. A JSONException in
     * any case is caught below and logged, and it ends that message; events already dispatched for
     * it stay queued.
     */
    @Override
    public void onMessage(JSONObject jsonObject) {
        connected = true;
        try {
            if (jsonObject != null) {
                JSONObject bodyObject = jsonObject.optJSONObject("body");
                if (bodyObject != null) {
                    // arg1 stays 0; cases that need subEvent 1 pass the literal instead.
                    int arg1 = 0;
                    // A missing msgType defaults to 1, which dispatches event 1 with no payload.
                    int msgType = bodyObject.optInt("msgType", 1);
                    JSONObject msgObject = null;
                    // 类型 24 和 44 的 msg 是数组，单独处理
                    if (bodyObject != null && msgType != 24 && msgType != 44) {
                        msgObject = bodyObject.optJSONObject("msg");
                    }
                    switch (msgType) {
                        // -23 wraps msg in GiftResult, while -16, -12, -11 and -8 pass the whole
                        // message to the listener.
                        case -23:
                            AppLog.info("fruit_game", "---水果机超额---" + jsonObject.toString());
                            dispatchToListener(msgType, arg1, new GiftResult(msgObject));
                            break;
                        case -16:
                            AppLog.info("fruit_game", "---水果机嬴积分---" + jsonObject.toString());
                            dispatchToListener(msgType, arg1, jsonObject);
                            break;
                        case -12:
                            AppLog.info("fruit_game", "---水果机开奖结果---" + jsonObject.toString());
                            dispatchToListener(msgType, arg1, jsonObject);
                            break;
                        case -11:
                            AppLog.info("fruit_game", "---水果机状态---" + jsonObject.toString());
                            dispatchToListener(msgType, arg1, jsonObject);
                            break;
                        // -10 dispatches msg's content string, or "" when it is absent.
                        case -10:
                            dispatchToListener(msgType, arg1, msgObject.optString("content", ""));
                            break;
                        case -9: {
                            // For msg {"result":1,"dataContent":{"gold_now":500}} the bean gets
                            // result 1 and coins 500 and also keeps the full message.
                            WSGGCoinBean coinBean = new WSGGCoinBean();
                            int result = msgObject.optInt("result", 0);
                            // If "dataContent" is absent, optJSONObject returns null and the coin
                            // count falls back to 0.
                            JSONObject dataContent = msgObject.optJSONObject("dataContent");
                            int goldNow = dataContent != null ? dataContent.optInt("gold_now", 0) : 0;
                            coinBean.setResult(result);
                            coinBean.setCoins(goldNow);
                            coinBean.setBodyJSon(jsonObject);
                            dispatchToListener(msgType, arg1, coinBean);
                        } break;
                        case -8:
                            dispatchToListener(msgType, arg1, jsonObject);
                            break;
                        // One message fans out into three events in this order: 0 with status, -3
                        // with mAnchorFreeAcount, and -5 with the parsed receiver. Missing numeric
                        // fields give 0.
                        case 0: {
                            dispatchToListener(msgType, arg1, Integer.valueOf(msgObject.optInt("status", 0)));
                            UserInfo2 receiver = UserInfo2.parse(msgObject.optJSONObject("mReciever"));
                            dispatchToListener(-3, arg1, Integer.valueOf(msgObject.optInt("mAnchorFreeAcount", 0)));
                            dispatchToListener(-5, arg1, receiver);
                        } break;
                        case 1:
                            dispatchToListener(msgType, arg1, null);
                            break;
                        case 2:
                            // getJSONObject throws when mSender is missing; the outer catch then
                            // logs it and event 2 is not sent.
                            UserInfo2 attentionSender = UserInfo2.parse(msgObject.getJSONObject("mSender"));
                            dispatchToListener(msgType, arg1, attentionSender);
                            break;
                        case 3:
                            GiftMessage giftMessage = new GiftMessage(msgObject);
                            dispatchToListener(msgType, 1, giftMessage);
                            break;
                        case 4:
                            ChatEvent chatEvent = new ChatEvent(msgObject);
                            dispatchToListener(msgType, arg1, chatEvent);
                            break;
                        // Types 5, 6 and 7 share one parser and each keeps its own msgType as the
                        // event.
                        case 5:
                        case 6:
                        case 7:
                            KickTalkMessage kickTalk = new KickTalkMessage(msgObject);
                            dispatchToListener(msgType, arg1, kickTalk);
                            break;
                        case 8:
                            dispatchToListener(msgType, 1, new GrabSeatMessage(msgObject));
                            break;
                        case 9:
                            dispatchToListener(msgType, arg1, new OperationMessage(msgObject));
                            break;
                        // Types 10 and 11 read the whole body rather than msg, while type 19
                        // parses msg with the same SysBroadcastMessage class.
                        case 10:
                            dispatchToListener(msgType, arg1, new SysBroadcastMessage(bodyObject));
                            break;
                        case 11:
                            dispatchToListener(msgType, arg1, LiveChatMessage.parseBody(bodyObject));
                            break;
                        case 12:
                            // The parsed chat's type is forced to 4 before it is dispatched with
                            // subEvent 1.
                            LiveChatMessage fakeChat = LiveChatMessage.parse(msgObject);
                            fakeChat.setType(4);
                            dispatchToListener(msgType, 1, fakeChat);
                            break;
                        // Types 13 and 22 both parse the nested mAudienceBean into AudienceInfo.
                        case 13:
                            dispatchToListener(msgType, arg1, new AudienceInfo(msgObject.optJSONObject("mAudienceBean")));
                            break;
                        case 14:
                            dispatchToListener(msgType, 1, new SunLightMessage(msgObject));
                            break;
                        case 15:
                            UserInfo2 sender = UserInfo2.parse(msgObject.optJSONObject("mSender"));
                            dispatchToListener(msgType, arg1, sender);
                            break;
                        case 16:
                            dispatchToListener(msgType, 1, new TradeInfo(msgObject));
                            break;
                        case 17:
                            // Type 17 dispatches msg as its JSON text.
                            dispatchToListener(msgType, arg1, msgObject.toString());
                            break;
                        case 19:
                            dispatchToListener(msgType, arg1, new SysBroadcastMessage(msgObject));
                            break;
                        case 21:
                            dispatchToListener(msgType, arg1, msgObject);
                            break;
                        case 22:
                            AudienceInfo bean = new AudienceInfo(msgObject.optJSONObject("mAudienceBean"));
                            dispatchToListener(msgType, arg1, bean);
                            break;
                        case 23:
                            java.util.List<RankBoard> rankBoard = RankBoard.parseRankBoards(msgObject);
                            dispatchToListener(msgType, arg1, rankBoard);
                            break;
                        case 24://历史礼物消息
                            // msg is an array whose items carry their own msgType. Only items of
                            // type 3 are dispatched, each as a GiftMessage flagged as history
                            // under event 3, so listeners receive them through the same event as
                            // live gifts. Other items are skipped.
                            JSONArray historyArray = bodyObject.optJSONArray("msg");
                            if (historyArray != null) {
                                int size = historyArray.length();
                                for (int i = 0; i < size; ++i) {
                                    JSONObject itemObject = historyArray.optJSONObject(i);
                                    if (itemObject != null && !itemObject.equals("{}")) {
                                        int itemMsgType = itemObject.optInt("msgType", 1);
                                        if (itemMsgType == 3) {
                                            GiftMessage hismessage = new GiftMessage(itemObject.optJSONObject("msg"));
                                            hismessage.setHistory(true);
                                            dispatchToListener(itemMsgType, arg1, hismessage);
                                        }
                                    }
                                }
                            }
                            break;
                        case 25:
                            // Dispatches the level as an Integer, 0 when it is missing.
                            dispatchToListener(msgType, arg1, Integer.valueOf(msgObject.optInt("level", 0)));
                            break;
                        case 26:
                            dispatchToListener(msgType, 1, new GiftMessage(msgObject));
                            AppLog.info("flyer", "免费礼物返回"+msgObject.toString());
                            break;
                        case 27:
                        {
                            AppLog.info("flyer", "免费礼物返回---"+msgObject.toString());
                            dispatchToListener(msgType, 1, new FreeGiftChangeBean(msgObject));

                        }break;
                        case 28://背包礼物
                            dispatchToListener(msgType, 1, new WSBackPkgGiftBean(msgObject));
                            break;
                        case 33:
                            AppLog.info("web_sock", "---用户更新信息---"+msgObject.toString());
                            UserInfo2 userInfo = UserInfo2.parse(msgObject.optJSONObject("mSender"));
                            // No event is dispatched when parsing returns null.
                            if(null != userInfo) {
                                dispatchToListener(msgType, 1, userInfo);
                            }
                            break;
                        case 40://监听背包礼物数量更新
                            AppLog.info("web_sock", "---更新背包数据返回--"+msgObject.toString());
                            dispatchToListener(msgType,1,msgObject);
                            break;
                        case 44://最近发红包的主播直播间
                            AppLog.info("web_sock", "---最近发红包的主播直播间---"+bodyObject.toString());
                            // Each array element becomes its own event 44, and a missing or empty
                            // array sends nothing.
                            JSONArray hisMsgArray = bodyObject.optJSONArray("msg");
                            if(null != hisMsgArray && !hisMsgArray.toString().equals("[]")) {
                                for (int i = 0; i < hisMsgArray.length(); i++) {
                                    dispatchToListener( msgType, arg1, new RedEnvelopeMessage( hisMsgArray.optJSONObject( i ) ));
                                }
                            }
                            break;
                        // Types 45 and 46 share one parser and both use subEvent 1.
                        case 45:
                        case 46://抢/领红包结果
                            AppLog.info("web_sock", "---抢红包结果---"+msgObject.toString());
                            dispatchToListener( msgType, 1, new RedEnvelopeMessage(msgObject ) );
                            break;
                        default:
                            break;
                    }
                } else {
                    // content is tried as an object here and as an array below. optJSONObject and
                    // optJSONArray return null for the other kind, so at most one of the two
                    // blocks runs.
                    JSONObject contentObject = jsonObject.optJSONObject("content");
                    if( contentObject != null ) {
                        // msgType is read from the top level in this branch, and every event here
                        // uses subEvent 0.
                        int msgType = jsonObject.optInt( "msgType", 1 );
                        AppLog.info( "fruit_game", "msg type " + msgType + "\n" + jsonObject.toString() );
                        switch ( msgType ) {
                            case -19:
                                AppLog.info( "fruit_game", "---水果机积分兑换成秀币---" + jsonObject.toString() );
                                dispatchToListener( msgType, 0, new FruitGameStatus( contentObject ) );
                                break;
                            // The object form of -18 dispatches only content, while the array form
                            // below dispatches the whole message, so a -18 listener can receive
                            // either shape.
                            case -18:
                                AppLog.info( "fruit_game", "---水果机TOP5---" + jsonObject.toString() );
                                dispatchToListener( msgType, 0, contentObject );
                                break;
                            case -17:
                                AppLog.info( "fruit_game", "---水果机观众榜---" + jsonObject.toString() );
                                // The audience list reply is parsed into FruitAudienceList before
                                // dispatch.
                                dispatchToListener( msgType, 0, new FruitAudienceList( contentObject ) );
                                break;
                            case -15:
                                AppLog.info( "fruit_game", "---水果机下注---" + jsonObject.toString() );
                                dispatchToListener( msgType, 0, jsonObject );
                                break;
                            case -14:
                                AppLog.info( "fruit_game", "---水果机重复上一次---" + jsonObject.toString() );
                                dispatchToListener( msgType, 0, jsonObject );
                                break;
                            case -13:
                                AppLog.info( "fruit_game", "---水果机初始化---" + jsonObject.toString() );
                                dispatchToListener( msgType, 0, jsonObject );
                                break;
                            default:
                                break;
                        }
                    }

                    if( jsonObject.optJSONArray("content") != null ) {
                        int msgType = jsonObject.optInt( "msgType", 1 );
                        AppLog.info( "fruit_game", "msg type " + msgType + "\n" + jsonObject.toString() );
                        switch ( msgType ) {
                            case -18:
                                AppLog.info( "fruit_game", "---水果机TOP5---" + jsonObject.toString() );
                                dispatchToListener( msgType, 0, jsonObject );
                                break;
                        }
                    }
                }
            }

        } catch ( JSONException ex ) {
            AppLog.error( "pomeloTag", "onMessageListener()-->" + ex.getMessage() );
            ex.printStackTrace();
        }
    }

    /**
     * Lifecycle callbacks map to negative event codes: -2 connected, -1 disconnected, -6 sending,
     * -7 sent and -20 disabled. These share the event space with server msgTypes such as -8 to -23
     * and with the -3 and -5 emitted for type 0, so a new code must not reuse any of them.
     */
    @Override
    public void onConnected() {
        connected = true;
        dispatchToListener(-2, 0, null);
    }

    @Override
    public void onDisconnected() {
        connected = false;
        dispatchToListener(-1, 0, null);
    }

    /**
     * The handler delivers -6 to Listener.onErrorMessage.
     */
    @Override
    public void onSending(String paramString) {
        dispatchToListener(-6, 0, paramString);
    }

    /**
     * The handler delivers -7 to Listener.onNoticeMessage.
     */
    @Override
    public void onSent(String paramString) {
        dispatchToListener(-7, 0, paramString);
    }

    @Override
    public void onDisabled() {
        dispatchToListener(-20, 0, null);
    }

    /**
     * Posts the event to handler instead of calling the listener directly, so listeners always run
     * on the handler's thread whatever thread called in. After close() handler is null and events
     * are dropped.
     */
    private void dispatchToListener(int event, int subEvent, Object object) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = event;
            msg.arg1 = subEvent;
            msg.obj = object;
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * client, so that thread must have a Looper, and every listener call runs on it.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // listener is read when each message is delivered, so events delivered while it is
            // null are lost.
            switch (msg.what) {
                case -7:
                    if(listener != null) {
                        listener.onNoticeMessage((String) msg.obj);
                    }
                    break;
                case -6:
                    if(listener != null) {
                        listener.onErrorMessage((String) msg.obj);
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

    /**
     * Disconnects and drops the socket, then removes all queued messages so no listener callback
     * fires after close. Nulling handler turns later dispatches into no-ops. No method here
     * recreates client, so a new instance is needed to connect again.
     */
    public void close() {
        if (this.client != null) {
            this.client.disconnect2();
        }
        this.client = null;
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;
    }


}
