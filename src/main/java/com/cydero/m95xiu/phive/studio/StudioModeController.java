/*
 * Owns a beauty level picker that is added hidden to the bottom of the content frame. Unlike
 * PhiveBeautyPanel it is not an overlay panel, and it has no unbind step. changeState decides
 * visibility from both the state and the event type. Each picked level goes to
 * VideoPublisher.setBeautyLevel.
 */
package com.cydero.m95xiu.phive.studio;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brimetra.video.VideoPublisher;
import com.cydero.m95xiu.View.PhiveStudioBeautyLvPickerView;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;

/**
 * 开播配置页的模式切换: in beauty mode the beauty level picker shows at the bottom of the screen;
 * a picked level goes to the stream publisher.
 */
public class StudioModeController implements PhiveStudioBeautyLvPickerView.BeautyLvChangedListener {

    private PhiveStudioBeautyLvPickerView pickerView;

    public StudioModeController(Activity activity) {
        pickerView = new PhiveStudioBeautyLvPickerView(activity);
        pickerView.setOnBeautyLvChangedListener(this);
        pickerView.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pickerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The picker shows only for AE_VISIABLE with LAE_BEAUTY; every other change hides it. */
    public void changeState(ViewVisibilityState state, PhiveEventType eventType, long delay) {
        // delay is ignored and the change is immediate; for example, AE_VISIABLE with PAE_GIFT
        // hides the picker.
        pickerView.setVisibility(state == ViewVisibilityState.AE_VISIABLE && eventType == PhiveEventType.LAE_BEAUTY
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBeautyLvChanged(int beautyLv) {
        // The level is passed on unchanged; no range is checked here.
        VideoPublisher.setBeautyLevel(beautyLv);
    }
}
