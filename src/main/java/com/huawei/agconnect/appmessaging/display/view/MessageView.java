package com.huawei.agconnect.appmessaging.display.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.agconnect.appmessaging.display.ClickTarget;
import com.huawei.agconnect.appmessaging.display.DisplayParams;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.weltaria.common.R;

import java.util.List;

/**
 * A message's view, inflated from its layout with a HAMFrameLayout root: its image, and the
 * targets a tap acts on, among them the close button where the display params show one.
 */
public abstract class MessageView {

    private final AppMessage appMessage;
    private final DisplayParams displayParams;
    protected final HAMFrameLayout view;
    private final ImageView imageView;
    private final View closeButton;

    protected MessageView(AppMessage appMessage, DisplayParams displayParams, LayoutInflater inflater, int layoutId) {
        this.appMessage = appMessage;
        this.displayParams = displayParams;
        // Inflated with no parent. The layout's root must be a HAMFrameLayout, or this cast throws
        // ClassCastException.
        view = (HAMFrameLayout) inflater.inflate(layoutId, null);
        imageView = view.findViewById(R.id.message_image);
        // With no image URL the image view is hidden, and ImageLoader then reports success without
        // loading.
        if (TextUtils.isEmpty(appMessage.getImageUrl())) {
            imageView.setVisibility(View.GONE);
        }
        closeButton = view.findViewById(R.id.message_close);
        // The same flag decides whether the close button is a click target, so a hidden close
        // button is never one.
        closeButton.setVisibility(displayParams.isShowCloseButton() ? View.VISIBLE : View.GONE);
    }

    /** The targets of the message's own content: its buttons, or its picture, with their links. */
    protected abstract List<ClickTarget> getContentTargets();

    public List<ClickTarget> getClickTargets() {
        // Subclasses must return a new mutable list on each call, since the close target is
        // appended to it.
        List<ClickTarget> targets = getContentTargets();
        if (displayParams.isShowCloseButton()) {
            // The close target has no link and the IGNORE action.
            targets.add(new ClickTarget(closeButton, null, ClickTarget.ClickAction.IGNORE));
        }
        return targets;
    }

    public View getView() {
        return view;
    }

    public AppMessage getAppMessage() {
        return appMessage;
    }

    public DisplayParams getDisplayParams() {
        return displayParams;
    }

    public String getImageUrl() {
        return appMessage.getImageUrl();
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Sets a text view's text, hiding it where there is none. */
    protected static void setText(TextView textView, String text) {
        // Null or empty text hides the view, so it takes no space in the layout.
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
