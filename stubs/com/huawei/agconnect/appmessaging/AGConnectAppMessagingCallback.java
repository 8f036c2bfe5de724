/*
 * Stand-in for AppGallery Connect App Messaging: what the display tells of a message it shows.
 */
package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.appmessaging.model.AppMessage;

public interface AGConnectAppMessagingCallback {

    enum DismissType {
        CLICK, CLICK_OUTSIDE, BACK_BUTTON, AUTO, UNKNOWN_DISMISS_TYPE
    }

    void onMessageDisplay(AppMessage message);

    void onMessageClick(AppMessage message);

    void onMessageDismiss(AppMessage message, DismissType dismissType);

    void onMessageError(AppMessage message);
}
