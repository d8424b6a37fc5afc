/*
 * Starts the camera, album and crop screens with fixed request codes and gives the shared
 * temporary photo file. Callers run takePhoto or pickFromAlbum first, then usually cropImage on
 * the Uri they get back. They match results by code in their own onActivityResult.
 */
package com.cydero.m95xiu.img;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照 / 相册 / 裁剪. Results come back to the activity's onActivityResult with request code 100
 * (camera: the shot is in getPhotoFile()), 101 (album: data.getData()) and 102 (crop: the bitmap
 * inline as extra "data").
 */
public class PhotoHelper {

	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_ALBUM = 101;
	private static final int REQUEST_CROP = 102;

	/**
	 * True only when external storage is mounted for reading and writing.
	 */
	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The one file a camera shot and a cropped picture are written to.
	 */
	public static File getPhotoFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "m95xiu");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "photo_temp.jpg");
	}

	public static void takePhoto(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no output file is given, so the camera app decides where the
		// shot goes and getPhotoFile() holds nothing new.
		if (hasSdCard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
		}
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static void pickFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// setType clears the data Uri the constructor set, so the intent carries only the image
		// type.
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/**
	 * Square crop to width x height px, returned inline.
	 */
	public static void cropImage(Activity activity, Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// return-data true puts the bitmap into the result's extras rather than a file, so large
		// sizes make a large result.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}
}
