/*
 * Resets static state that outlives a single Robolectric test by writing private static fields
 * through reflection. The background tests call freshPreferences in setUp before anything reads
 * AppPreferences.
 */
package com.cydero.m95xiu.background;

import com.cydero.m95xiu.util.AppPreferences;

/** Helpers the background tests share. */
class Background {

    /**
     * AppPreferences keeps the preferences of the application it was first made with; each test
     * gets a new application, so the next getInstance() must make it again.
     */
    static void freshPreferences() throws Exception {
        java.lang.reflect.Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The screens of earlier tests that never closed are still listening for network changes. */
    static void noNetworkListeners() throws Exception {
        // The static list is cleared in place, which drops every listener without replacing the
        // list object.
        java.lang.reflect.Field listeners = com.cydero.m95xiu.reciver.NetReceiver.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
    }
}
