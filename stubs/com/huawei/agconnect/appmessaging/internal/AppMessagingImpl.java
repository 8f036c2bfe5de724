/*
 * Stand-in for AppGallery Connect App Messaging. When a display is set and fetching is enabled,
 * the app's messages are fetched from the server stand-in (Backend, once, or on every display
 * with setForceFetch) and the first one not yet displayed or dismissed goes to the display. A
 * message's image, a file name beside the server data, is served by loopback.FileServer. What
 * the display reports reaches the listeners.
 */
package com.huawei.agconnect.appmessaging.internal;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnClickListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDismissListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDisplayListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnErrorListener;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Backend;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hms.aaid.HmsInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import loopback.FileServer;

@Singleton
public class AppMessagingImpl extends AGConnectAppMessaging implements AGConnectAppMessagingCallback {

    private final List<AGConnectAppMessagingOnClickListener> clickListeners = new ArrayList<>();
    private final List<AGConnectAppMessagingOnDisplayListener> displayListeners = new ArrayList<>();
    private final List<AGConnectAppMessagingOnErrorListener> errorListeners = new ArrayList<>();
    private final List<AGConnectAppMessagingOnDismissListener> dismissListeners = new ArrayList<>();
    private final Set<String> handled = new HashSet<>();
    private List<AppMessage> messages;
    private boolean forceFetch;
    private boolean fetchEnable = true;
    private boolean displayEnable = true;
    private AGConnectAppMessagingDisplay display;

    @Override
    public void setForceFetch() {
        forceFetch = true;
    }

    @Override
    public void setFetchMessageEnable(Boolean enable) {
        fetchEnable = enable;
    }

    @Override
    public void setDisplayEnable(Boolean enable) {
        displayEnable = enable;
    }

    public boolean isDisplayEnable() {
        return displayEnable;
    }

    @Override
    public void addOnClickListener(AGConnectAppMessagingOnClickListener listener) {
        clickListeners.add(listener);
    }

    @Override
    public void addOnDisplayListener(AGConnectAppMessagingOnDisplayListener listener) {
        displayListeners.add(listener);
    }

    @Override
    public void addOnErrorListener(AGConnectAppMessagingOnErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void addOnDismissListener(AGConnectAppMessagingOnDismissListener listener) {
        dismissListeners.add(listener);
    }

    /** The display messages go to; null while no activity shows them. */
    public void setDisplay(AGConnectAppMessagingDisplay display) {
        this.display = display;
        if (display == null || !fetchEnable) {
            return;
        }
        if (messages == null || forceFetch) {
            fetch();
        } else {
            displayNext();
        }
    }

    private void fetch() {
        String aaid = HmsInstanceId.getInstance(AGConnectInstance.getInstance().getContext()).getId();
        // In this stub, messages come from the local Backend answering "AppMessagesRequest", not
        // from the AppGallery Connect server the real SDK fetches from. A bare image file name is
        // also rewritten to a FileServer URL in the folder of the Backend settings file.
        Backend.call(new AppMessagesRequest(aaid), 1, AppMessagesResponse.class)
                .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<AppMessagesResponse>() {
                    @Override
                    public void onSuccess(AppMessagesResponse response) {
                        messages = response.getMessages();
                        File folder = new File(System.getProperty(Backend.SETTING)).getAbsoluteFile().getParentFile();
                        for (AppMessage message : messages) {
                            String image = message.getImageUrl();
                            if (image != null && !image.isEmpty() && !image.contains("://")) {
                                message.setImageUrl(FileServer.urlOf(folder, message.getImageUrl()));
                            }
                        }
                        displayNext();
                    }
                });
    }

    private void displayNext() {
        for (AppMessage message : messages) {
            if (!handled.contains(message.getId())) {
                display.displayMessage(message, this);
                return;
            }
        }
    }

    @Override
    public void onMessageDisplay(AppMessage message) {
        handled.add(message.getId());
        for (AGConnectAppMessagingOnDisplayListener listener : displayListeners) {
            listener.onMessageDisplay(message);
        }
    }

    @Override
    public void onMessageClick(AppMessage message) {
        for (AGConnectAppMessagingOnClickListener listener : clickListeners) {
            listener.onMessageClick(message);
        }
    }

    @Override
    public void onMessageDismiss(AppMessage message, DismissType dismissType) {
        handled.add(message.getId());
        for (AGConnectAppMessagingOnDismissListener listener : dismissListeners) {
            listener.onMessageDismiss(message, dismissType);
        }
    }

    @Override
    public void onMessageError(AppMessage message) {
        for (AGConnectAppMessagingOnErrorListener listener : errorListeners) {
            listener.onMessageError(message);
        }
    }
}
