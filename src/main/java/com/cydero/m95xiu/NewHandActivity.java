/*
 * Shows the novice guide: the titled base activity hosts the fragment from getFragment, which
 * loads the rookie help page from the full API URL.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cydero.m95xiu.fragment.NoviceGuideFragment;
import com.cydero.m95xiu.util.ApiRequest;

/**
 * 新手宝典 activity
 */
public class NewHandActivity extends BaseFragmentActivityWithTitle {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "新手宝典";
        titleBar.setTitles("更多", "新手宝典");
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = NoviceGuideFragment.newInstance(ApiRequest.buildApiUrl("/api/rookiehelp.php"));
        return fragment;
    }
}
