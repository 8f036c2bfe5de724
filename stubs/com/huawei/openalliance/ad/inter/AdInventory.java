/*
 * Part of the stand-in for Huawei's PPS ads SDK (an ad service, not rebuilt): the ad inventory.
 * The system property "pps.inventory" names a JSON file that maps each placement id to its ads,
 * {"placement": [{"title", "description", "label", "cta", "image"}]}; "image" names a file beside the
 * inventory, served by loopback.FileServer so that the SDK's users download it for real.
 * A placement the inventory lacks has no fill.
 */
package com.huawei.openalliance.ad.inter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.NativeAd;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loopback.FileServer;

public final class AdInventory {

    public static final String SETTING = "pps.inventory";
    /** The error code of a request for a placement without fill. */
    public static final int NO_FILL = 204;

    /** One ad of the inventory. */
    public static class Creative {
        public String title;
        public String description;
        public String label;
        public String cta;
        public String image;
    }

    private AdInventory() {
    }

    /** The ads of a placement, or null where it has none. */
    public static synchronized List<INativeAd> ads(String placementId) {
        String path = System.getProperty(SETTING);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        Map<String, List<Creative>> inventory;
        try {
            inventory = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Creative>>>() { }.getType());
        } catch (IOException e) {
            return null;
        }
        List<Creative> creatives = inventory == null ? null : inventory.get(placementId);
        if (creatives == null || creatives.isEmpty()) {
            return null;
        }
        List<INativeAd> ads = new ArrayList<>();
        for (Creative creative : creatives) {
            ads.add(new NativeAd(creative.title, creative.description, creative.label, creative.cta,
                    creative.image == null ? null : FileServer.urlOf(file.getAbsoluteFile().getParentFile(), creative.image)));
        }
        return ads;
    }

    /** The ads of each placement that has fill. */
    public static Map<String, List<INativeAd>> ads(String[] placementIds) {
        Map<String, List<INativeAd>> result = new HashMap<>();
        for (String id : placementIds) {
            List<INativeAd> ads = ads(id);
            if (ads != null) {
                result.put(id, ads);
            }
        }
        return result;
    }
}
