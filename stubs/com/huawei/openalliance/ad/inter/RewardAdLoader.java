/*
 * Part of the stand-in for Huawei's PPS ads SDK: loads the rewarded videos of its placements from
 * the inventory, answering on the main thread.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.data.RewardAd;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdLoader {

    private final String[] placementIds;
    private RewardAdListener listener;

    public RewardAdLoader(Context context, String[] placementIds) {
        this.placementIds = placementIds;
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(int deviceType, boolean test) {
        final Map<String, List<IRewardAd>> videos = new HashMap<>();
        for (Map.Entry<String, List<INativeAd>> placement : AdInventory.ads(placementIds).entrySet()) {
            List<IRewardAd> ads = new ArrayList<>();
            for (INativeAd ad : placement.getValue()) {
                ads.add(new RewardAd(ad));
            }
            videos.put(placement.getKey(), ads);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (videos.isEmpty()) {
                    listener.onAdFailed(AdInventory.NO_FILL);
                } else {
                    listener.onAdsLoaded(videos);
                }
            }
        });
    }
}
