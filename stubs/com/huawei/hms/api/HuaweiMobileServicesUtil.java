/*
 * Stand-in for Huawei's HuaweiMobileServicesUtil: keeps the application HMS Core works for.
 */
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }
}
