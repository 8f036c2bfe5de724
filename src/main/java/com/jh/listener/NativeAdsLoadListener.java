/*
 * Native load outcome with no adapter reference: a NativeAdData list or an error string.
 */
package com.jh.listener;

import com.jh.adapters.NativeAdData;

import java.util.List;

public interface NativeAdsLoadListener {

    public abstract void onReceiveNativeAdFailed(String error);

    public abstract void onReceiveNativeAdSuccess(List<NativeAdData> adlist);
}
