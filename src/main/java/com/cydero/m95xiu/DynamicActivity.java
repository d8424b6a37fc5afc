/*
 * Shows activity feeds as pager tabs whose set depends on the user type: type 1 gets a personal
 * tab first, then the follow and square feeds. A send button is shown only to logged-in type-1
 * users and opens the editor. Request code 61 results are forwarded to whichever tab fragment is
 * showing.
 */
package com.cydero.m95xiu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FragmentTabAdapter;
import com.cydero.m95xiu.fragment.AttenDynamicFragment;
import com.cydero.m95xiu.fragment.MyDynamicFragment;
import com.cydero.m95xiu.fragment.SquareDynamicFragment;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DynamicActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private List<String> tabTitles;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Kept parallel to tabTitles, so a pager index selects the matching fragment in
     * onActivityResult.
     */
    private List<Fragment> tabFragments;
    private ImageView sendDynamicButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("返回", "动态");
        tabTitles = new ArrayList<String>();
        tabFragments = new ArrayList<Fragment>();
        // Type-1 users get three tabs; everyone else gets two, so every later index shifts by one
        // between the two cases.
        if (AppPreferences.getInstance().getUser().getuType() == 1) {
            tabTitles.add("我的动态");
            tabFragments.add(new MyDynamicFragment());
        }
        tabTitles.add("关注动态");
        tabTitles.add("广场动态");
        tabFragments.add(new AttenDynamicFragment());
        tabFragments.add(new SquareDynamicFragment());

        viewPager = (ViewPager) findViewById(R.id.vp);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tpi);
        sendDynamicButton = (ImageView) findViewById(R.id.iv_send_dynamic);
        // Otherwise the button keeps whatever visibility the layout declares.
        if (AppPreferences.getInstance().isLogin() && AppPreferences.getInstance().getUser().getuType() == 1) {
            sendDynamicButton.setVisibility(View.VISIBLE);
        }
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), tabTitles, tabFragments);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // The default tab is index 0 when the user is logged in and the followed-ids string is
        // non-empty, and index 1 otherwise. For a type-1 user index 0 is the personal tab and
        // index 1 the follow tab; for others index 0 is the follow tab and index 1 the square tab.
        if (AppPreferences.getInstance().isLogin()
                && AppPreferences.getInstance().getUser().getuAttnOthersIds() != null
                && !AppPreferences.getInstance().getUser().getuAttnOthersIds().equals("")) {
            // Setting the item on the indicator also moves the linked pager.
            tabIndicator.setCurrentItem(0);
        } else {
            tabIndicator.setCurrentItem(1);
        }

        sendDynamicButton.setOnClickListener(this);
        // Unlike the other screens, pageName is set here after super.onCreate.
        pageName = "动态";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only OK results with request code 61 are forwarded, and only to the fragment at the
        // current pager position.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 61:
                    tabFragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, intent);
                    break;
            }
        }
        // Runs for every result, forwarded or not.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_send_dynamic:
                AndroidUtils.startActivityWithExtras(this, DynamicEditActivity.class,
                        null);
                break;
        }
    }

}
