/*
 * Each getter reads the application's meta-data afresh and returns defValue where there is no
 * meta-data, no such key or a value of another type.
 */
package com.weltaria.common;

import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's switches, read from the meta-data of the application in its manifest.
 */
public class ConfigUtil {

    public static boolean getConfigBool(String key, boolean defValue) {
        Bundle metaData = metaData();
        return metaData == null ? defValue : metaData.getBoolean(key, defValue);
    }

    public static String getConfigString(String key, String defValue) {
        Bundle metaData = metaData();
        return metaData == null ? defValue : metaData.getString(key, defValue);
    }

    private static Bundle metaData() {
        UserApp app = UserApp.curApp();
        try {
            return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // metaData is also null when the manifest declares none; both cases give the defaults.
            return null;
        }
    }
}
