/*
 * Lists the accounts that have logged in on this device, lets the user switch to one, add one or
 * delete one, and keeps the list saved as JSON in shared preferences. The list is one static
 * LinkedList that the static helpers read and write, so other screens can update it without an
 * instance. Tapping a row resets the session and asks SessionManager for the chosen account's
 * session. The answer arrives in onLoginResult, is posted to the handler, and the handler either
 * refreshes the list or opens LoginActivity; row clicks stay disabled until then.
 */
package com.cydero.m95xiu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.AccountAdapter;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AccountBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.session.SessionManager;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ToolManager;

import java.util.LinkedList;

public class MyAccountsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AccountAdapter.AccountDeleteListener, SessionManager.SessionListener {
	private ListView listView;

	private AccountAdapter adapter;

	private TitleBar titleBar;

	private TextView addButton;

	private String selectedAccount;

	/**
	 * Shared by every instance and by the static helpers; loadAccounts may replace it with a new
	 * list object, so holders of the old reference stop seeing changes.
	 */
	private static LinkedList<AccountBean> accountList = new LinkedList<>();

	/**
	 * Mirrors the title button's edit state so other code can read it statically.
	 */
	public static boolean editMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "切换账户";

		setContentView(R.layout.activity_account);

		titleBar = new TitleBar(this);
		titleBar.setTitles("返回", "切换账户");
		titleBar.getRightButton().setText("编辑");
		titleBar.getRightButton().setOnClickListener(this);

		addButton = (TextView) findViewById(R.id.tv_add);
		addButton.setOnClickListener(this);

		// Calls refreshCurrentAccount, and onStart calls it again, so the current user is merged
		// into the list on both paths.
		initAccountList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshCurrentAccount();
		// Re-merges the logged-in user each time the screen becomes visible, for example after
		// returning from LoginActivity.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			// Drops the delayed dialog-dismiss message so it cannot run after the activity is
			// gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	protected void initAccountList() {
		loadAccounts();
		refreshCurrentAccount();

		listView = (ListView) findViewById(R.id.prt_list);
		adapter = new AccountAdapter(this, accountList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onAccountDelete(AccountBean bean) {
		// Removes entries whose uid matches the deleted account.
		for (int i = 0; i < accountList.size(); ++i) {
			if (accountList.get(i).uid == bean.uid) {
				accountList.remove(i);
			}
		}
		// Deleting the logged-in account closes this screen, logs out, and switches the main
		// activity to its mine tab.
		if (bean.uid == AppPreferences.getInstance().getUser().getuId()) {
			//当前登录的账户被删除
			finish();
			resetUserSession();
			AndroidUtils.showToast(this, "已注销当前账户");
			LokApp.getInstance().getMainActivity().onClick(LokApp.getInstance().getMainActivity().getMineTab());
		}
		// Persists in every case, whether or not the current account was deleted.
		saveAccounts();
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Restores row clicks that onItemClick turned off, whichever message arrives.
			listView.setOnItemClickListener(MyAccountsActivity.this);

			switch (msg.what) {
				case 1: {
					//账号切换时的回调
					if (msg.arg1 == 2) {
						//提示重新登录
						AppLog.info("dev", "登录成功后的回调++++++" + msg.arg1);
						// arg1 2 comes from a result of 2 in onLoginResult.
						AndroidUtils.showToast(MyAccountsActivity.this, "你的账号已经在别的设备上登录，请重新登录");
						SessionManager sm = new SessionManager(MyAccountsActivity.this, 1, MyAccountsActivity.this);
						// Requests a session for the account at the head of the list, which
						// addCurrentAccount keeps as the most recent login.
						sm.requestSession("" + accountList.get(0).uid, accountList.get(0).sessionId);
						ToolManager.getInstance().clearUserTools();
						Intent intent = new Intent(MyAccountsActivity.this, LoginActivity.class);
						intent.putExtra("selectAccount", selectedAccount);
						// Same request code as addAccount; onActivityResult handles both the same
						// way.
						startActivityForResult(intent, 20160);
					} else {
						//这里认为账号登录成功了
						refreshCurrentAccount();
						adapter.notifyDataSetChanged();
					}
					// The dialog is dismissed 100 ms after either branch.
					handler.sendEmptyMessageDelayed(3, 100);
				}
				break;
				case 3: {
					ProgressDialogHelper.dismissProgressDialog();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_add: {
				addAccount();
			}
			break;
			case R.id.tv_send_dynamic:
				toggleEditMode();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Blocks further taps until the handler receives the switch result.
		listView.setOnItemClickListener(null);
		ProgressDialogHelper.showProgressDialog(this, null, "切换中...", false, null);
		// Logs out the current user before the session for the tapped account is requested.
		resetUserSession();
		AccountBean bean = accountList.get(position);
		selectedAccount = bean.account;
		AppLog.info("dev", "要切换的账号" + bean.toString());
		SessionManager sessionManager = new SessionManager(this, 1, this);
		// The answer comes back through onLoginResult.
		sessionManager.requestSession("" + bean.uid, bean.sessionId);
	}

	//账号切换的回调
	@Override
	public void onLoginResult(int result) {
		// Maps result 1 to arg1 1, result 2 to arg1 2, and anything else to arg1 0; only arg1 2
		// takes the relogin path.
		if (handler != null) {
			switch (result) {
				case 1: {
					handler.sendMessage(handler.obtainMessage(1, 1, 0));
				}
				break;
				case 2: {
					handler.sendMessage(handler.obtainMessage(1, 2, 0));
				}
				break;
				default: {
					handler.sendMessage(handler.obtainMessage(1, 0, 0));
				}
				break;
			}
		}
	}

	@Override
	public void onUserInfoSaved(boolean initialized) {

	}

	//切换编辑模式
	private void toggleEditMode() {
		// 切换列表的模式
		if (titleBar.getRightButton().getText().toString().trim().equals("编辑")) {
			// The button's label doubles as the state: its text decides which way the toggle goes.
			titleBar.getRightButton().setText("完成");
			adapter.setEditMode(true);
			editMode = true;
			// 列表不可点击
			listView.setOnItemClickListener(null);
		} else if (titleBar.getRightButton().getText().toString().trim().equals("完成")) {
			titleBar.getRightButton().setText("编辑");
			adapter.setEditMode(false);
			editMode = false;
			listView.setOnItemClickListener(this);
		}
		adapter.notifyDataSetChanged();
	}

	//注销当前用户
	private void resetUserSession() {
		ToolManager.getInstance().clearUserTools();
		AppPreferences.getInstance().setLogin(false);
		AppPreferences.getInstance().logout(this);
	}

	//增加账号
	private void addAccount() {
		// The cap is 10, matching the trim in addCurrentAccount.
		if (accountList.size() == 10) {
			AndroidUtils.showToast(this, "最多只能添加10个账号哦~");
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivityForResult(intent, 20160);
		}
	}

	//从"本地"把当前所有登录过的账号读取出来
	public static LinkedList<AccountBean> loadAccounts() {
		// Uses the same file and key as saveAccounts.
		SharedPreferences sp = LokApp.getInstance().getSharedPreferences("accounts", Context.MODE_MULTI_PROCESS);
		String jsonStr = sp.getString("json", "");
		if (jsonStr != null && jsonStr != "") {
			// Replaces the static list only when something was stored; otherwise the existing list
			// is returned.
			accountList = new com.google.gson.Gson().fromJson(jsonStr, new com.google.gson.reflect.TypeToken<LinkedList<AccountBean>>() {
			}.getType());
			AppLog.info("dev", "保存的数据" + jsonStr);
		}
		return accountList;
	}

	//添加当前登录的账号到账号缓存中
	public static void addCurrentAccount(boolean isGuest) {
		User user = AppPreferences.getInstance().getUser();
		if (user != null) {
			// The new entry is marked selected, and the loop below clears the flag on every other
			// entry.
			AccountBean tempBean = new AccountBean(user.getuId(), user.getuSessionId(), user.getuNickName(), user.getuName(), user.getuAvatarUrl(), true, isGuest);
			for (int i = 0; i < accountList.size(); ++i) {
				accountList.get(i).isSelect = false;
				if (accountList.get(i).uid == tempBean.uid) {
					accountList.remove(i);
					// Steps back after a removal so the element that shifted into slot i is still
					// checked.
					i--;
				}
			}
			// Newest login goes first; with 10 other accounts the list reaches 11 and the last one
			// is dropped, while re-adding an existing uid keeps the size unchanged.
			accountList.addFirst(tempBean);
			//最多保留10个账号
			if (accountList.size() > 10) {
				accountList.remove(accountList.size() - 1);
			}
			AppLog.info("dev", "当前登录的账户========" + tempBean.toString());
			AppLog.info("dev", "集合中的内容========" + accountList.toString());
		}
		//每次重新添加账号，保存下列表到本地
		saveAccounts();
	}

	//刷新账号缓存数据
	public static void refreshCurrentAccount() {
		User user = AppPreferences.getInstance().getUser();
		if (user != null) {
			int registerType = user.getuRegisterType();
			// Register types 2, 3, 5, 7 and 8 are saved as guest accounts and all others as normal
			// accounts.
			if (registerType == 5 ||
					registerType == 7 ||
					registerType == 8 ||
					registerType == 2 ||
					registerType == 3) {
				addCurrentAccount(true);
			} else {
				addCurrentAccount(false);
			}
		}
	}

	//保存当前所有账号到本地
	public static void saveAccounts() {
		SharedPreferences sp = LokApp.getInstance().getSharedPreferences("accounts", Context.MODE_MULTI_PROCESS);
		String json = new com.google.gson.Gson().toJson(accountList);
		if (json != null) {
			// commit writes synchronously, so the JSON is on disk before the method returns.
			sp.edit().putString("json", json).commit();
		}
		Log.i("dev", "要保持的数据========" + json);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("dev", "1111=" + accountList.toString());

		//重新创建适配器刷新列表
		adapter = new AccountAdapter(this, accountList);
		// A new adapter binds to whatever list accountList now refers to, which may be a new
		// object if loadAccounts has run.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
}
