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
        requestNumber = param;
        return super.handle(param);
    }

    public void notifyRequestAdSuccess(List<NativeAdData> nativeAds) {
        super.notifyRequestAdSuccess();
        if (listener != null) {
            listener.onReceiveNativeAdSuccess(this, nativeAds);
        }
    }

    @Override
    public void notifyRequestAdFail(String error) {
        super.notifyRequestAdFail(error);
        if (listener != null) {
            listener.onReceiveNativeAdFailed(this, error);
        }
    }

    @Override
    public void notifyShowAd() {
        super.notifyShowAd();
        if (listener != null) {
            listener.onShowNativeAd(this);
        }
    }

    @Override
    public void notifyClickAd() {
        super.notifyClickAd();
        if (listener != null) {
            listener.onClickNativeAd(this);
        }
    }
}
