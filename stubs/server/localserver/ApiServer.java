package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's API server (hosts api.showroom.example and api.payserver.example), for
 * tests and for running the app by hand: the app sends every request to
 * System.getProperty("mmshow.server") + path (see com.cj.lib.app.http.HttpClient), so this one
 * server on 127.0.0.1 answers both hosts. Replies have the shapes the app's parsing code reads.
 * Fixed data (anchors, titles, cities, families to start with, gifts, cars, tools) comes from
 * seed.json beside this class; what the app sends (accounts, sessions, follows, families joined,
 * claims) is kept in memory. Paths it does not know get {"result":0,"msg":"unknown path"} and are
 * listed in getUnknownPaths().
 *
 * By hand: java -cp <dir with compiled localserver/ classes and localserver/seed.json>:<android-all
 * jar for org.json> localserver.ApiServer 8080, then run the app with -Dmmshow.server=http://127.0.0.1:8080
 */
public class ApiServer {

    final HttpServer http;
    final JSONObject seed;
    final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    final Map<Integer, List<Integer>> follows = new HashMap<Integer, List<Integer>>();
    final List<JSONObject> families = new ArrayList<JSONObject>();
    /**
     * The headline-gift claims, one an account in each of a day's windows (12-13 and 20-21 o'clock):
     * "uid day window".
     */
    final Set<String> headlineClaims = new HashSet<String>();
    /** The gifts paid in the rooms (the chat stand-in records them): {from, to, gift_id, count, coins, at (ms)}. */
    final List<JSONObject> giftLog = new ArrayList<JSONObject>();
    final List<String> unknownPaths = Collections.synchronizedList(new ArrayList<String>());
    /** Uploaded files (a post's photos), sent back as they came on a GET of their path. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final SecureRandom random = new SecureRandom();
    int nextUid;
    int chatPort;
    /** The paths of the app's other screens, one group (a class beside this one) each. */
    final List<Paths> groups = new ArrayList<Paths>();

    public ApiServer(int port) throws IOException {
        seed = readSeed();
        nextUid = seed.optInt("first_uid", 200001);
        JSONArray fams = seed.optJSONArray("families");
        for (int i = 0; fams != null && i < fams.length(); i++) {
            families.add(fams.optJSONObject(i));
        }
        // the path groups of the other screens
        groups.add(new PhivePaths());
        groups.add(new GamePaths());
        groups.add(new ShopPaths());
        groups.add(new RoomPaths());
        groups.add(new PayPaths());
        groups.add(new FamilyPaths());
        groups.add(new DiscoveryPaths());
        groups.add(new AccountPaths());
        groups.add(new FeedPaths());
        groups.add(new BackgroundPaths());
        groups.add(new MinePaths());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Port of the chat (socket) server that /app/hashserver/hashchat.php hands out. */
    public void setChatPort(int chatPort) {
        this.chatPort = chatPort;
    }

    public List<String> getUnknownPaths() {
        return unknownPaths;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("ApiServer on http://127.0.0.1:" + server.getPort());
    }

    static JSONObject readSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("localserver/seed.json is not on the class path");
        }
        try {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    // ---- HTTP plumbing

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = files.get(path);
        int status = 200;
        try {
            if (out != null) {
                ex.sendResponseHeaders(status, out.length);
                ex.getResponseBody().write(out);
                ex.getResponseBody().close();
                return;
            }
            Map<String, String> p = params(ex);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            JSONObject reply;
            synchronized (this) {
                reply = answer(path, p, base);
            }
            if (reply == null) {
                unknownPaths.add(path);
                reply = new JSONObject().put("result", 0).put("msg", "unknown path");
                status = path.endsWith(".php") ? 200 : 404;
            }
            if (reply.has("#type")) {
                // a picture or a page: "#body" is its text (a picture's bytes as ISO-8859-1)
                boolean image = reply.getString("#type").startsWith("image/");
                out = reply.getString("#body").getBytes(image ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", reply.getString("#type"));
                ex.sendResponseHeaders(status, out.length);
                ex.getResponseBody().write(out);
                ex.getResponseBody().close();
                return;
            }
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * GET query ("?&a=1&b=2"), a multipart/form-data body (HttpClient's POST) or a url-encoded body.
     * A file part gives its file name under its key and its bytes, as ISO-8859-1 text, under key + "#bytes".
     */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                int file = part.indexOf("filename=\"");
                if (file >= 0 && file < head) {
                    p.put(key + "#bytes", value);
                }
                p.put(key, file >= 0 && file < head ? part.substring(file + 10, part.indexOf('"', file + 10))
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    static void parseUrlEncoded(String s, Map<String, String> p) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    // ---- the paths

    JSONObject answer(String path, Map<String, String> p, String base) throws JSONException {
        JSONObject me = sessionUser(p);
        switch (path) {
            case "/user/sessionv2.php": {
                JSONObject u = users.get(toInt(p.get("uid")));
                if (u == null || !u.optString("session_id").equals(p.get("session_id"))) {
                    return fail(2, "登录已失效，请重新登录");
                }
                return loginReply(u);
            }
            case "/user/loginv2.php": {
                JSONObject u = findAccount(p.get("user"));
                if (u == null || !u.optString("password").equals(p.get("pass"))) {
                    return fail(-1, "账号或密码错误");
                }
                newSession(u);
                return loginReply(u);
            }
            case "/user/registerv4.php": {
                if (p.containsKey("phone") && !AccountPaths.takeSmsCode(this, p.get("phone"), p.get("code"))) {
                    return fail(0, "验证码错误");
                }
                String name = p.containsKey("phone") ? p.get("phone") : p.get("username");
                if (name == null || name.isEmpty() || p.get("password") == null) {
                    return fail(0, "缺少账号或密码");
                }
                if (findAccount(name) != null) {
                    return fail(2, "该账号已注册");
                }
                JSONObject u = new JSONObject(seed.optJSONObject("new_user").toString());
                int uid = nextUid++;
                u.put("id", uid).put("sid", uid).put("username", name).put("nickname", name).put("password", p.get("password"))
                        .put("register_type", toInt(p.get("register_type")))
                        .put("city_id", seed.optString("default_city_id"));
                users.put(uid, u);
                newSession(u);
                return loginReply(u);
            }
            case "/user/getuser.php": {
                int n = nextUid;
                while (findAccount("mm" + n) != null) {
                    n++;
                }
                return ok().put("temp_user_id", "mm" + n);
            }
            case "/user/edit_follow.php": {
                if (me == null || me.optInt("id") != toInt(p.get("uid"))) {
                    return fail(0, "请先登录");
                }
                List<Integer> list = followsOf(me.optInt("id"));
                // fid: one id, or a comma-separated list ("follow all" of the recommended anchors)
                for (String id : String.valueOf(p.get("fid")).split(",")) {
                    int fid = toInt(id);
                    list.remove(Integer.valueOf(fid));
                    if ("add".equals(p.get("action"))) {
                        if (person(fid) == null) {
                            return fail(0, "用户不存在");
                        }
                        list.add(0, fid);
                    }
                }
                return ok().put("follow_list", join(list)).put("follow_num", String.valueOf(list.size()));
            }
            case "/myprofile/follow_list.php": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (int id : "fans".equals(p.get("act")) ? fansOf(toInt(p.get("uid"))) : followsOf(toInt(p.get("uid")))) {
                    rows.add(person(id));
                }
                return ok().put("user_info", page(rows, me, toInt(p.get("page_index")), toInt(p.get("page_size"), pageSize())));
            }
            case "/app/anchorguard/myanchorguard_list.php": {
                // Guarded ("action" 1) and managed (2) anchors; filled by buying a knight and by being set manager.
                List<JSONObject> rows = new ArrayList<JSONObject>();
                JSONArray ids = me == null ? null : me.optJSONArray("1".equals(p.get("action")) ? "guard_ids" : "manage_ids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    rows.add(person(ids.optInt(i)));
                }
                return ok().put("anchorlist", page(rows, me, toInt(p.get("page_index")) - 1, pageSize()));
            }
            case "/myprofile/person_followdynamics.php": {
                JSONObject u = users.get(toInt(p.get("uid")));
                if (u == null) {
                    return fail(0, "用户不存在");
                }
                JSONObject tools = u.optJSONObject("tools");
                int held = 0;
                for (java.util.Iterator<String> it = tools == null ? null : tools.keys(); it != null && it.hasNext(); ) {
                    held += tools.optInt(it.next());
                }
                return ok().put("user_info", profile(u)).put("has_uncheck_tools", u.optInt("tools_unseen")).put("hastools", held > 0 ? 1 : 0)
                        .put("nickname_ticket", tools == null ? 0 : tools.optInt("102")).put("weibo", FeedPaths.of(this).posts(this, u.optInt("id"), toInt(p.get("page_index"))))
                        .put("follow", new JSONArray());
            }
            case "/api/update.php": {
                JSONObject up = new JSONObject(seed.optJSONObject("update").toString());
                return up.put("result", 1).put("data", absolute(base, up.optString("data")));
            }
            case "/api/gameDown.php":
                return ok();
            case "/tool/update_tool.php":
                // with the game switches of seed.json "game_set" (gameset_first..fifth: on, on the hall page, wealth level needed)
                return new JSONObject(seed.optJSONObject("game_set").toString()).put("result", 1).put("toolData", seed.optJSONArray("tools").toString())
                        .put("livingtitle", seed.optJSONArray("titles")).put("vipdata", seed.optJSONObject("shop").optJSONObject("vipdata").toString());
            case "/gift/update_giftv5.php": {
                JSONObject g = new JSONObject(seed.optJSONObject("gifts").toString());
                return g.put("result", 1).put("url", absolute(base, g.optString("url")));
            }
            case "/car/update_car.php": {
                JSONObject c = new JSONObject(seed.optJSONObject("cars").toString());
                return c.put("result", 1).put("url", absolute(base, c.optString("url")));
            }
            case "/show/anchor_list_v3.php": {
                int type = toInt(p.get("type"));
                JSONObject title = null;
                JSONArray titles = seed.optJSONArray("titles");
                for (int i = 0; i < titles.length(); i++) {
                    if (titles.optJSONObject(i).optInt("type") == type) {
                        title = titles.optJSONObject(i);
                    }
                }
                String city = toInt(p.get("area_id")) != 0 ? p.get("area_id") : cityOf(me);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject a : anchors()) {
                    if (hasType(a, type) && (title == null || !title.optBoolean("city") || city.equals(a.optString("city_id")))) {
                        rows.add(a);
                    }
                }
                sortLiveFirst(rows);
                return ok().put("user_info", page(rows, me, toInt(p.get("page_index")), pageSize()))
                        .put("activies", seed.optJSONArray("banners"));
            }
            case "/discovery/city_wide.php": {
                String city = p.get("city_id") != null ? p.get("city_id") : cityOf(me);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject a : anchors()) {
                    if (city.equals(a.optString("city_id"))) {
                        rows.add(a);
                    }
                }
                sortLiveFirst(rows);
                return ok().put("anchor_list", page(rows, me, toInt(p.get("page_index"), 1) - 1, pageSize()))
                        .put("city_list", seed.optJSONArray("cities")).put("my_city", city(city));
            }
            case "/app/user/get_headlines_gift.php": {
                if (me == null) {
                    return fail(0, "请先登录");
                }
                java.util.Calendar now = java.util.Calendar.getInstance();
                if (!headlineClaims.add(me.optInt("id") + " " + now.get(java.util.Calendar.YEAR) + "-" + now.get(java.util.Calendar.DAY_OF_YEAR)
                        + " " + (now.get(java.util.Calendar.HOUR_OF_DAY) < 17 ? "12-13" : "20-21"))) {
                    return fail(2, "您已经领取过了");
                }
                JSONObject gift = seed.optJSONObject("headlines_gift");
                addBackpack(me, gift.optInt("gift_id"), gift.optInt("acount"));
                return ok().put("backpack_gift", gift).put("gift_id", gift.optInt("gift_id")).put("acount", gift.optInt("acount"));
            }
            case "/discovery/index.php":
            case "/discovery/gif_topanchor.php": {
                List<JSONObject> gift = new ArrayList<JSONObject>();
                List<JSONObject> star = anchors();
                List<JSONObject> rich = new ArrayList<JSONObject>(anchors());
                rich.addAll(users.values());
                for (JSONObject a : star) {
                    if (!a.optString("gift_image").isEmpty()) {
                        gift.add(a);
                    }
                }
                sortBy(star, "star_level");
                sortBy(rich, "wealth_level");
                JSONObject r = ok().put("gift_anchors", page(gift, me, 0, pageSize()));
                if (path.equals("/discovery/index.php")) {
                    r.put("star_anchors", heads(star)).put("rich_anchors", heads(rich))
                            .put("city", city(cityOf(me))).put("game_down", seed.optInt("game_down"));
                }
                return r;
            }
            case "/app/charts/family_reputationv2.php": {
                if ("1".equals(p.get("needcheck"))) {
                    // a member gets its family, an applicant the family applied to with status 2 (applying)
                    JSONObject fam = me == null ? null : family(me.optString("family_id"));
                    JSONObject applied = fam == null && me != null ? FamilyPaths.of(this).appliedTo(this, me) : null;
                    return ok().put("result", fam != null || applied != null ? 2 : 1).put("needgold", seed.optInt("family_create_gold"))
                            .put("family_info", fam != null ? memberFamily(me, fam) : applied != null ? applied : new JSONObject());
                }
                final String key = "day".equals(p.get("type")) ? "reputation_day" : "reputation";
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject f : families) {
                    if (f.optInt("status") == 1) {
                        rows.add(new JSONObject(f.toString()).put("reputation", f.optInt(key)));
                    }
                }
                sortBy(rows, "reputation");
                return ok().put("msg", new JSONArray(rows));
            }
            case "/app/hashserver/hashchat.php":
                if (chatPort == 0) {
                    return fail(0, "chat server not running");
                }
                return ok().put("url", "127.0.0.1:" + chatPort).put("ip", "127.0.0.1").put("port", chatPort);
            default:
                for (Paths group : groups) {
                    JSONObject reply = group.answer(this, path, p, me);
                    if (reply != null) {
                        return reply;
                    }
                }
                return null;
        }
    }

    // ---- accounts

    JSONObject sessionUser(Map<String, String> p) {
        Integer uid = sessions.get(p.get("session_id"));
        return uid == null ? null : users.get(uid);
    }

    JSONObject findAccount(String name) {
        for (JSONObject u : users.values()) {
            if (name != null && (name.equals(u.optString("username")) || name.equals(u.optString("phone")))) {
                return u;
            }
        }
        return null;
    }

    /** A new login ends the account's previous session. */
    void newSession(JSONObject u) throws JSONException {
        sessions.remove(u.optString("session_id"));
        String sid = new java.math.BigInteger(128, random).toString(16);
        u.put("session_id", sid);
        sessions.put(sid, u.optInt("id"));
    }

    /** The reply of login, sign-up and session login (AppPreferences.parseUser reads it). */
    JSONObject loginReply(JSONObject u) throws JSONException {
        JSONObject msg = new JSONObject(u.toString());
        msg.remove("password");
        List<Integer> list = followsOf(u.optInt("id"));
        msg.put("follow_list", join(list)).put("follow_num", list.size()).put("at_follow_num", followers(u.optInt("id")))
                .put("giftPackage95MM", "[]");
        JSONObject r = profile(u).put("result", 1).put("msg", msg).put("dynamic", new JSONObject())
                .put("albums", new JSONArray()).put("isplay_count", 0).put("nweibo_count", 0);
        JSONObject fam = family(u.optString("family_id"));
        if (fam != null) {
            r.put("family_info", memberFamily(u, fam));
        }
        return r;
    }

    /** The balance/identity block shared by the login reply and person_followdynamics' user_info. */
    JSONObject profile(JSONObject u) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : new String[] {"gold", "diamond", "star_level", "wealth_level", "nickname", "sid"}) {
            r.put(k, u.opt(k));
        }
        JSONArray pack = new JSONArray();
        JSONObject bp = u.optJSONObject("backpack");
        for (java.util.Iterator<String> it = bp == null ? null : bp.keys(); it != null && it.hasNext(); ) {
            String id = it.next();
            pack.put(new JSONObject().put("gift_id", toInt(id)).put("acount", bp.optInt(id)));
        }
        return r.put("news_count", MinePaths.unread(this, u)).put("viptime", MinePaths.vipDays(u)).put("allcar", u.optString("allcar")).put("allcar_time", u.optString("allcar_time"))
                .put("userown", new JSONObject().put("vip", MinePaths.topVip(u)).put("car", u.optInt("car")))
                .put("myvip_list", u.has("myvip_list") ? u.optJSONArray("myvip_list") : new JSONArray())
                .put("user_badge", new JSONObject().put("badge", u.optString("badge")).put("badge_time", u.optString("badge_time")))
                .put("backpack_gifts", pack);
    }

    void addBackpack(JSONObject u, int giftId, int count) throws JSONException {
        JSONObject bp = u.optJSONObject("backpack");
        if (bp == null) {
            u.put("backpack", bp = new JSONObject());
        }
        bp.put(String.valueOf(giftId), bp.optInt(String.valueOf(giftId)) + count);
    }

    List<Integer> followsOf(int uid) {
        List<Integer> list = follows.get(uid);
        if (list == null) {
            follows.put(uid, list = new ArrayList<Integer>());
        }
        return list;
    }

    /** The accounts that follow uid. */
    List<Integer> fansOf(int uid) {
        List<Integer> list = new ArrayList<Integer>();
        for (Map.Entry<Integer, List<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                list.add(0, e.getKey());
            }
        }
        return list;
    }

    int followers(int uid) {
        int n = 0;
        for (List<Integer> list : follows.values()) {
            n += list.contains(uid) ? 1 : 0;
        }
        return n;
    }

    // ---- anchors, cities, families

    List<JSONObject> anchors() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray a = seed.optJSONArray("anchors");
        for (int i = 0; i < a.length(); i++) {
            list.add(a.optJSONObject(i));
        }
        return list;
    }

    /** A seed anchor or an account, in the row shape AnchorBean reads. */
    JSONObject person(int uid) throws JSONException {
        for (JSONObject a : anchors()) {
            if (a.optInt("uid") == uid) {
                return a;
            }
        }
        JSONObject u = users.get(uid);
        if (u == null) {
            return null;
        }
        JSONObject r = new JSONObject().put("uid", uid).put("room_id", String.valueOf(uid)).put("is_play", 0);
        for (String k : new String[] {"nickname", "head_image", "star_level", "wealth_level", "user_type", "signature", "city_id"}) {
            r.put(k, u.opt(k));
        }
        return r;
    }

    /** One page of rows, each marked with whether the viewer follows it and its follower count. */
    JSONArray page(List<JSONObject> rows, JSONObject viewer, int pageIndex, int size) throws JSONException {
        JSONArray out = new JSONArray();
        List<Integer> mine = viewer == null ? Collections.<Integer>emptyList() : followsOf(viewer.optInt("id"));
        for (int i = Math.max(pageIndex, 0) * size; i < rows.size() && i < (Math.max(pageIndex, 0) + 1) * size; i++) {
            if (rows.get(i) == null) {
                continue;
            }
            JSONObject r = new JSONObject(rows.get(i).toString());
            int uid = r.optInt("uid");
            r.put("is_follow", mine.contains(uid) ? "1" : "0").put("at_follow_num", r.optInt("at_follow_num") + followers(uid));
            out.put(r);
        }
        return out;
    }

    static boolean hasType(JSONObject a, int type) {
        JSONArray types = a.optJSONArray("types");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.optInt(i) == type) {
                return true;
            }
        }
        return false;
    }

    static void sortLiveFirst(List<JSONObject> rows) {
        Collections.sort(rows, (x, y) -> x.optInt("is_play") != y.optInt("is_play") ? y.optInt("is_play") - x.optInt("is_play")
                : y.optInt("live_num") - x.optInt("live_num"));
    }

    static void sortBy(List<JSONObject> rows, final String key) {
        Collections.sort(rows, (x, y) -> y.optInt(key) - x.optInt(key));
    }

    static JSONArray heads(List<JSONObject> rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.size() && i < 3; i++) {
            out.put(new JSONObject().put("head_image", rows.get(i).optString("head_image")));
        }
        return out;
    }

    String cityOf(JSONObject u) {
        return u != null && !u.optString("city_id").isEmpty() ? u.optString("city_id") : seed.optString("default_city_id");
    }

    JSONObject city(String id) {
        JSONArray cities = seed.optJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.optJSONObject(i).optString("city_id").equals(id)) {
                return cities.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    JSONObject family(String id) {
        for (JSONObject f : families) {
            if (!id.isEmpty() && f.optString("id").equals(id)) {
                return f;
            }
        }
        return null;
    }

    static JSONObject memberFamily(JSONObject u, JSONObject fam) throws JSONException {
        return new JSONObject(fam.toString()).put("member_type", u.optInt("member_type")).put("member_actor", u.optInt("member_actor"));
    }

    // ---- small helpers

    int pageSize() {
        return seed.optInt("page_size", 20);
    }

    static String absolute(String base, String url) {
        return url.startsWith("/") ? base + url : url;
    }

    static String join(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return sb.toString();
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", 1);
    }

    static JSONObject fail(int result, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("msg", msg);
    }

    static int toInt(String s) {
        return toInt(s, 0);
    }

    static int toInt(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
