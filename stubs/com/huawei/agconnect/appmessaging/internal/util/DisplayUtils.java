/*
 * Stand-in for AppGallery Connect App Messaging's display helpers.
 */
package com.huawei.agconnect.appmessaging.internal.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Whether the app runs in a floating window; the stand-in device has none. */
    public static boolean isWindowMode(Application application) {
        return false;
    }

    /** A status bar under 64 px leaves room for the smaller offset from the top. */
    public static boolean useCompactTopOffset() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 && system.getDimensionPixelSize(id) < 64;
    }
}
