/*
 * Part of the stand-in for AppGallery Connect App Messaging: the request for the app's messages,
 * which the server stand-in (Backend) answers under "AppMessagesRequest".
 */
package com.huawei.agconnect.appmessaging.internal;

public class AppMessagesRequest {

    private final String aaid;

    AppMessagesRequest(String aaid) {
        this.aaid = aaid;
    }
}
