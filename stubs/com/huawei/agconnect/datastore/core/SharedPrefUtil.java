/*
 * Stand-in for AppGallery Connect core's SharedPrefUtil: typed values in the app's
 * SharedPreferences, one preferences file per name.
 */
package com.huawei.agconnect.datastore.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.agconnect.AGConnectInstance;

public class SharedPrefUtil {

    private static final SharedPrefUtil INSTANCE = new SharedPrefUtil();

    public static SharedPrefUtil getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(String file) {
        return AGConnectInstance.getInstance().getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** String, Integer, Long and Boolean values; crypto names the stored form, here plain. */
    public Object get(String file, String key, Class<?> type, Object defValue, Class<?> crypto) {
        SharedPreferences prefs = prefs(file);
        if (!prefs.contains(key)) {
            return defValue;
        }
        if (type == Integer.class) {
            return prefs.getInt(key, 0);
        } else if (type == Long.class) {
            return prefs.getLong(key, 0L);
        } else if (type == Boolean.class) {
            return prefs.getBoolean(key, false);
        }
        return prefs.getString(key, null);
    }

    public void put(String file, String key, Class<?> type, Object value, Class<?> crypto) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (type == Long.class) {
            editor.putLong(key, (Long) value);
        } else if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
