/*
 * Part of the stand-in for Huawei's PPS ads SDK: where an ad's image is downloaded from.
 */
package com.huawei.openalliance.ad.inter.data;

public class ImageInfo {

    private final String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
