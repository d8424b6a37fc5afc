/*
 * Runs the settings screen. Each of the sound, mount and gift animation switches flips between 1
 * and 0, and the change is saved through AppPreferences. The screen shows login or logout and the
 * password row according to the stored account, lets VIP type 3 users toggle hidden mode through a
 * server request, and deletes files in the game directory on a pool thread. onCreate builds the
 * views before applySwitchStates reads them, and onResume refreshes login and hide state each time
 * the screen returns. When a debug file exists on external storage, diagnostic values are printed
 * on screen.
 */
package com.cydero.m95xiu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cj.lib.app.util.InstalledAppUtil;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.live.ggwebview.LiveFruitGameWebView;
import com.cydero.m95xiu.live.ggwebview.LiveGGWebView;
import com.cydero.m95xiu.live.ggwebview.NiuWebViewActivity;
import com.cydero.m95xiu.login.AccountModifyPassActivity;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppConstants;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ToolManager;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private TitleBar titleBar;
	private RelativeLayout remindLayout;
	private TextView viewSwitch;
	private Button logButton;
	private RelativeLayout modifyPassLayout;
	private ImageButton soundSwitch;
	private ImageButton carSwitch;
	private ImageButton giftSwitch;
	private RelativeLayout soundLayout;
	private RelativeLayout carLayout;
	private RelativeLayout animateLayout;
	private View line1;
	private View line2;
	private View line3;
	private ImageButton hideSwitch;
	/**
	 * Mirrors the stored audio switch so a click can flip it without rereading preferences;
	 * applySwitchStates sets it only on devices that are not low end, otherwise it keeps its
	 * default 0.
	 */
	private int soundState;//0表示关闭音效，1表示打开
	private int carAnimState;//0表示关闭坐骑特效，1表示打开
	private int siftAnimState;//0表示关闭礼物特效，1表示打开
	/**
	 * Holds the "mine" extra, or null when it is absent; finish reads it to decide whether to
	 * switch the main activity to the mine tab.
	 */
	private String source;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * the cache-clean worker can post here to dismiss the dialog and show the toast; the message
	 * content is ignored.
	 */
	private Handler cleanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgressDialog();
			AndroidUtils.showToast(SettingActivity.this, "清理完成", Toast.LENGTH_SHORT);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "设置";
		// initViews must come first because applySwitchStates, and later refreshState, use the
		// views it looks up.
		initViews();
		applySwitchStates();
		Intent intent = getIntent();
		if (intent != null) {
			source = intent.getStringExtra("mine");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a login, logout or VIP change made in another screen updates
		// the labels and hide icon here.
		refreshState();
		showSessionInfo();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_modify_pass:
			AndroidUtils.startActivityWithExtras(this, AccountModifyPassActivity.class,
					null);
			break;
		case R.id.rl_remind:
			startActivity(new Intent(this,RemindTimeActivity.class));
			break;
		case R.id.btn_off_sound:
			// Each switch case updates the preference, the icon and the state field together, then
			// calls saveSettings to persist the new 0 or 1.
			if(soundState == 1){
				//静音
				AppPreferences.getInstance().getSettings().setSet_audio_switch(0);
				soundSwitch.setImageResource(R.drawable.off);
				soundState = 0;
			}else{
				//开启音效
				AppPreferences.getInstance().getSettings().setSet_audio_switch(1);
				soundSwitch.setImageResource(R.drawable.on);
				soundState = 1;
			}
			AppPreferences.getInstance().saveSettings();
			break;
		case R.id.btn_off_car:
			if(carAnimState == 1){
				//关闭坐骑特效
				AppPreferences.getInstance().getSettings().setSet_car_anim_switch(0);
				carSwitch.setImageResource(R.drawable.off);
				carAnimState = 0;
			}else{
				//打开坐骑特效
				AppPreferences.getInstance().getSettings().setSet_car_anim_switch(1);
				carSwitch.setImageResource(R.drawable.on);
				carAnimState = 1;
			}
			AppPreferences.getInstance().saveSettings();
			break;
		case R.id.btn_off_gift:
			if(siftAnimState == 1){
				//关闭礼物特效
				AppPreferences.getInstance().getSettings().setSet_gift_anim_switch(0);
				giftSwitch.setImageResource(R.drawable.off);
				siftAnimState = 0;
			}else{
				//打开礼物特效
				AppPreferences.getInstance().getSettings().setSet_gift_anim_switch(1);
				giftSwitch.setImageResource(R.drawable.on);
				siftAnimState = 1;
			}
			AppPreferences.getInstance().saveSettings();
			break;
		case R.id.btn_off_hide:
			// Only logged-in users get past this check; nothing else happens here for a logged-out
			// user.
			if(LiveUtil.checkLoggedIn(this)){
				//只有钻石VIP可以设置隐身
				if(AppPreferences.getInstance().getUser().getVipType()==3){	
					
					// The request asks for the opposite of the stored status: hideStatus 0 sends a
					// hide request (action 1), any other value sends unhide (action 2).
					boolean isSetHide = false;
					if(AppPreferences.getInstance().getUser().getHideStatus()== 0){
						isSetHide =true;
					}
					//拼装请求参数
					updateHideMode(isSetHide);
				}else{
					// Non-VIP users only see the locked icon and a toast; no request is sent.
					hideSwitch.setImageResource(R.drawable.iv_no_hide_protry);
					AndroidUtils.showToast(SettingActivity.this, "请先购买钻石VIP");
				}
			}
			
			
			break;
		case R.id.rl_clean_cache:
			// Image loading is paused while files are deleted and resumed from the worker; the
			// activity is reached through a weak reference so the background task does not keep it
			// alive.
			ProgressDialogHelper.showProgressDialog(this, null, "清理中", false, null);
			ImageLoader.pauseLoading(this);
			final WeakReference<Context> activityRef = new WeakReference<Context>(this);
			AndroidUtils.cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					File dir = new File(AppConstants.GAME_DIR_PATH);
					if (dir.exists() && dir.isDirectory()) {
						String[] filePaths = dir.list();
						// Deletes only the direct entries of the directory; File.delete returns
						// false for a non-empty subdirectory and that result is ignored.
						for (String filePath : filePaths) {
							new File(AppConstants.GAME_DIR_PATH + "/" + filePath).delete();
						}
					}
					ImageLoader.resumeLoading(activityRef.get());
					// Posts back through cleanHandler because the progress dialog and toast must
					// be handled on the main thread, not the pool thread.
					cleanHandler.sendEmptyMessage(0);
				}
			});
			break;
		case R.id.btn_new_hand:
			AndroidUtils.startActivityWithExtras(this, NewHandActivity.class, null);
			break;
		case R.id.btn_service:
			AndroidUtils.startActivityWithExtras(this, SericeCenterActivity.class, null);
			break;
		case R.id.btn_about:
			AndroidUtils.startActivityWithExtras(this, AboutActivity.class, null);
			break;
		case R.id.btn_layout:
			// While logged out this button acts as login: it opens the login screen and clears the
			// user's tools.
			if(!AppPreferences.getInstance().isLogin()){
				AndroidUtils.startActivityWithExtras(this, LoginActivity.class, null);
				ToolManager.getInstance().clearUserTools();
			}else{
				final NormalDialog dialog = new NormalDialog(SettingActivity.this) {
					@Override
					public void onOkClick(View v) {
						// Confirming logout clears the login flag and session and refreshes the
						// labels, then opens login with the "mine" extra and closes this screen;
						// finish then sees no login and may switch the main activity to the mine
						// tab.
						AppPreferences.getInstance().setLogin(false);
						AppPreferences.getInstance().logout(SettingActivity.this);
						refreshState();
						Bundle bundle = new Bundle();
						bundle.putString("mine", "mine");
						AndroidUtils.startActivityWithExtras(SettingActivity.this, LoginActivity.class, bundle);
						finish();
						super.onOkClick(v);
					}
				};
				dialog.getTitleText().setText("注销登录");
				dialog.getExplainText().setText("确定注销登录吗？");
				dialog.show();

			}
			
			
			break;
		default:
			break;
		}
	}

	private void refreshState() {
		
		// Anchor-living value 1 shows the on text; any other value shows off.
		if(AppPreferences.getInstance().getSettings().getSet_anchor_living_switch() == 1){
			viewSwitch.setText("打开");
		}else{
			viewSwitch.setText("关闭");
		}
		if (AppPreferences.getInstance().isLogin()) {
			// The password row appears only for logged-in accounts with register type 1 or 4; it
			// stays hidden for every other type and when logged out.
			if (AppPreferences.getInstance().loadUser().getuRegisterType() == 1 ||  AppPreferences.getInstance().loadUser().getuRegisterType() == 4) {
				modifyPassLayout.setVisibility(View.VISIBLE);
			} else {
				modifyPassLayout.setVisibility(View.GONE);
			}
			logButton.setText(getResources().getString(R.string.logout));
			
		} else {
			modifyPassLayout.setVisibility(View.GONE);
			logButton.setText(getResources().getString(R.string.login));
		}
		
		
		// Users whose VIP type is not 3 always get the locked icon, whatever their stored hide
		// status.
		if(AppPreferences.getInstance().getUser().getVipType()== 3){	
			if(AppPreferences.getInstance().getUser().getHideStatus()== 1){
				hideSwitch.setImageResource(R.drawable.on);
			}else{
				hideSwitch.setImageResource(R.drawable.off);
			}
		}else{
			hideSwitch.setImageResource(R.drawable.iv_no_hide_protry);
		}
		
	}
	/**
	 * 请求设置或取消隐身
	 */
	private void updateHideMode(final boolean isHide){
		// Sends the user's uid and an action code; the local hideStatus changes only after the
		// server answers with code 1.
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		
		if(isHide){
			params.putInt("action", 1);
		}else{
			params.putInt("action", 2);
		}
		
		
		ApiRequest.postJson("/app/user/hidden.php", params, new HttpClient.HttpListener() {
			
			@Override
			public void onHttpListener(boolean success, Object response) {
				// The response is cast to JSONObject; handleResult treats a null object as a
				// failure.
				handleResult(success, (JSONObject) response);
			}
			public void handleResult(boolean success, JSONObject jsonObject){
				AppLog.info("setting", "隐身设置返回---"+jsonObject);
				if(jsonObject!=null && jsonObject.optInt("code")== 1){
					if(isHide){
						AndroidUtils.showToast(SettingActivity.this, "设置隐身成功");
						// The new status is saved through saveUser below, so refreshState shows
						// the same icon on the next resume.
						AppPreferences.getInstance().getUser().setHideStatus(1);
						// The null checks on hideSwitch guard the callback, which can arrive at
						// any time after the request is sent.
						if(hideSwitch!=null){
							hideSwitch.setImageResource(R.drawable.on);
						}
						
					}else{
						AppPreferences.getInstance().getUser().setHideStatus(0);
						AndroidUtils.showToast(SettingActivity.this, "取消隐身成功");
						if(hideSwitch!= null){
							hideSwitch.setImageResource(R.drawable.off);
						}
						
					}
					AppPreferences.getInstance().saveUser();
					
				}else{
					// On failure the server's "data" text is shown when present, otherwise the
					// default failure message; the icon and stored status are left unchanged.
					AndroidUtils.showToast(SettingActivity.this, jsonObject != null ? jsonObject.optString("data", "设置隐身失败") : "设置隐身失败");
				}
			}
		});
	}
	
		/**
		 * 根据设备和设置初始化音效、特效开关
		 */
		private void applySwitchStates(){
			// On low-end devices the three switch rows and their dividers are hidden, and the
			// state fields are never read from preferences.
			if (AppConfig.isLowEndDevice()) {
				animateLayout.setVisibility(View.GONE);
				carLayout.setVisibility(View.GONE);
				soundLayout.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}else{
				animateLayout.setVisibility(View.VISIBLE);
				carLayout.setVisibility(View.VISIBLE);
				soundLayout.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				// The stored values are copied into the fields here, so later clicks flip these
				// copies and write them back.
				soundState= AppPreferences.getInstance().getSettings().getSet_audio_switch();
				siftAnimState = AppPreferences.getInstance().getSettings().getSet_gift_anim_switch();
				carAnimState = AppPreferences.getInstance().getSettings().getSet_car_anim_switch();
				
				if(soundState== 1){
					soundSwitch.setImageResource(R.drawable.on);
				}else{
					soundSwitch.setImageResource(R.drawable.off);
				}
				
				if(siftAnimState == 1){
					giftSwitch.setImageResource(R.drawable.on);
				}else{
					giftSwitch.setImageResource(R.drawable.off);
				}
				
				if(carAnimState == 1){
					carSwitch.setImageResource(R.drawable.on);
				}else{
					carSwitch.setImageResource(R.drawable.off);
				}
			}
		}
		
		
		/**
		 * Inflates the layout and looks up the views the other methods use; the clean, about,
		 * service and new-hand rows only get listeners, and onClick tells them apart by id.
		 */
		private void initViews(){
			
			
			setContentView(R.layout.f_setting);
			
			
			
			viewSwitch = (TextView) findViewById(R.id.tv_switch);
			
			//清理缓存
			findViewById(R.id.rl_clean_cache).setOnClickListener(this);
			findViewById(R.id.btn_about).setOnClickListener(this);
			//客服中心
			findViewById(R.id.btn_service).setOnClickListener(this);
			//新手指南
			findViewById(R.id.btn_new_hand).setOnClickListener(this);
			
			remindLayout = (RelativeLayout) findViewById(R.id.rl_remind);
			remindLayout.setOnClickListener(this);
			
			modifyPassLayout = (RelativeLayout) findViewById(R.id.rl_modify_pass);
			
			soundLayout = (RelativeLayout) findViewById(R.id.rl_sound);
			carLayout = (RelativeLayout) findViewById(R.id.rl_car);
			animateLayout = (RelativeLayout) findViewById(R.id.rl_animate);
			soundSwitch = (ImageButton) findViewById(R.id.btn_off_sound);
			hideSwitch = (ImageButton) findViewById(R.id.btn_off_hide);
			giftSwitch = (ImageButton) findViewById(R.id.btn_off_gift);
			carSwitch = (ImageButton) findViewById(R.id.btn_off_car);
			
			line1= findViewById(R.id.v_line1);
			line2= findViewById(R.id.v_line2);
			line3= findViewById(R.id.v_line3);
			
			soundSwitch.setOnClickListener(this);
			hideSwitch.setOnClickListener(this);
			giftSwitch.setOnClickListener(this);
			carSwitch.setOnClickListener(this);
			
			modifyPassLayout.setOnClickListener(this);
			
			logButton = (Button) findViewById(R.id.btn_layout);
			logButton.setOnClickListener(this);
			
			// TitleBar is built after setContentView, once the inflated layout exists.
			titleBar = new TitleBar(this);
			titleBar.setTitles("返回", "设置");
		}
		/**
		 * Runs on each resume. When the debug file exists it turns on PayConfig confirmation and
		 * writes a multi-line text of account, payment, URL and device values into tv_test, using
		 * a placeholder for an empty product name or IMEI. Otherwise it turns confirmation off.
		 */
		private void showSessionInfo() {
			if(hasDebugFile()){
				PayConfig.setNeedConfirm(true);
				TextView tvtTest = ((TextView) findViewById(R.id.tv_test));
				String iMsi = "";
				if(PayConfig.getProductName() ==null|| PayConfig.getProductName().equals("")){
					iMsi= "没有";
				}else{
					iMsi = PayConfig.getProductName();
				}
				String iMei = "";
				if(PayConfig.getImei() ==null|| PayConfig.getImei().equals("")){
					iMei = "没有";
				}else{
					iMei = PayConfig.getImei();
				}
					
				String string1 = (AppPreferences.getInstance().isHttpOldUser() ? "老用户" : "新用户")+"\n";
				string1 +="imei: "+iMei+"\n";
				string1 +="imsi: "+iMsi+"\n";
				string1 +="Level:"+AppPreferences.getInstance().getUser().getuWealthLev()+"\n";
				string1 +="\n"; 
				string1 +="pay_cmcc: "+ LokApp.getInstance().getAppManager().getPayCmcc() +"\n";
				string1 +="\n";
				string1 +="pay_telec: "+ LokApp.getInstance().getAppManager().getPayTelec() +"\n";
				string1 +="\n";
				string1 +="pay_unicom: "+ LokApp.getInstance().getAppManager().getPayUnicom() +"\n";
				string1 +="/user/sessionv2.php\n";
				string1 +="猜蛋url："+ LiveGGWebView.WEB_URL+"\n";
				string1 +="水果房url："+ LiveFruitGameWebView.WEB_URL+"\n";
				string1 +="幸运夺宝url："+ "https://www.liveshow.example/one/phone"+"\n";
				string1 +="牛牛url："+ NiuWebViewActivity.URL+"\n";
				string1 +="特权中心url："+ "http://www.liveshow.example/Userlevelprivilege/phoneprivilege"+"\n";
				string1 +=AppConfig.appVersion+"\n";
				string1 +="手机内存"+AppConfig.totalMemoryMb+"MB\n";
				string1 +="CPU内核数"+AppConfig.cpuCount+"\n";
				string1 +="礼包"+AppPreferences.getInstance().getUser().getGiftPack()+"\n";
				string1 +="签名："+ InstalledAppUtil.getSignature(this);
				tvtTest.setText(string1);
			}else{
				PayConfig.setNeedConfirm(false);
			}
		}
		
		// 存储卡上有调试文件时显示调试信息
		private boolean hasDebugFile() {
			boolean hasExist = false;
			// Checks only while external storage is mounted; in any other storage state it returns
			// false.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(Environment.getExternalStorageDirectory().getPath()+"/liveshow/" + "debug_95" + ".txt");
				if(file!=null&&file.exists()){
					hasExist = true;
				}
			}
			return hasExist;
		}
		
		@Override
		public void finish() {
			super.finish();
			// Runs after super.finish. It acts only when the screen was opened with source "mine"
			// and the user is now logged out; then it fires the main activity's click handler on
			// its mine tab.
			if(source != null && source.equals("mine") && !AppPreferences.getInstance().isLogin()){//未登录情况下，点击个人中心
				Log.i("bbb", "++++++77777777");
				LokApp.getInstance().getMainActivity().onClick(LokApp.getInstance().getMainActivity().getMineTab());
			}
			}

}
