/*
 * Callbacks keyed to SplashAdapter for shown, clicked, closed and the load result; every call
 * carries the adapter that raised it.
 */
package com.jh.listener;

import com.jh.adapters.SplashAdapter;

public interface FullScreenAdListener {

    /***
     * 广告展示
     */
    public abstract void onShowAd(SplashAdapter adapter);

    /***
     * 广告点击
     */
    public abstract void onClickAd(SplashAdapter adapter);

    /***
     * 广告关闭
     */
    public abstract void onCloseAd(SplashAdapter adapter);
    
    /**
     * 广告请求失败
     */
    public abstract void onReceiveAdFailed(SplashAdapter splashAdapter, String error);
    
    /**
     * Success counterpart of onReceiveAdFailed, carrying only the adapter.
     */
    public abstract void onReceiveAdSuccess(SplashAdapter splashAdapter);
}
