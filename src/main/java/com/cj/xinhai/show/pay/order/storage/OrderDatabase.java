/*
 * Opens a writable SQLite database through OrderDbHelper in the constructor and hands out that one
 * handle through getDatabase() until close() releases it.
 */
package com.cj.xinhai.show.pay.order.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class OrderDatabase {
    private OrderDbHelper helper;
    private SQLiteDatabase database;

    public OrderDatabase(Context context) {
        helper = new OrderDbHelper(context);
        database = helper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
