/*
 * Stand-in for HMS IAP: a purchase request with the game's own price.
 */
package com.huawei.hms.iap.entity;

/**
 * Carries product, name, amount and payload only; the price type, channel, catalog and country
 * setters drop their argument, which HMS sends on.
 */
public class PurchaseIntentWithPriceReq {

    private String productId;
    private String productName;
    private String amount;
    private String developerPayload;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** The stand-in sells in CNY only. */
    public void setCurrency(String currency) {
    }

    public void setPriceType(int priceType) {
    }

    public void setSdkChannel(String channel) {
    }

    public void setServiceCatalog(String catalog) {
    }

    public void setCountry(String country) {
    }
}
