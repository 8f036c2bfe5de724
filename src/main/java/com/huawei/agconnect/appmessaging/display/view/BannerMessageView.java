/*
 * Builds the banner message view on the base MessageView. It fills in title and body, hiding
 * either one when it is empty, and offers the whole content area as its single tap target,
 * carrying the message's action url.
 */
package com.huawei.agconnect.appmessaging.display.view;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.display.ClickTarget;
import com.huawei.agconnect.appmessaging.display.DisplayParams;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.weltaria.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: icon, title and body; a tap on it opens its link.
 */
public class BannerMessageView extends MessageView {

    public BannerMessageView(AppMessage appMessage, DisplayParams displayParams, LayoutInflater inflater) {
        super(appMessage, displayParams, inflater, R.layout.app_message_banner);
        // setText hides a text view whose text is empty or null, so a banner without a body shows
        // only its title.
        setText((TextView) view.findViewById(R.id.message_title), appMessage.getTitle());
        setText((TextView) view.findViewById(R.id.message_body), appMessage.getBody());
    }

    @Override
    protected List<ClickTarget> getContentTargets() {
        List<ClickTarget> targets = new ArrayList<>();
        // A single target covers the whole content area, so a tap anywhere on the banner's content
        // acts on the same action url.
        targets.add(new ClickTarget(view.findViewById(R.id.message_content), getAppMessage().getActionUrl(),
                ClickTarget.ClickAction.CLICK));
        return targets;
    }
}
