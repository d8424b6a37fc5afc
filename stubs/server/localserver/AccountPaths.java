package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in paths of the account screens: picture captcha, SMS codes, password recovery and change,
 * phone binding, profile and signature edits, nickname (free or paid), a guest's own account (alter_info),
 * stealth mode and the help pages. The
 * picture code shown to a device (by imei) and the SMS code "sent" to a phone are kept here; a test
 * reads them with captchaOf / smsCodeOf the way a user reads the picture or the SMS.
 */
public class AccountPaths implements Paths {

    final Map<String, String> captchas = new HashMap<String, String>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final java.security.SecureRandom random = new java.security.SecureRandom();

    /** The picture code the device with this imei is shown (a new one once a send has used it). */
    public static String captchaOf(ApiServer server, String imei) {
        synchronized (server) {
            AccountPaths a = of(server);
            if (!a.captchas.containsKey(imei)) {
                a.captchas.put(imei, a.code(4));
            }
            return a.captchas.get(imei);
        }
    }

    /** The last SMS code sent to this phone, or null. */
    public static String smsCodeOf(ApiServer server, String phone) {
        synchronized (server) {
            return of(server).smsCodes.get(phone);
        }
    }

    /** Whether the code is the one sent to the phone; a matching code is used up. */
    static boolean takeSmsCode(ApiServer server, String phone, String code) {
        AccountPaths a = of(server);
        if (code == null || !code.equals(a.smsCodes.get(phone))) {
            return false;
        }
        a.smsCodes.remove(phone);
        return true;
    }

    static AccountPaths of(ApiServer server) {
        for (Paths g : server.groups) {
            if (g instanceof AccountPaths) {
                return (AccountPaths) g;
            }
        }
        throw new IllegalStateException("AccountPaths is not registered");
    }

    String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** A help page as HTML (seed "help": title, content). */
    static JSONObject page(JSONObject help) throws JSONException {
        String esc = help.optString("content").replace("&", "&amp;").replace("<", "&lt;");
        return new JSONObject().put("#type", "text/html; charset=utf-8").put("#body", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + help.optString("title") + "</title></head><body><h1>" + help.optString("title") + "</h1><p>" + esc + "</p></body></html>");
    }

    /** The digits' 3x5 dot patterns, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A PNG picture of the code (dark digits on white), as ISO-8859-1 text of its bytes. */
    static String picture(String code) {
        int scale = 6;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage((code.length() * 4 + 1) * scale, 7 * scale,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                int col = x / scale - 1;
                int row = y / scale - 1;
                boolean dot = col >= 0 && col % 4 < 3 && col / 4 < code.length() && row >= 0 && row < 5
                        && DIGITS[code.charAt(col / 4) - '0'].charAt(row * 3 + col % 4) == '1';
                img.setRGB(x, y, dot ? 0x202020 : 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new String(png.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Override
    public JSONObject answer(ApiServer server, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/app/captcha/captcha.php":
                // a picture of the code, which it keeps until a send uses it up
                return new JSONObject().put("#type", "image/png").put("#body", picture(captchaOf(server, p.get("imei"))));
            case "/myprofile/sendsmsv2.php": {
                String phone = p.get("phone");
                int type = ApiServer.toInt(p.get("type"));
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return ApiServer.fail(0, "手机号格式不正确");
                }
                if (type == 1 || type == 2) {
                    String shown = captchas.remove(p.get("imei"));
                    if (shown == null || !shown.equalsIgnoreCase(p.get("image_code"))) {
                        return ApiServer.fail(0, "图形验证码错误");
                    }
                }
                JSONObject owner = server.findAccount(phone);
                if ((type == 1 || type == 3) && owner != null) {
                    return ApiServer.fail(0, "该手机号已注册");
                }
                if (type == 2 && owner == null) {
                    return ApiServer.fail(0, "该手机号未绑定账号");
                }
                if (type == 3 || type == 4) {
                    JSONObject u = server.users.get(ApiServer.toInt(p.get("uid")));
                    if (u == null || me != u) {
                        return ApiServer.fail(0, "请先登录");
                    }
                    if (type == 4 && !phone.equals(u.optString("phone"))) {
                        return ApiServer.fail(0, "该手机号不是您绑定的手机号");
                    }
                }
                smsCodes.put(phone, code(6));
                return ApiServer.ok();
            }
            case "/myprofile/findpasswordv2.php": {
                JSONObject u = server.findAccount(p.get("phone"));
                if (u == null) {
                    return ApiServer.fail(0, "该手机号未绑定账号");
                }
                if (!takeSmsCode(server, p.get("phone"), p.get("code"))) {
                    return ApiServer.fail(0, "验证码错误");
                }
                u.put("password", p.get("password"));
                return ApiServer.ok();
            }
            case "/myprofile/editpassword.php": {
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                if (!me.optString("password").equals(p.get("password_old"))) {
                    return ApiServer.fail(0, "原密码错误");
                }
                me.put("password", p.get("password_new"));
                return ApiServer.ok();
            }
            case "/user/binding.php": {
                JSONObject u = server.users.get(ApiServer.toInt(p.get("uid")));
                if (u == null) {
                    return ApiServer.fail(0, "用户不存在");
                }
                JSONObject owner = server.findAccount(p.get("phone"));
                if (owner != null && owner != u) {
                    return ApiServer.fail(0, "该手机号已注册");
                }
                if (!takeSmsCode(server, p.get("phone"), p.get("code"))) {
                    return ApiServer.fail(0, "验证码错误");
                }
                u.put("phone", p.get("phone")).put("is_binding", 1);
                return ApiServer.ok();
            }
            case "/myprofile/unbin.php": {
                JSONObject u = server.users.get(ApiServer.toInt(p.get("uid")));
                if (u == null || !u.optString("phone").equals(p.get("phone"))) {
                    return ApiServer.fail(0, "该手机号不是您绑定的手机号");
                }
                if (!takeSmsCode(server, p.get("phone"), p.get("code"))) {
                    return ApiServer.fail(0, "验证码错误");
                }
                u.remove("phone");
                u.put("is_binding", 0);
                return ApiServer.ok();
            }
            case "/myprofile/editinfo.php": {
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                for (String k : new String[] {"qq", "phone"}) {
                    if (p.containsKey(k)) {
                        me.put(k, p.get(k));
                    }
                }
                me.put("sex", ApiServer.toInt(p.get("gender"), me.optInt("sex")));
                JSONObject r = ApiServer.ok();
                if (p.containsKey("image")) {
                    // the picture is kept and a GET of the new avatar url gives it back
                    String file = "/upload/head/" + me.optInt("id") + p.get("image");
                    server.files.put(file, p.get("image#bytes").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                    me.put("head_image", "http://127.0.0.1:" + server.getPort() + file);
                    r.put("head_image", me.optString("head_image"));
                }
                return r;
            }
            case "/user/edit_signature.php": {
                JSONObject u = server.users.get(ApiServer.toInt(p.get("uid")));
                if (u == null) {
                    return ApiServer.fail(0, "用户不存在");
                }
                u.put("signature", p.get("sig_data"));
                return ApiServer.ok();
            }
            case "/user/check_nickname.php": {
                JSONObject u = server.users.get(ApiServer.toInt(p.get("uid")));
                return ApiServer.ok().put("result", u != null && u.optInt("nickname_edits") == 0 ? 1 : 2);
            }
            case "/user/edit_nickname.php": {
                JSONObject u = server.users.get(ApiServer.toInt(p.get("uid")));
                String nick = p.get("nickname");
                if (u == null || nick == null || nick.trim().isEmpty()) {
                    return ApiServer.fail(0, "昵称修改失败");
                }
                for (JSONObject other : server.users.values()) {
                    if (other != u && nick.equals(other.optString("nickname"))) {
                        return ApiServer.fail(2, "昵称重复");
                    }
                }
                u.put("nickname", nick).put("nickname_edits", u.optInt("nickname_edits") + 1);
                return ApiServer.ok();
            }
            case "/pay/pay_gold.php": {
                // type 12: a nickname change paid with a nickname card (tool 102) or 1000 coins
                if (!"12".equals(p.get("type"))) {
                    return null;
                }
                String nick = p.get("nickname");
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid")) || nick == null || nick.trim().isEmpty()) {
                    return ApiServer.fail(0, "昵称修改失败");
                }
                for (JSONObject other : server.users.values()) {
                    if (other != me && nick.equals(other.optString("nickname"))) {
                        return ApiServer.fail(2, "昵称重复");
                    }
                }
                JSONObject tools = me.optJSONObject("tools");
                boolean card = tools != null && tools.optInt("102") > 0;
                if (card) {
                    tools.put("102", tools.optInt("102") - 1);
                } else if (me.optInt("gold") < 1000) {
                    return ApiServer.fail(3, "秀币不足");
                } else {
                    me.put("gold", me.optInt("gold") - 1000);
                }
                me.put("nickname", nick).put("nickname_edits", me.optInt("nickname_edits") + 1);
                JSONObject info = new JSONObject(server.profile(me).toString()).put("sid", ShopPaths.sid(me));
                return ApiServer.ok().put("userinfo", info).put("is_use_tool", card ? 1 : 0).put("tool_id", 102)
                        .put("toolcount", card ? tools.optInt("102") : 0);
            }
            case "/user/alter_info.php": {
                // a guest account gets its own account name, password and nickname
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                JSONObject owner = server.findAccount(p.get("username"));
                if (owner != null && owner != me) {
                    return ApiServer.fail(0, "该账号已被使用");
                }
                me.put("username", p.get("username")).put("password", p.get("password"))
                        .put("nickname", p.get("nickname")).put("register_type", 4);
                return ApiServer.ok().put("msg", server.loginReply(me));
            }
            case "/app/user/hidden.php": {
                JSONObject u = server.users.get(ApiServer.toInt(p.get("uid")));
                if (u == null || MinePaths.topVip(u) != 3) {
                    return new JSONObject().put("code", 0).put("data", "只有钻石VIP可以设置隐身");
                }
                u.put("dvip_hidden", ApiServer.toInt(p.get("action")) == 1 ? 1 : 0);
                return new JSONObject().put("code", 1).put("data", "");
            }
            case "/api/rookiehelp.php":
                return page(server.seed.optJSONObject("help").optJSONObject("rookie"));
            case "/api/customerServerInfo.php":
                return page(server.seed.optJSONObject("help").optJSONObject("service"));
            default:
                return null;
        }
    }
}
