/*
 * Part of the stand-in for Huawei's PPS ads SDK: loads the native ads of its placements from the
 * inventory, answering on the main thread as the SDK does after its network call.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.List;
import java.util.Map;

public class NativeAdLoader {

    private final String[] placementIds;
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] placementIds) {
        this.placementIds = placementIds;
    }

    /** The stand-in's inventory has no videos, so this changes nothing. */
    public void enableDirectReturnVideoAd(boolean enable) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers with the ads of the placements that have fill, or NO_FILL where none has. */
    public void loadAds(int deviceType, boolean test) {
        final Map<String, List<INativeAd>> ads = AdInventory.ads(placementIds);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ads.isEmpty()) {
                    listener.onAdFailed(AdInventory.NO_FILL);
                } else {
                    listener.onAdsLoaded(ads);
                }
            }
        });
    }
}
