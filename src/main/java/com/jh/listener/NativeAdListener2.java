/*
 * Per-adapter native callbacks: on success the adapter hands over the NativeAdData list it loaded,
 * and on failure an error string.
 */
package com.jh.listener;

import com.jh.adapters.NativeAdapter;
import com.jh.adapters.NativeAdData;

import java.util.List;

public interface NativeAdListener2 {

    public abstract void onShowNativeAd(NativeAdapter adapter);
    
    public abstract void onClickNativeAd(NativeAdapter adapter);
    
    public abstract void onReceiveNativeAdFailed(NativeAdapter adapter, String error);
    
    public abstract void onReceiveNativeAdSuccess(NativeAdapter adapter, List<NativeAdData> nativeAdList);
}
