package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the pay host (api.payserver.example): the recharge orders of each channel, the order
 * check the app polls once a channel reports paid, and the upload of stored SMS orders.
 * No payment provider stands behind this server, so nothing here ever sees money arrive: an order
 * is paid only when a test's own call (markPaid) says the provider was paid, and /api/check_order.php
 * answers every other order "not paid yet" (result 3, the app keeps polling). A paid order's coins
 * are credited once, on its first check. A phone-card order is never credited (no card processor
 * to verify the card), nor is a carrier SMS charge (no billing record).
 * Coins per yuan: seed.json "pay.coins_per_yuan".
 */
public class PayPaths implements Paths {

    /** The orders the app created, by order id: uid, yuan, channel, consume_type, paid, credited, checks (times checked). */
    final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
    /** What the app uploaded to /chargeback/orderv2.php, oldest first. */
    final List<Map<String, String>> uploads = new ArrayList<Map<String, String>>();
    private int nextOrder = 1;

    static PayPaths of(ApiServer s) {
        for (Paths g : s.groups) {
            if (g instanceof PayPaths) {
                return (PayPaths) g;
            }
        }
        return null;
    }

    /** The orders the app created for this account, oldest first (for tests). */
    public static List<JSONObject> ordersOf(ApiServer s, int uid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (s) {
            for (JSONObject o : of(s).orders.values()) {
                if (o.optInt("uid") == uid) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    /** Marks the order paid, as its payment provider would report it (tests only); false if there is none. */
    public static boolean markPaid(ApiServer s, String oid) throws JSONException {
        synchronized (s) {
            JSONObject o = of(s).orders.get(oid);
            if (o == null) {
                return false;
            }
            o.put("paid", true);
            return true;
        }
    }

    /** The SMS orders the app uploaded, oldest first (for tests). */
    public static List<Map<String, String>> uploadsOf(ApiServer s) {
        synchronized (s) {
            return new ArrayList<Map<String, String>>(of(s).uploads);
        }
    }

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/pay2/alipay/user_payv2.php": {
                JSONObject o = newOrder(s, me, p.get("userid"), ApiServer.toInt(p.get("total_fee")), "alipay", p);
                if (o == null) {
                    return ApiServer.fail(0, "订单创建失败，请重新登录");
                }
                // the app reads the order id under the empty key
                return ApiServer.ok().put("", o.getString("oid")).put("data", "out_trade_no=" + o.getString("oid")
                        + "&total_fee=" + o.getInt("yuan") + "&subject=" + p.get("subject"));
            }
            case "/app/pay/weixin/95xiu_user_pay.php": {
                JSONObject o = newOrder(s, me, p.get("uid"), ApiServer.toInt(p.get("total_fee")) / 100, "wechat", p);
                if (o == null) {
                    return new JSONObject().put("code", 0).put("desc", "订单创建失败，请重新登录");
                }
                return new JSONObject().put("code", 200).put("data", new JSONObject().put("oid", o.getString("oid"))
                        .put("prepay_id", "wx" + o.getString("oid")));
            }
            case "/pay/uppay/user_pay.php": {
                JSONObject o = newOrder(s, me, p.get("userid"), ApiServer.toInt(p.get("total_fee")), "unionpay", p);
                if (o == null) {
                    return ApiServer.fail(0, "订单创建失败，请重新登录");
                }
                return ApiServer.ok().put("tn", "tn" + o.getString("oid")).put("order", o.getString("oid"));
            }
            case "/pay/payeco/user_pay.php": {
                // no session id in this request: the uid names the account
                JSONObject u = s.users.get(ApiServer.toInt(p.get("uid")));
                JSONObject o = newOrder(s, u, p.get("uid"), ApiServer.toInt(p.get("merchantOrderAmt")), "payeco", p);
                if (o == null) {
                    return new JSONObject().put("code", "E101").put("_data", "{}").put("desc", "订单创建失败");
                }
                JSONObject merchant = new JSONObject().put("merchantOrderId", o.getString("oid"))
                        .put("merchantOrderAmt", p.get("merchantOrderAmt")).put("merchantOrderTime", p.get("merchantOrderTime"))
                        .put("merchantOrderDesc", p.get("merchantOrderDesc")).put("respCode", "0000");
                return new JSONObject().put("code", "0000").put("_data", merchant.toString()).put("orderid", o.getString("oid"));
            }
            case "/pay/yeecard/user_pay.php": {
                if (p.get("pa8_cardNo") == null || p.get("pa8_cardNo").isEmpty() || p.get("pa9_cardPwd") == null
                        || p.get("pa9_cardPwd").isEmpty()) {
                    return ApiServer.fail(0, "请输入卡号和密码");
                }
                JSONObject o = newOrder(s, me, p.get("userid"), ApiServer.toInt(p.get("pa7_cardAmt")), "card", p);
                if (o == null) {
                    return ApiServer.fail(0, "订单创建失败，请重新登录");
                }
                return ApiServer.ok().put("lk_orderid", o.getString("oid"));
            }
            case "/pay2/mobile/user_pay.php": {
                JSONObject o = newOrder(s, me, p.get("uid"), ApiServer.toInt(p.get("price")), "sms", p);
                if (o == null) {
                    return ApiServer.fail(0, "订单创建失败，请重新登录");
                }
                return ApiServer.ok().put("orderid", o.getString("oid")).put("id", o.getString("oid"));
            }
            case "/pay/httpspay/user_pay.php":
                // no carrier billing record reaches this server
                return ApiServer.fail(0, "未查到扣费记录");
            case "/api/check_order.php": {
                JSONObject o = orders.get(p.get("oid"));
                if (me == null || o == null || o.getInt("uid") != me.optInt("id")) {
                    return ApiServer.fail(0, "订单不存在");
                }
                o.put("checks", o.optInt("checks") + 1);
                String channel = o.getString("channel");
                if (channel.equals("card") || channel.equals("sms")) {
                    return ApiServer.fail(0, "充值未到账");
                }
                if (!o.optBoolean("paid")) {
                    return ApiServer.fail(3, "未支付");
                }
                if (!o.optBoolean("credited")) {
                    o.put("credited", true);
                    me.put("gold", me.optInt("gold") + o.getInt("yuan") * s.seed.optJSONObject("pay").optInt("coins_per_yuan"));
                }
                return ApiServer.ok().put("userinfo", s.profile(me));
            }
            case "/chargeback/orderv2.php": {
                if (p.get("order") == null || p.get("uid") == null) {
                    return ApiServer.fail(0, "订单信息不全");
                }
                uploads.add(p);
                return ApiServer.ok();
            }
            default:
                return null;
        }
    }

    /** A new unpaid order of the session's account, or null when the session or amount is wrong. */
    private JSONObject newOrder(ApiServer s, JSONObject me, String uid, int yuan, String channel, Map<String, String> p)
            throws JSONException {
        if (me == null || me.optInt("id") != ApiServer.toInt(uid) || yuan <= 0) {
            return null;
        }
        String oid = String.valueOf(me.optInt("id")) + "-" + nextOrder++;
        JSONObject o = new JSONObject().put("oid", oid).put("uid", me.optInt("id")).put("yuan", yuan)
                .put("channel", channel).put("consume_type", ApiServer.toInt(p.get("consume_type"))).put("paid", false);
        orders.put(oid, o);
        return o;
    }
}
