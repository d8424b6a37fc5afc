/*
 * Shows a gift-package offer and, on buy, posts a signed claim request built from the stored
 * user's data. A tap on buy first checks login and then the isPaying flag, fills PayParams and
 * hands them to requestGift, which sends the HTTP request. The response callback clears isPaying,
 * parses the JSON reply and, when result is 1, marks the pack claimed, refreshes follow info and
 * calls the MessageCallback with true. Back-press and outside-touch cancellation are switched off,
 * so the close button is the way to dismiss it.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.lib.app.device.PhoneInfo;
import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.helper.ProgressHelper;
import com.cj.xinhai.show.pay.helper.DeviceUtil;
import com.cj.xinhai.show.pay.helper.PayConfig;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPackageDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private TextView buyButton;

    /**
     * Notified only on a successful claim; may be null, in which case success just shows the
     * toast.
     */
    private MessageCallback listener;
    /**
     * Set before the request is sent and cleared in the response callback, so at most one claim is
     * in flight per dialog.
     */
    private boolean isPaying;

    public GiftPackageDialog(Context context) {
        super(context, R.style.DialogTheme);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_gift_package_new);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        buyButton = (TextView) findViewById(R.id.iv_buy);

        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    public void setListener(MessageCallback listener) {
        this.listener = listener;
    }

    /**
     * Dialog routes back-press and outside-touch cancellation through cancel(), so leaving it
     * empty means only dismiss() from the close button closes the dialog.
     */
    @Override
    public void cancel() {
        // 屏蔽取消
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_buy:
                // When not logged in, this opens LoginActivity and stops before isPaying is set,
                // so the user can tap buy again after logging in.
                if (!AppPreferences.getInstance().isLogin()) {
                    // 未登录
                    AndroidUtils.startActivityWithExtras(context, LoginActivity.class, null);
                    break;
                }

                // A tap while a request is pending is ignored; only the HTTP callback resets the
                // flag.
                if (isPaying) {
                    return;
                }

                isPaying = true;

                // All user fields come from the AppPreferences user; requestGift later reads uid,
                // session id and pay money back from these params.
                PayParams params = new PayParams();
                params.setAccount(AppPreferences.getInstance().getUser().getuName());
                params.setNickName(AppPreferences.getInstance().getUser().getuNickName());
                params.setUid(AppPreferences.getInstance().getUser().getuId());
                params.setSession_id(AppPreferences.getInstance().getUser().getuSessionId());
                params.setConsumeType(7);
                params.setCur_user_coins(AppPreferences.getInstance().getUser().getuCoin());
                params.setOrder_detail("购买礼包");
                params.setOrder_titile(context.getResources().getString(R.string.app_name));
                params.setPayMoney(1);
                params.setIsForNew(true);

                requestGift(params);
                break;
            default:
                break;
        }
    }

    /**
     * 领取礼包
     */
    private void requestGift(PayParams params) {
        RequestParams requestParams = new RequestParams();

        // The gift id and pay type are fixed integers sent as is; version and channel come from
        // AppConfig.
        requestParams.putInt("gifts_id", 11);
        requestParams.putString("uid", "" + params.getUid());
        requestParams.putString("session_id", params.getSession_id());
        requestParams.putInt("pay_type", 47);
        requestParams.putString("version_code", AppConfig.versionCode);
        requestParams.putInt("money", params.getPayMoney());
        requestParams.putString("channel", AppConfig.appVersion);

        // The same timestamp is sent as ctime and hashed into code, so both must come from this
        // one value.
        long ctime = System.currentTimeMillis();

        String imsi_origin = PhoneInfo.getImsi(context);

        // 取不到 IMSI 时，用 uid 的摘要截取拼接代替
        if (imsi_origin == null || imsi_origin.equals("")) {
            imsi_origin = DeviceUtil.md5("" + params.getUid());
            // For a digest of length L this keeps characters 0 to 6 and L-9 to L-2, giving 7 + 8 =
            // 15 characters.
            imsi_origin = imsi_origin.substring(0, 7) + imsi_origin.substring(imsi_origin.length() - 9, imsi_origin.length() - 1);
        }

        String iccid_origin = PhoneInfo.getIccid(context);

        // A null or empty ICCID falls back to a fixed value, so neither the request field nor the
        // digest input is empty.
        if (iccid_origin == null || iccid_origin.equals("")) {
            iccid_origin = "999999";
        }

        // The signature hashes PayConfig's token, IMSI, ICCID and ctime joined in that order;
        // changing the order or any part changes code.
        String code = DeviceUtil.md5(PayConfig.getToken() + imsi_origin + iccid_origin + ctime);
        requestParams.putString("imsi", imsi_origin);
        requestParams.putString("iccid", iccid_origin);
        requestParams.putString("ctime", "" + ctime);
        requestParams.putString("code", code);

        AppLog.info("gift_pack", "------领取礼包参数-");
        ApiRequest.getText("/pay2/httpspay/gifts_payv4.php", requestParams, new HttpListener() {

            @Override
            public void onHttpListener(boolean isSuccess, Object data) {
                onPayResult(isSuccess, (String) data);
            }

            public void onPayResult(boolean isSuccess, String result) {
                // Runs on success and failure alike: hides any progress indicator and clears
                // isPaying so buy works again.
                ProgressHelper.dismissProgress();
                isPaying = false;
                AppLog.info("gift_pack", "------领取礼包返回-" + result.toString());
                if (isSuccess) {
                    try {
                        JSONObject jsonData = new JSONObject(result);
                        // A missing result field reads as 0 and counts as failure; only 1 counts
                        // as success.
                        int resultCode = jsonData.optInt("result", 0);
                        if (resultCode == 1) {
                            // 购买成功
                            AndroidUtils.showToast(context, "领取成功");
                            AppPreferences.getInstance().setGiftPackClaimed(true);
                            AppPreferences.refreshFollowInfo();
                            if (listener != null) {
                                listener.onMessage(true, null);
                            }
                        } else {
                            // Shows the server's msg when present, otherwise the generic failure
                            // text.
                            AndroidUtils.showToast(context, jsonData.optString("msg", "领取失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AndroidUtils.showToast(context, "领取失败");
                    }
                } else {
                    AndroidUtils.showToast(context, "领取失败");
                }
            }
        });
    }

}
