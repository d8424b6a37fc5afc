/*
 * Wraps the fl_gift_anim_parent container that hosts gift animations. After the shared
 * duplicate-request check and back-key bookkeeping, it shows or hides that container instantly,
 * with no transition.
 */
package com.cydero.m95xiu.phive;

import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;

/**
 * Panel holding the gift animation container.
 *
 */
public  class GiftAnimationPanel extends PhiveOverlayPanel {

    public GiftAnimationPanel(PhiveBaseActivity activity) {
        super(activity, R.id.fl_gift_anim_parent);
        initView();
    }

    private void initView() {
    }

    @Override
    public void onVisibilityChanged2(LevelConfig.ViewVisibilityState state, DanmuSettings.PhiveEventType eventType, long delay) {
        if (state == LevelConfig.ViewVisibilityState.AE_VISIABLE && isShown()
                || ((state == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE && !isShown()))) {
            return;
        }
        super.onVisibilityChanged2(state, eventType, delay);
        container.clearAnimation();
        switch (state) {
            case AE_VISIABLE:
                container.setVisibility(View.VISIBLE);
                break;
            case AE_IN_VISIABLE:
                container.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void unbindListeners() {
        //currently not needed.
    }
}
