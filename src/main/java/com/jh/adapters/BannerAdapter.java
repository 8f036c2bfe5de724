package com.jh.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jh.config.AdConfig;
import com.jh.config.AdPlatConfig;
import com.jh.listener.InterstitialAdListener2;

/**
 * A banner adapter: it adds its ad's view to the banner's view and tells the banner.
 */
public abstract class BannerAdapter extends AdapterBase {

    protected ViewGroup rootView;
    protected InterstitialAdListener2 listener;
    /** Whether the banner adds its own close button to this adapter's ad. */
    public boolean showCloseBtn = true;

    public BannerAdapter(ViewGroup viewGroup, Context context, AdConfig adConfig, AdPlatConfig adPlatConfig,
                         InterstitialAdListener2 listener) {
        this.rootView = viewGroup;
        this.ctx = context;
        this.adzConfig = adConfig;
        this.adPlatConfig = adPlatConfig;
        this.listener = listener;
        // Banners count as type 0 in the daily counts.
        this.adzType = 0;
    }

    /** Milliseconds a shown banner stays before the next request. */
    public abstract int getBannerRefreshTime();

    /** Milliseconds before a new request after every platform failed. */
    public abstract int getBannerFailTime();

    /** Milliseconds a banner closed by the player stays hidden. */
    public int getBannerCloseTime() {
        // adzConfig must be an AdConfig. Seconds to milliseconds, cut to whole milliseconds: 2.5
        // gives 2500.
        return (int) (((AdConfig) adzConfig).banCloseTime * 1000);
    }

    protected void hideCloseBtn() {
        showCloseBtn = false;
    }

    /** Shows view in place of what the banner's view held, its close button included. */
    protected void addAdView(View view) {
        // Clears the previous ad and any close button, so the view holds one ad at a time.
        rootView.removeAllViews();
        rootView.addView(view);
        // The show is counted once the view is attached.
        notifyShowAd();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish, so onFinishClearCache can still tell the banner; later
        // events are dropped in tell.
        listener = null;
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
