/*
 * Builds one comment from a JSON object: id, uid, content, time, nickname, avatar, post id and
 * floor list are required keys, and wealth_level is optional. Parse failures are logged and
 * swallowed, so a bean may come back only partly filled.
 */
package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class CommentBean {

    // 评论ID
    private String mCommentId;

    // 用户ID
    private String mUserId;

    // 评论内容
    private String mContent;

    // 评论的时间
    private String mTime;

    // 评论昵称
    private String mNickName;

    // 评论用户的头像
    private String mAvatarUrl;

    // 微博ID
    private String mWeiboId;

    // 楼层号
    private List<String> mFloors;
    
    private int mWealthLev;//财富等级
    
	public int getWealthLev() {
		return mWealthLev;
	}
	public void setWealthLev(int mWealthLev) {
		this.mWealthLev = mWealthLev;
	}
	public String getCommentId() {
		return mCommentId;
	}
	public String getUserId() {
		return mUserId;
	}
	public List<String> getFloors() {
		return mFloors;
	}
	public String getContent() {
		return mContent;
	}
	public String getTime() {
		return mTime;
	}
	public String getNickName() {
		return mNickName;
	}
	public String getAvatarUrl() {
		return mAvatarUrl;
	}
	public String getWeiboId() {
		return mWeiboId;
	}
	
    public CommentBean(JSONObject info) {
        if (info != null) {
            try {
            	// getString throws on a missing key; the fields assigned before that key keep
            	// their values and the rest stay null, with mWealthLev left at 0.
            	mCommentId = info.getString("id");
				mUserId = info.getString("uid");
				mContent = info.getString("content");
				mTime = info.getString("ctime");
				mNickName = info.getString("nickname");
				mAvatarUrl = info.getString("head_image");
				mWeiboId = info.getString("weibo_id");
				
				mFloors = new ArrayList<String>();
				// "3,5" becomes ["3","5"]; the list from Arrays.asList is fixed-size, so add or
				// remove on getFloors() throws UnsupportedOperationException.
				mFloors = Arrays.asList(info.getString("floor").split(","));
				
				mWealthLev = info.optInt("wealth_level", 0);
				
            } catch (JSONException e) {
                AppLog.error("Exception", "CommentBean parse error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
