/*
 * Part of the stand-in for Huawei's PPS ads SDK: an interstitial of one placement. It loads from
 * the inventory and shows on an AdScreen: tapping the ad (tagged "ad") is a click that leaves the
 * app, the screen's close button closes it.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;

import java.util.List;

public class InterstitialAd {

    private final Context context;
    private String adId;
    private InterstitialAdListener listener;
    private INativeAd ad;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final List<INativeAd> ads = AdInventory.ads(adId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ad = ads == null ? null : ads.get(0);
                if (ad == null) {
                    listener.onAdFailed(AdInventory.NO_FILL);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void show() {
        if (ad == null) {
            return;
        }
        TextView title = new TextView(context);
        title.setText(ad.getTitle());
        title.setTag("ad");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
                listener.onAdLeave();
            }
        });
        ad = null;
        AdScreen.show(context, title, new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
        listener.onAdOpened();
        listener.onAdImpression();
    }
}
