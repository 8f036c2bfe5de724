/*
 * A single registry, built eagerly, holds two maps: the adapter classes by controller kind, fixed
 * in the constructor, and the zone configs by adzType, replaced whole each time setAdzConfig reads
 * a loaded config. configType picks the class Gson reads each zone into, so a zone's extra fields
 * land in the subclass for its type.
 */
package com.jh.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jh.adapters.PpsBannerAdapter;
import com.jh.adapters.PpsInterstitialAdapter;
import com.jh.adapters.PpsInterstitialAdapter2;
import com.jh.adapters.PpsNativeAdapter;
import com.jh.adapters.PpsNativeBanner;
import com.jh.adapters.PpsNativeInterstitialAdapter;
import com.jh.adapters.PpsRewardVideoAdapter;
import com.jh.adapters.PpsSplashAdapter;
import com.jh.config.AdConfig;
import com.jh.config.AdzConfig2;
import com.jh.config.InterAdzConfig;
import com.jh.config.NativeConfig;
import com.jh.config.SplashConfig;

import gson.config.bean.local.AdzConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad config the start loaded: the app id, the zones by type ("BANNER", "INTERSTITIAL",
 * "VIDEO", "NATIVE", "SPLASH"), and the adapter classes by kind of controller.
 */
public class AdapterRegistry {

    private static final AdapterRegistry instance = new AdapterRegistry();

    public String appId;
    public Map<String, AdzConfig2> adzConfigs = new HashMap<>();
    /**
     * Keys are lower-case controller kinds, unlike the upper-case zone types of adzConfigs; each
     * list keeps the order given here.
     */
    private final Map<String, List<Class<?>>> adapterClass = new HashMap<>();

    private AdapterRegistry() {
        // Copied into an ArrayList because Arrays.asList alone is fixed in size.
        adapterClass.put("banner", new ArrayList<Class<?>>(Arrays.asList(PpsBannerAdapter.class, PpsNativeBanner.class)));
        adapterClass.put("inters", new ArrayList<Class<?>>(Arrays.asList(PpsInterstitialAdapter.class,
                PpsNativeInterstitialAdapter.class, PpsInterstitialAdapter2.class)));
        adapterClass.put("video", new ArrayList<Class<?>>(Arrays.asList(PpsRewardVideoAdapter.class)));
        adapterClass.put("native", new ArrayList<Class<?>>(Arrays.asList(PpsNativeAdapter.class)));
        adapterClass.put("splash", new ArrayList<Class<?>>(Arrays.asList(PpsSplashAdapter.class)));
    }

    public static AdapterRegistry getInstance() {
        return instance;
    }

    /**
     * Returns the live map, so a caller's change alters what every later caller sees.
     */
    public Map<String, List<Class<?>>> getAdapterClass() {
        return adapterClass;
    }

    /** Takes the app id and each zone, read into the config type of its adzType. */
    public synchronized void setAdzConfig(AdzConfig config) {
        appId = config.getAppId();
        // The zones are gathered here and adzConfigs is not changed until every zone has been
        // read.
        Map<String, AdzConfig2> zones = new HashMap<>();
        Gson gson = new Gson();
        // A later zone with the same adzType replaces an earlier one.
        for (JsonObject zone : config.getAdzConfigs()) {
            String type = zone.get("adzType").getAsString();
            // For example {"adzType":"INTERSTITIAL","homeinters":1} becomes an InterAdzConfig with
            // homeinters 1.
            zones.put(type, gson.fromJson(zone, configType(type)));
        }
        adzConfigs = zones;
    }

    private static Class<? extends AdzConfig2> configType(String adzType) {
        // Types without their own class, such as "VIDEO", fall back to AdzConfig2, which keeps
        // only the PlatformConfig fields.
        switch (adzType) {
            case "BANNER":
                return AdConfig.class;
            case "INTERSTITIAL":
                return InterAdzConfig.class;
            case "NATIVE":
                return NativeConfig.class;
            case "SPLASH":
                return SplashConfig.class;
            default:
                return AdzConfig2.class;
        }
    }
}
