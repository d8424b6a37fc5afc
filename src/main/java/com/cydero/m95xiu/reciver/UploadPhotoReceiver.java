/*
 * Reads photo-upload result extras from a broadcast and passes them to a single listener if one is
 * set. With no listener the broadcast has no effect.
 */
package com.cydero.m95xiu.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadPhotoReceiver extends BroadcastReceiver {
	
	private PhotoUploadListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		// An extra missing from the intent comes back as null and is passed on unchanged.
		String photoId = intent.getStringExtra("photoId");
		String state = intent.getStringExtra("state");
		String albumId = intent.getStringExtra("phAlbumId");
		String photoUrl = intent.getStringExtra("photoUrl");
		String uploadSuccessUrl = intent.getStringExtra("uploadSuccessUrl");
		if (listener != null) {
			listener.onUploadResult(state, albumId, photoUrl, photoId, uploadSuccessUrl);
		}
	}
	
	public interface PhotoUploadListener {
		public void onUploadResult(String photoStatus, String phAlbumId, String message, String photoId, String photoUrl);
	}

}
