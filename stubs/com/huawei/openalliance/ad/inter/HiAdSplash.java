/*
 * Part of the stand-in for Huawei's PPS ads SDK: the splash service, which has an ad for a slot
 * where the inventory has one for its placements.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;

public class HiAdSplash {

    private static final HiAdSplash instance = new HiAdSplash();

    public static HiAdSplash getInstance(Context context) {
        return instance;
    }

    public boolean isAvailable(AdSlotParam slot) {
        return !AdInventory.ads(slot.getAdIds().toArray(new String[0])).isEmpty();
    }

    /** Milliseconds the app's slogan shows while no ad is ready; the stand-in shows none. */
    public void setSloganDefTime(int millis) {
    }
}
