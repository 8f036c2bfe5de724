/*
 * Part of the stand-in for Huawei's PPS ads SDK: a banner of one placement. It shows the
 * inventory's ad with a close mark (tagged "close"), and loads again every refresh period.
 */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.AdInventory;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;

import java.util.List;

public class PPSBannerView extends FrameLayout {

    private String adId;
    private long refreshSeconds;
    private BannerAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public PPSBannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the size, unlike the SDK, which sizes the banner to it.
     */
    public void setBannerSize(BannerSize size) {
    }

    /** Seconds between loads; 0 stops reloading. */
    public void setBannerRefresh(long seconds) {
        refreshSeconds = seconds;
        handler.removeCallbacks(reload);
    }

    public void loadAd() {
        final List<INativeAd> ads = AdInventory.ads(adId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ads == null) {
                    listener.onAdFailedToLoad(AdInventory.NO_FILL);
                    return;
                }
                show(ads.get(0));
                listener.onAdLoaded();
                if (refreshSeconds > 0) {
                    handler.postDelayed(reload, refreshSeconds * 1000);
                }
            }
        });
    }

    private void show(INativeAd ad) {
        removeAllViews();
        setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setTextColor(Color.BLACK);
        title.setText(ad.getTitle());
        addView(title);
        TextView close = new TextView(getContext());
        close.setText("X");
        close.setTextColor(Color.BLACK);
        close.setTag("close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(reload);
                removeAllViews();
                listener.onAdClosed();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
    }
}
