/*
 * Part of the stand-in for Huawei's PPS ads SDK: a native ad from the stand-in's inventory.
 */
package com.huawei.openalliance.ad.inter.data;

import java.util.List;

public interface INativeAd {
    String getTitle();

    String getDescription();

    String getLabel();

    String getCta();

    List<ImageInfo> getImageInfos();

    boolean isValid();

    boolean isExpired();

    void setAutoDownloadApp(boolean autoDownload);
}
