/*
 * Stand-in for AppGallery Connect App Messaging: where card and picture messages show.
 */
package com.huawei.agconnect.appmessaging;

public enum Location {
    BOTTOM, CENTER
}
