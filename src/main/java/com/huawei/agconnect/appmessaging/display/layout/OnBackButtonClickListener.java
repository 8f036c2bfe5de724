package com.huawei.agconnect.appmessaging.display.layout;

/**
 * The back key pressed while a message shows.
 */
public interface OnBackButtonClickListener {
    /**
     * Called once per press, on key release, by HAMFrameLayout.
     */
    void onBackButtonClick();
}
