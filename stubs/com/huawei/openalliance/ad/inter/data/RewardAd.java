/*
 * Part of the stand-in for Huawei's PPS ads SDK: a rewarded video that plays on an AdScreen. It
 * completes and rewards after its length, 15 seconds; the screen's close button closes it.
 */
package com.huawei.openalliance.ad.inter.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.AdScreen;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

public class RewardAd implements IRewardAd {

    public static final long LENGTH_MILLIS = 15000;

    private final INativeAd ad;

    public RewardAd(INativeAd ad) {
        this.ad = ad;
    }

    @Override
    public boolean isValid() {
        return ad.isValid();
    }

    /**
     * This stub ignores the flag, unlike the SDK, which mutes or unmutes the video.
     */
    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void show(Context context, final IRewardAdStatusListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable completed = new Runnable() {
            @Override
            public void run() {
                listener.onAdCompleted();
                listener.onRewarded();
            }
        };
        AdScreen.show(context, null, new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(completed);
                listener.onAdClosed();
            }
        });
        listener.onAdShown();
        handler.postDelayed(completed, LENGTH_MILLIS);
    }
}
