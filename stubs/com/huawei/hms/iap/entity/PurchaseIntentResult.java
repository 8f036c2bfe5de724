/*
 * Stand-in for HMS IAP: the answer to a purchase request, whose status opens the cashier.
 */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {

    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    /** The stand-in sends no payment data before the cashier. */
    public String getPaymentData() {
        return null;
    }

    /**
     * Null in this stub too; the HMS SDK returns the signature of the payment data.
     */
    public String getPaymentSignature() {
        return null;
    }
}
