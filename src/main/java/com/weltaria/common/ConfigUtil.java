package com.weltaria.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The game's switches, read from the meta-data of the application in its manifest.
 */
public class ConfigUtil {

    public static boolean getConfigBool(String key, boolean defValue) {
        UserApp app = UserApp.curApp();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? defValue : info.metaData.getBoolean(key, defValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }
}
