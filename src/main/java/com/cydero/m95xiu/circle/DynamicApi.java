/*
 * Wraps the circle HTTP calls behind one shared instance: commenting, liking, deleting and
 * publishing a dynamic. Every method builds RequestParams that include the logged-in user's uid
 * and sends them through ApiRequest. It then reports the outcome to an optional MessageCallback as
 * a success flag plus a Chinese message; a null callback is simply skipped. Replies depend on
 * state held in the singleton, so setReplyTarget must run before sendComment. Delete and publish
 * both write the dynamic JSON returned by the server back into the saved user.
 */
package com.cydero.m95xiu.circle;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cj.lib.app.http.HttpClient.BinaryParam;
import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.img.BitmapUtils;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicApi {
    
    /**
     * Both targets start as "0" and keep whatever setReplyTarget last stored, so a later comment
     * reuses the previous target until it is replaced.
     */
    private String replyCommentId = "0";
    private String weiboId = "0";
    
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object and the
     * reply target is shared by every caller.
     */
    private static final DynamicApi sInstance = new DynamicApi();
    
    public static DynamicApi getInstance() {
        return sInstance;
    }
    
    /**
     * The values are read only while sendComment builds its params, so calling this again
     * afterwards does not change a request that has already been built.
     */
    public void setReplyTarget(String weiboId, String replyCommentId) {
        this.weiboId = weiboId;
        this.replyCommentId = replyCommentId;
    }
    
    /**
     * Posts replayContent as a comment on the stored weiboId, replying to replyCommentId. The
     * listener maps the server's "result" field: exactly "1" reports success, and any other value,
     * a failed request or a missing field reports failure.
     */
    public void sendComment(String replayContent, final MessageCallback callback) {
        RequestParams params = new RequestParams();
        params.putString("weibo_id", weiboId);
        params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
        params.putString("content", replayContent);
        params.putString("reply_comment_id", replyCommentId);
        ApiRequest.getJson("/circle/add_comment.php", 
                                        params, 
                                        new HttpListener() {

            @Override
            public void onHttpListener(boolean isSuccess, Object object) {
                JSONObject obj = (JSONObject) object;
                try {
                    if (isSuccess) {
                        // getString throws JSONException when "result" is absent, which lands in
                        // the catch below and is reported as a failed comment.
                        String status = obj.getString("result");
                        if (status != null && status.equals("1")) { // 表示成功
                            if (callback != null) {
                                callback.onMessage(true, "评论成功");
                            }
                        } else { // 失败
                            if (callback != null) {
                                callback.onMessage(false, "评论失败");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onMessage(false, "评论失败");
                        }
                    }
                } catch (JSONException e) {
                    AppLog.error("Exception", "asyncHttpSendReplay "+e.getMessage());
                    if (callback != null) {
                        callback.onMessage(false, "评论失败");
                    }
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Likes the dynamic with the given id by sending it with the user's uid through postJson to
     * ding.php. The response handling matches sendComment, with "1" as the only success value.
     */
    public void praise(View view, String dynamicId, final MessageCallback callback) {
        RequestParams param = new RequestParams();
        param.putString("weibo_id", dynamicId);
        param.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
        ApiRequest.postJson("/circle/ding.php", param,
                new HttpListener() {


                    @Override
                    public void onHttpListener(boolean isSuccess, Object object) {
                        JSONObject obj = (JSONObject) object;
                        try {
                            if (isSuccess) {
                                String result = obj.getString("result");
                                if (result != null && result.equals("1")) { // 表示成功
                                    if (callback != null) {
                                        callback.onMessage(true, "赞 成功");
                                    }
                                } else { // 失败
                                    if (callback != null) {
                                        callback.onMessage(false, "赞 失败");
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onMessage(false, "赞 失败");
                                }
                            }
                        } catch (JSONException e) {
                            AppLog.error("Exception", "AsyncSendPraise "+e.getMessage());
                            if (callback != null) {
                                callback.onMessage(false, "赞 失败");
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    /**
     * The request is issued only from onOkClick, so the server is contacted only after the user
     * confirms in the dialog.
     */
    public void deleteDynamic(Context context, final DynamicBean dynamic, final MessageCallback callback) {
        NormalDialog dialog = new NormalDialog(context) {
            
            @Override
            public void onOkClick(View v) {
                ProgressDialogHelper.showProgressDialog(context, "", "删除中...", false, null);
                RequestParams params = new RequestParams();
                params.putString("weibo_id", dynamic.getId());
                params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
                ApiRequest.getJson("/circle/delete_weibo.php", params, 
                                                new HttpListener() {

                    @Override
                    public void onHttpListener(boolean isSuccess, Object object) {
                        JSONObject obj = (JSONObject) object;
                        // The progress dialog is dismissed before any parsing, so it closes on
                        // success and failure alike.
                        ProgressDialogHelper.dismissProgressDialog();
                        AppLog.info("result_weibo", "删除微博 obj:" +obj.toString());
                        AppLog.info("result_weibo", "删除微博 obj:" +obj.optString("msg").toString());
                        if (isSuccess) {
                            try {
                                String result = obj.getString("result");
                                if (result != null && result.equals("1")) { // 表示删除成功
                                    // On success the server's "msg" value replaces the user's
                                    // stored dynamic JSON, and saveUser persists it, so the cached
                                    // user reflects the deletion.
                                    AppPreferences.getInstance().getUser().setuDynamicJSON(obj.optString("msg")
                                            .toString());
                                    AppPreferences.getInstance().saveUser();
                                    AppLog.info("result_weibo", "保存的" +AppPreferences.getInstance().getUser().getuDynamicJSON());
                                    if (callback != null) {
                                        callback.onMessage(true, "删除成功");
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onMessage(false, "删除失败");
                                    }
                                }
                            } catch (JSONException e) {
                                AppLog.error("Exception", "AsyncDeleteDynamic " +e.getMessage());
                                if (callback != null) {
                                    callback.onMessage(false, "删除失败");
                                }
                                e.printStackTrace();
                            }

                        } else {
                            if (callback != null) {
                                callback.onMessage(false, "删除失败");
                            }
                        }
                    }
                });
                // Called after the request has been started, letting the base dialog finish its
                // own OK handling.
                super.onOkClick(v);
            }
        };
        // Texts are filled in after construction and before show, so the dialog opens with the
        // delete prompt.
        dialog.getExplainText().setText("确定删除该动态吗？");
        dialog.getTitleText().setText("删除动态");
        dialog.show();
    }
    
    /**
     * Publishes text plus optional photos. Image compression runs on AndroidUtils.cachedThreadPool
     * instead of the calling thread, and the request itself is then posted to the main handler. As
     * a result, postJson is always invoked on the main thread.
     */
    public void publishDynamic(final String mText, final List<String> mPhotoPaths, final MessageCallback callback) {
        AndroidUtils.cachedThreadPool.execute(new Runnable() {
            
            @Override
            public void run() {
                final RequestParams params = new RequestParams();
                params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
                params.putString("from", "2");
                params.putString("content", mText);
                // A null or empty photo list sends only the text fields.
                if (mPhotoPaths != null && mPhotoPaths.size() > 0) {
                    for (int i = 0; i < mPhotoPaths.size(); i++) {
                        ByteArrayOutputStream out = BitmapUtils.compressFromPath(mPhotoPaths.get(i));
                        Log.i("dynamic", "dynamic photo size:" + out.toByteArray().length);
                        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
                        // lastIndexOf keeps the slash in the name: "/sdcard/DCIM/a.jpg" gives
                        // "/a.jpg".
                        String fileName = mPhotoPaths.get(i).substring(mPhotoPaths.get(i).lastIndexOf("/"));
                        BinaryParam body = new BinaryParam(out.toByteArray(), fileName, "image/*");
                        // Each photo becomes its own binary field, indexed by list position: three
                        // paths produce image[0], image[1] and image[2] in the order given.
                        params.putBytes("image[" + i + "]", body);
                    }
                }
                // params is final so the main-thread runnable can read the fully built set after
                // the loop has finished.
                LokApp.getInstance().getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("result", "send dynamic");
                        ApiRequest.postJson("/circle/add_weibo.php", params,
                                new HttpListener() {

                                    @Override
                                    public void onHttpListener(boolean isSuccess, Object object) {
                                        JSONObject obj = (JSONObject) object;
                                        Log.i("result", "发布动态：obj:" + obj.toString());
                                        if (isSuccess) {
                                            try {
                                                // Here result is read with getInt and compared to 1,
                                                // unlike the string comparison in the other methods.
                                                // A missing or non-numeric value throws and is
                                                // reported as a failed send.
                                                int result = obj.getInt("result");
                                                if (result == 1) {
                                                    // On success the response's "dynamic" object is
                                                    // stored on the user and saved. A missing "dynamic"
                                                    // key throws and is reported as a failed send.
                                                    AppPreferences.getInstance().getUser()
                                                            .setuDynamicJSON(obj.getJSONObject("dynamic").toString());
                                                    AppPreferences.getInstance().saveUser();

                                                    if (callback != null) {
                                                        callback.onMessage(true, "发送成功");
                                                    }
                                                } else {
                                                    if (callback != null) {
                                                        callback.onMessage(false, "发送动态失败");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                if (callback != null) {
                                                    callback.onMessage(false, "发送动态失败");
                                                }
                                                AppLog.error("Exception", "asyncHttpSendDynamic -->"
                                                        + e.getMessage());
                                                e.printStackTrace();
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onMessage(false, "发送动态失败");
                                            }
                                        }

                                    }


                                });
                    }
                });
            }
        });
    }

}
