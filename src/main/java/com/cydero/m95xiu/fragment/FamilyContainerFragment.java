/*
 * Chooses whether the family area shows the family rank list or one family's detail page, by
 * swapping a child fragment into the frame with id fl_parent. In onActivityCreated, a user who is
 * not logged in goes straight to the rank list. A logged-in user first triggers a GET to the
 * family reputation endpoint with uid, session id and needcheck=1. The response updates
 * FamilyManager.createFamilyCoins and the saved user's family, then picks detail or rank. A failed
 * request leaves the child area empty and shows a network-error toast.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.FamilyManager;
import org.json.JSONObject;

public class FamilyContainerFragment extends BaseFragment{

    /**
     * The fl_parent frame that child fragments replace into. It stays null until onCreateView
     * runs, which is why showFamilyContent checks it.
     */
    private FrameLayout container;
    private LoadingGuideHelper loadingController;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = "帮会首页检查";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the XML root are not
        // applied against the incoming container.
        rootView = inflater.inflate(R.layout.fragment_family_container, null);
        this.container = (FrameLayout) rootView.findViewById(R.id.fl_parent);
        loadingController = new LoadingGuideHelper(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(AppPreferences.getInstance().isLogin()){
            // This relies on getUser() returning a non-null user whenever isLogin() is true;
            // loadFamilyInfo dereferences it at once.
            loadFamilyInfo();
        }else{
            showFamilyContent(0);
        }
    }

    private void loadFamilyInfo(){
        RequestParams params = new RequestParams();
        User user = AppPreferences.getInstance().getUser();
        params.putInt("uid", user.getuId());
        params.putString("session_id", user.getuSessionId());
        params.putString("needcheck", "1");
        AppLog.info("family_contain","------------family_contain---uid="+user.getuId());
        ApiRequest.getJson("/app/charts/family_reputationv2.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object response) {
                onFamilyInfoLoaded(success, (JSONObject) response);
            }

            public void onFamilyInfoLoaded(boolean success, JSONObject response){
                AppLog.info("family_contain","------------family_contain---"+response.toString());
                if(success){
                    // When the response has no needgold field, the shared create-family cost falls
                    // back to 50000.
                    FamilyManager.createFamilyCoins = response.optInt("needgold", 50000);
                    JSONObject familyInfo = response.optJSONObject("family_info");
                    FamilyBean familyData = FamilyBean.parseFromJson(familyInfo);
                    AppLog.info("bqt","------------family_contain---"+familyInfo);
                    // The parsed family, which the code treats as possibly null, is stored on the
                    // cached user and persisted before any screen is chosen. showFamilyContent(1)
                    // later reads the id back from this stored copy.
                    AppPreferences.getInstance().getUser().setUserFamily(familyData);
                    AppPreferences.getInstance().saveUser();

                    int result = response.optInt("result");
                    // Only result 2 together with a family status of 1 opens the detail page. For
                    // example, result 2 with status 0 goes to the rank list, and so does result 1
                    // with status 1.
                    if(result == 2) {
                        if(familyData != null && familyData.getFamilyStatus() == 1) {
                            //显示帮会详情
                            showFamilyContent(1);
                        }else{
                            showFamilyContent(0);
                        }
                    }else{
                        //显示帮会排行榜
                        showFamilyContent(0);
                    }
                }else{
                    // On failure, the loading helper is switched on and a toast is shown; no child
                    // fragment is added.
                    loadingController.setLoading(true);
                    AndroidUtils.showToast(activity, R.string.network_error);
                }
            }
        });
    }

    /**
     * This returns early if the fragment has no activity, has no inflated frame, or is detached,
     * so a late HTTP callback does not touch a dead fragment.
     */
    private void showFamilyContent(int target){
        //target 0-family_rank, 1-family_detail
        if(activity == null)
            return;
        if(container == null)
            return;
        if(isDetached())
            return;
        container.removeAllViews();
        try {
            if(target==1){
                // This path is reached only after the result-2 branch has stored a non-null family
                // whose status is 1, so getUserFamily() is set here.
                getChildFragmentManager().beginTransaction().
                        replace(R.id.fl_parent,FamilyDetailFragment.newInstance(
                                AppPreferences.getInstance().getUser().getUserFamily().getId()
                        )).commitAllowingStateLoss();
            }else {
                getChildFragmentManager().beginTransaction().replace(R.id.fl_parent, new FamilyRankFragment()).commitAllowingStateLoss();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
