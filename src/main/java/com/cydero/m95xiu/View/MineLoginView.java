/*
 * A login form view that inflates its layout, wires its inputs and clicks, and pre-fills the
 * account field from the first saved account not marked isOther. There are three ways to log in. A
 * password login posts to the login endpoint. A QZone or Wechat authorization fills the shared
 * AppPreferences user, then posts a message to the handler, which calls syncThirdAccount to
 * register that user on the server. Every success path stores the server result through
 * AppPreferences and ends in finishLogin, which notifies the LoginInterface, so setLoginInterface
 * must be called before any login can finish. The popup callbacks keep the field in step with the
 * saved list, and onLayoutChange slides the form when the visible window frame shrinks.
 */
package com.cydero.m95xiu.View;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.cj.lib.app.device.PhoneInfo;
import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MyAccountsActivity;
import com.cydero.m95xiu.SettingActivity;
import com.cydero.m95xiu.adapter.AccountAdapter2;
import com.cydero.m95xiu.adapter.AccountAdapter2.OnAccountActionListener;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AccountBean;
import com.cydero.m95xiu.callback.ActionCallback;
import com.cydero.m95xiu.login.ForgetPassWordActivity;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.login.SignUpOneKeyActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ToolManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

public class MineLoginView extends FrameLayout implements View.OnClickListener, View.OnLayoutChangeListener,
		ActionCallback, OnAccountActionListener {

	/**
	 * Host callback that finishLogin invokes once after a password or third-party login succeeds.
	 */
	public interface LoginInterface {
		void onLoginFinished();
	}

	public ImageView getIvAccountMore() {
		return ivAccountMore;
	}

	public MineLoginEditText getEtAccount() {
		return etAccount;
	}

	/**
	 * Built lazily on the first open and then reused, so its adapter keeps the account list loaded
	 * at that first creation.
	 */
	private PopupWindow accountPopup;

	/**
	 * Builds the popup on the first call only. Every call hides the soft keyboard, then posts the
	 * show 100 ms later so the dropdown is anchored after the hide request has been made.
	 */
	private void showAccountPopup() {
		if (accountPopup == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.mine_more_account_pop, null);
			ListView lvPop = (ListView) view.findViewById(R.id.lv_pop);
			AccountAdapter2 adapter2 = new AccountAdapter2(context, MyAccountsActivity.loadAccounts());
			adapter2.setListener(MineLoginView.this);
			lvPop.setAdapter(adapter2);
			// Spans the full width and is a fixed 165 dp tall, whatever the number of accounts.
			accountPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(165.0F));
			accountPopup.setFocusable(true);
			accountPopup.setOutsideTouchable(true);
			// A non-null transparent background is set so that outside touches can dismiss the
			// popup, as setOutsideTouchable asks.
			accountPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			accountPopup.getContentView().setClickable(true);
			// Whatever closes the popup resets the arrow to mine_top; onClick sets mine_down just
			// before opening it.
			accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					ivAccountMore.setImageResource(R.drawable.mine_top);
				}
			});
			accountPopup.getContentView().setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back is consumed only while the popup is showing; otherwise it passes on to
					// the activity.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (accountPopup != null && accountPopup.isShowing()) {
							accountPopup.dismiss();
							return true;
						}

					}
					return false;
				}
			});
		}

		// Precondition: context must be an Activity with a focused view, because the result of
		// getCurrentFocus() is dereferenced directly.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				accountPopup.showAsDropDown(ivAccountMore, 0, 0);
			}
		}, 100);

	}

	private ImageView ivAccountMore;

	public ImageView getIv_close() {
		return ivClose;
	}

	public void setIv_close(ImageView ivClose) {
		this.ivClose = ivClose;
	}

	public ImageView getIv_set() {
		return ivSet;
	}

	public void setIv_set(ImageView ivSet) {
		this.ivSet = ivSet;
	}

	public MineLoginEditText etAccount;
	public MineLoginEditText etPass;
	private ImageView ivClose;
	private LinearLayout llThirdLogin;
	private RelativeLayout rlRoot;
	private RelativeLayout rlLogin;
	private ImageView ivSet;

	private TextView tvSignup;
	private TextView tvQqLogin;
	private TextView tvWechatLogin;
	private TextView tvForget;
	private TextView tvLogin;
	private TextView tvTips;
	private String anchorMsg;
	/**
	 * Set true only in loginWechat; every handler case from 0 to 5 clears it again.
	 */
	private boolean thirdLoginPending = false;

	/**
	 * Platform listeners send only a message code, and the UI work runs here on the handler's
	 * thread. Code 0 is a QZone error, 1 a cancel from either platform, 2 and 4 a success, and 5 a
	 * Wechat error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 失败
				thirdLoginPending = false;
				ProgressDialogHelper.dismissProgressDialog();
				AndroidUtils.showToast(context, "通信失败，请稍候重试", 0);
				break;
			case 1:// 取消登录
				thirdLoginPending = false;
				ProgressDialogHelper.dismissProgressDialog();
				AndroidUtils.showToast(context, "取消登录", 0);
				break;
			// QZone success sends 2 and Wechat success sends 4; all three codes share the server
			// sync path.
			case 2:// QQ登录执行回调
			case 3:
			case 4:// 微信登录执行回调
				thirdLoginPending = false;
				ProgressDialogHelper.dismissProgressDialog();
				syncThirdAccount();
				break;
			case 5:// 未安装微信或授权失败
				thirdLoginPending = false;
				ProgressDialogHelper.dismissProgressDialog();
				AndroidUtils.showToast(context, "未安装微信或微信登录未授权", 0);
				break;
			default:
				break;
			}
		}
	};
	private Context context;
	/**
	 * Baseline window frame, captured once in setupInputs after the layout pass; onLayoutChange
	 * does nothing while it is still null.
	 */
	private Rect visibleFrame;
	private LoginInterface loginInterface;

	public TextView getTv_signup() {
		return tvSignup;
	}

	public void setTv_signup(TextView tvSignup) {
		this.tvSignup = tvSignup;
	}

	public MineLoginView(Context context) {
		this(context, null);
	}

	public MineLoginView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * findViews must run first, because setupInputs and bindClicks dereference the fields it
	 * fills.
	 */
	public MineLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		inflate(this.context, R.layout.login_view_layout, this);
		findViews();
		setupInputs();
		bindClicks();

		LinkedList<AccountBean> accountBeans = MyAccountsActivity.loadAccounts();
		// The arrow is hidden and the forget slot given zero width by default, and both are shown
		// only when a non-isOther account exists. Example: for the list [other, own "abc"], index
		// 0 is skipped, index 1 shows the arrow, sets the slot to 45 dp and fills the field with
		// "abc".
		ivAccountMore.setVisibility(View.GONE);
		etAccount.getTv_forget().setWidth(0);
		if (accountBeans != null && accountBeans.size() > 0) {
			for (int i = 0; i < accountBeans.size(); i++) {
				if (!accountBeans.get(i).isOther) {
					ivAccountMore.setVisibility(View.VISIBLE);
					etAccount.getTv_forget().setWidth(AndroidUtils.dpToPx(45.0F));
					etAccount.getEditText().setText(accountBeans.get(i).account);
					break;
				}
			}

		}

	}

	private void setupInputs() {
		if (thirdLoginPending) {
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (thirdLoginPending) {
							ProgressDialogHelper.dismissProgressDialog();
						}
					}
				}, 2000);
			}
		}

		// Both fields report text changes to onAction, which recolours the login button.
		etAccount.setTextChangeListener(this);
		etAccount.getEditText().setHint("请输入账号");
		etAccount.getTv_forget().setVisibility(View.INVISIBLE);
		etAccount.getTv_forget().setWidth(AndroidUtils.dpToPx(45.0F));
		etPass.setTextChangeListener(this);
		// The forget link is the password field's own trailing widget, so bindClicks, which runs
		// after this method, can attach the click listener to it.
		tvForget = etPass.getTv_forget();
		etPass.getEditText().setHint("请输入密码");

		ivClose.setVisibility(View.INVISIBLE);

		// Combining the password variation with the text class makes the field mask its input.
		etPass.getEditText().setInputType(
				InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

		// Posting defers the read until the view has been laid out, so the frame comes from a real
		// window rather than an empty one.
		rlRoot.post(new Runnable() {
			@Override
			public void run() {
				visibleFrame = new Rect();
				rlRoot.getWindowVisibleDisplayFrame(visibleFrame);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			login();
			break;
		// The anchor message is forwarded to sign-up only when one is set; otherwise no extras are
		// passed.
		case R.id.tv_signup:
			Bundle ex = null;
			if (anchorMsg != null) {
				ex = new Bundle();
				ex.putString("anchor_msg", anchorMsg);
			}
			AndroidUtils.startActivityWithExtras(context, SignUpOneKeyActivity.class, ex);
			break;
		case R.id.tv_forget:

			AndroidUtils.startActivityWithExtras(context, ForgetPassWordActivity.class, null);
			break;
		case R.id.iv_set:
			Bundle bundle = new Bundle();
			bundle.putString("mine", "mine");
			AndroidUtils.startActivityWithExtras(context, SettingActivity.class, bundle);
			break;
		// Toggles the popup. The arrow flips to mine_down before showing, and the dismiss listener
		// flips it back.
		case R.id.iv_account_more:
			if (accountPopup != null && accountPopup.isShowing()) {
				accountPopup.dismiss();
			} else {
				ivAccountMore.setImageResource(R.drawable.mine_down);
				showAccountPopup();
			}
			break;

		case R.id.tv_wechat_login:
			loginWechat();
			break;
		case R.id.tv_qq_login:
			loginQq();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks only that the trimmed account and password are non-empty, and sends both values
	 * trimmed. When hosted by LoginActivity, it clears any earlier session before the request. A
	 * server result of 1 completes the login; -1 shows the tips and the clean buttons; any other
	 * value only closes the dialog.
	 */
	private void login() {
		String accText = etAccount.getEditText().getText().toString().trim();
		String passText = etPass.getEditText().getText().toString().trim();
		// Captured as final so the anonymous listener can store the password that was sent.
		final String pass = passText;
		if (accText == null || accText.trim().length() == 0) {
			AndroidUtils.showToast(context, "请输入账号或手机号", 0);
		} else if (passText == null || passText.trim().length() == 0) {
			AndroidUtils.showToast(context, "请输入密码", 0);
		} else {
			ProgressDialogHelper.showProgressDialog(context, null, "登录中...", false, null);
			if (context instanceof LoginActivity) {
				AppPreferences.getInstance().setLogin(false);
				AppPreferences.getInstance().logout(context);
			}
			HttpClient.RequestParams p = new HttpClient.RequestParams();
			p.putString("user", accText);

			p.putString("pass", passText);
			p.putString("imsi", PhoneInfo.getImsi(context));
			ApiRequest.postJson("/user/loginv2.php", p, new HttpClient.HttpListener() {
				@Override
				public void onHttpListener(boolean arg0, Object arg1) {
					JSONObject obj = (JSONObject) arg1;
					handleLoginResult(arg0, obj);
				}

				public void handleLoginResult(boolean ok, JSONObject result) {
					// Dismissed first, so every outcome, including the exception path, closes the
					// dialog.
					ProgressDialogHelper.dismissProgressDialog();

					if (ok) {

						try {
							int res = result.getInt("result");
							if (res == 1) {				
								// Order matters here. The password is set after applyLoginResult
								// and before saveUser, so the saved user includes it, and the
								// login flag is raised before refreshUserOnStart runs.
								ToolManager.getInstance().clearUserTools();
                       		 
                       		 AppPreferences.getInstance().applyLoginResult(AppPreferences.LoginType.pt_normalLogin,result);
                       		 AppPreferences.getInstance().getUser().setuPassword(pass);
                       		 AppPreferences.loadCounts(result);
                       		 AppPreferences.getInstance().saveUser();
                       		 AppPreferences.getInstance().updateAnalyticsAccount();
                       		 AppPreferences.getInstance().setLogin(true);
                       		 AppPreferences.getInstance().refreshUserOnStart(context);
                       		 AppPreferences.saveLocalUserToDb(context,false);
                       		 AndroidUtils.showToast(context, "登录成功", 0);
                       		 
                       		 // The live room opens only when the anchor message is non-empty;
                       		 // false marks this as a non-third-party account for the saved list.
                       		 if (anchorMsg != null && !anchorMsg.equals("")) {
                       			 tvTips.setVisibility(View.INVISIBLE);
                       			 Bundle bundle = new Bundle();
                       			 bundle.putString("anchor_msg", anchorMsg);
                       			 AndroidUtils.startActivityWithExtras(context, LiveRoomActivity.class, bundle);
                       		 }
                       		 finishLogin(false);
                        
		                    } else if (res == -1) {
		                    	
		                    	AndroidUtils.showToast(context,"账号或密码错误");
		                    	tvTips.setVisibility(View.VISIBLE);
		                    	//如果输入框的文本大于0，则显示清理按钮
		                    	if(etAccount.getEditText().getText().toString().length()>0){
		                    		
		                    		etAccount.getIvClean().setVisibility(View.VISIBLE);
		                    		
		                    	}
		                    	if(etPass.getEditText().getText().toString().length()>0){
		                    		
		                    		etPass.getIvClean().setVisibility(View.VISIBLE);
		                    		
		                    	}
		                    }

						} catch (Exception e) {
							AppLog.error("Exception","LoginException: "+e.getMessage());
							e.printStackTrace();
						}
					} else {
						AndroidUtils.showToast(context, "通信失败，请稍候重试", 0);
					}
				}
			});
		}
	}

	/**
	 * The ShareSDK setup runs on every call before the QZone platform is created. showUser(null)
	 * requests authorization and the authorized user's profile, and each outcome is sent to the
	 * handler as a message code.
	 */
	public void loginQq() {
		ProgressDialogHelper.dismissProgressDialog();
		ProgressDialogHelper.showProgressDialog(context, null,
				context.getString(R.string.requesting), false, null);

		if (context instanceof LoginActivity) {
			AppPreferences.getInstance().setLogin(false);
			AppPreferences.getInstance().logout(context);
		}

		LokApp.getInstance().getAppManager().initShareSdk(LokApp.getInstance().getApplicationContext());
		QZone qq = new QZone(context);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform paramPlatform, int paramInt, Throwable paramThrowable) {
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onComplete(Platform paramPlatform, int paramInt,
					HashMap<String, Object> paramHashMap) {
				ToolManager.getInstance().clearUserTools();
				// The uid is read from the platform's stored data rather than the callback map.
				// Gender "男" maps to 1 and any other value to 2, so "女" gives 2. Register type 5
				// marks a QZone account.
				Platform plat = ShareSDK.getPlatform(context, QZone.NAME);
				AppPreferences.getInstance().getUser().setThird_uid(plat.getDb().getUserId());

				AppPreferences.getInstance().getUser()
						.setuNickName((String) paramHashMap.get("nickname"));
				AppPreferences.getInstance().getUser()
						.setuSex("男".equals(paramHashMap.get("gender")) ? 1 : 2);
				AppPreferences.getInstance().getUser().setuRegisterType(5);
				AppPreferences.getInstance().getUser()
						.setuAvatarUrl((String) paramHashMap.get("figureurl_qq_2"));
				// The platform's stored authorization is cleared only after its user id has been
				// copied out.
				plat.getDb().removeAccount();

				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onCancel(Platform paramPlatform, int paramInt) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		qq.showUser(null);
	}

	/**
	 * Mirrors loginQq for Wechat, but it also raises thirdLoginPending and sends code 5 on error,
	 * so the toast is specific to Wechat.
	 */
	private void loginWechat() {
		ProgressDialogHelper.dismissProgressDialog();
		ProgressDialogHelper.showProgressDialog(context, null,
				context.getString(R.string.requesting), false, null);
		if (context instanceof LoginActivity) {
			AppPreferences.getInstance().setLogin(false);
			AppPreferences.getInstance().logout(context);
		}

		thirdLoginPending = true;

		LokApp.getInstance().getAppManager().initShareSdk(LokApp.getInstance().getApplicationContext());

		Wechat wx = new Wechat(context);
		wx.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform paramPlatform, int paramInt, Throwable paramThrowable) {
				if (handler != null) {
					handler.sendEmptyMessage(5);
				}
			}

			@Override
			public void onComplete(Platform paramPlatform, int paramInt,
					HashMap<String, Object> paramHashMap) {
				ToolManager.getInstance().clearUserTools();
				// Register type 7 marks a Wechat account, and the openid serves as the third-party
				// uid.
				AppPreferences.getInstance().getUser().setuRegisterType(7);
				AppPreferences.getInstance().getUser()
						.setThird_uid((String) paramHashMap.get("openid"));
				AppPreferences.getInstance().getUser()
						.setuNickName((String) paramHashMap.get("nickname"));
				int sex = (Integer) paramHashMap.get("sex");
				// Wechat sex 2 becomes 1 and every other value becomes 2. Example: sex 1 gives 2,
				// and sex 2 gives 1.
				AppPreferences.getInstance().getUser().setuSex(sex == 2 ? 1 : 2);

				AppPreferences.getInstance().getUser()
						.setuAvatarUrl((String) paramHashMap.get("headimgurl"));
				paramPlatform.getDb().removeAccount();
				if (handler != null) {
					handler.sendEmptyMessage(4);
				}
			}

			@Override
			public void onCancel(Platform paramPlatform, int paramInt) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		wx.showUser(null);
	}

	/**
	 * Posts the user fields set by the platform listener to the register endpoint. Sex and
	 * register type are sent as decimal strings; for example, type 7 is sent as "7". A result of 1
	 * stores the login as pt_thirdLogin and ends with finishLogin(true).
	 */
	private void syncThirdAccount() {
		ProgressDialogHelper.dismissProgressDialog();
		ProgressDialogHelper.showProgressDialog(context, null, "同步中…", false, null);
		HttpClient.RequestParams p = new HttpClient.RequestParams();
		p.putString("open_id", AppPreferences.getInstance().getUser().getThird_uid());

		p.putString("nickname", AppPreferences.getInstance().getUser().getuNickName());

		p.putString("sex", "" + AppPreferences.getInstance().getUser().getuSex());
		p.putString("register_type", "" + AppPreferences.getInstance().getUser().getuRegisterType());
		p.putString("head_image", AppPreferences.getInstance().getUser().getuAvatarUrl());
		p.putString("imsi", PhoneInfo.getImsi(context));

		ApiRequest.postJson("/user/registerv4.php", p, new HttpClient.HttpListener() {
			@Override
			public void onHttpListener(boolean ok, Object obj) {
				JSONObject json = (JSONObject) obj;
				handleSyncResult(ok, json);
			}

			public void handleSyncResult(boolean ok, JSONObject result) {
				ProgressDialogHelper.dismissProgressDialog();
				if (ok) {
					if (result.optInt("result") == 1) {
						try {
							AppPreferences.getInstance().applyLoginResult(
									AppPreferences.LoginType.pt_thirdLogin, result);
							AppPreferences.getInstance().saveUser();
							AppPreferences.getInstance().updateAnalyticsAccount();
							AppPreferences.getInstance().setLogin(true);
							AppPreferences.getInstance().refreshUserOnStart(context);
							AppPreferences.saveLocalUserToDb(context,false);
							// Unlike the password path, counts are loaded here after the user has
							// been saved.
							AppPreferences.loadCounts(result);
							AndroidUtils.showToast(context, "登录成功", 0);
							if (anchorMsg != null && !anchorMsg.equals("")) {
								Bundle bundle = new Bundle();
								bundle.putString("anchor_msg", anchorMsg);
								AndroidUtils.startActivityWithExtras(context, LiveRoomActivity.class,
										bundle);
							}
							finishLogin(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// optString defaults to "", so a reply without msg shows only the bare
						// prefix.
						AndroidUtils.showToast(context, "登录失败" + result.optString("msg", ""), 0);
					}
				} else {
					AndroidUtils.showToast(context, "账号信息同步失败" + result.optString("msg", ""), 0);
				}

			}
		});
	}

	/**
	 * Runs on each text change and only recolours the login button. The account must be 6 to 12
	 * trimmed characters and the password 6 to 20. Example: "abc123" with "12345" is 6 and 5
	 * characters, so the button is dimmed; login() itself still accepts these values.
	 */
	@Override
	public void onAction() {

		String accText = etAccount.getEditText().getText().toString().trim();
		String passText = etPass.getEditText().getText().toString().trim();

		boolean validAcc = accText != null && accText.length() >= 6 && accText.length() <= 12;
		boolean validPass = passText != null && passText.length() >= 6 && passText.length() <= 20;

		if (!(validAcc && validPass)) {
			tvLogin.setTextColor(getResources().getColor(R.color.white_alph_50));
		} else {
			tvLogin.setTextColor(getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
		}
	}

	/**
	 * The form has a single click handler, and onClick routes each click by view id.
	 */
	private void bindClicks() {
		ivAccountMore.setOnClickListener(this);
		tvQqLogin.setOnClickListener(this);
		tvWechatLogin.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvSignup.setOnClickListener(this);
		tvForget.setOnClickListener(this);
		ivSet.setOnClickListener(this);
		etAccount.setOnClickListener(this);
		etPass.setOnClickListener(this);

	}

	private void findViews() {
		ivAccountMore = (ImageView) findViewById(R.id.iv_account_more);
		ivClose = (ImageView) findViewById(R.id.iv_close);
		ivSet = (ImageView) findViewById(R.id.iv_set);
		tvQqLogin = (TextView) findViewById(R.id.tv_qq_login);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		tvWechatLogin = (TextView) findViewById(R.id.tv_wechat_login);
		llThirdLogin = (LinearLayout) findViewById(R.id.ll_third_login);
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);

		tvSignup = (TextView) findViewById(R.id.tv_signup);
		tvLogin = (TextView) findViewById(R.id.tv_login);
		etAccount = (MineLoginEditText) findViewById(R.id.et_account);
		etPass = (MineLoginEditText) findViewById(R.id.et_pass);
	}

	public void setLoginInterface(LoginInterface loginInterface) {
		this.loginInterface = loginInterface;
	}

	/**
	 * Removing every pending callback and message first drops a delayed popup show or handler work
	 * queued earlier. Precondition: loginInterface must be set, because it is called without a
	 * null check. The isThird flag is passed to addCurrentAccount.
	 */
	private void finishLogin(boolean isThird) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		loginInterface.onLoginFinished();
		etAccount.reset();
		etPass.reset();
		MyAccountsActivity.addCurrentAccount(isThird);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaches this view from rlRoot's layout changes when the view leaves the window.
		rlRoot.removeOnLayoutChangeListener(this);
		super.onDetachedFromWindow();

	}

	/**
	 * The guard skips the animation when the form is already offset, so repeated layout changes
	 * while the keyboard is up do not restart it. The form slides 80 dp up while the third-party
	 * row fades out over 400 ms, and that row stops taking clicks.
	 */
	private void animateFormUp() {
		tvQqLogin.setClickable(false);
		tvWechatLogin.setClickable(false);

		if (!(Math.abs(rlLogin.getTranslationY()) > 0)) {
			ObjectAnimator up = ObjectAnimator.ofFloat(rlLogin, "translationY", 0, -AndroidUtils
					.dpToPx(80.0F));
			up.setInterpolator(new AccelerateInterpolator());

			ObjectAnimator alpha = ObjectAnimator.ofFloat(llThirdLogin, "alpha", 1.0f, 0f);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(up, alpha);
			set.setDuration(400);
			set.start();
		}
	}

	/**
	 * Slides from the current offset back to 0 and fades the third-party row in from 0 over 400
	 * ms, making its buttons clickable again.
	 */
	private void animateFormDown() {
		tvQqLogin.setClickable(true);
		tvWechatLogin.setClickable(true);
		ObjectAnimator down = ObjectAnimator.ofFloat(rlLogin, "translationY",
				rlLogin.getTranslationY(), 0f);
		down.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator alpha = ObjectAnimator.ofFloat(llThirdLogin, "alpha", 0f, 1.0f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(down, alpha);
		set.setDuration(400);
		set.start();
	}

	/**
	 * A visible frame that has shrunk by more than 50 px counts as the keyboard being up. Example:
	 * a baseline height of 1920 against 1100 differs by 820, so the form moves up; against 1900
	 * the difference is 20, so it moves down.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		Rect newFrame = new Rect();
		rlRoot.getWindowVisibleDisplayFrame(newFrame);
		if (visibleFrame != null) {
			if (visibleFrame.height() - newFrame.height() > 50) {// 键盘弹起
				animateFormUp();
			} else {
				animateFormDown();
			}
		}
	}

	/**
	 * Saves and reloads the list, then reapplies the constructor's prefill rule. The popup closes
	 * when no non-isOther account remains. Example: if only "other" entries are left, the arrow
	 * hides and the popup is dismissed.
	 */
	@Override
	public void onDelete(int position) {
		MyAccountsActivity.saveAccounts();
		LinkedList<AccountBean> accountBeans = MyAccountsActivity.loadAccounts();
		ivAccountMore.setVisibility(View.GONE);
		etAccount.getTv_forget().setWidth(0);
		// dismissed only when no own account is left
		boolean needDismissPop = true;
		if (accountBeans != null && accountBeans.size() > 0) {
			for (int i = 0; i < accountBeans.size(); i++) {
				if (!accountBeans.get(i).isOther) {
					ivAccountMore.setVisibility(View.VISIBLE);
					etAccount.getTv_forget().setWidth(AndroidUtils.dpToPx(45.0F));
					etAccount.getEditText().setText(accountBeans.get(i).account);
					needDismissPop = false;
					break;
				}
			}

			if (needDismissPop) {
				if (accountPopup != null && accountPopup.isShowing()) {
					accountPopup.dismiss();
				}
			}

		} else {
			if (accountPopup != null && accountPopup.isShowing()) {
				accountPopup.dismiss();
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		LinkedList<AccountBean> accountBeans = MyAccountsActivity.loadAccounts();
		etAccount.getEditText().setText(accountBeans.get(position).account);

		if (accountPopup != null && accountPopup.isShowing()) {
			accountPopup.dismiss();
		}
	}
}
