/*
 * Interstitial callbacks: a load's success or failure with its error text, then show, click and
 * close.
 */
package com.jh.listener;

/**
 * The game's interstitial callbacks.
 */
public interface InterstitialCallback {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
