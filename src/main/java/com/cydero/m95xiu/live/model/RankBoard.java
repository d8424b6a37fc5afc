/*
 * Turns a fan ranking payload into three boards, each a title plus its ranked users.
 * parseRankBoards reads "mAudienceBean" and builds boards from "mBeanList1", "mBeanList2" and
 * "mBeanList3", in that fixed order. They are titled this show's fans, monthly fans and all-time
 * fans. parseRankUsers turns one JSON array into a board of RankUser entries.
 */
package com.cydero.m95xiu.live.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydero.m95xiu.util.AppLog;

public class RankBoard {
    private String            title;
    private List<RankUser> rankUsers;

    public String getTitle() {
        return title;
    }

    public RankBoard() {}


    public void setTitle(String title) {
        this.title = title;
    }

    public List<RankUser> getRankUsers() {
        return rankUsers;
    }

    public void setRankUsers(List<RankUser> rankUsers) {
        this.rankUsers = rankUsers;
    }

    /**
     * Returns null, not an empty list, when the input or "mAudienceBean" is null. Otherwise it
     * returns exactly three boards, even when their arrays are missing.
     */
    public static List<RankBoard> parseRankBoards(JSONObject jsonObject) {
        List<RankBoard> result = new ArrayList<>();
        if (jsonObject != null && !jsonObject.equals("{}")) {
            JSONObject object = jsonObject.optJSONObject("mAudienceBean");
            if(object != null && !object.equals("{}")) {
                AppLog.info("aaaa","json != null");
                // A missing array still yields a board, but its user list is null, so callers must
                // null-check getRankUsers.
                RankBoard board = parseRankUsers(object.optJSONArray("mBeanList1"));
                board.setTitle("本场粉丝");
                // Board order is fixed: index 0 is this show, 1 is monthly, 2 is all-time.
                result.add(board);
                board = parseRankUsers(object.optJSONArray("mBeanList2"));
                board.setTitle("粉丝月榜");
                result.add(board);
                board = parseRankUsers(object.optJSONArray("mBeanList3"));
                board.setTitle("粉丝总榜");
                result.add(board);
            }else{
                result = null;
            }
        }else{
            result = null;
        }

        return result;
    }

    /**
     * The list is attached only after the loop finishes, so on a JSONException the partial list is
     * dropped and the board's list stays null, as it does for a null array.
     */
    private static RankBoard parseRankUsers(JSONArray jsonArray) {
        RankBoard board = new RankBoard();
        if (jsonArray != null && !jsonArray.equals("[]")) {
            try {
                List<RankUser> userList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if(jsonObject != null && !jsonObject.equals("{}")) {
                        RankUser user = new RankUser();
                        // optInt without a default gives 0 for a missing uid. The contribution is
                        // stored as text, exactly as sent.
                        user.setUid(jsonObject.optInt("uid"));
                        user.setNickname(jsonObject.optString("nickname", ""));
                        user.setContribution(jsonObject.optString("contribution_val", ""));
                        user.setAvatarUrl(jsonObject.optString("avatar_url", ""));
                        // Levels and flags default to 0 when their keys are absent.
                        user.setWealthLev(jsonObject.optInt("wealth_lev", 0));
                        user.setVip(jsonObject.optInt("vip", 0));
                        user.setLiang(jsonObject.optInt("liang", 0));
                        user.setSid(jsonObject.optInt("sid", 0));
                        userList.add(user);
                    }
                }
                board.setRankUsers(userList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return board;
    }


}
