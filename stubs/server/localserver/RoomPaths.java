package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paths of the live room's screens: an anchor's songs (seed "songs") with whether the
 * viewer has asked for each, the requests paid for one anchor, paying for a song in gold
 * (/pay/pay_gold.php type 10; the request is kept on the anchor's record under "song_requests" and
 * its pay_id is what the room's shopMsg names to the chat stand-in); the weekly gift ranking of one anchor (its place for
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
            case "/user/song_listv2.php": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject song : songs(server, ApiServer.toInt(p.get("anchor_id")))) {
                    boolean asked = false;
                    JSONArray asks = requests(server, song.optInt("anchor_id"));
                    for (int i = 0; i < asks.length(); i++) {
                        asked |= asks.optJSONObject(i).optInt("song_id") == song.optInt("id")
                                && asks.optJSONObject(i).optInt("uid") == ApiServer.toInt(p.get("uid"));
                    }
                    rows.add(new JSONObject().put("id", String.valueOf(song.optInt("id"))).put("name", song.optString("name"))
                            .put("price", String.valueOf(song.optInt("price"))).put("status", asked ? "1" : "0"));
                }
                return ApiServer.ok().put("song_list", page(server, rows, p));
            }
            case "/user/song_ordering.php": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                JSONArray asks = requests(server, ApiServer.toInt(p.get("anchor_id")));
                for (int i = asks.length() - 1; i >= 0; i--) {
                    JSONObject ask = asks.optJSONObject(i);
                    rows.add(new JSONObject().put("name", ask.optString("name")).put("nickname", ask.optString("nickname"))
                            .put("status", "0"));
                }
                return ApiServer.ok().put("song_list", page(server, rows, p));
            }
            case "/pay/pay_gold.php": {
                if (!"10".equals(p.get("type"))) {
                    return null;
                }
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                JSONObject song = null;
                for (JSONObject s : songs(server, 0)) {
                    song = s.optInt("id") == ApiServer.toInt(p.get("song_id")) ? s : song;
                }
                if (song == null) {
                    return ApiServer.fail(0, "歌曲不存在");
                }
                if (me.optInt("gold") < song.optInt("price")) {
                    return ApiServer.fail(2, "秀币不足");
                }
                me.put("gold", me.optInt("gold") - song.optInt("price"));
                JSONArray asks = requests(server, song.optInt("anchor_id"));
                String payId = song.optInt("anchor_id") + "-" + (asks.length() + 1);
                asks.put(new JSONObject().put("pay_id", payId).put("song_id", song.optInt("id")).put("name", song.optString("name"))
                        .put("price", song.optInt("price")).put("uid", me.optInt("id")).put("nickname", me.optString("nickname")));
                JSONObject info = new JSONObject(me.toString());
                info.remove("password");
                info.put("userown", server.profile(me).get("userown"));
                return ApiServer.ok().put("userinfo", info).put("pay_id", payId);
            }
            default:
                return null;
        }
    }

    /** The seed songs of one anchor (0: all). */
    static List<JSONObject> songs(ApiServer server, int anchorId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = server.seed.optJSONArray("songs");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (anchorId == 0 || all.optJSONObject(i).optInt("anchor_id") == anchorId) {
                list.add(all.optJSONObject(i));
            }
        }
        return list;
    }

    /** The paid song requests kept on the anchor's record ("song_requests"), oldest first. */
    static JSONArray requests(ApiServer server, int anchorId) throws JSONException {
        for (JSONObject a : server.anchors()) {
            if (a.optInt("uid") == anchorId) {
                if (a.optJSONArray("song_requests") == null) {
                    a.put("song_requests", new JSONArray());
                }
                return a.optJSONArray("song_requests");
            }
        }
        return new JSONArray();
    }

    /** Pages of page_index (from 1). */
    static JSONArray page(ApiServer server, List<JSONObject> rows, Map<String, String> p) {
        JSONArray out = new JSONArray();
        int from = (Math.max(ApiServer.toInt(p.get("page_index"), 1), 1) - 1) * server.pageSize();
        for (int i = from; i < rows.size() && i < from + server.pageSize(); i++) {
            out.put(rows.get(i));
        }
        return out;
    }
}
