/*
 * Part of the stand-in for Huawei's PPS ads SDK: a banner's size, 320 x 50 dp.
 */
package com.huawei.openalliance.ad.inter.data;

public final class BannerSize {

    public static final BannerSize BANNER = new BannerSize();

    private BannerSize() {
    }
}
