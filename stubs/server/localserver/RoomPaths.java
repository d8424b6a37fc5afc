package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paths of the live room's screens (job 39-43): the weekly gift ranking of one anchor (its place for
 * each gift and the gap to the first place), computed from the gifts the chat stand-in has counted under each receiver's "week_gifts".
 */
class RoomPaths implements Paths {

    @Override
    public JSONObject answer(ApiServer server, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/app/charts/week_star_ranking.php": {
                List<JSONObject> everyone = new ArrayList<JSONObject>(server.anchors());
                everyone.addAll(server.users.values());
                JSONObject anchor = null;
                for (JSONObject u : everyone) {
                    if (u.optInt("uid", u.optInt("id")) == ApiServer.toInt(p.get("anchor_id"))) {
                        anchor = u;
                    }
                }
                if (anchor == null) {
                    return ApiServer.fail(0, "主播不存在");
                }
                JSONArray rows = new JSONArray();
                JSONObject mine = anchor.optJSONObject("week_gifts");
                for (java.util.Iterator<String> it = mine == null ? null : mine.keys(); it != null && it.hasNext(); ) {
                    String gift = it.next();
                    int count = mine.optInt(gift);
                    int rank = 1;
                    int first = count;
                    for (JSONObject u : everyone) {
                        JSONObject week = u.optJSONObject("week_gifts");
                        int n = week == null ? 0 : week.optInt(gift);
                        if (n > count) {
                            rank++;
                            first = Math.max(first, n);
                        }
                    }
                    rows.put(new JSONObject().put("gift_id", gift).put("ranking", String.valueOf(rank))
                            .put("gift_count", String.valueOf(count))
                            .put("gift_gap", String.valueOf(first - count)));
                }
                return ApiServer.ok().put("msg", rows);
            }
            default:
                return null;
        }
    }
}
