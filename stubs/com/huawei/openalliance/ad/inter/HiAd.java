/*
 * Part of the stand-in for Huawei's PPS ads SDK: the SDK's switches, which the stand-in accepts
 * and does not act on.
 */
package com.huawei.openalliance.ad.inter;

import android.content.Context;

public class HiAd {

    private static final HiAd instance = new HiAd();

    public static HiAd getInstance(Context context) {
        return instance;
    }

    public void enableUserInfo(boolean enable) {
    }

    public void initLog(boolean enable, int level) {
    }
}
