/*
 * Writes each event as one verbose log line tagged StatsReporter; the arguments appear in the
 * order event id, type, data, value.
 */
package com.teltavik.stats;

import android.content.Context;
import android.util.Log;

/**
 * Statistics events of the pay dialogs (event id, e.g. "639"). The statistics server is not part
 * of this build, so events are only logged.
 */
public class StatsReporter {

	public static void report(Context context, String type, String eventId, String data, String value) {
		Log.v("StatsReporter", "event " + eventId + " " + type + " " + data + " " + value);
	}
}
