/*
 * Wraps the ll_paintorParent container for a bubble effect. Once message 0 is posted, its Handler
 * adds one bubble to bubbleView every 200 ms by re-posting itself, until unbindListeners removes
 * its messages. Visibility handling only clears the container's animation and updates the back-key
 * list through the base class, and the back key is never consumed.
 */
package com.cydero.m95xiu.phive;

import android.os.Handler;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.phive.view.PhiveBubbleEffectView;

/**
 * Panel for the bubble effect.
 *
 */
public class BubbleEffectPanel extends PhiveOverlayPanel {
    /**
     * 气泡效果视图
     */
    private PhiveBubbleEffectView  bubbleView;

    /**
     * 创建Handler对象
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {//重写handleMesage是Handler中的方法用于接受消息
            switch (msg.what) {
                case 0://添加泡泡
                    if (bubbleView != null) {
                        bubbleView.addBubble();
                    }
                    // The re-post happens even when bubbleView is null, so the loop keeps running
                    // until its messages are removed.
                    sendEmptyMessageDelayed(0, 200);
                    break;
                default:
                    break;
            }// End of switch
        };
    };


    public BubbleEffectPanel(PhiveBaseActivity activity) {
        super(activity, R.id.ll_paintorParent);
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
                break;
            case AE_IN_VISIABLE:
                break;
        }
    }

    @Override
    public void onDetach() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void unbindListeners() {
        // Pending bubble messages are removed and the handler is dropped, so no further re-post
        // can follow; bubbleView is released if it is present.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (bubbleView != null) {
            bubbleView.release();
        }
    }
}
