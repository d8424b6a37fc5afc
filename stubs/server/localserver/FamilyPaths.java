package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths of the family screens (family detail, sign-in, create and register, search and join, the
 * leader's management, reward boxes). A member is an account whose family_id names the family;
 * member_type 1 is the leader, 2 a deputy. Join applications, sign-ins, paid registrations and
 * box shares handed out are kept here in memory; supported anchors, gathering records and reward
 * boxes of the seed families come from seed.json.
 */
class FamilyPaths implements Paths {

    final Map<String, List<Integer>> applicants = new HashMap<String, List<Integer>>();
    final Map<String, Set<Integer>> signs = new HashMap<String, Set<Integer>>();
    final Set<Integer> paid = new HashSet<Integer>();
    /** The notice a paid creator wrote before registering the family, by uid. */
    final Map<Integer, String> notices = new HashMap<Integer, String>();
    /** family id -> box group id -> uids the box share was handed to */
    final Map<String, Map<String, List<Integer>>> sent = new HashMap<String, Map<String, List<Integer>>>();

    static FamilyPaths of(ApiServer s) {
        for (Paths g : s.groups) {
            if (g instanceof FamilyPaths) {
                return (FamilyPaths) g;
            }
        }
        throw new IllegalStateException("FamilyPaths is not registered");
    }

    /** The family the account has applied to, with status 2 (applying), or null. */
    JSONObject appliedTo(ApiServer s, JSONObject me) throws JSONException {
        for (Map.Entry<String, List<Integer>> e : applicants.entrySet()) {
            JSONObject fam = s.family(e.getKey());
            if (fam != null && e.getValue().contains(me.optInt("id"))) {
                return new JSONObject(fam.toString()).put("status", 2).put("member_type", 0);
            }
        }
        return null;
    }

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        if (!path.startsWith("/app/family/") && !path.equals("/family/join_family.php")) {
            return null;
        }
        String fid = p.get("family_id") != null ? p.get("family_id") : me == null ? "" : me.optString("family_id");
        JSONObject fam = s.family(fid);
        switch (path) {
            case "/app/family/familysearch.php": {
                JSONArray rows = new JSONArray();
                for (JSONObject f : s.families) {
                    if (f.optInt("status") == 1 && f.optString("name").contains(String.valueOf(p.get("name")))) {
                        rows.put(f);
                    }
                }
                return ApiServer.ok().put("familyInfo", rows);
            }
            case "/app/family/familyjoinlist.php": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject f : s.families) {
                    if (f.optInt("status") == 1) {
                        rows.add(f);
                    }
                }
                return ApiServer.ok().put("all_family", slice(rows, ApiServer.toInt(p.get("page_index"), 1), s.pageSize()));
            }
            case "/app/family/familyprofile.php":
                return profile(s, fam, me);
            case "/app/family/checkallfamilybang_detail.php": {
                if (fam == null) {
                    return ApiServer.fail(0, "帮会不存在");
                }
                return ApiServer.ok().put("reputation", slice(list(seedOf(s, "family_anchors", fid)),
                        ApiServer.toInt(p.get("page_index"), 1), s.pageSize()));
            }
            case "/app/family/family_member.php": {
                if (fam == null) {
                    return ApiServer.fail(0, "帮会不存在");
                }
                JSONObject creator = new JSONObject();
                JSONArray deputies = new JSONArray();
                List<JSONObject> rest = new ArrayList<JSONObject>();
                for (JSONObject u : members(s, fid)) {
                    JSONObject row = s.person(u.optInt("id")).put("member_type", u.optInt("member_type"))
                            .put("member_actor", u.optInt("member_actor")).put("reputation", u.optInt("family_reputation"));
                    if (u.optInt("member_type") == 1) {
                        creator = row;
                    } else if (u.optInt("member_type") == 2) {
                        deputies.put(row);
                    } else {
                        rest.add(row);
                    }
                }
                int page = ApiServer.toInt(p.get("page_index"), 1);
                // family_info is the viewer's own family (the member list saves it as the user's)
                JSONObject own = me == null ? null : s.family(me.optString("family_id"));
                JSONObject r = ApiServer.ok().put("member", slice(rest, page, s.pageSize()));
                if (own != null) {
                    r.put("family_info", ApiServer.memberFamily(me, own));
                }
                return page > 1 ? r : r.put("creator", creator).put("deputyleader", deputies);
            }
            case "/family/join_family.php":
                return join(s, fam, me, "insert".equals(p.get("action")));
            case "/app/family/familysign.php": {
                if (me == null || fam == null || !fid.equals(me.optString("family_id"))) {
                    return ApiServer.fail(0, "只有本帮成员才能签到");
                }
                Set<Integer> today = signsOf(fid);
                if (!today.add(me.optInt("id"))) {
                    return ApiServer.fail(2, "您今天已经签到过了");
                }
                return ApiServer.ok().put("signed_count", today.size());
            }
            case "/app/family/familycreate.php": {
                if (me == null) {
                    return ApiServer.fail(0, "请先登录");
                }
                JSONObject mine = s.family(me.optString("family_id"));
                if (mine != null) {
                    return ApiServer.fail(2, "已有帮会").put("type", new JSONObject().put("type", me.optInt("member_type") == 1 ? 3 : 4)
                            .put("data", ApiServer.memberFamily(me, mine)));
                }
                if (paid.contains(me.optInt("id"))) {
                    return ApiServer.fail(2, "已支付，请填写帮会资料").put("type", new JSONObject().put("type", 1)
                            .put("data", new JSONObject().put("member_type", 1)));
                }
                int gold = me.optInt("gold");
                int need = s.seed.optInt("family_create_gold");
                if (gold < need) {
                    return ApiServer.fail(0, "秀币不足");
                }
                me.put("gold", gold - need);
                paid.add(me.optInt("id"));
                return ApiServer.ok().put("userinfo", new JSONObject().put("gold", gold - need))
                        .put("family_info", new JSONObject().put("member_type", 1).put("create_status", 0));
            }
            case "/app/family/familyregister.php": {
                if (me == null || !paid.contains(me.optInt("id"))) {
                    return ApiServer.fail(0, "请先支付创建费用");
                }
                String name = p.get("name");
                if (name == null || name.isEmpty() || p.get("badge_name") == null || p.get("badge_name").isEmpty()) {
                    return ApiServer.fail(0, "请填写帮会名称和徽章");
                }
                for (JSONObject f : s.families) {
                    if (name.equals(f.optString("name"))) {
                        return ApiServer.fail(0, "帮会名称已存在");
                    }
                }
                JSONObject f = new JSONObject().put("id", String.valueOf(s.families.size() + 1)).put("name", name)
                        .put("image", p.containsKey("image") ? p.get("image") : "")
                        .put("publish", p.containsKey("publish") ? p.get("publish") : notices.containsKey(me.optInt("id")) ? notices.get(me.optInt("id")) : "")
                        .put("badge_name", p.get("badge_name")).put("level", 0).put("status", 0).put("create_status", 1)
                        .put("manager", me.optString("nickname")).put("member_count", 1).put("reputation", 0)
                        .put("reputation_day", 0).put("phone", p.get("phone")).put("qq", p.get("qq"));
                s.families.add(f);
                paid.remove(me.optInt("id"));
                notices.remove(me.optInt("id"));
                me.put("family_id", f.optString("id")).put("member_type", 1);
                return ApiServer.ok().put("familyInfo", ApiServer.memberFamily(me, f));
            }
            case "/app/family/familygangeditinfo.php":
                // a paid creator writes the notice before the family is registered
                if (me != null && fam == null && paid.contains(me.optInt("id"))) {
                    notices.put(me.optInt("id"), String.valueOf(p.get("publish")));
                    return ApiServer.ok().put("familyInfo", new JSONObject().put("member_type", 1).put("create_status", 0)
                            .put("publish", p.get("publish")));
                }
                break;
            default:
                break;
        }
        // the leader's (and deputies') paths
        if (me == null || fam == null || !fid.equals(me.optString("family_id"))
                || me.optInt("member_type") == 0 && !path.startsWith("/app/family/boxes")) {
            return ApiServer.fail(0, "帮主/副帮主才能操作");
        }
        switch (path) {
            case "/app/family/familygangeditinfo.php":
                for (String k : new String[] {"publish", "image"}) {
                    if (p.containsKey(k)) {
                        fam.put(k, p.get(k));
                    }
                }
                return ApiServer.ok().put("familyInfo", ApiServer.memberFamily(me, fam));
            case "/app/family/familyname_edit.php": {
                int gold = me.optInt("gold");
                if (gold < 3000) {
                    return ApiServer.fail(0, "秀币不足");
                }
                me.put("gold", gold - 3000);
                fam.put("name", p.get("name"));
                return ApiServer.ok().put("familyInfo", ApiServer.memberFamily(me, fam))
                        .put("userInfo", new JSONObject().put("gold", gold - 3000));
            }
            case "/app/family/familygangjoin_list.php": {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (int uid : applicantsOf(fid)) {
                    rows.add(s.person(uid));
                }
                return ApiServer.ok().put("family_join_list", slice(rows, ApiServer.toInt(p.get("page_index"), 1), s.pageSize()));
            }
            case "/app/family/familygangjoin_deal.php": {
                int uid = ApiServer.toInt(p.get("fm_uid"));
                if (!applicantsOf(fid).remove(Integer.valueOf(uid))) {
                    return ApiServer.fail(0, "该申请已处理");
                }
                JSONObject u = s.users.get(uid);
                if ("1".equals(p.get("status")) && u != null) {
                    if (s.family(u.optString("family_id")) != null) {
                        return ApiServer.fail(0, "该用户已加入其他帮会");
                    }
                    u.put("family_id", fid).put("member_type", 0);
                    fam.put("member_count", fam.optInt("member_count") + 1);
                }
                return ApiServer.ok();
            }
            case "/app/family/clearalljoinnews.php":
                applicantsOf(fid).clear();
                return ApiServer.ok();
            default:
                break;
        }
        // the leader's alone
        if (me.optInt("member_type") != 1 && !path.startsWith("/app/family/boxes")) {
            return ApiServer.fail(0, "只有帮主才能操作");
        }
        switch (path) {
            case "/app/family/familymemberkick.php":
            case "/app/family/familydeputyleader.php":
            case "/app/family/deputyleaderquite.php": {
                String key = path.contains("kick") ? "kicked_uid" : path.contains("quite") ? "deputyleader_id" : "deputy_uid";
                JSONObject u = s.users.get(ApiServer.toInt(p.get(key)));
                if (u == null || !fid.equals(u.optString("family_id")) || u.optInt("member_type") == 1) {
                    return ApiServer.fail(0, "不是本帮成员");
                }
                if (key.equals("kicked_uid")) {
                    u.remove("family_id");
                    fam.put("member_count", fam.optInt("member_count") - 1);
                }
                u.put("member_type", key.equals("deputy_uid") ? 2 : 0);
                return ApiServer.ok();
            }
            case "/app/family/boxes.php": {
                JSONObject box = box(s, fam);
                if (box == null) {
                    return new JSONObject().put("code", 1).put("data", new JSONObject().put("box_id", 0).put("mass_days", 0));
                }
                return new JSONObject().put("code", 1).put("data", box
                        .put("box_status", boxesLeft(s, fam) > 0 ? 0 : 1).put("is_host", me.optInt("member_type") == 1 ? 1 : 0));
            }
            case "/app/family/boxes_gift.php": {
                JSONArray groups = new JSONArray();
                for (JSONObject g : boxGifts(s, fam)) {
                    JSONArray users = new JSONArray();
                    for (int uid : sentOf(fid, g.optString("id"))) {
                        JSONObject u = s.person(uid);
                        users.put(new JSONObject().put("uid", uid).put("nickname", u.optString("nickname")).put("head_image", u.optString("head_image")));
                    }
                    groups.put(new JSONObject(g.toString()).put("num", g.optInt("total") - users.length()).put("users", users));
                }
                return new JSONObject().put("code", 1).put("data", groups);
            }
            case "/app/family/boxes_members.php":
            case "/app/family/boxes_sendGift.php": {
                JSONObject g = null;
                for (JSONObject x : boxGifts(s, fam)) {
                    g = x.optString("id").equals(p.get("id")) ? x : g;
                }
                if (g == null || box(s, fam) == null) {
                    return new JSONObject().put("code", 0).put("msg", "没有可分配的宝箱");
                }
                List<Integer> done = sentOf(fid, g.optString("id"));
                if (path.endsWith("boxes_members.php")) {
                    JSONArray rows = new JSONArray();
                    for (JSONObject u : members(s, fid)) {
                        boolean got = done.contains(u.optInt("id"));
                        rows.put(new JSONObject().put("id", u.optInt("id")).put("nickname", u.optString("nickname"))
                                .put("head_image", u.optString("head_image")).put("wealth_level", u.optInt("wealth_level"))
                                .put("status", got ? 0 : 1).put("tips", got ? "已获得" : "")
                                .put("positions", u.optInt("member_type") == 1 ? "帮主" : u.optInt("member_type") == 2 ? "副帮主" : ""));
                    }
                    return new JSONObject().put("code", 1).put("data", new JSONObject().put("members", rows)
                            .put("num", g.optInt("total") - done.size()).put("sendNum", done.size()));
                }
                if (me.optInt("member_type") != 1) {
                    return new JSONObject().put("code", 0).put("msg", "只有帮主才能分配");
                }
                List<Integer> uids = new ArrayList<Integer>();
                for (String id : String.valueOf(p.get("uids")).split(",")) {
                    JSONObject u = s.users.get(ApiServer.toInt(id));
                    if (u != null && fid.equals(u.optString("family_id")) && !done.contains(u.optInt("id"))) {
                        uids.add(u.optInt("id"));
                    }
                }
                if (uids.isEmpty() || done.size() + uids.size() > g.optInt("total")) {
                    return new JSONObject().put("code", 0).put("msg", "没有可分配的名额");
                }
                done.addAll(uids);
                return new JSONObject().put("code", 1);
            }
            default:
                return null;
        }
    }

    /** The family page as its viewer sees it: status 1 member, 2 applying, 0 neither. */
    JSONObject profile(ApiServer s, JSONObject fam, JSONObject me) throws JSONException {
        if (fam == null) {
            return ApiServer.fail(0, "帮会不存在");
        }
        String fid = fam.optString("id");
        boolean mine = me != null && fid.equals(me.optString("family_id"));
        JSONObject info = new JSONObject(fam.toString())
                .put("status", mine ? 1 : me != null && applicantsOf(fid).contains(me.optInt("id")) ? 2 : 0)
                .put("member_type", mine ? me.optInt("member_type") : 0);
        List<JSONObject> elite = new ArrayList<JSONObject>();
        for (JSONObject u : members(s, fid)) {
            elite.add(s.person(u.optInt("id")).put("values", String.valueOf(u.optInt("family_reputation"))));
        }
        ApiServer.sortBy(elite, "values");
        int rank = 1;
        for (JSONObject f : s.families) {
            rank += f.optInt("status") == 1 && f.optInt("reputation") > fam.optInt("reputation") ? 1 : 0;
        }
        JSONObject others = new JSONObject().put("order_count", rank).put("sign_count", signsOf(fid).size())
                .put("pushnews_count", applicantsOf(fid).size()).put("box_own", boxesLeft(s, fam))
                .put("hassign_today", me != null && signsOf(fid).contains(me.optInt("id")) ? 1 : 0);
        return ApiServer.ok().put("family_info", info).put("others", others)
                .put("elite", new JSONArray(elite.subList(0, Math.min(3, elite.size()))))
                .put("reputation", seedOf(s, "family_anchors", fid)).put("intelligent", new JSONArray())
                .put("mass", seedOf(s, "family_mass", fid));
    }

    /**
     * The family's gathering reward box (seed "family_boxes"), its type by the family's level:
     * 1 bronze for levels 40~59, 2 silver 60~79, 3 gold 80~99; none below 40.
     */
    static JSONObject box(ApiServer s, JSONObject fam) throws JSONException {
        JSONObject box = fam == null ? null : s.seed.optJSONObject("family_boxes").optJSONObject(fam.optString("id"));
        int level = fam == null ? 0 : fam.optInt("level");
        if (box == null || level < 40) {
            return null;
        }
        return new JSONObject(box.toString()).put("box_type", level >= 80 ? 3 : level >= 60 ? 2 : 1);
    }

    /** The shares of the family's box: its type's own (seed "family_box_gifts" by box type), none without a box. */
    static List<JSONObject> boxGifts(ApiServer s, JSONObject fam) throws JSONException {
        JSONObject box = box(s, fam);
        return list(box == null ? null : s.seed.optJSONObject("family_box_gifts").optJSONArray(box.optString("box_type")));
    }

    /** 1 while the family's box has shares not yet handed out, else 0. */
    int boxesLeft(ApiServer s, JSONObject fam) throws JSONException {
        if (box(s, fam) == null) {
            return 0;
        }
        for (JSONObject g : boxGifts(s, fam)) {
            if (sentOf(fam.optString("id"), g.optString("id")).size() < g.optInt("total")) {
                return 1;
            }
        }
        return 0;
    }

    JSONObject join(ApiServer s, JSONObject fam, JSONObject me, boolean insert) throws JSONException {
        if (me == null) {
            return ApiServer.fail(0, "请先登录");
        }
        if (fam == null) {
            return ApiServer.fail(0, "帮会不存在");
        }
        String fid = fam.optString("id");
        Integer uid = me.optInt("id");
        if (insert) {
            if (s.family(me.optString("family_id")) != null) {
                return ApiServer.fail(0, "您已经加入其他帮会了");
            }
            for (List<Integer> list : applicants.values()) {
                list.remove(uid);
            }
            applicantsOf(fid).add(uid);
            return ApiServer.ok();
        }
        if (applicantsOf(fid).remove(uid)) {
            return ApiServer.ok();
        }
        if (!fid.equals(me.optString("family_id"))) {
            return ApiServer.fail(0, "您不是本帮成员");
        }
        if (me.optInt("member_type") == 1) {
            return ApiServer.fail(0, "帮主不能退出帮会");
        }
        me.remove("family_id");
        me.put("member_type", 0);
        fam.put("member_count", fam.optInt("member_count") - 1);
        return ApiServer.ok();
    }

    static List<JSONObject> members(ApiServer s, String fid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : s.users.values()) {
            if (fid.equals(u.optString("family_id"))) {
                list.add(u);
            }
        }
        return list;
    }

    List<Integer> applicantsOf(String fid) {
        List<Integer> list = applicants.get(fid);
        if (list == null) {
            applicants.put(fid, list = new ArrayList<Integer>());
        }
        return list;
    }

    /** Who signed in today (a new day starts a new set). */
    Set<Integer> signsOf(String fid) {
        String key = fid + "@" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        Set<Integer> set = signs.get(key);
        if (set == null) {
            signs.put(key, set = new HashSet<Integer>());
        }
        return set;
    }

    List<Integer> sentOf(String fid, String group) {
        Map<String, List<Integer>> m = sent.get(fid);
        if (m == null) {
            sent.put(fid, m = new HashMap<String, List<Integer>>());
        }
        List<Integer> list = m.get(group);
        if (list == null) {
            m.put(group, list = new ArrayList<Integer>());
        }
        return list;
    }

    static JSONArray seedOf(ApiServer s, String key, String fid) {
        JSONObject all = s.seed.optJSONObject(key);
        JSONArray a = all == null ? null : all.optJSONArray(fid);
        return a == null ? new JSONArray() : a;
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optJSONObject(i));
        }
        return list;
    }

    /** One page of rows; page_index counts from 1. */
    static JSONArray slice(List<JSONObject> rows, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(page - 1, 0) * size; i < rows.size() && i < Math.max(page, 1) * size; i++) {
            out.put(rows.get(i));
        }
        return out;
    }
}
