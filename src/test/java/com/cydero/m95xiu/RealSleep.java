/*
 * Installs a SystemClock shadow through robolectric.properties in which only sleep is replaced:
 * the thread really blocks for the given milliseconds, and every other clock behaviour stays as
 * ShadowPausedSystemClock provides it.
 */
package com.cydero.m95xiu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a device: the calling thread waits. Robolectric's own moves the app's clock
 * instead, so the app's background loops that sleep between polls (chat lists, gift hits) would make
 * every timer of the main thread (a red packet's seconds, a combo's display, the panels' animations)
 * run out at once; and their loops outlive their test. Named in robolectric.properties.
 */
@Implements(android.os.SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // sleep reports no interruption, so the flag is set again for a looping caller to
            // check.
            Thread.currentThread().interrupt();
        }
    }
}
