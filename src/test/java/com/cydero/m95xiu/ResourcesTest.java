package com.cydero.m95xiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.res.Resources;

import com.cydero.android.gamemarket.mmshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void biggestScreensInflateWithTheViewsTheCodeLooksUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[][] layoutAndId = {
                {R.layout.mine_head_view, R.id.iv_user_head},
                {R.layout.activity_good_number_layout, R.id.back_tv},
                {R.layout.live_listview_adapter, R.id.tv_anchor_name},
                {R.layout.f_setting, R.id.back_tv},
                {R.layout.family_head_layout, R.id.tv_family_name},
                {R.layout.activity_creat_family, R.id.back_tv},
                {R.layout.login_view_layout, R.id.et_account},
        };
        for (int[] pair : layoutAndId) {
            activity.setContentView(pair[0]);
            assertNotNull(activity.getResources().getResourceEntryName(pair[1]), activity.findViewById(pair[1]));
        }
    }

    @Test
    public void idsTheCarAnimationsReadAsIntegersHoldTheirValues() {
        Resources res = Robolectric.buildActivity(Activity.class).get().getResources();
        assertEquals(60, res.getInteger(com.teltavik.unipay_sdk.R.id.unipay60));
        assertEquals(130, res.getInteger(com.teltavik.unipay_sdk.R.id.unipay130));
        assertEquals(120, res.getInteger(com.unicom.dcLoader.R.menu.main));
    }
}
