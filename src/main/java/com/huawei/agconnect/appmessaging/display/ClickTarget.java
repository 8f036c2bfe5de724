package com.huawei.agconnect.appmessaging.display;

import android.view.View;

/**
 * view点击事件目标对象
 */
public class ClickTarget {
    /**
     * Holds the URL opened when a CLICK target is tapped; it may be empty.
     */
    private String tag;
    // 需要设置点击事件的控件
    private View view;
    private ClickAction action;

    public ClickTarget(View v, String link, ClickAction action) {
        view = v;
        tag = link;
        this.action = action;
    }

    public View getView() {
        return view;
    }

    public String getTag() {
        return tag;
    }

    public ClickAction getAction() {
        return action;
    }

    /**
     * CLICK opens the link and sends click callbacks; IGNORE only dismisses.
     */
    public enum ClickAction {
        CLICK,
        IGNORE
    }
}
