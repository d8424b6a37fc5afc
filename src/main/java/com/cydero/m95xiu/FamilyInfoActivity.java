/*
 * Shows one family passed in the intent as a serialized Family extra, with a pager of member and
 * honour-wall tabs and a second pager of info pages with a circle indicator. If no family arrives,
 * the activity finishes at once. On each resume, updateButtons compares the session user's own
 * family and uid with the shown family to choose between the join/cancel control, the "more"
 * button or neither. Taps on the control go through handleJoinClick, which either shows a toast,
 * opens a confirm dialog, or calls requestJoin to post the join or quit request. Every visibility
 * change also posts a delayed HideControlsTask on a handler that is created lazily and emptied in
 * finish().
 */
package com.cydero.m95xiu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.w;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.MessageDialog;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FamilyInfoPagerAdapter;
import com.cydero.m95xiu.adapter.FamilyTabAdapter;
import com.cydero.m95xiu.model.Family;
import com.cydero.m95xiu.util.ActivityUtil;
import com.cydero.m95xiu.util.ApiClient;
import com.cydero.m95xiu.util.DialogUtil;
import com.cydero.m95xiu.util.IntentExtras;
import com.cydero.m95xiu.util.Logger;
import com.cydero.m95xiu.util.SessionManager;
import com.cydero.m95xiu.login.LoginActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FamilyInfoActivity extends BaseFragmentActivity
                implements View.OnClickListener {

    /**
     * The session user's own family; it is read again from SessionManager in updateButtons and
     * handleJoinClick, so it follows the latest session state and not the intent.
     */
    Family myFamily;
    /**
     * The family on show; it comes from the intent and stays fixed for the life of the activity.
     */
    Family family;
    private TextView backText;
    private TextView titleText;
    private ViewPager familyPager;
    private FamilyTabAdapter tabAdapter;
    private TabPageIndicator tabIndicator;
    TextView moreText;

    View bgView;
    RelativeLayout controlLayout;
    private ViewPager infoPager;
    private FamilyInfoPagerAdapter infoAdapter;
    private CirclePageIndicator circleIndicator;
    ImageView joinIcon;
    Drawable drawable;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            family = (Family) bundle.getSerializable(IntentExtras.KEY_FAMILY);
        }
        // Without a family extra, finish() runs and initViews is skipped, so none of the views
        // exist. Later code that reads them, such as updateButtons in onResume, still depends on
        // this state.
        if (family == null) {
            finish();
        } else {
            pageName = "帮会详情";
            initViews();
        }


    }

    private void initViews() {
        setContentView(R.layout.activity_family_info);
        familyPager = (ViewPager) findViewById(R.id.vp_family);
        bgView = findViewById(R.id.view_bg);
        controlLayout = (RelativeLayout) findViewById(R.id.rl_family_control);
        infoPager = (ViewPager) findViewById(R.id.vp_family_info);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_family);
        circleIndicator = (CirclePageIndicator) findViewById(R.id.cpi_family_info);
        joinIcon = (ImageView) findViewById(R.id.iv_join);

        TitleBar titleBar = new TitleBar(this);
        titleBar.setup("返回", "帮会名称");
        backText = titleBar.getBackView();
        moreText = titleBar.getRightView();
        moreText.setText("");
        moreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.family_more_selector, 0);
        moreText.setPadding(8, 0, 8, 0);
        moreText.setVisibility(View.GONE);
        titleText = titleBar.getTitleView();
        titleText.setText("帮会详情");

        List<String> tabs = new ArrayList<String>();
        // The label shows the count out of a fixed 30; for example, 12 members gives "成员（12/30）".
        tabs.add("成员（" + family.getMemberCount() + "/30）");
        tabs.add("荣誉墙");
        tabAdapter = new FamilyTabAdapter(getSupportFragmentManager(),
                tabs, family);
        familyPager.setAdapter(tabAdapter);

        infoAdapter = new FamilyInfoPagerAdapter(getSupportFragmentManager(), family);
        infoPager.setAdapter(infoAdapter);

        circleIndicator.setRadius(7f);
        circleIndicator.setViewPager(infoPager);
        tabIndicator.setViewPager(familyPager);

        controlLayout.setOnClickListener(this);
        bgView.setOnClickListener(this);
        backText.setOnClickListener(this);
        moreText.setOnClickListener(this);
    }

    private void updateButtons() {
        myFamily = SessionManager.getInstance().getUser().getFamily();
        // The uid becomes a string through + "" so that it can be compared with the owner id
        // string; for example, uid 1024 matches ownerId "1024", and then both controls are hidden
        // because the owner is viewing their own family.
        if (family.getOwnerId() != null && family.getOwnerId().equals(SessionManager.getInstance().getUser().getUid() + "")) {
            controlLayout.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        } else {
            // A null or empty id in the user's family counts as belonging to no family and leads
            // to the add icon, the same as a null family.
            if (myFamily != null && myFamily.getId() != null && !myFamily.getId().equals("")) {
                if (myFamily.getId().equals(family.getId()) && myFamily.getStatus() == 1) {//加入此帮会
                    moreText.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.GONE);
                } else if (myFamily.getId().equals(family.getId()) && myFamily.getStatus() == 2) {//申请加入中 取消
                    controlLayout.setVisibility(View.VISIBLE);
                    joinIcon.setImageResource(R.drawable.family_cancle_selector);
                } else {//未加入此帮会 - 可以申请加入
                    controlLayout.setVisibility(View.VISIBLE);
                    joinIcon.setImageResource(R.drawable.family_add_selector);
                }
            } else {//未加入任何一个帮会
                controlLayout.setVisibility(View.VISIBLE);
                joinIcon.setImageResource(R.drawable.family_add_selector);
            }
        }
        // Every branch above ends here, so each update also queues a delayed HideControlsTask.
        scheduleAutoHide();
    }

    private void scheduleAutoHide() {
        if (handler == null) {
            handler = new Handler();
        }
        // Each call posts a new task and removes none of the earlier ones, so quick repeated taps
        // can leave several tasks waiting; finish() clears all of them.
        handler.postDelayed(new HideControlsTask(this), 300L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateButtons();
    }

    @Override
    public void finish() {
        // Removing callbacks with a null token drops every pending HideControlsTask, so none runs
        // after the activity has finished. Nulling the handler makes a later scheduleAutoHide
        // create a fresh one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_family_control://control family
                // A user who is not logged in goes to LoginActivity. A logged-in user with user
                // type 1 only gets a toast, and handleJoinClick is never reached.
                if (SessionManager.getInstance().isLoggedIn()) {
                    if (SessionManager.getInstance().getUser().getUserType() == 1) {
                        ActivityUtil.showToast(this, "主播不能加入帮会");
                    } else {
                        handleJoinClick();
                    }
                } else {
                    ActivityUtil.startActivity(this, LoginActivity.class, null);
                }
                break;
            case R.id.view_bg://control family
                bgView.setVisibility(View.GONE);
                controlLayout.setVisibility(View.GONE);
                scheduleAutoHide();
                break;
            case R.id.back_tv:
                finish();
                break;
            // This toggles bgView and controlLayout together, keyed on bgView's visibility, and
            // always sets the quit icon first, whatever the current family state is.
            case R.id.tv_send_dynamic:
                joinIcon.setImageResource(R.drawable.family_quit_selector);
                if (bgView.getVisibility() == View.VISIBLE) {
                    bgView.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                } else {
                    bgView.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);
                }
                scheduleAutoHide();
                break;
        }
    }

    /**
     * Works through the user's membership state; status 1 means joined and status 2 means a
     * pending application. Same family with status 1 or 2 opens a dialog with confirm=false.
     * Another family with status 1 is refused with a toast, and with status 2 it opens a dialog
     * with confirm=true. Any other status, or having no family, calls requestJoin(true) directly.
     * For example, myFamily id "7" with status 2 while viewing family "9" leads to the dialog
     * about replacing the earlier application.
     */
    private void handleJoinClick() {
        myFamily = SessionManager.getInstance().getUser().getFamily();
        if (myFamily != null && myFamily.getId() != null && !myFamily.getId().equals("")) {
            if (myFamily.getId().equals(family.getId())) {//此帮会
                if (myFamily.getStatus() == 1) {//加入
                    showConfirmDialog("确定要退出，抛弃小伙伴吗？", false);
                } else if (myFamily.getStatus() == 2) {//取消
                    showConfirmDialog("确定要取消吗？", false);
                } else {
                    requestJoin(true);
                }
            } else {//不是此帮会
                if (myFamily.getStatus() == 1) {//加入其他帮会
                    ActivityUtil.showToast(this, "您已经加入/创建帮会了，请先退出或解散帮会再操作");
                } else if (myFamily.getStatus() == 2) {//申请加入其他帮会
                    showConfirmDialog("您只能申请加入一个帮会。\n如需申请加入该帮会，将会撤销之前的申请。", true);
                } else {
                    requestJoin(true);
                }
            }

        } else {
            requestJoin(true);
        }
    }


    private void showConfirmDialog(String msg, boolean confirm) {
        // The activity and the confirm flag are passed to ConfirmDialog unchanged. The dialog only
        // gets its text after it is built, and it is shown last.
        MessageDialog confirmDialog = new ConfirmDialog(this, this, confirm);
        confirmDialog.getMessageView().setText(msg);
        confirmDialog.getTitleView().setText("温馨提示");
        confirmDialog.show();
    }

    // Lets the confirm dialog start the join/quit request
    static void callRequestJoin(FamilyInfoActivity activity, boolean join) {
        activity.requestJoin(join);
    }

    private void requestJoin(boolean join) {
        // join=true sends action "insert" and false sends "delete", together with the session uid
        // and the shown family's id. The progress dialog opens before the request goes out, and
        // JoinResponseCallback gets the same join flag so it can tell the two actions apart.
        w params = new w();
        params.a("uid", SessionManager.getInstance().getUser().getUid());
        params.a("family_id", family.getId());
        if (join) {
            params.a("action", "insert");
        } else {
            params.a("action", "delete");
        }
        Logger.log("family", "加入帮会--" + params.toString());
        DialogUtil.showProgress(this, "", "申请中...", false, null);
        ApiClient.requestFamily("/family/join_family.php", params, new JoinResponseCallback(this, join));
    }

    /**
     * Package-private and set only through setJoinListener. It stays null until a caller registers
     * one.
     */
    JoinCallback joinListener;

    /**
     * The boolean in onResult is named for whether the user ended up joined.
     */
    public interface JoinCallback {
        void onResult(boolean isJoined);
    }

    public void setJoinListener(JoinCallback listener) {
        this.joinListener = listener;
    }


}
