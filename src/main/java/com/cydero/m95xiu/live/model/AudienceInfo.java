/*
 * Builds an audience snapshot from a server JSON object: a type code, a viewer count and a list of
 * users, each parsed by UserInfo2.parse. Both constructors start from zero values and an empty
 * list, and the list is never replaced afterwards, so getBeanList never returns null.
 */
package com.cydero.m95xiu.live.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydero.m95xiu.util.AppLog;

public class AudienceInfo {

    private int type;
    private int audienceCount;
    private List<UserInfo2> beanList;

    public int getType() {
        return type;
    }

    public List<UserInfo2> getBeanList() {
        return beanList;
    }

    public int getAudienceCount() {
        return audienceCount;
    }

    public AudienceInfo() {
        type = 0;
        audienceCount = 0;
        beanList = new ArrayList<>();
    }

    public AudienceInfo(JSONObject jsonObject) {
        AppLog.info("guard_or","--------" + jsonObject);
        AppLog.info("bqt","--------" + jsonObject);
        type = 0;
        audienceCount = 0;
        beanList = new ArrayList<>();
        // Missing "mType" or "mAudienceCount" gives 0. If "mBeanList" is absent or not an array,
        // getJSONArray throws, the trace is printed and the list stays empty, but type and count
        // keep their parsed values.
        if (jsonObject != null && !jsonObject.equals("{}")) {
            type = jsonObject.optInt("mType", 0);
            audienceCount = jsonObject.optInt("mAudienceCount", 0);
            try {
                JSONArray array = jsonObject.getJSONArray("mBeanList");
                for (int i = 0; i < array.length(); i++) {
                    // An entry for which UserInfo2.parse returns null is skipped, so the list can
                    // be shorter than the JSON array.
                    UserInfo2 user = UserInfo2.parse((JSONObject) array.get(i));
                    if(user != null) {
                        beanList.add(user);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
