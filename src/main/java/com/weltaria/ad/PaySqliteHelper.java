/*
 * One helper per process owns the table of orders keyed by order number: insertRecord writes a
 * whole order, updateStatus changes its outcome, and getPayRecords lists those still PAYING. Each
 * method is synchronized on the one helper, so calls from different threads run one at a time.
 */
package com.weltaria.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders started on this device and how each ended, in a SQLite table.
 */
public class PaySqliteHelper extends SQLiteOpenHelper {

    /**
     * Stored by name in the status column, so renaming a constant leaves older rows matching none.
     */
    public enum PayStatus {
        PAYING, PAYSUCCESS, PAYFAILED
    }

    private static final String DB_NAME = "dbt_pay.db";
    private static final String TABLE = "pay_records";
    private static PaySqliteHelper instance;

    private PaySqliteHelper(Context context) {
        // onUpgrade does nothing, so raising this version changes no table.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized PaySqliteHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the helper holds no activity.
            instance = new PaySqliteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_no is the primary key, so each order has one row.
        db.execSQL("CREATE TABLE " + TABLE + " (order_no TEXT PRIMARY KEY, plat_order_no TEXT, product_id TEXT,"
                + " product_name TEXT, price REAL, status TEXT, msg TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertRecord(PayRecord record) {
        ContentValues values = new ContentValues();
        values.put("order_no", record.orderNo);
        values.put("plat_order_no", record.platOrderNo);
        values.put("product_id", record.productId);
        values.put("product_name", record.productName);
        values.put("price", record.price);
        values.put("status", record.status.name());
        values.put("msg", record.msg);
        // CONFLICT_REPLACE overwrites an existing order's whole row, its status and store order
        // number included.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateStatus(String orderNo, PayStatus status, String msg, String platOrderNo) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        values.put("msg", msg);
        // A null or empty store order number keeps the stored one; payFailed passes null.
        if (platOrderNo != null && !platOrderNo.isEmpty()) {
            values.put("plat_order_no", platOrderNo);
        }
        // An unknown order number matches no row and changes nothing.
        getWritableDatabase().update(TABLE, values, "order_no = ?", new String[] {orderNo});
    }

    /** The orders not yet settled, paid or failed. */
    public synchronized List<PayRecord> getPayRecords() {
        List<PayRecord> records = new ArrayList<>();
        // The cursor is closed when the block ends; the status column is not read, since PayRecord
        // already defaults to PAYING.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "status = ?",
                new String[] {PayStatus.PAYING.name()}, null, null, null)) {
            while (cursor.moveToNext()) {
                PayRecord record = new PayRecord();
                record.orderNo = cursor.getString(cursor.getColumnIndexOrThrow("order_no"));
                record.platOrderNo = cursor.getString(cursor.getColumnIndexOrThrow("plat_order_no"));
                record.productId = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
                record.productName = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
                record.price = cursor.getFloat(cursor.getColumnIndexOrThrow("price"));
                record.msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
                records.add(record);
            }
        }
        return records;
    }
}
