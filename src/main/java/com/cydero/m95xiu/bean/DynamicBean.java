/*
 * Turns one post's JSON into a serializable bean: the constructor hands the object to parseJson,
 * which reads the top-level ids and counts, then the nested content object's text and two image
 * URL arrays, and finally builds the author as an AnchorBean from user_info. Getters and setters
 * then expose each field; either image list stays null when its array is absent.
 */
package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.util.AppLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态信息
 *
 */
public class DynamicBean implements Serializable {

    private static final long serialVersionUID = 6200514L;

    private String mId;            // 微博Id
    private String mTime;            // 发布时间
    private int mDeviceEnum;        // 来自设备
    private AnchorBean mUser;                // 用户
    private String mContent;            // 动态文字内容
    private int mUrlType;            // 内容URL类型
    private List<String> mContentUrls = null;    // 内容图片URL
    private List<String> mBigContentUrls = null;    // 内容大图URL
    private int mPraiseCount;        // 点赞数
    private int mCommentCount;        // 评论数

    public List<String> getmBigContentUrls() {
        return mBigContentUrls;
    }

    public void setmBigContentUrls(List<String> mBigContentUrls) {
        this.mBigContentUrls = mBigContentUrls;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public int getDeviceEnum() {
        return mDeviceEnum;
    }

    public void setDeviceEnum(int deviceEnum) {
        this.mDeviceEnum = deviceEnum;
    }

    public AnchorBean getUser() {
        return mUser;
    }

    public void setUser(AnchorBean user) {
        this.mUser = user;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public int getUrlType() {
        return mUrlType;
    }

    public void setUrlType(int urlType) {
        this.mUrlType = urlType;
    }

    public List<String> getContentUrls() {
        return mContentUrls;
    }

    public void setContentUrls(List<String> contentUrls) {
        this.mContentUrls = contentUrls;
    }

    public int getPraiseCount() {
        return mPraiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.mPraiseCount = praiseCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }

    /**
     * A null object skips all parsing, leaving strings and lists null, ints 0 and mUser null.
     */
    public DynamicBean(JSONObject object) {
        parseJson(object);
    }

    /**
     * 解析json对象
     */
    private void parseJson(JSONObject info) {
        if (info != null) {
            try {
                // An absent id becomes "0" and an absent time becomes the empty string; absent int
                // keys read as 0.
                mId = info.optString("id", "0");
                mTime = info.optString("time");
                mDeviceEnum = info.optInt("from");
                mUrlType = info.optInt("type");
                mPraiseCount = info.optInt("praise_count");
                mCommentCount = info.optInt("comment_count");

                // A missing content object is read as an empty one, so txt_msg and the image
                // arrays fall back to their defaults.
                JSONObject contentObj = info.optJSONObject("content");
                if (contentObj == null) contentObj = new JSONObject();

                mContent = contentObj.optString("txt_msg");
                // Each entry is cast to String, so entries must be JSON strings; ["a.jpg","b.jpg"]
                // gives a two-item list, and an empty array gives an empty, non-null list.
                JSONArray imgArr = contentObj.optJSONArray("img_urls");
                if (imgArr != null) {
                    mContentUrls = new ArrayList<String>();
                    for (int i = 0; i < imgArr.length(); i++) {
                        mContentUrls.add((String) imgArr.get(i));
                    }
                }
                // The large-image list is filled independently of the small one; nothing requires
                // the two to match in length or order.
                JSONArray bigImgUrls = contentObj.optJSONArray("bigimg_urls");
                if (bigImgUrls != null) {
                    mBigContentUrls = new ArrayList<String>();
                    for (int i = 0; i < bigImgUrls.length(); i++) {
                        mBigContentUrls.add((String) bigImgUrls.get(i));
                    }
                }

                // Built even when user_info is absent: AnchorBean then receives null and keeps
                // only defaults, so mUser is non-null whenever parsing reaches this line.
                mUser = new AnchorBean(info.optJSONObject("user_info"));

            } catch (JSONException e) {
                // mUser is assigned last, so a JSONException from an array read leaves it null
                // while earlier fields keep what they already received.
                AppLog.error("Exception", "dynamicBean parse error");
                e.printStackTrace();
            }

        }
    }
}
