/*
 * Hosts a NoviceGuideFragment under the base title layout, built from the URL passed in the
 * "new_frg_url" extra. url is set before super.initFragment() runs, so it is already in place if
 * getFragment is called during that call.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cydero.m95xiu.fragment.NoviceGuideFragment;

public class WebHelpActivity extends BaseFragmentActivityWithTitle {

    private String url;


    @Override
    public void onCreate( Bundle bundle ) {
        pageName = "帮助详情";

        super.onCreate(bundle);
    }

    @Override
    protected void initFragment() {
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            // With extras present but no such key, getString returns null rather than "".
            url =extras.getString("new_frg_url");
        }else{
            url ="";
        }
        super.initFragment();
    }

    @Override
    public Fragment getFragment() {
        return NoviceGuideFragment.newInstance(url);
    }
}
