/*
 * Static drawable factories and device lookups for views built in code. loadDrawable goes through
 * loadBitmap, which opens and decodes an asset stream, then wraps the bitmap as either a
 * nine-patch or a plain bitmap drawable. The GradientDrawable helpers give rounded fills, and the
 * remaining methods read orientation, device id and signing certificate.
 */
package com.teltavik.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawables and device values for the pay dialogs, which build their views in code from images in
 * the assets.
 */
public class ViewUtils {

	/**
	 * An image from the assets; a compiled ".9.png" becomes a nine-patch. null when it cannot be
	 * read.
	 */
	public static Drawable loadDrawable(Context context, String assetName) {
		Bitmap bitmap = loadBitmap(context, assetName);
		if (bitmap == null) {
			return null;
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		// The chunk is present only when the image was stored with nine-patch data; otherwise the
		// bitmap is drawn as it is.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			// The empty Rect gives the drawable zero padding.
			return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * An image from the assets, or null when it cannot be read.
	 */
	public static Bitmap loadBitmap(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			// decodeStream returns null for data it cannot decode, so callers get null for a bad
			// image as well as for a missing file.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path, including after the return above.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A rectangle of the given colour with corners of the given radius.
	 */
	public static Drawable roundedDrawable(float radius, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * A rounded rectangle filled with fillColor and outlined with strokeColor.
	 */
	public static Drawable createBorderDrawable(int strokeWidth, int strokeColor, int radius, int fillColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setStroke(strokeWidth, strokeColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * Separator line.
	 */
	public static Drawable getDividerDrawable() {
		return new ColorDrawable(Color.LTGRAY);
	}

	/**
	 * White background with the top corners rounded (title bars).
	 */
	public static void setRoundedCorners(View view, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		// The radii go in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
		// the top two corners are rounded.
		drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Background of the dialog header.
	 */
	public static void setHeaderBackground(View view) {
		// The radius of 10 is in pixels, not dp.
		setRoundedCorners(view, 10);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			// No telephony service or no id gives an empty string, never null.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The app's signing certificate as text, or "" when it cannot be read.
	 */
	public static String getSignature(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				// Only the first certificate is used, in the hex text that toCharsString gives.
				return signatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
