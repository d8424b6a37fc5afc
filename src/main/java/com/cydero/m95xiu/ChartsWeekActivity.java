/*
 * Shows a two-tab weekly ranking (this week and last week) whose data endpoint and title depend on
 * three boolean intent extras. onCreate reads the extras, picks one endpoint path and title pair,
 * then passes the isAnchor flag, the tab list and the chosen path to the pager adapter. The
 * indicator is linked to the pager after the adapter is set.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.ChartsTypePagerAdapter;
import com.cydero.m95xiu.bean.ChartsBean;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChartsWeekActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private List<ChartsBean> chartsList;
    private ChartsTypePagerAdapter adapter;

    /**
     * These are boxed Booleans, but the false initial values mean the later if-tests never unbox
     * null.
     */
    private Boolean fromYuanQuan = false;
    private Boolean isStart = false;
    /**
     * Public and filled in during onCreate; empty until then.
     */
    public String rankUrl = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "周星榜";
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // Defaults apply when there are no extras at all: anchor list, not fromYuanQuan, not
        // isStart.
        boolean isAnchor = true;
        if (b != null) {
            isAnchor = b.getBoolean("isAnchor", true);
            fromYuanQuan = b.getBoolean("fromYuanQuan", false);
            isStart = b.getBoolean("isStart", false);
        }
        setContentView(R.layout.activity_viewpager);

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);
        chartsList = new ArrayList<ChartsBean>();
        TitleBar titleBar = new TitleBar(this);
        // isAnchor changes only the endpoint used when fromYuanQuan is false; with fromYuanQuan
        // true both branches pick phone_week.php when isStart is set and phone_rich.php otherwise.
        // For example, isAnchor=false and fromYuanQuan=false gives week_star_rich.php.
        if (isAnchor) {
            if (fromYuanQuan) {
                if (isStart) {
                    rankUrl = "/hall_fame/phone_week.php";
                    titleBar.setTitles("榜单","魅力播客榜单");
                } else {
                    rankUrl = "/hall_fame/phone_rich.php";
                    titleBar.setTitles("榜单","魅力源泉榜单");
                }
            } else {
                rankUrl = "/hall_fame/week_v2.php";
                titleBar.setTitles("发现", "周星明星榜");
            }
            // Both outer branches add the same two tabs, keyed week and week_old, so the tab set
            // never depends on the flags.
            chartsList.add(new ChartsBean("本周", "week"));
            chartsList.add(new ChartsBean("上周", "week_old"));
        } else {
            if (fromYuanQuan) {
                if (isStart) {
                    rankUrl = "/hall_fame/phone_week.php";
                    titleBar.setTitles("榜单","魅力播客榜单");
                } else {
                    rankUrl = "/hall_fame/phone_rich.php";
                    titleBar.setTitles("榜单","魅力源泉榜单");
                }
            } else {
                rankUrl = "/hall_fame/week_star_rich.php";
                titleBar.setTitles("发现", "周星富豪榜");
            }
            chartsList.add(new ChartsBean("本周", "week"));
            chartsList.add(new ChartsBean("上周", "week_old"));
        }
        // The adapter gets isAnchor as well as rankUrl, so it can tell the two list kinds apart
        // even when they share an endpoint.
        adapter = new ChartsTypePagerAdapter(isAnchor, getSupportFragmentManager(), chartsList, rankUrl);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
    }
}
