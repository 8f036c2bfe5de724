/*
 * A singleton that adds and removes the one message view on screen, as a sub-window of the given
 * activity, through that activity's WindowManager. addMessage refuses while a view is showing and
 * builds LayoutParams from the view's DisplayParams. removeMessage reports whether anything was
 * removed, and AppMessagingDisplayManager uses that to decide whether to report a dismissal.
 */
package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.display.view.MessageView;
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.huawei.agconnect.common.api.Logger;

/**
 * 消息窗口管理操作，包含窗口状态监测、保证消息同一时间只展现一个。
 */
public class MessageWindow {

    private static final String TAG = "MessageWindow";

    private static MessageWindow instance = new MessageWindow();

    /**
     * 当前被展示的消息View
     */
    private MessageView currentMessageView;

    private MessageWindow() {

    }

    private WindowManager.LayoutParams createLayoutParams(MessageView messageView) {
        DisplayParams params = messageView.getDisplayParams();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                params.getWidth(), params.getHeight(),
                params.getWindowType(),
                params.getWindowFlags(),
                PixelFormat.TRANSLUCENT);

        // Vertical offsets are in pixels from the gravity edge: top windows move down 64 or 128
        // depending on useCompactTopOffset, bottom windows move up 64, and centered windows keep
        // 0.
        if (params.getGravity() == Gravity.TOP) {
            // 顶部展示时的纵向偏移
            if (DisplayUtils.useCompactTopOffset()) {
                lp.y = 64;
            } else {
                lp.y = 128;
            }
        }

        if (params.getGravity() == Gravity.BOTTOM) {
            lp.y = 64;
        }

        // 背景的遮挡亮度
        lp.dimAmount = 0.3f;
        lp.gravity = params.getGravity();
        // Zero means no window animation resource, so the window appears and disappears without
        // animation.
        lp.windowAnimations = 0;
        return lp;
    }

    public static MessageWindow getInstance() {
        return instance;
    }

    private WindowManager getWindowManager(@NonNull Activity activity) {
        return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    private boolean isMessageShowing() {
        // Checks isShown and not just the reference, so a view kept after a failed add, and never
        // attached, does not block the next message.
        return currentMessageView != null && currentMessageView.getView().isShown();
    }

    boolean removeMessage(@NonNull Activity activity) {
        // removeViewImmediate removes the view synchronously, so it is gone before the dismiss
        // callback runs.
        if (isMessageShowing() && getWindowManager(activity) != null) {
            getWindowManager(activity).removeViewImmediate(currentMessageView.getView());
            currentMessageView = null;
            return true;
        }
        // The reference is dropped even when nothing was removed, which keeps the slot free.
        currentMessageView = null;
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    boolean addMessage(MessageView messageView, @NonNull Activity activity) {

        if (isMessageShowing()) {
            Logger.i(TAG, "some messaging has been showing");
            return false;
        }
        // Assigned before the checks below; if they fail, the view is not attached, so
        // isMessageShowing still returns false.
        currentMessageView = messageView;

        //在Activity上显示Window
        WindowManager windowManager = getWindowManager(activity);
        HAMFrameLayout messageLayout = (HAMFrameLayout) currentMessageView.getView();

        WindowManager.LayoutParams lp = createLayoutParams(currentMessageView);

        // A finishing activity is skipped before any window is added to it.
        if (activity.isFinishing()) {
            Logger.i(TAG, "the current activity is finishing, ignore show msg");
            return false;
        }
        try {
            if (windowManager != null) {
                windowManager.addView(messageLayout, lp);
            }
        } catch (Exception e) {
            // 添加窗口失败（如BadTokenException）时放弃此次展示
            Logger.e(TAG, "BadTokenException when add view" + e.getMessage());
            return false;
        }

        return true;
    }
}
