package com.jh.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.AdPlatConfig;
import com.jh.config.SplashConfig;
import com.jh.listener.FullScreenAdListener;

/**
 * A splash adapter: it shows its ad over the game's container and reports each step.
 */
public abstract class SplashAdapter extends AdapterBase {

    protected ViewGroup rootView;
    protected FullScreenAdListener listener;

    public SplashAdapter(ViewGroup viewGroup, Context context, SplashConfig adzConfig, AdPlatConfig adPlatConfig,
                         FullScreenAdListener listener) {
        this.rootView = viewGroup;
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.listener = listener;
        this.adzType = 2;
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

    public void notifyCloseAd() {
        if (listener != null) {
            listener.onCloseAd(this);
        }
    }
}
