package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.phive.anchor.AnchorStateHolder;
import com.cydero.m95xiu.util.LiveUtil;

import java.io.Serializable;

import org.b.b_2;
import org.b.c_2;

/**
 * @ClassName: BaseUserBean
 * 
 * @Description: 主播基本信息 此类用户不能直接使用
 * 
 */
public class BaseUserBean implements Serializable {

    /**
     * All fields must stay serializable, because subclasses such as AnchorBean inherit
     * Serializable from this class.
     */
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
     * Updates the fields and the JSON copy together, so they stay in step. Both "level" and
     * "state" go to two places each. A null state or an empty JSON string changes nothing.
     */
    public void setAnchorState(AnchorStateHolder.AnchorState anchorState) {
        if (anchorState != null && !LiveUtil.isEmptyJsonString(json_Obj)) {
            try {
                this.live_mode = anchorState.level;
                this.domain_idx = anchorState.state;
                c_2 jsonObject = new c_2(json_Obj);
                jsonObject.b("live_mode", Integer.valueOf(anchorState.level));
                jsonObject.b("cdn", Integer.valueOf(anchorState.state));
                json_Obj = jsonObject.toString();
            } catch (b_2 e) {
                e.printStackTrace();
            }
        }
    }

    public BaseUserBean(c_2 anrObj) {
        if (anrObj != null) {
            anchorId = anrObj.a("uid", 0);
            anr_imageUrl = anrObj.a("head_image", "");
            anr_lev = anrObj.a("star_level", 0);
            wealth_lev = anrObj.a("wealth_level", 0);
            anr_nick_name = anrObj.a("nickname", "");
            // is_play counts as live only when it equals "1".
            anr_is_liveing = anrObj.a("is_play", "").equals("1");
            domain_idx = anrObj.a("cdn", 0);
            // live_mode defaults to 1, while cdn defaults to 0.
            live_mode = anrObj.a("live_mode", 1);
            user_type = anrObj.m("user_type");
            // A user_type of 1 clears any state held for this uid in AnchorStateHolder.
            if (user_type == 1) {
                AnchorStateHolder.removeState(anchorId);
            }
            json_Obj = anrObj.toString();
        }
    }
}
