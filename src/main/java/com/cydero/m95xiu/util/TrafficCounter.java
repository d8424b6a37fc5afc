/*
 * Reads the platform traffic counters. The wifi figure is all traffic minus mobile traffic.
 */
package com.cydero.m95xiu.util;

import android.net.TrafficStats;

/**
 * 流量统计: bytes sent and received since boot, over mobile data (GPRS) and over the rest (WiFi).
 * A device without the counters reports 0.
 */
public class TrafficCounter {

	public static long getGprsBytes() {
		long rx = TrafficStats.getMobileRxBytes();
		long tx = TrafficStats.getMobileTxBytes();
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			return 0;
		}
		return rx + tx;
	}

	public static long getWifiBytes() {
		long rx = TrafficStats.getTotalRxBytes();
		long tx = TrafficStats.getTotalTxBytes();
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			return 0;
		}
		// Total minus mobile, floored at 0: 900 total and 300 mobile give 600. Unsupported mobile
		// counters subtract 0.
		return Math.max(0, rx + tx - getGprsBytes());
	}
}
