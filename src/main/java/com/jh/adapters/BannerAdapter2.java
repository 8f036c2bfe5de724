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
        this.adzType = 1;
    }

    @Override
    public abstract void startShowAd();

    @Override
    public abstract boolean isLoaded();

    /** Whether an ad loaded in one orientation is loaded again to show in the other. */
    public boolean reLoadByConfigChang() {
        return false;
    }

    @Override
    public void notifyRequestAdSuccess() {
        super.notifyRequestAdSuccess();
        if (listener != null) {
            listener.onReceiveAdSuccess(this);
        }
    }

    @Override
    public void notifyRequestAdFail(String error) {
        super.notifyRequestAdFail(error);
        if (listener != null) {
            listener.onReceiveAdFailed(this, error);
        }
    }

    @Override
    public void notifyShowAd() {
        super.notifyShowAd();
        if (listener != null) {
            listener.onShowAd(this);
        }
    }

    @Override
    public void notifyClickAd() {
        super.notifyClickAd();
        if (listener != null) {
            listener.onClickAd(this);
        }
    }

    /** A closed ad is spent, so the next round requests this platform again. */
    public void notifyCloseAd() {
        resetState();
        if (listener != null) {
            listener.onCloseAd(this);
        }
    }
}
