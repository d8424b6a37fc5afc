package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** A group of paths of the stand-in API server that one job's screens call. */
interface Paths {

    /**
     * @param me the account whose session_id the request carries, or null
     * @return the reply, or null when the path is not one of this group's
     */
    JSONObject answer(ApiServer server, String path, Map<String, String> p, JSONObject me) throws JSONException;
}
