/*
 * Shows one family's home page: its header, three elite members, a paged star list, a list of
 * other top members and the latest gathering records. The family id is passed in through
 * newInstance arguments, and onCreateView builds the views and empty lists. onActivityCreated then
 * posts to the family profile endpoint, and the response callback refills the lists and a
 * FamilyDetailBean before calling showFamilyDetail to render them. The callback also writes the
 * response's etime into the "tips" preferences, resetting a hasClick flag when that time changes.
 * The "see all" links open other activities, passing the family id or the full gathering list.
 */
package com.cydero.m95xiu.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyMemberManageActivity;
import com.cydero.m95xiu.FamilySupportAnchorActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.MassActivity;
import com.cydero.m95xiu.View.FamilyHeadView;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.NormalRankViewItem;
import com.cydero.m95xiu.View.NormalUserItem;
import com.cydero.m95xiu.bean.FamilyDetailBean;
import com.cydero.m95xiu.bean.HonerUserBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.viewpagerindicator.CirclePageIndicator;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
 * 帮会主页
 * 主要分为
 * 1 金牌成员
 * 2 帮会明星榜
 * 3 帮会集结记录
 * 4 帮会头像昵称等信息
 */
public class FamilyDetailFragment extends BaseFragment implements View.OnClickListener {

    private LoadingGuideHelper loadingController;
    private ScrollView scrollView;

    /**
     * This stays null until a successful response contains family_info; onResume checks it before
     * redrawing the header.
     */
    private FamilyDetailBean familyDetail;
    /**
     * The four lists are created in initViews and refilled by each response. A list is cleared
     * only when its new array is non-empty, so a missing or empty array keeps the previous
     * contents.
     */
    private List<HonerUserBean> eliteUsers;
    private List<HonerUserBean> reputationUsers;
    private List<HonerUserBean> intelligentUsers;
    private List<String> massList;

    /** 帮会头信息 */
    private FamilyHeadView familyHeadView;

    /** 查看所有-金牌成员 */
    private TextView eliteAllView;
    /** 查看所有-帮会明星 */
    private TextView anchorAllView;
    /** 查看所有-帮会集结 */
    private TextView recordAllView;
    /** 金牌成员列表 */
    private NormalRankViewItem[] eliteRankItems;
    /** 帮会明星列表 */
    private ViewPager anchorPager;
    /**
     * The adapter reads reputationUsers directly, so its page count follows that list's current
     * size.
     */
    private RankPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    /** 帮会抢星 */
    private LinearLayout starContainer;
    /** 帮会集结 */
    private LinearLayout recordContainer;

    /**
     * This is read from the arguments in onCreate and sent both in the request and in the "see
     * all" extras.
     */
    private String familyId;


    /**
     * This is the way to create the fragment with a family id; it stores the id under the key
     * "family_id", which onCreate reads back.
     */
    public static FamilyDetailFragment newInstance(String family_id){
        FamilyDetailFragment familyDetailFragment = new FamilyDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("family_id", family_id);
        familyDetailFragment.setArguments(bundle);
        return familyDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            familyId = bundle.getString("family_id");
        }
        title = "帮会详情Fragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_family_detailv2, null);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fragment lifecycle runs onCreateView first, so initViews has already created the lists
        // and views that the response callback fills.
        loadFamilyDetail();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // This redraws the header from the last loaded data each time the fragment resumes. On the
        // first resume, familyDetail can still be null, so nothing happens.
        if(familyHeadView != null && familyDetail != null){
            familyHeadView.setFamilyInfo(familyDetail);
        }
        super.onResume();
    }

    protected void initViews(){
        loadingController = new LoadingGuideHelper(rootView);
        // The loading helper starts off when the host is MainActivity and on for any other host;
        // showFamilyDetail turns it off once data is drawn.
        if(activity instanceof MainActivity){
            loadingController.setLoading(false);
        }else{
            loadingController.setLoading(true);
        }
        // The scroll view's id comes from a different R class than the other views.
        scrollView = (ScrollView) rootView.findViewById(com.cj.xinhai.show.pay.R.id.scrollview);

        familyHeadView = (FamilyHeadView) rootView.findViewById(R.id.view_family);
        eliteAllView = (TextView) rootView.findViewById(R.id.tv_elite_all);
        anchorAllView = (TextView) rootView.findViewById(R.id.tv_anchor_all);
        recordAllView = (TextView) rootView.findViewById(R.id.tv_record_all);


        anchorPager = (ViewPager) rootView.findViewById(R.id.vp_anchor);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.cvpi);
        starContainer = (LinearLayout) rootView.findViewById(R.id.ll_star);
        recordContainer = (LinearLayout) rootView.findViewById(R.id.ll_record);
        // The three fixed elite slots are indexed 0 to 2 and filled in that order by
        // showFamilyDetail.
        eliteRankItems = new NormalRankViewItem[]{
                (NormalRankViewItem)rootView.findViewById(R.id.first_elite),
                (NormalRankViewItem)rootView.findViewById(R.id.second_elite),
                (NormalRankViewItem)rootView.findViewById(R.id.third_elite)
        };

        eliteUsers = new ArrayList<>();
        reputationUsers = new ArrayList<>();
        intelligentUsers = new ArrayList<>();
        massList = new ArrayList<>();
        pagerAdapter = new RankPagerAdapter();

        // The adapter is attached while reputationUsers is still empty; getCount returns 1 then,
        // so one page of empty slots shows until data arrives.
        anchorPager.setAdapter(pagerAdapter);

        pageIndicator.setCentered(true);
        pageIndicator.setRadius(7.0F);
        // This needs activity to be non-null already, since it resolves colours in onCreateView.
        pageIndicator.setPageColor(activity.getResources().getColor(R.color.tips_custom));
        pageIndicator.setFillColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color));
        pageIndicator.setStrokeWidth(0.0F);
        pageIndicator.setViewPager(anchorPager);

        anchorAllView.setOnClickListener(this);
        eliteAllView.setOnClickListener(this);
        recordAllView.setOnClickListener(this);

    }

    private void loadFamilyDetail(){
        RequestParams params = new RequestParams();

        params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        params.putString("family_id", familyId);
        AppLog.info("family","----帮会详情--参数-family_id="+familyId);
        ApiRequest.postJson("/app/family/familyprofile.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object response) {
                onFamilyDetailLoaded(success, (JSONObject)response);
            }

            public void onFamilyDetailLoaded(boolean success, JSONObject response){
                AppLog.info("bqt","----帮会详情---"+response.toString());
                if(success){
                    int result = response.optInt("result");
                    // Result 1 means success; any other result shows the unknown-error toast and
                    // leaves the screen unchanged.
                    if(result == 1){
                        //金牌成员
                        JSONArray array = response.optJSONArray("elite");
                        // For example, with two objects in "elite", eliteUsers becomes exactly
                        // those two, and an absent "elite" keeps the old entries.
                        if(array!=null && array.length()>0) {
                            eliteUsers.clear();
                            for (int i = 0; i < array.length(); i++) {
                                HonerUserBean bean = new HonerUserBean(array.optJSONObject(i));
                                eliteUsers.add(bean);
                            }
                        }
                        //帮会明星
                        array = response.optJSONArray("reputation");
                        if(array!=null && array.length()>0) {
                            reputationUsers.clear();
                            for (int i = 0; i < array.length(); i++) {
                                HonerUserBean bean = new HonerUserBean(array.optJSONObject(i));
                                reputationUsers.add(bean);
                            }
                        }
                        //帮会智星
                        array = response.optJSONArray("intelligent");
                        if(array!=null && array.length()>0) {
                            intelligentUsers.clear();
                            for (int i = 0; i < array.length(); i++) {
                                HonerUserBean bean = new HonerUserBean(array.optJSONObject(i));
                                intelligentUsers.add(bean);
                            }
                        }

                        array = response.optJSONArray("mass");
                        if(array!=null && array.length()>0) {
                            massList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                // Each gathering record is kept as a plain string; these strings
                                // are later shown as text rows.
                                String msg = array.optString(i);
                                massList.add(msg);
                            }
                        }

                        //帮会信息
                        JSONObject tempJson = response.optJSONObject("family_info");
                        // Rendering happens only inside this check, so a success response without
                        // family_info leaves the loading state and old views as they were.
                        if(tempJson != null){
                            familyDetail = new FamilyDetailBean(tempJson);
                            tempJson = response.optJSONObject("others");
                            if(tempJson != null){
                                // Fields from "others" are mapped as follows: order_count to rank,
                                // sign_count to sign count, pushnews_count to apply count,
                                // hassign_today equal to 1 to has-signed, and box_own to box
                                // count.
                                familyDetail.setFamilyRank(tempJson.optInt("order_count"));
                                familyDetail.setSignCount(tempJson.optInt("sign_count"));
                                familyDetail.setApplyCount(tempJson.optInt("pushnews_count"));
                                familyDetail.setHasSign((tempJson.optInt("hassign_today") == 1));
                                familyDetail.setBoxCount(tempJson.optInt("box_own"));
                                Log.i("bqt", "服务器中获取的宝盒数量" + tempJson.optInt("box_own"));
                                Log.i("bqt", "服务器中获取的申请人数=" + tempJson.optInt("pushnews_count"));
                                //比较两个etime是否相同
                                SharedPreferences preferences=activity.getSharedPreferences("tips", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                int etime=tempJson.optInt("etime");
                                // For example, if the stored etime is 100 and the response has
                                // 120, hasClick is reset to false and 120 is stored. A later
                                // response with 120 leaves hasClick alone. With nothing stored and
                                // an etime of 0, the default 0 matches, so there is no reset.
                                if(etime!=preferences.getInt("etime",0)){
                                    editor.putBoolean("hasClick",false);
                                }
                                editor.putInt("etime",etime);
                                // commit() writes synchronously on this thread and returns whether
                                // the write succeeded.
                                editor.commit();
                            }
                            showFamilyDetail(familyDetail);
                        }
                    }else{
                        AndroidUtils.showToast(activity, R.string.unknow_err);
                    }
                }else{
                    AndroidUtils.showToast(activity, R.string.title_outline);
                }
            }
        });
    }

    private void showFamilyDetail(FamilyDetailBean familyDetailBean){
        // Both containers are emptied first, because the code below appends views and a second
        // response would otherwise duplicate them.
        starContainer.removeAllViews();
        recordContainer.removeAllViews();
        familyHeadView.setFamilyInfo(familyDetailBean);
        HonerUserBean eliteFirst = null;
        HonerUserBean eliteSecond = null;
        HonerUserBean eliteThird = null;
        // With fewer than three elite users, get() throws at the first missing index and the
        // remaining locals stay null. For example, with two users, eliteThird is null.
        try{
            eliteFirst = eliteUsers.get(0);
            eliteSecond = eliteUsers.get(1);
            eliteThird = eliteUsers.get(2);
        }catch(Exception e){
            //do nothing
        }
        // Empty slots receive null along with their fixed rank index 0, 1 or 2.
        eliteRankItems[0].setRankUser(eliteFirst, 0);
        eliteRankItems[1].setRankUser(eliteSecond, 1);
        eliteRankItems[2].setRankUser(eliteThird, 2);


        // Re-attaching the adapter and notifying it, together with POSITION_NONE, makes every page
        // rebuild from the new reputationUsers.
        anchorPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // More than three stars means more than one page, so the dots and the "see all" link show
        // only then.
        if(reputationUsers.size() > 3){
            pageIndicator.setVisibility(View.VISIBLE);
            anchorAllView.setVisibility(View.VISIBLE);
        }else{
            pageIndicator.setVisibility(View.GONE);
            anchorAllView.setVisibility(View.GONE);
        }



        if(intelligentUsers != null && intelligentUsers.size() != 0){
            for(int i=0; i<intelligentUsers.size(); i++){
                NormalUserItem userItem  = new NormalUserItem(activity);
                // Every item except the last goes through setUserInfo; the last one goes through
                // setUser with true.
                if(i != intelligentUsers.size() - 1) {
                    userItem.setUserInfo(intelligentUsers.get(i));
                }else{
                    userItem.setUser(intelligentUsers.get(i), true);
                }
                starContainer.addView(userItem);
            }
        }else{
            // When the list is empty, a 12sp placeholder with 20dp left and top margins and a 28dp
            // bottom margin takes the list's place.
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(AndroidUtils.dpToPx(20.0F), AndroidUtils.dpToPx(20.0F), 0, AndroidUtils.dpToPx(28.0F));
            textView.setLayoutParams(lp);
            textView.setTextSize(12);
            textView.setTextColor(activity.getResources().getColor(R.color.about_call_friend_color));
            textView.setText("暂无抢星达人");
            starContainer.addView(textView);
        }


        if(massList != null && massList.size() != 0){
            // At most three records are drawn. For example, with 5 records, rows 0 to 2 show and
            // "see all" is visible; with 2 records, both show and "see all" is hidden.
            int showAll = 3;
            if(massList.size() <= 3){
                showAll = massList.size();
            }
            for(int i=0; i<showAll; i++){
                TextView textView = new TextView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(lp);
                textView.setTextSize(14);
                textView.setTextColor(activity.getResources().getColor(R.color.about_call_friend_color));
                textView.setText(massList.get(i));
                recordContainer.addView(textView);
            }
            if(massList.size() > 3){
                recordAllView.setVisibility(View.VISIBLE);
            }else{
                recordAllView.setVisibility(View.GONE);
            }
        }else{
            // With no records, the link is hidden and a single placeholder row is added instead.
            recordAllView.setVisibility(View.GONE);
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(lp);
            textView.setText("暂无集结记录");
            textView.setTextSize(12);
            textView.setTextColor(activity.getResources().getColor(R.color.about_call_friend_color));
            recordContainer.addView(textView);
        }

        // The loading state ends and the scroll view becomes visible only after every section is
        // filled.
        loadingController.setLoading(false);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_elite_all:
                Bundle eliteBundle = new Bundle();
                eliteBundle.putString("family_id", familyId);
                AndroidUtils.startActivityWithExtras(activity, FamilyMemberManageActivity.class, eliteBundle);
                break;
            case R.id.tv_anchor_all:
                Bundle rankingBundle = new Bundle();
                rankingBundle.putString("family_id", familyId);
                AndroidUtils.startActivityWithExtras(activity, FamilySupportAnchorActivity.class, rankingBundle);
                break;
            case R.id.tv_record_all:
                Bundle recordBundle = new Bundle();
                // The cast holds because initViews creates massList as an ArrayList. The whole
                // list is passed, not only the three rows shown here.
                recordBundle.putStringArrayList("mass_extra", (ArrayList)massList);
                AndroidUtils.startActivityWithExtras(activity, MassActivity.class, recordBundle);
                break;
        }
    }

    /**
     * Lays out reputationUsers as pages of three side-by-side slots, so page p shows entries 3p to
     * 3p+2.
     */
    class RankPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The page count is the size divided by three, rounded up, with a minimum of 1. For
            // example, 7 users give 7/3 + 1 = 3 pages, 6 users give 2 pages, and 0 users give 1
            // page.
            return reputationUsers.size() <= 3 ? 1 :  reputationUsers.size() % 3 == 0 ? reputationUsers.size() / 3 : (reputationUsers.size() / 3+ 1);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page
            // instead of keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // The object here is the LinearLayout returned by instantiateItem, so removing it
            // undoes the addView below.
            if (object instanceof View)
                container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // One params object with weight 1 is shared by all three slots, which splits the row
            // into equal thirds.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            NormalRankViewItem first = new NormalRankViewItem(activity);
            NormalRankViewItem second = new NormalRankViewItem(activity);
            NormalRankViewItem third = new NormalRankViewItem(activity);

            HonerUserBean firstUser = null;
            HonerUserBean secondUser = null;
            HonerUserBean thirdUser = null;

            // For example, on page 1 with 4 users, get(3) succeeds and get(4) throws. firstUser is
            // set, secondUser and thirdUser stay null, and their slots receive null.
            try{
                firstUser = reputationUsers.get(position * 3 + 0);
                secondUser = reputationUsers.get(position * 3 + 1);
                thirdUser = reputationUsers.get(position * 3 + 2);
            }catch(Exception e){
                //donothing;
            }

            first.setAnchorInfo(firstUser);
            second.setAnchorInfo(secondUser);
            third.setAnchorInfo(thirdUser);

            first.setLayoutParams(layoutParams);
            second.setLayoutParams(layoutParams);
            third.setLayoutParams(layoutParams);

            layout.addView(first);
            layout.addView(second);
            layout.addView(third);

            // The page is added to the pager and returned as its key; isViewFromObject matches it
            // by identity.
            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
