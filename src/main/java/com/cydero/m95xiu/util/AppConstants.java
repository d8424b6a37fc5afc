/*
 * Holds the external-storage games directory and a family-info name string.
 */
package com.cydero.m95xiu.util;

import android.os.Environment;

public class AppConstants {

	public final static String GAME_DIR_PATH = Environment
			.getExternalStorageDirectory() + "/95xiu/game";

	public static String familyInfoName = "family_info";
}
