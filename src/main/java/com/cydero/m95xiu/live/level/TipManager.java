/*
 * Stores a single flag, set through setShowTip, with no other logic.
 */
package com.cydero.m95xiu.live.level;

/**
 * Whether the register tip for a guest account is to be shown.
 */
public class TipManager {
    private boolean showTip;

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }
}
