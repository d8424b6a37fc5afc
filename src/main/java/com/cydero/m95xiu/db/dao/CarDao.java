/*
 * Replaces the cached list of the user's cars. deleteAll clears the table, and insertAll writes
 * the new list. The two are separate calls, not one transaction.
 */
package com.cydero.m95xiu.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cydero.m95xiu.db.bean.CarBean;

import java.util.List;

/**
 * 用户拥有的座驾表 (user_car_table).
 */
public class CarDao {

	private static final String TABLE = "user_car_table";

	private SQLiteDatabase db;

	public CarDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void deleteAll() {
		db.delete(TABLE, null, null);
	}

	/**
	 * All in one transaction.
	 */
	public void insertAll(List<CarBean> cars) {
		db.beginTransaction();
		// If any insert throws, setTransactionSuccessful is never reached and endTransaction in
		// finally rolls back, so no partial list is left behind.
		try {
			for (CarBean car : cars) {
				ContentValues values = new ContentValues();
				values.put("carId", car.getCarId());
				values.put("carType", car.getCarType());
				// The columns do not share the bean's names: carName comes from getCarTitle,
				// carUrl from getCarThumbUrl and carIsShock from getShake.
				values.put("carName", car.getCarTitle());
				values.put("carSound", car.getCarSound());
				values.put("carPrice", car.getCarPrice());
				values.put("carUrl", car.getCarThumbUrl());
				values.put("carIsShock", car.getShake());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
