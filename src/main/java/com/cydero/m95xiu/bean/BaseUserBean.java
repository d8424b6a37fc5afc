/*
 * Parses the fields common to users and anchors from JSON and keeps the raw JSON text in json_Obj,
 * so the same object can be rebuilt later. setAnchorState writes a live mode and line index into
 * both the fields and json_Obj, under the same keys the constructor reads, keeping the two in
 * step.
 */
package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.phive.anchor.AnchorStateHolder;
import com.cydero.m95xiu.util.LiveUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BaseUserBean
 * 
 * @Description: 主播基本信息 此类用户不能直接使用
 * 
 */
public class BaseUserBean implements Serializable {

    private static final long serialVersionUID = 5717031153710702933L;
    /**
     * 主播OBJECT
     */
    public String json_Obj = "{}";
    public int anchorId;                            //用户id
    public String anr_imageUrl;                    //用户图片
    public int anr_lev;                        //用户等级
    public int wealth_lev;                    //用户土豪等级
    public String anr_nick_name;                    //用户昵称
    public boolean anr_is_liveing;                //用户是否直播
    public int domain_idx;                    //用户直播的线路
    public int live_mode;                    //播放模式
    public int user_type; //用户级别
    public Object pcPhoneJumpFlag;//PC视频和手机视频跳转

    /**
     * Does nothing when anchorState is null or LiveUtil reports json_Obj empty. The fields change
     * before json_Obj is parsed, so a JSONException leaves the new values in the fields and the
     * old ones in json_Obj.
     */
    public void setAnchorState(AnchorStateHolder.AnchorState anchorState) {
        if (anchorState != null && !LiveUtil.isEmptyJsonString(json_Obj)) {
            try {
                this.live_mode = anchorState.level;
                this.domain_idx = anchorState.state;
                JSONObject jsonObject = new JSONObject(json_Obj);
                jsonObject.put("live_mode", Integer.valueOf(anchorState.level));
                jsonObject.put("cdn", Integer.valueOf(anchorState.state));
                json_Obj = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public BaseUserBean(JSONObject anrObj) {
        if (anrObj != null) {
            anchorId = anrObj.optInt("uid", 0);
            anr_imageUrl = anrObj.optString("head_image", "");
            anr_lev = anrObj.optInt("star_level", 0);
            wealth_lev = anrObj.optInt("wealth_level", 0);
            anr_nick_name = anrObj.optString("nickname", "");
            // Only an is_play whose string form is "1" marks the user live.
            anr_is_liveing = anrObj.optString("is_play", "").equals("1");
            domain_idx = anrObj.optInt("cdn", 0);
            live_mode = anrObj.optInt("live_mode", 1);
            user_type = anrObj.optInt("user_type");
            // Building a bean with user_type 1 removes any state AnchorStateHolder keeps for this
            // uid, which is why anchorId must be read first.
            if (user_type == 1) {
                AnchorStateHolder.removeState(anchorId);
            }
            json_Obj = anrObj.toString();
        }
    }
}
