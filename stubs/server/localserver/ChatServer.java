package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the live rooms' Pomelo-style chat server (test source only). The app reaches it
 * through the RouteClient stand-in (stubs/com/route/event) after the API lookup
 * /app/hashserver/hashchat.php has answered {"result":1,"url":"...","ip":"127.0.0.1","port":getPort()}.
 * Framing: one JSON object per line over TCP (UTF-8); request {"id":n,"route":"...","body":{...}},
 * response {"id":n,"body":{...}}, push {"route":"onChat","body":{"msgType":n,"msg":{...}}}.
 * It keeps rooms and the users in them; what a room shows comes from what its clients sent.
 * Routes are matched by their last part, so chat.chatHandler.*, chat.mobileHandler.* and
 * game.gameHandler.send are served alike: enter (onWelcome, msgType 2, to the room), send (onChat,
 * msgType 4, to the room, or to sender and target for a whisper "@"), sendGift / sendBackpackGift
 * (onSendGift, msgType 3 / 28, to the room), GrabSeat (onGrabSeat, msgType 8: type 1 lists the four
 * seats to the sender, type 2 takes seat "number" for the room), rodRed (onRodRed, msgType 45, to
 * the sender: first grab of a packet wins 1, a second grab by the same user gets status 2),
 * smashingEggs (onSmashingEggs, msgType 37, to the sender), onlineList (onOnlineList, msgType 22,
 * to the sender), checkUserStatus (onCheckUserStatus, msgType 0, status 0, to the sender). A
 * closed connection leaves its room with an onLeave push (msgType 22, the audience left). Every
 * request is answered first: enter with {"code":200}, the rest with {} (which the client skips).
 * With setApi, the users are the API stand-in's accounts and seed anchors (names, levels, gold as
 * mCoin): a gift (sendGift, priced from the seed gifts) and a seat (GrabSeat, one coin more than
 * its holder paid) are paid from the sender's gold, and a refusal is pushed to the sender only
 * (gift status 2, seat status 3); a backpack gift takes from the account's backpack. Gifts received
 * are counted under the receiver's "week_gifts" for the weekly ranking (RoomPaths). buyGuard (the
 * knight privilege, 52000 a month) is paid the same way and pushes onBuyGuard (msgType 47) to the
 * room, or mStatus 2 to the sender; the account keeps "knight_type" 1 (mKnightType). shopMsg names
 * a song request paid through the API stand-in (RoomPaths, kept on the anchor's "song_requests"):
 * the sender's own request is announced with OnShopMsg (msgType 16, status 1) to the room.
 * Uses the org.json of android-all, so it runs inside the Robolectric test JVM.
 */
public class ChatServer {

    private final int port;
    private ServerSocket server;
    private final List<Conn> conns = new ArrayList<Conn>();
    private final Map<String, List<Conn>> rooms = new HashMap<String, List<Conn>>();
    private final Map<String, JSONObject[]> seats = new HashMap<String, JSONObject[]>();
    private final Set<String> redGrabs = new HashSet<String>();
    private ApiServer api;

    /** port 0 picks a free port; read it with getPort() after start(). */
    public ChatServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Conn c = new Conn(server.accept());
                        synchronized (ChatServer.this) {
                            conns.add(c);
                        }
                        Thread t = new Thread(c, "ChatServer-conn");
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        }, "ChatServer-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The API stand-in whose accounts and anchors are the room's users. */
    public void setApi(ApiServer api) {
        this.api = api;
    }

    /** The gold an account holds, as a recharge would have left it (for tests and runs by hand). */
    public void setGold(int uid, int gold) {
        synchronized (api) {
            put(api.users.get(uid), "gold", gold);
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        List<Conn> all;
        synchronized (this) {
            all = new ArrayList<Conn>(conns);
        }
        for (Conn c : all) {
            c.close();
        }
    }

    private class Conn implements Runnable {
        final Socket socket;
        final Writer out;
        String rid;
        String uid;
        JSONObject user;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        handle(this, new JSONObject(line));
                    }
                }
            } catch (IOException e) {
                // client gone
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                leave(this);
                close();
            }
        }

        synchronized void send(JSONObject line) {
            try {
                out.write(line.toString() + "\n");
                out.flush();
            } catch (IOException e) {
                // client gone; its reader thread cleans up
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private synchronized void handle(Conn c, JSONObject req) {
        JSONObject body = req.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        String route = req.optString("route");
        String action = route.substring(route.lastIndexOf('.') + 1);
        c.send(obj("id", req.optInt("id"), "body", "enter".equals(action) ? obj("code", 200) : new JSONObject()));

        if ("enter".equals(action)) {
            if (c.rid == null) {
                c.rid = body.optString("rid");
                c.uid = body.optString("userid");
                c.user = user(c.uid);
                room(c.rid).add(c);
                push(room(c.rid), "onWelcome", 2, obj("mSender", c.user, "hidden", 0));
            }
            return;
        }
        if (c.rid == null) {
            return;
        }
        c.user = user(c.uid);
        List<Conn> room = room(c.rid);
        JSONObject anchor = user(c.rid);
        if ("send".equals(action)) {
            String to = body.optString("uid", "0");
            Conn target = find(room, to);
            boolean whisper = "@".equals(body.optString("target"));
            JSONObject msg = obj("mSender", c.user, "mMsgContent", body.optString("content"),
                    "mChatType", whisper ? 1 : 0,
                    "mReciever", target != null ? target.user : "0".equals(to) ? null : user(to));
            if (!whisper) {
                push(room, "onChat", 4, msg);
            } else if (target == null) {
                put(msg, "mType", 3);
                push(one(c), "onChat", 4, msg);
            } else {
                List<Conn> both = one(c);
                if (target != c) {
                    both.add(target);
                }
                push(both, "onChat", 4, msg);
            }
        } else if ("sendGift".equals(action) || "sendBackpackGift".equals(action)) {
            String to = body.optString("touid");
            Conn target = find(room, to);
            int count = Math.max(1, id(body.optString("acount")));
            int giftId = id(body.optString("gift_id"));
            JSONObject gift = gift(giftId);
            int cost = gift == null ? 0 : gift.optInt("price") * count;
            int type = "sendGift".equals(action) ? 3 : 28;
            if (!("sendGift".equals(action) ? pay(c, cost) : takeBackpack(c, giftId, count))) {
                push(one(c), "onSendGift", type, obj("status", 2, "mSender", c.user, "mReciever", user(to)));
                return;
            }
            received(id(to), giftId, count);
            push(room, "onSendGift", type, obj("status", 1,
                    "mSender", c.user, "mReciever", target != null ? target.user : user(to),
                    "mGiftId", giftId, "mGiftCount", count, "acount", count, "totalGold", cost,
                    "mGiftName", gift == null ? "礼物" : gift.optString("gift_name")));
        } else if ("GrabSeat".equals(action)) {
            JSONObject[] list = seats.get(c.rid);
            if (list == null) {
                list = new JSONObject[]{new JSONObject(), new JSONObject(), new JSONObject(), new JSONObject()};
                seats.put(c.rid, list);
            }
            int n = id(body.optString("number"));
            if ("2".equals(body.optString("type")) && n >= 1 && n <= list.length) {
                int coins = list[n - 1].optInt("acount", 0) + 1;
                if (!pay(c, coins)) {
                    push(one(c), "onGrabSeat", 8, obj("status", 3, "mSender", c.user, "mSeatBeanList", seatList(list)));
                    return;
                }
                list[n - 1] = obj("user", c.user, "acount", coins);
                push(room, "onGrabSeat", 8, obj("status", 2, "mSender", c.user, "mAnchor", anchor,
                        "mGrubSeatCoins", coins, "mSeatBeanList", seatList(list)));
            } else {
                push(one(c), "onGrabSeat", 8, obj("status", 0,
                        "mSeatBeanList", seatList(list)));
            }
        } else if ("rodRed".equals(action)) {
            boolean first = redGrabs.add(c.rid + "/" + body.optString("redid") + "/" + c.user.optInt("mUserId"));
            if (first) {
                pay(c, -1);
            }
            push(one(c), "onRodRed", 45, obj("mStatus", first ? 1 : 2, "gold", first ? 1 : 0,
                    "mSender", c.user, "mReciever", anchor,
                    "redid", id(body.optString("redid")), "gift_id", id(body.optString("gift_id"))));
        } else if ("smashingEggs".equals(action)) {
            push(one(c), "onSmashingEggs", 37, obj("mStatus", 1, "mSender", c.user,
                    "tool_id", body.optInt("egg_type"), "tool_acount", 0, "gifts", new JSONArray()));
        } else if ("buyGuard".equals(action)) {
            int cost = 52000 * Math.max(1, id(body.optString("month")));
            if (!pay(c, cost)) {
                push(one(c), "onBuyGuard", 47, obj("mStatus", 2, "mSender", c.user, "showtext", "余额不足，购买失败"));
                return;
            }
            if (api != null) {
                synchronized (api) {
                    put(api.users.get(id(c.uid)), "knight_type", 1);
                }
                c.user = user(c.uid);
            }
            push(room, "onBuyGuard", 47, obj("mStatus", 1, "mSender", c.user, "mReciever", anchor, "mGold", cost));
        } else if ("shopMsg".equals(action) && api != null) {
            JSONObject ask = null;
            synchronized (api) {
                JSONArray asks = anchorRecord(c.rid).optJSONArray("song_requests");
                for (int i = 0; asks != null && i < asks.length(); i++) {
                    ask = body.optString("pay_id").equals(asks.optJSONObject(i).optString("pay_id")) ? asks.optJSONObject(i) : ask;
                }
            }
            if (ask != null && ask.optInt("uid") == id(c.uid)) {
                push(room, "OnShopMsg", 16, obj("mStatus", 1, "mSender", c.user, "mReciever", anchor,
                        "mGoodsId", ask.optInt("song_id"), "mGoodsName", ask.optString("name"), "mGoodsPrice", ask.optInt("price")));
            }
        } else if ("onlineList".equals(action)) {
            push(one(c), "onOnlineList", 22, obj("mAudienceBean", audience(room)));
        } else if ("reqSocreGoldExchage".equals(action) && api != null) {
            // game.gameHandler.reqSocreGoldExchage (fruit room): points -> coins, kept on the account
            // record as GamePaths keeps them; answered on the game status event.
            int amount = body.optInt("exchange");
            int result = 0;
            JSONObject u;
            synchronized (api) {
                u = api.users.get(id(c.uid));
                if (u != null && !u.has("fruit_score")) {
                    put(u, "fruit_score", api.seed.optJSONObject("games").optInt("start_score"));
                }
                if (u != null && amount > 0 && amount <= u.optInt("fruit_score")) {
                    put(u, "fruit_score", u.optInt("fruit_score") - amount);
                    put(u, "gold", u.optInt("gold") + amount);
                    result = 1;
                }
            }
            c.send(obj("route", "onGameStatus", "msgType", -19, "content", obj("result", result,
                    "dataContent", obj("gold_now", u == null ? 0 : u.optInt("gold"), "score_now", u == null ? 0 : u.optInt("fruit_score")))));
        } else if ("checkUserStatus".equals(action)) {
            push(one(c), "onCheckUserStatus", 0, obj("status", 0, "mReciever", anchor, "mAnchorFreeAcount", 0));
        }
    }

    private synchronized void leave(Conn c) {
        conns.remove(c);
        if (c.rid != null) {
            List<Conn> room = room(c.rid);
            room.remove(c);
            push(room, "onLeave", 22, obj("mSender", c.user, "mAudienceBean", audience(room)));
        }
    }

    private List<Conn> room(String rid) {
        List<Conn> room = rooms.get(rid);
        if (room == null) {
            room = new ArrayList<Conn>();
            rooms.put(rid, room);
        }
        return room;
    }

    private static Conn find(List<Conn> room, String uid) {
        for (Conn c : room) {
            if (c.user.optInt("mUserId") == id(uid)) {
                return c;
            }
        }
        return null;
    }

    private static List<Conn> one(Conn c) {
        List<Conn> list = new ArrayList<Conn>();
        list.add(c);
        return list;
    }

    private static JSONObject audience(List<Conn> room) {
        JSONArray users = new JSONArray();
        for (Conn c : room) {
            users.put(c.user);
        }
        return obj("mType", 0, "mAudienceCount", room.size(), "mBeanList", users);
    }

    private static JSONArray seatList(JSONObject[] list) {
        JSONArray array = new JSONArray();
        for (JSONObject seat : list) {
            array.put(seat);
        }
        return array;
    }

    /**
     * The API stand-in's account or seed anchor with that id; without one (or without setApi) the
     * id is also the name shown, as the enter request carries only the id.
     */
    private JSONObject user(String uid) {
        int id = id(uid);
        if (api != null) {
            synchronized (api) {
                JSONObject u = api.users.get(id);
                if (u != null) {
                    return obj("mUserId", id, "mNickName", u.optString("nickname"), "mHeadImage", u.optString("head_image"),
                            "mLevel", u.optInt("wealth_level"), "mWealthLevel", u.optInt("wealth_level"),
                            "mCoin", u.optInt("gold"), "mUserType", u.optInt("user_type"),
                            "mKnightType", u.optInt("knight_type"));
                }
                for (JSONObject a : api.anchors()) {
                    if (a.optInt("uid") == id) {
                        return obj("mUserId", id, "mNickName", a.optString("nickname"), "mHeadImage", a.optString("head_image"),
                                "mLevel", a.optInt("star_level"), "mWealthLevel", a.optInt("wealth_level"), "mUserType", 1);
                    }
                }
            }
        }
        return obj("mUserId", id, "mNickName", uid);
    }

    private JSONObject gift(int giftId) {
        JSONArray gifts = api == null ? null : api.seed.optJSONObject("gifts").optJSONArray("gift_data");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            if (gifts.optJSONObject(i).optInt("gift_id") == giftId) {
                return gifts.optJSONObject(i);
            }
        }
        return null;
    }

    /** Counts a gift under the receiver's "week_gifts" (gift id: count), which RoomPaths ranks. */
    private void received(int uid, int giftId, int count) {
        if (api == null) {
            return;
        }
        synchronized (api) {
            JSONObject u = api.users.get(uid);
            for (JSONObject a : u == null ? api.anchors() : new ArrayList<JSONObject>()) {
                u = a.optInt("uid") == uid ? a : u;
            }
            JSONObject week = u == null ? null : u.optJSONObject("week_gifts");
            if (u != null && week == null) {
                put(u, "week_gifts", week = new JSONObject());
            }
            if (week != null) {
                put(week, String.valueOf(giftId), week.optInt(String.valueOf(giftId)) + count);
            }
        }
    }

    private JSONObject anchorRecord(String rid) {
        for (JSONObject a : api.anchors()) {
            if (a.optInt("uid") == id(rid)) {
                return a;
            }
        }
        return new JSONObject();
    }

    /** Debits the sender's gold; false when it does not cover the cost. */
    private boolean pay(Conn c, int cost) {
        if (api == null) {
            return true;
        }
        synchronized (api) {
            JSONObject u = api.users.get(id(c.uid));
            if (u == null || u.optInt("gold") < cost) {
                return false;
            }
            put(u, "gold", u.optInt("gold") - cost);
        }
        c.user = user(c.uid);
        return true;
    }

    private boolean takeBackpack(Conn c, int giftId, int count) {
        if (api == null) {
            return true;
        }
        synchronized (api) {
            JSONObject u = api.users.get(id(c.uid));
            JSONObject bp = u == null ? null : u.optJSONObject("backpack");
            if (bp == null || bp.optInt(String.valueOf(giftId)) < count) {
                return false;
            }
            put(bp, String.valueOf(giftId), bp.optInt(String.valueOf(giftId)) - count);
        }
        return true;
    }

    /** Ids arrive as strings; room ids may carry a prefix ("p" + anchor id in the phone rooms). */
    private static int id(String s) {
        String digits = s == null ? "" : s.replaceAll("\\D", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    private static void push(List<Conn> to, String route, int msgType, JSONObject msg) {
        JSONObject line = obj("route", route, "body", obj("msgType", msgType, "msg", msg));
        for (Conn c : to) {
            c.send(line);
        }
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
