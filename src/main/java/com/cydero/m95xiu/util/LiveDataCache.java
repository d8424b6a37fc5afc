/*
 * Keeps live-section data in memory for the whole process. A lazily created singleton holds popup
 * activities, five game-set beans, title tabs and a filter state. Static fields hold the anchor
 * cache, the visited anchor ids, a live type and a raw JSON array. Anchor JSON goes in through
 * cacheAnchors, which parses it on a background single-thread pool into a bean map keyed by id
 * plus a per-key id list; getLiveAnchors later turns that list into rows of two. Title tabs come
 * from replaceTitles or, when none are held, from a JSON string read through AppPreferences.
 */
package com.cydero.m95xiu.util;

import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.CityBean;
import com.cydero.m95xiu.bean.GameSetBean;
import com.cydero.m95xiu.bean.LiveAnchorData;
import com.cydero.m95xiu.bean.ManGodBean;
import com.cydero.m95xiu.bean.PhonePopActivityBean;
import com.cydero.m95xiu.bean.TitleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDataCache {
    private static LiveDataCache instance;
    private ManGodBean manGod;
    private PhonePopActivityBean phonePopActivity;
    private PhonePopActivityBean livePopActivity;
    private GameSetBean gameSetFirst;
    private GameSetBean gameSetSecond;
    private GameSetBean gameSetThird;
    private GameSetBean gameSetFourth;
    private GameSetBean gameSetFifth;
    private List<TitleBean> mTitles;

    private static int liveType;
    /**
     * Maps a caller-chosen key to the anchor ids, in array order, from the last accepted
     * cacheAnchors call for that key; the beans themselves live in liveAnchorMap.
     */
    private static Map<String, List<Integer>> liveAnchorsMap;
    /**
     * Shared by every key, so caching a later list that contains the same anchor id replaces the
     * bean that earlier keys also resolve to.
     */
    private static Map<Integer, AnchorBean> liveAnchorMap;
    /**
     * Visited ids in insertion order; setVisit does not prevent duplicates.
     */
    private static List<String> visitedAnchors;
    private static JSONArray jsonCache;

    // 存储筛选参数
    public class FilterState {
        //判断筛选UI是否执行过Init方法
        private boolean isInit = false;
        // 过期时间
        private long expTime = 0;
        //当前选中第几个cell
        private int pos = 0;
        //当前选中的城市
        private CityBean cityBean = null;
        //植入城市列表
        private List<CityBean> cityBeans = null;
        //植入 “主播” 列表
        private List<AnchorBean> anchorList = null;
        //植入选中的 “标签”
        private List<String> selectedTagList = null;
        //用户输入的 “关键字”
        private List<String> keywords = null;
        //置顶tag
        private boolean pinTag = false;
        //发现页：未读动态数
        private int dynamicCount = 0;
        //发现页：明星、富豪主播头像
        private List<String> starAnchorHeads = null;
        private List<String> richAnchorHeads = null;
        //发现页：是否开放游戏下载（应用推荐）
        private boolean gameDownload = false;

        public void setPos(int pos) {
            this.pos = pos;
        }

        public CityBean getCityBean() {
            return cityBean;
        }

        public void setCityBean(CityBean cityBean) {
            this.cityBean = cityBean;
        }

        public List<CityBean> getCityBeans() {
            return cityBeans;
        }

        public void setCityBeans(List<CityBean> cityBeans) {
            this.cityBeans = cityBeans;
        }

        public List<AnchorBean> getAnchorList() {
            return anchorList;
        }

        public void setAnchorList(List<AnchorBean> anchorList) {
            this.anchorList = anchorList;
        }

        public void setSelectedTagList(List<String> tagList) {
            this.selectedTagList = tagList;
        }

        public void setKeywords(List<String> keywords) {
            this.keywords = keywords;
        }

        public boolean isInit() {
            return isInit;
        }

        public void setInit(boolean init) {
            isInit = init;
        }

        public long getExpTime() {
            return expTime;
        }

        public void updateExpTime() {
            //向后延时1分钟
            expTime = System.currentTimeMillis() + 60 * 1000;
        }

        public boolean isPinTag() {
            return pinTag;
        }

        public void setPinTag(boolean pinTag) {
            this.pinTag = pinTag;
        }

        public void setDynamicCount(int dynamicCount) {
            this.dynamicCount = dynamicCount;
        }

        public void setStarAnchorHeads(List<String> starAnchorHeads) {
            this.starAnchorHeads = starAnchorHeads;
        }

        public void setRichAnchorHeads(List<String> richAnchorHeads) {
            this.richAnchorHeads = richAnchorHeads;
        }

        public boolean isGameDownload() {
            return gameDownload;
        }

        public void setGameDownload(boolean gameDownload) {
            this.gameDownload = gameDownload;
        }

        /**
         * Called after the discovery menus are rebuilt; no listener is registered for it.
         */
        public void notifyMenusUpdated() {
        }
    }

    /**
     * Built together with the cache and never reassigned here, so getFilterState always returns
     * this same object and callers change it in place.
     */
    private FilterState filterState = new FilterState();

    private LiveDataCache() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LiveDataCache getInstance() {
        if (instance == null) {
            instance = new LiveDataCache();
        }
        return instance;
    }

    public GameSetBean getGameSetFirst() {
        return gameSetFirst;
    }

    public void setGameSetFirst(GameSetBean mGameSetFirst) {
        this.gameSetFirst = mGameSetFirst;
    }

    public GameSetBean getGameSetSecond() {
        return gameSetSecond;
    }

    public void setGameSetSecond(GameSetBean mGameSetSecond) {
        this.gameSetSecond = mGameSetSecond;
    }

    public GameSetBean getGameSetThird() {
        return gameSetThird;
    }

    public void setGameSetThird(GameSetBean mGameSetThird) {
        this.gameSetThird = mGameSetThird;
    }

    public GameSetBean getGameSetFourth() {
        return gameSetFourth;
    }

    public void setGameSetFourth(GameSetBean mGameSetFourth) {
        this.gameSetFourth = mGameSetFourth;
    }

    public GameSetBean getGameSetFifth() {
        return gameSetFifth;
    }

    public void setGameSetFifth(GameSetBean mGameSetFifth) {
        this.gameSetFifth = mGameSetFifth;
    }

    /**
     * Copies the elements into the held list, so later changes to the caller's list do not reach
     * it; titles must be non-null because addAll throws NullPointerException on null, and an empty
     * list leaves nothing held, so the next loadTitles reads preferences again.
     */
    public void replaceTitles(List<TitleBean> titles) {
        if (mTitles == null) mTitles = new ArrayList<TitleBean>();
        mTitles.clear();
        mTitles.addAll(titles);
    }

    /**
     * Returns the held list itself, not a copy, when it has entries; otherwise rebuilds it from
     * the title JSON stored in preferences.
     */
    public List<TitleBean> loadTitles() {
        if (mTitles != null && mTitles.size() > 0) {
            return mTitles;
        }

        String cacheTitle = AppPreferences.getInstance().getLivingTitle();
        // The fresh list is assigned before parsing, so a null preference or unparsable JSON
        // returns an empty list, and the next call tries the preference again.
        mTitles = new ArrayList<TitleBean>();
        if (cacheTitle != null) {
            try {
                JSONArray array = new JSONArray(cacheTitle);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject jsonObject = array.optJSONObject(j);
                    TitleBean mTitleBean = new TitleBean();
                    // Only the first parsed title starts selected.
                    if (j == 0) {
                        mTitleBean.setSelect(true);
                    }
                    mTitleBean.setTitleName(jsonObject.optString("name"));
                    // The "type" value becomes the title id; optInt yields 0 when it is missing.
                    mTitleBean.setTitleId(jsonObject.optInt("type"));
                    mTitles.add(mTitleBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mTitles;
    }

    public PhonePopActivityBean getLivePopActivity() {
        return livePopActivity;
    }

    public void setLivePopActivity(PhonePopActivityBean livePopActivity) {
        this.livePopActivity = livePopActivity;
    }

    public FilterState getFilterState() {
        return filterState;
    }


    public static JSONArray getCachedJson() {
        return jsonCache;
    }

    public static void setCachedJson(JSONArray jsonCache) {
        LiveDataCache.jsonCache = jsonCache;
    }

    public static int getLiveType() {
        return liveType;
    }

    public static void setLiveType(int liveType) {
        LiveDataCache.liveType = liveType;
    }

    public ManGodBean getManGod() {
        return manGod;
    }

    public void setManGod(ManGodBean manGod) {
        this.manGod = manGod;
    }


    /**
     * Returns at once and does the work on AndroidUtils.singleThreadPool, so a getLiveAnchors call right
     * after this may still see the previous list, or null, for the key.
     */
    public void cacheAnchors(final String key, final JSONArray array) {
        AndroidUtils.singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Checked inside the task, so bad input is dropped silently with no signal to the
                // caller; an array whose text is "[]" counts as empty.
                if (key == null || key.equals("") || array == null || array.toString().equals("[]"))
                    return;

                if (liveAnchorsMap == null) {
                    liveAnchorsMap = new HashMap<>();
                }
                if (liveAnchorMap == null) {
                    liveAnchorMap = new HashMap<>();
                }

                //唯一 ID 的列表被保存
                int size = array.length();
                // An anchor listed twice in the array appears twice in this id list but only once
                // in liveAnchorMap.
                List<Integer> uids = new ArrayList<>();
                AnchorBean anchor;
                for (int idx=0; idx < size; idx++) {
                    anchor = new AnchorBean(array.optJSONObject(idx));
                    uids.add(anchor.anchorId);
                    //完整的数据存在哈希表中
                    liveAnchorMap.put(anchor.anchorId, anchor);
                }
                //一个 key 指向 uid 的列表
                liveAnchorsMap.put(key, uids);
            }
        });
    }


    //返回 LiveAnchorData，每项左右各放一个主播
    public List<LiveAnchorData> getLiveAnchors(String key){
        // Returns null when nothing has been cached yet, when the key was never stored, or when
        // its id list is empty.
        if (liveAnchorsMap == null || liveAnchorMap == null){ return null; }
        if (!liveAnchorsMap.containsKey(key)) return null;

        //获取 uid 的列表
        List<Integer> uids = liveAnchorsMap.get(key);
        int size = uids.size();
        if (uids == null || size <= 0) return null;

        List<LiveAnchorData> liveAnchors = new ArrayList<LiveAnchorData>();
        // Gives the same single row, with rData null, that the loop below would produce.
        if (size == 1){
            LiveAnchorData livecast = new LiveAnchorData();
            livecast.lData = liveAnchorMap.get(uids.get(0));
            livecast.rData = null;
            liveAnchors.add(livecast);
        }
        else if (size > 1){
            // Steps two ids at a time. Example: ids a,b,c,d,e give three rows: (a,b), (c,d),
            // (e,null).
            for (int idx = 0; idx < size; idx+=2) {
                LiveAnchorData livecast = new LiveAnchorData();
                livecast.lData = liveAnchorMap.get(uids.get(idx));
                // Only the last row of an odd-length list takes the else branch.
                if ((idx + 1) < size) {
                    livecast.rData = liveAnchorMap.get(uids.get(idx + 1));
                }else{
                    livecast.rData = null;
                }
                liveAnchors.add(livecast);
            }
        }

        return liveAnchors;
    }


    public PhonePopActivityBean getPhonePopActivity() {
        return phonePopActivity;
    }

    public void setPhonePopActivity(PhonePopActivityBean phonePopActivity) {
        this.phonePopActivity = phonePopActivity;
    }

    //页面相关，判断一个主播是否看过
    public final static boolean isVisit(String id){
        // Linear scan using String.equals; returns false until setVisit has been called at least
        // once.
        if (visitedAnchors == null) {
            return false;
        }else{
            return visitedAnchors.contains(id);
        }
    }

    /**
     * Adds without a duplicate check, so repeated calls store the id again; isVisit still returns
     * true either way.
     */
    public final static void setVisit(String id){
        if (visitedAnchors == null) {
            visitedAnchors = new ArrayList<>();
        }
        visitedAnchors.add(id);
    }

    /**
     * Empties the list but keeps the object, so a later setVisit reuses it.
     */
    public final static void resetVisit(){
        if (visitedAnchors == null) {
            return;
        }
        visitedAnchors.clear();
    }
}
