/*
 * Renders the header of a family (guild) page and handles its actions: join, daily sign-in, rank,
 * editing the notice, and a management menu. setFamilyInfo keeps the given FamilyDetailBean in
 * familyDetail and compares it with the logged-in user's own family from AppPreferences. That
 * comparison decides which controls show: a join button, sign-in, management, or read-only. Click
 * handlers and network callbacks then read and update familyDetail and the stored user. They
 * re-render either directly or by calling setFamilyInfo again. The management menu is a
 * full-screen PopupWindow whose entries come back through onMenuClick.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyAlterActivity;
import com.cydero.m95xiu.FamilyApplyManageActivity;
import com.cydero.m95xiu.FamilyMemberManageActivity;
import com.cydero.m95xiu.FamilyRankActivity;
import com.cydero.m95xiu.FamilyRewardActivity;
import com.cydero.m95xiu.FamilySignatureActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.adapter.FamilyManagerMenuAdapter;
import com.cydero.m95xiu.adapter.FamilyManagerMenuAdapter.MenuClickListener;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.FamilyDetailBean;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.FamilyManager;

import org.json.JSONObject;

public class FamilyHeadView extends FrameLayout implements View.OnClickListener, MenuClickListener {

    /**
     * This is kept so handlers can start activities and cast to Activity, for finishing the screen
     * and launching the notice editor.
     */
    private Context context;

    private RelativeLayout rankLayout;
    private ImageView managerImage;
    private ImageView familyHeadImage;
    private TextView backText;
    private TextView rankNumText;
    private TextView familyNameText;
    private TextView managerText;
    private TextView memberCountText;
    private TextView valuesText;
    private TextView signText;
    private TextView applyTipsText;
    private ImageView addImage;
    private FamilyMarkView markView;
    private TextView publicContentText;
    private TextView publicChangeText;
    private PopupWindow managerPopup;
    private RelativeLayout rankCenterLayout2;
    private TextView rankCenterContent;
    private TextView titleText;

    /**
     * Family currently shown. It is null until setFamilyInfo receives a non-null bean. signIn,
     * joinOrQuitFamily and showManagerPopup do nothing while it is null.
     */
    private FamilyDetailBean familyDetail;

    public FamilyHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FamilyHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FamilyHeadView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates the layout into this view, looks up the child views and routes their clicks to
     * onClick. The back button is hidden when the view is hosted directly by MainActivity.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(this.context, R.layout.family_head_layout, this);
        rankLayout = (RelativeLayout) this.findViewById(R.id.rl_rank);
        managerImage = (ImageView) this.findViewById(R.id.iv_manager);
        familyHeadImage = (ImageView) this.findViewById(R.id.iv_family_head);
        backText = (TextView) this.findViewById(R.id.tv_back);
        rankNumText = (TextView) this.findViewById(R.id.tv_rank_num);
        familyNameText = (TextView) this.findViewById(R.id.tv_family_name);
        managerText = (TextView) this.findViewById(R.id.tv_family_manager);
        memberCountText = (TextView) this.findViewById(R.id.tv_menber);
        valuesText = (TextView) this.findViewById(R.id.tv_values);
        signText = (TextView) this.findViewById(R.id.tv_sign);
        applyTipsText = (TextView) this.findViewById(R.id.tv_apply_tips);
        addImage = (ImageView) this.findViewById(R.id.iv_add);
        markView = (FamilyMarkView) this.findViewById(R.id.view_mark);
        publicContentText = (TextView) this.findViewById(R.id.tv_public_content);
        publicChangeText = (TextView) this.findViewById(R.id.tv_public_change);
        rankCenterContent = (TextView) this.findViewById(R.id.rank_center_content);
        rankCenterLayout2 = (RelativeLayout) this.findViewById(R.id.rank_center_content2);
        titleText = (TextView) findViewById(R.id.tv_title);
        rankLayout.setOnClickListener(this);
        addImage.setOnClickListener(this);
        backText.setOnClickListener(this);
        signText.setOnClickListener(this);
        managerImage.setOnClickListener(this);
        publicChangeText.setOnClickListener(this);

        if (this.context instanceof MainActivity) {
            backText.setVisibility(View.GONE);
        } else {
            backText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * There are three cases. The user has no family, so the screen shows a join option. The shown
     * family is the user's own, so it shows sign-in and management by status and role. The shown
     * family belongs to someone else, so it is read-only. A null bean only resets the title and
     * the rank area.
     */
    public void setFamilyInfo(FamilyDetailBean detailBean) {
        if (detailBean != null) {

            titleText.setText("帮会详情");

            this.familyDetail = detailBean;
            ImageLoader.loadCircleImage(context, familyDetail.getFamilyUrl(),
                    familyHeadImage, R.drawable.img_user_icon);
            familyNameText.setText(familyDetail.getFamilyName());

            markView.setMark(familyDetail.getFamilyLevel(), familyDetail.getBadgeName());

            managerText.setText("帮主：" + familyDetail.getFamilyManager());
            // The member count is shown against a fixed limit of 30 in the text.
            memberCountText.setText("成员：" + familyDetail.getFamilyMemberCount() + "/30");
            valuesText.setText("声望：" + familyDetail.getReputation());
            rankNumText.setText("本帮排名：" + familyDetail.getFamilyRank());
            rankCenterContent.setText("本帮排名：" + familyDetail.getFamilyRank());

            if (!TextUtils.isEmpty(familyDetail.getDescription())) {
                publicContentText.setText(familyDetail.getDescription());
            } else {
                publicContentText.setText("暂无帮会公告");
            }
            FamilyBean myFamilyBean = AppPreferences.getInstance().getUser().getUserFamily();
            // The user belongs to no family. The join button is hidden only for users with uType
            // 1. Rank navigation and every member-only control are turned off.
            if (myFamilyBean == null) {
                if (AppPreferences.getInstance().getUser().getuType() != 1) {
                    addImage.setVisibility(View.VISIBLE);
                    addImage.setImageResource(R.drawable.family_detail_add);
                } else {
                    addImage.setVisibility(View.GONE);
                }
                rankLayout.setEnabled(false);
                rankCenterContent.setVisibility(View.VISIBLE);
                rankCenterLayout2.setVisibility(View.GONE);
                managerImage.setVisibility(View.GONE);
                applyTipsText.setVisibility(View.GONE);
                signText.setVisibility(View.GONE);
                publicChangeText.setVisibility(View.GONE);

                titleText.setText("帮会详情");
            } else if (myFamilyBean.getId().equals(familyDetail.getId())) {
                rankLayout.setEnabled(true);
                rankCenterLayout2.setVisibility(View.VISIBLE);
                rankCenterContent.setVisibility(View.GONE);

                titleText.setText("我的帮会");

                // Family status 1 shows the sign-in button with today's count, styled by whether
                // the user has signed. Status 2 shows the pending-review image in place of the
                // join button. Any other status hides these controls.
                if (myFamilyBean.getFamilyStatus() == 1) {
                    addImage.setVisibility(View.GONE);
                    signText.setVisibility(View.VISIBLE);
                    signText.setText("今天" + familyDetail.getSignCount() + "人已签到");
                    if (familyDetail.isHasSign()) {
                        signText.setBackgroundResource(R.drawable.sign_previous);
                    } else {
                        signText.setBackgroundResource(R.drawable.bg_sign);
                    }

                    managerImage.setVisibility(View.VISIBLE);
                } else if (myFamilyBean.getFamilyStatus() == 2) {
                    addImage.setVisibility(View.VISIBLE);
                    addImage.setImageResource(R.drawable.family_check_img);
                    managerImage.setVisibility(View.GONE);
                } else {
                    addImage.setVisibility(View.GONE);
                    signText.setVisibility(View.GONE);
                    managerImage.setVisibility(View.GONE);
                }

                // Member types 1 and 2 may edit the notice. Their header is refilled from the
                // stored own-family bean instead of the fetched detail, and the apply tip shows
                // when there are pending applications.
                if (myFamilyBean.getMemberType() == 1
                        || myFamilyBean.getMemberType() == 2) {
                    publicChangeText.setVisibility(View.VISIBLE);

                    ImageLoader.loadCircleImage(context, myFamilyBean.getFamilyUrl(),
                            familyHeadImage, R.drawable.img_user_icon);
                    familyNameText.setText(myFamilyBean.getFamilyName());
                    markView.setMark(myFamilyBean.getFamilyLevel(), myFamilyBean.getBadgeName());
                    if (!TextUtils.isEmpty(myFamilyBean.getDescription())) {
                        publicContentText.setText(myFamilyBean.getDescription());
                    } else {
                        publicContentText.setText("暂无帮会公告");
                    }

                    if (familyDetail.getApplyCount() > 0) {
                        applyTipsText.setVisibility(View.VISIBLE);
                    } else {
                        applyTipsText.setVisibility(View.GONE);
                    }

                } else {
                    publicChangeText.setVisibility(View.GONE);
                    applyTipsText.setVisibility(View.GONE);
                }
                // The "hasClick" flag is set in onMenuClick when the reward box entry is opened.
                // Until then, any box count turns the tip on, even for members who would not see
                // the apply count.
                SharedPreferences preferences = context.getSharedPreferences("tips", Context.MODE_PRIVATE);
                boolean hasClick = preferences.getBoolean("hasClick", false);
                if (!hasClick && familyDetail.getBoxCount() > 0) {
                    applyTipsText.setVisibility(View.VISIBLE);
                }
            } else {
                rankLayout.setEnabled(false);
                rankCenterContent.setVisibility(View.VISIBLE);
                rankCenterLayout2.setVisibility(View.GONE);
                managerImage.setVisibility(View.GONE);
                applyTipsText.setVisibility(View.GONE);
                signText.setVisibility(View.GONE);

                titleText.setText("帮会详情");

                if (myFamilyBean.getMemberType() != 1) {
                    addImage.setVisibility(View.VISIBLE);
                    addImage.setImageResource(R.drawable.family_detail_add);
                } else {
                    addImage.setVisibility(View.GONE);
                }

            }
        } else {
            titleText.setText("帮会详情");
            rankLayout.setEnabled(false);
            rankCenterContent.setVisibility(View.VISIBLE);
            rankCenterLayout2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // rl_pop_parent is the popup's backdrop, wired to this listener in showManagerPopup,
            // so tapping it closes the menu.
            case R.id.rl_pop_parent:
                if (managerPopup != null && managerPopup.isShowing()) {
                    managerPopup.dismiss();
                }
                break;
            case R.id.tv_back:

                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;
            case R.id.rl_rank:

                AndroidUtils.startActivityWithExtras(context, FamilyRankActivity.class, null);
                break;
            case R.id.iv_manager:
                // A new popup is built only when none is showing, so repeated taps do not stack
                // windows.
                if (managerPopup == null || !managerPopup.isShowing()) {
                    showManagerPopup(v);
                }
                break;
            case R.id.tv_public_change:

                Intent intent = new Intent(context, FamilySignatureActivity.class);
                // The editor is seeded with the stored own-family description, not familyDetail.
                // This button is only visible for the user's own family.
                intent.putExtra("content_public", AppPreferences.getInstance().getUser().getUserFamily().getDescription());
                ((Activity) context).startActivity(intent);
                break;
            case R.id.iv_add:

                // Status 2 means an application is pending, so the user only gets a toast. Status
                // 0 sends a join request. Other statuses do nothing.
                if (familyDetail.getFamilyStatus() == 2) {
                    AndroidUtils.showToast(context, "请耐心等待审核");
                } else if (familyDetail.getFamilyStatus() == 0) {
                    joinOrQuitFamily(0);
                }
                break;
            case R.id.tv_sign:
                // The local hasSign flag blocks a second request. signIn sets it once the server
                // confirms.
                if (familyDetail.isHasSign()) {
                    AndroidUtils.showToast(context, "亲，您今天已经签到过了");
                } else {
                    signIn();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 帮会签到
     */
    private void signIn() {
        // Posts the user ID, session and family ID to the sign-in endpoint. The request is sent
        // only when a family is bound.
        RequestParams requestParams = new RequestParams();
        requestParams.putInt("uid", AppPreferences.getInstance().getUser().getuId());
        requestParams.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());

        if (familyDetail != null) {
            requestParams.putString("family_id", familyDetail.getId());

            ApiRequest.postJson("/app/family/familysign.php", requestParams, new HttpListener() {
                @Override
                public void onHttpListener(boolean isSuccess, Object data) {
                    handleSignResult(isSuccess, (JSONObject) data);
                }

                /**
                 * 处理帮会签到结果
                 * @param isSuccess
                 * @param jsonObject
                 */
                public void handleSignResult(boolean isSuccess, JSONObject jsonObject) {
                    AppLog.info("family", "------帮会签到--" + jsonObject.toString());
                    if (isSuccess) {
                        // result 1 means the sign-in succeeded. The server's signed_count replaces
                        // the local count, and the button switches to its signed style without a
                        // full re-render. result 2 means the user already signed today.
                        if (jsonObject.optInt("result") == 1) {
                            // 签到成功
                            AndroidUtils.showToast(context, "签到成功");
                            int signCount = jsonObject.optInt("signed_count");
                            familyDetail.setSignCount(signCount);
                            familyDetail.setHasSign(true);
                            signText.setBackgroundResource(R.drawable.sign_previous);
                            signText.setText("今天" + signCount + "人已签到");

                        } else if (jsonObject.optInt("result") == 2) {
                            // 已经签到过了
                            AndroidUtils.showToast(context, "您今天已经签到过了！");
                        } else {
                            // Any other result shows the server's msg, falling back to a default
                            // text. A failed request shows nothing.
                            AndroidUtils.showToast(context, jsonObject.optString("msg", "签到失败"));
                        }
                    }
                }
            });
        }
    }

    // flag: 0 申请加入，1 退出帮会
    private void joinOrQuitFamily(final int flag) {
        // Users who are not logged in are sent to the login screen instead. Otherwise
        // FamilyManager carries out the request for familyDetail's ID.
        if (AppPreferences.getInstance().isLogin()) {
            if (familyDetail != null) {
                new FamilyManager(context, flag, new MessageCallback() {
                    @Override
                    public void onMessage(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            // A successful join stores the family as the user's own with status 2
                            // (pending) and persists it, so the next setFamilyInfo takes the
                            // own-family path and shows the pending image.
                            if (flag == 0) {
                                familyDetail.setFamilyStatus(2);
                                AppPreferences.getInstance().getUser().setUserFamily(familyDetail);
                                AppPreferences.getInstance().saveUser();

                                addImage.setImageResource(R.drawable.family_check_img);
                            } else {
                                // Quitting clears the stored family. Calling setFamilyInfo again
                                // then falls into the no-family branch, which hides the member
                                // controls and closes an open menu.
                                familyDetail.setFamilyStatus(0);
                                AppPreferences.getInstance().getUser().setUserFamily(null);
                                AppPreferences.getInstance().saveUser();

                                setFamilyInfo(familyDetail);
                                if (managerPopup != null && managerPopup.isShowing()) {
                                    managerPopup.dismiss();
                                }
                            }
                        }
                        // The server message is shown whether the call succeeded or failed.
                        AndroidUtils.showToast(context, msg);
                    }
                }, familyDetail.getId());
            }
        } else {
            AndroidUtils.startActivityWithExtras(context, LoginActivity.class, null);
        }
    }

    private void showManagerPopup(View view) {
        if (familyDetail != null) {
            View popView = LayoutInflater.from(context).inflate(R.layout.pop_family_manager, null);
            ListView managerListView = (ListView) popView.findViewById(R.id.lv_pop);
            FrameLayout parentLayout = (FrameLayout) popView.findViewById(R.id.rl_pop_parent);
            FamilyBean myFamilyBean = AppPreferences.getInstance().getUser().getUserFamily();

            // A fresh full-screen window is created on each call and replaces any earlier
            // reference in managerPopup.
            managerPopup = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            managerPopup.setFocusable(true);
            managerPopup.setOutsideTouchable(true);
            // The transparent background drawable, together with focusable and outside-touchable,
            // lets the window receive touches and key events outside its content.
            managerPopup.setBackgroundDrawable(new ColorDrawable(0x0));
            managerPopup.getContentView().setClickable(true);
            parentLayout.setOnClickListener(this);

            // The back key closes the menu and consumes the event only while it is showing. Other
            // keys pass through.
            managerPopup.getContentView().setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (managerPopup != null && managerPopup.isShowing()) {
                                managerPopup.dismiss();
                                result = true;
                            }
                            break;
                        default:
                            break;
                    }
                    return result;
                }
            });
            managerPopup.showAsDropDown(view);

            // The menu is filled only when the stored family's createStatus is 2. It gets the
            // apply and box counts for its badges, and its entries call back to onMenuClick. In
            // every other case the popup is closed right after it is shown.
            if (myFamilyBean != null && myFamilyBean.getCreateStatus() == 2) {
                Log.i("devtag", "++++++人数=" + familyDetail.getApplyCount());
                // 帮主或者副帮主
                FamilyManagerMenuAdapter adapter =
                        new FamilyManagerMenuAdapter((Activity) context, familyDetail.getApplyCount(), familyDetail.getBoxCount());
                managerListView.setAdapter(adapter);
                adapter.setMenuClickListener(this);
                adapter.setPopupWindow(managerPopup);
            } else {
                managerPopup.dismiss();
            }
        }
    }

    @Override
    public void onMenuClick(NormalMenuBean menuBean) {
        switch (menuBean.getMenuResId()) {
            case R.drawable.family_check:

                // The pending-application count is cleared locally before the management screen
                // opens. This keeps the next popup from showing a stale badge.
                if (familyDetail != null) {
                    familyDetail.setApplyCount(0);
                }
                AndroidUtils.startActivityWithExtras(context, FamilyApplyManageActivity.class, null);
                break;
            case R.drawable.family_edit_icon:

                AndroidUtils.startActivityWithExtras(context, FamilyAlterActivity.class, null);
                break;
            case R.drawable.family_exit_icon:
                joinOrQuitFamily(1);
                break;
            case R.drawable.family_manage:
                Bundle bundle1 = new Bundle();
                bundle1.putString("family_id", familyDetail.getId());
                AndroidUtils.startActivityWithExtras(context, FamilyMemberManageActivity.class, bundle1);
                break;
            // Opening the reward box clears the local box count and saves hasClick in the "tips"
            // preferences. After that, setFamilyInfo no longer shows the tip because of boxes.
            case R.drawable.family_reward:  //宝箱
                if (familyDetail != null) {
                    familyDetail.setBoxCount(0);
                }
                Log.i("devtag", "++++++点击了宝盒");
                SharedPreferences preferences = context.getSharedPreferences("tips", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("hasClick", true);
                editor.commit();
                AndroidUtils.startActivityWithExtras(context, FamilyRewardActivity.class, null);
                break;
            default:
                break;
        }
    }
}
