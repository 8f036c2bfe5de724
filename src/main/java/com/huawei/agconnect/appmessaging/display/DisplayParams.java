/*
 * Holds the size, gravity and close-button choice for a message window, together with the fixed
 * window type and flags. MessageWindow turns these into WindowManager.LayoutParams.
 */
package com.huawei.agconnect.appmessaging.display;

import android.view.WindowManager;

/**
 * message 展示参数对象
 */
public class DisplayParams {
    // 对应{@link WindowManager.LayoutParams#width}
    private int width;
    // 对应{@link WindowManager.LayoutParams#height}
    private int height;
    // 对应{@link WindowManager.LayoutParams#gravity}
    private int gravity;
    // 是否显示关闭按钮
    private boolean showCloseButton;

    public DisplayParams(int width, int height, int gravity, boolean showCloseButton) {
        this.width = width;
        this.height = height;
        this.gravity = gravity;
        this.showCloseButton = showCloseButton;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGravity() {
        return gravity;
    }

    public int getWindowFlags() {
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the activity.
        // FLAG_WATCH_OUTSIDE_TOUCH delivers those touches as ACTION_OUTSIDE for the outside-click
        // dismissal. FLAG_DIM_BEHIND applies the dim amount that MessageWindow sets.
        return WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    public int getWindowType() {
        // A sub-window type, so the message is layered over the activity window whose
        // WindowManager adds it.
        return WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }
}
