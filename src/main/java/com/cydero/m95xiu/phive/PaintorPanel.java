package com.cydero.m95xiu.phive;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.view.PhivePaintorView;

public class PaintorPanel extends PhiveOverlayPanel {
    private PhivePaintorView paintorView;

    public PaintorPanel(PhiveBaseActivity activity) {
        super(activity, R.id.ll_paintorParent);

        bindViews();
    }

    private void bindViews() {
        paintorView = (PhivePaintorView) activity.findViewById(R.id.trv_paintor);
    }

    @Override
    public void onVisibilityChanged2(LevelConfig.ViewVisibilityState visibilityState,
            DanmuSettings.PhiveEventType type, long timeout) {
        if ((visibilityState == LevelConfig.ViewVisibilityState.AE_VISIABLE
            && isShown()) || (visibilityState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE
            && !isShown())) {
            return;
        }

        super.onVisibilityChanged2(visibilityState, type, timeout);
        this.container.clearAnimation();
        switch (visibilityState) {
            case AE_VISIABLE:
                break;
            case AE_IN_VISIABLE:
                break;
        }
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void unbindListeners() {
        if (paintorView != null) {
            paintorView.release();
            paintorView = null;
        }
    }

    @Override
    public void onDetach() {
        if (paintorView != null) {
            paintorView.reset();
        }
    }
}
