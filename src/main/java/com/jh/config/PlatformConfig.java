package com.jh.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad zone: its type and code, its timings in seconds, and the platforms that serve it. The
 * base of the other zone configs.
 */
public class PlatformConfig {
    public String adzId;
    public String adzType;
    public String adzCode = "";
    /** A whole round of requests may take this long. */
    public double reqOutTime;
    /** One group of platforms may take this long. */
    public double skipOutTime;
    /** The wait before a new round after a round failed. */
    public double reqInterTime;
    /**
     * Starts empty. The zone's JSON replaces it with its own list of platforms, in the order they
     * are given.
     */
    public List<AdPlatConfig> adPlatDistribConfigs = new ArrayList<>();
}
