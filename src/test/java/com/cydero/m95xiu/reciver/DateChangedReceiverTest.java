package com.cydero.m95xiu.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DateChangedReceiverTest {

    @Test
    public void dateChangeBroadcastReachesListenersThroughTheManifestReceiver() {
        final List<Date> seen = new ArrayList<>();
        DateChangedReceiver.DateChangedListener listener = new DateChangedReceiver.DateChangedListener() {
            @Override
            public void onDateChanged(Date date) {
                seen.add(date);
            }
        };
        DateChangedReceiver.addListener(listener);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
            ShadowLooper.idleMainLooper();
            assertEquals(1, seen.size());
            assertNotNull(seen.get(0));

            // another action is ignored
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            ShadowLooper.idleMainLooper();
            assertEquals(1, seen.size());
        } finally {
            DateChangedReceiver.removeListener(listener);
        }
    }
}
