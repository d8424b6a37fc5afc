// Stand-in for the TalkingData game analytics agent (vendor jar only): records and sends nothing.
package com.tendcloud.tenddata;

import android.app.Activity;

import java.util.Map;

public class TalkingDataGA {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onEvent(String eventId, Map<String, ?> values) {
    }
}
