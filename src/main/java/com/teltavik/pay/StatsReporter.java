package com.teltavik.pay;

/**
 * Statistics of a pay dialog session.
 */
public class StatsReporter {
}
