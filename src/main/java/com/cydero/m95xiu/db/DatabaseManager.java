/*
 * Hands out the app's two SQLite databases. The main one is opened as soon as a manager is built.
 * The gift, download and car database is opened only on the first DAO request and then reused. The
 * synchronized getInstance keeps one app-wide manager and builds a fresh one once the main handle
 * is closed.
 */
package com.cydero.m95xiu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.db.dao.CacheTable;
import com.cydero.m95xiu.db.dao.CarDao;
import com.cydero.m95xiu.db.dao.GiftDao;

/**
 * 数据管理类，生成 数据库及一些其他对其的操作
 **/
public class DatabaseManager {

	private static DatabaseManager instance;

	private XiuDatabaseHelper helper;
	// 数据库对象
	private SQLiteDatabase database;
	private Context context;
	// 礼物、zip下载、座驾数据库 (ZipDatabaseHelper), opened on first use
	private SQLiteDatabase zipDatabase;

	public DatabaseManager(Context context) {
		this.context = context;
		helper = new XiuDatabaseHelper(context);
		database = helper.getWritableDatabase();
	}

	/**
	 * The app-wide manager; opened again after close().
	 */
	public static synchronized DatabaseManager getInstance() {
		// A closed main handle marks the manager as spent, so a new manager with new helpers
		// replaces it; callers should not keep a handle across close().
		if (instance == null || !instance.database.isOpen()) {
			instance = new DatabaseManager(LokApp.getInstance());
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	private SQLiteDatabase getZipDatabase() {
		if (zipDatabase == null || !zipDatabase.isOpen()) {
			// Each DAO getter wraps this one shared handle in a new DAO object, and the handle is
			// reopened if close() shut it.
			zipDatabase = new ZipDatabaseHelper(context).getWritableDatabase();
		}
		return zipDatabase;
	}

	public CacheTable getCacheTable() {
		return new CacheTable(getZipDatabase());
	}

	public GiftDao getGiftDao() {
		return new GiftDao(getZipDatabase());
	}

	public CarDao getCarDao() {
		return new CarDao(getZipDatabase());
	}

	/**
	 * Closes only the database handles, not the helpers.
	 */
	public void close() {
		database.close();
		if (zipDatabase != null) {
			zipDatabase.close();
		}
	}
}
