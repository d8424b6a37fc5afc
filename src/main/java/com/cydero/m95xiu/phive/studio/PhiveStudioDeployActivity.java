/*
 * Pre-broadcast setup screen. It loads the current user's anchor record, lets the user edit a
 * whisper announcement capped at 50 characters, and lets them pick a chat restriction from a wheel
 * popup. It can also switch cameras, open a share panel and toggle between config and beauty
 * modes. The anchor record arrives asynchronously from initViews and gates the share and start
 * actions. Start writes the announcement into preferences and the anchor, releases the camera, and
 * launches PhiveStudioActivity with the camera flag and anchor in its extras. Touches are
 * intercepted at dispatch to close the share panel and hide the keyboard, and the camera and phone
 * listener are released when the activity finishes.
 */
package com.cydero.m95xiu.phive.studio;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.PhiveStudioActivity;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.View.MaxLengthWatcher;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.PhiveManager;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.CenteredImageSpan;
import com.cydero.m95xiu.util.JsonUtils;
import com.cydero.m95xiu.util.AndroidUtils;
import com.lvfq.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

public class PhiveStudioDeployActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * The two screen states switchMode moves between: AE_CFG shows configView, and AE_BEAUTY hides
     * it and asks modeController to show the beauty controls.
     */
    public enum StudioMode {
        AE_CFG, AE_BEAUTY
    }


    public ViewGroup configView;
    private EditText chatEdit;
    private RelativeLayout chatPanel;
    private ImageView backButton, shareButton, beautyButton, cameraButton, upDownArrow;
    private TextView chatDesText, configLeftText;

    /**
     * Built lazily by getChatHint and then reused each time the chat edit loses focus, so the span
     * and drawable are created once.
     */
    private SpannableStringBuilder hint = null;

    private Handler handler = new Handler();

    private PopupWindow popupWindow;

    /**
     * Five labels; the chosen position is stored as the chat limit index in AppPreferences, and
     * getOptionIndex keeps it within 0 to 4.
     */
    final ArrayList<String> chatOptions = new ArrayList<>(Arrays.asList("不限制", "1 一富", "2 二富", "3 三富", "4 四富"));

    private WheelView optionWheel;

    private View view;

    private TextView startText;

    private CameraController cameraController;

    private TelephonyManager tpManager;
    private PhoneStateListener phoneListener;

    private StudioModeController modeController;

    private AnchorBean anchor;
    private StudioMode currentMode;

    /**
     * Starts at 0, so the first switchMode call always passes the 500 ms check.
     */
    private long lastSwitchTime;//上次切换时间毫秒

    private PhiveManager phiveManager;

    /**
     * Mirrors onWindowFocusChanged; the start action only launches the studio while this is true.
     */
    private boolean windownFoucs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phive_studio_deployer);

        tpManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        initViews();
    }

    private void initViews() {
        cameraController = new CameraController(this);
        modeController = new StudioModeController(this);
        phiveManager = new PhiveManager(this);

        configView = (ViewGroup) findViewById(R.id.in_view_cfg);
        configView.setOnTouchListener(this);
        chatEdit = (EditText) findViewById(R.id.et_chat);
        configLeftText = (TextView) findViewById(R.id.tv_cfg_left);

        chatEdit.setHint(getChatHint());
        chatEdit.clearFocus();
        chatEdit.setOnFocusChangeListener(this);

        // Limit is 50; the counter shows characters used over the maximum, e.g. leftNum 42 with
        // max 50 shows "8/50".
        chatEdit.addTextChangedListener(new MaxLengthWatcher(chatEdit, 50) {

            @Override
            public void onRemainingChanged(int leftNum) {
                int cNum = getMaxLength();
                configLeftText.setText((cNum - leftNum) + "/" + cNum);
            }
        });

        chatPanel = (RelativeLayout) findViewById(R.id.ll_chat_prsion);
        upDownArrow = (ImageView) findViewById(R.id.iv_up_down_arrow);
        upDownArrow.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.iv_cfg_back);
        backButton.setOnClickListener(this);

        beautyButton = (ImageView) findViewById(R.id.iv_cfg_beauty);
        beautyButton.setOnClickListener(this);

        cameraButton = (ImageView) findViewById(R.id.iv_cfg_camera);
        cameraButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.iv_cfg_share);
        shareButton.setOnClickListener(this);

        chatDesText = (TextView) findViewById(R.id.tv_chat_des);
        chatDesText.setText(chatOptions.get(getOptionIndex()));

        startText = (TextView) findViewById(R.id.tv_cfg_start);
        startText.setOnClickListener(this);

        // Requests the anchor record for the stored user id; until a successful reply sets anchor,
        // share and start only show toasts.
        JsonUtils.requestAnchorInfo(this, AppPreferences.getInstance().getUser().getuId(), true, new HttpClient.HttpListener() {

            @Override
            public void onHttpListener(boolean b, Object o) {
                handleAnchor(b, (AnchorBean) o);
            }

            public void handleAnchor(boolean b, AnchorBean bean) {
                if (b && bean != null) {
                    anchor = bean;
                    // These two fields are overwritten on the fetched record before start passes
                    // it on in the extras.
                    anchor.live_mode = 2;
                    anchor.is_play = 1;

                    // Pre-fills the edit only when the saved announcement is non-empty and differs
                    // from the default string, so the default text stays a hint rather than
                    // content.
                    if (!TextUtils.isEmpty(anchor.whisper_announ)
                            && !LokApp.getInstance().getResources()
                            .getString(R.string.phive_studio_private_default).equals(anchor.whisper_announ)) {
                        chatEdit.setText(anchor.whisper_announ);
                    }
                }
            }
        });
    }

    /**
     * Builds three spaces plus the default string, then replaces the first character with a
     * centered pen icon; the bounds are set to the drawable's intrinsic size so the span has a
     * size to lay out.
     */
    private SpannableStringBuilder getChatHint() {
        if (hint == null) {
            hint = new SpannableStringBuilder("   " + LokApp.getInstance()
                    .getResources().getString(R.string.phive_studio_private_default));
            Drawable img = getResources().getDrawable(R.drawable.phive_studio_cfg_pen);
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
            CenteredImageSpan span = new CenteredImageSpan(img);
            hint.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return hint;
    }

    /**
     * Clears any running animation first so a hide started by popup dismissal and a later show on
     * the arrow do not overlap.
     */
    private void animateConfigView(boolean show, View target) {
        target.clearAnimation();

        if (show) {
            JsonUtils.playShowAnimation(target, true, null);
        } else {
            JsonUtils.playHideAnimation(target, true, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cfg_back:
                finish();
                break;

            case R.id.iv_cfg_share:
                // The share panel opens only after the anchor record has loaded;
                // dispatchTouchEvent closes it again with AE_IN_VISIABLE.
                if (anchor != null) {
                    phiveManager.handleAction(ViewVisibilityState.AE_VISIABLE, null, 0L);
                } else {
                    AndroidUtils.showToast("数据尚未同步，请稍候再试");
                }
                break;
            case R.id.iv_cfg_beauty:
                switchMode(StudioMode.AE_BEAUTY);
                break;

            case R.id.iv_cfg_camera:
                if (cameraController != null) {
                    cameraController.switchCamera();
                }
                break;

            case R.id.iv_up_down_arrow:
                // The popup is built on the first tap and reused; only the back-key handler sets
                // it to null, so the next tap rebuilds it.
                if (popupWindow == null) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_phive_studio_cfg_chat_popu, null);
                    optionWheel = (WheelView) view.findViewById(R.id.wv_option);
                    optionWheel.setAdapter(new com.lvfq.pickerview.a.a_2<>(chatOptions));
                    optionWheel.setCyclic(false);
                    // The wheel starts on the clamped stored index, and each selection updates the
                    // label and the preference at once, with no confirm step.
                    optionWheel.setCurrentItem(getOptionIndex());
                    optionWheel.setOnItemSelectedListener(new com.lvfq.pickerview.b.a_2() {

                        @Override
                        public void a(int index) {
                            chatDesText.setText(chatOptions.get(index));
                            AppPreferences.getInstance().setChatLimitIndex(index);
                        }
                    });

                    // Width is taken from chatPanel at the moment of the first tap, after layout
                    // has given it a size.
                    popupWindow = new PopupWindow(view, chatPanel.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            animateConfigView(false, upDownArrow);
                        }
                    });
                    popupWindow.setFocusable(true);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(true);
                    // A background drawable is set together with outside-touchable so that taps
                    // outside the popup dismiss it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // 设置动画效果
                    popupWindow.setAnimationStyle(R.style.phive_studio_cfg_popu);

                    popupWindow.getContentView().setClickable(true);
                    popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    popupWindow = null;
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }

                animateConfigView(true, upDownArrow);
                // Drops the popup 10 pixels below chatPanel, after starting the arrow's show
                // animation.
                popupWindow.showAsDropDown(chatPanel, 0, 10);
                break;

            case R.id.tv_cfg_start:
                // Checks run in order: anchor loaded, then network available, then window focus;
                // each failure shows its own toast.
                if (anchor == null) {
                    AndroidUtils.showToast("网络错误，请稍候再试");
                } else if (!AndroidUtils.isNetworkAvailable(this)) {
                    AndroidUtils.showToast("网络不可用，请稍候再试");
                } else {
                    // The phone listener is stopped before the focus check, so it is stopped even
                    // when the launch then fails.
                    stopPhoneListener();

                    if (windownFoucs) {
                        if (cameraController != null) {
                            // The camera is released before launching; the camera flag is still
                            // read from the same controller a few lines below.
                            cameraController.release();
                        }

                        // The text goes through preferences, and the anchor takes the value read
                        // back, so both hold the same announcement.
                        AppPreferences.getInstance().setWhisperAnnounce(chatEdit.getText().toString());
                        anchor.whisper_announ = AppPreferences.getInstance().getWhisperAnnounce();

                        // Reuses this activity's own extras when present and adds the CAMERA_FLAG
                        // and anchor_info keys to them.
                        Bundle params = getIntent().getExtras();
                        if (params == null) {
                            params = new Bundle();
                        }

                        params.putInt("CAMERA_FLAG", cameraController.getCameraFlag());
                        params.putSerializable("anchor_info", anchor);

                        AndroidUtils.startActivityWithExtras(this, PhiveStudioActivity.class, params);
                    } else {
                        AndroidUtils.showToast("初始化失败，请稍候再试");
                    }
                }
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the share panel shows, a touch outside its content view hides the panel and
        // returns false without calling super, so that touch reaches no other view and skips the
        // keyboard check.
        if (phiveManager.isShowing()) {
            View stageView = phiveManager.getContentView();
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();

            if (!JsonUtils.isTouchInView(stageView, x, y)) {
                phiveManager.handleAction(ViewVisibilityState.AE_IN_VISIABLE, null, 0L);
                return false;
            }
        }

        // On ACTION_DOWN outside a focused EditText, isTouchOutsideEdit clears its focus, which
        // restores the hint through onFocusChange, and the keyboard is hidden; the event is then
        // dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }


    private void hideKeyboard(IBinder token) {//隐藏输入法
        // A null token, such as when no view holds focus, is skipped rather than passed to the
        // input method manager.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Compares the event's x and y with the view's window position plus its size. The comparisons
     * are strict, so edge pixels count as outside. For an edit at left 20 and width 300, x 150
     * returns false, while x 330 clears the edit's focus and returns true.
     */
    private boolean isTouchOutsideEdit(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                ((EditText) v).clearFocus();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for sv_scroll and in_view_cfg, consuming touches on the config panel; the
        // video ids switch back to config mode without consuming the touch.
        boolean flag = false;

        switch (v.getId()) {
            case R.id.sv_scroll:
            case R.id.in_view_cfg:
                flag = true;
                break;
            case R.id.sv_vedio:
            case R.id.rl_video:
                switchMode(StudioMode.AE_CFG);
                break;

            case R.id.et_chat:
                event.getAction();

                break;
        }

        return flag;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_chat:
                // The hint is emptied while the edit has focus and the cached icon hint is put
                // back when focus leaves.
                if (hasFocus) {
                    chatEdit.setHint("");
                } else {
                    chatEdit.setHint(getChatHint());
                }
                break;

        }
    }

    /**
     * Ignores a request for the current mode and any request within 500 ms of the last accepted
     * one. Ignored calls do not move lastSwitchTime. For example, beauty at t=1000 is accepted,
     * config at t=1300 is dropped (300 ms), and config at t=1600 is accepted. currentMode starts
     * null, so the first request always differs.
     */
    public void switchMode(StudioMode mode) {
        if (currentMode != mode) {
            long cur = System.currentTimeMillis();
            long distance = cur - lastSwitchTime;

            if (distance >= 500) {
                lastSwitchTime = cur;

                PhiveEventType state = null;

                switch (mode) {
                    case AE_CFG:
                        state = PhiveEventType.PAE_VIDEO;
                        modeController.changeState(ViewVisibilityState.AE_IN_VISIABLE, state, 0L);

                        // In config mode the state change is requested first and the panel is
                        // shown after; beauty mode hides the panel before requesting its state.
                        if (!configView.isShown()) {
                            configView.setVisibility(View.VISIBLE);
                        }

                        break;
                    case AE_BEAUTY:
                        if (configView.isShown()) {
                            configView.setVisibility(View.GONE);
                        }

                        state = PhiveEventType.LAE_BEAUTY;
                        modeController.changeState(ViewVisibilityState.AE_VISIABLE, state, 0L);
                        break;
                }

                currentMode = mode;
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windownFoucs = hasFocus;
    }


    private void stopPhoneListener() {
        // 结束电话监听
        if (phoneListener != null) {
            // Unregisters with LISTEN_NONE and nulls the field, so repeated calls from start,
            // finish and onStop do nothing after the first.
            tpManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    /**
     * Clamps the stored index into the option range and writes any corrected value back, e.g. -3
     * becomes 0 and 7 becomes 4.
     */
    private int getOptionIndex() {
        int index = AppPreferences.getInstance().getChatLimitIndex();

        if (index < 0) {
            index = 0;
            AppPreferences.getInstance().setChatLimitIndex(index);
        }

        if (index > chatOptions.size() - 1) {
            index = chatOptions.size() - 1;
            AppPreferences.getInstance().setChatLimitIndex(index);
        }

        return index;
    }

    /**
     * Nulling cameraController makes a second call skip release, and makes the null-checked camera
     * actions in onClick do nothing afterwards.
     */
    private void releaseResources() {
        stopPhoneListener();

        // 释放摄像机资源
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
    }

    @Override
    public void finish() {
        releaseResources();
        super.finish();
    }

    @Override
    protected void onStop() {
        // Resources are released before super.onStop only when finishing. After that, if
        // PhiveStudioActivity is on top, this screen finishes itself, and finish calls
        // releaseResources again with the camera already null.
        if (this.isFinishing()) {
            releaseResources();
        }

        super.onStop();

        if (AndroidUtils.isActivityTopmost(this, PhiveStudioActivity.class.getName())) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Exposes the camera controller to collaborators; it is null once releaseResources has run.
     */
    public CameraController getCameraController() {
        return cameraController;
    }


    /**
     * Null until the anchor request succeeds.
     */
    public AnchorBean getAnchor() {
        return anchor;
    }
}
