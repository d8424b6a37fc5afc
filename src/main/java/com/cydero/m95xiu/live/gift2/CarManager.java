/*
 * Keeps the car list, car category titles and badge icons in memory and keeps a downloadable zip
 * of car resources on local storage. loadDownloadRecord reads the stored download record on a
 * worker thread, then posts to a main-looper handler that calls checkUpdate. checkUpdate asks the
 * server until one request succeeds. A successful reply is parsed on a worker thread into cars,
 * titles and badges, and its version is compared with the one in the record to choose between a
 * fresh download, resuming a partial one, or checking a finished one and extracting it again if
 * needed. Download progress is written back into the record after each chunk so a later run can
 * resume. After a successful download the zip is extracted and a tag file marks the extraction as
 * done. The static downloading flag is read by AnimationManager to hold back car animations during
 * a download.
 */
package com.cydero.m95xiu.live.gift2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cj.lib.app.http.HttpClient;
import com.cydero.m95xiu.bean.BadgeIconBean;
import com.cydero.m95xiu.bean.TitleBean;
import com.cydero.m95xiu.callback.LifecycleCallback;
import com.cydero.m95xiu.db.bean.ActivityBean;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.db.DatabaseManager;
import com.cydero.m95xiu.live.gift.anim.GiftAnimDownloader;
import com.cydero.m95xiu.live.gift.anim.ImagePreloader;
import com.cydero.m95xiu.live.gift.anim.ZipUtils;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CarManager {

    private static CarManager instance;

    public static String TAG = "car_test";

    /**
     * Set only after a successful update reply; from then on checkUpdate sends no further request
     * for the life of this instance.
     */
    private boolean updated;

    private List<TitleBean> titles;

    private ConcurrentHashMap<Integer, CarBean> carMap;

    private List<Integer> carIds;

    /**
     * Static so other classes can read it; set in onPrepare and cleared in onDownloadFinished, and
     * while it is true startDownload does nothing.
     */
    public static boolean downloading = false;

    /**
     * Persisted download record; see createDownloadRecord for what each field holds. Null until it
     * is loaded from the cache table or created.
     */
    private ActivityBean downloadRecord;

    /**
     * Notified from the worker thread once unzipping ends: onShow after a successful extraction,
     * onHide after a failed one.
     */
    private List<LifecycleCallback> listeners;

    private Map<Integer,BadgeIconBean> badgeIcons;

    private List<Integer> badgeIds;

    // 在主线程中检查更新
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            checkUpdate();
        }
    };

    private CarManager() {
    }

    public static CarManager getInstance() {
        if (instance == null) {
            instance = new CarManager();
        }
        return instance;
    }

    /**
     * 初始化下载记录
     */
    public void loadDownloadRecord() {
        AndroidUtils.fixedThreadPool4.execute(new Runnable() {
            @Override
            public void run() {
                // The record is assigned before the message is sent, so the checkUpdate run that
                // follows sees the loaded value.
                downloadRecord = DatabaseManager.getInstance().getCacheTable().query("car_download_record");
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    public ConcurrentHashMap<Integer, CarBean> getCarMap() {
        // This getter and the list getters below create an empty collection on demand and return
        // the shared instance itself, so changes made by callers alter this manager's state.
        if (carMap == null) {
            carMap = new ConcurrentHashMap<Integer, CarBean>();
        }
        return carMap;
    }

    public List<Integer> getCarIds() {
        if (carIds == null) {
            carIds = new ArrayList<Integer>();
        }
        return carIds;
    }

    public List<TitleBean> getTitles() {
        if (titles == null) {
            titles = new ArrayList<TitleBean>();
        }
        return titles;
    }

    public Map<Integer, BadgeIconBean> getBadgeIcons() {
        // When nothing has been parsed yet, badges are rebuilt from the preference copy that
        // parseBadges wrote; parse errors are printed and swallowed.
        if (badgeIcons == null) {
            // 为空时从本地缓存加载数据
            String badgeStr = AppPreferences.getInstance().getBadgeIconInfos();
            if (!TextUtils.isEmpty(badgeStr)) {
                try {
                    final org.json.JSONArray array = new org.json.JSONArray(badgeStr);
                    parseBadges(array);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns a fresh copy, empty when no badges are known, so callers can change the result
        // without touching the shared map.
        Map<Integer,BadgeIconBean> returnMap=new HashMap<Integer,BadgeIconBean>();
        if(badgeIcons!=null&&!badgeIcons.isEmpty()){
            returnMap.putAll(badgeIcons);
        }

        return returnMap;
    }
    public List<Integer> getBadgeIds() {
        if(badgeIds==null){
            badgeIds=new ArrayList<Integer>();
        }
        return badgeIds;
    }

    /**
     * 检查更新
     */

    public void checkUpdate() {
        if (!updated) {
            ApiRequest.getJson("/car/update_car.php", null, new HttpClient.HttpListener() {

                @Override
                public void onHttpListener(boolean success, Object result) {
                    onUpdateResult(success, (JSONObject) result);
                }

                public void onUpdateResult(boolean success, JSONObject result) {
                    // On failure or an empty body, updated stays false so a later call retries,
                    // and the existing record is checked so an offline start can still resume or
                    // re-extract.
                    if (success && result != null) {
                        updated = true;
                        processUpdate(result);
                    } else {
                        checkDownloadStatus();
                    }
                }
            });
        }
    }

    /**
     * 解析并保存称号和座驾称号
     */
    private void parseTitles(JSONArray array) {
        // A null or empty array keeps the previous titles; otherwise the list is replaced. Null
        // entries are skipped, and a missing name or id becomes an empty string or 0.
        if (array != null && array.length() > 0) {
            titles = new ArrayList<TitleBean>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject tmp = array.optJSONObject(i);
                if (tmp != null) {
                    TitleBean title = new TitleBean(tmp.optString("name"), tmp.optInt("id"));
                    titles.add(title);
                }
            }
        }
    }

    public void parseBadges(JSONArray array) {
        AppLog.info(TAG,"徽章信息---"+array);
        // Badges accumulate across calls: the map is keyed by id so a repeated id overwrites its
        // entry, while the id list is only appended to.
        if(badgeIcons==null){
            badgeIcons=new HashMap<Integer, BadgeIconBean>();
        }
        if(badgeIds==null){
            badgeIds=new ArrayList<Integer>();
        }

        if (array != null && array.length() > 0) {
            //徽章详细资料本地缓存
            AppPreferences.getInstance().setBadgeIconInfos(array);
            
            for (int i = 0; i < array.length(); i++) {
                BadgeIconBean badgeIconBean = new BadgeIconBean(array.optJSONObject(i));
                badgeIcons.put(badgeIconBean.getId(),badgeIconBean);
                badgeIds.add(badgeIconBean.getId());
            }
        }
    }

    /**
     * 检查下载状态
     */
    private void checkDownloadStatus() {
        AppLog.info(TAG,"不需要下载");
        if (downloadRecord != null) {
            // A download counts as finished when both values are non-zero and equal, e.g. start
            // 5000000 and end 5000000. Start 3000000 with end 5000000, or a new record at 0 and 0,
            // resumes the download from the stored URL instead. A null record does nothing.
            if (downloadRecord.getStartTime() != 0 && downloadRecord.getEndTime() != 0
                    && downloadRecord.getStartTime() == downloadRecord.getEndTime()) {
                AppLog.info(TAG,"已经下载完成----检查文件");
                // The tag lives inside the extraction folder, so its absence means the extracted
                // files are gone or incomplete and the zip is extracted again.
                if (!ResourcePathManager.getInstance().isCarTagExists()) {
                    // 文件丢失
                    AppLog.info(TAG,"tag标志丢失。。。重新解压");
                    unzipCar();
                }else{
                    AppLog.info(TAG,"tag标志存在。。。");
                }
            } else {
                AppLog.info(TAG,"继续断点下载");
                // 断点续传
                startDownload(downloadRecord.getTitle());
            }
        }
    }

    /**
     * 处理更新
     */
    private void processUpdate(final JSONObject update) {
        // Parsing, database writes and the version decision run off the main thread.
        AndroidUtils.fixedThreadPool4.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray carArray = update.optJSONArray("car_list");
                parseCarList(carArray);
                JSONArray category = update.optJSONArray("car_category");
                parseTitles(category);
                JSONArray badges=update.optJSONArray("badge_list");
                parseBadges(badges);
                int version = update.optInt("version");
                String url = update.optString("url");
                // With no stored record, a new one is inserted and downloaded. A higher server
                // version replaces the record with zero progress and downloads from the start;
                // e.g. stored 3 and server 4 downloads again, while server 3 only checks the
                // existing state.
                if (downloadRecord == null) {
                    // 创建下载记录
                    downloadRecord = createDownloadRecord(url, version);
                    // 保存下载记录
                    DatabaseManager.getInstance().getCacheTable().insert(downloadRecord);
                    // 执行下载
                    AppLog.info(TAG,"数据库不存在----直接下载");
                    startDownload(url);
                } else if (version > downloadRecord.getStatus()) {
                    downloadRecord = createDownloadRecord(url, version);
                    AppLog.info(TAG,"版本号变更----需要下载");
                    startDownload(url);
                } else {
                    checkDownloadStatus();
                }
            }
        });
    }

    /**
     * 解析并保存车辆
     */
    private void parseCarList(JSONArray array) {
        // A null array or one whose text is "[]" leaves existing cars untouched.
        if (array == null || array.toString().equals("[]")) {
            // 没有数据时不处理
        } else {
            int size = array.length();
            List<CarBean> list = new ArrayList<CarBean>();
            if (carMap == null) {
                carMap = new ConcurrentHashMap<Integer, CarBean>();
            }
            if (carIds == null) {
                carIds = new ArrayList<Integer>();
            }
            LinkedList<ImagePreloader.ImageSource> images = new LinkedList<ImagePreloader.ImageSource>();
            // Each car is added to the map and appended to the id list, and is also queued for
            // image preloading as an image source.
            for (int i = 0; i < size; i++) {
                CarBean car = CarBean.fromJson(array.optJSONObject(i));
                carIds.add(car.getCarId());
                carMap.put(car.getCarId(), car);
                list.add(car);
                images.add(car);
            }
            ImagePreloader.preloadImages(images);
            if (list != null && list.size() > 0) {
                // The car table is wiped and refilled, so the database holds exactly the latest
                // server list.
                DatabaseManager.getInstance().getCarDao().deleteAll();
                DatabaseManager.getInstance().getCarDao().insertAll(list);
            }
        }

    }

    private ActivityBean createDownloadRecord(String url, int version) {
        // The record reuses ActivityBean fields: url holds the cache key that loadDownloadRecord
        // queries, title the download URL, status the version, startTime the bytes already
        // downloaded and endTime the total size.
        ActivityBean bean = new ActivityBean();
        bean.setUrl("car_download_record");
        bean.setStartTime(0L);
        bean.setEndTime(0L);
        bean.setTitle(url);
        bean.setStatus(version);
        return bean;
    }

    private void startDownload(final String url) {
        // The guard only takes effect once the downloader has called onPrepare on the worker
        // thread.
        if (!downloading) {
            AppLog.info(TAG,"----下载url--"+url);
            AndroidUtils.fixedThreadPool4.execute(new Runnable() {
                @Override
                public void run() {
                    GiftAnimDownloader downloader = new GiftAnimDownloader(new GiftAnimDownloader.Listener() {

                        @Override
                        public long[] getResumeRange() {
                            // The resume range is the bytes already downloaded and the total size,
                            // both taken from the record.
                            return new long[] {
                                    downloadRecord.getStartTime(), downloadRecord.getEndTime()
                            };
                        }

                        @Override
                        public void onPrepare() {
                            downloading = true;
                        }

                        @Override
                        public void onDownloadFinished(boolean success) {
                            downloading = false;
                            if (success)
                            {
                                AppLog.info(TAG,"下载成功");
                                // Setting start equal to end is the completion mark that
                                // checkDownloadStatus tests for.
                                downloadRecord.setStartTime(downloadRecord.getEndTime());
                                DatabaseManager.getInstance().getCacheTable().update(downloadRecord);
                                unzipCar();
                            } else {
                                AppLog.info(TAG,"下载失败");
                            }
                        }

                        @Override
                        public void onSizeReceived(boolean success, long total) {
                            if (success) {
                                // The total size becomes the end of the range once the server
                                // reports it.
                                downloadRecord.setEndTime(total);
                                DatabaseManager.getInstance().getCacheTable().update(downloadRecord);
                            }
                        }

                        @Override
                        public void onBytesRead(long increment) {
                            AppLog.info(TAG,"已经下载大小"+increment);
                            // Each chunk moves the start forward and is saved right away, so
                            // progress survives a restart.
                            downloadRecord.setStartTime(downloadRecord.getStartTime() + increment);
                            DatabaseManager.getInstance().getCacheTable().update(downloadRecord);
                        }
                    });

                    // 首先判断下载文件是否存在，如果不存在先创建
                    File zip = new File(ResourcePathManager.getInstance().getCarZipPath());
                    // The target file is created when missing; a creation failure is only logged
                    // and the download is still attempted.
                    if (!zip.exists()) {
                        try {
                            zip.createNewFile();
                            AppLog.info(TAG,"-----创建下载文件成功");
                        } catch (IOException e) {
                            AppLog.info(TAG,"-----创建下载文件io出错");
                            e.printStackTrace();
                        }
                    } else {
                        AppLog.info(TAG,"-----下载文件已存在");
                    }

                    downloader.download(zip, url);
                }
            });
        }
    }

    private void unzipCar() {
        AndroidUtils.fixedThreadPool4.execute(new Runnable() {
            @Override
            public void run() {
                File zip = new File(ResourcePathManager.getInstance().getCarZipPath());
                if (zip != null && zip.exists()) {
                    File
                            outDir = new File(ResourcePathManager.getInstance().getCarUnzipDir());
                    // Clearing the old output first also removes the tag, so isCarTagExists
                    // reports false until this extraction finishes and createCarTag runs.
                    ResourcePathManager.getInstance().deleteRecursively(outDir);
                    try {
                        ZipUtils.unzip(ResourcePathManager.getInstance().getCarZipPath(),
                                ResourcePathManager.getInstance().getCarUnzipDir());

                        AppLog.info(TAG,"解压成功");
                        // 创建tag
                        ResourcePathManager.getInstance().createCarTag();
                        if (listeners != null && !listeners.isEmpty()) {
                            for (int i = 0; i < listeners.size(); i++) {
                                listeners.get(i).onShow();
                            }
                        }
                        // Returning here skips the onHide loop; any exception during extraction
                        // falls through to it.
                        return;
                    } catch (IOException e) {
                        AppLog.info(TAG,"解压失败");
                    } catch (Exception e) {
                        AppLog.info(TAG,"解压失败");
                    }
                    if (listeners != null && !listeners.isEmpty()) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onHide();
                        }
                    }
                } else {
                    AppLog.info(TAG,"源文件不存在");
                    // With no zip on disk, progress is reset to zero and the whole file is
                    // downloaded again from the stored URL.
                    downloadRecord.setStartTime(0L);
                    downloadRecord.setEndTime(0L);
                    startDownload(downloadRecord.getTitle());
                }
            }
        });

    }
}
