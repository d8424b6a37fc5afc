/*
 * Sets the layout and a title bar for the VIP privilege screen. initViews and initData have empty
 * bodies, so everything shown comes from the layout itself.
 */
package com.cydero.m95xiu;

import android.os.Bundle;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;

public class VipPrivilegeActivity extends BaseActivity {


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_vip_privilege_layout);

        new TitleBar(this).setTitles("返回", "VIP特权");

        initViews();
        initData();
    }

    private void initViews(){

    }

    private void initData(){

    }



}
