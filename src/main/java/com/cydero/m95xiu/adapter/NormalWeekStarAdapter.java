/*
 * Reuses all of WeekStarAdapter and only turns off base-number mode, which switches the row label
 * and the empty-slot toast to the champion-reward wording.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;

import com.cydero.m95xiu.bean.WeekStarAnchorBean;

import java.util.List;

/**
 * 显示冠军奖励而非获奖基数的adapter
 */
public class NormalWeekStarAdapter extends WeekStarAdapter {

    public NormalWeekStarAdapter(Context context, List<WeekStarAnchorBean> weekStars) {
        super(context, weekStars);
    }

    @Override
    protected boolean isBaseNumberMode() {
        return false;
    }
}
