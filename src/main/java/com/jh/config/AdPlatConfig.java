package com.jh.config;

/**
 * One platform serving a zone.
 */
public class AdPlatConfig {
    /**
     * Matched to an adapter class's ADPLAT_ID to pick its adapter; a null timesLimit also counts
     * as no limits.
     */
    public int platId;
    /** "appid,placementId". */
    public String adIdVals = "";
    /** The group: group 1 is asked first. */
    public int priority;
    /** The platform's share within its group, below 1. */
    public double percent;
    /** Seconds a banner shows before it refreshes. */
    public double banShowTime;
    /** Failed requests allowed before the platform stops asking. */
    public double maxReqFailTimes;
    /** Seconds between two requests. */
    public double reqInter;
    /** Daily limits of requests, fills, shows and completions, "0,0,0,0" for none. */
    public String timesLimit;
}
