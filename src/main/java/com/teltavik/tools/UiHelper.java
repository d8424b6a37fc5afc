/*
 * Converts dp using a static density set by the most recently constructed instance, and loads
 * asset images through ViewUtils.
 */
package com.teltavik.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Sizes and images for the pay dialogs. Constructing it captures the display density that dp uses.
 */
public class UiHelper {
	/**
	 * Starts at 1, so dp called before any instance exists returns the value unscaled: dp(10) is
	 * 10.
	 */
	private static float density = 1;
	private Context context;

	public UiHelper(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * dp to pixels.
	 */
	public static int dp(float dp) {
		return (int) (dp * density + 0.5f);
	}

	/**
	 * An image from the assets, for the given dialog.
	 */
	public Bitmap loadBitmap(Dialog dialog, String assetName) {
		return ViewUtils.loadBitmap(context, assetName);
	}
}
