package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paths of the live-hall and discovery screens: anchor search, recently watched, the ranking boards,
 * recommended apps and the new-user gift pack. Rankings are computed from what the stand-in holds
 * (levels, follows): it keeps no history, so a board of a past period ("week_old", "1") is empty.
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
                return ApiServer.ok().put("user_info", board(s, me, s.anchors(), "star_level", p));
            case "/hall_fame/rich.php":
            case "/hall_fame/phone_rich.php":
                return ApiServer.ok().put("user_info", board(s, me, everyone(s), "wealth_level", p));
            case "/hall_fame/popularity.php":
            case "/app/phoneroom/phonepopularlist.php":
                return ApiServer.ok().put("user_info", board(s, me, s.anchors(), "at_follow_num", p));
            case "/app/anchorguard/guard_rank.php":
                // type 1: the users' board (knights), 2: the anchors' board (goddesses)
                return "2".equals(p.get("type")) ? ApiServer.ok().put("data", board(s, me, s.anchors(), "star_level", p))
                        : ApiServer.ok().put("data", board(s, me, everyone(s), "wealth_level", p));
            case "/hall_fame/week_v2.php":
            case "/hall_fame/week_star_rich.php": {
                // one board per gift: anchors by star level (week_v2) or users by wealth (week_star_rich)
                boolean rich = path.endsWith("week_star_rich.php");
                JSONArray gifts = s.seed.optJSONObject("gifts").optJSONArray("gift_data");
                JSONArray weeks = new JSONArray();
                for (int i = 0; i < gifts.length(); i++) {
                    JSONArray top = board(s, me, rich ? everyone(s) : s.anchors(), rich ? "wealth_level" : "star_level", p);
                    JSONArray three = new JSONArray();
                    for (int j = 0; j < top.length() && j < 3; j++) {
                        three.put(top.opt(j));
                    }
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

    /** The seed anchors and the accounts, as rows. */
    private static List<JSONObject> everyone(ApiServer s) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>(s.anchors());
        for (int uid : s.users.keySet()) {
            rows.add(s.person(uid));
        }
        return rows;
    }

    /** The top rows by the key (after the viewer's follow marks and follower counts are added). */
    private static JSONArray board(ApiServer s, JSONObject me, List<JSONObject> rows, String key, Map<String, String> p)
            throws JSONException {
        String period = String.valueOf(p.get("time_passage"));
        if (period.equals("week_old") || period.equals("1")) {
            return new JSONArray();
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
