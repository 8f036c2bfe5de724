package com.jh.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The view a banner's ads are added to; the game places it in its layout.
 */
public class BannerView extends RelativeLayout {

    /**
     * There is only a Context constructor, so the view is made in code and cannot be inflated from
     * layout XML.
     */
    public BannerView(Context context) {
        super(context);
    }
}
