/*
 * Static helpers for a live-streaming client: view animations and bitmap capture, JSON emptiness
 * checks, follow/unfollow and room-lookup HTTP calls, and navigation into rooms, games, profiles
 * and the report screen. Most game entries first pass checkLoggedIn, which shows a toast and opens
 * LoginActivity when nobody is logged in, and then compare a required level from LiveDataCache
 * with the stored user's wealth level. Room entry runs enterRoomByUid → enterRoom → either
 * LiveRoomActivity or enterRoomFromJson → openPhiveRoom, with AnchorStateHolder.applyState called
 * before an activity is started. The AppPreferences user singleton is the shared state;
 * setFollowState updates it and saves it.
 */
package com.cydero.m95xiu.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.InformActivity;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.RoomBaseFragmentActivity;
import com.cydero.m95xiu.View.BroadcastDialog;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.bean.WealthAndStarBean;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.live.fruitgame.LiveFruitGameActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.ggwebview.NiuWebViewActivity;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.login.UserActivityV2;
import com.cydero.m95xiu.phive.anchor.AnchorStateHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Holds no fields; every member is a static method, so calls share state only through the
 * singletons they reach.
 */
public class LiveUtil {

    /**
     * Adds three 100 ms ScaleAnimations (1→2, 2→0.6, 0.6→1) with no start offsets, each keeping
     * its end state through fillAfter. In this constructor the two pivot arguments are absolute
     * pixel coordinates. The set is returned unstarted, so the caller must pass it to a view's
     * startAnimation.
     */
    public static AnimationSet createPulseAnimation(Context context) {
        AnimationSet animationset = new AnimationSet(context, null);
        ScaleAnimation scaleanimation = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F, 0.5F, 0.5F);
        scaleanimation.setDuration(100L);
        scaleanimation.setFillAfter(true);
        ScaleAnimation scaleanimation1 = new ScaleAnimation(2.0F, 0.6F, 2.0F, 0.6F, 0.5F, 0.5F);
        scaleanimation1.setDuration(100L);
        scaleanimation1.setFillAfter(true);
        ScaleAnimation scaleanimation2 = new ScaleAnimation(0.6F, 1.0F, 0.6F, 1.0F, 0.5F, 0.5F);
        scaleanimation2.setDuration(100L);
        scaleanimation2.setFillAfter(true);
        animationset.addAnimation(scaleanimation);
        animationset.addAnimation(scaleanimation1);
        animationset.addAnimation(scaleanimation2);
        return animationset;
    }

    /**
     * Returns an unstarted ObjectAnimator that animates translationY and alpha together. Showing
     * moves from 110 px below to 0 while fading 0→1; hiding does the reverse. The caller must call
     * start() and picks the duration.
     */
    public static ObjectAnimator animateSlideAndFade(final View view, final boolean show, int durationMillis) {
        final PropertyValuesHolder slidePvh, alphaPvh;
        if (show) {
            slidePvh = PropertyValuesHolder.ofFloat("translationY",
                    110f, 0f);
            alphaPvh = PropertyValuesHolder.ofFloat("alpha",
                    0f, 1f);
        } else {
            slidePvh = PropertyValuesHolder.ofFloat("translationY",
                    0f, 110f);
            alphaPvh = PropertyValuesHolder.ofFloat("alpha",
                    1f, 0f);
        }

        ObjectAnimator objAnim = ObjectAnimator.ofPropertyValuesHolder(view, slidePvh, alphaPvh)
                .setDuration(durationMillis);
        // Showing decelerates into place; hiding uses accelerate-decelerate.
        if (show) objAnim.setInterpolator(new DecelerateInterpolator());
        else objAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        objAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // A view left INVISIBLE by an earlier hide would not draw the entrance, so it is
                // made visible before the first frame in both directions.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel sets the same final visibility as end, so a hide interrupted midway still
                // leaves the view INVISIBLE. INVISIBLE rather than GONE keeps its layout space.
                if (show) view.setVisibility(View.VISIBLE);
                else view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) view.setVisibility(View.VISIBLE);
                else view.setVisibility(View.INVISIBLE);
            }

        });
        return objAnim;
    }

    /**
     * Every delta is a fraction of the view's own size (RELATIVE_TO_SELF). For example, fromYDelta
     * 1.0 starts one full view height below the resting position. The interpolator set here is the
     * default, and callers may replace it.
     */
    public static TranslateAnimation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta,
            float toYDelta, int duration, boolean fillAfter) {
        TranslateAnimation ana = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta,
                Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        ana.setDuration(duration);
        ana.setFillAfter(fillAfter);
        ana.setInterpolator(new DecelerateInterpolator());
        ana.start();
        return ana;
    }

    /**
     * Slides the view from one view height below up to its place over 400 ms and keeps it there. A
     * null view returns null and the listener is never called.
     */
    public static Animation startCollapseAnimation(View view, Animation.AnimationListener listener) {
        if (view == null) {
            return null;
        }
        // Clears any earlier animation first so it is not left attached alongside the new one.
        view.clearAnimation();
        Animation ani = createTranslateAnimation(0.0f, 0.0f, 1.0f, 0.0f, 400, true);
        ani.setAnimationListener(listener);
        // setAnimation only attaches the animation. It runs when the view is next drawn, not
        // immediately as startAnimation would.
        view.setAnimation(ani);
        return ani;
    }

    /**
     * Mirror of startCollapseAnimation: moves from the resting place to one view height below over
     * 400 ms and stays there through fillAfter.
     */
    public static Animation startExpandAnimation(View view, Animation.AnimationListener listener) {
        if (view == null) {
            return null;
        }

        view.clearAnimation();
        Animation ani = createTranslateAnimation(0.0f, 0.0f, 0.0f, 1.0f, 400, true);
        ani.setAnimationListener(listener);
        // Replaces the decelerate interpolator that createTranslateAnimation set.
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        view.setAnimation(ani);
        return ani;
    }

    /**
     * Turns the view 0→180 degrees about its own centre in 300 ms; startRotateBack is the matching
     * 180→0. Without fillAfter the view snaps back to 0 degrees when the animation ends.
     */
    public static void startRotate180(View view, boolean fillAfter, Animation.AnimationListener listener) {
        RotateAnimation rotateAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(300);
        rotateAnim.setFillAfter(fillAfter);
        rotateAnim.setAnimationListener(listener);
        view.startAnimation(rotateAnim);
    }

    public static void startRotateBack(View view, boolean fillAfter, Animation.AnimationListener listener) {
        RotateAnimation rotateAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(300);
        rotateAnim.setFillAfter(fillAfter);
        rotateAnim.setAnimationListener(listener);
        view.startAnimation(rotateAnim);
    }

    /**
     * Duration is fixed at 500 ms whatever the alpha range.
     */
    public static void startFade(View view, float fromAlpha, float toAlpha, boolean fillAfter,
            Animation.AnimationListener listener) {
        AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnim.setFillAfter(fillAfter);
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(listener);
        view.startAnimation(alphaAnim);
    }

    /**
     * Bitmap size is the view size times the scales, e.g. 200×100 with 0.5 gives 100×50. The
     * canvas itself is not scaled, so the view is drawn at its own size into that bitmap.
     * createBitmap throws when a computed side is 0, as for a view not yet laid out.
     */
    public static Bitmap captureView(View view, float scaleX, float scaleY) {
        Bitmap bmp = Bitmap.createBitmap((int) (view.getWidth() * scaleX), (int) (view.getHeight() * scaleY),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmp);
        view.draw(canvas);
        return bmp;
    }

    public static void showMessage(String url) {
        // Only starts an image load for url with the application context and no listener; nothing
        // else happens here.
        ImageLoader.loadImageWithListener(LokApp.getInstance(), url, null);
    }

    public static boolean isEmptyJsonString(String json) {
        // True for null, "" or exactly "{}"; text such as "{ }" with a space counts as non-empty.
        return TextUtils.isEmpty(json) || "{}".equals(json);
    }

    public static boolean isEmptyJsonObject(JSONObject json) {
        // True for a null object or one with no keys.
        return json == null || json.length() <= 0;
    }

    /**
     * 关注/取消关注 isAdd: true为关注，false为取消关注
     */
    public static void setFollowState(final boolean isAdd, String uid, String fid, final BooleanCallback call) {

        // Posts fid, uid and action ("add" or "delete" from isAdd) to the follow endpoint.
        RequestParams params = new RequestParams();
        params.putString("fid", fid);
        params.putString("uid", uid);
        params.putString("action", isAdd ? "add" : "delete");
        ApiRequest.postJson("/user/edit_follow.php", params, new HttpListener() {

            @Override
            public void onHttpListener(boolean success, Object o) {
                // The listener's payload is cast straight to JSONObject before handling.
                JSONObject obj = (JSONObject) o;
                handleResult(success, obj);
            }

            // Only result == 1 updates the stored user's follow count and follow id list from the
            // response and reports success. Any other result, or a failed request, calls
            // onToggle(isAdd, false). A null call is skipped in every branch.
            public void handleResult(boolean success, JSONObject obj) {
                Log.i("result", "obj:" + obj.toString());
                if (success) {
                    int result = obj.optInt("result", 0);
                    if (result == 1) {
                        String followStr = obj.optString("follow_list", "");
                        String followNumStr = obj.optString("follow_num", "");
                        if (followNumStr != null) {
                            int num = Integer.parseInt(followNumStr);
                            AppPreferences.getInstance().getUser().setuAttnOthersCount(num);
                        }
                        if (followStr != null)
                            AppPreferences.getInstance().getUser().setuAttnOthersIds(followStr);
                        // Saving after both setters persists the count and the id list together.
                        AppPreferences.getInstance().saveUser();
                        if (call != null)
                            call.onToggle(isAdd, true);
                    } else {
                        if (call != null)
                            call.onToggle(isAdd, false);
                    }
                } else {
                    if (call != null)
                        call.onToggle(isAdd, false);
                }
            }

        });
    }

    /**
     * A null userInfo does nothing. Room entry happens for user_type 1 or a user who is live;
     * anyone else gets a profile, or a toast when the id is the logged-in user's. Inside the room
     * branch, live_mode 1 or not live goes to LiveRoomActivity, and live_mode 2 with an AnchorBean
     * goes to enterRoomFromJson. For example, user_type 1 with anr_is_liveing false goes to
     * LiveRoomActivity whatever live_mode is.
     */
    public static void enterRoom(Context context, BaseUserBean userInfo) {
        if (userInfo != null) {
            if (userInfo.user_type == 1 || userInfo.anr_is_liveing) {
                // Anchor state is applied before either room activity is started.
                AnchorStateHolder.applyState(userInfo);
                if (userInfo.live_mode == 1 || !userInfo.anr_is_liveing) {
                    Bundle extras = new Bundle();
                    // The raw JSON text is handed over under "anchor_msg".
                    extras.putString("anchor_msg", userInfo.json_Obj);
                    if(userInfo.pcPhoneJumpFlag != null) {
                        // pcPhoneJumpFlag is unboxed as an Integer; the receiver must read the key
                        // "swith_type" with this exact spelling.
                        extras.putInt("swith_type", (Integer) userInfo.pcPhoneJumpFlag);
                    }
                    Intent intent = new Intent(context, LiveRoomActivity.class);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                } else if (userInfo.live_mode == 2) {
                    if (userInfo instanceof AnchorBean) {
                        Bundle bundle = null;
                        if (userInfo.pcPhoneJumpFlag != null) {
                            // The bundle is made only when a flag exists, so enterRoomFromJson
                            // otherwise receives null args.
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            bundle.putInt("swith_type", (Integer) userInfo.pcPhoneJumpFlag);
                        }
                        enterRoomFromJson(context, userInfo.json_Obj, bundle);
                    }
                }
                // The anchor id is recorded in recent history for both room branches.
                new RecentAccessHistory().addRecentAccess(userInfo.anchorId);
            } else {
                if (AppPreferences.isCurrentUser(userInfo.anchorId))
                    AndroidUtils.showToast(context, "这是您自己哦！");
                else
                    openUserProfile(context, userInfo.anchorId);
            }
        }
    }

    /**
     * Puts the whole AnchorBean under "anchor_info" before merging args. Because putAll
     * overwrites, an args entry with that key would replace the anchor. A null anchor does
     * nothing.
     */
    public static void openPhiveRoom(Context context, AnchorBean anchor, Bundle args) {
        if (anchor != null) {
            AnchorStateHolder.applyState(anchor);
            Bundle bundle = new Bundle();
            bundle.putSerializable("anchor_info", anchor);
            if (args != null) {
                bundle.putAll(args);
            }
            AndroidUtils.startActivityWithExtras(context, PhiveRoomActivity.class, bundle);
        }
    }

    public static void openPhiveRoomDefault(Context context, AnchorBean anchor) {
        openPhiveRoom(context, anchor, null);
    }

    public static void enterRoomFromJson(Context context, String json, Bundle args) {
        // Empty JSON text or "{}" opens nothing. Malformed text is logged by the catch and no room
        // opens.
        if (!isEmptyJsonString(json)) {
            try {
                openPhiveRoom(context, new AnchorBean(new JSONObject(json)), args);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires login and the first game setting. Entry uses >=, so a required level 5 admits a
     * user at level 5. Returns true only when LiveGGActivity was started. When the setting is
     * missing it returns false with no toast.
     */
    public static boolean tryEnterLiveGG(Context context) {
        if (checkLoggedIn(context)) {
            int userLevel = 0;
            if (LiveDataCache.getInstance().getGameSetFirst() != null) {
                userLevel = LiveDataCache.getInstance().getGameSetFirst().getUserLevl();
                if (AppPreferences.getInstance().getUser().getuWealthLev() >= userLevel) {
                    AndroidUtils.startActivityWithExtras(context, LiveGGActivity.class, null);
                    return true;
                } else {
                    // The toast shows the level's degreeString when LevelConfig knows that level,
                    // otherwise the bare number.
                    String levelTxt = userLevel + "";
                    WealthAndStarBean bean = LevelConfig.getWealthLevel(userLevel);
                    if (bean != null) {
                        levelTxt = bean.degreeString;
                    }
                    AndroidUtils.showToast(context, levelTxt + "级及以上才可进入");
                }
            }
        }
        return false;
    }

    /**
     * Same gate as tryEnterLiveGG but uses the second game setting and shows "暂未开放" when it is
     * missing.
     */
    public static void tryEnterNiuWebView(Context context) {
        if (checkLoggedIn(context)) {
            int userLevel = 0;
            if (LiveDataCache.getInstance().getGameSetSecond() != null) {
                userLevel = LiveDataCache.getInstance().getGameSetSecond().getUserLevl();
                if (AppPreferences.getInstance().getUser().getuWealthLev() >= userLevel) {
                    AndroidUtils.startActivityWithExtras(context, NiuWebViewActivity.class, null);
                    // When called from a LiveRoomActivity, that room is finished after the web
                    // view starts, so the user does not return to it.
                    if (context instanceof LiveRoomActivity) {
                        ((LiveRoomActivity) context).finish();
                    }
                } else {
                    String levelTxt = userLevel + "";
                    WealthAndStarBean bean = LevelConfig.getWealthLevel(userLevel);
                    if (bean != null) {
                        levelTxt = bean.degreeString;
                    }
                    AndroidUtils.showToast(context, levelTxt + "级及以上才可进入");
                }
            } else {
                AndroidUtils.showToast(context, "暂未开放");
            }
        }
    }

    /**
     * Uses the fifth game setting and opens WebLoadActivity with a fixed web_url and a left_sub
     * label. Unlike the two preceding entries, it never finishes the calling room.
     */
    public static void tryEnterOnePhoneWeb(Context context) {
        if (checkLoggedIn(context)) {
            int userLevel = 0;
            if (LiveDataCache.getInstance().getGameSetFifth() != null) {
                userLevel = LiveDataCache.getInstance().getGameSetFifth().getUserLevl();
                if (AppPreferences.getInstance().getUser().getuWealthLev() >= userLevel) {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", "https://www.showroom.example/one/phone");
                    bundle.putString("left_sub", "关闭");
                    AndroidUtils.startActivityWithExtras(context, WebLoadActivity.class, bundle);
                } else {
                    String levelTxt = userLevel + "";
                    WealthAndStarBean bean = LevelConfig.getWealthLevel(userLevel);
                    if (bean != null) {
                        levelTxt = bean.degreeString;
                    }
                    AndroidUtils.showToast(context, levelTxt + "级及以上才可进入");
                }
            } else {
                AndroidUtils.showToast(context, "暂未开放");
            }
        }
    }

    /**
     * Uses the third game setting; on success it starts the fruit game and finishes a calling
     * LiveRoomActivity.
     */
    public static void tryEnterFruitGame(Context context) {
        if (checkLoggedIn(context)) {
            int userLevel = 0;
            if (LiveDataCache.getInstance().getGameSetThird() != null) {
                userLevel = LiveDataCache.getInstance().getGameSetThird().getUserLevl();
                if (AppPreferences.getInstance().getUser().getuWealthLev() >= userLevel) {
                    AndroidUtils.startActivityWithExtras(context, LiveFruitGameActivity.class, null);
                    if (context instanceof LiveRoomActivity) {
                        ((LiveRoomActivity) context).finish();
                    }
                } else {
                    String levelTxt = userLevel + "";
                    WealthAndStarBean bean = LevelConfig.getWealthLevel(userLevel);
                    if (bean != null) {
                        levelTxt = bean.degreeString;
                    }
                    AndroidUtils.showToast(context, levelTxt + "级及以上才可进入");
                }
            } else {
                AndroidUtils.showToast(context, "暂未开放");
            }
        }
    }

    /**
     * Uses the fourth game setting. On success it starts the main activity's getDdzProcess with
     * argument 1 and the caller's context, and returns true. This needs LokApp to hold a main
     * activity.
     */
    public static boolean tryEnterMiniGame(final Context context) {
        if (checkLoggedIn(context)) {
            int userLevel = 0;
            if (LiveDataCache.getInstance().getGameSetFourth() != null) {
                userLevel = LiveDataCache.getInstance().getGameSetFourth().getUserLevl();
                if (AppPreferences.getInstance().getUser().getuWealthLev() >= userLevel) {
                    LokApp.getInstance().getMainActivity().getDdzProcess().start(1, context);
                    return true;
                } else {
                    String levelTxt = userLevel + "";
                    WealthAndStarBean bean = LevelConfig.getWealthLevel(userLevel);
                    if (bean != null) {
                        levelTxt = bean.degreeString;
                    }
                    AndroidUtils.showToast(context, levelTxt + "级及以上才可进入");
                }
            } else {
                AndroidUtils.showToast(context, "暂未开放");
            }
        }
        return false;
    }

    /**
     * The logged-in user's own id gets a toast instead of a profile. Any other id is sent to
     * UserActivityV2 as a decimal string under "uid".
     */
    public static void openUserProfile(Context context, int id) {
        AppLog.info("fly", "-------------id" + id);
        if (AppPreferences.isCurrentUser(id)) {
            AndroidUtils.showToast(context, "这是您自己哦！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("uid", id + "");
            AndroidUtils.startActivityWithExtras(context, UserActivityV2.class, bundle);
        }
    }

    /**
     * When not logged in it also shows the login toast and opens LoginActivity, so callers only
     * need to stop on false.
     */
    public static boolean checkLoggedIn(Context context) {
        if (AppPreferences.getInstance().isLogin())
            return true;
        else {
            AndroidUtils.showToast(context, R.string.live_login_title);
            AndroidUtils.startActivityWithExtras(context, LoginActivity.class, null);
        }
        return false;
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept. A missing
            // PackageManager or an empty list returns null, not an empty list.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfos != null && !packageInfos.isEmpty()) {
                return packageInfos;
            }
        }
        return null;
    }

    public static String getAppLabel(Context context, String pkgName) {
        // Stays "" when the PackageManager is null or the package is not found.
        String name = "";
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                if (info != null) {
                    // The label is converted to a plain String, so any styling is dropped.
                    name = pm.getApplicationLabel(info).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    /** 获取手机中安装的应用名 */
    public static String getInstalledAppNames(Context context) {
        // A comma follows every label, so two apps give "A,B," with a trailing comma. No packages
        // gives "". Each package costs one getApplicationInfo lookup.
        String names = "";
        List<PackageInfo> packageInfos = getInstalledPackages(context);
        if (packageInfos != null && !packageInfos.isEmpty()) {
            for (PackageInfo info : packageInfos) {
                names += getAppLabel(context, info.packageName) + ",";
            }
        }
        return names;
    }

    /**
     * Inside a LiveRoomActivity the room's own checkLogin decides. Elsewhere a logged-out user is
     * sent to LoginActivity with no toast. rInfo must be non-null.
     */
    public static void openReportActivity(Context context, UserInfo2 rInfo) {

        if (context instanceof LiveRoomActivity) { // 在直播间
            LiveRoomActivity liveRoomContext = (LiveRoomActivity) context;
            if (!liveRoomContext.checkLogin())
                return;
        } else {
            if (!AppPreferences.getInstance().isLogin()) { // 非直播间的登陆判断
                AndroidUtils.startActivityWithExtras(context, LoginActivity.class, null);
                return;
            }
        }

        // Reporting oneself is refused by comparing ids with the stored user.
        if (rInfo.getUserId() == AppPreferences.getInstance().getUser().getuId()) {
            AndroidUtils.showToast(context, "不能举报自己");
            return;
        }
        Intent it = new Intent(context, InformActivity.class);
        // InformActivity receives the reported user's id as "rid" and their nickname as "name".
        it.putExtra("rid", rInfo.getUserId());
        it.putExtra("name", rInfo.getNickName());

        context.startActivity(it);
    }

    public static void vibrateAlert(Activity activity) {
        Vibrator mVibrator;
        mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Entries alternate off and on in ms, starting with off: wait 100, buzz 600, pause 50,
        // buzz 600, pause 50, buzz 600, 2000 ms in all.
        long[] pattern = { 100, 600, 50, 600, 50, 600 }; // OFF/ON/OFF/ON...
        // Repeat index -1 plays the pattern once.
        mVibrator.vibrate(pattern, -1);
    }

    public static void enterRoomByUid(final Context context, int uid) {
        // A progress dialog stays up until the response handler dismisses it.
        ProgressDialogHelper.showProgressDialog(context, "", "请求中...", false, null);
        RequestParams params = new RequestParams();
        // The uid is sent as a decimal string.
        params.putString("uid", uid + "");
        ApiRequest.postJson("/user/skip_room.php", params, new HttpListener() {

            @Override
            public void onHttpListener(boolean success, Object o) {
                JSONObject obj = (JSONObject) o;
                handleResult(success, obj);
            }

            public void handleResult(boolean success, JSONObject obj) {
                // Dismissed first so the dialog closes on every outcome.
                ProgressDialogHelper.dismissProgressDialog();
                // Only result == 1 builds an AnchorBean from "user_info" and routes it through
                // enterRoom's rules. A successful request with another result closes the dialog
                // with no message; a failed request or null body shows the generic error toast.
                if (success && obj != null) {
                    int result = obj.optInt("result", 0);
                    if (result == 1) {
                        AnchorBean anchor = new AnchorBean(obj.optJSONObject("user_info"));
                        LiveUtil.enterRoom(context, anchor);
                    }
                } else {
                    AndroidUtils.showToast(context, R.string.unknow_err);
                }
            }
        });
    }

    /**
     * Shows a dialog with roomName as its text; confirming enters the room for uid.
     */
    public static void showEnterRoomDialog(final Activity activity, final int uid, final String roomName) {
        BroadcastDialog enterRoomDialog = new BroadcastDialog(activity) {
            @Override
            public void onSure(View view) {
                super.onSure(view);
                // From a RoomBaseFragmentActivity whose current anchor already has this uid, it
                // only shows a toast.
                if (activity instanceof RoomBaseFragmentActivity && ((RoomBaseFragmentActivity)activity).getAnchor().anchorId == uid) {
                    AndroidUtils.showToast(activity, "您已经在 " + roomName + " 的直播间", Toast.LENGTH_SHORT);
                } else {
                    // these two ids open game rooms instead of an anchor's room
                    if (uid == 10415094) {
                        LiveUtil.tryEnterLiveGG(activity);
                    } else if (uid == 7874307) {
                        LiveUtil.tryEnterFruitGame(activity);
                    } else {
                        // Every other uid is looked up on the server before entry.
                        LiveUtil.enterRoomByUid(activity, uid);
                    }
                }
            }

            @Override
            public void onCancel(View view) {
                // Cancel only runs the dialog's default handling.
                super.onCancel(view);
            }
        };
        enterRoomDialog.getContentView().setText(roomName);
        enterRoomDialog.show();
    }

}
