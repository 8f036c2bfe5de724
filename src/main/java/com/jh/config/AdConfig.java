package com.jh.config;

/**
 * A banner zone.
 */
public class AdConfig extends AdzConfig2 {
    /** 1 shows a close button on the banner. */
    public int closeBtn;
    /** Seconds a closed banner stays hidden. */
    public double banCloseTime;
}
