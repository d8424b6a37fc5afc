/*
 * Parses the JSON result of an egg-hitting action into its sender, status, integral and tool
 * fields, plus a list of HitEggBean built from the gifts array. Every field is read with opt
 * calls, so missing keys give 0 or null instead of throwing.
 */
package com.cydero.m95xiu.live.model;

import com.cydero.m95xiu.bean.HitEggBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * EggResultMessage
 * 砸蛋结果
 */
public class EggResultMessage {

    private int status;
    private UserInfo2 sender;
    private int integral;
    private int tool;
    private int toolId;
    private int toolCount;
    private List<HitEggBean> eggs;

    public int getStatus() {
        return status;
    }

    public List<HitEggBean> getEggs() {
        return eggs;
    }

    public UserInfo2 getSender() {
        return sender;
    }

    public int getIntegral() {
        return integral;
    }

    public int getTool() {
        return tool;
    }

    public int getToolId() {
        return toolId;
    }

    public int getToolCount() {
        return toolCount;
    }

    public EggResultMessage(JSONObject json) {
        // The list is created before the null check, so getEggs returns an empty list rather than
        // null even for null JSON.
        eggs = new ArrayList<>();
        if (json == null) {
            return;
        }
        sender = UserInfo2.parse(json.optJSONObject("mSender"));
        status = json.optInt("mStatus");
        integral = json.optInt("u_integral", 0);
        tool = json.optInt("mTool");
        toolId = json.optInt("tool_id", 0);
        toolCount = json.optInt("tool_acount", 0);
        JSONArray gifts = json.optJSONArray("gifts");
        if (gifts != null && gifts.length() > 0) {
            // Each array entry goes to HitEggBean as it is; optJSONObject yields null for entries
            // that are not objects.
            for (int i = 0; i < gifts.length(); i++) {
                eggs.add(new HitEggBean(gifts.optJSONObject(i)));
            }
        }
    }

}
