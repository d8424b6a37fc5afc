/*
 * Holds one flag, set from outside.
 */
package com.cydero.m95xiu.live.level;

/**
 * Whether this is the first login with a guest account, for the new-user banner.
 */
public class BannerController {
    private boolean firstLogin;

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
