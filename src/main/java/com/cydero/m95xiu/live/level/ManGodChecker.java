/*
 * Checks whether a uid matches the id in the cached ManGodBean, returning false when nothing is
 * cached.
 */
package com.cydero.m95xiu.live.level;

import com.cydero.m95xiu.bean.ManGodBean;
import com.cydero.m95xiu.util.LiveDataCache;

public class ManGodChecker {
    public static boolean isManGod(int uid) {
        ManGodBean b = LiveDataCache.getInstance().getManGod();
        return b != null && uid == b.getManGodId();
    }
}
