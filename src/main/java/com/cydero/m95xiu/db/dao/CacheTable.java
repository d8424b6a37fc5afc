/*
 * Stores one progress row per zip name in SQLite and reuses ActivityBean to carry a row in and
 * out. A caller can query a name, insert or update by zipName, and replace a row with
 * delete(name).insert(bean). All column lookups go through bound arguments, so a name is never
 * spliced into the SQL.
 */
package com.cydero.m95xiu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydero.m95xiu.db.bean.ActivityBean;

/**
 * zip文件下载表 (zip_downLoad_table): how far each zip download got, one row per name. A row is
 * held in an ActivityBean: url = zipName (the key, e.g. "zip_gift_anim"), title = downLoadUrl,
 * startTime = curSize (bytes loaded), endTime = totalSize, status = versionCode.
 */
public class CacheTable {

	private static final String TABLE = "zip_downLoad_table";

	private SQLiteDatabase db;

	public CacheTable(SQLiteDatabase db) {
		this.db = db;
	}

	public int getCount() {
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE, null);
		// moveToFirst fails only on an empty cursor, in which case 0 is reported.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * The record of that name, or null.
	 */
	public ActivityBean query(String name) {
		ActivityBean bean = null;
		// The cursor's column order (zipName, downLoadUrl, curSize, totalSize, versionCode) is
		// what the getter indexes 0 to 4 below rely on.
		Cursor cursor = db.rawQuery("select zipName, downLoadUrl, curSize, totalSize, versionCode from " + TABLE
				+ " where zipName = ?", new String[] { name });
		if (cursor.moveToFirst()) {
			bean = new ActivityBean();
			bean.setUrl(cursor.getString(0));
			bean.setTitle(cursor.getString(1));
			bean.setStartTime(cursor.getLong(2));
			bean.setEndTime(cursor.getLong(3));
			bean.setStatus(cursor.getInt(4));
		}
		cursor.close();
		return bean;
	}

	public void insert(ActivityBean bean) {
		db.insert(TABLE, null, toValues(bean));
	}

	public void update(ActivityBean bean) {
		// The row is found by bean.getUrl(), so the zip name itself cannot be changed through
		// update.
		db.update(TABLE, toValues(bean), "zipName = ?", new String[] { bean.getUrl() });
	}

	/**
	 * Returns this table so an insert can follow in the same statement.
	 */
	public CacheTable delete(String name) {
		db.delete(TABLE, "zipName = ?", new String[] { name });
		return this;
	}

	/**
	 * The one place that turns bean fields into columns; insert and update both use it, so the
	 * mapping stays the same for both.
	 */
	private ContentValues toValues(ActivityBean bean) {
		ContentValues values = new ContentValues();
		values.put("zipName", bean.getUrl());
		values.put("downLoadUrl", bean.getTitle());
		values.put("curSize", bean.getStartTime());
		values.put("totalSize", bean.getEndTime());
		values.put("versionCode", bean.getStatus());
		return values;
	}
}
