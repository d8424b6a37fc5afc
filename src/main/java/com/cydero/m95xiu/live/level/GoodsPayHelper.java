/*
 * Runs in-app purchases for the signed-in user held in AppPreferences, over a payment SDK and
 * several server endpoints. The public buy methods each fix a type code and pass their arguments
 * on to purchase. purchase checks login, may start a coin top-up through ensureCoins and
 * payWithCoins, then sends types 10 and 12 to buySongs and every other type to buyGoods. A
 * successful server reply replaces the cached user data and is passed to reportPurchase.
 * startPcPay initialises PayManager and registers pcPayListener, which fills in the PC-pay
 * screen's texts according to the user's register type.
 */
package com.cydero.m95xiu.live.level;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cj.lib.app.device.PhoneInfo;
import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.PayManager;
import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.callback.PcPayReadyListener;
import com.cj.xinhai.show.pay.callback.UpdateListener;
import com.cj.xinhai.show.pay.activity.PcPayActivity;
import com.cj.xinhai.show.pay.bean.RechargeConfig;
import com.cj.xinhai.show.pay.codes.PayStates.PayStatus;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cydero.m95xiu.View.AccountDialog;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.live.model.ToolUsage;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.PayDiscountManager;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ToolManager;
import com.tendcloud.tenddata.TDGAItem;
import org.json.JSONObject;

public class GoodsPayHelper {
	
	/**
	 * Shared static listener that startPcPay registers with PcPayActivity. Register type 6 gets
	 * the URL text, the account name and an AccountDialog. Types 2 and 5 share one string and type
	 * 3 uses another; both append the numeric uid. Any other type gets the URL text and the
	 * account name.
	 */
	private static PcPayReadyListener pcPayListener=new PcPayReadyListener(){

		@Override
		public void attachPcPay(Context context) {
			if(AppPreferences.getInstance().getUser().getuRegisterType()==6) {
				((PcPayActivity) context).getExplainTextView().setText(context.getString(R.string.pc_pay_url));
				((PcPayActivity) context).getAccountTextView().setText("你的账号是："+AppPreferences.getInstance().getUser().getuName());
				AccountDialog dialog=new AccountDialog(context);
				dialog.show();
				// The update listener is attached only when the context implements UpdateListener;
				// otherwise the dialog is shown without one.
				if(context instanceof UpdateListener) {
					dialog.setUpdateListener((UpdateListener)context);
				}
			} 
			else if(AppPreferences.getInstance().getUser().getuRegisterType()==2 || AppPreferences.getInstance().getUser().getuRegisterType()==5){
				// Casts only after the instanceof check; for any other context the branch sets
				// nothing.
				if (context instanceof  PcPayActivity){
					((PcPayActivity) context).getExplainTextView().setText(context.getString(com.cydero.android.gamemarket.mmshow.R.string.pcpay_by_qqweibo)
							+AppPreferences.getInstance().getUser().getuId()+"");
				}
			} 
			else if(AppPreferences.getInstance().getUser().getuRegisterType()==3){
				if (context instanceof  PcPayActivity){
					((PcPayActivity) context).getExplainTextView().setText(context.getString(com.cydero.android.gamemarket.mmshow.R.string.pcpay_by_sinaweibo)
							+AppPreferences.getInstance().getUser().getuId()+"");
				}
			} else{
				((PcPayActivity) context).getExplainTextView().setText(context.getString(R.string.pc_pay_url));
				((PcPayActivity) context).getAccountTextView().setText("你的账号是："+AppPreferences.getInstance().getUser().getuName());
			}
			
		}
		
	};

	/**
	 * The switch on operator type has only a default case, so every operator code takes the same
	 * path: init, then listener registration. from and body go unchanged to PayManager.init.
	 */
	public static void startPcPay(Context context,String from,String body){
		// PayConfig gets the application context, while PayManager.init below gets the caller's
		// context.
		PayConfig.setContext(LokApp.getInstance().getApplicationContext());
		int phoneBrandCode=PhoneInfo.getOperatorType(context);
		switch (phoneBrandCode) {
			default:
				PayManager.init(context,from, body);
				PcPayActivity.setPayByPCListener(pcPayListener);
				break;
		}
		
	}
	
 /**
  * Compares against the locally cached balance only, with no server call, and the check is
  * inclusive: a balance of 1000 against a cost of 1000 returns true.
  */
 public static boolean hasEnoughCoins(int coins) {
	 return AppPreferences.getInstance().getUser().getuCoin() >= coins;
 }
 
 /**
  * Reads the cached user fresh on each call, so the values reflect the latest updateUser. The
  * consume type is fixed at 1.
  */
 private static PayParams buildPayParams() {
	 PayParams payParam = new PayParams();
	 payParam.setAccount(AppPreferences.getInstance().getUser().getuName());
	 payParam.setUid(AppPreferences.getInstance().getUser().getuId());
	 payParam.setNickName(AppPreferences.getInstance().getUser().getuNickName());
	 payParam.setSession_id(AppPreferences.getInstance().getUser().getuSessionId());
	 payParam.setCur_user_coins(AppPreferences.getInstance().getUser().getuCoin());
	 payParam.setConsumeType(1);
	 return payParam;
	 
 }
 
 /**
  * Takes whatever discount PayDiscountManager holds at the time of the call; it is not cached
  * here.
  */
 private static RechargeConfig getDiscountBean(){
	return   PayDiscountManager.getInstance().getCurrentDiscount();
 }

 
 /**
  * When logged out, shows a toast, reports false with an empty message and returns without
  * starting payment. Otherwise the caller's callback fires only from onMoneyCheckListener;
  * onPayListener just shows toasts.
  */
 public static void payWithCoins(final Context context, final ResultCallback callback) {
 	if (!AppPreferences.getInstance().isLogin()) {
			AndroidUtils.showToast(context, "");
			if (callback != null) {
				callback.onResult(false, "");
			}
			return;
		}
 	PayParams payParam =buildPayParams();
 	payParam.setDiscountBean(getDiscountBean());
		PayManager.startPay(context, payParam, new PayResultListener() {

			@Override
			public void onPayListener(PayStatus status, int payCode) {
				// Status toasts only; PSE_NULL stays silent.
				switch (status) {
				case PSE_SUCCESSED:
					AndroidUtils.showToast(context, "已提交，如有延迟请耐心等待！");
					break;
				case PSE_CANCLE:
					AndroidUtils.showToast(context, "");
					break;
				case PSE_NULL:
					break;
				default:
					AndroidUtils.showToast(context, "");
					break;
				}
			}
			@Override
			public void onMoneyCheckListener(PayStatus status, boolean canPay, int money, Object obj) {
				// Only a PSE_SUCCESSED check reaches the callback; any other status ends without
				// calling it.
				if (status == PayStatus.PSE_SUCCESSED) {
					if (canPay) {
						// The cached user is refreshed from "userinfo" only when money is 1 and
						// obj is a JSONObject. With money 2, for example, success is still
						// reported but the cache is left as it was.
						if(money == 1 && obj instanceof JSONObject){
							AppPreferences.getInstance().updateUser(((JSONObject) obj).optJSONObject("userinfo"));
						}
						AndroidUtils.showToast(context, "秀币同步成功");
						if(callback != null) {
							callback.onResult(true, null);
						}
					} else {
						AndroidUtils.showToast(context, "秀币同步失败");
						if(callback != null) {
							// The failure message is taken from obj only when it is a String;
							// otherwise it is "".
							String msg = (obj instanceof String)?(String)obj:"";
							callback.onResult(false, msg);
						}
					}
				}
			}
		});
    }

	/**
	 * Builds the same parameters as payWithCoins but skips the login check, and the caller's
	 * listener receives the raw SDK events.
	 */
	public static void payWithListener(final Context context,final PayResultListener callback) {
		PayParams payParam =buildPayParams();
		payParam.setDiscountBean(getDiscountBean());
		PayManager.startPay(context, payParam,callback);
	}
   
   /**
    * Rechecks coins locally before any request, then posts to gold_buy.php behind a modal progress
    * dialog. Results arrive through the callback as (success, message, payload).
    */
   private static void buyGoods(final Context context, final int type, final int gold, final int value, final int month, final int song_id, final String nickname, final ResponseCallback callback) {
		if (!hasEnoughCoins(gold)) {
			final String message = "";
			AndroidUtils.showToast(context, message);
			if (callback != null) {
				callback.onResponse(false, message, null);
			}
			return;
		}
		
		// Dismissing first keeps a dialog left over from an earlier request from staying under the
		// new one.
		ProgressDialogHelper.dismissProgressDialog();
		ProgressDialogHelper.showProgressDialog(context, "", "", false, null);
		HttpClient.RequestParams reqParams = new HttpClient.RequestParams();
		reqParams.putString("uid", AppPreferences.getInstance().getUser().getuId()+"");
		reqParams.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		reqParams.putString("gold", gold+"");
		reqParams.putString("type", type+"");
		// Type 53, which buyProps uses, sends value under "props".
		if(type ==53){
			reqParams.putString("props", Integer.toString(value));
		}else{
			reqParams.putString("", value+"");
		}
		reqParams.putString("month", month+"");
		reqParams.putString("song_id", song_id+"");
		reqParams.putString("nickname",nickname);
		Log.i("ffff","buyGoods");
		ApiRequest.postJson("/app/mallbuy/gold_buy.php", reqParams, new HttpClient.HttpListener() {

			@Override
			public void onHttpListener(boolean success, Object result) {
				handleResponse(success, (JSONObject)result);
			}
			
			public void handleResponse(boolean success, JSONObject json) {
				// The dialog is dismissed before any branch, so it closes on success, failure and
				// transport error alike.
				ProgressDialogHelper.dismissProgressDialog();
				AppLog.info("ffff",""+json);
				if(success && json!=null){
					// A missing "code" defaults to 0 and takes the desc branch. Codes other than 0
					// and 1 produce neither a toast nor a callback.
					int code = json.optInt("code", 0);
					if(code == 1){
						// Reported with price 1 and the gold amount as quantity.
						reportPurchase(type, 1, gold);
						JSONObject data = json.optJSONObject("data");
						// The "data" object from the reply is handed to updateUser as the new user
						// state.
						AppPreferences.getInstance().updateUser(data);
						AndroidUtils.showToast(context, "");
						if(callback != null) {
							callback.onResponse(true, "", json);
						}
					} else if(code == 0) {
						String message = "";
						// The server's desc is used only when it is non-empty.
						if(!TextUtils.isEmpty(json.optString("desc"))) {
							message = json.optString("desc");
						}
						AndroidUtils.showToast(context, message);
						if(callback != null) {
							callback.onResponse(false, message, null);
						}
					}
				} else {
					final String message = "";
					AndroidUtils.showToast(context, message);
					if(callback != null) {
						callback.onResponse(false, message, null);
					}
				}
			}
		});
    }

	/**
	 * Unlike purchase, this has no login check, coin check, progress dialog or toasts. beans goes
	 * out as "gold" and props_id as "extraParams". On success it uses updateUserBrief rather than
	 * updateUser.
	 */
	public static void exchangeBeans(final Context context, final int type, final int beans, final String props_id, final ResponseCallback callback) {
		HttpClient.RequestParams reqParams = new HttpClient.RequestParams();
		reqParams.putString("uid", AppPreferences.getInstance().getUser().getuId()+"");
		reqParams.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		reqParams.putString("gold", beans+"");
		reqParams.putString("type", type+"");
		reqParams.putString("extraParams",props_id);
		ApiRequest.postJson("/app/landlords/bean_exchange.php", reqParams, new HttpClient.HttpListener() {

			@Override
			public void onHttpListener(boolean success, Object result) {
				handleResponse(success, (JSONObject)result);
			}

			public void handleResponse(boolean success, JSONObject json) {
				if(success && json!=null){
					int code = json.optInt("code", 0);
					if(code == 1){
						reportPurchase(type, 1, beans);
						JSONObject data = json.optJSONObject("data");
						AppPreferences.getInstance().updateUserBrief(data);
						if(callback != null) {
							// The success payload is url_param serialised as a string, or "" when
							// data or url_param is absent. For example, data {"url_param":{"a":1}}
							// yields {"a":1}.
							callback.onResponse(true, "", data==null? "":data.optJSONObject("url_param")==null?"":data.optJSONObject("url_param").toString());
						}
					} else if(code == 0) {
						String message = "";
						if(!TextUtils.isEmpty(json.optString("desc"))) {
							message = json.optString("desc");
						}
						if(callback != null) {
							callback.onResponse(false, message, null);
						}
					}
				} else {
					if(callback != null) {
						callback.onResponse(false, "", null);
					}
				}
			}
		});
	}

   
   /**
    * Has no coin check of its own; purchase runs ensureCoins before calling it. The reply is
    * judged by "result", not "code".
    */
   private static void buySongs(final Context context, final int type, final int gold, final int value, final int month, final int song_id, final String nickname, final ResponseCallback callback) {
	   ProgressDialogHelper.dismissProgressDialog();
		ProgressDialogHelper.showProgressDialog(context, "", "", false, null);
		HttpClient.RequestParams reqParams = new HttpClient.RequestParams();
		reqParams.putString("uid", AppPreferences.getInstance().getUser().getuId()+"");
		reqParams.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		reqParams.putString("gold", gold+"");
		reqParams.putString("type", type+"");
		reqParams.putString("", value+"");
		reqParams.putString("month", month+"");
		reqParams.putString("song_id", song_id+"");
		reqParams.putString("nickname",nickname);
		Log.i("ffff","buySongs");
		ApiRequest.postJson("/pay/pay_gold.php", reqParams, new HttpClient.HttpListener() {

			@Override
			public void onHttpListener(boolean success, Object result) {
				handleResponse(success, (JSONObject)result);
			}
			
			public void handleResponse(boolean success, JSONObject json) {
				ProgressDialogHelper.dismissProgressDialog();
				AppLog.info("ffff",""+json);
				if(success && json!=null){
					try {
						// A missing "result" defaults to 0, which falls through to the
						// type-specific failure branches.
						int result = json.optInt("result", 0);
						if(result == 1){
							// The report is made before userinfo is read, so a reply without
							// userinfo has already been reported when the failure path runs.
							reportPurchase(type, 1, gold);
							// getJSONObject throws when "userinfo" is missing, which lands in the
							// catch below with a failure callback.
							JSONObject data = json.getJSONObject("userinfo");
							AppPreferences.getInstance().updateUser(data);
							AndroidUtils.showToast(context, "");
							if(callback != null) {
								callback.onResponse(true, "", json);
							}
						} else if(type== 12){
							if(result==2){
								if(callback != null) {
									callback.onResponse(false, "", result);
								}
							}else {
								if(callback != null) {
									callback.onResponse(false, "", result);
								}
							}

						} else if(type== 8) {
							// For type 8, result 4 maps to the broadcast-ban message; other codes
							// return the raw JSON.
							if(result==4) {
								if(callback != null) {
									callback.onResponse(false, "你已被禁止发送广播", json);
								}
							}else {
								if(callback != null) {
									callback.onResponse(false, "", json);
								}
							}

						}else {
							if(callback != null) {
								callback.onResponse(false, "", json);
							}
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
						final String message = "";
						AndroidUtils.showToast(context, message);
						if(callback != null) {
							callback.onResponse(false, message, null);
						}
					}
				} else {
					final String message = "";
					AndroidUtils.showToast(context, message);
					if(callback != null) {
						callback.onResponse(false, message, null);
					}
				}
			}
		});
    }
  /**
   * Order: login check, then an optional coin top-up, then routing. ensureCoins returns without
   * waiting for the top-up, so routing runs for every logged-in call, and buyGoods rechecks coins
   * on its own.
   */
  private static void purchase(final Context context, final int type, final int gold, final int value, final int month, final int song_id, final String nickname, final ResponseCallback callback) {
	  
		if (!AppPreferences.getInstance().isLogin()) {
			final String message = "";
			AndroidUtils.showToast(context, message);
			if (callback != null) {
				callback.onResponse(false, message, null);
			}
			
			return;
		}
		
	    // 持有道具102且数量大于0时不检查秀币
	    if(type==12){
			// With tool 102 present and a count above 0 (say 3), the coin check is skipped. A null
			// lookup or a count of 0 or less checks coins.
			final ToolUsage u = ToolManager.getInstance().getUserTool(102);
			if(u!=null){
				if(u.getDatavalue()<=0){
					ensureCoins(context,gold,callback);
				}
			}else {
				ensureCoins(context,gold,callback);
			}
		}else{
			ensureCoins(context, gold, callback);
		}
	  
	    // Types 10 and 12 go to pay_gold.php; every other type goes to gold_buy.php.
	    if(type == 10 || type == 12) {
	    	buySongs(context, type, gold, value, month, song_id, nickname, callback);
	    } else {
	    	buyGoods(context, type, gold, value, month, song_id, nickname, callback);
	    }
    }
	 
/**
 * When the balance is short, shows a toast and starts payWithCoins. The caller hears back only on
 * failure; a successful top-up produces no callback from here.
 */
private static void ensureCoins(final Context context, final int gold,final ResponseCallback callback) {
	    if (!hasEnoughCoins(gold)) {
				AndroidUtils.showToast(context, "");
				payWithCoins(context, new ResultCallback() {
					@Override
					public void onResult(boolean success, String msg) {
						if(!success){
							if (callback != null) {
								callback.onResponse(false, msg == null ? "" : msg, null);
							}
						}
					}
				});
				
				
			}
}


  /**
   * The caller's type argument is passed into purchase's gold slot, and the purchase type is fixed
   * at 53.
   */
  public static void buyProps(Context context, int type, int value, int month, ResponseCallback callback) {
  	purchase(context, 53, type, value, month, 0,"", callback);
  }
  	
    /**
     * As in the other buyBy methods, the caller's type argument becomes the gold amount; value,
     * song_id and nickname are zero or empty.
     */
    public static void buyByGold(Context context, int type, int month, ResponseCallback callback) {
    	purchase(context, 5, type, 0, month, 0,"", callback);
    }
    
    public static void buyByDiamond(Context context, int type, int month, ResponseCallback callback) {
    	purchase(context, 6, type, 0, month, 0,"", callback);
    }

    /**
     * Same as the three-argument overload, except value is forwarded instead of 0.
     */
    public static void buyByDiamond(Context context, int type, int value, int month, ResponseCallback callback) {
    	purchase(context, 6, type, value, month, 0,"", callback);
    }
    
    public static void buyByCredit(Context context, int type, int month, ResponseCallback callback) {
    	purchase(context, 41, type, 0, month, 0,"", callback);
    }
    
    /**
     * The caller's value is forwarded, so buyGoods sends it under the empty-named parameter rather
     * than "props".
     */
    public static void buyByTicket(Context context, int type, int value, int month, ResponseCallback callback) {
    	purchase(context, 56, type, value, month, 0,"", callback);
    }
    
    public static void buyByCard(Context context, int type, int value, int month, ResponseCallback callback) {
    	purchase(context, 7, type, value, month, 0,"", callback);
    }
    
    /**
     * Type 10 routes to buySongs, with gold and song_id taken from the caller.
     */
    public static void buyByVoucher(Context context, int song_id, int gold, ResponseCallback callback) {
    	purchase(context, 10, gold, 0, 0, song_id,"", callback);
    }
    
    /**
     * Type 12 with a fixed cost of 1000; the recipient's nickname goes out as "nickname", and tool
     * 102 can waive the coin check.
     */
    public static void buyByMessage(final Context context,String to_nickname,final ResponseCallback callback){
    	purchase(context, 12, 1000, 0, 0, 0,to_nickname, callback);
    }

  /**
   * Maps a purchase type to an item id and calls TDGAItem.onPurchase only when that id is
   * non-empty. Unlisted types leave the initial value.
   */
  private static void reportPurchase(int type, int price, int amount) {
  	String id = "";
  	switch (type) {
  		case 5: id = ""; break;
  		case 6: id = ""; break;
  		case 7: id = ""; break;
  		case 8: id = ""; break;
  		case 9: id = ""; break;
  		case 10: id = ""; break;
  		case 11: id = ""; break;
  		case 12: id = ""; break;
  		case 41: id = ""; break;
  		default: break;
  	}
  	if(!id.equals("")) {
		  TDGAItem.onPurchase(id, price, amount);
	  }
  }

}
