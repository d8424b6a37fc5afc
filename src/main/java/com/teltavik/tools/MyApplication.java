/*
 * A mutable static version text, shared across the process and read as set.
 */
package com.teltavik.tools;

/**
 * Holds the version shown in the pay dialogs ("V" + versionName).
 */
public class MyApplication {
	public static String versionName = "";
}
