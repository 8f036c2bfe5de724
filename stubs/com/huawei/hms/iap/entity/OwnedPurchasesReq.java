/*
 * Stand-in for HMS IAP: a query of the owned purchases; the stand-in answers in one page.
 */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

    /**
     * Ignored in this stub; the HMS SDK returns only the owned purchases of this price type.
     */
    public void setPriceType(int priceType) {
    }

    public void setContinuationToken(String token) {
    }
}
