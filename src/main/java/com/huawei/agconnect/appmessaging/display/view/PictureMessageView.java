/*
 * Builds the picture message view on MessageView, whose only tap target besides the close button
 * is the image, carrying the message's action url.
 */
package com.huawei.agconnect.appmessaging.display.view;

import android.view.LayoutInflater;

import com.huawei.agconnect.appmessaging.display.ClickTarget;
import com.huawei.agconnect.appmessaging.display.DisplayParams;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.weltaria.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture; a tap on it opens its link.
 */
public class PictureMessageView extends MessageView {

    public PictureMessageView(AppMessage appMessage, DisplayParams displayParams, LayoutInflater inflater) {
        super(appMessage, displayParams, inflater, R.layout.app_message_picture);
    }

    @Override
    protected List<ClickTarget> getContentTargets() {
        List<ClickTarget> targets = new ArrayList<>();
        // The image view is the target. If the message has no image url, MessageView has already
        // set this view to GONE.
        targets.add(new ClickTarget(getImageView(), getAppMessage().getActionUrl(), ClickTarget.ClickAction.CLICK));
        return targets;
    }
}
