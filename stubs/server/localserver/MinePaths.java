package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths of the "mine" tab and the personal pages: messages, diamond exchange, choosing the active
 * car, my tools, my privileges, another user's profile, entering a user's room and reports.
 * An account's own goods live on its record under the keys the replies carry: "allcar" and
 * "allcar_time" (comma lists), "car" (the active car), "myvip_list" ([{vip, remain_day}]),
 * "badge" and "badge_time" (comma lists), "tools" ({tool_id: count}; "tools_unseen" 1 after a tool is
 * bought until my tools are listed). Messages come from
 * seed.json "mine.news"; which ones an account has read or deleted is kept here.
 */
class MinePaths implements Paths {

    final Map<Integer, Set<String>> readNews = new HashMap<Integer, Set<String>>();
    final Map<Integer, Set<String>> deletedNews = new HashMap<Integer, Set<String>>();
    /** What the app sent to /report/put_report.php, oldest first. */
    final List<JSONObject> reports = new ArrayList<JSONObject>();

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/app/news/index.php": {
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                JSONArray out = new JSONArray();
                for (int type = 1; type <= 2; type++) {
                    List<JSONObject> list = news(s, me, type);
                    int unread = 0;
                    for (JSONObject n : list) {
                        unread += set(readNews, me).contains(n.optString("news_id")) ? 0 : 1;
                    }
                    JSONObject last = list.isEmpty() ? new JSONObject() : list.get(0);
                    out.put(new JSONObject().put("news_type", type).put("news_count", unread)
                            .put("content", last.optString("title")).put("ctime", last.optString("ctime")));
                }
                return ApiServer.ok().put("news", out);
            }
            case "/app/news/news_details.php": {
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject n : news(s, me, ApiServer.toInt(p.get("news_type")))) {
                    JSONObject r = new JSONObject(n.toString());
                    if (n.has("anchor_uid")) {
                        r.put("user_info", s.person(n.optInt("anchor_uid")));
                    }
                    rows.add(r);
                    set(readNews, me).add(n.optString("news_id"));
                }
                return ApiServer.ok().put("news", s.page(rows, me, ApiServer.toInt(p.get("page_index"), 1) - 1, s.pageSize()));
            }
            case "/app/news/edit_news.php": {
                if (me == null || !"delete".equals(p.get("action"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                for (int type = 1; type <= 2; type++) {
                    for (JSONObject n : news(s, me, type)) {
                        if (n.optString("news_id").equals(p.get("news_id"))) {
                            set(deletedNews, me).add(p.get("news_id"));
                            return ApiServer.ok();
                        }
                    }
                }
                return ApiServer.fail(0, "消息不存在");
            }
            case "/user2/diamond_exchange.php": {
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                int n = ApiServer.toInt(p.get("exchange"));
                if (n <= 0 || n > me.optInt("diamond")) {
                    return ApiServer.fail(2, "秀钻不足");
                }
                me.put("diamond", me.optInt("diamond") - n).put("gold", me.optInt("gold") + n);
                return ApiServer.ok().put("diamond_now", me.optInt("diamond")).put("gold_now", me.optInt("gold"));
            }
            case "/woxiu/choose_car.php": {
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                if (!("," + me.optString("allcar") + ",").contains("," + p.get("car") + ",")) {
                    return ApiServer.fail(0, "没有这辆座驾");
                }
                me.put("car", ApiServer.toInt(p.get("car")));
                return ApiServer.ok();
            }
            case "/myprofile/mytools.php": {
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                me.put("tools_unseen", 0);
                JSONArray consume = new JSONArray();
                JSONArray active = new JSONArray();
                JSONObject tools = me.optJSONObject("tools");
                JSONArray catalogue = s.seed.optJSONArray("tools");
                for (int i = 0; tools != null && i < catalogue.length(); i++) {
                    JSONObject t = catalogue.optJSONObject(i);
                    int count = tools.optInt(t.optString("tool_id"));
                    if (count > 0) {
                        (t.optInt("show_type") == 2 ? active : consume).put(new JSONObject()
                                .put("tool_id", t.optInt("tool_id")).put("datavalue", String.valueOf(count)).put("red_flag", 0));
                    }
                }
                return ApiServer.ok().put("mytools", new JSONObject().put("consume_tool", consume).put("active_tool", active));
            }
            case "/app/privilege/userlevel_privilege.php": {
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                JSONObject mine = s.seed.optJSONObject("mine");
                JSONArray present = new JSONArray();
                JSONArray levels = mine.optJSONArray("level_privileges");
                for (int i = 0; i < levels.length(); i++) {
                    if (levels.optJSONObject(i).optInt("level") <= me.optInt("wealth_level")) {
                        present.put(levels.optJSONObject(i).optString("privilege"));
                    }
                }
                JSONArray vips = me.optJSONArray("myvip_list");
                return ApiServer.ok().put("present_privilege", present.toString())
                        .put("vip_privilege", mine.optJSONArray("vip_privileges").toString())
                        .put("myvip_list", vips == null ? new JSONArray() : vips);
            }
            case "/myprofile/profileinfo.php": {
                int uid = ApiServer.toInt(p.get("uid"));
                JSONObject u = s.users.get(uid);
                JSONObject row = s.person(uid);
                if (row == null) {
                    return ApiServer.fail(0, "用户不存在");
                }
                JSONObject msg = new JSONObject(row.toString()).put("id", uid).put("sid", u != null ? u.optInt("sid", uid) : uid);
                int posts = 0;
                for (JSONObject post : FeedPaths.of(s).posts) {
                    posts += post.optInt("uid") == uid ? 1 : 0;
                }
                JSONObject r = ApiServer.ok().put("msg", msg).put("vip", topVip(u))
                        .put("dynamic", new JSONObject().put("count", posts))
                        .put("car", new JSONObject().put("allcar", u == null ? "" : u.optString("allcar"))
                                .put("allcar_time", u == null ? "" : u.optString("allcar_time")))
                        .put("user_badge", u == null ? "" : u.optString("badge"));
                JSONObject fam = u == null ? null : s.family(u.optString("family_id"));
                if (fam != null) {
                    r.put("family_info", ApiServer.memberFamily(u, fam).put("create_status", fam.optInt("status") == 1 ? 2 : 1));
                }
                return r;
            }
            case "/user/skip_room.php": {
                JSONObject row = s.person(ApiServer.toInt(p.get("uid")));
                return row == null ? ApiServer.fail(0, "用户不存在") : ApiServer.ok().put("user_info", row);
            }
            case "/report/put_report.php": {
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                if (s.person(ApiServer.toInt(p.get("rid"))) == null || p.get("type") == null || p.get("type").isEmpty()) {
                    return ApiServer.fail(0, "请选择举报原因");
                }
                reports.add(new JSONObject().put("uid", me.optInt("id")).put("rid", ApiServer.toInt(p.get("rid")))
                        .put("type", p.get("type")).put("content", p.get("content")));
                return ApiServer.ok();
            }
            default:
                return null;
        }
    }

    /** How many messages the account has not read (the profile's news_count). */
    static int unread(ApiServer s, JSONObject u) {
        int n = 0;
        for (Paths g : s.groups) {
            for (int type = 1; g instanceof MinePaths && type <= 2; type++) {
                for (JSONObject news : ((MinePaths) g).news(s, u, type)) {
                    n += set(((MinePaths) g).readNews, u).contains(news.optString("news_id")) ? 0 : 1;
                }
            }
        }
        return n;
    }

    /** The messages of one type the account has not deleted, newest first. */
    List<JSONObject> news(ApiServer s, JSONObject me, int type) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = s.seed.optJSONObject("mine").optJSONArray("news");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject n = all.optJSONObject(i);
            if (n.optInt("news_type") == type && !set(deletedNews, me).contains(n.optString("news_id"))) {
                list.add(n);
            }
        }
        return list;
    }

    static Set<String> set(Map<Integer, Set<String>> map, JSONObject me) {
        Set<String> set = map.get(me.optInt("id"));
        if (set == null) {
            map.put(me.optInt("id"), set = new HashSet<String>());
        }
        return set;
    }

    static int topVip(JSONObject u) {
        int top = 0;
        JSONArray vips = u == null ? null : u.optJSONArray("myvip_list");
        for (int i = 0; vips != null && i < vips.length(); i++) {
            top = Math.max(top, vips.optJSONObject(i).optInt("vip"));
        }
        return top;
    }

    /** The days left of the account's top VIP, 0 without one. */
    static int vipDays(JSONObject u) {
        int days = 0;
        JSONArray vips = u == null ? null : u.optJSONArray("myvip_list");
        for (int i = 0; vips != null && i < vips.length(); i++) {
            days = vips.optJSONObject(i).optInt("vip") == topVip(u) ? vips.optJSONObject(i).optInt("remain_day") : days;
        }
        return days;
    }
}
