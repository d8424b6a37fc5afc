/*
 * Tracks two flags, muted and hidden, both false at first, so the default state is shown and not
 * muted until a setter changes it.
 */
package com.cydero.m95xiu.live.model;

/**
 *
 * ToggleState
 * 默认是显示的而且不静音
 *
 */
public class ToggleState {

    private boolean muted = false;
    private boolean hidden = false;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

}
