package com.jh.banner;

import com.jh.config.AdPlatConfig;

/**
 * A platform's config with the adapter class that serves it.
 */
public class AdapterParams {
    /**
     * Both final; startRequestAd makes a new AdapterParams per platform each round.
     */
    public final Class<?> adapterClass;
    public final AdPlatConfig platConfig;

    public AdapterParams(Class<?> adapterClass, AdPlatConfig platConfig) {
        this.adapterClass = adapterClass;
        this.platConfig = platConfig;
    }
}
