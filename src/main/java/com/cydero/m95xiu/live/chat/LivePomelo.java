/*
 * Finds and opens the chat socket for one room. The constructor asks /app/hashserver/hashchat.php
 * which server serves the room id, and only a reply with a positive result, a url, an ip and a
 * nonzero port leads to connect; any other outcome shows a failure toast and leaves the socket
 * null. connect opens a RouteClient and subscribes to every name in EVENT_NAMES and to disconnect.
 * It then sends an enter request, whose reply decides between onConnected and onDisabled. Pushed
 * events and replies to request both reach the PomeloListener through onMessage, with onSending
 * and onSent around each request.
 */
package com.cydero.m95xiu.live.chat;

import android.text.TextUtils;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.LiveUtil;
import com.route.event.RouteClient;
import com.route.event.RouteEvent;
import com.route.event.RouteEventListener;
import com.route.event.RouteListener;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePomelo {

    /**
     * Each callback is invoked directly from inside the RouteClient handlers, without switching
     * threads.
     */
    public interface PomeloListener {

        // 消息到达事件
        public void onMessage(JSONObject msg);

        public void onSending(String event);

        public void onSent(String event);

        public void onConnected();

        public void onDisconnected();

        /**
         * @description 服务端禁用了 websocket
         */
        public void onDisabled();
    }

    /**
     * Each name here is subscribed in connect, and every push under any of them is forwarded
     * unchanged to onMessage. Adding a name is therefore enough to receive a new event; which
     * model it becomes depends on the msgType inside its body.
     */
    public static final String[] EVENT_NAMES = {
            // 禁言
            "onNoTalking",
            // 踢人
            "onKicking",
            "onBroadcast",
            // 发送阳光
            "onSunlight",
            // 普通聊天返回
            "onSend",
            "onAudienceList",
            // 月排行
            "onFansMonthList",
            // 总排行
            "onFansAllList",
            // 用户状态
            "onCheckUserStatus",
            // 设置守护
            "onSetGuard",
            // 取消(解除)守护
            "onUnsetGuard",
            // 阳光变化广播
            "onSendSunlight",
            // 送礼
            "onSendGift",
            // 抢座
            "onGrabSeat",
            // 退出广播
            "onLeave",
            // 聊天广播
            "onChat",
            "onWelcome",
            // 发送购买请求返回
            "OnShopMsg",
            // 贡献榜
            "onTopThree",
            //等级广播
            "onBroadcastUpgrade",
            // 免费喇叭
            "onFreeTalking",
            // 上榜
            "onBroadcastTop",
            //关闭直播间
            "onCloseAnchor",
            //直播间在线观众
            "onOnlineList",
            "onThreeList",
            "onLiveMessage",
            //设置房间等级
            "onSetRoomLevel",
            "onSystemBroadcast",
            //送免费礼物
            "onSendFreeGift",
            // 猜拳游戏返回事件
            "onGuessGameResponse",
            //设置免费礼物免费期
            "onFreeGiftTime",
            //系统发红包的广播
            "onSystemRodRed",
            //抢红包结果返回
            "onRodRed",
            //系统发送礼物
            "onSendSystemGift",
            "onGangmass",
            "onFamilyMass",
            // 砸金蛋广播
            "onSmashingEggs",
            "onUpdateStatus",
            // 上榜
            "onHeadlinesTop",
            // 骑士团榜单
            "onKnightList",
            // 购买守护推送通知
            "onBuyGuard",
            // 大乱斗广播
            "onAnchorPk",
            // 游戏状态
            "onGameStatus",
            // 游戏弹框回复
            "onResultInChat",
            // 游戏得分
            "onWinScore",
            "onAnchorCdn",
            // 中奖tips广播弹框
            "onGameSendGold",
            // 糖果词条
            "onSendCandy",
    		"onAnchorOnline"
    };

    /**
     * Null until the room's server has been looked up and connect has run, and null again after
     * disconnect2.
     */
    private RouteClient socket;
    private PomeloListener listener = null;
    /**
     * host and port are overwritten with the looked-up server address. The values passed to the
     * constructor are never used to connect.
     */
    private String host;
    private int port;
    private String sessionId;
    private String roomId;
    private String userId;

    public LivePomelo(String host, int port, String sessionId, String userId, String roomId, boolean isGameRoom) {
        this.host = host;
        this.port = port;
        this.sessionId = sessionId;
        this.roomId = roomId;
        this.userId = userId;

        // rid is the only lookup parameter; the reply decides which server handles this room.
        RequestParams params = new RequestParams();
        params.putString("rid", this.roomId);

        ApiRequest.getJson("/app/hashserver/hashchat.php", params, new HttpListener() {


            @Override
            public void onHttpListener(boolean isSuc, Object t) {
                handleResult(isSuc, (JSONObject) t);
            }

            public void handleResult(boolean offlineSuc, JSONObject json) {
                AppLog.info("socket server result", "socket server result ---->" + json.toString());
                if (offlineSuc) {
                    int success = json.optInt("result", 0);
                    // Connects only when result is positive and url, ip and port are all present.
                    // For example, result 1 with ip set but port 0 shows the failure toast. url is
                    // checked but not otherwise used.
                    if (success > 0) {
                        final String url = json.optString("url");
                        final String nip = json.optString("ip");
                        final int nport = json.optInt("port", 0);
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(nip) && nport != 0) {
                            LivePomelo.this.host = nip;
                            LivePomelo.this.port = nport;

                            // This runs inside the HTTP callback, so the socket appears some time
                            // after the constructor has returned. Any request made before then
                            // returns early.
                            connect(nip, nport, isGameRoom);
                        } else {
                            AndroidUtils.showToast("连接即时信息服务器失败");
                        }

                    } else {
                        AndroidUtils.showToast("连接即时信息服务器失败");
                    }
                } else {
                    AndroidUtils.showToast("连接即时信息服务器失败");
                }
            }
        });
    }

    public void setListener(PomeloListener listener) {
        this.listener = listener;
    }

    private void connect(final String nip, final int port, boolean isGameRoom) {
        // Holds the identifying fields for the enter handshake, with game added only for game
        // rooms. A JSON error here is only logged, and connect goes on with whatever fields were
        // already set.
        JSONObject msg = new JSONObject();
        try {
            msg.put("sid", (Object) sessionId);
            msg.put("rid", (Object) roomId);
            msg.put("userid", (Object) userId);
            msg.put("imei", (Object) AppConfig.deviceName);
            msg.put("brand", (Object) AppConfig.serverHost);
            msg.put("cores", AppConfig.cpuCount);
            msg.put("memory", AppConfig.totalMemoryMb);
            msg.put("screen", AppConfig.netType);
            if (isGameRoom) {
                msg.put("game", (Object) "game");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Subscriptions and the disconnect handler are registered before the enter request is
            // sent.
            socket = new RouteClient(nip, port);
            socket.connect();
            subscribe(EVENT_NAMES);
            socket.on("disconnect", new RouteEventListener() {

                @Override
                public void onEvent(RouteEvent event) {
                    AppLog.info("pomeloTag", "disconnect-----> ");
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
            });
            AppLog.info("pomeloTag", "LiveWebSocket request -->");
            socket.request("sioconnector.entryHandler.enter", msg,
                    new RouteListener() {
                        @Override
                        public void onResponse(JSONObject msg) {
                            AppLog.info("pomeloTag", "LiveWebSocket enter-->" + msg.toString());

                            // A reply containing error calls neither onConnected nor onDisabled.
                            // msgType 999 triggers onDisabled; any other value, including a
                            // missing one, counts as connected.
                            if (!msg.has("error")) {
                                int msgType = msg.optInt("msgType", 0);
                                if (msgType == 999) {
                                    AppLog.info("pomeloTag",
                                            "LiveWebSocket enter--> msgType = 999, websocket is disable...");
                                    if (listener != null) {
                                        listener.onDisabled();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onConnected();
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure while opening or entering is only logged, and the listener gets no
            // callback.
            AppLog.info("pomeloTag", "enter Exception-->");
        }
    }

    public void subscribe(final String[] arr) {
        // Does nothing before connect has created the socket. Each event name is captured only for
        // logging; the object handed on is msg.getRoute().
        if (arr != null && socket != null) {
            for (final String event : arr) {
                socket.on(event, new RouteEventListener() {

                    @Override
                    public void onEvent(RouteEvent msg) {
                        AppLog.info("pomeloTag", "on-----> " + event + "--" + msg.getRoute());
                        if (listener != null) {
                            listener.onMessage(msg.getRoute());
                        }
                    }
                });
            }
        }
    }

    public void disconnect2() {
        try {
            // The socket reference is cleared even if close throws, so later request calls return
            // early. The listener is removed last, so this object stops calling back.
            if (socket != null)
                socket.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.info("pomeloTag", "-----------------close exception-----------");
        } finally {
            socket = null;
            AppLog.info("pomeloTag", "-----------------LivePomelo disconnect()-----------");
        }
        listener = null;
    }

    public void request(final String event, JSONObject msg) {
        // Ignored silently before the socket exists or when the route name is empty.
        if (socket == null || TextUtils.isEmpty(event))
            return;
        if (listener != null) {
            listener.onSending(event);
        }

        // A null payload is sent as an empty object.
        JSONObject msg2 = msg == null ? new JSONObject() : msg;
        socket.request(event, msg2, new RouteListener() {

            @Override
            public void onResponse(JSONObject recvMsg) {
                // onSent fires on every response, even an empty one. Only a non-empty response
                // goes on to onMessage, where it is parsed like a push.
                if (listener != null) {
                    listener.onSent(event);
                }

                if (!LiveUtil.isEmptyJsonObject(recvMsg)) {
                    AppLog.info("pomeloTag", "recvMsg-->" + recvMsg.toString());
                    if (listener != null) {
                        listener.onMessage(recvMsg);
                    }
                }
            }
        });
    }
}
