/*
 * Builds the beauty level picker, adds it hidden to the bottom of the content frame and makes it
 * the panel's container. Its visibility then follows the state that the base panel passes to
 * onVisibilityChanged2. Every level the picker reports goes straight to
 * VideoPublisher.setBeautyLevel. unbindListeners cuts that link.
 */
package com.cydero.m95xiu.phive.studio;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brimetra.video.VideoPublisher;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.View.PhiveStudioBeautyLvPickerView;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.PhiveOverlayPanel;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;

/**
 * 录制端美颜面板: the beauty level picker at the bottom of the studio; a picked level goes to the
 * stream publisher.
 */
public class PhiveBeautyPanel extends PhiveOverlayPanel implements PhiveStudioBeautyLvPickerView.BeautyLvChangedListener {

    private PhiveStudioBeautyLvPickerView pickerView;

    public PhiveBeautyPanel(PhiveBaseActivity activity) {
        // The base class receives null; container is assigned at the end, once the picker exists
        // and is in the layout.
        super(activity, null);
        pickerView = new PhiveStudioBeautyLvPickerView(activity);
        pickerView.setOnBeautyLvChangedListener(this);
        pickerView.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pickerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        container = pickerView;
    }

    @Override
    public void onVisibilityChanged2(ViewVisibilityState state, PhiveEventType eventType, long delay) {
        super.onVisibilityChanged2(state, eventType, delay);
        // The event type is not checked, so any AE_VISIABLE shows the picker and every other state
        // hides it.
        container.setVisibility(state == ViewVisibilityState.AE_VISIABLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBeautyLvChanged(int beautyLv) {
        VideoPublisher.setBeautyLevel(beautyLv);
    }

    @Override
    public void unbindListeners() {
        // After this call, level changes in the picker no longer reach the publisher.
        pickerView.setOnBeautyLvChangedListener(null);
    }
}
