package com.weltaria.common.onlinetime;

import android.os.SystemClock;

import com.weltaria.common.UserApp;

/**
 * Counts the seconds the game has spent in the foreground, across starts; UserApp calls onResume
 * and onPause from the activity lifecycle.
 */
public class DBTOnlineTimeAgent {

    private static final String KEY_LIVE_TIME = "dbt_online_live_time";
    private static final DBTOnlineTimeAgent agent = new DBTOnlineTimeAgent();

    /**
     * -1 means no running visit; elapsedRealtime is never negative, so any value from 0 up marks
     * one.
     */
    private long resumedAt = -1;

    public static DBTOnlineTimeAgent instance() {
        return agent;
    }

    public synchronized void onResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void onPause() {
        if (resumedAt >= 0) {
            // Saved before resumedAt is cleared, as liveSeconds only adds the running visit while
            // resumedAt is set.
            UserApp.curApp().setSharePrefParamIntValue(KEY_LIVE_TIME, liveSeconds());
            resumedAt = -1;
        }
    }

    /** The foreground seconds so far, the running visit included, as text. */
    public synchronized String getLiveTimeSp() {
        return Integer.toString(liveSeconds());
    }

    private int liveSeconds() {
        int saved = UserApp.curApp().getSharePrefParamIntValue(KEY_LIVE_TIME, 0);
        // Whole seconds per visit: a 2.9 s visit adds 2.
        return resumedAt < 0 ? saved : saved + (int) ((SystemClock.elapsedRealtime() - resumedAt) / 1000);
    }
}
