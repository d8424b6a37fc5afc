/*
 * Tracks the gift ranking from a JSON scroll message whose fields are comma-separated lists: the
 * ordered user ids, the nicknames and the head images. updateRank replaces the stored id list and
 * keeps the first nickname and first head image. It also records whether the first id changed.
 * rankOf then maps a user id to its place among the first three stored ids.
 */
package com.cydero.m95xiu.live.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.cydero.m95xiu.util.AppLog;

/**
 * 礼物排行情况追踪类
 */
public class GiftRankTracker {
    private String firstNickname;
    private String firstHeadImage;
    /**
     * Reset to false at the start of each accepted update. It becomes true only when an earlier
     * list existed and its first id differs from the new first id.
     */
    private boolean changed = false;

    private List<String> userIds = new ArrayList<>();

    public void updateRank(String scrollMessageData, Activity context) {
        // null, "" and "{}" return at once and leave all earlier state, including changed, as it
        // was.
        if (scrollMessageData == null || scrollMessageData.equals("") || scrollMessageData.equals("{}"))
            return;
        changed = false;

        try {
            JSONObject obj = new JSONObject(scrollMessageData);

            // A missing key gives "", which split turns into one empty element, so the stored id
            // list becomes [""] rather than empty.
            String updateIds = obj.optString("useridlist", "");
            String nicknames = obj.optString("nicknames", "");
            String headImages = obj.optString("head_images", "");

            if (updateIds != null) {
                String[] ids = updateIds.split(",");
                // Example: stored [7, 3, 9] and new "3,7" give "3" ≠ "7", so changed is true. On
                // the first update the stored list is empty and changed stays false.
                if (userIds.size() != 0 && !ids[0].equals(userIds.get(0))) {
                    changed = true;
                }
                userIds.clear();
                for (int i = 0; i < ids.length; i++) {
                    userIds.add(ids[i]);
                }
                AppLog.verbose("ffff", "GiftRankEnum updateIds: " + updateIds);
            }
            if (nicknames != null) {
                String[] nickname = nicknames.split(",");
                // "," splits into an empty array, so in that case the earlier first nickname is
                // kept.
                if (nickname.length != 0) {
                    firstNickname = nickname[0];
                }
            }

            if (headImages != null) {
                String[] head_images = headImages.split(",");
                if (head_images.length > 0) {
                    firstHeadImage = head_images[0];
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否是一号二号三号
     */

    public RankLevel rankOf(String userId) {
        if (userIds != null) {
            // Position is found with indexOf, so [5, 8, 2, 4] maps "2" to GRE_THREE, and "4" or an
            // unknown id to GRE_NULL.
            switch (userIds.indexOf(userId)) {
                case 0:
                    return RankLevel.GRE_ONE;
                case 1:
                    return RankLevel.GRE_TWO;
                case 2:
                    return RankLevel.GRE_THREE;
                default:
                    return RankLevel.GRE_NULL;
            }
        }
        return RankLevel.GRE_NULL;
    }

    public enum RankLevel {
        /**
         * GRE_NULL means the id is not among the first three.
         */
        GRE_NULL, GRE_ONE, GRE_TWO, GRE_THREE
    }

}
