/*
 * Base class for overlay panels. Each panel registers with the activity's lifecycle listeners on
 * construction and may bind a container by id. It reports visibility through that container and
 * keeps the activity's back-key interceptor list in step with show and hide requests.
 */
package com.cydero.m95xiu.phive;

import android.view.ViewGroup;

import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;

/**
 * Base class for panels shown inside a Phive activity.
 */

public abstract class PhiveOverlayPanel {
    protected int layerType = 0;
    protected PhiveBaseActivity activity;
    protected ViewGroup container;

    /**
     * A null containerId leaves container unset; subclasses that inflate from a stub set it
     * themselves.
     */
    public PhiveOverlayPanel(PhiveBaseActivity activity, Integer containerId) {
        this.activity = activity;
        this.activity.getLifecycleListeners().add(this);
        if (containerId != null) {
            this.container = this.activity.findViewById(containerId);
        }
    }

    public boolean isShown(){
        return container == null ? false : container.isShown();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getLayerType() {
        return layerType;
    }

    public void onVisibilityChanged2(LevelConfig.ViewVisibilityState state, DanmuSettings.PhiveEventType eventType, long delay) {
        if (container != null) container.clearAnimation();
        // The panel is removed first and re-added at the front on show. This keeps each panel in
        // the list at most once, with the most recently shown panel first; a hide just removes it.
        activity.getBackInterceptors().remove(this);
        switch (state) {
            case AE_VISIABLE:
                activity.getBackInterceptors().addFirst(this);
                break;
        }
    }

    /**
     * 处理返回键：面板显示时将其关闭
     *
     * @return bool true for handled
     */
    public boolean handleBack() {
        // Hides through onVisibilityChanged2 with LAE_KEY_BACK, so subclasses that override it run
        // their own hide, such as an animated one.
        if (isShown()) {
            onVisibilityChanged2(LevelConfig.ViewVisibilityState.AE_IN_VISIABLE, DanmuSettings.PhiveEventType.LAE_KEY_BACK, 0);
            return true;
        } else {
            return false;
        }
    }

    public abstract void unbindListeners();

    public void onDetach() {
    }
}
