/*
 * Serializable user record built from eight values at once. Afterwards only status and remark can
 * change, through setters. Every field starts as an empty string, and every field except extra has
 * a getter.
 */
package com.teltavik.model;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String avatar = "";
    private String nickname = "";
    private String extra = "";
    private String type = "";
    private String userId = "";
    /**
     * Times are kept as plain strings and their format is never checked.
     */
    private String updateTime = "";
    private String createTime = "";
    private String status = "";
    private String remark = "";

    /**
     * The argument order differs from the field order: type, userId, avatar, nickname, updateTime,
     * createTime, status, extra. remark is not taken here and stays empty until setRemark is
     * called.
     */
    public UserProfile(String type, String userId, String avatar, String nickname, String updateTime, String createTime, String status, String extra) {
        this.type = type;
        this.userId = userId;
        this.updateTime = updateTime;
        this.createTime = createTime;
        this.status = status;
        this.extra = extra;
        this.avatar = avatar;
        this.nickname = nickname;

    }

    public String getNickname() {
        return nickname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getType() {
        return type;
    }
}
