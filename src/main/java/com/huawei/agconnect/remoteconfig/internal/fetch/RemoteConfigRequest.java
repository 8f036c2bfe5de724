/*
 * Holds the fields of one remote-config fetch: the caller fills it through setters, one per field,
 * each storing the value as given, and the class offers no getters. Fields left unset stay null,
 * except dateTime, which stays 0.
 */
package com.huawei.agconnect.remoteconfig.internal.fetch;

import java.util.List;
import java.util.Map;

/**
 * The fetch request sent to AppGallery Connect: the app, the device and the user properties.
 */
public class RemoteConfigRequest {

    private String authorization;
    private String clientId;
    private String appId;
    private String productId;
    private String tag;
    private String appVersion;
    private String platformVersion;
    private String language;
    private String script;
    private String country;
    /**
     * A long, unlike the other fields, so an unset value reads as 0 rather than null.
     */
    private long dateTime;
    private String aaId;
    /**
     * Each map is one property; the list is kept by reference, so later changes the caller makes
     * to it show in this request.
     */
    private List<Map<String, String>> userProperties;

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setAaId(String aaId) {
        this.aaId = aaId;
    }

    public void setUserProperties(List<Map<String, String>> userProperties) {
        this.userProperties = userProperties;
    }
}
