/*
 * Defines the main database, cj_living_xiu at schema version 36, with tables for photo uploads,
 * game downloads, user login data, gifts and zip downloads.
 */
package com.cydero.m95xiu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库
 **/
public class XiuDatabaseHelper extends SQLiteOpenHelper {

	public XiuDatabaseHelper(Context context) {
		// Raising this version number makes the next open call onUpgrade, which here wipes all
		// stored data.
		super(context, "cj_living_xiu", null, 36);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 照片上传表
		db.execSQL("create table if not exists upload_photo (id integer primary key autoincrement,phAlbtmId varchar,photoUrl varchar,uploadState varchar)");
		// 游戏下载
		db.execSQL("create table download_table (_id integer primary key autoincrement, gameId integer, gameName text, gamePackage text, status integer, totalSize integer, hasRead integer, downloadUrl text, filePath text, imgUrl text)");
		// 用户登录信息
		db.execSQL("CREATE TABLE IF NOT EXISTS user_table(id INTEGER PRIMARY KEY AUTOINCREMENT, userId text, userAccount text, userPwd text, avatarUrl text,chargeStatus INTEGER,showDialogState INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS gifts_table(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "versionCode INTEGER,giftType INTEGER,giftId INTEGER,giftName text,giftPrice INTEGER,giftImgUrl text,"
				+ "giftAnimIntervals text,giftAnimCount INTEGER,animType INTEGER,animValue INTEGER,animAudio text)");

		// zip文件下载表
		db.execSQL("CREATE TABLE IF NOT EXISTS zip_downLoad_table(id INTEGER PRIMARY KEY AUTOINCREMENT, curSize INT8, totalSize INT8, downLoadUrl text, zipName text,versionCode INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all five tables and rebuilds them through onCreate, whatever
		// oldVersion was, so every stored row is lost on upgrade.
		db.execSQL("drop table if exists upload_photo");
		db.execSQL("drop table if exists download_table");
		db.execSQL("drop table if exists user_table");
		db.execSQL("drop table if exists gifts_table");
		db.execSQL("drop table if exists zip_downLoad_table");
		onCreate(db);
	}

}
