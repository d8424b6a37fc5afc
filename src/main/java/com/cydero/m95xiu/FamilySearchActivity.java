/*
 * Runs a family search: the trimmed text from the input box is posted to the family search
 * endpoint, and the returned "familyInfo" array is parsed into the shared families list that the
 * list adapter displays. A search starts from the search button or from the Enter key being
 * released. Each request hides the keyboard and shows a progress dialog, which the response
 * handler closes. The handler then does one of three things: it refreshes the list, shows the
 * "nothing found" guide through LoadingGuideHelper, or shows an error toast. Tapping a row opens
 * FamilyDetailActivity with that family's id.
 */
package com.cydero.m95xiu;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.FamilyListAdapter;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilySearchActivity extends BaseActivity implements OnClickListener {
	
	private TextView						backView;		// 返回
	private TextView						searchView;		// 搜索
	private EditText						searchInput;	// 输入
	private ImageView						cleanView;		// 清空
	private ListView						listView;
	/**
	 * The adapter holds this same list instance, so search() changes its contents in place and
	 * never replaces it.
	 */
	private List<FamilyBean> 		families;		// 群组
	private FamilyListAdapter 					adapter;
	private InputMethodManager 						inputMethodManager;
	private RelativeLayout					contentLayout;	// 布局
	/**
	 * Switches between the normal list and a "nothing found" guide whose text is set in search().
	 */
	private	LoadingGuideHelper 				loadingHelper;	// 搜索为空时的提示
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pageName is set before initViews, so it is already in place when the views are built.
		pageName = "搜索帮会";
		initViews();
	}
	
	
	private void initViews() {
		setContentView(R.layout.activity_family_search);
		
		inputMethodManager =(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		loadingHelper = new LoadingGuideHelper(this);
		loadingHelper.setLoaded(false); // 默认显示正常页面
		
		listView = (ListView)findViewById(R.id.lv_group);
		searchView = (TextView)findViewById(R.id.tv_search);
		searchInput = (EditText)findViewById(R.id.et_search);
		backView = (TextView)findViewById(R.id.tv_back);
		cleanView = (ImageView)findViewById(R.id.iv_clean_search);
		contentLayout = (RelativeLayout)findViewById(R.id.rl_contnet);
		// search() replaces this translucent black background with white only when the array is
		// missing or empty, and nothing in this class sets it back.
		contentLayout.setBackgroundColor(getResources().getColor(R.color.black_alph60));
		
		families = new ArrayList<FamilyBean>();
		// Built over the empty list; rows show up only after search() fills the list and calls
		// notifyDataSetChanged.
		adapter = new FamilyListAdapter(this, families,true);
		listView.setAdapter(adapter);
		
		searchView.setOnClickListener(this);
		backView.setOnClickListener(this);
		cleanView.setOnClickListener(this);
		
		searchInput.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter produces both a down and an up event, and only the up event searches, so
				// one key press sends one request. Returning false lets the EditText still handle
				// the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) // 键盘松开
					{
						search();
					}
				}
				return false;
			}
		});
		
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int  position, long id) {
				/* 跳转到帮会详情 */
				if (!families.isEmpty() && families != null && !families.equals("") && families.get(position)!=null) {
					// The row position indexes families directly, because this plain ListView has
					// no header row.
					Bundle bundle = new Bundle();
					bundle.putString("family_id", families.get(position).getId());
					AndroidUtils.startActivityWithExtras(FamilySearchActivity.this, FamilyDetailActivity.class, bundle);
				}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_clean_search:
			// After clearing the text, the keyboard is shown again so the user can type a new name
			// straight away.
			searchInput.setText("");
			inputMethodManager.showSoftInput(searchInput, 0);
			break;
		case R.id.tv_search:
			search();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onPause() {
		// Hides the keyboard when the page loses focus, so it does not stay open over the next
		// screen.
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		super.onPause();
	}
	
	
	/**
	 * 帮会搜索列表获取
	 */
	private void search() {
		
		// Trimming makes input that is only whitespace count as empty, so no request is sent for
		// it.
		String key = searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(key)) {
			AndroidUtils.showToast(this, "请输入帮会名称");
			return;
		}
		
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		ProgressDialogHelper.showProgressDialog(FamilySearchActivity.this, "", "搜索中...", false, null);
		
		RequestParams params = new RequestParams();
		// The uid and session_id come from the stored logged-in user and go with every search.
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		params.putString("name", key);
		
		ApiRequest.postJson("/app/family/familysearch.php", params,new HttpListener() {

			@Override
			public void onHttpListener(boolean isSuccess, Object obj) {
				onResponse(isSuccess, (JSONObject) obj);
			}

			public void onResponse(boolean isSuccess, JSONObject obj) {
				// The dialog is dismissed first, so it closes whatever the outcome.
				ProgressDialogHelper.dismissProgressDialog();
				Log.i("yxh", "group search>>>" + obj.toString());
				if (isSuccess  && obj != null) {
					JSONArray array = obj.optJSONArray("familyInfo");
					
					// The old results are cleared only when a non-empty array arrives; if the
					// array is missing or empty, the old entries stay in the list but the list is
					// hidden.
					if (array != null && array.length() > 0) {
						families.clear();
						for (int i = 0; i < array.length(); i++) {
							FamilyBean bean = FamilyBean.parseFromJson(array.optJSONObject(i));
							if (bean != null)
								families.add(bean);
						}
						
						// If every entry fails to parse (parseFromJson returns null), families
						// ends up empty after the clear, and the "nothing found" guide is shown.
						if (families.size() > 0 && adapter != null) {
							
							loadingHelper.setLoaded(false);
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							
						} else {
							
							loadingHelper.setLoaded(true);
							loadingHelper.getGuideText().setText("啊哦~没搜到呢~\n试试其他关键字吧~"); // 显示搜索为空
						}
					} else {
						
						// With no array or an empty one, the background turns white, the list is
						// hidden and the guide text is shown.
						contentLayout.setBackgroundColor(getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
						listView.setVisibility(View.GONE);
						loadingHelper.setLoaded(true);
						loadingHelper.getGuideText().setText("啊哦~没搜到呢~\n试试其他关键字吧~"); // 显示数据获取为空
					}
				} else {
					
					// Covers a failed request and a null response.
					AndroidUtils.showToast(FamilySearchActivity.this, R.string.unknow_err);
				}
			}
		});
	}
}
