/*
 * Binds a splash adapter to the container it draws into and to a full-screen listener, and routes
 * the base class's received, failed, shown, clicked and closed events to that listener.
 */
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
        // 2 is the splash type, which becomes the first part of this adapter's daily count keys.
        this.adzType = 2;
    }

    @Override
    protected void tell(AdEvent event, String error) {
        // With no listener set, each event is dropped here; the controller's request listener in
        // the base class is still told.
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
