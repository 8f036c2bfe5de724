/*
 * Computes the window size and placement for each message type from the screen width in pixels,
 * the orientation and the window mode. Width is a fraction of widthPixels, picked by orientation
 * and window mode, and truncated by the int cast. Banners stay at the top with wrap-content
 * height, while pictures and cards are centered or placed at the bottom according to
 * DisplayLocationConfig. The window-mode flag also becomes showCloseButton.
 */
package com.huawei.agconnect.appmessaging.display;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.Location;
import com.huawei.agconnect.appmessaging.internal.DisplayLocationConfig;
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.huawei.agconnect.appmessaging.model.MessageType;

/**
 * DisplayParams 工厂类
 */
public class DisplayParamsFactory {

    /**
     * 创建Banner样式参数
     */
    private static DisplayParams createBanner(boolean isPortrait, boolean isWindow, DisplayMetrics displayMetrics) {
        // For example, a 1080 px wide portrait screen outside window mode uses 0.66, which gives a
        // width of 712 px.
        float widthScale;
        if (isPortrait) {
            if (isWindow) {
                widthScale = 0.60f;
            } else {
                widthScale = 0.66f;
            }
        } else {
            if (isWindow) {
                widthScale = 0.68f;
            } else {
                widthScale = 0.91f;
            }
        }
        int width = (int) (displayMetrics.widthPixels * widthScale);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.TOP;
        return new DisplayParams(width, height, gravity, isWindow);
    }

    /**
     * 创建 Picture 样式参数
     */
    private static DisplayParams createPicture(boolean isPortrait, boolean isWindow, DisplayMetrics displayMetrics) {
        float widthScale;
        if (isPortrait) {
            if (isWindow) {
                widthScale = 0.42f;
            } else {
                widthScale = 0.66f;
            }
        } else {
            if (isWindow) {
                widthScale = 0.27f;
            } else {
                widthScale = 0.91f;
            }
        }

        // Room for a 40 dp button row below a square image, converted to pixels by density.
        float buttonHeight = 40 * displayMetrics.density;
        int width = (int) (displayMetrics.widthPixels * widthScale);
        // Height is the image side plus the button row. For example, widthPixels 1080, portrait,
        // full screen and density 3 give a width of 712 and a height of (int)(712.8 + 120) = 832,
        // because truncation happens after the sum.
        int height = (int) (displayMetrics.widthPixels * widthScale + buttonHeight);
        // Any location value other than CENTER places the picture at the bottom.
        int gravity = DisplayLocationConfig.getInstance().getLocation() == Location.CENTER ? Gravity.CENTER : Gravity.BOTTOM;

        return new DisplayParams(width, height, gravity, isWindow);
    }

    /**
     * 创建 Card 样式参数
     */
    private static DisplayParams createCard(boolean isPortrait, boolean isWindow, DisplayMetrics displayMetrics) {
        float widthScale;
        float heightScale;

        int width;
        int height;
        // Cards in window mode take their height as a fraction of the computed width: portrait on
        // 1080 px gives a width of 648 and a height of (int)(648 * 0.28) = 181. Full-screen cards
        // wrap their content.
        if (isPortrait) {
            if (isWindow) {
                widthScale = 0.60f;
                heightScale = 0.28f;
                width = (int) (displayMetrics.widthPixels * widthScale);
                height = (int) (width * heightScale);
            } else {
                widthScale = 0.66f;
                width = (int) (displayMetrics.widthPixels * widthScale);
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        } else {
            if (isWindow) {
                widthScale = 0.68f;
                heightScale = 0.33f;
                width = (int) (displayMetrics.widthPixels * widthScale);
                height = (int) (width * heightScale);
            } else {
                widthScale = 0.91f;
                width = (int) (displayMetrics.widthPixels * widthScale);
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }
        int gravity = DisplayLocationConfig.getInstance().getLocation() == Location.CENTER ? Gravity.CENTER : Gravity.BOTTOM;
        return new DisplayParams(width, height, gravity, isWindow);
    }

    /**
     * 创建对应消息样式的参数
     */
    public static DisplayParams create(Activity activity, MessageType messageType, boolean isPortrait, boolean isWindow) {
        DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(activity);
        switch (messageType) {
            case BANNER:
                return createBanner(isPortrait, isWindow, displayMetrics);
            case PICTURE:
                return createPicture(isPortrait, isWindow, displayMetrics);
            case CARD:
                return createCard(isPortrait, isWindow, displayMetrics);
            // Any other message type yields null.
            default:
                return null;
        }
    }
}
