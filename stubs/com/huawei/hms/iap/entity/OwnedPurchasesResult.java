/*
 * Stand-in for HMS IAP: the owned purchases, in one page.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Holds one page of owned purchases; unlike HMS, getReturnCode always gives 0, whatever the lists
 * hold.
 */
public class OwnedPurchasesResult {

    private final List<String> itemList;
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public OwnedPurchasesResult(List<String> itemList, List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.itemList = itemList;
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public int getReturnCode() {
        return 0;
    }

    public List<String> getItemList() {
        return itemList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    /** Null: there is no further page. */
    public String getContinuationToken() {
        return null;
    }
}
