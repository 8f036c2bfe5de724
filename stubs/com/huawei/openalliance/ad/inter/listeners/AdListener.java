/*
 * Part of the stand-in for Huawei's PPS ads SDK: a splash view's callbacks.
 */
package com.huawei.openalliance.ad.inter.listeners;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdDismissed();
}
