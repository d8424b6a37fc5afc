/*
 * Keeps one shared copy of the gift catalogue for live rooms: it downloads it from the server,
 * splits it into lookup maps, sets and lists, and rewrites the local gift table. requestGifts
 * posts a delayed message to the handler, and that message calls requestFromServer. The response
 * is parsed on a pool thread by parseGiftResponse, which fills every collection, stores the gift
 * list in the database and builds the per-type lists. It then posts a code back to the handler,
 * which marks the data ready and calls each registered GiftManagerListener. Most getters hand out
 * the live collections only once isReady is true, and return a new empty one before that.
 */
package com.cydero.m95xiu.live.gift2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.cj.lib.app.http.HttpClient;
import com.cydero.m95xiu.bean.ActiveGiftBean;
import com.cydero.m95xiu.bean.PhoneWeekGiftBean;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.db.DatabaseManager;
import com.cydero.m95xiu.db.dao.GiftDao;
import com.cydero.m95xiu.live.gift.anim.GiftAnimLoader;
import com.cydero.m95xiu.live.gift.anim.ImagePreloader;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GiftManager {

    /**
     * Version sent to the server with each request. It starts from the status of the animation
     * loader's entry and is replaced by the server's version when they differ, before the gift
     * beans are parsed with it.
     */
    private int giftVersion;
    private static GiftManager instance = null;
    /**
     * Static, so it stays set once any handler message of type 1, 2 or 3 has been handled. Nothing
     * in this class sets it back to false.
     */
    private static boolean ready = false;

    // 活动礼物列表
    private List<ActiveGiftBean> activeGiftList;
    // 礼物bean的list
    private List<GiftBean> giftList;
    //活动礼物Map
    private ConcurrentHashMap<Integer, ActiveGiftBean> activeGifts;
    //幸运礼物Map
    private ConcurrentHashMap<Integer, Integer> luckGifts;
    //免费礼物map
    private ConcurrentHashMap<Integer, Integer> freeGifts;
    //付费礼物map
    private ConcurrentHashMap<Integer, Integer> chargeGifts;
    /**
     * Null until a non-empty "all_play_gift" array arrives. getAllPlayGifts checks for null
     * because of this.
     */
    private ConcurrentHashMap<Integer, Integer> allPlayGifts;
    private ConcurrentHashMap<Integer, Integer> redpacketGifts;
    /**
     * Created lazily by getQsGifts or parseQsGifts. Unlike the maps, it is a plain HashSet.
     */
    private Set<Integer> qsGifts;
    private Set<Integer> bmGifts;
    // 请求礼物信息状态
    private boolean requesting = false;
    // 礼物动画素材包下载地址
    private String giftUrl = "";

    /**
     * Created in the constructor without a Looper argument, so its messages run on the thread that
     * first called getInstance. Listener callbacks and the ready flag are therefore set on that
     * thread, while parsing runs on worker threads.
     */
    private Handler handler;

    /**
     * Tab list built from "gift_type". Type 6 is left out and a synthetic type 10000 ("活动") is
     * always added last.
     */
    private List<GiftItem> giftTypes = new ArrayList<GiftItem>();
    private List<GiftManagerListener> listeners = new ArrayList<GiftManagerListener>();
    /**
     * Type id to the gifts of that type, read back from the database after it is rewritten. Key
     * 10000 holds the active gifts taken from activeGiftList.
     */
    private ConcurrentHashMap<Integer, List<GiftBean>> giftsByType = new ConcurrentHashMap<Integer, List<GiftBean>>();

    private ConcurrentHashMap<Integer, GiftBean> giftById = new ConcurrentHashMap<Integer, GiftBean>();//按礼物ID索引的礼物
    private GiftAnimLoader animLoader;

    /**
     * Static and public, yet it is replaced with a new map each time the singleton is built.
     * Entries come only from the "phone_week_gift" object.
     */
    public static HashMap<Integer, PhoneWeekGiftBean> phoneWeekGifts = new HashMap<Integer, PhoneWeekGiftBean>();

    // 分类的礼物
    private ConcurrentHashMap<Integer, List<GiftBean>> categoryGifts;
    private List<GiftBean> commonTabGifts;// 常规:类型不为10的礼物
    private List<GiftBean> specialTabGifts;// 特殊:类型为10的礼物
    private List<GiftBean> pendingGifts;// 显示状态为2或3、等待分类的礼物

    /**
     * Runs on the handler's thread: true after a successful parse (codes 1, 2, 3) and false after
     * a failed request (code 0).
     */
    private void notifyListeners(boolean result) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onGiftsUpdated(result);
            }
        }
    }

    /**
     * The list check uses equals, so registering the same listener twice has no effect.
     */
    public void addListener(GiftManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GiftManagerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Synchronized, so only one manager, and one handler and one animation loader, is ever
     * created, even if several threads call this first.
     */
    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    /**
     * Builds the empty collections and the animation loader first, because the starting
     * giftVersion is read from that loader. The handler is created last.
     */
    private GiftManager() {
        luckGifts = new ConcurrentHashMap<Integer, Integer>();
        phoneWeekGifts = new HashMap<Integer, PhoneWeekGiftBean>();
        activeGiftList = new ArrayList<ActiveGiftBean>();
        activeGifts = new ConcurrentHashMap<Integer, ActiveGiftBean>();
        categoryGifts = new ConcurrentHashMap<Integer, List<GiftBean>>();
        commonTabGifts = new ArrayList<GiftBean>();
        specialTabGifts = new ArrayList<GiftBean>();
        pendingGifts = new ArrayList<GiftBean>();
        giftList = new ArrayList<GiftBean>();
        animLoader = new GiftAnimLoader();
        // This status is the version sent on the first request. When it matches the server's
        // version, the existing animation package is started instead of replaced.
        giftVersion = animLoader.loadEntry().getStatus();
        AppLog.info("xxxx", "gift init :" + giftVersion);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes 1 and 2 come from requestFromServer after parsing: 1 when the version was
                // unchanged and 2 when it changed. All three success codes do the same thing and
                // differ only in the log line.
                switch (msg.what) {
                    case 1:
                        AppLog.info("xxxx", "gift  msg.what == 1 : " + animLoader.loadEntry().getStatus());
                        ready = true;
                        notifyListeners(true);
                        break;

                    case 2:
                        AppLog.info("xxxx", "gift msg.what == 2 : " + animLoader.loadEntry().getStatus());
                        ready = true;
                        notifyListeners(true);
                        break;

                    case 3:
                        AppLog.info("xxxx", "gift msg.what == 3 : " + animLoader.loadEntry().getStatus());
                        ready = true;
                        notifyListeners(true);
                        break;

                    // Posted by requestGifts 2000 ms after the first call, so the network request
                    // always starts from the handler's thread.
                    case -1:
                        requestFromServer();
                        break;
                    // Posted on a failed or empty response. It clears requesting so that a later
                    // requestGifts can try again.
                    case 0:
                        requesting = false;
                        notifyListeners(false);
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Both flags must be true. requesting is set by requestGifts and cleared only by message 0, so
     * after a successful load both remain true. Before any request, or after a failure, it is
     * false.
     */
    public boolean isReady() {
        return ready && requesting;
    }

    // 如果礼物数据没有准备好，则延迟请求一次
    public void requestGifts() {
        // Three cases: not ready and idle starts one delayed request, not ready but already
        // requesting only logs, and ready only logs. Repeated calls therefore never queue a second
        // request.
        if (!ready) {
            if (!requesting) {
                requesting = true;
                if (handler != null) {
                    // The 2000 ms delay comes before requestFromServer runs. The request itself is
                    // asynchronous, so ready turns true later still.
                    handler.sendMessageDelayed(handler.obtainMessage(-1), 2000l);
                }
            } else {
                AppLog.info("xxxx", "gifts infor waitting checking........");
            }
        } else {
            AppLog.info("xxxx", "gifts infor checking successed........");
        }
    }

    /**
     * Before the data is ready, this returns a new empty map each time. Anything a caller puts
     * into it is lost and never reaches luckGifts.
     */
    public ConcurrentHashMap<Integer, Integer> getLuckGifts() {
        ConcurrentHashMap<Integer, Integer> tempMap = isReady() ? luckGifts
                : new ConcurrentHashMap<Integer, Integer>();
        return tempMap;
    }

    /**
     * Not gated by isReady. It creates the map on demand, so callers always get a usable map,
     * which stays empty until "headlines_gift" supplies a "charge" or "free" array.
     */
    public ConcurrentHashMap<Integer, Integer> getFreeGifts() {
        if (freeGifts == null) {
            freeGifts = new ConcurrentHashMap<>();
        }
        return freeGifts;
    }

    public ConcurrentHashMap<Integer, Integer> getChargeGifts() {
        if (chargeGifts == null) {
            chargeGifts = new ConcurrentHashMap<>();
        }
        return chargeGifts;
    }

    /**
     * Returns the real map only when the data is ready and a non-empty "all_play_gift" array has
     * been seen. Otherwise it returns a fresh empty map.
     */
    public ConcurrentHashMap<Integer, Integer> getAllPlayGifts() {
        return isReady() && allPlayGifts != null ? allPlayGifts
                : new ConcurrentHashMap<Integer, Integer>();
    }

    public Set<Integer> getQsGifts() {
        if (qsGifts == null) {
            qsGifts = new HashSet<Integer>();
        }
        return qsGifts;
    }

    public Set<Integer> getBmGifts() {
        if (bmGifts == null) {
            bmGifts = new HashSet<Integer>();
        }
        return bmGifts;
    }

    public List<GiftItem> getGiftTypes() {
        return isReady() ? giftTypes : new ArrayList<GiftItem>();
    }

    public ConcurrentHashMap<Integer, List<GiftBean>> getGiftsByType() {
        return isReady() ? giftsByType
                : new ConcurrentHashMap<Integer, List<GiftBean>>();
    }

    public ConcurrentHashMap<Integer, GiftBean> getGiftById() {
        return isReady() ? giftById
                : new ConcurrentHashMap<Integer, GiftBean>();
    }

    public ConcurrentHashMap<Integer, ActiveGiftBean> getActiveGifts() {
        return isReady() ? activeGifts
                : new ConcurrentHashMap<Integer, ActiveGiftBean>();
    }

    public ConcurrentHashMap<Integer, Integer> getRedpacketGifts() {
        if (redpacketGifts == null) {
            redpacketGifts = new ConcurrentHashMap<Integer, Integer>();
        }
        return redpacketGifts;
    }

    /**
     * Goes through getGiftById, so any id gives null until isReady is true, even if the gift has
     * already been parsed.
     */
    public GiftBean getGiftBean(int giftId) {
        return getGiftById().get(giftId);
    }

    public GiftAnimLoader getAnimLoader() {
        return animLoader;
    }

    /**
     * 获取礼物的间隔时间
     */
    public List<Integer> getTimeIntervals(int giftId) {
        // Turns the gift's comma-separated interval string into integers. For example, "80,120,x"
        // gives [80, 120], with "x" logged and skipped. It returns null only when the gift is
        // unknown or the data is not ready.
        GiftBean bean = getGiftBean(giftId);
        if (bean != null) {
            AppLog.info("aaaa", "间隔时间：" + bean.getAnimIntervals());
            // An empty string splits into one empty element, which fails to parse, so the result
            // is an empty list rather than null.
            String[] timeArr = bean.getAnimIntervals().split(",");
            List<Integer> tmImels = null;
            if (timeArr.length > 0) {
                tmImels = new ArrayList<Integer>();
                for (String string : timeArr) {
                    try {
                        tmImels.add(Integer.valueOf(string));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return tmImels;
        }

        return null;
    }

    public interface ImagesCallback {
        void onImagesLoaded(List<Bitmap> images);
    }

    public void loadGiftBitmaps(final int giftId, final ImagesCallback callback) {
        // Loads the frames on the shared single-thread pool, so frame loads run one after another.
        // The callback runs on that pool thread, not on the UI thread.
        AndroidUtils.singleThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                GiftBean giftBean = getGiftBean(giftId);
                if (giftBean != null && ResourcePathManager.getInstance().isGiftTagExists()) {
                    List<Bitmap> images = new ArrayList<Bitmap>();
                    // One key per frame, built from the gift id and its animsCount. The loop reads
                    // keyArr[i] for i below animsCount.
                    String[] keyArr = ResourcePathManager.getInstance().buildGiftIds(giftId,
                            giftBean.getAnimsCount());
                    // A frame that comes back null or throws is skipped, so the list can hold
                    // fewer bitmaps than animsCount.
                    for (int i = 0; i < giftBean.getAnimsCount(); i++) {
                        try {
                            Bitmap bg = ResourcePathManager.getInstance().getGiftBitmap(giftId,
                                    keyArr[i]);
                            if (bg != null) {
                                images.add(bg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Called only when the gift is known and the gift tag exists. Otherwise the
                    // callback is never called at all.
                    callback.onImagesLoaded(images);
                }
            }
        });

    }

    /**
     * Sends the user's uid, session id and current giftVersion. The reply decides whether the
     * animation package is replaced (code 2) or just started (code 1). Any failure posts code 0.
     */
    public void requestFromServer() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("uid", String.valueOf(AppPreferences.getInstance().getUser().getuId()));
        params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        params.putInt("version", giftVersion);
        AppLog.verbose("xxxx", "gift zip--> version=" + giftVersion);

        ApiRequest.getJson("/gift/update_giftv5.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean result, Object object) {
                handleResponse(result, (JSONObject) object);
            }

            public void handleResponse(boolean result, final JSONObject response) {
                // An HTTP failure, a null body and an empty JSON object are all treated as
                // failure.
                if (!result || response == null || response.toString().equals("{}")) {
                    AppLog.verbose("xxxx", "获取礼物信息失败");
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                    return;
                }
                AppLog.verbose("xxxx", response.toString());
                // A missing "version" reads as 0. giftUrl is overwritten on every good reply, even
                // when the version is unchanged.
                final int version = response.optInt("version", 0);
                giftUrl = response.optString("url", "");
                // giftVersion is updated here, before parsing starts on the pool thread, so
                // parseGiftList builds each GiftBean with the new version.
                if (giftVersion != version) {
                    giftVersion = version;
                    // Parsing and the package replacement run on the worker pool. The success
                    // message is posted only after both have returned.
                    AndroidUtils.fixedThreadPool4.execute(new Runnable() {

                        @Override
                        public void run() {
                            parseGiftResponse(response);
                            if (animLoader != null) {
                                animLoader.replaceAnimation(giftVersion, giftUrl);
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });

                } else {
                    // Same version: the data is still parsed again, but the existing animation
                    // package is only started, not downloaded again.
                    AndroidUtils.fixedThreadPool4.execute(new Runnable() {

                        @Override
                        public void run() {
                            parseGiftResponse(response);
                            if (animLoader != null) {
                                animLoader.start();
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 解析活动的礼物
     */
    private void parseActiveGifts(JSONArray arr) {
        // The old entries are cleared only when the new array is non-empty. A missing or empty
        // "active_gift" keeps the previous active gifts.
        if (arr != null && arr.length() > 0 && activeGifts != null
                && activeGiftList != null) {
            int len = arr.length();
            activeGifts.clear();
            activeGiftList.clear();
            for (int i = 0; i < len; i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null) {
                    int activeType = item.optInt("active_type", 0);
                    String imgUrl = item.optString("image_url", null);
                    // An entry must have a non-zero "active_type" and an "image_url". Without
                    // either, all of its gift ids are ignored.
                    if (activeType == 0 || imgUrl == null) {
                        continue; // 图片地址不存在或活动类型为0则跳过
                    }
                    JSONArray idarr = item.optJSONArray("gift_id");
                    if (idarr != null && idarr.length() > 0) {
                        int idLen = idarr.length();
                        for (int j = 0; j < idLen; j++) {
                            int id = idarr.optInt(j);
                            // Each id in "gift_id" gets its own bean, all sharing the entry's type
                            // and image. For example, {"active_type":2,"gift_id":[5,7]} adds two
                            // list items and the map keys 5 and 7. If an id appears twice, the
                            // list keeps both and the map keeps the last.
                            activeGiftList.add(new ActiveGiftBean(activeType,
                                    id, imgUrl));
                            activeGifts.put(id, new ActiveGiftBean(activeType, id,
                                    imgUrl));
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析礼物类型信息
     */
    private void parseGiftTypes(JSONArray arr) {
        // Runs only for a non-empty array, so the synthetic tab 10000 is added only when real
        // types were received.
        if (arr != null && arr.length() > 0 && giftTypes != null) {
            giftTypes.clear();
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                GiftItem item = GiftItem.parse(arr.optJSONObject(i));
                // 不显示类型为6的礼物
                if (item != null && item.getTypeId() == 6) {
                    continue;
                }
                if (item != null) {
                    giftTypes.add(item);
                }
            }
            // 添加活动的礼物显示
            GiftItem ac = new GiftItem();
            // 10000 is the key parseGiftResponse uses in giftsByType for the active gifts, and the
            // key it skips when it queries the database.
            ac.setTypeId(10000);
            ac.setName("活动");
            giftTypes.add(ac);
        }
    }

    /**
     * 解析幸运礼物
     */
    private void parseLuckGifts(JSONArray arr) {
        // Every element must be a JSON string holding digits. For ["12", 15, "a"] only 12 is
        // stored: the number 15 fails the String cast and "a" fails parsing. Each id maps to
        // itself.
        if (arr != null && arr.length() > 0 && luckGifts != null) {
            luckGifts.clear();
            int len = arr.length();
            String tempStr = null;
            for (int i = 0; i < len; i++) {
                // 根据后台返回的字段
                try {
                    tempStr = (String) arr.get(i);
                    int giftId = Integer.valueOf(tempStr);
                    luckGifts.put(giftId, giftId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析qs礼物
     */
    private void parseQsGifts(JSONArray arr) {
        // Same string-only parsing as parseLuckGifts. The set is replaced only when the array is
        // non-empty.
        if (qsGifts == null) {
            qsGifts = new HashSet<Integer>();
        }
        if (arr != null && arr.length() > 0) {
            qsGifts.clear();
            int len = arr.length();
            String tempStr = null;
            for (int i = 0; i < len; i++) {
                // 根据后台返回的字段
                try {
                    tempStr = (String) arr.get(i);
                    int giftId = Integer.valueOf(tempStr);
                    qsGifts.add(giftId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析bm礼物
     */
    private void parseBmGifts(JSONArray arr) {
        if (bmGifts == null) {
            bmGifts = new HashSet<Integer>();
        }
        if (arr != null && arr.length() > 0) {
            bmGifts.clear();
            int len = arr.length();
            String tempStr = null;
            for (int i = 0; i < len; i++) {
                // 根据后台返回的字段
                try {
                    tempStr = (String) arr.get(i);
                    int giftId = Integer.valueOf(tempStr);
                    bmGifts.add(giftId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析全频飞屏礼物
     */
    private void parseAllPlayGifts(JSONArray arr) {
        // Created on first use. An empty or missing array keeps the previous contents.
        if (arr != null && arr.length() > 0) {
            if (allPlayGifts == null) {
                allPlayGifts = new ConcurrentHashMap<Integer, Integer>();
            }
            allPlayGifts.clear();
            int len = arr.length();
            String tempStr = null;
            for (int i = 0; i < len; i++) {
                // 根据后台返回的字段
                try {
                    tempStr = (String) arr.get(i);
                    int giftId = Integer.valueOf(tempStr);
                    allPlayGifts.put(giftId, giftId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析红包礼物
     */
    private void parseRedpacketGifts(JSONArray arr) {
        // Unlike the other id parsers, this one uses optInt, so numbers and numeric strings are
        // both accepted. It does not clear the map before adding.
        if (arr != null && arr.length() > 0) {
            if (redpacketGifts == null) {
                redpacketGifts = new ConcurrentHashMap<Integer, Integer>();
            }
            int len = arr.length();
            // optInt gives 0 for an element it cannot read as a number, so such an element adds
            // the key 0.
            for (int i = 0; i < len; i++) {
                // 根据后台返回的字段
                redpacketGifts.put(arr.optInt(i), arr.optInt(i));
            }
        }
    }

    /**
     * 解析礼物列表信息<br>
     * 解析后把数据存入礼物列表和按礼物ID查询的索引
     *
     * @param arr 相应的JSON。
     */
    private void parseGiftList(JSONArray arr) {
        // Clears and rebuilds both the list and the id index only when the new array is non-empty.
        // The list keeps duplicate ids, while the index keeps the last bean with each id.
        if (arr != null && arr.length() > 0
                && giftById != null && giftList != null) {
            int len = arr.length();
            giftById.clear();
            giftList.clear();

            LinkedList<ImagePreloader.ImageSource> imageSources = new LinkedList<ImagePreloader.ImageSource>();
            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    // Built with the current giftVersion. A null from fromJson drops that entry
                    // from the list, the index and the preload.
                    GiftBean giftBean = GiftBean.fromJson(giftVersion, obj);
                    if (giftBean != null) {
                        // 按礼物列表添加礼物对象。
                        giftList.add(giftBean);
                        // 按礼物ID添加索引。
                        giftById.put(giftBean.getGiftId(), giftBean);
                        // GiftBean serves as an ImagePreloader.ImageSource. Every parsed gift's
                        // images are queued for one preload call after the loop.
                        imageSources.add(giftBean);
                    }
                }
            }
            // 预加载礼物图片
            ImagePreloader.preloadImages(imageSources);
        }
    }

    /**
     * 解析礼物所有数据。
     *
     * @param response 相应的JSON。
     */
    private void parseGiftResponse(JSONObject response) {
        // 解析活动礼物
        parseActiveGifts(response.optJSONArray("active_gift"));

        // 解析幸运礼物
        parseLuckGifts(response.optJSONArray("luck_gift"));

        // 解析礼物类型信息
        parseGiftTypes(response.optJSONArray("gift_type"));

        // 解析礼物信息列表
        parseGiftList(response.optJSONArray("gift_data"));

        // 解析全频飞屏礼物
        parseAllPlayGifts(response.optJSONArray("all_play_gift"));

        // 解析头条礼物
        parseChargeAndFree(response.optJSONObject("headlines_gift"));

        // 解析红包礼物
        parseRedpacketGifts(response.optJSONArray("redpacket_gift"));

        // Parse order matters: the gift list must be filled before the database rewrite and before
        // the active gifts are looked up by id, and the types must be known before the per-type
        // lists are built.
        if (response.optJSONObject("phone_week_gift") != null) {
            parsePhoneWeekGifts(response.optJSONObject("phone_week_gift"));
        }

        // 解析qs礼物
        parseQsGifts(response.optJSONArray("qs_gift"));

        // 解析bm礼物
        parseBmGifts(response.optJSONArray("bm_gift"));

        // 根据礼物列表更新数据库
        GiftDao giftDao = DatabaseManager.getInstance().getGiftDao();
        // The table is always wiped and refilled from giftList, so it mirrors the latest gift
        // list. If "gift_data" was empty, giftList keeps the previous gifts and those are written
        // back.
        if (giftDao != null) {
            giftDao.deleteAll();
            if (giftList != null) {
                for (int i = 0; i < giftList.size(); i++) {
                    GiftBean g = giftList.get(i);
                    AppLog.verbose("aaaa", "gType-->" + g.getGiftType());
                    if (g != null) {
                        giftDao.insert(g);
                    }
                }
            }
            AppLog.verbose("aaaa", "礼物信息表记录数： " + giftDao.count());
        }

        // Per-type lists are read back from the database rather than filtered in memory, so their
        // order and content follow what queryByType returns for the freshly inserted rows.
        if (giftsByType != null && giftTypes != null) {
            giftsByType.clear();
            for (GiftItem g : giftTypes) {
                if (g != null) {
                    AppLog.verbose("aaaa", "gType-->" + g.getTypeId());
                    // 跳过类型0、6和10000
                    if (g.getTypeId() == 0 || g.getTypeId() == 6
                            || g.getTypeId() == 10000) {
                        continue;
                    }
                    // Types 0, 6 and 10000 never get a database query. 10000 is filled from the
                    // active gifts just below.
                    giftsByType.put(g.getTypeId(), giftDao.queryByType(g.getTypeId()));
                }
            }
            // 活动的礼物
            List<GiftBean> activeList = new ArrayList<GiftBean>();
            // Active gift ids missing from giftById are dropped, so tab 10000 lists only gifts
            // that appear in "gift_data".
            for (int i = 0; i < activeGiftList.size(); i++) {
                ActiveGiftBean activeGift = activeGiftList.get(i);
                GiftBean gift = giftById.get(activeGift.getGiftId());
                if (gift != null) {
                    activeList.add(gift);
                }


            }
            // With no matching active gifts, key 10000 is simply left out, not set to an empty
            // list.
            if (activeList != null && activeList.size() > 0) {
                giftsByType.put(10000, activeList);
            }

            // Gifts whose live type is 2 or 3 are set aside for the two extra category tabs. For
            // example, live types [1, 2, 3] put the second and third gifts in pendingGifts.
            if (giftList != null && giftList.size() > 0) {
                for (int i = 0; i < giftList.size(); i++) {
                    GiftBean tmpBean = giftList.get(i);
                    int showStatus = tmpBean.getLiveType();
                    if (showStatus == 3 || showStatus == 2) {
                        pendingGifts.add(tmpBean);
                    }
                }
            }
            // A pending gift of gift type 10 goes to the special tab and any other gift type to
            // the common tab.
            if (pendingGifts != null && pendingGifts.size() > 0) {
                for (int i = 0; i < pendingGifts.size(); i++) {
                    GiftBean g = pendingGifts.get(i);
                    if (g.getGiftType() == 10) {
                        specialTabGifts.add(g);
                    } else {
                        commonTabGifts.add(g);
                    }
                }
            }

            // The category map keeps references to the tab lists themselves, so later additions to
            // those lists show up through getCategoryGifts.
            categoryGifts.put(10002, commonTabGifts);
            categoryGifts.put(10003, specialTabGifts);
        }

    }

    /**
     * @return phoneWeekGifts
     */
    public static HashMap<Integer, PhoneWeekGiftBean> getPhoneWeekGifts() {
        return phoneWeekGifts;
    }

    /**
     * Every id in "gift_id" gets its own bean sharing the single "image_url". A repeated id
     * replaces the earlier bean.
     */
    private void parsePhoneWeekGifts(JSONObject item) {
        String imgUrl = item.optString("image_url");
        JSONArray idarr = item.optJSONArray("gift_id");
        for (int j = 0; j < idarr.length(); j++) {
            PhoneWeekGiftBean pGiftBean = new PhoneWeekGiftBean();
            int id = idarr.optInt(j);
            pGiftBean.gift_id = id;

            pGiftBean.image_url = imgUrl;

            phoneWeekGifts.put(id, pGiftBean);
        }
    }

    /**
     * "headlines_gift" holds two arrays, "charge" and "free". Each is parsed only if present, so a
     * missing one leaves its map as it was.
     */
    private void parseChargeAndFree(JSONObject object) {
        if (object != null) {
            parseChargeGifts(object.optJSONArray("charge"));
            parseFreeGifts(object.optJSONArray("free"));
        }
    }

    /**
     * 解析付费礼物
     */
    private void parseChargeGifts(JSONArray arr) {
        // Clears and refills only for a non-empty array. optInt turns an unreadable element into
        // key 0.
        if (arr != null && arr.length() > 0) {
            if (chargeGifts == null) {
                chargeGifts = new ConcurrentHashMap<>();
            }
            chargeGifts.clear();
            int len = arr.length();
            int tempVaule = 0;
            for (int i = 0; i < len; i++) {
                tempVaule = arr.optInt(i);
                chargeGifts.put(tempVaule, tempVaule);
            }
        }
    }

    /**
     * 解析免费礼物
     */
    private void parseFreeGifts(JSONArray arr) {
        if (arr != null && arr.length() > 0) {
            if (freeGifts == null) {
                freeGifts = new ConcurrentHashMap<>();
            }
            freeGifts.clear();
            int len = arr.length();
            int tempVaule = 0;
            for (int i = 0; i < len; i++) {
                tempVaule = arr.optInt(i);
                freeGifts.put(tempVaule, tempVaule);
            }
        }
    }

    public ConcurrentHashMap<Integer, List<GiftBean>> getCategoryGifts() {
        if (categoryGifts == null) {
            categoryGifts = new ConcurrentHashMap<Integer, List<GiftBean>>();
        }
        return categoryGifts;
    }

    public static interface GiftManagerListener {
        void onGiftsUpdated(boolean result);
    }

    /**
     * An event carries its own giftId field, which hides the inherited one. getGiftId returns this
     * field, and setEventGiftId is the only setter that writes it.
     */
    public static class LiveRoomEvent extends GiftBean {

        /**
         * Starts at 0. It is set by setEventGiftId, by the GiftBean constructor or by parse.
         */
        private int giftId;// 礼物id
        private int count;// 数量

        public LiveRoomEvent(int giftId, int count) {
            super();
            this.giftId = giftId;
            this.count = count;
        }

        public LiveRoomEvent() {
        }

        //用GiftBean生成LiveRoomEvent
        public LiveRoomEvent(GiftBean giftBean){
            // Copies the display and animation fields one by one. count is not copied and stays 0
            // until setCount is called.
            setGiftName(giftBean.getGiftName());
            setGiftType(giftBean.getGiftType());
            // giftId and the inherited giftId both come from getGiftId, so both getters match for
            // events built this way.
            setEventGiftId(giftBean.getGiftId());
            setGiftId(giftBean.getGiftId());
            setPrice(giftBean.getPrice());
            setGiftImage(giftBean.getGiftImage());
            setGiftTab(giftBean.getGiftTab());
            setAnimIntervals(giftBean.getAnimIntervals());
            setAnimAudio(giftBean.getAnimAudio());
            setAnimType(giftBean.getAnimType());
            setAnimValue(giftBean.getAnimValue());
            setAnimsCount(giftBean.getAnimsCount());
            setCombo(giftBean.isCombo());
            setLiveType(giftBean.getLiveType());
            setEnabled(giftBean.isEnabled());
        }

        /**
         * @return giftId
         */
        public int getGiftId() {
            // Overrides the parent getter, so it returns the event's own field and not the value
            // stored by setGiftId.
            return giftId;
        }

        /**
         * @param giftId 要设置的 giftId
         */
        public void setEventGiftId(int giftId) {
            this.giftId = giftId;
        }

        /**
         * @return count
         */
        public int getCount() {
            return count;
        }

        /**
         * @param count 要设置的 count
         */
        public void setCount(int count) {
            this.count = count;
        }

        /**
         * Returns null only for a null or empty object. When "gift_id" is 0 or "acount" is not
         * positive, it returns an event whose giftId and count are both 0.
         */
        public static LiveRoomEvent parse(JSONObject item) {
            LiveRoomEvent event = null;
            if (item != null && !item.toString().equals("")
                    && !item.toString().equals("{}")) {
                event = new LiveRoomEvent();
                int gift_id = item.optInt("gift_id", 0);
                int count = item.optInt("acount", 0);
                // 数据无效时返回未赋值的对象
                if (gift_id != 0 && count > 0) {
                    event.giftId = gift_id;
                    event.count = count;
                }

            }
            return event;
        }

        /**
         * Two events are equal when their event gift ids match, whatever their counts. Against any
         * other object it falls back to GiftBean's equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof LiveRoomEvent) {
                return this.giftId == ((LiveRoomEvent) o).giftId;
            } else {
                return super.equals(o);
            }
        }

    }

    /**
     * One gift tab: a type id and its display name. It is built by parse from server data, or by
     * hand for the synthetic active tab.
     */
    public static class GiftItem {

        private int typeId;
        private String name;

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns null for a null or empty object, and also when "type_id" is missing or 0 or
         * "name" is missing. parseGiftTypes drops those entries.
         */
        public static GiftItem parse(JSONObject item) {
            GiftItem giftItem = null;
            if (item != null && !item.toString().equals("")
                    && !item.toString().equals("{}")) {
                int typeId = item.optInt("type_id", 0);
                String name = item.optString("name", null);
                if (typeId == 0 || name == null) {
                    return null;
                }
                giftItem = new GiftItem();
                giftItem.typeId = typeId;
                giftItem.name = name;

            }
            return giftItem;
        }
    }
}
