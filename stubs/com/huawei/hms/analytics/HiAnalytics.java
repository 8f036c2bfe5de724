/*
 * Stand-in for Huawei's HiAnalytics SDK (not served by any registry here): one instance that
 * keeps what it is given, so a run can read it back.
 */
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {

    private static final HiAnalyticsInstance instance = new HiAnalyticsInstance();

    public static HiAnalyticsInstance getInstance(Context context) {
        return instance;
    }
}
