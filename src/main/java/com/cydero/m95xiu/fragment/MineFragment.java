/*
 * Shows the user's own page: a head view with account details for the signed-in user. Each time
 * the fragment starts, a guest is sent to the login screen with a "mine" extra, while a signed-in
 * user triggers loadUserInfo. That request copies balances, levels, VIP, car, badge and tool flags
 * from the reply into the stored user. It saves the user through AppPreferences and then calls
 * updateUserInfo on the head view. headView is looked up in onActivityCreated, which runs before
 * onStart, so onStart can rely on it.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.MineHeadView;
import com.cydero.m95xiu.bean.MineToolBean;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ToolManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * <p>描述: 我的</p>
 */
public class MineFragment extends BaseFragment {
    private MineHeadView headView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "我的";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up here, before onStart, which reads it on every start.
        headView = (MineHeadView) rootView.findViewById(R.id.mineHeadView);
    }

    /**
     * Only a reply with result 1 and a user_info object changes anything. Any other reply, or a
     * failure, leaves the stored user and the head view as they were.
     */
    private void loadUserInfo() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putInt("uid",AppPreferences.getInstance().getUser().getuId());
        params.putString("act","follow");
        params.putInt("page_index",0);
        params.putInt("isAnchor",0);
        ApiRequest.postJson("/myprofile/person_followdynamics.php", params, new HttpClient.HttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                AppLog.info("mine", "--mine---result" + result.toString());
                if (success) {
                    int errorCode = result.optInt("result");
                    if (errorCode == 1) {
                        JSONObject info = result.optJSONObject("user_info");
                        if (info != null) {
                            // 更新本地数据
                            AppPreferences.getInstance().getUser().setDiamond(info.optInt("diamond"));
                            AppPreferences.getInstance().getUser().setuCoin(info.optInt("gold"));
                            AppPreferences.getInstance().getUser().setuStarLev(info.optInt("star_level"));
                            AppPreferences.getInstance().getUser().setuWealthLev(info.optInt("wealth_level"));
                            AppPreferences.getInstance().getUser().setuUnreadNewsCount(info.optInt("news_count"));
                            AppPreferences.getInstance().getUser().setuAllCars( info.optString("allcar", ""));
                            AppPreferences.getInstance().getUser().setVipExpires(info.optInt("viptime", 0));
                            AppPreferences.getInstance().getUser().setuCarTime( info.optString("allcar_time", ""));
                            AppPreferences.getInstance().getUser().setSid( info.optInt("sid", 0));
                            AppPreferences.getInstance().getUser().setIs_liang( info.optString("is_liang", ""));
                            AppPreferences.getInstance().getUser().setOpenup_liang( info.optString("openup_liang", ""));
                            AppPreferences.getInstance().getUser().setOpenup_price( info.optString("openup_price", ""));

                            // The tool list, VIP type, car and badges are replaced only when their
                            // block is present. A missing block keeps the stored values.
                            ArrayList<MineToolBean> list = new ArrayList<>();
                            JSONArray array = info.optJSONArray("myvip_list");
                            if(array != null){
                                for(int i = 0; i < array.length(); i++){
                                    MineToolBean mineToolBean = new MineToolBean(array.optJSONObject(i));
                                    if(mineToolBean != null){
                                        list.add(mineToolBean);
                                    }
                                }
                                AppPreferences.getInstance().getUser().setmToolBeans(list);
                            }
                            JSONObject userInfo = info.optJSONObject("userown");
                            if(userInfo!=null){
                                AppPreferences.getInstance().getUser().setVipType(userInfo.optInt("vip", 0));
                                AppPreferences.getInstance().getUser().setuCarId( userInfo.optInt("car", 0));
                            }
                            JSONObject badgeInfo = info.optJSONObject("user_badge");
                            if(badgeInfo!=null){
                                AppPreferences.getInstance().getUser().setBadgeIds(badgeInfo.optString("badge"));
                                AppPreferences.getInstance().getUser().setBadgeTimes(badgeInfo.optString("badge_time"));
                            }
                            // These three flags come from the top level of the reply, not from
                            // user_info.
                            int has_uncheck_tools = result.optInt("has_uncheck_tools",0);
                            int hastools = result.optInt("hastools", 0);
                            int nickname_ticket = result.optInt("nickname_ticket");
                            AppPreferences.getInstance().getUser().setNickname_ticket(nickname_ticket);
                            AppPreferences.getInstance().getUser().setHas_uncheck_tools(has_uncheck_tools);
                            AppPreferences.getInstance().getUser().setHastools(hastools);
                            // Saved once after all the setters, so the stored user is written with
                            // the full update.
                            AppPreferences.getInstance().saveUser();

                            // The head view is asked to redraw only after the save, so it reads
                            // the updated user.
                            if(headView!=null){
                                headView.updateUserInfo();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. Returning from the login screen starts the fragment again, and if
        // login succeeded, that start loads the user info.
        if(!AppPreferences.getInstance().isLogin()){
            headView.setVisibility(View.INVISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString("mine","mine");
            // While the guest is sent to log in, the head view stays hidden and the tool list is
            // reloaded.
            AndroidUtils.startActivityWithExtras(getActivity(), LoginActivity.class,bundle);
            ToolManager.getInstance().loadTools();
        }else{
            Log.i("lifecycle", "onStart++++++");
            headView.setVisibility(View.VISIBLE);
            loadUserInfo();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


}
