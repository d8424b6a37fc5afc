/*
 * Defines the second database, cj_living_zip at schema version 5, holding gifts, zip downloads and
 * the user's cars; DatabaseManager opens it for its gift, car and cache DAOs.
 */
package com.cydero.m95xiu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 礼物、zip文件下载及座驾数据库
 **/
public class ZipDatabaseHelper extends SQLiteOpenHelper {

	public ZipDatabaseHelper(Context context) {
		super(context, "cj_living_zip", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 礼物表
		db.execSQL("CREATE TABLE IF NOT EXISTS gifts_table(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "versionCode INTEGER,giftType INTEGER,giftId INTEGER,giftName text,giftPrice INTEGER,giftImgUrl text,"
				+ "giftAnimIntervals text,giftAnimCount INTEGER,animType INTEGER,animValue INTEGER,animAudio text)");
		// zip文件下载表
		db.execSQL("CREATE TABLE IF NOT EXISTS zip_downLoad_table(id INTEGER PRIMARY KEY AUTOINCREMENT, curSize INT8, totalSize INT8, downLoadUrl text, zipName text,versionCode INTEGER)");
		// 用户拥有的座驾表
		db.execSQL("CREATE TABLE IF NOT EXISTS user_car_table(id INTEGER PRIMARY KEY AUTOINCREMENT,carId,carType varchar,carName varchar,carSound,carPrice varchar,carUrl varchar,carIsShock varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 礼物表及zip文件下载表
		db.execSQL("drop table if exists gifts_table");
		// As in the main helper, an upgrade drops all three tables and recreates them, discarding
		// their rows.
		db.execSQL("drop table if exists zip_downLoad_table");
		// 用戶座驾表
		db.execSQL("drop table if exists user_car_table");
		onCreate(db);
	}

}
