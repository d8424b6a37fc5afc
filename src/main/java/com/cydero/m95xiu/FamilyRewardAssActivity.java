/*
 * Shows a family's reward allocation screen. A single request returns a list of reward entries,
 * and each entry is routed by its id into one of three sections: svip_7, dvip_7, or
 * wealexp_10000/wealexp_5000, whose title views sit at tabTitles index 0, 1 and 2. The root view
 * stays hidden until the response arrives. onResume finds the views, starts the fetch and binds
 * listeners, so the data is fetched again every time the screen resumes, and views must be found
 * before listeners use tabTitles. Each title's right-hand text opens FamilyRewardAllMemberActivity
 * with the matching entry id as its "id" extra.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.FamilyRewardItem;
import com.cydero.m95xiu.View.FamilyRewardTitleView;
import com.cydero.m95xiu.View.HorizontalListView;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FamilyAssAdapter;
import com.cydero.m95xiu.bean.FamilyAssBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 奖励申请
 */

public class FamilyRewardAssActivity extends BaseActivity  implements View.OnClickListener {

	/**
	 * Horizontal strip of svip users; tapping one opens that user's profile.
	 */
	private HorizontalListView svipListView;
	private FamilyAssAdapter svipAdapter;
	private LinearLayout svipLayout;
	private ArrayList<FamilyAssBean.AssUser> svipUsers;
	private LinearLayout dvipLayout;
	/**
	 * Three fixed slots for dvip users, filled in list order by index.
	 */
	private FamilyRewardItem[] dvipItems;
	private LinearLayout wealthLayout;
	/**
	 * Three fixed slots for wealth users, filled the same way as dvipItems.
	 */
	private FamilyRewardItem[] wealthItems;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pageName is assigned before super.onCreate here, whereas FamilyRewardAllMemberActivity
		// assigns it after.
		pageName = "奖励分配";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_reward_apply);
		
		new TitleBar(this).setTitles("返回","奖励分配");
		Intent intent=getIntent();
		if(intent!=null){
			// Falls back to 0 when the "boxId" extra is absent.
			boxId=intent.getIntExtra("boxId", 0);
		}
		rootView=findViewById(R.id.root);
		// Kept invisible until the fetch handler shows it, which happens whatever the response
		// code.
		rootView.setVisibility(View.INVISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Views are looked up again and listeners rebound on each resume, alongside a fresh fetch.
		findViews();
		loadRewardData();
		bindClickListeners();
	}
	
	private FamilyRewardTitleView[] tabTitles;
	private View rootView;
	private int boxId;
	/**
	 * Starts empty, so a title tap before any response matches nothing and opens the member screen
	 * without an "id" extra.
	 */
	private ArrayList<FamilyAssBean> assList = new ArrayList<FamilyAssBean>();
	private List<FamilyAssBean.AssUser> wealthUsers;
	private List<FamilyAssBean.AssUser> dvipUsers;
	
	
	private void findViews(){
		
		 tabTitles = new FamilyRewardTitleView[] {
				 (FamilyRewardTitleView) findViewById(R.id.item_svip),
				 (FamilyRewardTitleView) findViewById(R.id.item_dvip),
				 (FamilyRewardTitleView) findViewById(R.id.item_wealth) 
					};
		 // svip
		svipLayout = (LinearLayout)findViewById(R.id.ll_svip);
		svipListView=(HorizontalListView) findViewById(R.id.listview);
		
		 //dvip
		dvipLayout=(LinearLayout)findViewById(R.id.ll_dvip);
		dvipItems = new FamilyRewardItem[] {
				(FamilyRewardItem) findViewById(R.id.dvip_1),
				(FamilyRewardItem) findViewById(R.id.dvip_2),
				(FamilyRewardItem) findViewById(R.id.dvip_3) };
		
		 //wealth
		wealthLayout=(LinearLayout)findViewById(R.id.ll_wealth);
		wealthItems = new FamilyRewardItem[] {
				(FamilyRewardItem) findViewById(R.id.wealth_1),
				(FamilyRewardItem) findViewById(R.id.wealth_2),
				(FamilyRewardItem) findViewById(R.id.wealth_3) };
		

	}
	
	private void bindClickListeners(){
		
		//svip
		tabTitles[0].getTv_right().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle idBundle=new Bundle();
								for(int i=0;i<assList.size();i++){
									
									// The loop keeps the last entry whose id matches; if none
									// matches, the bundle stays empty.
									if(assList.get(i).id.equals("svip_7")){
										
										idBundle.putString("id", assList.get(i).id);
									}
								}
								AndroidUtils.startActivityWithExtras(
										FamilyRewardAssActivity.this,
										FamilyRewardAllMemberActivity.class,
										idBundle);							
							}
						});
		//dvip
		tabTitles[1].getTv_right().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle idBundle=new Bundle();
						for(int i=0;i<assList.size();i++){
							
							if(assList.get(i).id.equals("dvip_7")){
								
								idBundle.putString("id", assList.get(i).id);
							}
						}
						AndroidUtils.startActivityWithExtras(
								FamilyRewardAssActivity.this,
								FamilyRewardAllMemberActivity.class,
								idBundle);							
					}
				});
		//wealth
		tabTitles[2].getTv_right().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle idBundle=new Bundle();
								for(int i=0;i<assList.size();i++){
									
									// Either wealth id counts as a match, and if both were in the
									// list the later entry wins.
									if(assList.get(i).id.equals("wealexp_10000")||assList.get(i).id.equals("wealexp_5000")){
										
										idBundle.putString("id", assList.get(i).id);
									}
								}
								AndroidUtils.startActivityWithExtras(
										FamilyRewardAssActivity.this,
										FamilyRewardAllMemberActivity.class,
										idBundle);							
							}
						});
		

		svipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The click position is used directly as the index into svipUsers.
				LiveUtil.openUserProfile(FamilyRewardAssActivity.this, svipUsers.get(position).uid);
			}
		});
	}
	
	/**
     * 获取可以分配奖励信息
     */
    private void loadRewardData(){
    	
    	ProgressDialogHelper.showProgressDialog(this, "", "获取中...", false, null);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        User user = AppPreferences.getInstance().getUser();
        params.putString("session_id", user.getuSessionId());
        params.putInt("uid", user.getuId());
        // Only the session id and user id are sent; the reply lists every reward entry.
        ApiRequest.postJson("/app/family/boxes_gift.php", params, new HttpClient.HttpListener() {
			
			@Override
			public void onHttpListener(boolean success, Object t) {
				
				handleResponse(success, (JSONObject)t);
			}

			@SuppressWarnings("unchecked")
			public void handleResponse(boolean success, JSONObject t) {
				
				ProgressDialogHelper.dismissProgressDialog();
				
				Log.i("bqt","奖励分配数据:  "+t.toString());
				if (t.optInt("code") == 1) {
					
					try {
						// The TypeToken carries the generic element type, so Gson builds
						// FamilyAssBean objects rather than plain maps; a parse failure is logged
						// and assList keeps its earlier contents.
						assList = (ArrayList<FamilyAssBean>) new com.google.gson.Gson().fromJson(t.optJSONArray("data").toString(), new com.google.gson.reflect.TypeToken<ArrayList<FamilyAssBean>>(){}.getType());
						showRewardData();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Shown after success, failure or a parse error alike.
				rootView.setVisibility(View.VISIBLE);
			}
		});
    	
    }
    
    /**
     * 显示奖励分配信息
     */
    private void showRewardData(){
    	
    	// memberType 1 selects the corner styles 1 to 3 below, and any other value selects 4 or 5.
    	int memberType = AppPreferences.getInstance().getUser().getUserFamily().getMemberType();
    
    
    	//添加数据（界面）
    	for(int i=0;i<assList.size();i++){
    		Log.i("bqt", "内容"+assList);
    		FamilyAssBean ass=assList.get(i);
    		Log.i("bqt", "id="+ass.id);
    		// Plain text for entries with no users. The builder adds the remaining count: limitNum
    		// 1, total 5 and num 3 give "每人限 1 份，共 5 份    剩余 3 份", with the 3 in white.
    		String unOpenReward="每人限 "+ass.limitNum+" 份，共 "+ass.total+" 份";
    		SpannableStringBuilder builder=buildRemainText("每人限 "+ass.limitNum+" 份，共 "+ass.total+" 份    剩余 ", ""+ass.num, " 份");
    		
    		
    		if(ass.id.equals("svip_7")){
    			Log.i("bqt", "svip_7++++++");
    			svipUsers=ass.users;
    			
    			// With users present, the section is shown and the title gets the spannable text
    			// with true. Corner style is 4 when memberType is not 1; otherwise it is 3 when
    			// num is 0 and 2 when shares remain.
    			if(svipUsers!=null&&svipUsers.size()>0){
    				
    				svipLayout.setVisibility(View.VISIBLE);
    				svipAdapter=new FamilyAssAdapter(this, svipUsers);
    				svipListView.setAdapter(svipAdapter);
    				
    				tabTitles[0].setRewardInfo(1, builder, true);
    				
                    if (memberType != 1){
                    	
                    	tabTitles[0].setCorners(4);
                    }else{
                    	if (ass.num==0){
                    		Log.i("bqt", "测试svip_7++++++3");
                    		tabTitles[0].setCorners(3);
                    	}else{
                    		Log.i("bqt", "测试svip_7++++++2");
                    		tabTitles[0].setCorners(2);
                    		
                    	}
                    }
    			
    			}else{
    				
    				// With no users, the title gets the plain text with false, and corner style is
    				// 5 when memberType is not 1 and 1 otherwise.
    				tabTitles[0].setRewardInfo(1, unOpenReward, false);
    				Log.i("bqt", "测试svip_7++++++1");
                    if (memberType != 1){
                    	
                    	tabTitles[0].setCorners(5);
                    }else{
                    	
                    	tabTitles[0].setCorners(1);
                    }
    			}
    		}else if(ass.id.equals("dvip_7")){
    			Log.i("bqt", "dvip_7++++++");
    			dvipUsers=ass.users;
    			if(dvipUsers!=null&&dvipUsers.size()>0){
    				
    				dvipLayout.setVisibility(View.VISIBLE);
    				// The j-th user goes into slot j, which is shown and given that user's data
    				// and uid.
    				for(int j = 0; j < dvipUsers.size(); j++){
    					dvipItems[j].setVisibility(View.VISIBLE);
    					dvipItems[j].setFamilyWealth(dvipUsers.get(j));
    					dvipItems[j].setToUid(dvipUsers.get(j).uid);
    				}
    				
    				tabTitles[1].setRewardInfo(2, builder, true);
    				Log.i("bqt", "dvip_7剩余数量++++++"+ass.num);
                    if (memberType != 1){
                    	
                    	tabTitles[1].setCorners(4);
                    }else{
                    	if (ass.num==0){
                    		tabTitles[1].setCorners(3);
                    	}else{
                    		tabTitles[1].setCorners(2);
                    		
                    	}
                    }
    			}else{
    				
    				tabTitles[1].setRewardInfo(2, unOpenReward, false);
                    if (memberType != 1){
                    	
                    	tabTitles[1].setCorners(5);
                    }else{
                    	
                    	tabTitles[1].setCorners(1);
                    }
    			}
    			
    		
    		}else if(ass.id.equals("wealexp_10000")||ass.id.equals("wealexp_5000")){
    			Log.i("bqt", ass.id+"++++++");
    			wealthUsers=ass.users;
						
    			// The wealth title is made visible whenever a wealth entry exists, even one with
    			// no users.
    			tabTitles[2].setVisibility(View.VISIBLE);
				if(wealthUsers!=null&&wealthUsers.size()>0){
					
					wealthLayout.setVisibility(View.VISIBLE);
					for(int j = 0; j < wealthUsers.size(); j++){
						wealthItems[j].setVisibility(View.VISIBLE);
						wealthItems[j].setFamilyWealth(wealthUsers.get(j));
						wealthItems[j].setToUid(wealthUsers.get(j).uid);
					}
					
					tabTitles[2].setRewardInfo(3, builder, true);

                    if (memberType != 1){
                    	
                    	tabTitles[2].setCorners(4);
                    }else{
                    	if (ass.num==0){
                    		tabTitles[2].setCorners(3);
                    	}else{
                    		tabTitles[2].setCorners(2);
                    		
                    	}
                    }
				}else{
					
					tabTitles[2].setRewardInfo(3, unOpenReward, false);
                    if (memberType != 1){
                    	
                    	tabTitles[2].setCorners(5);
                    }else{
                    	
                    	tabTitles[2].setCorners(1);
                    }
				}
				
				// Only the 5000 variant rewrites the title's top text; the 10000 entry keeps
				// whatever the layout already shows.
				if(ass.id.equals("wealexp_5000")){
					
					
                    tabTitles[2].getTv_reward_top().setText("财富值 5000");

				}
    		}
    		
    	}

    	
    }
	
	 /**
	  * Joins the three strings and colors only the middle one white, with the span covering its
	  * full length.
	  */
	 private SpannableStringBuilder buildRemainText(String string1,String string2,String string3){
	        SpannableStringBuilder builder=new SpannableStringBuilder(string1);
	        SpannableString span = new SpannableString(string2);
            span.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0,
                    span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span).append(string3);
	        return builder;
	    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
		
	}

}
