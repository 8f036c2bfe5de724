package com.weltaria.ad;

/**
 * One order as the game started it, kept in PaySqliteHelper.
 */
public class PayRecord {
    /** The game's order number. */
    public String orderNo;
    /** The store's order number, once paid. */
    public String platOrderNo;
    public String productId;
    public String productName;
    /**
     * Stored as REAL and read back with getFloat.
     */
    public float price;
    /**
     * getPayRecords never sets status, so this default matches the rows it returns.
     */
    public PaySqliteHelper.PayStatus status = PaySqliteHelper.PayStatus.PAYING;
    public String msg;
}
