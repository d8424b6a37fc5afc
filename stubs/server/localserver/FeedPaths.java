package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Paths of the social feed ("动态"): the square and followed feeds, recommended anchors, a user's
 * posts, posting (text and multipart images), a post's comments, likes and deleting a post.
 * Posts, comments and likes are kept here as the app sends them, newest post first. The bytes
 * of an uploaded image go to ApiServer's files, so a GET of the post's image url gives them back
 * (big and small url alike); an image sent without bytes gets a url that serves nothing.
 * /myprofile/person_followdynamics.php stays in ApiServer and takes its "weibo" rows from posts().
 */
class FeedPaths implements Paths {

    final List<JSONObject> posts = new ArrayList<JSONObject>();
    int nextPostId = 1;
    int nextCommentId = 1;

    /** The feed group of a server, for the paths that ApiServer answers itself. */
    static FeedPaths of(ApiServer s) {
        for (Paths group : s.groups) {
            if (group instanceof FeedPaths) {
                return (FeedPaths) group;
            }
        }
        return new FeedPaths();
    }

    @Override
    public JSONObject answer(ApiServer s, String path, Map<String, String> p, JSONObject me) throws JSONException {
        int pageIndex = ApiServer.toInt(p.get("page_index"));
        switch (path) {
            case "/circle/dynamics.php": {
                List<Integer> followed = s.followsOf(ApiServer.toInt(p.get("uid")));
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject post : posts) {
                    if (!"follow".equals(p.get("action")) || followed.contains(post.optInt("uid"))) {
                        rows.add(post);
                    }
                }
                return ApiServer.ok().put("weibo", rows(s, rows, pageIndex));
            }
            case "/circle/person_dynamics.php":
                return ApiServer.ok().put("weibo", posts(s, ApiServer.toInt(p.get("uid")), pageIndex));
            case "/circle/recommend_list.php": {
                List<Integer> followed = me == null ? new ArrayList<Integer>() : s.followsOf(me.optInt("id"));
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject a : s.anchors()) {
                    if (!followed.contains(a.optInt("uid"))) {
                        rows.add(a);
                    }
                }
                return ApiServer.ok().put("user_info", s.page(rows, me, pageIndex, s.pageSize()));
            }
            case "/circle/add_weibo.php": {
                if (me == null || me.optInt("id") != ApiServer.toInt(p.get("uid"))) {
                    return ApiServer.fail(0, "请先登录");
                }
                JSONArray small = new JSONArray();
                JSONArray big = new JSONArray();
                for (int i = 0; p.containsKey("image[" + i + "]"); i++) {
                    String file = "/circle/img/" + nextPostId + "_" + i + "_" + p.get("image[" + i + "]").replace("/", "");
                    String url = "http://127.0.0.1:" + s.getPort() + file;
                    if (p.containsKey("image[" + i + "]#bytes")) {
                        s.files.put(file, p.get("image[" + i + "]#bytes").getBytes(StandardCharsets.ISO_8859_1));
                    }
                    small.put(url + "?size=small");
                    big.put(url);
                }
                String text = p.get("content") == null ? "" : p.get("content");
                if (text.trim().isEmpty() && small.length() == 0) {
                    return ApiServer.fail(0, "动态内容不能为空");
                }
                JSONObject post = new JSONObject().put("id", String.valueOf(nextPostId++)).put("uid", me.optInt("id"))
                        .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                        .put("from", ApiServer.toInt(p.get("from"))).put("type", small.length() > 0 ? 1 : 0)
                        .put("content", new JSONObject().put("txt_msg", text).put("img_urls", small).put("bigimg_urls", big));
                post.put("likers", new JSONArray()).put("comments", new JSONArray());
                posts.add(0, post);
                return ApiServer.ok().put("dynamic", row(s, post));
            }
            case "/circle/delete_weibo.php": {
                JSONObject post = post(p.get("weibo_id"));
                if (me == null || post == null || post.optInt("uid") != me.optInt("id")) {
                    return ApiServer.fail(0, "删除失败");
                }
                posts.remove(post);
                JSONArray left = posts(s, me.optInt("id"), 0);
                return ApiServer.ok().put("msg", left.length() > 0 ? left.optJSONObject(0) : new JSONObject());
            }
            case "/circle/ding.php": {
                JSONObject post = post(p.get("weibo_id"));
                if (me == null || post == null) {
                    return ApiServer.fail(0, "赞失败");
                }
                JSONArray likers = post.optJSONArray("likers");
                for (int i = 0; i < likers.length(); i++) {
                    if (likers.optInt(i) == me.optInt("id")) {
                        return ApiServer.fail(2, "您已经赞过哦~");
                    }
                }
                likers.put(me.optInt("id"));
                return ApiServer.ok().put("praise_count", likers.length());
            }
            case "/circle/add_comment.php": {
                JSONObject post = post(p.get("weibo_id"));
                String text = p.get("content");
                if (me == null || post == null || text == null || text.trim().isEmpty()) {
                    return ApiServer.fail(0, "评论失败");
                }
                JSONArray comments = post.optJSONArray("comments");
                comments.put(new JSONObject().put("id", String.valueOf(nextCommentId++)).put("uid", me.optString("id"))
                        .put("content", text).put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                        .put("weibo_id", post.optString("id")).put("floor", String.valueOf(comments.length() + 1))
                        .put("reply_comment_id", p.get("reply_comment_id")));
                return ApiServer.ok();
            }
            case "/circle/weibo_detail.php": {
                JSONObject post = post(p.get("weibo_id"));
                if (post == null) {
                    return ApiServer.fail(0, "动态不存在");
                }
                JSONArray comments = post.optJSONArray("comments");
                StringBuilder ids = new StringBuilder();
                JSONArray pool = new JSONArray();
                int size = s.pageSize();
                for (int i = pageIndex * size; i < comments.length() && i < (pageIndex + 1) * size; i++) {
                    JSONObject c = new JSONObject(comments.optJSONObject(i).toString());
                    JSONObject author = s.person(c.optInt("uid"));
                    c.put("nickname", author == null ? "" : author.optString("nickname"))
                            .put("head_image", author == null ? "" : author.optString("head_image"))
                            .put("wealth_level", author == null ? 0 : author.optInt("wealth_level"));
                    ids.append(ids.length() > 0 ? "," : "").append(c.optString("id"));
                    pool.put(c);
                }
                return ApiServer.ok().put("comment_ids", ids.toString()).put("data_pool", pool)
                        .put("weibo", row(s, post));
            }
            default:
                return null;
        }
    }

    /** One page of a user's posts, in the row shape DynamicBean reads. */
    JSONArray posts(ApiServer s, int uid, int pageIndex) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject post : posts) {
            if (post.optInt("uid") == uid) {
                rows.add(post);
            }
        }
        return rows(s, rows, pageIndex);
    }

    JSONArray rows(ApiServer s, List<JSONObject> list, int pageIndex) throws JSONException {
        JSONArray out = new JSONArray();
        int size = s.pageSize();
        for (int i = Math.max(pageIndex, 0) * size; i < list.size() && i < (Math.max(pageIndex, 0) + 1) * size; i++) {
            out.put(row(s, list.get(i)));
        }
        return out;
    }

    static JSONObject row(ApiServer s, JSONObject post) throws JSONException {
        JSONObject r = new JSONObject(post.toString());
        r.remove("likers");
        r.remove("comments");
        return r.put("praise_count", post.optJSONArray("likers").length())
                .put("comment_count", post.optJSONArray("comments").length())
                .put("user_info", s.person(post.optInt("uid")));
    }

    JSONObject post(String id) {
        for (JSONObject post : posts) {
            if (post.optString("id").equals(id)) {
                return post;
            }
        }
        return null;
    }
}
