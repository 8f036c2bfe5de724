/*
 * Callbacks a BannerAdapter2 raises for show, click, close and load success or failure, each
 * passing the adapter so one listener can serve several adapters.
 */
package com.jh.listener;

import com.jh.adapters.BannerAdapter2;

public interface BannerAdListener2 {

    public abstract void onShowAd(BannerAdapter2 adapter);
    
    public abstract void onClickAd(BannerAdapter2 adapter);
    
    public abstract void onCloseAd(BannerAdapter2 adapter);
    
    public abstract void onReceiveAdFailed(BannerAdapter2 adapter, String error);
    
    public abstract void onReceiveAdSuccess(BannerAdapter2 adapter);
}
