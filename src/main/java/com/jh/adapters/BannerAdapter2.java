package com.jh.adapters;

import android.content.Context;

import com.jh.config.AdPlatConfig;
import com.jh.config.InterAdzConfig;
import com.jh.listener.BannerAdListener2;

/**
 * An interstitial adapter: it loads, shows when its controller says so, and reports each step.
 */
public abstract class BannerAdapter2 extends AdapterBase {

    protected BannerAdListener2 listener;

    public BannerAdapter2(Context context, InterAdzConfig adzConfig, AdPlatConfig adPlatConfig, BannerAdListener2 listener) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.listener = listener;
        // Counted as type 1, the interstitial type, in the daily counts.
        this.adzType = 1;
    }

    @Override
    public abstract void startShowAd();

    /**
     * Each subclass reports its own loaded state instead of the base's request state.
     */
    @Override
    public abstract boolean isLoaded();

    /** Whether an ad loaded in one orientation is loaded again to show in the other. */
    public boolean reLoadByConfigChang() {
        // By default an ad loaded in one orientation is shown as it is.
        return false;
    }

    @Override
    protected void tell(AdEvent event, String error) {
        if (listener == null) {
            return;
        }
        switch (event) {
            case RECEIVED:
                listener.onReceiveAdSuccess(this);
                break;
            case FAILED:
                listener.onReceiveAdFailed(this, error);
                break;
            case SHOWN:
                listener.onShowAd(this);
                break;
            case CLICKED:
                listener.onClickAd(this);
                break;
            case CLOSED:
                listener.onCloseAd(this);
                break;
        }
    }
}
