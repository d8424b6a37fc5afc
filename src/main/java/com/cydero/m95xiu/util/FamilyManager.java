/*
 * Drives the client side of joining, leaving and creating a family, working from the cached user
 * in AppPreferences. The four-argument constructor starts the join/leave flow at once.
 * checkJoinState reads the user's family state and then does one of three things: reports a
 * refusal through the MessageCallback, asks for confirmation in a NormalDialog, or posts straight
 * to the join endpoint with action insert or delete. The one-argument constructor serves
 * openCreateFamily, which checks login, wealth level and family state, shows a coin payment dialog
 * and posts the create request. Server replies update and save the cached user and open the create
 * screen.
 */
package com.cydero.m95xiu.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyAuditActivity;
import com.cydero.m95xiu.FamilyCreateActivity;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cj.xinhai.show.pay.callback.PayResultListener;
import com.cj.xinhai.show.pay.codes.PayStates;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.live.level.GoodsPayHelper;

import org.json.JSONObject;

/**
 * 帮会管理
 */
public class FamilyManager {
    /**
     * Coin cost of creating a family. The same value is used for the payment dialog text and for
     * the balance check when OK is tapped. Because it is public and non-final, a change made
     * elsewhere affects both.
     */
    public static int createFamilyCoins = 50000;
    private Context context;
    // mode = 0 加入帮会 1 取消申请 退出帮会
    private int applyMode = 0;
    /**
     * Null when built with the one-argument constructor, so every callback call is guarded and the
     * create flow reports nothing through it.
     */
    private MessageCallback callback;
    /**
     * Target family for the join/leave request, also compared with the cached family id to detect
     * a repeat application to the same family.
     */
    private String familyId;

    /**
     * 加入或退出帮会
     */
    public FamilyManager(Context context, int applyMode, MessageCallback callback, String familyId) {
        this.context = context;
        this.applyMode = applyMode;
        this.callback = callback;
        this.familyId = familyId;
        // The constructor itself starts the flow, so all fields must be assigned before this call:
        // checkJoinState, the dialogs and the request all read them.
        checkJoinState();
    }

    /**
     * 创建帮会
     */
    public FamilyManager(Context context) {
        this.context = context;
    }

    /**
     * Join decision order: no family or an empty id sends the request. A leader (memberType 1) is
     * refused. Status 1 (already joined) is refused. Status 2 (pending) for the same family is
     * told to wait; for another family it gets a confirm dialog. Any other status sends the
     * request.
     */
    private void checkJoinState() {
        FamilyBean familyBean = AppPreferences.getInstance().getUser().getUserFamily();
        if (applyMode == 0) {
            if (familyBean == null || TextUtils.isEmpty(familyBean.getId())) {
                sendJoinRequest();
            } else {
                if (familyBean.getMemberType() == 1) {
                    if (callback != null) {
                        callback.onMessage(false, "帮主不能加入别的帮会");
                    }
                } else {
                    if (familyBean.getFamilyStatus() == 1) {
                        if (callback != null) {
                            callback.onMessage(false, "您已经加入其他帮会了，请先退出帮会再操作");
                        }
                    } else if (familyBean.getFamilyStatus() == 2) {
                        // Reached only when the cached id is non-empty, so equals is called on a
                        // real id.
                        if (familyBean.getId().equals(familyId)) {
                            if (callback != null) {
                                callback.onMessage(false, "您已申请加入本帮会，请等待审核");
                            }
                        } else {
                            showConfirmDialog("您只能申请加入一个帮会。\n如需申请加入该帮会，将会撤销之前的申请");
                        }
                    } else {
                        sendJoinRequest();
                    }

                }
            }
        } else {
            /**
             * 1:已经成功加入帮会并审核通过
             * 2:等待审核
             */
            if (familyBean.getFamilyStatus() == 1) {
                showConfirmDialog("确定退出帮会抛弃小伙伴吗？");
            } else if (familyBean.getFamilyStatus() == 2) {
                showConfirmDialog("确定取消申请吗？");
            }
        }
    }

    private void sendJoinRequest() {
        RequestParams requestParams = new RequestParams();
        // One method serves join, cancel and quit: the user id and familyId are always sent, and
        // applyMode only chooses between insert and delete.
        requestParams.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        requestParams.putString("family_id", familyId);
        if (applyMode == 0) {
            // 加入帮会
            requestParams.putString("action", "insert");
        } else {
            // 取消申请或退出帮会
            requestParams.putString("action", "delete");
        }
        AppLog.info("family", "---加入或退出帮会-params--" + requestParams.toString());
        // This progress dialog is dismissed in the listener on both success and failure paths.
        ProgressDialogHelper.showProgressDialog(context, "", "申请中...", false, null);
        ApiRequest.postJson("/family/join_family.php", requestParams, new HttpListener() {

            @Override
            public void onHttpListener(boolean isSuc, Object response) {
                // The response is cast to JSONObject before isSuc is checked.
                JSONObject res = (JSONObject) response;

                AppLog.info("family", "---加入或退出帮会---" + res.toString());
                ProgressDialogHelper.dismissProgressDialog();

                if (isSuc) {
                    // Only result 1 counts as success. Any other value reports the server's msg,
                    // falling back to 申请失败 or 退出失败 depending on the mode.
                    if (res.optInt("result") == 1) {
                        if (callback != null) {
                            if (applyMode == 0) {
                                // 申请
                                callback.onMessage(true, "申请成功");
                            } else {
                                callback.onMessage(true, "退出成功");
                            }
                        }
                    } else {
                        if (callback != null) {
                            if (applyMode == 0) {
                                callback.onMessage(false, res.optString("msg", "申请失败"));
                            } else {
                                callback.onMessage(false, res.optString("msg", "退出失败"));
                            }
                        }
                    }

                } else {
                    // On transport failure only a toast is shown; the callback is not called.
                    AndroidUtils.showToast(context, R.string.unknow_err);
                }
            }
        });
    }

    private void showConfirmDialog(String msg) {
        // OK sends the request with the current applyMode; Cancel reports 取消操作 as a failure
        // through the callback.
        NormalDialog confirmDialog = new NormalDialog(context) {

            @Override
            public void onOkClick(View v) {
                super.onOkClick(v);
                sendJoinRequest();
            }

            @Override
            public void onCancelClick(View v) {
                super.onCancelClick(v);
                if (callback != null) {
                    callback.onMessage(false, "取消操作");
                }
            }
        };
        confirmDialog.getExplainText().setText(msg);
        confirmDialog.getTitleText().setText("温馨提示");
        confirmDialog.show();
    }

    /**
     * 打开创建帮会
     */
    public void openCreateFamily() {
        User user = AppPreferences.getInstance().getUser();
        FamilyBean familyBean = user.getUserFamily();
        // Checks run in order: login, wealth level of at least 8, then family state. A user who is
        // not logged in gets a toast and is sent to LoginActivity.
        if (AppPreferences.getInstance().isLogin()) {
            if (user.getuWealthLev() >= 8) {
                if (familyBean != null) {
                    // For a leader, createStatus decides: 0 or 3 open the create form, 1 opens the
                    // audit screen, 2 and 4 only show a toast. Any other value does nothing.
                    if (familyBean.getMemberType() == 1) {
                        // 成为帮主
                        switch (familyBean.getCreateStatus()) {
                            case 0:
                                AndroidUtils.startActivityWithExtras(context, FamilyCreateActivity.class, null);
                                break;
                            case 1:
//帮会审核中
                                AndroidUtils.startActivityWithExtras(context, FamilyAuditActivity.class, null);
                                break;
                            case 2:
//成功创建帮会
                                AndroidUtils.showToast(context, "你已经成功创建帮会");
                                break;
                            case 3:
                                AndroidUtils.startActivityWithExtras(context, FamilyCreateActivity.class, null);
                                break;
                            case 4:
//一个用户不能创建多个帮会
                                AndroidUtils.showToast(context, "一个用户不能创建多个帮会");
                                break;
                        }
                    } else {
                        // 不是帮主
                        if (familyBean.getFamilyStatus() == 2) {
                            showAlreadyApplyingDialog();
                        } else if (familyBean.getFamilyStatus() == 1) {
                            AndroidUtils.showToast(context, "你已经加入其他帮会，请先退出再创建帮会");
                        } else {
                            showCoinPaymentDialog();
                        }
                    }
                } else {
                    showCoinPaymentDialog();
                }
            } else {
                showLowWealthDialog();
            }
        } else {
            AndroidUtils.showToast(context, "亲，登录以后，你想干嘛都成");
            AndroidUtils.startActivityWithExtras(context, LoginActivity.class, null);
        }
    }

    private void showAlreadyApplyingDialog() {
        NormalDialog confirmDialog = new NormalDialog(context) {

            @Override
            public void onOkClick(View v) {
                super.onOkClick(v);
                // OK only leads on to the payment dialog; the create request is sent from there.
                showCoinPaymentDialog();
            }

            @Override
            public void onCancelClick(View v) {
                super.onCancelClick(v);
                if (callback != null) {
                    callback.onMessage(false, "取消操作");
                }
            }
        };
        confirmDialog.getExplainText().setText("只能申请加入一个帮会，继续操作将会撤销之前的申请");
        confirmDialog.getTitleText().setText("温馨提示");
        confirmDialog.show();
    }

    private void showCoinPaymentDialog() {
        // 确认支付，秀币不足时去充值
        NormalDialog confirmDialog = new NormalDialog(context) {

            @Override
            public void onOkClick(View v) {
                // The balance check uses the cached coin count. For example, 30000 < 50000 opens
                // recharge instead of sending the request.
                if (AppPreferences.getInstance().getUser().getuCoin() < createFamilyCoins) {
                    AndroidUtils.showToast(context, "秀币不足，请充值");
                    // Both listener methods are empty, so after recharging the user must tap
                    // create again; nothing is retried automatically.
                    GoodsPayHelper.payWithListener(context, new PayResultListener() {

                        @Override
                        public void onPayListener(PayStates.PayStatus status, int money) {

                        }

                        @Override
                        public void onMoneyCheckListener(PayStates.PayStatus status, boolean confirmed, int consumeType, Object data) {
                        }
                    });
                } else {
                    sendCreateFamilyRequest();
                }
                // super.onOkClick runs after either branch has started.
                super.onOkClick(v);
            }
        };
        confirmDialog.getOkText().setText("确认支付");
        confirmDialog.getTitleText().setText("温馨提示");
        confirmDialog.getExplainText().setText("创建帮会需要支付\n" + createFamilyCoins + "秀币");
        confirmDialog.show();
    }

    private void showLowWealthDialog() {
        // 提示禁止创建
        NormalDialog confirmDialog = new NormalDialog(context);
        confirmDialog.getOkText().setText("知道了");
        confirmDialog.getTitleText().setText("温馨提示");
        confirmDialog.getExplainText().setText("客官等级偏低哦~\n升到八富或以上再来吧~");
        confirmDialog.show();
    }

    private void sendCreateFamilyRequest() {
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        // The create endpoint receives the session id along with the user id.
        requestParams.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
        ProgressDialogHelper.showProgressDialog(context, null, "请求中…", false, null);
        ApiRequest.postJson("/app/family/familycreate.php", requestParams, new HttpListener() {

            @Override
            public void onHttpListener(boolean isSuc, Object response) {
                JSONObject result = (JSONObject) response;
                ProgressDialogHelper.dismissProgressDialog();
                Log.i("family", "创建帮会：" + result.toString());
                if (isSuc) {
                    // Only results 1 and 2 are handled; any other result value shows nothing.
                    if (result.optInt("result") == 1) {
                        // 成功 到创建页面
                        JSONObject userInfo = result.optJSONObject("userinfo");
                        if (userInfo != null) {
                            int gold = userInfo.optInt("gold", 0);
                            AppPreferences.getInstance().getUser().setuCoin(gold);
                            AppPreferences.getInstance().saveUser();
                        }

                        FamilyBean familyBean = FamilyBean.parseFromJson(result.optJSONObject("family_info"));
                        AppPreferences.getInstance().getUser().setUserFamily(familyBean);
                        AppPreferences.getInstance().saveUser();

                        AndroidUtils.startActivityWithExtras(context, FamilyCreateActivity.class, null);
                    } else if (result.optInt("result") == 2) {
                        // 失败 给出失败原因
                        JSONObject data = result.optJSONObject("type");
                        if (data != null) {
                            /**
                             * 1:未创建帮会 去创建
                             * 2:已经申请加入其他帮会，状态是等待审核
                             * 3:正在审核或已经创建
                             * 4:已经加入其他帮会 状态是成功加入帮会
                             * 5:重新创建
                             */
                            int type = data.optInt("type");
                            // The cached family is replaced and saved before the switch, whatever
                            // the type turns out to be.
                            FamilyBean familyBean = FamilyBean.parseFromJson(data.optJSONObject("data"));
                            AppPreferences.getInstance().getUser().setUserFamily(familyBean);
                            AppPreferences.getInstance().saveUser();
                            // Types 1 and 5 open the create form; 2, 3 and 4 explain why creation
                            // is blocked.
                            switch (type) {
                                case 1:
                                    AndroidUtils.startActivityWithExtras(context, FamilyCreateActivity.class, null);
                                    break;
                                case 2:
                                    AndroidUtils.showToast(context, "你正在申请加入其他帮会，请先取消申请再创建帮会");
                                    break;
                                case 3:
                                    AndroidUtils.showToast(context, "你已经成功创建帮会并审核通过，不能创建多个帮会");
                                    break;
                                case 4:
                                    AndroidUtils.showToast(context, "你已经加入其他帮会，请先退出再创建帮会");
                                    break;
                                case 5:
                                    AndroidUtils.startActivityWithExtras(context, FamilyCreateActivity.class, null);
                                    break;
                                default:
                                    // Unknown types fall back to the top-level msg, or 创建失败 if it
                                    // is absent.
                                    AndroidUtils.showToast(context, result.optString("msg", "创建失败"));
                                    break;
                            }
                        }
                    }
                } else {
                    // 请求是否成功
                    AndroidUtils.showToast(context, "网络错误");
                }
            }
        });
    }
}
