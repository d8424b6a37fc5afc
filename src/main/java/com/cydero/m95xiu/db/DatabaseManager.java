package com.cydero.m95xiu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据管理类，生成 数据库及一些其他对其的操作
 **/
public class DatabaseManager {

	private XiuDatabaseHelper helper;
	// 数据库对象
	private SQLiteDatabase database;

	/**
	 * Opens a writable database at once; the first open may run onCreate or onUpgrade on the
	 * calling thread.
	 */
	public DatabaseManager(Context context) {
		helper = new XiuDatabaseHelper(context);
		database = helper.getWritableDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Closes only the database handle, not the helper.
	 */
	public void close() {
		database.close();
	}
}
