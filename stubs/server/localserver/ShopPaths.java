package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the shop (VIP, cars, tools) and the good numbers. Every purchase goes through
 * /app/mallbuy/gold_buy.php and is paid in coins ("gold" on the account record) at the price
 * this server holds (seed.json "shop", "cars", "tools"), whatever price the app sends; what was
 * bought is written on the account under the keys the mine pages read (see MinePaths):
 * "myvip_list" ([{vip, remain_day}]), "allcar"/"allcar_time" (comma lists), "tools"
 * ({tool_id: count}), and for a good number "sid" and "is_liang". The purchase type the app sends:
 * 5, 6 and 41 a VIP tier (1, 2, 3) for "month" months, 6 with a goods id (the form field with the
 * empty name) a tool, 7 a car for "month" months, 53 the good number in "props".
 */
class ShopPaths implements Paths {

    /** Which batch of good numbers each account was shown last, by account and list ("1"/"2"). */
    final Map<String, Integer> batches = new HashMap<String, Integer>();

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/app/mallbuy/gold_buy.php":
                return buy(s, p, me);
            case "/app/liang/liangnum_index.php": {
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                JSONObject liang = s.seed.optJSONObject("shop").optJSONObject("liang");
                if (ApiServer.toInt(p.get("action")) == 1) {
                    return ApiServer.ok().put("liangnum12", batch(s, me, "1", false).toString())
                            .put("liangnum34", batch(s, me, "2", false).toString())
                            .put("openup_price", liang.optString("openup_price"));
                }
                return ApiServer.ok().put("liangnum", batch(s, me, p.get("type"), true).toString());
            }
            case "/app/liang/liangnum_search.php": {
                String num = p.get("liangnum") == null ? "" : p.get("liangnum").trim();
                JSONObject item = number(s, num);
                if (item == null) {
                    return ApiServer.ok().put("result", 3).put("msg", "靓号" + num + "暂未开放");
                }
                if (owner(s, num) != null) {
                    return ApiServer.ok().put("result", 1).put("msg", "靓号" + num + "已被开通").put("price", item.optString("price"));
                }
                return ApiServer.ok().put("result", 2).put("msg", "").put("price", item.optString("price"));
            }
            default:
                return null;
        }
    }

    private JSONObject buy(ApiServer s, Map<String, String> p, JSONObject me) throws JSONException {
        if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
            return refuse("请先登录");
        }
        int type = ApiServer.toInt(p.get("type"));
        int goods = ApiServer.toInt(p.get(""));
        int month = Math.max(ApiServer.toInt(p.get("month")), 1);
        JSONObject shop = s.seed.optJSONObject("shop");
        int days = shop.optInt("vip_days_per_month", 30) * month;
        JSONObject data = new JSONObject();
        if ((type == 5 || type == 6 || type == 41) && goods == 0) {
            int vip = type == 5 ? 1 : type == 6 ? 2 : 3;
            JSONArray prices = shop.optJSONObject("vipdata").optJSONArray(vip == 1 ? "vip" : vip == 2 ? "svip" : "dvip");
            JSONObject price = null;
            for (int i = 0; i < prices.length(); i++) {
                if (prices.optJSONObject(i).optInt("months") == ApiServer.toInt(p.get("month"))) {
                    price = prices.optJSONObject(i);
                }
            }
            if (price == null) {
                return refuse("没有这个价格");
            }
            if (!pay(me, price.optInt("final_price"))) {
                return refuse("秀币不足");
            }
            JSONArray vips = me.optJSONArray("myvip_list");
            if (vips == null) {
                me.put("myvip_list", vips = new JSONArray());
            }
            JSONObject mine = null;
            for (int i = 0; i < vips.length(); i++) {
                if (vips.optJSONObject(i).optInt("vip") == vip) {
                    mine = vips.optJSONObject(i);
                }
            }
            if (mine == null) {
                vips.put(mine = new JSONObject().put("vip", vip).put("remain_day", 0));
            }
            mine.put("remain_day", mine.optInt("remain_day") + price.optInt("months") * shop.optInt("vip_days_per_month", 30));
        } else if (type == 6) {
            JSONObject tool = byId(s.seed.optJSONArray("tools"), "tool_id", goods);
            if (tool == null || tool.optInt("can_sell") == 0) {
                return refuse("该道具不能购买");
            }
            if (!pay(me, ApiServer.toInt(tool.optString("price")) * month)) {
                return refuse("秀币不足");
            }
            JSONObject tools = me.optJSONObject("tools");
            if (tools == null) {
                me.put("tools", tools = new JSONObject());
            }
            tools.put(String.valueOf(goods), tools.optInt(String.valueOf(goods)) + month);
            me.put("tools_unseen", 1);
            data.put("tool_datavalue", tools.optInt(String.valueOf(goods)));
        } else if (type == 7) {
            JSONObject car = byId(s.seed.optJSONObject("cars").optJSONArray("car_list"), "car_id", goods);
            if (car == null || car.optInt("can_buy") == 0 || car.optInt("car_status") == 2) {
                return refuse("该座驾不能购买");
            }
            if (me.optInt("wealth_level") < car.optInt("level_limit")) {
                return refuse("财富等级不够");
            }
            if (!pay(me, ApiServer.toInt(car.optString("car_price")) * month)) {
                return refuse("秀币不足");
            }
            List<String> ids = list(me.optString("allcar"));
            List<String> times = list(me.optString("allcar_time"));
            int at = ids.indexOf(String.valueOf(goods));
            if (at < 0) {
                ids.add(String.valueOf(goods));
                times.add(String.valueOf(days));
            } else {
                times.set(at, String.valueOf(ApiServer.toInt(times.get(at)) + days));
            }
            me.put("allcar", String.join(",", ids)).put("allcar_time", String.join(",", times));
        } else if (type == 53) {
            String num = String.valueOf(ApiServer.toInt(p.get("props")));
            boolean own = num.equals(String.valueOf(sid(me)));
            JSONObject item = number(s, num);
            if (!own && item == null) {
                return refuse("靓号" + num + "暂未开放");
            }
            JSONObject holder = owner(s, num);
            if (holder != null && holder != me || own && "1".equals(me.optString("is_liang"))) {
                return refuse("靓号" + num + "已被开通");
            }
            if (!pay(me, ApiServer.toInt(own ? shop.optJSONObject("liang").optString("openup_price") : item.optString("price")))) {
                return refuse("秀币不足");
            }
            me.put("sid", ApiServer.toInt(num)).put("is_liang", "1").put("openup_liang", "0");
        } else {
            return refuse("不支持的购买方式");
        }
        JSONObject profile = s.profile(me);
        for (java.util.Iterator<String> it = profile.keys(); it.hasNext(); ) {
            String k = it.next();
            data.put(k, profile.get(k));
        }
        data.put("sid", sid(me)).put("is_liang", me.optString("is_liang"))
                .put("openup_liang", me.optString("openup_liang")).put("openup_price", me.optString("openup_price"));
        return new JSONObject().put("code", 1).put("data", data);
    }

    /** The next (or the same) batch of the numbers on sale of one list: "1" 1-2 digits, "2" 3-4. */
    private JSONArray batch(ApiServer s, JSONObject me, String list, boolean next) throws JSONException {
        JSONObject liang = s.seed.optJSONObject("shop").optJSONObject("liang");
        List<JSONObject> free = new ArrayList<JSONObject>();
        JSONArray all = liang.optJSONArray("numbers");
        for (int i = 0; i < all.length(); i++) {
            String num = all.optJSONObject(i).optString("num");
            if ((num.length() <= 2) == "1".equals(list) && owner(s, num) == null) {
                free.add(all.optJSONObject(i));
            }
        }
        int size = liang.optInt("batch_size", 4);
        String key = me.optInt("id") + "/" + list;
        int at = batches.containsKey(key) ? batches.get(key) : 0;
        at = next && at + size < free.size() ? at + size : next ? 0 : Math.min(at, Math.max(free.size() - 1, 0));
        batches.put(key, at);
        JSONArray out = new JSONArray();
        for (int i = at; i < free.size() && i < at + size; i++) {
            out.put(new JSONObject(free.get(i).toString()).put("isBuy", "0"));
        }
        return out;
    }

    private static JSONObject number(ApiServer s, String num) {
        JSONArray all = s.seed.optJSONObject("shop").optJSONObject("liang").optJSONArray("numbers");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("num").equals(num)) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    /** The account whose ID is the number, or null. */
    private static JSONObject owner(ApiServer s, String num) {
        for (JSONObject u : s.users.values()) {
            if (String.valueOf(sid(u)).equals(num)) {
                return u;
            }
        }
        return null;
    }

    /** An account's shown ID: its good number, or its uid. */
    static int sid(JSONObject u) {
        return u.optInt("sid", u.optInt("id"));
    }

    private static boolean pay(JSONObject me, int gold) throws JSONException {
        if (gold <= 0 || me.optInt("gold") < gold) {
            return false;
        }
        me.put("gold", me.optInt("gold") - gold);
        return true;
    }

    private static JSONObject byId(JSONArray rows, String key, int id) {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.optJSONObject(i).optInt(key) == id) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    private static List<String> list(String comma) {
        List<String> out = new ArrayList<String>();
        for (String x : comma.split(",")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    private static JSONObject refuse(String desc) throws JSONException {
        return new JSONObject().put("code", 0).put("desc", desc);
    }
}
