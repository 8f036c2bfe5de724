/*
 * Part of the stand-in for Huawei's PPS ads SDK: the splash view. It shows the slot's ad from the
 * inventory over the app's logo and name, and is dismissed after 5 seconds or by its skip mark
 * (tagged "skip").
 */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.AdInventory;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

import java.util.List;
import java.util.Map;

public class PPSSplashView extends LinearLayout {

    public static final long SHOW_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSlotParam slot;
    private AdListener listener;
    private int logoResId;
    private int mediaNameResId;

    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            removeAllViews();
            listener.onAdDismissed();
        }
    };

    public PPSSplashView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setAdSlotParam(AdSlotParam slot) {
        this.slot = slot;
    }

    /**
     * This stub ignores the slogan, unlike the SDK, which shows it while the ad loads.
     */
    public void setSloganResId(int resId) {
    }

    public void setLogo(View logo) {
    }

    public void setLogoResId(int resId) {
        logoResId = resId;
    }

    public void setMediaNameResId(int resId) {
        mediaNameResId = resId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final Map<String, List<INativeAd>> ads = AdInventory.ads(slot.getAdIds().toArray(new String[0]));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onAdFailedToLoad(AdInventory.NO_FILL);
                    return;
                }
                show(ads.values().iterator().next().get(0));
                listener.onAdLoaded();
                handler.postDelayed(dismiss, SHOW_MILLIS);
            }
        });
    }

    private void show(INativeAd ad) {
        TextView title = new TextView(getContext());
        title.setTextColor(Color.BLACK);
        title.setText(ad.getTitle());
        addView(title);
        TextView skip = new TextView(getContext());
        skip.setTextColor(Color.BLACK);
        skip.setText("Skip");
        skip.setTag("skip");
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(dismiss);
                dismiss.run();
            }
        });
        addView(skip);
        ImageView logo = new ImageView(getContext());
        logo.setImageResource(logoResId);
        addView(logo);
        TextView mediaName = new TextView(getContext());
        mediaName.setTextColor(Color.BLACK);
        mediaName.setText(mediaNameResId);
        addView(mediaName);
    }

    public void destroyView() {
        handler.removeCallbacks(dismiss);
        removeAllViews();
    }
}
