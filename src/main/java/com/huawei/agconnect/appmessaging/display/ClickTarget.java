/*
 * Pairs a view inside a message with the link it opens and the action taken when it is tapped.
 */
package com.huawei.agconnect.appmessaging.display;

import android.view.View;

/**
 * view点击事件目标对象
 */
public class ClickTarget {
    private String link;
    // 需要设置点击事件的控件
    private View view;
    private ClickAction action;

    public ClickTarget(View view, String link, ClickAction action) {
        this.view = view;
        this.link = link;
        this.action = action;
    }

    public View getView() {
        return view;
    }

    public String getLink() {
        return link;
    }

    public ClickAction getAction() {
        return action;
    }

    /**
     * CLICK reports the click and opens the link before dismissing; IGNORE only dismisses, as
     * AppMessagingDisplayManager handles them.
     */
    public enum ClickAction {
        CLICK,
        IGNORE
    }
}
