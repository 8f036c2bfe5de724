/*
 * Part of the stand-in for Huawei's PPS ads SDK: the view that holds a native ad; a tap on it is
 * the ad's click.
 */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.inter.data.INativeAd;

public class PPSNativeView extends RelativeLayout {

    public interface OnNativeAdClickListener {
        void onClick(View view);
    }

    private INativeAd nativeAd;
    private OnNativeAdClickListener clickListener;

    public PPSNativeView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeAd != null && clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void register(INativeAd ad) {
        this.nativeAd = ad;
    }

    /** The button can install the registered ad's app: false while no ad is registered. */
    public boolean register(AppDownloadButton button) {
        return nativeAd != null;
    }

    public void setOnNativeAdClickListener(OnNativeAdClickListener listener) {
        this.clickListener = listener;
    }
}
