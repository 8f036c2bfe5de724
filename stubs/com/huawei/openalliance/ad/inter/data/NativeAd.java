/*
 * Part of the stand-in for Huawei's PPS ads SDK: an ad of the inventory, valid for an hour after
 * it was loaded.
 */
package com.huawei.openalliance.ad.inter.data;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements INativeAd {

    private static final long VALID_MILLIS = 60 * 60 * 1000L;

    private final String title;
    private final String description;
    private final String label;
    private final String cta;
    private final List<ImageInfo> imageInfos = new ArrayList<>();
    private final long loadedAt = System.currentTimeMillis();
    private boolean autoDownloadApp;

    public NativeAd(String title, String description, String label, String cta, String imageUrl) {
        this.title = title;
        this.description = description;
        this.label = label;
        this.cta = cta;
        if (imageUrl != null) {
            imageInfos.add(new ImageInfo(imageUrl));
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getCta() {
        return cta;
    }

    @Override
    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    @Override
    public boolean isExpired() {
        return System.currentTimeMillis() - loadedAt > VALID_MILLIS;
    }

    @Override
    public boolean isValid() {
        return !isExpired();
    }

    @Override
    public void setAutoDownloadApp(boolean autoDownload) {
        this.autoDownloadApp = autoDownload;
    }
}
