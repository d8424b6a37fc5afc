/*
 * Sends system broadcasts to the app's manifest receivers under Robolectric and checks their
 * effects. A connectivity change calls the listeners registered on NetReceiver only while a
 * network is active. The date-change and shutdown broadcasts move TrafficStats byte counts into
 * AppPreferences. setUp resets the preferences and the listener list before each test.
 */
package com.cydero.m95xiu.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.cydero.m95xiu.callback.RefreshCallback;
import com.cydero.m95xiu.reciver.NetReceiver;
import com.cydero.m95xiu.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Calendar;

/** The manifest receivers, as the system's broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Background.freshPreferences();
        // NetReceiver's listener list is static, so it is cleared before each test.
        Background.noNetworkListeners();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Robolectric queues the broadcast on the main looper, and idling it runs the receiver now
        // so the assertions that follow see its effects.
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences prefs() {
        AppPreferences.getInstance();
        // getInstance() runs first so the preferences singleton is set up before its file is read
        // by name for keys checked directly.
        return app.getSharedPreferences("com.cydero.android.gamemarket.mmshow_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void aNetworkChangeRefreshesTheListenersOnlyWhenTheNetworkIsUp() {
        final int[] refreshed = new int[1];
        RefreshCallback listener = new RefreshCallback() {
            @Override
            public void onRefresh() {
                refreshed[0]++;
            }
        };
        NetReceiver.addListener(listener);
        try {
            broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
            assertEquals(1, refreshed[0]);

            // With no active network, the next connectivity broadcast must leave the count at 1.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
            assertEquals(1, refreshed[0]);
        } finally {
            // Removing the listener in finally keeps the static list empty for later tests even
            // when an assertion fails.
            NetReceiver.removeListener(listener);
        }
    }

    @Test
    public void theDateChangeKeepsTodaysTrafficAndShutdownsAddItToTheMonth() {
        ShadowTrafficStats.setMobileRxBytes(3000);
        ShadowTrafficStats.setMobileTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(10000);
        ShadowTrafficStats.setTotalTxBytes(2000);
        AppPreferences.getInstance().setGprsMonth(500L);
        AppPreferences.getInstance().setWifiMonth(700L);

        broadcast(Intent.ACTION_DATE_CHANGED);
        // Mobile bytes are rx 3000 plus tx 1000, which gives 4000. The wifi share is the total of
        // 10000 + 2000 = 12000 minus that 4000, which gives 8000.
        assertEquals(4000L, prefs().getLong("gprs_yesterday", -1));
        assertEquals(8000L, prefs().getLong("wifi_yesterday", -1));
        // the month's counts start again on the first of the month
        boolean first = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
        assertEquals(first ? 0L : 500L, AppPreferences.getInstance().getGprsMonth());

        // The month counts are set again because the date change may have reset them to 0.
        AppPreferences.getInstance().setGprsMonth(500L);
        AppPreferences.getInstance().setWifiMonth(700L);
        broadcast(Intent.ACTION_SHUTDOWN);
        // Shutdown adds the day's counts to the month: 500 + 4000 = 4500 mobile and 700 + 8000 =
        // 8700 wifi.
        assertEquals(4500L, AppPreferences.getInstance().getGprsMonth());
        assertEquals(8700L, AppPreferences.getInstance().getWifiMonth());
    }
}
