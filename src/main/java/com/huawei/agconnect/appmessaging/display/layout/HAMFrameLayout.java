/*
 * Root view of an in-app message that sends the back key to a listener instead of its children.
 */
package com.huawei.agconnect.appmessaging.display.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The root of a message's view, which hands the back key to its listener.
 */
public class HAMFrameLayout extends FrameLayout {

    private OnBackButtonClickListener backButtonClickListener;

    public HAMFrameLayout(Context context) {
        super(context);
    }

    public HAMFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackButtonClickListener(OnBackButtonClickListener listener) {
        this.backButtonClickListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a listener set, back is consumed on both down and up, and the listener is called
        // only on ACTION_UP, so once per press. Without a listener, back goes on to the normal
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backButtonClickListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backButtonClickListener.onBackButtonClick();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
