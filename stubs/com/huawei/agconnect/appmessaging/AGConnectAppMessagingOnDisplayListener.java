/*
 * Stand-in for AppGallery Connect App Messaging: a listener of the app's messages.
 */
package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

public interface AGConnectAppMessagingOnDisplayListener {
    void onMessageDisplay(AppMessage message);
}
