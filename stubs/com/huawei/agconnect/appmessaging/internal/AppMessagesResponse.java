/*
 * Part of the stand-in for AppGallery Connect App Messaging: the server's messages.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.appmessaging.model.AppMessage;

import java.util.ArrayList;
import java.util.List;

public class AppMessagesResponse {

    private List<AppMessage> messages = new ArrayList<>();

    List<AppMessage> getMessages() {
        return messages;
    }
}
