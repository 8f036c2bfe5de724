/*
 * Callbacks typed on BannerAdapter for show, click, close, and load success or failure, each
 * identifying the adapter that raised it.
 */
package com.jh.listener;

import com.jh.adapters.BannerAdapter;

public interface InterstitialAdListener2 {

    public abstract void onShowAd(BannerAdapter adapter);
    
    public abstract void onClickAd(BannerAdapter adapter);
    
    public abstract void onCloseAd(BannerAdapter adapter);
    
    public abstract void onReceiveAdFailed(BannerAdapter adapter, String error);
    
    public abstract void onReceiveAdSuccess(BannerAdapter adapter);
}
