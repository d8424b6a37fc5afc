/*
 * Answers two ApiServer paths: the remind poll lists live anchors the account follows, or all live
 * ones when it follows none; the photo path stores the account's album photo and returns its path;
 * others give null.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the background parts: the on-air reminder poll (server/BootService) and the album
 * photo upload (server/PhotoUploadService).
 */
class BackgroundPaths implements Paths {

    /** Uploaded album photos by account: each {album_id, path}. */
    final Map<Integer, List<JSONObject>> photos = new HashMap<Integer, List<JSONObject>>();

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/user/anchor_remind.php": {
                // The live anchors the account follows; without an account (or follows), the live anchors.
                int uid = ApiServer.toInt(p.get("uid"));
                List<Integer> follows = uid == 0 ? new ArrayList<Integer>() : s.followsOf(uid);
                JSONArray live = new JSONArray();
                for (JSONObject a : s.anchors()) {
                    if (a.optInt("is_play") == 1 && (follows.isEmpty() || follows.contains(a.optInt("uid")))) {
                        live.put(a);
                    }
                }
                return ApiServer.ok().put("switch", 0).put("user_info", live);
            }
            case "/user/photo.php": {
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                String image = p.get("image");
                if (!"insert".equals(p.get("action")) || image == null || image.isEmpty()) {
                    return ApiServer.fail(0, "请选择照片");
                }
                List<JSONObject> mine = photos.get(me.optInt("id"));
                if (mine == null) {
                    photos.put(me.optInt("id"), mine = new ArrayList<JSONObject>());
                }
                String url = "/photo/" + me.optInt("id") + "/" + p.get("album_id") + "/" + (mine.size() + 1) + "_"
                        + image.replace("/", "");
                mine.add(new JSONObject().put("album_id", p.get("album_id")).put("path", url));
                return ApiServer.ok().put("msg", url).put("path", url);
            }
            default:
                return null;
        }
    }
}
