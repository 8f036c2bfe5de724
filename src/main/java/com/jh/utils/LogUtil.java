/*
 * Static wrappers over Android's Log with the tag "DBT-Ads"; config messages use "DBT-Ads-Config"
 * and LogE logs at error level.
 */
package com.jh.utils;

import android.util.Log;

/**
 * The ad framework's log.
 */
public class LogUtil {

    private static final String TAG = "DBT-Ads";

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogDByDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogDForConfig(String msg) {
        Log.d(TAG + "-Config", msg);
    }

    public static void LogE(String msg) {
        Log.e(TAG, msg);
    }
}
