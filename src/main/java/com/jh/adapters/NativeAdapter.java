package com.jh.adapters;

import android.content.Context;

import com.jh.config.AdPlatConfig;
import com.jh.config.NativeConfig;
import com.jh.listener.NativeAdListener2;

import java.util.List;

/**
 * A native adapter: it loads a number of ads and hands them over as NativeAdData.
 */
public abstract class NativeAdapter extends AdapterBase {

    protected NativeAdListener2 listener;
    private int requestNumber;

    public NativeAdapter(Context context, NativeConfig adzConfig, AdPlatConfig adPlatConfig, NativeAdListener2 listener) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.listener = listener;
        // Native ads count as type 3 in the daily counts.
        this.adzType = 3;
    }

    /** Requests number ads. */
    public abstract boolean startRequestAd(int number);

    @Override
    public boolean startRequestAd() {
        return startRequestAd(requestNumber);
    }

    /** param is the number of ads to request. */
    @Override
    public boolean handle(int param) {
        // Stored before super.handle, which calls startRequestAd() and so reads it.
        requestNumber = param;
        return super.handle(param);
    }

    /** The ads loaded: they go to the controller with the success. */
    public void notifyRequestAdSuccess(List<NativeAdData> nativeAds) {
        // The base success runs first (state, counts, controller); then the ads go to the
        // listener.
        super.notifyRequestAdSuccess();
        if (listener != null) {
            listener.onReceiveNativeAdSuccess(this, nativeAds);
        }
    }

    @Override
    protected void tell(AdEvent event, String error) {
        if (listener == null) {
            return;
        }
        switch (event) {
            case FAILED:
                listener.onReceiveNativeAdFailed(this, error);
                break;
            case SHOWN:
                listener.onShowNativeAd(this);
                break;
            case CLICKED:
                listener.onClickNativeAd(this);
                break;
            // RECEIVED is not passed on, since the ads come with onReceiveNativeAdSuccess; calling
            // only the base notifyRequestAdSuccess() hands over no ads.
            default:
                break;
        }
    }
}
