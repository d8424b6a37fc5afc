/*
 * Shows the user's VIP cards, wealth and star level progress, and the privileges returned by a
 * server request. onCreate binds the views and click listeners, then calls loadData, and onRestart
 * calls loadData again. loadData rebuilds the lists, fills the level views from the cached User,
 * attaches a fresh adapter and posts the request. The response fills the current-privilege grid
 * and one VIP panel per type 1 to 3. It stores the returned myvip_list on the cached User and
 * redraws the level views from it. Taps on the intro buttons and the VIP cards open other screens.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.MyToolsItemView;
import com.cydero.m95xiu.View.NestedGridView;
import com.cydero.m95xiu.View.PrivilegeVIPView;
import com.cydero.m95xiu.View.RoundProgressBar;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.PrivilegeAdapter;
import com.cydero.m95xiu.bean.MineToolBean;
import com.cydero.m95xiu.bean.MyPrivilegeVIPBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPrivilegeActivity extends BaseActivity implements
        View.OnClickListener {
    private Button levelIntroButton;
    private MyToolsItemView dvipItemView;
    private MyToolsItemView svipItemView;
    private MyToolsItemView normalVipItemView;
    private Button vipIntroButton;
    private NestedGridView currentPrivilegeGrid;
    private PrivilegeVIPView dvipPrivilegeView;
    private PrivilegeVIPView svipPrivilegeView;
    private PrivilegeVIPView vipPrivilegeView;
    /**
     * presentPrivileges is the list that privilegeAdapter draws, so it is filled in place and the
     * adapter is notified rather than replaced; toolBeans gathers the cached User's VIP tool beans
     * for refreshLevelViews.
     */
    private List<String> presentPrivileges;
    private List<MyPrivilegeVIPBean> vipPrivileges;
    private List<MineToolBean> toolBeans;
    private PrivilegeAdapter privilegeAdapter;
    private ImageView titleImage;
    private ImageView wealthLevelImage;
    private TextView upWealthText;
    private RoundProgressBar wealthProgress;
    private ImageView starLevelImage;
    private TextView upStarText;
    private RoundProgressBar starProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprivilege_layout);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("我的", "我的特权");
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }

    private void initViews() {
        levelIntroButton = (Button) findViewById(R.id.bt_level_introduction);
        dvipItemView = (MyToolsItemView) findViewById(R.id.item_vip1);
        svipItemView = (MyToolsItemView) findViewById(R.id.item_vip2);
        normalVipItemView = (MyToolsItemView) findViewById(R.id.item_vip3);
        vipIntroButton = (Button) findViewById(R.id.bt_vip_introduction);
        currentPrivilegeGrid = (NestedGridView) findViewById(R.id.current_privilege_gridview);
        vipPrivilegeView = (PrivilegeVIPView) findViewById(R.id.privilege_vip_gridview);
        svipPrivilegeView = (PrivilegeVIPView) findViewById(R.id.privilege_svip_gridview);
        dvipPrivilegeView = (PrivilegeVIPView) findViewById(R.id.privilege_dvip_gridview);

        titleImage = (ImageView) findViewById(R.id.iv_title);
        wealthLevelImage = (ImageView) findViewById(R.id.iv_wealth_level);
        upWealthText = (TextView) findViewById(R.id.tv_up_level);
        wealthProgress = (RoundProgressBar) findViewById(R.id.wealth_progress);
        starLevelImage = (ImageView) findViewById(R.id.iv_start_level);
        upStarText = (TextView) findViewById(R.id.tv_up_level2);
        starProgress = (RoundProgressBar) findViewById(R.id.start_progress);
    }

    private void bindListeners() {
        levelIntroButton.setOnClickListener(this);
        vipIntroButton.setOnClickListener(this);
        dvipItemView.setOnClickListener(this);
        svipItemView.setOnClickListener(this);
        normalVipItemView.setOnClickListener(this);
    }

    /**
     * The order matters: toolBeans must exist before refreshLevelViews adds to it,
     * presentPrivileges before the adapter that wraps it, and the adapter must be on the grid
     * before the request whose reply notifies it.
     */
    private void loadData() {
        toolBeans = new ArrayList<MineToolBean>();
        refreshLevelViews();
        presentPrivileges = new ArrayList<String>();
        vipPrivileges = new ArrayList<MyPrivilegeVIPBean>();
        privilegeAdapter = new PrivilegeAdapter(this, presentPrivileges);
        currentPrivilegeGrid.setAdapter(privilegeAdapter);
        requestPrivileges();

    }

    /**
     * Each card is first reset to its no-VIP image with type numbers 3, 2 and 1, so a card the
     * user lacks keeps the default look. Each tool bean of vip type 1, 2 or 3 then fills the
     * normal, svip or dvip card and turns off its clickability. Other types are skipped, and a
     * card that was never matched still opens the market on tap.
     */
    private void refreshLevelViews() {
        dvipItemView.setVipInfo(R.drawable.no_dvip, 3);
        svipItemView.setVipInfo(R.drawable.no_svip, 2);
        normalVipItemView.setVipInfo(R.drawable.no_normal_vip, 1);
        User user = AppPreferences.getInstance().getUser();
        toolBeans.addAll(user.getmToolBeans());
        if (toolBeans.size() > 0) {
            for (int index = 0; index < toolBeans.size(); index++) {
                MineToolBean tb = toolBeans.get(index);
                switch (tb.getVipType()) {
                    case 1:
                        normalVipItemView.setClickable(false);
                        normalVipItemView.setContent(tb);
                        break;
                    case 2:
                        svipItemView.setClickable(false);
                        svipItemView.setContent(tb);
                        break;
                    case 3:
                        dvipItemView.setClickable(false);
                        dvipItemView.setContent(tb);
                        break;
                    default:
                        break;
                }
            }
        }
        // 财富
        long diff = user.getuWealthLevNextExps() - user.getuCurWealthExps();
        int wealthLevelResId = LevelConfig.getWealthLevel(user.getuWealthLev()).resId;
        SpannableStringBuilder wealthUp = new SpannableStringBuilder();
        wealthUp.append(buildHighlightText(diff + "")).append(" 财富值");
        wealthLevelImage.setImageResource(wealthLevelResId);
        upWealthText.setText(wealthUp);
        wealthProgress.setMax((int) user.getuWealthLevNextExps());
        wealthProgress.setProgress((int) user.getuCurWealthExps());

        // 明星
        long diff2 = user.getuStarLevNextExps() - user.getuCurStarExps();
        int starLevelResId = LevelConfig.getStarLevel(user.getuStarLev()).resId;
        SpannableStringBuilder starUp = new SpannableStringBuilder();
        starUp.append(buildHighlightText(diff2 + "")).append(" 明星值");
        starLevelImage.setImageResource(starLevelResId);
        upStarText.setText(starUp);
        starProgress.setMax((int) user.getuStarLevNextExps());
        starProgress.setProgress((int) user.getuCurStarExps());

    }

    /**
     * Posts the cached user's uid and session_id. The callback casts its tag to JSONObject and
     * hands it to handlePrivilegeResponse together with the success flag.
     */
    private void requestPrivileges() {
        User user = AppPreferences.getInstance().getUser();
        RequestParams params = new RequestParams();
        params.putInt("uid", user.getuId());
        params.putString("session_id", user.getuSessionId());
        ApiRequest.postJson("/app/privilege/userlevel_privilege.php", params,
                new HttpListener() {

                    @Override
                    public void onHttpListener(boolean success, Object tag) {
                        handlePrivilegeResponse(success, (JSONObject) tag);
                    }
                });
    }

    /**
     * Nothing changes on failure. org.json's optString gives an empty string for a missing key, so
     * an absent or empty array is caught by the checks against "" and "[]" before Gson parses the
     * JSON text into a list.
     */
    private void handlePrivilegeResponse(boolean success, JSONObject response) {
        if (success) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String presentString = response.optString("present_privilege");
            if (!presentString.equals("") && !presentString.equals("[]")) {
                List<String> list = gson.fromJson(presentString,
                        new com.google.gson.reflect.TypeToken<List<String>>() {
                        }.getType());
                if (list != null && list.size() > 0) {
                    // Appending to the adapter's own list and then notifying is what makes the
                    // grid redraw with the new entries.
                    presentPrivileges.addAll(list);
                    privilegeAdapter.notifyDataSetChanged();
                }
            }

            String vipString = response.optString("vip_privilege");
            if (!vipString.equals("") && !vipString.equals("[]")) {
                List<MyPrivilegeVIPBean> list = gson
                        .fromJson(vipString,
                                new com.google.gson.reflect.TypeToken<List<MyPrivilegeVIPBean>>() {
                                }.getType());
                if (list != null && list.size() > 0) {
                    // All three panels are emptied and hidden first, so only the VIP types that
                    // appear in this response end up visible.
                    vipPrivilegeView.clearPrivileges();
                    svipPrivilegeView.clearPrivileges();
                    dvipPrivilegeView.clearPrivileges();
                    vipPrivilegeView.setVisibility(View.GONE);
                    svipPrivilegeView.setVisibility(View.GONE);
                    dvipPrivilegeView.setVisibility(View.GONE);
                    vipPrivileges.addAll(list);
                    for (int index = 0; index < vipPrivileges.size(); index++) {
                        // The title image is shown as soon as there is at least one bean to place.
                        titleImage.setVisibility(View.VISIBLE);
                        MyPrivilegeVIPBean bean = vipPrivileges.get(index);
                        // Type 1 fills the plain VIP panel, 2 the svip panel and 3 the dvip panel;
                        // any other type is ignored.
                        switch (bean.getType()) {
                            case 1:
                                vipPrivilegeView.setContent(bean);
                                vipPrivilegeView.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                svipPrivilegeView.setContent(bean);
                                svipPrivilegeView.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                dvipPrivilegeView.setContent(bean);
                                dvipPrivilegeView.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    titleImage.setVisibility(View.GONE);
                    vipPrivilegeView.setVisibility(View.GONE);
                    svipPrivilegeView.setVisibility(View.GONE);
                    dvipPrivilegeView.setVisibility(View.GONE);
                }
            } else {
                titleImage.setVisibility(View.GONE);
                vipPrivilegeView.setVisibility(View.GONE);
                svipPrivilegeView.setVisibility(View.GONE);
                dvipPrivilegeView.setVisibility(View.GONE);
            }
            // Each entry of myvip_list becomes a MineToolBean, and the new list replaces the one
            // on the cached User. refreshLevelViews then reads it back from there. If the key is
            // missing, the stored beans stay as they were, but the views are still refreshed.
            JSONArray jArry = response.optJSONArray("myvip_list");

            ArrayList<MineToolBean> toolBeanList = new ArrayList<MineToolBean>();
            if (jArry != null) {
                for (int i = 0; i < jArry.length(); i++) {
                    MineToolBean toolBean = new MineToolBean(jArry.optJSONObject(i));
                    if (toolBean != null) {
                        toolBeanList.add(toolBean);
                    }
                }
                AppPreferences.getInstance().getUser()
                        .setmToolBeans(toolBeanList);
            }
            refreshLevelViews();
        }
    }

    /**
     * Colours the whole string with a fixed ARGB foreground colour and sizes it to 10 dp converted
     * to pixels. Both spans cover index 0 to the end, and SPAN_EXCLUSIVE_EXCLUSIVE keeps them from
     * spreading to text appended later, such as the label after the number.
     */
    private SpannableString buildHighlightText(String text) {
        SpannableString content = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffffa726);
        content.setSpan(colorSpan, 0, content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(AndroidUtils.dpToPx(10.0F));
        content.setSpan(sizeSpan, 0, content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    @Override
    public void onClick(View v) {
        // All three VIP cards open the market screen, and the two intro buttons open the level and
        // VIP privilege screens, each with no extras.
        switch (v.getId()) {
            case R.id.bt_level_introduction:
                AndroidUtils.startActivityWithExtras(this,
                        LevelPrivilegeActivity.class, null);
                break;
            case R.id.item_vip1:
                AndroidUtils.startActivityWithExtras(this, MarketActivity.class,
                        null);
                break;
            case R.id.item_vip2:
                AndroidUtils.startActivityWithExtras(this, MarketActivity.class,
                        null);
                break;
            case R.id.item_vip3:
                AndroidUtils.startActivityWithExtras(this, MarketActivity.class,
                        null);
                break;
            case R.id.bt_vip_introduction:
                AndroidUtils.startActivityWithExtras(this,
                        VipPrivilegeActivity.class, null);
                break;
            default:
                break;
        }
    }

}
