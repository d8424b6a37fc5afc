/*
 * Stores charge orders in pay_order_table and reads them back. Each instance opens its own
 * connection through OrderDatabase when constructed and uses it until close(). insert and
 * deleteByPayTime return the DAO, so a call can be chained, as in insert(order).close().
 */
package com.cj.xinhai.show.pay.order.storage;

import android.content.Context;
import android.database.Cursor;

import com.cj.xinhai.show.pay.helper.PayLogger;

import java.util.ArrayList;
import java.util.List;

public class PayOrderDao {
    private OrderDatabase database;

    /**
     * The connection opens here rather than on first use, so creating a DAO already holds a
     * writable connection that the caller must release.
     */
    public PayOrderDao(Context context) {
        database = new OrderDatabase(context);
    }

    public void close() {
        database.close();
    }

    /**
     * 插入数据
     * @param order
     */
    public PayOrderDao insert(PayOrder order) {
        // Values are bound by position: the leading null fills the table's first column, and the
        // twelve placeholders must follow the table's column order exactly. Adding or reordering
        // columns breaks this statement.
        database.getDatabase().execSQL("INSERT INTO  pay_order_table VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                order.getUid(),order.getOrderId(), order.getAppId(), order.getImei(), order.getImsi(),order.getChannel(),order.getSimType(),
                order.getPayCode(), order.getPayTime(),order.getConsumeType(),order.getPhone(),order.getMoney()});
        return this;
    }

    /**
     * 根据支付时间，删除订单数据
     *
     * @param paytime
     */
    public PayOrderDao deleteByPayTime(String paytime) {
        // Removes every row whose payTime matches exactly, so all orders sharing one time string
        // are deleted together.
        database.getDatabase().delete("pay_order_table", "payTime = ?", new String[]{paytime});
        return this;
    }

    /**
     * 查询全部计费数据
     */
    public List<PayOrder> queryAll() {
        Cursor cursor = null;
        List<PayOrder> list = new ArrayList<PayOrder>();
        try {
            String sql = "select * from pay_order_table";
            cursor = database.getDatabase().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                PayOrder order = new PayOrder();
                order.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                order.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
                order.setAppId(cursor.getString(cursor.getColumnIndex("appId")));
                order.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                order.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
                order.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
                order.setSimType(cursor.getInt(cursor.getColumnIndex("simType")));
                order.setPayCode(cursor.getString(cursor.getColumnIndex("payCode")));
                order.setPayTime(cursor.getString(cursor.getColumnIndex("payTime")));
                order.setConsumeType(cursor.getInt(cursor.getColumnIndex("consumeType")));
                order.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                order.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                list.add(order);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller gets the rows read so far, possibly
            // none, and cannot tell an error from an empty table.
            PayLogger.error("dynamic table query error");
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path; the connection stays open for later calls.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}
