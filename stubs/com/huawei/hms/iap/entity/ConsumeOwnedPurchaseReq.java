/*
 * Stand-in for HMS IAP: a request to consume an owned purchase.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {

    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The stand-in has no developer challenge to check. */
    public void setDeveloperChallenge(String challenge) {
    }
}
