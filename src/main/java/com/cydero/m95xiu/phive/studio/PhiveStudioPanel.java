/*
 * Adds a top-right bar holding one "结束直播" label to the content frame and makes the bar the panel's
 * container. The bar's visibility follows the state passed to onVisibilityChanged2. A tap only
 * finishes the activity. The panel claims no back presses and has no listeners to unbind.
 */
package com.cydero.m95xiu.phive.studio;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.PhiveOverlayPanel;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;

/**
 * 录制端操作栏: the "end show" button at the top right; a tap closes the studio, whose finish stops
 * the stream and the camera.
 */
public class PhiveStudioPanel extends PhiveOverlayPanel implements View.OnClickListener {

    public PhiveStudioPanel(PhiveBaseActivity activity) {
        // null goes to the base class; container is set at the end, once the bar has been built
        // and added.
        super(activity, null);
        TextView endView = new TextView(activity);
        endView.setText("结束直播");
        endView.setTextColor(Color.WHITE);
        endView.setPadding(20, 20, 20, 20);
        endView.setOnClickListener(this);
        // The label sits inside its own frame, and that frame, not the label, is what container
        // holds and what visibility changes hide.
        FrameLayout bar = new FrameLayout(activity);
        bar.addView(endView);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        container = bar;
    }

    @Override
    public void onVisibilityChanged2(ViewVisibilityState state, PhiveEventType eventType, long delay) {
        super.onVisibilityChanged2(state, eventType, delay);
        // The event type is ignored; any state other than AE_VISIABLE hides the bar.
        container.setVisibility(state == ViewVisibilityState.AE_VISIABLE ? View.VISIBLE : View.GONE);
    }

    /** The bar stays on screen; the back key is left to the activity. */
    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

    /**
     * Nothing is unbound; the label's click listener stays set to this panel.
     */
    @Override
    public void unbindListeners() {
    }
}
