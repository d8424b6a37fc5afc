/*
 * Uploads queued photos one at a time to "/user/photo.php" and broadcasts each result.
 * uploadNextPhoto takes the first record from PhotoUploadDao, compresses the image, marks the
 * record as uploading and posts it. The response callback deletes the record and sends what 17 for
 * success or 34 for failure to the handler. The handler broadcasts and calls uploadNextPhoto
 * again, so the queue drains as a chain until queryAll returns an empty list. retryCount is shared
 * by every photo in the service's lifetime and decides when a failure is broadcast.
 */
package com.cydero.m95xiu.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cj.lib.app.http.HttpClient;
import com.cydero.m95xiu.db.dao.PhotoUploadDao;
import com.cydero.m95xiu.db.bean.UserProfileBean;
import com.cydero.m95xiu.img.BitmapUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONException;

public class PhotoUploadService extends Service {
    /**
     * Starts at 1 and is only raised, never lowered. The first failure makes it 2 and is not
     * broadcast; the second makes it 3, and from then on every failure is broadcast. An image that
     * cannot be compressed sets it to 3 directly.
     */
    private int retryCount = 1;


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command begins one upload chain.
        uploadNextPhoto();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void uploadNextPhoto() {
        // Loads the saved user so getUser().getuId() below has a value to send.
        AppPreferences.getInstance().loadUser();
        final PhotoUploadDao photoUploadDao = new PhotoUploadDao();
                List<UserProfileBean> beans = photoUploadDao.queryAll();//获取图片列表
                // An empty queue ends the chain here.
                if (beans.size() != 0) {
                    final UserProfileBean photo = beans.get(0);
                    HttpClient.RequestParams params = new HttpClient.RequestParams();
                    params.put("action", "insert");
                    params.put("album_id", photo.getAlbumId());
                    params.put("uid", AppPreferences.getInstance().getUser().getuId());
                    ByteArrayOutputStream baos = BitmapUtils.compressFromPath(photo.getPhotoPath());
                    // A null or empty compression result skips the network and counts as a failed
                    // upload.
                    if (baos != null && baos.toByteArray().length > 0) {
                        // The substring keeps the leading slash, so "/sdcard/a/b.jpg" gives
                        // "/b.jpg".
                        String fileName = photo.getPhotoPath().substring(photo.getPhotoPath().lastIndexOf("/"));
                        Log.i("error", "name:" + fileName);
                        params.put("image", new HttpClient.BinaryParam(baos.toByteArray(), fileName, "image/*"));
                        //将该图片的上传状态更新成上传中
                        photoUploadDao.updateState("2", photo.getAlbumId(), photo.getPhotoPath());
                        // This DAO is closed before the request starts; the callback uses
                        // deletePhotoRecord, which opens its own DAO.
                        photoUploadDao.close();
                        ApiRequest.postJson("/user/photo.php", params, new HttpClient.HttpListener() {
                            @Override
                            public void onHttpListener(boolean isSuccess, Object responseData) {
                                handleResponse(isSuccess, (org.json.JSONObject) responseData);
                            }

                            public void handleResponse(boolean isSuccess, org.json.JSONObject responseData) {
                                if (isSuccess) {
                                    try {
                                        Log.i("error", "obj:" + responseData.toString() + "photourl:" + photo.getPhotoPath());
                                        // A result of 1 means success. "msg" is stored with
                                        // setMsg, and "path" is stored with setPath and later sent
                                        // as uploadSuccessUrl.
                                        if (responseData.getInt("result") == 1) {
                                            // The record is deleted on every outcome, so a failed
                                            // photo leaves the queue and is not uploaded again.
                                            deletePhotoRecord(photo);
                                            String uploadSuccessUrl = responseData.getString("msg");
                                            String albumId = responseData.getString("path");
                                            photo.setMsg(uploadSuccessUrl);
                                            photo.setPath(albumId);
                                            Message msg = handler.obtainMessage();
                                            msg.what = 17;
                                            msg.obj = photo;
                                            handler.sendMessage(msg);
                                            Log.i("upload", "success");
                                        } else {
                                            deletePhotoRecord(photo);
                                            retryCount++;
                                            Message msg = handler.obtainMessage();
                                            msg.what = 34;
                                            msg.obj = photo;
                                            handler.sendMessage(msg);
                                            Log.i("upload", "error");
                                        }
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                        deletePhotoRecord(photo);
                                        retryCount++;
                                        Log.i("upload", "exception");
                                        Message msg = handler.obtainMessage();
                                        msg.what = 34;
                                        msg.obj = photo;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    deletePhotoRecord(photo);
                                    retryCount++;
                                    Message msg = handler.obtainMessage();
                                    msg.what = 34;
                                    msg.obj = photo;
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    } else {
                        photoUploadDao.close();
                        deletePhotoRecord(photo);
                        // Setting the count to 3 makes the handler always broadcast this failure.
                        retryCount = 3;//直接视为上传失败
                        Message msg = handler.obtainMessage();
                        msg.what = 34;
                        msg.obj = photo;
                        handler.sendMessage(msg);
                    }
                }

    }

    /**
     * Callbacks post here instead of calling uploadNextPhoto themselves, so each next upload
     * starts from the handler's looper thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17://上传成功传回来的消息
                    Log.i("upload", "success handler");
                    broadcastResult((UserProfileBean) msg.obj, "0");
                    uploadNextPhoto();
                    break;

                case 34://上传失败传回来的消息
                    Log.i("upload", "error + count" + retryCount);
                    // Failures are broadcast only once retryCount has reached 3; earlier ones move
                    // on to the next photo without a broadcast.
                    if (retryCount >= 3) {
                        Log.i("upload", "send error");
                        broadcastResult((UserProfileBean) msg.obj, "1");
                    }
                    uploadNextPhoto();
                    break;

            }
        }
    };

    /**
     * 删除该图片的上传记录
     */
    private void deletePhotoRecord(UserProfileBean bean) {
        PhotoUploadDao photoUploadDao = new PhotoUploadDao();
        // delete returns the DAO, so close can be chained onto it.
        photoUploadDao.delete(bean.getAlbumId(), bean.getPhotoPath()).close();
    }

    /**
     * 广播上传结果给SeePhotoActivity
     */
    private void broadcastResult(UserProfileBean bean, String messageType) {
        // Listeners use this action string; "state" is "0" for success and "1" for failure, and
        // "uploadSuccessUrl" carries the value set by setPath, which is unset on failure.
        Intent intent = new Intent("com.cydero.m95xiu.photo.SeePhotoActivity");
        intent.putExtra("photoId", bean.getPhotoId());
        intent.putExtra("state", messageType);
        intent.putExtra("phAlbumId", bean.getAlbumId());
        intent.putExtra("photoUrl", bean.getPhotoPath());
        intent.putExtra("uploadSuccessUrl", bean.getPath());
        this.sendBroadcast(intent);
    }
}
