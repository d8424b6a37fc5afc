/*
 * Creates the SQLite database and its single table of SMS pay orders when the database is first
 * opened.
 */
package com.cj.xinhai.show.pay.order.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 短信订单数据库. The column order must match PayOrderDao.insert, which inserts by position.
 */
public class OrderDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pay_order.db";
    /**
     * Raising this version runs onUpgrade, which drops the table and recreates it, so every stored
     * order is lost.
     */
    private static final int DB_VERSION = 1;

    public OrderDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is assigned by SQLite. simType and consumeType are stored as integers, and every
        // other column, including money, as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS pay_order_table ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid TEXT, orderId TEXT, appId TEXT, imei TEXT, imsi TEXT, channel TEXT, "
                + "simType INTEGER, payCode TEXT, payTime TEXT, consumeType INTEGER, phone TEXT, money TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS pay_order_table");
        onCreate(db);
    }
}
