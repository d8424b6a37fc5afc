package com.cydero.m95xiu.phive.room;

import com.cydero.m95xiu.bean.AnchorBean;

/**
 * The room activity being shown: its anchor, and a way to restart the app when the room cannot
 * go on.
 */
public interface LiveRoomHost {
    void refresh();

    AnchorBean getAnchor();
}
