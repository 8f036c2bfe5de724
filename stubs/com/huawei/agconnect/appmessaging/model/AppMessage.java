/*
 * Stand-in for AppGallery Connect App Messaging: one message, as the server stand-in sends it. A
 * card has a title, a body, an image and buttons; a banner a title, a body, an icon and a link; a
 * picture an image and a link. Images are URLs.
 */
package com.huawei.agconnect.appmessaging.model;

import java.util.ArrayList;
import java.util.List;

public class AppMessage {

    /** A card's button: its text and the link it opens. */
    public static class Button {
        private String text;
        private String actionUrl;

        public String getText() {
            return text;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }

    private String id;
    private MessageType messageType;
    private String title;
    private String body;
    private String imageUrl;
    private String actionUrl;
    private List<Button> buttons = new ArrayList<>();

    public String getId() {
        return id;
    }

    /** UN_SUPPORT for a kind this display does not know. */
    public MessageType getMessageType() {
        return messageType == null ? MessageType.UN_SUPPORT : messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public List<Button> getButtons() {
        return buttons;
    }
}
