package com.jh.adapters;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * One native ad handed to the game: its views by name ("parent_view", "media_view", "icon_view",
 * "title_view", ...) and the calls that tell the adapter the game showed, clicked or removed it.
 */
public class NativeAdData {

    public interface NativeAdDataListener {
        void onShowNativeAd(View view);

        void onClickNativeAd(View view);

        void onRemoveNativeAd(View view);
    }

    private final NativeAdDataListener listener;
    private Map<String, Object> content = new HashMap<>();

    public NativeAdData(NativeAdDataListener listener) {
        // listener must not be null: onShow, onClick and onRemove call it without a check.
        this.listener = listener;
    }

    public void setContent(Map<String, Object> content) {
        // Kept as given, not copied; a null replaces the empty default map, and getContent then
        // returns null.
        this.content = content;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    /** The game put the ad's view on screen. */
    public void onShow(View view) {
        listener.onShowNativeAd(view);
    }

    public void onClick(View view) {
        listener.onClickNativeAd(view);
    }

    /** The game took the ad's view off the screen. */
    public void onRemove(View view) {
        listener.onRemoveNativeAd(view);
    }
}
