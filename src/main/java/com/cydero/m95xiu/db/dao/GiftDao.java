/*
 * Caches gift definitions in SQLite. deleteAll empties the table, insert adds one row per gift,
 * count tells whether anything is cached, and queryByType rebuilds GiftBeans for one type. Each
 * insert is its own statement, so refilling many gifts runs outside any transaction here.
 */
package com.cydero.m95xiu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydero.m95xiu.db.bean.GiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物表 (gifts_table): the gift list as last loaded from the server, read back per gift type.
 */
public class GiftDao {

	private static final String TABLE = "gifts_table";

	private SQLiteDatabase db;

	public GiftDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void deleteAll() {
		db.delete(TABLE, null, null);
	}

	/**
	 * No duplicate check is made, so inserting the same gift twice gives two rows, and both come
	 * back from queryByType.
	 */
	public void insert(GiftBean gift) {
		ContentValues values = new ContentValues();
		values.put("giftType", gift.getGiftType());
		values.put("giftId", gift.getGiftId());
		values.put("giftName", gift.getGiftName());
		values.put("giftPrice", gift.getPrice());
		values.put("giftImgUrl", gift.getGiftImage());
		values.put("giftAnimIntervals", gift.getAnimIntervals());
		values.put("giftAnimCount", gift.getAnimsCount());
		values.put("animType", gift.getAnimType());
		values.put("animValue", gift.getAnimValue());
		values.put("animAudio", gift.getAnimAudio());
		db.insert(TABLE, null, values);
	}

	public int count() {
		Cursor cursor = db.rawQuery("select count(*) from " + TABLE, null);
		// An empty cursor gives 0, which lets callers treat 0 as "nothing cached yet".
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/**
	 * The gifts of one type in the order they were inserted.
	 */
	public List<GiftBean> queryByType(int giftType) {
		List<GiftBean> list = new ArrayList<GiftBean>();
		// giftType is bound as a string argument, and the order of the select list is what the
		// cursor indexes 0 to 9 below depend on.
		Cursor cursor = db.rawQuery("select giftType, giftId, giftName, giftPrice, giftImgUrl, giftAnimIntervals,"
				+ " giftAnimCount, animType, animValue, animAudio from " + TABLE + " where giftType = ? order by id",
				new String[] { String.valueOf(giftType) });
		// The cursor starts before the first row, so moveToNext visits every row; with no match
		// the list comes back empty, never null.
		while (cursor.moveToNext()) {
			GiftBean gift = new GiftBean();
			gift.setGiftType(cursor.getInt(0));
			gift.setGiftId(cursor.getInt(1));
			gift.setGiftName(cursor.getString(2));
			gift.setPrice(cursor.getInt(3));
			gift.setGiftImage(cursor.getString(4));
			// Intervals are kept as text, exactly as the bean gives them.
			gift.setAnimIntervals(cursor.getString(5));
			gift.setAnimsCount(cursor.getInt(6));
			gift.setAnimType(cursor.getInt(7));
			gift.setAnimValue(cursor.getInt(8));
			gift.setAnimAudio(cursor.getString(9));
			list.add(gift);
		}
		cursor.close();
		return list;
	}
}
