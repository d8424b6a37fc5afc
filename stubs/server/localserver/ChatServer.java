/*
 * Runs a JSON-per-line chat server on the loopback address, and start must run before getPort. An
 * accept thread gives each socket its own daemon Conn thread, which feeds every line to the
 * synchronized handle, so room, seat, round and board state changes under the server's lock and
 * account records under the ApiServer's lock. handle answers the request id first, then acts on
 * the route's last segment; until enter sets the room, other actions are dropped. Game rounds
 * close on a sleeping draw thread, and a closed connection leaves its room with a push to those
 * still in it.
 */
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
 * (onSendGift, msgType 3 / 28, to the room; a combo gift with its "oid" and "hits", see combo),
 * GrabSeat (onGrabSeat, msgType 8: type 1 lists the four seats to the sender, type 2 takes seat
 * "number" for the room), rodRed (onRodRed, msgType 45: a share of a red packet a red-packet gift
 * left, to the room, a second grab by the same user status 2, an
 * emptied packet gold 0, to the sender), smashingEggs (onSmashingEggs, msgType 37, to the sender,
 * see smashEggs), anchorPk (onAnchorPk, msgType 43, see anchorPk), refreshUserinfo
 * (onUpdateStatus, msgType 33, the sender's own record, to the sender), onlineList (onOnlineList, msgType 22,
 * to the sender), the phone room's threeList / getTopThree (onThreeList / onTopThree, msgType 23: its fan
 * boards, see fanBoards) and getUserCandy (onSendCandy, msgType 51: the account's "candy" left, seed
 * "candy"), checkUserStatus (onCheckUserStatus, msgType 0, to the sender: status 1 kicked, 2 muted, 0
 * neither), kicking / NoTalking / FreeTalking (msgType 5 / 6 / 7, see manage), setGuard (msgType 9,
 * see setManager), hideStatus (a stealthy diamond VIP leaves the audience list, onOnlineList to the
 * room), getUsertoolValue (onLiveMessage, msgType 53, the account's "tools" as usertool [{tool_id, datavalue}]) and
 * knightList (msgType 48, the accounts that keep the room's anchor in "guard_ids"). A
 * closed connection leaves its room with an onLeave push (msgType 22, the audience left). Every
 * request is answered first: enter with {"code":200}, the rest with {} (which the client skips).
 * With setApi, the users are the API stand-in's accounts and seed anchors (names, levels, gold as
 * mCoin): a gift (sendGift, priced from the seed gifts) and a seat (GrabSeat, one coin more than
 * its holder paid) are paid from the sender's gold, and a refusal is pushed to the sender only
 * (gift status 2, seat status 3); a backpack gift takes from the account's backpack. Gifts received
 * are counted under the receiver's "week_gifts" for the weekly ranking (RoomPaths). buyGuard (the
 * knight privilege, 52000 a month) is paid the same way and pushes onBuyGuard (msgType 47) to the
 * room, or mStatus 2 to the sender; the account keeps "knight_type" 1 (mKnightType) and the anchor in
 * its "guard_ids" (the anchors it guards). shopMsg names
 * a song request paid through the API stand-in (RoomPaths, kept on the anchor's "song_requests"):
 * the sender's own request is announced with OnShopMsg (msgType 16, status 1) to the room.
 * gameRequest (chat.guessHandler.gameRequest, the guess-egg room) reads body "cmd", with pushes
 * onGuessGameResponse {"msgType":n,"cmd":...,"msg":{...}}: reqInit answers the sender with -8
 * (round, eggs, odds, last_result, its bets, dataContent gold_now/score_now); reqBet {result: egg
 * 1..guess_eggs, score: coins} pays the coins from gold and answers -9 (result 1, or 0 when refused),
 * or -23 past guess_limit coins a round (seed.json "games"). The round's first bet draws it
 * guess_round_ms later: a random egg, told to the room with -10 (content, game_result); each bettor
 * gets bet x guess_odds points on the winning egg added to "guess_score" (the points GamePaths
 * exchanges) and -8 (cmd onResult, win, dataContent).
 * The fruit room's game.gameHandler.reqInit, reqBet {result: fruit 1..4, score: coins,
 * identifierOrder} and reqRepeat {bet: [{result, score}], identifierOrder} are answered on
 * onGameStatus without a body ({"msgType":-13/-15/-14,"content":{...}}): the init with the round's
 * bets and the seed "fruits" drawn (ids from 1), a bet paid from gold with result 1 (0 refused) and
 * the order echoed. The round's first bet draws it fruit_round_ms later: one of the
 * fruits; the kind bet on ((id + 1) / 2) wins bet x fruit_odds[small, big] points on "fruit_score";
 * the room gets -12 (body game_result, phase, winers_counts, nicknameList, all_score), each winner
 * onWinScore -16 (score_now, win_score). reqAudienceList answers -17 (counts, list: the room's users) and
 * reqTop5 -18 (content: the room's five biggest winners of fruit points, win_score).
 * Uses the org.json of android-all, so it runs inside the Robolectric test JVM.
 */
public class ChatServer {

    private final int port;
    private ServerSocket server;
    private final List<Conn> conns = new ArrayList<Conn>();
    private final Map<String, List<Conn>> rooms = new HashMap<String, List<Conn>>();
    private final Map<String, JSONObject[]> seats = new HashMap<String, JSONObject[]>();
    private final Set<String> redGrabs = new HashSet<String>();
    /** Red packets by id: {"rid", "left": [gold of each share not yet grabbed]}. */
    private final Map<Integer, JSONObject> redPackets = new HashMap<Integer, JSONObject>();
    /** The running anchor PK of each room (both rooms share one object); the anchor room waiting for a match. */
    private final Map<String, JSONObject> pks = new HashMap<String, JSONObject>();
    private String pkWaiting;
    private final Map<String, JSONObject> guessRounds = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> fruitRounds = new HashMap<String, JSONObject>();
    /** The fruit points won in each fruit room: {uid: points}, the room's top-5 board. */
    private final Map<String, JSONObject> fruitWins = new HashMap<String, JSONObject>();
    /** The phone rooms' fans by room: {"show"|"month"|"total": {uid: coins given to the anchor}}. */
    private final Map<String, JSONObject> fans = new HashMap<String, JSONObject>();
    /** The running combo of each sender, receiver and combo gift: {"oid", "hits", "at" (ms)}. */
    private final Map<String, JSONObject> combos = new HashMap<String, JSONObject>();
    /** Each room's managers (set with setGuard) and its muted and kicked users, until when (ms). */
    private final Map<String, Set<Integer>> managers = new HashMap<String, Set<Integer>>();
    private final Map<String, Map<Integer, Long>> muted = new HashMap<String, Map<Integer, Long>>();
    private final Map<String, Map<Integer, Long>> kicked = new HashMap<String, Map<Integer, Long>>();
    private static final long HALF_HOUR = 30 * 60 * 1000L;
    private final java.util.Random random = new java.util.Random();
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
        boolean hidden;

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
                c.user = member(c);
                room(c.rid).add(c);
                push(room(c.rid), "onWelcome", 2, obj("mSender", c.user, "hidden", 0));
            }
            return;
        }
        if (c.rid == null) {
            return;
        }
        c.user = member(c);
        List<Conn> room = room(c.rid);
        JSONObject anchor = user(c.rid);
        if ("send".equals(action) && until(muted, c.rid, id(c.uid)) > 0) {
            // a muted user's lines reach no one
            return;
        }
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
            received(c, id(to), giftId, count, cost);
            fan(c, to, cost);
            push(room, "onSendGift", type, combo(c.uid + "/" + id(to), gift, obj("status", 1,
                    "mSender", c.user, "mReciever", target != null ? target.user : user(to),
                    "mGiftId", giftId, "mGiftCount", count, "acount", count, "totalGold", cost,
                    "mGiftName", gift == null ? "礼物" : gift.optString("gift_name"))));
            redPacket(c, room, anchor, giftId, cost);
            pkFire(to, cost);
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
            // a share of the packet once per user (mStatus 2 again); an emptied packet gives 0
            JSONObject red = redPackets.get(id(body.optString("redid")));
            boolean first = red != null && redGrabs.add(body.optString("redid") + "/" + c.user.optInt("mUserId"));
            int gold = first && red.optJSONArray("left").length() > 0 ? (Integer) red.optJSONArray("left").remove(0) : 0;
            pay(c, -gold);
            push(gold > 0 ? room : one(c), "onRodRed", 45, obj("mStatus", first ? 1 : 2, "gold", gold,
                    "mSender", c.user, "mReciever", anchor,
                    "redid", id(body.optString("redid")), "gift_id", id(body.optString("gift_id"))));
        } else if ("smashingEggs".equals(action) && api != null) {
            smashEggs(c, body.optInt("egg_type"));
        } else if ("refreshUserinfo".equals(action)) {
            push(one(c), "onUpdateStatus", 33, obj("mSender", c.user));
        } else if ("anchorPk".equals(action) && api != null) {
            anchorPk(c);
        } else if ("buyGuard".equals(action)) {
            int cost = 52000 * Math.max(1, id(body.optString("month")));
            if (!pay(c, cost)) {
                push(one(c), "onBuyGuard", 47, obj("mStatus", 2, "mSender", c.user, "showtext", "余额不足，购买失败"));
                return;
            }
            if (api != null) {
                synchronized (api) {
                    JSONObject u = api.users.get(id(c.uid));
                    put(u, "knight_type", Math.max(1, u.optInt("knight_type")));
                    addId(u, "guard_ids", id(c.rid));
                }
                c.user = member(c);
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
        } else if ("reqAudienceList".equals(action)) {
            fruitAudience(c, room);
        } else if ("reqTop5".equals(action) && api != null) {
            fruitTop5(c);
        } else if (("reqInit".equals(action) || "reqBet".equals(action) || "reqRepeat".equals(action)) && api != null) {
            fruit(c, action, body);
        } else if ("gameRequest".equals(action) && api != null) {
            guess(c, body);
        } else if (("threeList".equals(action) || "getTopThree".equals(action)) && route.contains("mobileHandler")) {
            push(one(c), "threeList".equals(action) ? "onThreeList" : "onTopThree", 23, obj("mAudienceBean", fanBoards(c.rid)));
        } else if ("getUserCandy".equals(action) && api != null) {
            // the phone room's free candy: what the account has left of the day's candies and the seconds to the next
            JSONObject conf = api.seed.optJSONObject("candy");
            JSONObject u;
            synchronized (api) {
                u = api.users.get(id(c.uid));
            }
            push(one(c), "onSendCandy", 51, obj("result", u == null ? 0 : 1,
                    "acount", u == null ? 0 : u.optInt("candy", conf.optInt("per_day")),
                    "candy_num", conf.optInt("per_day"), "candy_time", conf.optInt("seconds")));
        } else if ("sendCandy".equals(action) && api != null) {
            // one of the day's free candies to the anchor: onSendCandy msgType 52 to the room with the
            // sender's candies left ("acount"); with none left, result 0 to the sender only
            JSONObject conf = api.seed.optJSONObject("candy");
            int left;
            synchronized (api) {
                JSONObject u = api.users.get(id(c.uid));
                left = u == null ? -1 : u.optInt("candy", conf.optInt("per_day")) - 1;
                if (left >= 0) {
                    put(u, "candy", left);
                }
            }
            push(left < 0 ? one(c) : room, "onSendCandy", 52, obj("result", left < 0 ? 0 : 1,
                    "acount", Math.max(left, 0), "mSender", c.user, "mReciever", anchor));
        } else if ("checkUserStatus".equals(action)) {
            // 1: kicked out of this room, 2: muted in it, 0: neither
            int status = until(kicked, c.rid, id(c.uid)) > 0 ? 1 : until(muted, c.rid, id(c.uid)) > 0 ? 2 : 0;
            push(one(c), "onCheckUserStatus", 0, obj("status", status, "mReciever", anchor, "mAnchorFreeAcount", 0));
        } else if ("kicking".equals(action) || "NoTalking".equals(action) || "FreeTalking".equals(action)) {
            manage(c, room, action, body.optString("kicking".equals(action) ? "kuid" : "guid"));
        } else if ("setGuard".equals(action) && api != null) {
            setManager(c, room, body.optString("uid"));
        } else if ("hideStatus".equals(action) && api != null) {
            // a diamond VIP who turned stealth on (the account's "dvip_hidden") is left out of the audience
            synchronized (api) {
                JSONObject u = api.users.get(id(c.uid));
                c.hidden = body.optInt("hide_status") == 1 && u != null && u.optInt("dvip_hidden") == 1;
            }
            c.user = member(c);
            push(room, "onOnlineList", 22, obj("mAudienceBean", audience(room)));
        } else if ("getUsertoolValue".equals(action) && api != null) {
            JSONArray tools = new JSONArray();
            synchronized (api) {
                JSONObject u = api.users.get(id(c.uid));
                JSONObject held = u == null ? null : u.optJSONObject("tools");
                for (java.util.Iterator<String> i = held == null ? null : held.keys(); i != null && i.hasNext(); ) {
                    String tool = i.next();
                    tools.put(obj("uid", id(c.uid), "tool_id", id(tool), "datavalue", held.optInt(tool)));
                }
            }
            push(one(c), "onLiveMessage", 53, obj("usertool", tools));
        } else if ("knightList".equals(action) && api != null) {
            // the accounts that bought this anchor's knight privilege
            JSONArray knights = new JSONArray();
            synchronized (api) {
                for (JSONObject u : api.users.values()) {
                    if (hasId(u, "guard_ids", id(c.rid))) {
                        knights.put(obj("uid", u.optInt("id"), "nickname", u.optString("nickname"), "avatar_url", u.optString("head_image"),
                                "wealth_lev", u.optInt("wealth_level"), "knight", u.optInt("knight_type")));
                    }
                }
            }
            push(one(c), "onKnightList", 48, obj("knightList", knights));
        }
    }

    /**
     * kicking (msgType 5), NoTalking (6) and FreeTalking (7) by the room's anchor or one of its
     * managers, on a user who is neither: a kick keeps the user out of the room and a mute keeps
     * its lines from the room for half an hour (checkUserStatus tells it so), FreeTalking ends a
     * mute. Told to the room with mKickTalk 1, or to the sender with 0 and the reason.
     */
    private void manage(Conn c, List<Conn> room, String action, String target) {
        int type = "kicking".equals(action) ? 5 : "NoTalking".equals(action) ? 6 : 7;
        String route = "kicking".equals(action) ? "onKicking" : "on" + action;
        String refused = !isManager(c.rid, id(c.uid)) ? "您没有权限操作"
                : isManager(c.rid, id(target)) ? "不能对主播或管理员操作"
                : type == 7 && until(muted, c.rid, id(target)) == 0 ? "该用户没有被禁言" : null;
        Conn to = find(room, target);
        JSONObject receiver = to != null ? to.user : user(target);
        if (refused != null) {
            push(one(c), route, type, obj("mKickTalk", 0, "mSender", c.user, "mReciever", receiver, "showtext", refused));
            return;
        }
        if (type == 7) {
            times(muted, c.rid).remove(id(target));
        } else {
            times(type == 5 ? kicked : muted, c.rid).put(id(target), System.currentTimeMillis() + HALF_HOUR);
        }
        if (to != null) {
            to.user = member(to);
            receiver = to.user;
        }
        push(room, route, type, obj("mKickTalk", 1, "mSender", c.user, "mReciever", receiver));
    }

    /**
     * setGuard: a prince (knight type 2 or more) or the anchor makes a user in the room one of its
     * managers, kept on the account's "manage_ids" (the anchors it manages); onSetGuard (msgType
     * 9) status 1 to the room, or 0 with the reason to the sender.
     */
    private void setManager(Conn c, List<Conn> room, String target) {
        Conn to = find(room, target);
        String refused = id(c.uid) != id(c.rid) && c.user.optInt("mKnightType") < 2 ? "您没有权限设置管理"
                : to == null ? "该用户不在房间" : isManager(c.rid, id(target)) ? "该用户已经是管理" : null;
        if (refused != null) {
            push(one(c), "onSetGuard", 9, obj("status", 0, "mSender", c.user, "showtext", refused));
            return;
        }
        Set<Integer> set = managers.get(c.rid);
        if (set == null) {
            managers.put(c.rid, set = new HashSet<Integer>());
        }
        set.add(id(target));
        synchronized (api) {
            JSONObject u = api.users.get(id(target));
            if (u != null) {
                addId(u, "manage_ids", id(c.rid));
            }
        }
        to.user = member(to);
        push(room, "onSetGuard", 9, obj("status", 1, "mSender", c.user, "mReciever", to.user));
    }

    private boolean isManager(String rid, int uid) {
        return uid == id(rid) || managers.containsKey(rid) && managers.get(rid).contains(uid);
    }

    private Map<Integer, Long> times(Map<String, Map<Integer, Long>> all, String rid) {
        Map<Integer, Long> map = all.get(rid);
        if (map == null) {
            all.put(rid, map = new HashMap<Integer, Long>());
        }
        return map;
    }

    /** Until when (ms) the user is muted or kicked in the room; 0 when not (any more). */
    private long until(Map<String, Map<Integer, Long>> all, String rid, int uid) {
        Long at = times(all, rid).get(uid);
        return at == null || at < System.currentTimeMillis() ? 0 : at;
    }

    /** The user as the room shows it: its record and its state in the room (manager, muted, hidden). */
    private JSONObject member(Conn c) {
        JSONObject u = user(c.uid);
        put(u, "mGuider", isManager(c.rid, id(c.uid)) && id(c.uid) != id(c.rid) ? 1 : 0);
        put(u, "mGagged", until(muted, c.rid, id(c.uid)) > 0 ? 1 : 0);
        put(u, "mHidden", c.hidden ? 1 : 0);
        return u;
    }

    private static void addId(JSONObject u, String key, int id) {
        if (u != null && !hasId(u, key, id)) {
            JSONArray ids = u.optJSONArray(key);
            if (ids == null) {
                put(u, key, ids = new JSONArray());
            }
            ids.put(id);
        }
    }

    private static boolean hasId(JSONObject u, String key, int id) {
        JSONArray ids = u.optJSONArray(key);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * chat.guessHandler.gameRequest, the guess-egg room's game; its round is kept by room as
     * {"round":n,"bets":{uid:{egg:coins}},"last":egg}.
     */
    private void guess(Conn c, JSONObject body) {
        JSONObject games = api.seed.optJSONObject("games");
        JSONObject round = guessRounds.get(c.rid);
        if (round == null) {
            guessRounds.put(c.rid, round = obj("round", 1, "bets", new JSONObject(), "last", 0));
        }
        JSONObject mine = round.optJSONObject("bets").optJSONObject(c.uid);
        String cmd = body.optString("cmd");
        if ("reqInit".equals(cmd)) {
            guessPush(one(c), -8, cmd, obj("round", round.optInt("round"), "eggs", games.optInt("guess_eggs"),
                    "odds", games.optInt("guess_odds"), "last_result", round.optInt("last"),
                    "bets", mine == null ? new JSONObject() : mine, "dataContent", guessBalance(c)));
        } else if ("reqBet".equals(cmd)) {
            int egg = body.optInt("result");
            int coins = body.optInt("score");
            int placed = 0;
            for (int e = 1; mine != null && e <= games.optInt("guess_eggs"); e++) {
                placed += mine.optInt(String.valueOf(e));
            }
            if (placed + coins > games.optInt("guess_limit")) {
                guessPush(one(c), -23, cmd, obj("showtext", "每期最多下注" + games.optInt("guess_limit") + "秀币",
                        "dataContent", guessBalance(c)));
                return;
            }
            boolean paid = egg >= 1 && egg <= games.optInt("guess_eggs") && coins > 0 && pay(c, coins);
            if (paid) {
                if (mine == null) {
                    put(round.optJSONObject("bets"), c.uid, mine = new JSONObject());
                }
                put(mine, String.valueOf(egg), mine.optInt(String.valueOf(egg)) + coins);
                if (!round.optBoolean("drawing")) {
                    put(round, "drawing", true);
                    drawLater(c.rid, games.optInt("guess_round_ms"), true);
                }
            }
            guessPush(one(c), -9, cmd, obj("result", paid ? 1 : 0, "round", round.optInt("round"),
                    "bets", mine == null ? new JSONObject() : mine, "dataContent", guessBalance(c)));
        }
    }

    private void drawLater(final String rid, final int ms, final boolean guess) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    return;
                }
                if (guess) {
                    draw(rid);
                } else {
                    drawFruit(rid);
                }
            }
        }, "ChatServer-draw");
        t.setDaemon(true);
        t.start();
    }

    /** Closes the room's round: a random egg wins bet x odds points for those who bet on it. */
    private synchronized void draw(String rid) {
        JSONObject games = api.seed.optJSONObject("games");
        JSONObject round = guessRounds.get(rid);
        int n = round.optInt("round");
        int egg = 1 + random.nextInt(games.optInt("guess_eggs"));
        List<Conn> room = room(rid);
        guessPush(room, -10, "onResult", obj("content", "第" + n + "期开奖：" + egg + "号蛋", "game_result", egg));
        JSONObject bets = round.optJSONObject("bets");
        for (java.util.Iterator<String> i = bets.keys(); i.hasNext(); ) {
            String uid = i.next();
            int win = bets.optJSONObject(uid).optInt(String.valueOf(egg)) * games.optInt("guess_odds");
            synchronized (api) {
                JSONObject u = api.users.get(id(uid));
                if (u != null) {
                    put(u, "guess_score", guessScore(u) + win);
                }
            }
            Conn to = find(room, uid);
            if (to != null) {
                guessPush(one(to), -8, "onResult", obj("round", n, "game_result", egg, "win", win,
                        "dataContent", guessBalance(to)));
            }
        }
        guessRounds.put(rid, obj("round", n + 1, "bets", new JSONObject(), "last", egg));
    }

    /**
     * game.gameHandler.reqInit / reqBet / reqRepeat, the fruit room's game; its round is kept by
     * room as {"round":n,"bets":{uid:{fruit:coins}}}.
     */
    private void fruit(Conn c, String action, JSONObject body) {
        JSONObject games = api.seed.optJSONObject("games");
        JSONObject round = fruitRounds.get(c.rid);
        if (round == null) {
            fruitRounds.put(c.rid, round = obj("round", 1, "bets", new JSONObject()));
        }
        JSONObject mine = round.optJSONObject("bets").optJSONObject(c.uid);
        if ("reqInit".equals(action)) {
            JSONArray bets = new JSONArray();
            for (int f = 1; mine != null && f <= 4; f++) {
                if (mine.optInt(String.valueOf(f)) > 0) {
                    bets.put(obj("target", f, "score", mine.optInt(String.valueOf(f))));
                }
            }
            JSONArray fruits = new JSONArray();
            for (int i = 0; i < games.optJSONArray("fruits").length(); i++) {
                fruits.put(obj("id", i + 1, "name", games.optJSONArray("fruits").optString(i)));
            }
            JSONObject data = fruitBalance(c);
            put(data, "fruits", fruits);
            c.send(obj("route", "onGameStatus", "msgType", -13, "content", obj("gameStatus", 1, "bets", bets, "dataContent", data)));
            return;
        }
        JSONArray asked = "reqBet".equals(action) ? new JSONArray().put(body) : body.optJSONArray("bet");
        int cost = 0;
        boolean valid = asked != null && asked.length() > 0;
        for (int i = 0; valid && i < asked.length(); i++) {
            JSONObject bet = asked.optJSONObject(i);
            valid = bet != null && bet.optInt("result") >= 1 && bet.optInt("result") <= 4 && bet.optInt("score") > 0;
            cost += valid ? bet.optInt("score") : 0;
        }
        boolean paid = valid && pay(c, cost);
        if (paid) {
            if (mine == null) {
                put(round.optJSONObject("bets"), c.uid, mine = new JSONObject());
            }
            for (int i = 0; i < asked.length(); i++) {
                String f = String.valueOf(asked.optJSONObject(i).optInt("result"));
                put(mine, f, mine.optInt(f) + asked.optJSONObject(i).optInt("score"));
            }
            if (!round.optBoolean("drawing")) {
                put(round, "drawing", true);
                drawLater(c.rid, games.optInt("fruit_round_ms"), false);
            }
        }
        c.send(obj("route", "onGameStatus", "msgType", "reqBet".equals(action) ? -15 : -14, "content", obj("result", paid ? 1 : 0,
                "gameStatus", 1, "identifierOrder", body.optString("identifierOrder"), "dataContent", fruitBalance(c))));
    }

    /**
     * Closes the fruit round: of the eight fruits drawn (small and big apple, pear, banana,
     * berries) the bet on its kind wins bet x fruit_odds (small, big) fruit points.
     */
    private synchronized void drawFruit(String rid) {
        JSONObject games = api.seed.optJSONObject("games");
        JSONObject round = fruitRounds.get(rid);
        int n = round.optInt("round");
        int result = 1 + random.nextInt(games.optJSONArray("fruits").length());
        int odds = games.optJSONArray("fruit_odds").optInt((result - 1) % 2);
        JSONObject bets = round.optJSONObject("bets");
        List<Conn> room = room(rid);
        String names = "";
        int winners = 0;
        int all = 0;
        for (java.util.Iterator<String> i = bets.keys(); i.hasNext(); ) {
            String uid = i.next();
            int win = bets.optJSONObject(uid).optInt(String.valueOf((result + 1) / 2)) * odds;
            int score = 0;
            synchronized (api) {
                JSONObject u = api.users.get(id(uid));
                if (u != null && win > 0) {
                    put(u, "fruit_score", fruitScore(u) + win);
                    fruitWin(rid, uid, win);
                    names += (winners++ == 0 ? "" : ",") + u.optString("nickname");
                    all += win;
                }
                score = u == null ? 0 : fruitScore(u);
            }
            Conn to = find(room, uid);
            if (to != null && win > 0) {
                JSONObject line = obj("route", "onWinScore", "body", obj("msgType", -16, "score_now", score, "win_score", win));
                to.send(line);
            }
        }
        JSONObject line = obj("route", "onGameStatus", "body", obj("msgType", -12, "game_result", result, "phase", n,
                "winers_counts", winners, "nicknameList", names, "all_score", all));
        for (Conn to : room) {
            to.send(line);
        }
        fruitRounds.put(rid, obj("round", n + 1, "bets", new JSONObject()));
    }

    private void fruitWin(String rid, String uid, int win) {
        JSONObject wins = fruitWins.get(rid);
        if (wins == null) {
            fruitWins.put(rid, wins = new JSONObject());
        }
        put(wins, uid, wins.optInt(uid) + win);
    }

    /** game.gameHandler.reqAudienceList: the users in the room, -17 {counts, list: [{id, nickname, ...}]}. */
    private void fruitAudience(Conn c, List<Conn> room) {
        JSONArray list = new JSONArray();
        for (Conn to : room) {
            list.put(obj("id", to.user.optInt("mUserId"), "nickname", to.user.optString("mNickName"),
                    "head_image", to.user.optString("mHeadImage"), "wealth_level", to.user.optInt("mWealthLevel")));
        }
        c.send(obj("route", "onGameStatus", "msgType", -17, "content", obj("counts", room.size(), "list", list)));
    }

    /** game.gameHandler.reqTop5: the room's five biggest winners of fruit points, -18 content [{id, nickname, head_image, win_score}]. */
    private void fruitTop5(Conn c) {
        JSONObject wins = fruitWins.get(c.rid);
        List<String> uids = new ArrayList<String>();
        for (java.util.Iterator<String> i = wins == null ? new ArrayList<String>().iterator() : wins.keys(); i.hasNext(); ) {
            uids.add(i.next());
        }
        final JSONObject won = wins;
        java.util.Collections.sort(uids, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return won.optInt(b) - won.optInt(a);
            }
        });
        JSONArray top = new JSONArray();
        for (int i = 0; i < uids.size() && i < 5; i++) {
            JSONObject u = user(uids.get(i));
            top.put(obj("id", u.optInt("mUserId"), "nickname", u.optString("mNickName"), "head_image", u.optString("mHeadImage"),
                    "win_score", wins.optInt(uids.get(i))));
        }
        c.send(obj("route", "onGameStatus", "msgType", -18, "content", top));
    }

    private JSONObject fruitBalance(Conn c) {
        synchronized (api) {
            JSONObject u = api.users.get(id(c.uid));
            return obj("gold_now", u == null ? 0 : u.optInt("gold"), "score_now", u == null ? 0 : fruitScore(u));
        }
    }

    private int fruitScore(JSONObject u) {
        if (!u.has("fruit_score")) {
            put(u, "fruit_score", api.seed.optJSONObject("games").optInt("start_score"));
        }
        return u.optInt("fruit_score");
    }

    /** The account's gold and guess points, which GamePaths's exchange also keeps under "guess_score". */
    private JSONObject guessBalance(Conn c) {
        synchronized (api) {
            JSONObject u = api.users.get(id(c.uid));
            return obj("gold_now", u == null ? 0 : u.optInt("gold"), "score_now", u == null ? 0 : guessScore(u));
        }
    }

    private int guessScore(JSONObject u) {
        if (!u.has("guess_score")) {
            put(u, "guess_score", api.seed.optJSONObject("games").optInt("start_score"));
        }
        return u.optInt("guess_score");
    }

    private static void guessPush(List<Conn> to, int msgType, String cmd, JSONObject msg) {
        JSONObject line = obj("route", "onGuessGameResponse", "body", obj("msgType", msgType, "cmd", cmd, "msg", msg));
        for (Conn c : to) {
            c.send(line);
        }
    }

    /**
     * A gift listed in the seed's "redpacket_gift" also leaves a red packet worth its price in the
     * room, split into "red_packet_shares" equal shares (the first takes the remainder); the room
     * gets onSystemRodRed (msgType 44, "msg" an array) with a notice line (status 0) and the
     * packet to grab (status 2). rodRed hands out the shares.
     */
    private void redPacket(Conn c, List<Conn> room, JSONObject anchor, int giftId, int cost) {
        JSONArray reds = api == null ? null : api.seed.optJSONObject("gifts").optJSONArray("redpacket_gift");
        boolean red = false;
        for (int i = 0; reds != null && i < reds.length(); i++) {
            red |= reds.optInt(i) == giftId;
        }
        if (!red) {
            return;
        }
        int shares = Math.max(1, api.seed.optInt("red_packet_shares", 1));
        JSONArray left = new JSONArray();
        for (int i = 0; i < shares; i++) {
            left.put(cost / shares + (i == 0 ? cost % shares : 0));
        }
        int redId = redPackets.size() + 1;
        redPackets.put(redId, obj("rid", c.rid, "left", left));
        JSONArray msg = new JSONArray().put(obj("mStatus", 0, "mSender", c.user, "mReciever", anchor, "mContent",
                c.user.optString("mNickName") + "在" + anchor.optString("mNickName") + "的直播间发了" + cost + "秀币的红包"))
                .put(obj("mStatus", 2, "redid", redId, "gift_id", giftId, "times", 5, "mSender", c.user, "mReciever", anchor));
        JSONObject line = obj("route", "onSystemRodRed", "body", obj("msgType", 44, "msg", msg));
        for (Conn to : room) {
            to.send(line);
        }
    }

    /**
     * chat.chatHandler.smashingEggs: egg_type 1-3 one hit on the small, middle or big egg, 4-6 ten
     * hits (seed "eggs": the price and coupon tool of each). One hit uses a held coupon (the
     * account's "tools") or the price in gold, ten hits ten times the price in gold; each hit draws
     * one gift priced at most the egg's price from the seed gifts into the account's backpack.
     * onSmashingEggs (msgType 37) to the sender: mStatus 1 with the gifts, u_integral (the price of
     * the hits) and the coupons left; 2 when the gold does not cover it, 5 for another egg type.
     */
    private void smashEggs(Conn c, int type) {
        if (type < 1 || type > 6) {
            push(one(c), "onSmashingEggs", 37, obj("mStatus", 5, "mSender", c.user));
            return;
        }
        JSONObject eggs = api.seed.optJSONObject("eggs");
        int hits = type > 3 ? 10 : 1;
        int price = eggs.optJSONArray("price").optInt((type - 1) % 3);
        String tool = eggs.optJSONArray("tool").optString((type - 1) % 3);
        boolean byTool;
        int tools;
        synchronized (api) {
            JSONObject u = api.users.get(id(c.uid));
            JSONObject held = u == null ? null : u.optJSONObject("tools");
            byTool = hits == 1 && held != null && held.optInt(tool) > 0;
            if (byTool) {
                put(held, tool, held.optInt(tool) - 1);
            }
            tools = held == null ? 0 : held.optInt(tool);
        }
        if (!byTool && !pay(c, price * hits)) {
            push(one(c), "onSmashingEggs", 37, obj("mStatus", 2, "mSender", c.user));
            return;
        }
        JSONArray all = api.seed.optJSONObject("gifts").optJSONArray("gift_data");
        List<JSONObject> prizes = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("price") <= price) {
                prizes.add(all.optJSONObject(i));
            }
        }
        JSONObject won = new JSONObject();
        for (int i = 0; i < hits; i++) {
            String g = prizes.get(random.nextInt(prizes.size())).optString("gift_id");
            put(won, g, won.optInt(g) + 1);
        }
        JSONArray gifts = new JSONArray();
        synchronized (api) {
            JSONObject u = api.users.get(id(c.uid));
            JSONObject bp = u.optJSONObject("backpack");
            if (bp == null) {
                put(u, "backpack", bp = new JSONObject());
            }
            for (java.util.Iterator<String> i = won.keys(); i.hasNext(); ) {
                String g = i.next();
                put(bp, g, bp.optInt(g) + won.optInt(g));
                gifts.put(obj("gift_id", id(g), "acount", won.optInt(g)));
            }
        }
        push(one(c), "onSmashingEggs", 37, obj("mStatus", 1, "mSender", c.user, "mTool", byTool ? 1 : 0,
                "tool_id", id(tool), "tool_acount", tools, "gifts", gifts, "u_integral", price * hits));
    }

    /**
     * chat.chatHandler.anchorPk. From an anchor in its own room it asks for a PK: two anchors
     * asking are matched and the PK (seed "anchor_pk": target_fire, minutes) is pushed as
     * onAnchorPk (msgType 43, status 1) to both rooms. From anyone else it asks for the room's
     * running PK, sent to the sender. Gifts to either anchor then add to its fire (pkFire).
     */
    private void anchorPk(Conn c) {
        JSONObject pk = pks.get(c.rid);
        if (pk == null && id(c.uid) == id(c.rid)) {
            if (pkWaiting == null || pkWaiting.equals(c.rid)) {
                pkWaiting = c.rid;
                return;
            }
            JSONObject conf = api.seed.optJSONObject("anchor_pk");
            pk = obj("status", 1, "target_fire", conf.optInt("target_fire"), "remain_minutes", conf.optInt("minutes"),
                    "first", pkSide(pkWaiting), "second", pkSide(c.rid));
            pks.put(pkWaiting, pk);
            pks.put(c.rid, pk);
            pkWaiting = null;
            pkPush(pk);
        } else if (pk != null) {
            push(one(c), "onAnchorPk", 43, pk);
        }
    }

    private JSONObject pkSide(String rid) {
        JSONObject a = user(rid);
        return obj("uid", id(rid), "totals", 0, "nickname", a.optString("mNickName"), "avatar_url", a.optString("mHeadImage"));
    }

    /** A gift's price to an anchor in a running PK adds to its fire; reaching the target wins it (status 2). */
    private void pkFire(String to, int cost) {
        JSONObject pk = pks.get(String.valueOf(id(to)));
        if (pk == null || cost <= 0) {
            return;
        }
        JSONObject side = pk.optJSONObject(pk.optJSONObject("first").optInt("uid") == id(to) ? "first" : "second");
        put(side, "totals", side.optLong("totals") + cost);
        if (side.optLong("totals") >= pk.optLong("target_fire")) {
            put(pk, "status", 2);
            put(pk, "winner_uid", id(to));
            pks.remove(pk.optJSONObject("first").optString("uid"));
            pks.remove(pk.optJSONObject("second").optString("uid"));
        }
        pkPush(pk);
    }

    private void pkPush(JSONObject pk) {
        push(room(pk.optJSONObject("first").optString("uid")), "onAnchorPk", 43, pk);
        push(room(pk.optJSONObject("second").optString("uid")), "onAnchorPk", 43, pk);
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
            if (!c.hidden) {
                users.put(c.user);
            }
        }
        return obj("mType", 0, "mAudienceCount", users.length(), "mBeanList", users);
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

    /**
     * Counts a gift under the receiver's "week_gifts" (gift id: count), which RoomPaths ranks, and
     * records it in the API stand-in's giftLog, which the boards rank.
     */
    private void received(Conn from, int uid, int giftId, int count, int coins) {
        if (api == null) {
            return;
        }
        synchronized (api) {
            api.giftLog.add(obj("from", id(from.uid), "to", uid, "gift_id", giftId, "count", count, "coins", coins,
                    "at", System.currentTimeMillis()));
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

    /**
     * A combo gift (seed is_combo 1) sent again by the same sender to the same receiver within 5 s
     * continues the combo: same "oid", "hits" counted up; otherwise a new combo starts at 1.
     */
    private JSONObject combo(String key, JSONObject gift, JSONObject msg) {
        if (gift == null || gift.optInt("is_combo") != 1) {
            return msg;
        }
        key = key + "/" + gift.optInt("gift_id");
        JSONObject run = combos.get(key);
        long now = System.currentTimeMillis();
        if (run == null || now - run.optLong("at") > 5000) {
            run = obj("oid", key + "/" + now, "hits", 0);
            combos.put(key, run);
        }
        put(run, "hits", run.optInt("hits") + 1);
        put(run, "at", now);
        put(msg, "oid", run.optString("oid"));
        put(msg, "hits", run.optInt("hits"));
        return msg;
    }

    /** Coins given to the room's anchor count for the sender on the room's three fan boards. */
    private void fan(Conn c, String to, int cost) {
        if (id(to) != id(c.rid) || cost <= 0) {
            return;
        }
        JSONObject boards = fans.get(c.rid);
        if (boards == null) {
            fans.put(c.rid, boards = obj("show", new JSONObject(), "month", new JSONObject(), "total", new JSONObject()));
        }
        for (String b : new String[]{"show", "month", "total"}) {
            put(boards.optJSONObject(b), c.uid, boards.optJSONObject(b).optInt(c.uid) + cost);
        }
    }

    /** mBeanList1..3: the show's, the month's and the total fan board, most coins first. */
    private JSONObject fanBoards(String rid) {
        JSONObject boards = fans.get(rid);
        JSONObject bean = new JSONObject();
        String[] names = {"show", "month", "total"};
        for (int i = 0; i < names.length; i++) {
            final JSONObject board = boards == null ? new JSONObject() : boards.optJSONObject(names[i]);
            List<String> uids = new ArrayList<String>();
            for (java.util.Iterator<String> k = board.keys(); k.hasNext(); ) {
                uids.add(k.next());
            }
            java.util.Collections.sort(uids, new java.util.Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return board.optInt(b) - board.optInt(a);
                }
            });
            JSONArray list = new JSONArray();
            for (String uid : uids) {
                JSONObject u = user(uid);
                list.put(obj("uid", id(uid), "nickname", u.optString("mNickName"), "avatar_url", u.optString("mHeadImage"),
                        "wealth_lev", u.optInt("mWealthLevel"), "vip", 0, "contribution_val", String.valueOf(board.optInt(uid))));
            }
            put(bean, "mBeanList" + (i + 1), list);
        }
        return bean;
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
        c.user = member(c);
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
