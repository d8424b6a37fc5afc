/*
 * Builds the header of the personal-centre page from the one User that AppPreferences holds, and
 * sends taps on its parts to other screens. The constructor inflates mine_head_view, binds each
 * child view, makes this object their shared click listener, and then fills them through
 * updateUserInfo. Each step uses fields that the step before it set, so the order matters.
 * updateUserInfo can be called again to refresh the header after the stored user changes. It reads
 * CarManager's badge and car tables and LevelConfig's level tables for icons and labels. onClick
 * dispatches by view id, mostly by opening an activity through AndroidUtils.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BadgeActivity;
import com.cydero.m95xiu.CoinExchargeActivity;
import com.cydero.m95xiu.DynamicActivity;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.MineDegreeActivity;
import com.cydero.m95xiu.MyAccountsActivity;
import com.cydero.m95xiu.MyFansActivity;
import com.cydero.m95xiu.MyPrivilegeActivity;
import com.cydero.m95xiu.MyToolsActivity;
import com.cydero.m95xiu.NotificationActivity;
import com.cydero.m95xiu.SettingActivity;
import com.cydero.m95xiu.UserCarActivity;
import com.cydero.m95xiu.bean.BadgeIconBean;
import com.cydero.m95xiu.bean.MineToolBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.login.UserInfoActivity;
import com.cydero.m95xiu.login.UserSignatureEditActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 个人中心内容头部
 */
public class MineHeadView extends FrameLayout implements View.OnClickListener {

    /**
     * The context passed to the constructor; it is used to load the avatar, build image spans and
     * start activities.
     */
    private Context context;
    // 设置界面
    private ImageView settingIcon;
    // 切换界面
    private ImageView changeIcon;
    // 消息界面
    private ImageView notificationIcon;
    // 头像
    private ImageView headIcon;
    /**
     * A tap on this cover image opens the same user-info screen as a tap on the avatar.
     */
    private ImageView headCoverIcon;
    // 编辑个人信息
    private ImageView editInfoIcon;
    // 用户昵称
    private TextView nameText;
    // 用户ID
    private TextView idText;
    // vip等级
    private ImageView vipIcon;
    // 财富等级
    private ImageView wealthIcon;
    // 主播等级
    private ImageView diamondIcon;
    // 全部等级说明
    private ImageView degreeIcon;
    // 签名
    private TextView signatureText;

    // 财富值文字
    private TextView wealthText;
    // 财富值点数文字
    private TextView wealthValueText;
    // 财富值行为
    private TextView wealthGoText;

    /**
     * The diamond row as a whole; a tap opens CoinExchargeActivity.
     */
    private RelativeLayout diamondLayout;
    // 钻石文字
    private TextView diamondText;
    // 钻石数量文字
    private TextView diamondValueText;
    // 钻石增加
    private TextView diamondGoText;

    /**
     * The shop row as a whole; a tap opens MarketActivity.
     */
    private RelativeLayout shopLayout;
    // 商城
    private TextView shopText;
    // 商城数量
    private TextView shopValueText;
    // 商城行为
    private TextView shopGoText;

    // 关注文字
    private TextView fansText;
    // 动态文字
    private TextView dynamicText;
    // 主播
    private LinearLayout anchorLayout;

    // 关注
    private RelativeLayout fansLayout;
    // 动态
    private RelativeLayout dynamicLayout;

    /**
     * Shown in place of idText when the user has a good number, so only one of the two is visible
     * at a time.
     */
    private LinearLayout tipLayout;
    // 狂欢号
    private ShowGoodNumberView goodNumberView;
    // 荣誉馆
    private MineBottomItemView honorItem;
    // 座驾
    private MineBottomItemView carItem;
    // 道具
    public MineBottomItemView toolsItem;

    /**
     * Returns the view that updateUserInfo writes the tools tip marker and text into.
     */
    public MineBottomItemView getMine_bottom3() {
        return toolsItem;
    }

    /**
     * Only swaps the field. The new view gets no click listener from this class, and later
     * updateUserInfo calls write into it instead of the inflated mine_bottom3.
     */
    public void setMine_bottom3(MineBottomItemView mine_bottom3) {
        this.toolsItem = mine_bottom3;
    }
    // 特权
    private MineBottomItemView privilegeItem;

    // record each carId and it's time
    private HashMap<String, String> carTimes = new HashMap<String, String>();

    public MineHeadView(Context context) {
        this(context, null);
    }

    public MineHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflation has to come first, because findViews looks children up inside this layout.
        inflate(context, R.layout.mine_head_view, this);
        findViews();
        setListeners();
        // AppPreferences must already hold a user at construction time, because updateUserInfo
        // reads it at once.
        updateUserInfo();
    }

    /**
     * Reads the stored user again on every call and overwrites each field that depends on the
     * user, so repeated calls are fine. The fans, dynamic and shop texts are never set here.
     */
    public void updateUserInfo() {
        User user = AppPreferences.getInstance().getUser();
        updateMessageIcon();
        ImageLoader.loadCircleImage(context, user.getuAvatarUrl(), headIcon, R.drawable.img_user_icon);
        diamondIcon.setImageResource(LevelConfig.getStarLevel(user
                .getuStarLev()).resId);
        nameText.setText(user.getuNickName());
        //如果是靓号 显示狂欢号 并且id失踪
        if (user.getIs_liang().equals("1")) {
            idText.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            goodNumberView.setNumber(Integer.toString(user.getSid()));
        } else {
            tipLayout.setVisibility(View.GONE);
            idText.setVisibility(View.VISIBLE);
            idText.setText("ID:" + user.getSid());
        }
        // vipType values 1, 2 and 3 each pick their own icon. 0 or any other value shows the
        // no-VIP icon.
        switch (user.getVipType()) {
            case 1:
                // 普通VIP
                vipIcon.setImageResource(R.drawable.ic_vip_smaller);
                break;
            case 2:
                // 高贵VIP
                vipIcon.setImageResource(R.drawable.ic_svip_smaller);
                break;
            case 3:
                // 钻石VIP
                vipIcon.setImageResource(R.drawable.ic_dvip_smaller);
                break;
            default:
                // Non-VIP
                vipIcon.setImageResource(R.drawable.no_vip);
        }
        wealthIcon.setImageResource(LevelConfig.getWealthLevel(user
                .getuWealthLev()).resId);
        if (TextUtils.isEmpty(user.getuSignature())) {
            signatureText.setGravity(Gravity.CENTER);
            signatureText.setText("暂无签名");
        } else {
            signatureText.setGravity(Gravity.LEFT);
            // A star is appended as a marker, and every star in the text is replaced by the
            // mine_write image, including any the user typed. For example, "hi★" becomes "hi★★"
            // with two image spans.
            String content = user.getuSignature() + "★";
            SpannableString spannableString = new SpannableString(content);
            Pattern pattern = Pattern.compile("★");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                ImageSpan imageSpan = new ImageSpan(context, R.drawable.mine_write);
                spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            signatureText.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
        wealthText.setText("" + user.getuCoin());
        // Level 27 is treated as the top, so there is no next level and a fixed message replaces
        // the progress text.
        if (user.getuWealthLev() == 27) {
            wealthValueText.setText("哥们，你已经升到最顶级了");
        } else {
            // For example, level 5 with next-level exps 5000 and current exps 3200 gives
            // "还需1800财富值可升级到" followed by level 6's degreeString. The min keeps the target inside
            // LevelConfig's range.
            int targetWealthLevel = Math.min(user.getuWealthLev() + 1, 27);
            SpannableStringBuilder ssb = new SpannableStringBuilder("还需");
            SpannableString neededWealth = colorText(user
                    .getuWealthLevNextExps()
                    - user.getuCurWealthExps() + "", -1213059);
            // Both the amount and the target level go through colorText with the same colour
            // constant, so only these two parts differ from the plain surrounding text.
            SpannableString targetLevel = colorText(LevelConfig
                    .getWealthLevel(targetWealthLevel).degreeString,
                    -1213059);
            ssb.append(neededWealth).append("财富值可升级到").append(targetLevel);
            wealthValueText.setText(ssb);
        }
        diamondValueText.setText("" + user.getDiamond());
        // Only uType 1 shows the anchor block. The star-level icon set above is applied to every
        // user.
        if (user.getuType() == 1) {
            anchorLayout.setVisibility(View.VISIBLE);
        } else {
            anchorLayout.setVisibility(View.GONE);
        }
        // honorIds keeps each non-empty owned id as text, so the preset pass can skip badges the
        // user already owns. honorList collects owned badges that are shown in detail.
        HashSet<String> honorIds = new HashSet<String>();
        List<BadgeIconBean> honorList = new ArrayList<BadgeIconBean>();
        if (!TextUtils.isEmpty(user.getBadgeIds())) {
            String[] idStrs = user.getBadgeIds().split(",");
            // badgeTimes is read as a list parallel to badgeIds, with entry i belonging to id i.
            // If it has fewer entries than the ids, the extra ids set no limit time.
            String[] times = user.getBadgeTimes().split(",");
            // Index i follows badgeIds even across empty entries. With ids "3,,8" and times
            // "t1,t2,t3", badge 3 gets t1 and badge 8 gets t3.
            for (int i = 0; i < idStrs.length; i++) {
                if (!TextUtils.isEmpty(idStrs[i])) {
                    honorIds.add(idStrs[i]);
                    try {
                        // A non-numeric id prints a stack trace and is skipped, but it stays in
                        // honorIds.
                        int id = Integer.valueOf(idStrs[i]);
                        BadgeIconBean bean = CarManager.getInstance()
                                .getBadgeIcons().get(id);
                        if (bean != null && bean.isShowInDetail()) {
                            if (i < times.length) {
                                bean.setLimitTimes(times[i]);
                            }
                            honorList.add(bean);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 显示预置的勋章
        if (honorList.size() < 4) {
            for (int i = 0; i < CarManager.getInstance().getBadgeIds().size(); i++) {
                BadgeIconBean bean = CarManager.getInstance().getBadgeIcons()
                        .get(CarManager.getInstance().getBadgeIds().get(i));
                // A missing preset id has a null bean and is skipped.
                if (AppPreferences.getInstance().getUser().getuType() == 1 && bean != null && bean.isShowInDetail()) {
                    if (bean != null&& !honorIds.contains("" + bean.getId())
                        && !bean.isTimeOut() && (bean.getBadgeTyp() == 1 || bean.getBadgeTyp() == 2)) {
                        honorList.add(bean);
                        if (honorList.size() >= 4) {
                            break;
                        }
                    }
                } else {
                    // For anyone else, or when the anchor branch's own checks fail, a preset
                    // qualifies if its type is anything but 1, it is shown in detail, it is not
                    // owned and it has not timed out.
                    if (bean != null && !honorIds.contains("" + bean.getId())
                            && !bean.isTimeOut() && bean.getBadgeTyp() != 1 && bean.isShowInDetail()) {
                        honorList.add(bean);
                        if (honorList.size() >= 4) {
                            break;
                        }
                    }
                }
            }

        }

        // 座驾
        String allCarStr = user.getuAllCars();
        // The car pass needs uCarTime to hold one comma-separated time per car id for the time map
        // below to be filled.
        if (allCarStr != null && !allCarStr.equals("")) {
            String times = user.getuCarTime();
            String[] times_arr = times.split(",");
            String[] carStrs = allCarStr.split(",");
            // Only the first three car entries are looked at.
            int min = Math.min(carStrs.length, 3);
            putCarTimes(carStrs, times_arr);

            boolean containCur = false;
            for (int i = 0; i < min; i++) {
                if (!TextUtils.isEmpty(carStrs[i])) {
                    // When the current car takes slot 0, later slots read one entry back. For cars
                    // "4,9,2" with current car 9: i=0 gives car 9, i=1 reads index 0 and gives car
                    // 4, and i=2 reads index 1, finds 9, clears the flag and uses carStrs[2],
                    // which is car 2.
                    int index = containCur ? (i - 1) : i;
                    try {
                        int carId = Integer.valueOf(carStrs[index]);
                        int curCarId = AppPreferences.getInstance().getUser()
                                .getuCarId();
                        CarBean carBean;
                        // A nonzero current car always fills the first slot, whatever carStrs[0]
                        // holds.
                        if (curCarId != 0 && i == 0) {
                            carBean = CarManager.getInstance().getCarMap()
                                    .get(curCarId);
                            containCur = true;
                        } else if (carId == curCarId) {
                            containCur = false;
                            // The current car has already been shown, so this slot moves on to the
                            // entry at i.
                            carId = Integer.valueOf(carStrs[i]);
                            carBean = CarManager.getInstance().getCarMap()
                                    .get(carId);
                        } else {
                            carBean = CarManager.getInstance().getCarMap()
                                    .get(carId);
                        }
                        if (carBean != null) {
                            // The description is replaced only when a time is known for this car
                            // id. An empty or null lookup leaves the bean's own description as it
                            // is.
                            String carTime = getCarTime(carBean.getCarId());
                            if (!TextUtils.isEmpty(carTime)) {
                                carBean.setCarDescription(carTime);
                            }
                        } else {
                            AppLog.info("result_user", "-------座驾bean为null");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The counts below come from raw comma-split lengths, so they include ids that are missing
        // from CarManager's tables.
        String badJudge = user.getBadgeIds();  //勋章
        String[] badgeArr = null;
        if (badJudge != null && !badJudge.equals("")) {
            badgeArr = badJudge.split(",");
        }
        String[] carArr = null;
        if (allCarStr != null && !allCarStr.equals("")) {
            carArr = allCarStr.split(",");
        }
        List<MineToolBean> toolsBeans = user.getmToolBeans();  //用户的VIP道具

        if (badgeArr != null && badgeArr.length > 0) {
            // With badgeIds "3,8", the honour item reads "已点亮2个". With no ids it shows the tip
            // string.
            honorItem.setContent(getResources().getString(R.string.mine_honor_text), "已点亮" + Integer.toString(badgeArr.length) + "个", R.drawable.mine_honor_item);
        } else {
            honorItem.setContent(getResources().getString(R.string.mine_honor_text), getResources().getString(R.string.mine_honor_tip_text), R.drawable.mine_honor_item);
        }
        if (carArr != null && carArr.length > 0) {
            carItem.setContent(getResources().getString(R.string.mine_car_text), "已拥有" + Integer.toString(carArr.length) + "辆", R.drawable.mine_car_item);
        } else {
            carItem.setContent(getResources().getString(R.string.mine_car_text), getResources().getString(R.string.mine_car_tip_text), R.drawable.mine_car_item);
        }


        // The label uses the highest vipType among the tools. Types [1,3,2] give 3, so the item
        // shows "钻石VIP使用中". Any other highest value uses the tool tip string as the label.
        if (toolsBeans != null && toolsBeans.size() > 0) {
            int vipTyp = 0;
            for (int i = 0; i < toolsBeans.size(); i++) {
                int type = toolsBeans.get(i).getVipType();
                if (type > vipTyp) {
                    vipTyp = type;
                }
            }
            String vipTypstr = "";
            switch (vipTyp) {
                case 1:
                    vipTypstr = "普通VIP";
                    break;
                case 2:
                    vipTypstr = "尊贵VIP";
                    break;
                case 3:
                    vipTypstr = "钻石VIP";
                    break;
                default:
                    vipTypstr = getResources().getString(R.string.mine_tool_tip_text);
                    break;
            }
            privilegeItem.setContent(getResources().getString(R.string.mine_privilege_text), vipTypstr + "使用中", R.drawable.mine_vip_item);
        } else {
            privilegeItem.setContent(getResources().getString(R.string.mine_privilege_text), getResources().getString(R.string.mine_tool_tip_text), R.drawable.mine_vip_item);
        }

        int has_unCheck_tools = user.getHas_uncheck_tools();  //是否有未查看的道具
        int hastools= user.getHastools();  //是否有道具
        // The tip marker shows only when the user has tools not yet viewed. The text depends only
        // on whether hastools is 0.
        if (has_unCheck_tools == 1) {
            toolsItem.setTipVisible(true);
        } else {
            toolsItem.setTipVisible(false);
        }
        if (hastools == 0) {
            toolsItem.setContent(getResources().getString(R.string.mine_tool_text), "暂无道具", R.drawable.mine_tools_item);
        } else {
            toolsItem.setContent(getResources().getString(R.string.mine_tool_text), "查看道具", R.drawable.mine_tools_item);
        }
    }

    /**
     * Pairs ids with times by position, so "3,5" and "t1,t2" give {"3":"t1","5":"t2"}. If the
     * lengths differ, the map from the last matching call is kept unchanged.
     */
    private void putCarTimes(String[] carIds, String[] carTms) {
        if (carIds != null && carTms != null && carIds.length == carTms.length) {
            carTimes.clear();
            for (int i = 0; i < carIds.length; i++) {
                carTimes.put(carIds[i], carTms[i]);
            }
        }
    }

    /**
     * Returns "" when no times are recorded. Otherwise it returns the map's value, which is null
     * for an id with no entry.
     */
    private String getCarTime(int carId) {
        if (carTimes == null || carTimes.isEmpty()) {
            return "";
        } else {
            return carTimes.get("" + carId);
        }
    }

    @Override
    public void onClick(View v) {
        // The user is read before the switch. Only the badge and car cases use it.
        User user = AppPreferences.getInstance().getUser();
        switch (v.getId()) {
            case R.id.iv_notification:
                // The unread icon is refreshed before the notification screen opens.
                updateMessageIcon();
                AndroidUtils.startActivityWithExtras(context,
                        NotificationActivity.class, null);
                break;
            // The avatar, cover, name, edit icon and ID all open the same user-info screen.
            case R.id.iv_user_head: //头像
            case R.id.iv_head_cover:
            case R.id.tv_user_name:  //用户名
            case R.id.iv_edit_my_info:  //编辑信息
            case R.id.tv_user_id:  //id
                AndroidUtils.startActivityWithExtras(context,
                        UserInfoActivity.class, null);
                break;
            case R.id.tv_signature: //个性签名
                AndroidUtils.startActivityWithExtras(context,
                        UserSignatureEditActivity.class, null);
                break;
            case R.id.rl_fans: //关注
                AndroidUtils.startActivityWithExtras(context,
                        MyFansActivity.class, null);
                break;
            case R.id.iv_setting: //设置
                AndroidUtils.startActivityWithExtras(context,
                        SettingActivity.class, null);
                break;
            case R.id.iv_change:  //切换账号
                AndroidUtils.startActivityWithExtras(context,
                        MyAccountsActivity.class, null);
                break;
            case R.id.iv_degree_explain:
                AndroidUtils.startActivityWithExtras(context,
                        MineDegreeActivity.class, null);
                break;
            case R.id.tv_wealth_go:  // 财富值
                // On success, only the coin text is refreshed, from the user that AppPreferences
                // now holds. On failure nothing changes.
                GoodsPayHelper.payWithCoins(getContext(),
                        new ResultCallback() {

                            @Override
                            public void onResult(boolean isSuccess, String json) {
                                if (isSuccess) {
                                    wealthText.setText(""
                                            + AppPreferences.getInstance().getUser()
                                            .getuCoin());
                                }
                            }
                        });
                break;
            case R.id.rl_diamond:
                AndroidUtils.startActivityWithExtras(context,
                        CoinExchargeActivity.class, null);
                break;
            case R.id.rl_shop:  //商城
                AndroidUtils.startActivityWithExtras(context,
                        MarketActivity.class, null);
                break;
            case R.id.rl_dynamic:  //动态
                AndroidUtils.startActivityWithExtras(context,
                        DynamicActivity.class, null);
                break;
            case R.id.mine_bottom1: //荣誉馆
                Intent intent=new Intent(context,BadgeActivity.class);
                // Tells BadgeActivity that the user is viewing their own badges, and passes their
                // uType.
                intent.putExtra("badge_activity_is_self",true);  //自己看首页的标志
                intent.putExtra("badge_activity_user_type",user.getuType());
                context.startActivity(intent);
                break;
            case R.id.mine_bottom2: //座驾
                Bundle bundle = new Bundle();
                // Passes the raw car-id and car-time strings, so UserCarActivity gets the same
                // lists that updateUserInfo parsed.
                bundle.putInt("user_id", user.getuId());  //UserCarActivity时候获取座驾..
                bundle.putString("user_all_car", user.getuAllCars());
                bundle.putString("user_car_time", user.getuCarTime());
                AndroidUtils.startActivityWithExtras(context, UserCarActivity.class, bundle);
                break;
            case R.id.mine_bottom3: //道具
                AndroidUtils.startActivityWithExtras(context,
                        MyToolsActivity.class, null);
                break;
            case R.id.mine_bottom4: //特权
                AndroidUtils.startActivityWithExtras(context,
                        MyPrivilegeActivity.class, null);
                break;
            // Views that have this listener but no case here, such as the VIP, wealth and star
            // icons, do nothing when tapped.
            default:
                break;
        }
    }

    private void updateMessageIcon() {
        // Any unread count above zero shows the highlighted message icon. Zero or less shows the
        // plain one.
        if (AppPreferences.getInstance().getUser().getuUnreadNewsCount() > 0) {
            notificationIcon.setImageResource(R.drawable.mine_message_sel);
        } else {
            notificationIcon.setImageResource(R.drawable.mine_message_no_sel);
        }
    }

    /**
     * Colours the whole string with the given colour int. The span covers 0 to the full length, so
     * an empty string just gets an empty span.
     */
    private SpannableString colorText(String str, int color) {
        SpannableString neededWealth = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        neededWealth.setSpan(span, 0, neededWealth.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return neededWealth;
    }

    /**
     * Each cast has to match the view type in mine_head_view. The ids used here are also the ones
     * onClick switches on.
     */
    private void findViews() {
        settingIcon = (ImageView) findViewById(R.id.iv_setting);
        changeIcon = (ImageView) findViewById(R.id.iv_change);
        notificationIcon = (ImageView) findViewById(R.id.iv_notification);
        headIcon = (ImageView) findViewById(R.id.iv_user_head);
        headCoverIcon = (ImageView) findViewById(R.id.iv_head_cover);
        editInfoIcon = (ImageView) findViewById(R.id.iv_edit_my_info);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        idText = (TextView) findViewById(R.id.tv_user_id);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        wealthIcon = (ImageView) findViewById(R.id.iv_wealth);
        diamondIcon = (ImageView) findViewById(R.id.iv_diamond);
        degreeIcon = (ImageView) findViewById(R.id.iv_degree_explain);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        // 财富值
        wealthText = (TextView) findViewById(R.id.tv_wealth);
        wealthValueText = (TextView) findViewById(R.id.tv_wealth_value);
        wealthGoText = (TextView) findViewById(R.id.tv_wealth_go);
        // 钻石
        diamondLayout = (RelativeLayout) findViewById(R.id.rl_diamond);
        diamondText = (TextView) findViewById(R.id.tv_diamond);
        diamondValueText = (TextView) findViewById(R.id.tv_diamond_value);
        diamondGoText = (TextView) findViewById(R.id.tv_diamond_go);
        // 商城
        shopText = (TextView) findViewById(R.id.tv_shop);
        shopLayout = (RelativeLayout) findViewById(R.id.rl_shop);
        shopValueText = (TextView) findViewById(R.id.tv_shop_value);
        shopGoText = (TextView) findViewById(R.id.tv_shop_go);
        fansText = (TextView) findViewById(R.id.tv_fans);
        dynamicText = (TextView) findViewById(R.id.tv_dynamic);
        anchorLayout = (LinearLayout) findViewById(R.id.ll_zb);
        fansLayout = (RelativeLayout) findViewById(R.id.rl_fans);
        dynamicLayout = (RelativeLayout) findViewById(R.id.rl_dynamic);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip2);
        goodNumberView = (ShowGoodNumberView) findViewById(R.id.show_number);
        honorItem = (MineBottomItemView) findViewById(R.id.mine_bottom1);
        carItem = (MineBottomItemView) findViewById(R.id.mine_bottom2);
        toolsItem = (MineBottomItemView) findViewById(R.id.mine_bottom3);
        privilegeItem = (MineBottomItemView) findViewById(R.id.mine_bottom4);
    }

    /**
     * Must run after findViews. Every view shares this one handler, and onClick tells them apart
     * by id.
     */
    private void setListeners() {
        settingIcon.setOnClickListener(this);
        changeIcon.setOnClickListener(this);
        notificationIcon.setOnClickListener(this);
        headIcon.setOnClickListener(this);
        headCoverIcon.setOnClickListener(this);
        editInfoIcon.setOnClickListener(this);
        nameText.setOnClickListener(this);
        idText.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        wealthIcon.setOnClickListener(this);
        diamondIcon.setOnClickListener(this);
        degreeIcon.setOnClickListener(this);
        signatureText.setOnClickListener(this);
        // 财富
        wealthText.setOnClickListener(this);
        wealthValueText.setOnClickListener(this);
        wealthGoText.setOnClickListener(this);
        // 钻石
        diamondLayout.setOnClickListener(this);
        // 商城
        shopLayout.setOnClickListener(this);
        // 动态
        dynamicLayout.setOnClickListener(this);
        // 关注
        fansLayout.setOnClickListener(this);
        honorItem.setOnClickListener(this);
        carItem.setOnClickListener(this);
        toolsItem.setOnClickListener(this);
        privilegeItem.setOnClickListener(this);
    }

}
