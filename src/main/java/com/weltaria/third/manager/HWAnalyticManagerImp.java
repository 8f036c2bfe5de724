/*
 * Forwards analytics calls to the HMS HiAnalytics instance for a given context, turning a generic
 * event map into a Bundle with a matching type for each value. Each method looks the instance up
 * through HiAnalytics.getInstance; initSDK only obtains it.
 */
package com.weltaria.third.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.utils.StringUtil;

import java.util.Map;

@Keep
public class HWAnalyticManagerImp implements HWAnalyticManager {

    @Override
    public void initSDK(Context cx) {
        HiAnalytics.getInstance(cx);
    }

    @Override
    public void setLogDebug(boolean enable) {
        // Only turns logging on; passing false does nothing.
        if (enable) {
            HiAnalyticsTools.enableLog();
        }
    }

    @Override
    public void setUserId(Context cx, String id) {
        HiAnalytics.getInstance(cx).setUserId(id);
    }

    @Override
    public void setUserProfile(Context cx, String name, String value) {
        HiAnalytics.getInstance(cx).setUserProfile(name, value);
    }

    @Override
    public void onEvent(Context act, String eventName, Map<String, Object> map) {
        // Each key loses one leading underscore, so "_level" becomes "level", and null values are
        // dropped. Integer, Long, Double, Float and Boolean values keep their type, and anything
        // else is stored as a string with "unknow" as the fallback. Two keys that differ only by
        // that underscore land on the same Bundle key, and the one iterated last wins. A null map
        // sends the event with an empty Bundle.
        Bundle bundle = new Bundle();
        if (null != map) {
            for (String key : map.keySet()) {
                Object object = map.get(key);
                if (key.startsWith("_")) {
                    key = key.replaceFirst("_", "");
                }
                if (null == object) {
                    continue;
                }
                if (object instanceof Integer) {
                    bundle.putInt(key, StringUtil.getInt(object));
                } else if (object instanceof Long) {
                    bundle.putLong(key, StringUtil.getLong(object));
                } else if (object instanceof Double) {
                    bundle.putDouble(key, StringUtil.getDouble(object));
                } else if (object instanceof Float) {
                    bundle.putFloat(key, StringUtil.getFloat(object));
                } else if (object instanceof Boolean) {
                    bundle.putBoolean(key, StringUtil.getBoolean(object));
                } else if (object instanceof String) {
                    bundle.putString(key, StringUtil.getString(object, "unknow"));
                } else {
                    bundle.putString(key, StringUtil.getString(object, "unknow"));
                }
            }
        }
        HiAnalytics.getInstance(act).onEvent(eventName, bundle);
    }
}
