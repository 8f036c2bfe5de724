/*
 * Stand-in for AppGallery Connect App Messaging: the kinds of message.
 */
package com.huawei.agconnect.appmessaging.model;

public enum MessageType {
    CARD, BANNER, PICTURE, UN_SUPPORT
}
