/*
 * Exposes a binder that a game client calls for coin exchange, payment, a user snapshot, and
 * start/exit records. Binder calls arrive on binder threads, so methods that use the payment
 * helpers or the app state repost their work to the main activity's UI thread. Each method then
 * answers through the caller's AIDL callback with an integer status and a message. The busy flag
 * lets only one exchange run at a time across those threads. recordAction sends start (1) and exit
 * (2) events to the server.
 */
package com.cydero.m95xiu.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.phive.a.AnchorSource;
import com.cydero.m95xiu.process.aidl.AIDLChargeCallback;
import com.cydero.m95xiu.process.aidl.AIDLDDZGame;
import com.cydero.m95xiu.process.aidl.AIDLExchangeCallback;
import com.cydero.m95xiu.process.aidl.DDZGameUser;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ApiRequest;

import org.json.JSONObject;

/**
 * Service bound by the game process over AIDL: coin exchange, charging,
 * user info and game session records.
 */
public class AIDLDDZGameService extends Service {
	
	private final String tag = AIDLDDZGameService.class.getName();
	/**
	 * True from the moment an exchange is accepted until its result is reported. It is cleared on
	 * every path of startExchange that sends a result.
	 */
	private boolean busy = false;
	private boolean purchasing = false;

	private final AIDLDDZGame.DDZGameStub binder = new AIDLDDZGame.DDZGameStub() {

		@Override
		public void startExchange(final int coins, final String goodsId, final AIDLExchangeCallback aidl) throws RemoteException {
			// Status codes sent to the caller: 0 success, 1 not enough coins, 2 duplicate request,
			// 3 exchange failed, 4 not logged in.
			if (busy) {
				// reject second request
				if (aidl != null) {
					aidl.onExchangeResult(2, "请勿重复提交", getUser(), goodsId);
				}
				return;
			}
			// Set before the login check, so a second call is rejected even while this one is
			// still being validated.
			busy = true;
			if (!AppPreferences.getInstance().isLogin()) {
				if (aidl != null) {
					aidl.onExchangeResult(4, "请先登录", getUser(), goodsId);
				}
				busy = false;
				return;
			}
			// The coin check and exchange run on the main activity's UI thread. busy is released
			// only where a result is sent, so no later exchange is accepted until the current one
			// reports back.
			LokApp.getInstance().getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (GoodsPayHelper.hasEnoughCoins(coins)) {
							// On success the callback's data is cast to String and sent to the
							// caller in place of the requested goodsId.
							GoodsPayHelper.exchangeBeans(LokApp.getInstance().getMainActivity(), 48, coins, goodsId, new ResponseCallback() {
								@Override
								public void onResponse(boolean success, String message, Object data) {
									try {
										if (success) {
											if (aidl != null) {
												aidl.onExchangeResult(0, TextUtils.isEmpty(message) ? "兑换成功" : message, getUser(), (String) data);
											}
										} else {
											if (aidl != null) {
												aidl.onExchangeResult(3, TextUtils.isEmpty(message) ? "兑换失败" : message, getUser(), goodsId);
											}
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									busy = false;
								}
							});
						} else {
							if (aidl != null) {
								aidl.onExchangeResult(1, "秀币不足，请先充值", getUser(), goodsId);
							}
							busy = false;
						}
						
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}

		// Starts a payment flow on the UI thread and reports through aidl with codes 0 paid and
		// synced, 1 not logged in, 2 failed, 3 cancelled, 4 paid but coin sync failed.
		@Override
		public void registerChargeCallback(final AIDLChargeCallback aidl) {
			LokApp.getInstance().getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppLog.info(tag, "service-charge runOnUiThread pid:" + android.os.Process.myPid() + "  threadID:" + Thread.currentThread().getId() + "  threadName:" + Thread.currentThread().getName());
					if (!AppPreferences.getInstance().isLogin()) {
						if (aidl != null) {
							try {
								aidl.onChargeResult(1, "请先登录", getUser());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					} else {
						GoodsPayHelper.payWithListener(LokApp.getInstance().getMainActivity(), new PayResultListener() {
							
							// Ensures the caller gets at most one charge result per flow, even if
							// both listener methods fire or a status repeats.
							private boolean notified = false;

							@Override
							public void onPayListener(PayStates.PayStatus status, int payType) {
								try {
									switch (status) {
										// A successful payment is reported only after the money
										// check in onMoneyCheckListener, so nothing is sent here.
										case PSE_SUCCESSED:
											break;
										case PSE_CANCLE:
										case PSE_NULL:
											if (!notified) {
												aidl.onChargeResult(3, "支付被取消", getUser());
												notified = true;
											}
											break;
										default:
											if (!notified) {
												aidl.onChargeResult(2, "支付失败", getUser());
												notified = true;
											}
											break;
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onMoneyCheckListener(PayStates.PayStatus status, boolean needInitUser, int payType, Object obj) {
								if (status == PayStates.PayStatus.PSE_SUCCESSED) {
									try {
										// When payType is 1 and obj is a JSONObject, its userinfo
										// object updates the stored user before getUser() is built
										// for the caller.
										if (needInitUser) {
											if (payType == 1 && obj instanceof JSONObject) {
												AppPreferences.getInstance().updateUser(((JSONObject) obj).optJSONObject("userinfo"));
											}
											if(!notified){
												aidl.onChargeResult(0, "支付成功", getUser());
												notified = true;
											}
										} else {
											if(!notified){
												aidl.onChargeResult(4, "秀币同步失败（已支付）", getUser());
												notified = true;
											}
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				}
			});
		}

		@Override
		public DDZGameUser getUser() {
			// Wraps the stored user in a new DDZGameUser on each call.
			return new DDZGameUser(AppPreferences.getInstance().getUser());
		}

		// Records a start action (1) and clears the user's guider flag. When a phive helper
		// exists, it refreshes that helper and then clears it from LokApp.
		@Override
		public void startGame() {
			LokApp.getInstance().getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					recordAction(1);	
					AppPreferences.getInstance().getUser().setGuider(false);
					if(LokApp.getInstance()!=null){
						if(LokApp.getInstance().getPhiveHelper()!=null){
							LokApp.getInstance().getPhiveHelper().refresh();
							LokApp.getInstance().setPhiveHelper((AnchorSource)null);
							}
						AppLog.error("ffff", "LokApp.app() != null.......");
						}else{
							AppLog.error("ffff", "LokApp.app() is null.......");
						} 
				}
			});
			
		}

		// Records an exit action (2) on the UI thread; nothing else changes.
		@Override
		public void exit() {
			LokApp.getInstance().getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					recordAction(2);
				}
			});
			
			
		};
		
		// Posts uid, session id and action to the game record endpoint. The outcome is only logged
		// and is never reported back to the game client.
		private void recordAction(int action)
		{
			RequestParams params = new RequestParams();
			params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
			params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
			params.putInt("action", action);
			AppLog.info("rgy", "---action=" + action);
			ApiRequest.postJson("/app/landlords/landlords_userrecord.php", params, new HttpListener() {

				@Override
				public void onHttpListener(boolean succeed, Object json) {
					handleResponse(succeed,(JSONObject)json);
				}

				public void handleResponse(boolean succeed, JSONObject response) {
					
					AppLog.verbose("rgy", response.toString());
					if(succeed){
						try{
							// A result of 1 is logged as success. A missing field defaults to 0
							// and is logged as failure.
							int result = response.optInt("result", 0);
							if(result == 1){
							    
								AppLog.verbose("rgy", "95ddz log server success-->"+result);
							}
							
							else{
								AppLog.verbose("rgy", "95ddz log server fail-->"+result);
							}
						}catch(Exception e) {
							e.printStackTrace();
							AppLog.error("Exception", "95ddz log server--> "+e.getMessage());
	                    }
					}else {
						AppLog.verbose("rgy", "95ddz log server: http error");
					}
				}

			});
		}
		
	};

	/**
	 * Debug log helper that wraps each message in dashes under the class-name tag.
	 */
	private void log(String s) {
		Log.d(tag, "------ " + s + "------");
	}

	@Override
	public void onCreate() {
		log("service create");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		log("service start id=" + startId);
	}

	/** A client is binding to the service with bindService() */
	@Override
	public IBinder onBind(Intent intent) {
		log("service on bind");
		// Every client gets the same stub, so the busy flag is shared by all bindings.
		return binder;
	}

	/** Called when The service is no longer used and is being destroyed */
	@Override
	public void onDestroy() {
		log("service on destroy");
		super.onDestroy();
	}

	/** Called when All clients have unbound with unbindService() */
	@Override
	public boolean onUnbind(Intent intent) {
		log("service on unbind");
		return super.onUnbind(intent);
	}

	/** Called when a client is binding to the service with bindService() */
	@Override
	public void onRebind(Intent intent) {
		log("service on rebind");
		super.onRebind(intent);
	}
	
}
