package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paths of the live-hall and discovery screens: anchor search, recently watched, the ranking boards,
 * recommended apps and the new-user gift pack. The day, week and month boards rank the coins of the
 * gifts paid in the rooms since the period began (ApiServer.giftLog: received for anchors and
 * popularity, given for the rich); the super boards rank what the stand-in holds (levels, follows).
 * The week boards of each gift rank the copies of that gift received (week_v2) or given
 * (week_star_rich) this or last week; the goddess and god boards (guard_rank) the coins of the gifts
 * received or given this ("2") or last ("1") week. Each ranked row carries its sum as "sp_value".
 */
class DiscoveryPaths implements Paths {

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/discovery/find_anchor.php": {
                String q = p.get("find_data") == null ? "" : p.get("find_data").trim();
                if (q.isEmpty()) {
                    return ApiServer.fail(0, "请输入主播昵称或ID");
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject a : everyone(s)) {
                    if (a.optString("nickname").contains(q) || q.equals(a.optString("uid"))) {
                        rows.add(a);
                    }
                }
                return ApiServer.ok().put("user_info", s.page(rows, me, 0, s.pageSize()));
            }
            case "/woxiu/visited.php": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (String id : String.valueOf(p.get("anchorIds")).split(",")) {
                    rows.add(s.person(ApiServer.toInt(id)));
                }
                return ApiServer.ok().put("user_info", s.page(rows, me, 0, rows.size()));
            }
            case "/hall_fame/star.php":
            case "/hall_fame/phone_week.php":
                return ApiServer.ok().put("user_info", board(s, me, s.anchors(), "star_level", p, "to"));
            case "/hall_fame/rich.php":
            case "/hall_fame/phone_rich.php":
                return ApiServer.ok().put("user_info", board(s, me, everyone(s), "wealth_level", p, "from"));
            case "/hall_fame/popularity.php":
            case "/app/phoneroom/phonepopularlist.php":
                return ApiServer.ok().put("user_info", board(s, me, s.anchors(), "at_follow_num", p, "to"));
            case "/app/anchorguard/guard_rank.php": {
                // type 1: the users' board (gods, by the gifts given), 2: the anchors' board (goddesses, by
                // the gifts received)
                String week = "2".equals(p.get("time_passage")) ? "week" : "week_old";
                return "2".equals(p.get("type")) ? ApiServer.ok().put("data", ranked(s, me, s.anchors(), given(s, "to", week, 0), 20))
                        : ApiServer.ok().put("data", ranked(s, me, everyone(s), given(s, "from", week, 0), 20));
            }
            case "/hall_fame/week_v2.php":
            case "/hall_fame/week_star_rich.php": {
                // one board per gift: its top 3 receivers (week_v2) or givers (week_star_rich) this week
                boolean rich = path.endsWith("week_star_rich.php");
                JSONArray gifts = s.seed.optJSONObject("gifts").optJSONArray("gift_data");
                JSONArray weeks = new JSONArray();
                for (int i = 0; i < gifts.length(); i++) {
                    Map<Integer, Integer> counts = given(s, rich ? "from" : "to",
                            "week_old".equals(p.get("time_passage")) ? "week_old" : "week", gifts.optJSONObject(i).optInt("gift_id"));
                    JSONArray three = ranked(s, me, everyone(s), counts, 3);
                    weeks.put(new JSONObject().put("gift_id", gifts.optJSONObject(i).optInt("gift_id"))
                            .put("gift_base", gifts.optJSONObject(i).optString("price")).put("user_info", three));
                }
                return ApiServer.ok().put("week_list", weeks);
            }
            case "/api/game.php":
                return ApiServer.ok().put("msg", s.seed.optJSONArray("recommend_apps"));
            case "/pay2/httpspay/gifts_payv4.php":
                // the pack is paid for: nothing is charged here, so it is never paid
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                return ApiServer.fail(0, "支付未完成");
            default:
                return null;
        }
    }

    /**
     * The coins (gift 0) or copies of one gift each person received ("to") or gave ("from") in the
     * period: since the day, week or month began, or last week ("week_old").
     */
    static Map<Integer, Integer> given(ApiServer s, String side, String period, int giftId) {
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.set(java.util.Calendar.HOUR_OF_DAY, 0);
        at.set(java.util.Calendar.MINUTE, 0);
        at.set(java.util.Calendar.SECOND, 0);
        at.set(java.util.Calendar.MILLISECOND, 0);
        long end = Long.MAX_VALUE;
        if (period.startsWith("week")) {
            at.add(java.util.Calendar.DAY_OF_MONTH, -((at.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7));
        } else if (period.equals("month")) {
            at.set(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        if (period.equals("week_old")) {
            end = at.getTimeInMillis();
            at.add(java.util.Calendar.DAY_OF_MONTH, -7);
        }
        Map<Integer, Integer> sums = new java.util.HashMap<Integer, Integer>();
        for (JSONObject g : s.giftLog) {
            if (g.optLong("at") >= at.getTimeInMillis() && g.optLong("at") < end && (giftId == 0 || g.optInt("gift_id") == giftId)) {
                Integer was = sums.get(g.optInt(side));
                sums.put(g.optInt(side), (was == null ? 0 : was) + (giftId == 0 ? g.optInt("coins") : g.optInt("count")));
            }
        }
        return sums;
    }

    /** The rows with a sum, most first, at most limit of them. */
    private static JSONArray ranked(ApiServer s, JSONObject me, List<JSONObject> rows, final Map<Integer, Integer> sums, int limit)
            throws JSONException {
        JSONArray marked = s.page(rows, me, 0, rows.size());
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < marked.length(); i++) {
            Integer sum = sums.get(marked.optJSONObject(i).optInt("uid"));
            if (sum != null && sum > 0) {
                list.add(marked.optJSONObject(i).put("sp_value", String.valueOf(sum)));
            }
        }
        java.util.Collections.sort(list, (x, y) -> sums.get(y.optInt("uid")) - sums.get(x.optInt("uid")));
        return new JSONArray(list.subList(0, Math.min(limit, list.size())));
    }

    /** The seed anchors and the accounts, as rows. */
    private static List<JSONObject> everyone(ApiServer s) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>(s.anchors());
        for (int uid : s.users.keySet()) {
            rows.add(s.person(uid));
        }
        return rows;
    }

    /**
     * The top rows of a board: for a day, week (this or last) or month period with a side ("to"
     * received, "from" given) the rows with gift coins in that period, most first; otherwise by the
     * key (after the viewer's follow marks and follower counts are added).
     */
    private static JSONArray board(ApiServer s, JSONObject me, List<JSONObject> rows, String key, Map<String, String> p,
            String side) throws JSONException {
        String period = String.valueOf(p.get("time_passage"));
        if (side != null && (period.equals("day") || period.startsWith("week") || period.equals("month"))) {
            return ranked(s, me, rows, given(s, side, period, 0), 20);
        }
        JSONArray marked = s.page(rows, me, 0, rows.size());
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < marked.length(); i++) {
            list.add(marked.optJSONObject(i));
        }
        ApiServer.sortBy(list, key);
        return new JSONArray(list.subList(0, Math.min(20, list.size())));
    }
}
