/*
 * Screen for searching and opening special ID numbers, built on two grids of numbers fetched from
 * the server. refreshState reads the stored user, shows one ID tip based on its flags, and
 * requests both lists with action 1. The two grid refresh clicks request a single list with action
 * 2, and the type field decides which grid receives the reply. A search sends the typed number,
 * keeps the reply in searchedItem, and showSearchResult switches the visible tip by the returned
 * result code. Buy dialogs report back through onResponse, which reruns refreshState.
 */
package com.cydero.m95xiu.activity.goodnumber;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.GoodNumberDialog;
import com.cydero.m95xiu.View.KindlyTipDialog;
import com.cydero.m95xiu.View.NestedGridView;
import com.cydero.m95xiu.View.ShowGoodNumberView;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.goodnumber.GoodNumberAdapter;
import com.cydero.m95xiu.bean.GoodNumberItemBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the six views wired in bindClicks. It is also the ResponseCallback
 * handed to GoodNumberDialog, so a successful purchase flows back into onResponse.
 */
public class GoodNumberActivity extends BaseActivity implements View.OnClickListener,ResponseCallback {

	private ImageView bannerView;//头部banner广告
	private EditText searchInput;//搜索框
	private ImageView searchButton;//搜索按钮
	private LinearLayout oneTwoLayout;//控制整个1、2位靓号的显示
	private LinearLayout threeFourContainer;//控制整个3、4位靓号的显示
	private LinearLayout tip1Layout;
	private Button openButton;//开通按钮
	private LinearLayout tip2Layout;//我的ID号为xxxxxx
	private LinearLayout tip3Layout;//该靓号已被开通
	private TextView searchTip1;//显示未开通文案
	private TextView searchTip2;//显示我的ID号
	private TextView searchTip4;//显示不可开通
	private TextView searchTip5;//显示结果tip
	private GoodNumberAdapter adapter1;
	private GoodNumberAdapter adapter2;
	/**
	 * Result of the latest search, created on the first successful search and overwritten in place
	 * afterwards. While it is null, bt_search_bug does nothing.
	 */
	private GoodNumberItemBean searchedItem;
	/**
	 * These are the list objects given to the adapters in initAdapters. Responses clear and refill
	 * them in place and then notify the matching adapter.
	 */
	private List<GoodNumberItemBean> list1;
	private List<GoodNumberItemBean> list2;
	private Button searchBugButton;//搜索中心开通按钮
	private NestedGridView numberGrid1;
	private NestedGridView numberGrid2;
	private RelativeLayout swiftLayout1;
	private RelativeLayout swiftLayout2;
	private ShowGoodNumberView showNumberView;
	private KindlyTipDialog numberDialog;
	private TextView overNums;
	private RelativeLayout noeTwoLayout;
	private RelativeLayout threeFourLayout;
	private RelativeLayout button1Layout;
	private RelativeLayout button2Layout;

	/**
	 * Holds "1" or "2", set just before loadNumbers(2, ...). The response reads this field when it
	 * arrives, not the value sent, so replies to two quick refresh clicks both go to the grid of
	 * the later click.
	 */
	private String type="";

	private GoodNumberDialog buyDialog;
	/**
	 * Snapshot from AppPreferences taken in refreshState. onClick and showSearchResult read its
	 * sid, and loadNumbers reads its uid and session, so refreshState must run first; onCreate
	 * ensures this.
	 */
	private User user;
	/**
	 * When this is "1", refreshState shows tip2Layout, and bt_search_bug opens KindlyTipDialog
	 * instead of the buy dialog.
	 */
	private String isLiang;
	/**
	 * Filled only by a successful action 1 response, and copied into the bean that bt_open shows.
	 * It stays null until that first load succeeds.
	 */
	private String openupPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_number_layout);
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitles("返回", "靓号贵族");
		initViews();
		bindClicks();
		initAdapters();
	}
	private void initViews() {
		bannerView=(ImageView) findViewById(R.id.iv_banner);
		searchInput=(EditText) findViewById(R.id.et_search_number);
		searchButton=(ImageView) findViewById(R.id.iv_search);
		searchTip1=(TextView) findViewById(R.id.search_tip1);
		tip1Layout=(LinearLayout) findViewById(R.id.ll_tip1);
		openButton=(Button) findViewById(R.id.bt_open);
		tip2Layout=(LinearLayout) findViewById(R.id.ll_tip2);
		searchTip2=(TextView) findViewById(R.id.search_tip2);
		searchTip4=(TextView) findViewById(R.id.search_tip4);
		tip3Layout=(LinearLayout) findViewById(R.id.ll_tip3);
		searchBugButton=(Button) findViewById(R.id.bt_search_bug);
		numberGrid1=(NestedGridView) findViewById(R.id.gv_good_number1);
		swiftLayout1=(RelativeLayout) findViewById(R.id.rl_swift1);
		numberGrid2=(NestedGridView) findViewById(R.id.gv_good_number2);
		swiftLayout2=(RelativeLayout) findViewById(R.id.rl_swift2);
		searchTip5=(TextView) findViewById(R.id.search_tip5);
		showNumberView=(ShowGoodNumberView) findViewById(R.id.show_number);
		overNums=(TextView) findViewById(R.id.over_nums);
		noeTwoLayout=(RelativeLayout) findViewById(R.id.rl_noe_two);
		threeFourLayout=(RelativeLayout) findViewById(R.id.rl_three_four);
		button1Layout=(RelativeLayout) findViewById(R.id.rl_button1);
		button2Layout=(RelativeLayout) findViewById(R.id.rl_button2);
		oneTwoLayout=(LinearLayout) findViewById(R.id.ll_one_two);
		threeFourContainer=(LinearLayout) findViewById(R.id.ll_three_four);
	}
	private void bindClicks() {
		swiftLayout1.setOnClickListener(this);
		swiftLayout2.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchBugButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		bannerView.setOnClickListener(this);
	}
	private void initAdapters() {
		//初始化数据数组
		list1=new ArrayList<GoodNumberItemBean>();
		list2=new ArrayList<GoodNumberItemBean>();
		//初始化适配器
		adapter1=new GoodNumberAdapter<GoodNumberItemBean>(this, list1);
		adapter2=new GoodNumberAdapter<GoodNumberItemBean>(this, list2);
		//设置数据适配器
		numberGrid1.setAdapter(adapter1);
		numberGrid2.setAdapter(adapter2);

		refreshState();
	}

	/**
	 * First hides all tips, then shows exactly one, chosen from is_liang and then openup_liang.
	 * For example, with is_liang "0", openup_liang "1" and sid 12345, tip1Layout becomes visible
	 * with searchTip2 reading "您当前的ID号是12345". It always ends with a full reload (action 1, empty
	 * type).
	 */
	private void refreshState(){
		searchTip1.setVisibility(View.GONE);
		tip2Layout.setVisibility(View.GONE);
		tip1Layout.setVisibility(View.GONE);
		tip3Layout.setVisibility(View.GONE);
		searchTip4.setVisibility(View.GONE);

		user= AppPreferences.getInstance().getUser();
		isLiang=user.getIs_liang();
		String openupLiang=user.getOpenup_liang();

		if (isLiang.equals("1")){
			overNums.setVisibility(View.GONE);
			searchTip1.setVisibility(View.GONE);
			tip1Layout.setVisibility(View.GONE);
			tip2Layout.setVisibility(View.VISIBLE);
			showNumberView.setNumber(Integer.toString(user.getSid()));
		}else {
			if (openupLiang.equals("1")){
				overNums.setVisibility(View.GONE);
				searchTip1.setVisibility(View.GONE);
				tip2Layout.setVisibility(View.GONE);
				tip1Layout.setVisibility(View.VISIBLE);
				searchTip2.setText("您当前的ID号是"+Integer.toString(user.getSid()));
			}else {
				overNums.setVisibility(View.GONE);
				tip2Layout.setVisibility(View.GONE);
				tip1Layout.setVisibility(View.GONE);
				searchTip1.setVisibility(View.VISIBLE);
				searchTip1.setText("您当前的ID号是"+Integer.toString(user.getSid()));
			}
		}
		loadNumbers(1,"");
	}

	/**
	 * Action 1 reads three keys: liangnum12 and liangnum34 for both grids, and openup_price. Any
	 * other action reads a single array under liangnum. uid and session_id come from the cached
	 * user field.
	 */
	private void loadNumbers(final int action,final String typeValue){
		//调用接口得到列表数据
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putInt("action", action);
		params.putString("type",typeValue);
		params.putInt("uid",user.getuId());
		params.putString("session_id",user.getuSessionId());
		AppLog.info("ffff","buy goods params "+params.toString());

		ApiRequest.getJson("/app/liang/liangnum_index.php", params,
				new HttpClient.HttpListener() {
					@Override
					public void onHttpListener(boolean isSuccess, Object json) {
						handleResponse(isSuccess, (JSONObject) json);
					}

					public void handleResponse(boolean isSuccess, JSONObject json) {
						Log.i("dev", "asyncGetHeadlineGift RC :" + json.toString());
						try {
							if (isSuccess) {
								if (action==1){
									String json12=json.getString("liangnum12");
									String json34=json.getString("liangnum34");
									openupPrice=json.getString("openup_price");

									// Built in the first-list branch and applied to
									// threeFourContainer in both of its branches. The second
									// section therefore gets a top margin of 0 when the first list
									// is "[]" and 10 otherwise.
									LinearLayout.LayoutParams params;
									if (json12.equals("[]")||json12==null){
										params=new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										params.topMargin=0;
										oneTwoLayout.setVisibility(View.GONE);
										noeTwoLayout.setVisibility(View.VISIBLE);
										numberGrid1.setVisibility(View.GONE);
										button1Layout.setVisibility(View.GONE);
									}else {
										params=new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										params.topMargin=10;
										oneTwoLayout.setVisibility(View.VISIBLE);
										numberGrid1.setVisibility(View.VISIBLE);
										button1Layout.setVisibility(View.VISIBLE);
										noeTwoLayout.setVisibility(View.GONE);
										Type type = new TypeToken<List<GoodNumberItemBean>>() {
										}.getType();
										List<GoodNumberItemBean> items = new Gson().fromJson(json12, type);
										// If the array parses to null or empty, list1 and the grid
										// keep their previous contents.
										if (items != null && items.size() > 0) {
											if (list1 != null && list1.size() > 0) {
												list1.clear();
											}
											list1.addAll(items);
											adapter1.notifyDataSetChanged();
										}

									}

									if (json34.equals("[]")||json34==null){
										threeFourContainer.setLayoutParams(params);
										threeFourContainer.setVisibility(View.GONE);
										threeFourLayout.setVisibility(View.VISIBLE);
										numberGrid2.setVisibility(View.GONE);
										button2Layout.setVisibility(View.GONE);
									}else {
										//解析数据
										threeFourContainer.setLayoutParams(params);
										threeFourContainer.setVisibility(View.VISIBLE);
										numberGrid2.setVisibility(View.VISIBLE);
										button2Layout.setVisibility(View.VISIBLE);
										threeFourLayout.setVisibility(View.GONE);
										Type type = new TypeToken<List<GoodNumberItemBean>>() {
										}.getType();
										List<GoodNumberItemBean> items = new Gson().fromJson(json34, type);
										if (items != null && items.size() > 0) {
											if (list2 != null && list2.size() > 0) {
												list2.clear();
											}
											list2.addAll(items);
											adapter2.notifyDataSetChanged();
										}
									}
								}else {
									String jsonArr=json.getString("liangnum");
									// An empty array leaves both grids unchanged.
									if (jsonArr.equals("[]")||jsonArr==null){

									}else {
										//解析数据
										Type type = new TypeToken<List<GoodNumberItemBean>>() {
										}.getType();
										List<GoodNumberItemBean> items = new Gson().fromJson(jsonArr, type);
										if (items != null && items.size() > 0) {
											// Only "1" targets the first grid; any other value,
											// including the initial "", refills list2.
											if (GoodNumberActivity.this.type.equals("1")) {
												list1.clear();
												list1.addAll(items);
												adapter1.notifyDataSetChanged();
											} else {
												list2.clear();
												list2.addAll(items);
												adapter2.notifyDataSetChanged();
											}
										}
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Both refresh areas reuse loadNumbers with action 2, and both open
		// paths share one lazily created buyDialog.
		switch (v.getId()) {
			case R.id.iv_banner://跳转靓号特权页
				AndroidUtils.startActivityWithExtras(this,PrivilegeActivity.class,null);
				break;
			case R.id.iv_search://搜索数字按钮
				String trimString=searchInput.getText().toString().trim();
				if (!TextUtils.isEmpty(trimString)){
					int strLength=trimString.length();
					// After trimming, 1 to 4 characters are searched; "8888" is sent, while
					// "12345" only shows overNums and a toast, with no request.
					if (strLength<5){
						overNums.setVisibility(View.GONE);
						searchNumber(trimString);
					}else {
						searchTip1.setVisibility(View.GONE);
						tip2Layout.setVisibility(View.GONE);
						tip3Layout.setVisibility(View.GONE);
						searchTip4.setVisibility(View.GONE);
						tip1Layout.setVisibility(View.GONE);
						overNums.setVisibility(View.VISIBLE);
						overNums.setText("还没有开放四位数以上的靓号~");
						AndroidUtils.showToast(this,"还没有开放四位数以上的靓号~");
					}
				}else {
					AndroidUtils.showToast(this,"请输入心仪靓号!");
				}

				break;
			case R.id.rl_swift1://刷新1、2位靓号列表

				type="1";
				loadNumbers(2,type);

				break;
			case R.id.bt_open://开通
				// Opening uses the user's own sid as the number, the price from the last action 1
				// load, and isBuy "2". The dialog is created once and reused, with this activity
				// as its listener.
				GoodNumberItemBean openBean=new GoodNumberItemBean();
				if (buyDialog==null){
					buyDialog=new GoodNumberDialog(GoodNumberActivity.this);
				}
				openBean.price=openupPrice;
				openBean.isBuy=Integer.toString(2);
				openBean.num=Integer.toString(user.getSid());
				buyDialog.bindGoodNumber(openBean);
				buyDialog.setListener(this);
				buyDialog.show();
				break;
			case R.id.bt_search_bug:
				// Needs a prior successful search; before one, this click does nothing.
				if (searchedItem!=null){
					if (isLiang.equals("1")){
						if (numberDialog==null){
							numberDialog=new KindlyTipDialog(GoodNumberActivity.this);
						}
						numberDialog.setGoodNumber(searchedItem);
						numberDialog.show();
					}else {
						if (buyDialog==null){
							buyDialog=new GoodNumberDialog(GoodNumberActivity.this);
						}
						buyDialog.bindGoodNumber(searchedItem);
						buyDialog.setListener(this);
						buyDialog.show();
					}
				}
				break;
			case R.id.rl_swift2://刷新3、4位靓号列表
				type="2";
				loadNumbers(2,type);
				break;
			default:
				break;
		}
	}
	//查找单个靓号是否可开通
	private void searchNumber(final String numbersString){
		//请求网络进行数据交互
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putString("uid", Integer.toString(AppPreferences.getInstance().getUser().getuId()));
		params.putString("liangnum",numbersString);

		ApiRequest.getJson("/app/liang/liangnum_search.php", params,
				new HttpClient.HttpListener() {
					@Override
					public void onHttpListener(boolean isSuccess, Object json) {
						handleResponse(isSuccess, (JSONObject) json);
					}

					public void handleResponse(boolean isSuccess, JSONObject json) {
						Log.i("dev", "asyncGetHeadlineGift RC :" + json.toString());
						try {
							if (isSuccess) {
								String isBuy=json.getString("result");
								String msg=json.getString("msg");
								String searchPrice="";
								if (isBuy.equals("3")){

								}else {
									searchPrice=json.getString("price");
								}
								if (searchedItem==null){
									searchedItem=new GoodNumberItemBean();
								}
								searchedItem.num=numbersString;
								searchedItem.price=searchPrice;
								searchedItem.isBuy=isBuy;

								showSearchResult(isBuy,searchPrice,msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Each handled code hides the other tips and shows one: "1" shows tip3Layout with msg, "2"
	 * shows tip1Layout with the user's ID, and "3" shows searchTip4 with msg. "0" and any unknown
	 * code leave the screen unchanged.
	 */
	private void showSearchResult(String isBuyed,String price,String msg){
		switch (isBuyed) {
			case "0":
				break;
			case "1":
				overNums.setVisibility(View.GONE);
				searchTip1.setVisibility(View.GONE);
				tip2Layout.setVisibility(View.GONE);
				tip1Layout.setVisibility(View.GONE);
				searchTip4.setVisibility(View.GONE);

				tip3Layout.setVisibility(View.VISIBLE);
				searchTip5.setText(msg);
				break;
			case "2":
				overNums.setVisibility(View.GONE);
				searchTip1.setVisibility(View.GONE);
				tip2Layout.setVisibility(View.GONE);
				tip3Layout.setVisibility(View.GONE);
				searchTip4.setVisibility(View.GONE);

				tip1Layout.setVisibility(View.VISIBLE);
				searchTip2.setText("您当前的ID号是"+Integer.toString(user.getSid()));
				break;
			case "3":
				overNums.setVisibility(View.GONE);
				searchTip1.setVisibility(View.GONE);
				tip2Layout.setVisibility(View.GONE);
				tip1Layout.setVisibility(View.GONE);
				tip3Layout.setVisibility(View.GONE);
				searchTip4.setVisibility(View.VISIBLE);
				searchTip4.setText(msg);
				break;
		}
	}

	@Override
	public void onResponse(boolean boo, String msg, Object obj) {
		if (boo == true){
			refreshState();
		}
	}

}
