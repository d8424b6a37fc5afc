package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Paths of the anchor's phone studio (PhiveStudioActivity): the private-chat announcement the
 * anchor sets before going live, kept on the account as whisper_announ.
 */
class PhivePaths implements Paths {

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        switch (path) {
            case "/app/phoneroom/privatecontent.php": {
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("anchor_id"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                me.put("whisper_announ", p.get("content") == null ? "" : p.get("content"));
                return ApiServer.ok();
            }
            default:
                return null;
        }
    }
}
