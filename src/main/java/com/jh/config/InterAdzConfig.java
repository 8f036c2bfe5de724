package com.jh.config;

/**
 * An interstitial zone.
 */
public class InterAdzConfig extends AdzConfig2 {
    /** 0 for an ordinary interstitial, 1 for one requested on the spot (home). */
    public int homeinters;
}
