/*
 * Keeps the queue of photos still to be uploaded to an album in SQLite. Each instance opens its
 * own DatabaseManager, which close() releases. queryAll reads rows in id order, updateState marks
 * progress, and delete removes a finished photo, returning the dao so a caller can write delete(a,
 * p).close().
 */
package com.cydero.m95xiu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.db.DatabaseManager;
import com.cydero.m95xiu.db.bean.UserProfileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片上传表 (upload_photo): the photos waiting to be uploaded to an album, oldest first.
 */
public class PhotoUploadDao {

	private DatabaseManager manager;
	private SQLiteDatabase db;

	public PhotoUploadDao() {
		manager = new DatabaseManager(LokApp.getInstance());
		db = manager.getDatabase();
	}

	public List<UserProfileBean> queryAll() {
		List<UserProfileBean> list = new ArrayList<UserProfileBean>();
		// Ordering by id returns rows oldest first; column 0 becomes photoId, 1 albumId and 2
		// photoPath.
		Cursor cursor = db.rawQuery("select id, phAlbtmId, photoUrl from upload_photo order by id", null);
		while (cursor.moveToNext()) {
			UserProfileBean bean = new UserProfileBean();
			bean.setPhotoId(cursor.getString(0));
			bean.setAlbumId(cursor.getString(1));
			bean.setPhotoPath(cursor.getString(2));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/**
	 * A photo is identified by the pair of album id and path, and every row with that pair gets
	 * the new state.
	 */
	public void updateState(String state, String albumId, String photoPath) {
		ContentValues values = new ContentValues();
		values.put("uploadState", state);
		db.update("upload_photo", values, "phAlbtmId = ? and photoUrl = ?", new String[] { albumId, photoPath });
	}

	/**
	 * Returns this dao so the caller can close it in the same statement.
	 */
	public PhotoUploadDao delete(String albumId, String photoPath) {
		db.delete("upload_photo", "phAlbtmId = ? and photoUrl = ?", new String[] { albumId, photoPath });
		return this;
	}

	public void close() {
		manager.close();
	}
}
