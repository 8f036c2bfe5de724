package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.config.AdPlatConfig;
import com.weltaria.common.UserApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts each platform's requests, fills, shows and completions of the day, under keys
 * "adzType_platId_type" (type 0 request, 1 fill, 2 show, 3 completion), against the daily limits
 * of AdPlatConfig.timesLimit.
 */
public class RequestCountManager {

    private static final String PREFS = "dbt_request_count";
    private static final String KEY_DAY = "day";
    private static final RequestCountManager instance = new RequestCountManager();

    public static RequestCountManager getInstance() {
        return instance;
    }

    /** The counts of today; yesterday's are dropped. */
    private synchronized SharedPreferences counts() {
        // Every read or write checks the day first, so the first call on a new day clears all
        // counts.
        SharedPreferences prefs = UserApp.curApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Eight digits in the device's time zone, so counts run from local midnight.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(prefs.getString(KEY_DAY, null))) {
            // The day is stored along with the clear, and commit writes both before any count is
            // taken.
            prefs.edit().clear().putString(KEY_DAY, today).commit();
        }
        return prefs;
    }

    public synchronized void setNumCount(String key) {
        SharedPreferences prefs = counts();
        // Read and increment happen under this object's lock, so two counts at once both land.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }

    public synchronized int getNumCount(String key) {
        return counts().getInt(key, 0);
    }

    /** False once a count of the day has reached its limit; a limit of 0 is none. */
    public boolean canReqMaxNum(AdPlatConfig adPlatConfig, int adzType) {
        // No limits string means no limit.
        if (TextUtils.isEmpty(adPlatConfig.timesLimit)) {
            return true;
        }
        String[] limits = adPlatConfig.timesLimit.split(",");
        for (int type = 0; type < limits.length; type++) {
            int limit;
            try {
                // A part that is not a number limits nothing.
                limit = Integer.parseInt(limits[type].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            // With adzType 1 and platId 7, the fill count is read under "1_7_1".
            if (limit > 0 && getNumCount(adzType + "_" + adPlatConfig.platId + "_" + type) >= limit) {
                return false;
            }
        }
        return true;
    }
}
