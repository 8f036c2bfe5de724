package com.weltaria.ad;

/**
 * How a native ad's content is laid out, under the key "type" of NativeAdData's content.
 */
public class FeedAdsType {
    /** The content holds the built views of the ad. */
    public static final int DATA_VIEW_ADMOB = 1;
}
