/*
 * Holds one flag that the caller sets and clears; isCustomizable simply returns it.
 */
package com.cydero.m95xiu.live.level;

/**
 * Remembers whether the room was entered with a guest account (register type 6) until the
 * account is upgraded.
 */
public class GuestHelper {
    private boolean guest;

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /** A guest account may still be turned into a personal account (AccountDialog). */
    public boolean isCustomizable() {
        return guest;
    }
}
