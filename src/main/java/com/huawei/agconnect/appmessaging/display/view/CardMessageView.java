/*
 * Builds the card message view on MessageView. It fills title and body, and fills the two button
 * slots from the message's button list in order. Each filled slot becomes a tap target with that
 * button's action url.
 */
package com.huawei.agconnect.appmessaging.display.view;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.display.ClickTarget;
import com.huawei.agconnect.appmessaging.display.DisplayParams;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.weltaria.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A card: image, title, body and up to two buttons, each opening its link.
 */
public class CardMessageView extends MessageView {

    private final List<ClickTarget> buttonTargets = new ArrayList<>();

    public CardMessageView(AppMessage appMessage, DisplayParams displayParams, LayoutInflater inflater) {
        super(appMessage, displayParams, inflater, R.layout.app_message_card);
        setText((TextView) view.findViewById(R.id.message_title), appMessage.getTitle());
        setText((TextView) view.findViewById(R.id.message_body), appMessage.getBody());
        // Two fixed slots: the first button goes to major and the second to minor. Buttons beyond
        // the second are ignored.
        int[] buttonIds = {R.id.message_button_major, R.id.message_button_minor};
        List<AppMessage.Button> buttons = appMessage.getButtons();
        for (int i = 0; i < buttonIds.length; i++) {
            Button button = view.findViewById(buttonIds[i]);
            // A slot with no button gets null text, so setText hides it and it gets no target. For
            // example, with one button, major shows with a target and minor is hidden.
            AppMessage.Button content = i < buttons.size() ? buttons.get(i) : null;
            setText(button, content == null ? null : content.getText());
            if (content != null) {
                buttonTargets.add(new ClickTarget(button, content.getActionUrl(), ClickTarget.ClickAction.CLICK));
            }
        }
    }

    @Override
    protected List<ClickTarget> getContentTargets() {
        // A copy is returned because MessageView.getClickTargets adds the close target to the list
        // it gets. Returning buttonTargets itself would add one more close target to it on each
        // call.
        return new ArrayList<>(buttonTargets);
    }
}
