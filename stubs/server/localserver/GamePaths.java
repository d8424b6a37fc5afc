package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paths of the game rooms: the guess-egg and fruit points -> coins exchange and the
 * DDZ game's coins -> beans exchange and play records. An account's game points live on its record
 * under "guess_score" and "fruit_score" (seed.json "games.start_score" until the account has some),
 * its DDZ beans under "ddz_beans"; the exchange amounts offered are seed.json "games.exchange_list".
 */
class GamePaths implements Paths {

    /** What the DDZ game reported to /app/landlords/landlords_userrecord.php: {uid, action}, oldest first. */
    final List<JSONObject> records = new ArrayList<JSONObject>();

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/recreation/guess_exchange_list.php":
            case "/app/fruit/fruit_exchange_list.php": {
                if (me == null) {
                    return ApiServer.fail(2, "请先登录");
                }
                String key = path.startsWith("/recreation") ? "guess_score" : "fruit_score";
                return ApiServer.ok().put("gold", me.optInt("gold")).put(key, score(s, me, key))
                        .put("exchange_list", new JSONArray(s.seed.optJSONObject("games").optJSONArray("exchange_list").toString()));
            }
            case "/recreation/guess_exchange.php": {
                if (me == null) {
                    return ApiServer.fail(2, "用户校验错误");
                }
                int amount = ApiServer.toInt(p.get("exchange"));
                if (amount <= 0) {
                    return ApiServer.fail(0, "非法请求");
                }
                int score = score(s, me, "guess_score");
                if (score < amount) {
                    return ApiServer.fail(3, "积分不足");
                }
                me.put("guess_score", score - amount).put("gold", me.optInt("gold") + amount);
                return ApiServer.ok().put("gold_now", me.optInt("gold")).put("score_now", me.optInt("guess_score"));
            }
            case "/app/landlords/bean_exchange.php": {
                int gold = ApiServer.toInt(p.get("gold"));
                if (me == null || gold <= 0 || gold > me.optInt("gold")) {
                    return new JSONObject().put("code", 0).put("desc", me == null ? "请先登录" : "秀币不足");
                }
                me.put("gold", me.optInt("gold") - gold).put("ddz_beans", me.optInt("ddz_beans") + gold);
                JSONObject param = new JSONObject().put("goods_id", p.get("extraParams")).put("beans", me.optInt("ddz_beans"));
                return new JSONObject().put("code", 1).put("data", s.profile(me).put("url_param", param));
            }
            case "/app/landlords/landlords_userrecord.php": {
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                records.add(new JSONObject().put("uid", me.optInt("id")).put("action", ApiServer.toInt(p.get("action"))));
                return ApiServer.ok();
            }
            default:
                return null;
        }
    }

    private static int score(ApiServer s, JSONObject me, String key) throws JSONException {
        if (!me.has(key)) {
            me.put(key, s.seed.optJSONObject("games").optInt("start_score"));
        }
        return me.optInt(key);
    }
}
