/*
 * Base for the payment handlers: it keeps the host activity, one progress dialog and the payData
 * string shared with subclasses, and turns PayParams into HTTP request fields. Subclasses
 * implement pay2 and may override the empty release and onActivityResult hooks.
 */
package com.cj.xinhai.show.pay.handler;

import android.app.Activity;
import android.content.Intent;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.params.PayParams;
import com.cj.xinhai.show.pay.view.ProgressDialogView;

abstract public class PayHandler {
    protected Activity activity;
    protected ProgressDialogView progressDialog;
    /**
     * Order data from a server reply; AliPayHandler fills it and returns it in its result
     * callback.
     */
    protected String payData;

    public PayHandler(Activity activity) {
        this.activity = activity;
    }

    abstract public void pay2(PayParams params);

    /**
     * Closes any dialog still showing before creating a new one, so only one is referenced; the
     * new one cannot be cancelled by the user and stays until dismissProgress.
     */
    public void showProgress(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialogView(activity);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is shown, so repeated calls are harmless.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void release() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Numeric values become strings by concatenation with an empty string; body and description
     * both carry the order detail, and subject carries the order title.
     */
    public HttpClient.RequestParams buildPayParams(PayParams params) {
        HttpClient.RequestParams requestParams = new HttpClient.RequestParams();
        requestParams.putString("userid", "" + params.getUid());
        requestParams.putString("session_id", params.getSession_id());
        requestParams.putString("type", "" + params.getPayType());
        requestParams.putString("total_fee", "" + params.getPayMoney());
        requestParams.putString("consume_type", "" + params.getConsumeType());
        requestParams.putString("goods", "" + params.getGoods());
        requestParams.putString("subject", params.getOrder_titile());
        requestParams.putString("body", params.getOrder_detail());
        requestParams.putString("description", params.getOrder_detail());
        return requestParams;
    }
}
