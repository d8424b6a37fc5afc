/*
 * Starts or stops publishing only when the active flag actually changes. The anchor's domain_idx
 * and anchorId are read at the moment publishing starts. release is simply setActive(false).
 */
package com.cydero.m95xiu.phive.studio;

import com.brimetra.video.VideoPublisher;
import com.cydero.m95xiu.PhiveStudioActivity;
import com.cydero.m95xiu.bean.AnchorBean;

/**
 * 直播间会话: while active, the anchor's stream is published under "app/p" + anchor id on the
 * anchor's line (domain_idx), the same name the audience's player opens.
 */
public class PhiveStudioSession {

    private PhiveStudioActivity activity;
    private boolean active;

    public PhiveStudioSession(PhiveStudioActivity activity) {
        this.activity = activity;
    }

    public void setActive(boolean active) {
        // Repeated calls with the same value do nothing: setActive(true) twice starts once, and
        // release on a session that never started calls no stop.
        if (this.active != active) {
            this.active = active;
            if (active) {
                AnchorBean anchor = activity.getAnchorInfo();
                // For anchorId 123 the stream name is "app/p123".
                VideoPublisher.start(anchor.domain_idx, "app/p" + anchor.anchorId);
            } else {
                VideoPublisher.stop();
            }
        }
    }

    /** 结束推流 */
    public void release() {
        setActive(false);
    }
}
