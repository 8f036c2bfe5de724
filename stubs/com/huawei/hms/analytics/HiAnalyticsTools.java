/*
 * Stand-in for Huawei's HiAnalyticsTools: switches the stand-in's logging on.
 */
package com.huawei.hms.analytics;

public class HiAnalyticsTools {

    private static boolean logEnabled;

    public static void enableLog() {
        logEnabled = true;
    }
}
