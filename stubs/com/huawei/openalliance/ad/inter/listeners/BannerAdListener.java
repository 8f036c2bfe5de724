/*
 * Part of the stand-in for Huawei's PPS ads SDK: a banner view's callbacks.
 */
package com.huawei.openalliance.ad.inter.listeners;

public interface BannerAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();
}
