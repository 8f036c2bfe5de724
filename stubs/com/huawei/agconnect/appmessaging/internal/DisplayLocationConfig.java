/*
 * Stand-in for AppGallery Connect App Messaging: where card and picture messages show, at the
 * bottom in the stand-in.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.Location;

public class DisplayLocationConfig {

    private static final DisplayLocationConfig instance = new DisplayLocationConfig();

    public static DisplayLocationConfig getInstance() {
        return instance;
    }

    public Location getLocation() {
        return Location.BOTTOM;
    }
}
