/*
 * Lists pending requests to join the current user's family, lets the user approve or reject each
 * one, and can wipe them all at once. The pull-to-refresh list and the adapter share the inherited
 * items list. loadData and loadMore both go through loadJoinRequests, which pages by pageIndex. A
 * row's decision arrives through onApplyResult and is sent by dealJoinRequest. The clear icon
 * opens a popup, then a confirm dialog, then clearAllJoinRequests. Every request sends the uid,
 * session id and family id read from AppPreferences, and each result path that changes the list
 * ends in showEmptyState, which also shows or hides the clear icon.
 */
package com.cydero.m95xiu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.View.TwoButtonDialog;
import com.cydero.m95xiu.adapter.FamilyApplyAdapter;
import com.cydero.m95xiu.adapter.FamilyApplyAdapter.ApplyListener;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请管理页面
 */
public class FamilyApplyManageActivity extends BaseListPullRefreshActivity<BaseUserBean> implements OnClickListener, ApplyListener{


	/**
	 * Next page to request, where 1 is the first page. It is reset to 1 on refresh and grows by
	 * one after each successful list response, so a refresh followed by one load-more sends 1 then
	 * 2 and leaves it at 3.
	 */
	private int pageIndex = 1;
	/**
	 * Built in initViews over the same items list this class edits, so each change to items is
	 * followed by notifyDataSetChanged.
	 */
	private FamilyApplyAdapter adapter;
	//清空按钮
	private ImageView clearIcon;
	//清空操作按钮
	private PopupWindow clearMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "申请管理";
		initList();
	}


	@Override
	protected void initViews() {
		setContentView(R.layout.activity_family_apply);

		TitleBar title = new TitleBar(this);
		title.setTitles("帮会详情", "申请信息");
		title.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shown only while items holds at least one request; showEmptyState toggles it after every
		// list change.
		clearIcon = (ImageView)findViewById(R.id.iv_clear);
		clearIcon.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.lv_apply);

		listView.setOnRefreshListener(this);
		// Mode BOTH enables both pull-down and pull-up gestures, and both report to this activity
		// as the refresh listener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new FamilyApplyAdapter(this, items);
		adapter.setApplyListener(this);
		listView.setAdapter(adapter);


		loadingView = new LoadingGuideHelper(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// List positions include header views, so the header count is subtracted to
					// index into items. Any exception, such as a tap on a header giving a negative
					// index, is swallowed and the tap does nothing.
					LiveUtil.openUserProfile(FamilyApplyManageActivity.this, items.get(position-listView.getRefreshableView().getHeaderViewsCount()).anchorId);
				} catch (Exception e) {
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		// Two sources reach this listener: the clear icon, and the clear entry inside the popup,
		// whose listener showClearMenu also points here.
		switch(v.getId()){
		case R.id.iv_clear:
			showClearMenu(clearIcon);
			break;

		case R.id.fl_clear_menu:
			showClearConfirm();
			break;
		}
	}


	/**
	 * 弹出清理菜单
	 */
	private void showClearMenu(View anchor) {
		View rootView = LayoutInflater.from(this).inflate(R.layout.item_famil_apply_pop,
				null);
		FrameLayout menu = (FrameLayout)rootView.findViewById(R.id.fl_clear_menu);
		menu.setOnClickListener(this);
		// A new popup is built on every tap and kept in clearMenu, which the dialog and the
		// response callback use later to dismiss it.
		clearMenu = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		clearMenu.setContentView(rootView);
		// Focusable lets the popup's content receive key events, and the transparent background
		// together with outside-touchable lets a tap outside close the popup.
		clearMenu.setFocusable(true);
		clearMenu.setOutsideTouchable(true);
		clearMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		clearMenu.getContentView().setClickable(true);
		// Back closes only the popup and consumes the key; any other key falls through.
		clearMenu.getContentView().setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK
						&& clearMenu != null
						&& clearMenu.isShowing()){
					clearMenu.dismiss();
					return true;
				}
				return false;
			}
		});
		// Drops the popup below the anchor, shifted 6 dp downward.
		clearMenu.showAsDropDown(anchor, 0, AndroidUtils.dpToPx(6));
	}

	/**
	 * 展示清理确认
	 */
	private void showClearConfirm(){
		TwoButtonDialog clearDialog = new TwoButtonDialog(this){
			@Override
			public void onCancel(View v) {
				// Cancel closes the dialog and the popup behind it. Confirm leaves the popup open
				// until the clear response arrives, where it is dismissed.
				dismiss();
				if(clearMenu != null && clearMenu.isShowing()){
					clearMenu.dismiss();
				}
			}

			@Override
			public void onConfirm(View v) {
				clearAllJoinRequests();
				dismiss();
			}
		};
		clearDialog.getContentView().setText("确认清空申请记录？");
		clearDialog.show();
	}

	/**
	 * 清空所有申请记录
	 */
	private void clearAllJoinRequests(){
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		params.putString("family_id", AppPreferences.getInstance().getUser().getUserFamily().getId());
		ApiRequest.postJson("/app/family/clearalljoinnews.php", params, new HttpClient.HttpListener() {
			@Override
			public void onHttpListener(boolean success, Object result) {
				handleResponse(success, (JSONObject)result);
			}

			public void handleResponse(boolean success, JSONObject result) {
				Log.i("-dbg", "=====点击清空申请记录后返回的数据：" + result.toString());
				if (success) {
					// Only result 1 counts as success, and a missing field reads as -1. On success
					// the list is emptied locally, without reloading from the server.
					if (result.optInt("result", -1) == 1) {
						AndroidUtils.showToast(FamilyApplyManageActivity.this, "清理成功");
						items.clear();
						adapter.notifyDataSetChanged();
						showEmptyState(items);
					}else{
						// Shows the server's msg when present, otherwise a default failure text.
						String msg = result.optString("msg", "清理失败");
						AndroidUtils.showToast(FamilyApplyManageActivity.this, msg);
					}
				}else{
					AndroidUtils.showToast(FamilyApplyManageActivity.this, "网络错误");
				}
				// Runs for every outcome, so the popup closes whether or not the clear worked.
				if (clearMenu != null && clearMenu.isShowing()) {
					clearMenu.dismiss();
				}
			}
		});
	}

	/**
	 * 帮会加入申请列表
	 */
	private void loadJoinRequests(final boolean isRefresh){
		// Only a refresh restarts paging; load-more keeps the current pageIndex.
		if(isRefresh){
			pageIndex = 1;
		}
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		params.putString("family_id", AppPreferences.getInstance().getUser().getUserFamily().getId());
		params.putString("page_index", ""+pageIndex);
		ApiRequest.postJson("/app/family/familygangjoin_list.php", params, new HttpClient.HttpListener() {

			@Override
			public void onHttpListener(boolean isSuccessed, Object result) {
				handleResponse(isSuccessed, (JSONObject) result);
			}

			public void handleResponse(boolean success, JSONObject result) {
				Log.i("-dbg", "申请加入帮会列表返回数据：" + result.toString());
				if (success) {
					if (result.optInt("result", -1) == 1) {
						JSONArray familyJoinJrr = result.optJSONArray("family_join_list");
						// The first page replaces the list, so an empty refresh empties it.
						if (pageIndex == 1) {
							items.clear();
						}
						if (familyJoinJrr != null && familyJoinJrr.length() != 0) {
							for (int i = 0; i < familyJoinJrr.length(); i++) {
								BaseUserBean bean = new BaseUserBean(familyJoinJrr.optJSONObject(i));
								items.add(bean);
							}
						}
						// pageIndex is read here in the callback, not captured when the request
						// was sent, and it grows only on result 1. A failed load-more leaves it
						// unchanged, so the next pull asks for the same page again.
						pageIndex += 1;
					}else{
						AndroidUtils.showToast(FamilyApplyManageActivity.this, "数据获取失败");
					}
				}else{
					AndroidUtils.showToast(FamilyApplyManageActivity.this, "网络错误");
				}
				// Always ends the pull animation, even on failure, then redraws the list and
				// updates the empty view and clear icon.
				listView.onRefreshComplete();
				adapter.notifyDataSetChanged();
				showEmptyState(items);
			}
		});
	}

	/**
	 * 处理帮会申请
	 */
	private void dealJoinRequest(final int status, final BaseUserBean user){

		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		params.putString("family_id", AppPreferences.getInstance().getUser().getUserFamily().getId());
		// The applicant is identified by the row's anchorId, the same value used to open the
		// profile on tap.
		params.putString("fm_uid", ""+user.anchorId);
		params.putString("status", ""+status);
		ApiRequest.postJson("/app/family/familygangjoin_deal.php", params, new HttpClient.HttpListener() {
			@Override
			public void onHttpListener(boolean success,
					Object result) {
				handleResponse(success, (JSONObject)result);
			}
			public void handleResponse(boolean success, JSONObject result) {
				Log.i("-dbg", "=====点击同意或拒绝后返回的数据：" + result.toString());
				if (success) {
					if (result.optInt("result", -1) == 1) {
						if(items != null){
							// List.remove(Object) drops the first element equal to user, so the
							// handled request disappears without a reload.
							items.remove(user);
						}
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						showEmptyState(items);
						// Status 1 shows the agreed toast, and any other value shows the rejected
						// toast.
						if(status == 1){
							AndroidUtils.showToast(FamilyApplyManageActivity.this, "已同意");
						}else{
							AndroidUtils.showToast(FamilyApplyManageActivity.this, "已拒绝");
						}
					}else{
						String msg = result.optString("msg", "操作失败");
						AndroidUtils.showToast(FamilyApplyManageActivity.this, msg);
					}
				}else {
					AndroidUtils.showToast(FamilyApplyManageActivity.this, R.string.unknow_err);
				}
			}
		});
	}


	@Override
	protected void loadData() {
		// A refresh restarts at page 1, while loadMore continues from the current pageIndex.
		loadJoinRequests(true);
	}

	@Override
	protected void loadMore() {
		loadJoinRequests(false);
	}


	@Override
	protected void showEmptyState(List<BaseUserBean> data) {
		super.showEmptyState(data);
		// Tests the items field rather than the data argument. INVISIBLE rather than GONE keeps
		// the icon's space in the layout.
		if(items != null && items.size() >0){
			clearIcon.setVisibility(View.VISIBLE);
		}else{
			clearIcon.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onApplyResult(int status, BaseUserBean user) {
		// A null user from the adapter is ignored and no request is sent.
		if (user != null) {
			dealJoinRequest(status, user);
		}
	}

}
