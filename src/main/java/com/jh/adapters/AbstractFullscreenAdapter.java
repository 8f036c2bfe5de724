/*
 * Declares an abstract adapter that adds nothing to BannerAdapter2; its one constructor hands the
 * context, zone config, platform config and listener straight to the superclass.
 */
package com.jh.adapters;

import android.content.Context;

import com.jh.config.AdPlatConfig;
import com.jh.config.InterAdzConfig;
import com.jh.listener.BannerAdListener2;

public abstract class AbstractFullscreenAdapter extends BannerAdapter2 {

    public AbstractFullscreenAdapter(Context context, InterAdzConfig adzConfig, AdPlatConfig adPlatConfig,
                                     BannerAdListener2 listener) {
        super(context, adzConfig, adPlatConfig, listener);
    }
}
