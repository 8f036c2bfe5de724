package com.weltaria.common;

import android.content.Context;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.managers.HWRemoteConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers the ads and the config read: report events, the launch count, the screen size and the
 * online parameters.
 */
public class BaseActivityHelper {

    /**
     * Package-private because UserApp writes this key at start.
     */
    static final String KEY_LAUNCHER_COUNT = "dbt_launcher_count";

    /** Reports an event with one value to the analytics manager. */
    public static void onEvent(String eventId, String value) {
        Map<String, Object> map = new HashMap<>();
        // The value is sent under the key "value".
        map.put("value", value);
        DBTClient.getManager(HWAnalyticManager.class).onEvent(UserApp.curApp(), eventId, map);
    }

    /** How often the app has started, this start included. */
    public static int getUserLauncherCount() {
        // UserApp.onCreate raises this before any other start step, so the first start reads 1.
        return UserApp.curApp().getSharePrefParamIntValue(KEY_LAUNCHER_COUNT, 0);
    }

    public static int getScreenWidth(Context context) {
        // Pixels of the current display metrics, which swap with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The online parameter of that key: its remote config value, empty where there is none. */
    public static String getOnlineConfigParams(Context context, String key) {
        // The context is not read.
        return DBTClient.getManager(HWRemoteConfigManager.class).getValueAsStringConfigForKey(key);
    }
}
