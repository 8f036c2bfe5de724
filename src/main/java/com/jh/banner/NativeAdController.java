/*
 * Native ad version of BaseAdController. Adapters are made by reflection with this controller as
 * their listener, and requesting is left to the base startRequestAd. Loaded ad data goes straight
 * to NativeAdsLoadListener, and the adapter reported by onShowNativeAd receives resume and pause.
 */
package com.jh.banner;

import android.content.Context;

import com.jh.adapters.AdapterBase;
import com.jh.adapters.NativeAdData;
import com.jh.adapters.NativeAdapter;
import com.jh.config.AdPlatConfig;
import com.jh.config.NativeConfig;
import com.jh.listener.NativeAdListener2;
import com.jh.listener.NativeAdsLoadListener;
import com.jh.manager.AdapterRegistry;
import com.weltaria.common.UserApp;

import java.lang.reflect.Constructor;
import java.util.List;

public class NativeAdController extends BaseAdController implements NativeAdListener2 {
	NativeAdapter nativeAdapter;
	Context context;
	NativeAdsLoadListener listener;


	public NativeAdController(NativeConfig nativeConfig, Context context,
			NativeAdsLoadListener listener) {
		super();
		this.config = nativeConfig;
		this.context = context;
		this.listener = listener;
		this.adapters = AdapterRegistry.getInstance().getAdapterClass().get("native");
	}

	public void requestAds(int number) {
		startRequestAd(number);
	}

	@Override
	public void startRequestAd(int number) {
		super.startRequestAd(number);
	}

	@Override
	protected AdapterBase newDAUAdsdapter(Class<?> adapterClass, AdPlatConfig adPlatConfig) {
		try {
			// Needs a public constructor taking (Context, NativeConfig, AdPlatConfig,
			// NativeAdListener2); on any reflection failure the stack trace is printed and null
			// returned.
			return ((Constructor<NativeAdapter>) adapterClass.getConstructor(new Class[] {Context.class, NativeConfig.class, AdPlatConfig.class, NativeAdListener2.class}))
					.newInstance(new Object[] { context, config, adPlatConfig, this });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void close() {
	}

	@Override
	public void onReceiveNativeAdSuccess(NativeAdapter adapter, List<NativeAdData> nativeAds) {
		listener.onReceiveNativeAdSuccess(nativeAds);
	}

	/**
	 * Failures of single adapters are not passed on; in this class the listener's failure callback
	 * is reached only through notifyReceiveAdFailed.
	 */
	@Override
	public void onReceiveNativeAdFailed(NativeAdapter adapter, String error) {

	}

	@Override
	public void notifyReceiveAdFailed(String errorMsg) {
		listener.onReceiveNativeAdFailed(errorMsg);
	}
	public void resume() {
		if (nativeAdapter != null) {
			nativeAdapter.onResume();
		}
	}
	public void pause() {
		if (nativeAdapter != null) {
			nativeAdapter.onPause();
		}
	}
	@Override
	public void onShowNativeAd(NativeAdapter adapter) {
		nativeAdapter = adapter;
	}
	/**
	 * A click on a native ad turns off interstitial showing through
	 * UserApp.setAllowShowInter(false).
	 */
	@Override
	public void onClickNativeAd(NativeAdapter adapter) {
		UserApp.setAllowShowInter(false);
		
	}
}
