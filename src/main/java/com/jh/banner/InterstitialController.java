/*
 * Interstitial version of GroupAdController. Adapters are built by reflection with this controller
 * as their listener, and their callbacks drive the group rounds before reaching
 * InterstitialCallback. show() displays a loaded ad or starts a round. After a successful show,
 * TimeShowRunnable waits showDelay for onShowAd, and a close restarts requesting from group 1.
 */
package com.jh.banner;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.jh.adapters.BannerAdapter2;
import com.jh.adapters.AdapterBase;
import com.jh.config.AdPlatConfig;
import com.jh.config.InterAdzConfig;
import com.jh.listener.BannerAdListener2;
import com.jh.listener.InterstitialCallback;
import com.jh.manager.AdapterRegistry;
import com.jh.utils.LogUtil;
import com.weltaria.common.BaseActivityHelper;

import java.lang.reflect.Constructor;

public class InterstitialController extends GroupAdController implements BannerAdListener2 {
	
	private int mShowOrientation = Configuration.ORIENTATION_PORTRAIT;
	private int mLoadOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	InterstitialCallback listener;
	Context context;


	public InterstitialController(InterAdzConfig interAdzConfig, Context context,
			InterstitialCallback listener) {
		super();
		this.config = interAdzConfig;
		this.context = context;
		this.listener = listener;
		this.logTag = "inters";
		// The registry is read while logTag is still "inters", so the "home inters" tag below
		// changes only log output.
		this.adapters = AdapterRegistry.getInstance().getAdapterClass().get(this.logTag);
		if (interAdzConfig.adzCode.contains("2") || interAdzConfig.adzCode.contains("3")) {
			this.logTag = "home inters";
		}
		// Runs last because setDefault reads config and adapter construction needs context and
		// config.
		super.initAd();
	}

	public void show() {
		if (null == config) {
			return;
		}
		// Goes through GroupAdController.reportPlatformRequest, which may already queue a round
		// when nothing is loaded.
		reportIntersRequest();
		if (isLoaded()) {
			LogUtil.LogDByDebug(" show ");
			super.show(new ShowCallback() {
				
				@Override
				public void onAdSuccessShow() {
					mHandler.postDelayed(TimeShowRunnable, showDelay);
				}
				
				@Override
				public void onAdFailedToShow(String errorMsg) {
					listener.onReceiveAdFailed(errorMsg);
				}
			});
			
		} else {
			LogUtil.LogDByDebug(" show false to load ");
			if (isCompleteRequest) {
				requestAdaptersByGroup(1);
			}
		}
		// Records the current orientation as the load orientation that needReload compares with
		// mShowOrientation.
		setOrientation();
	}
	/**
	 * Runs when onShowAd has not arrived within showDelay (2000 ms); it logs an InsertTimeOut
	 * event with the platform id and starts a new round.
	 */
	private Runnable TimeShowRunnable = new Runnable() {

		@Override
		public void run() {
			if (showingAdapter != null) {
				showingAdapter.onShowDelay();
				int platId = showingAdapter.getAdPlatId();
				LogUtil.LogDByDebug(" inter TimeShowRunnable platId " + platId);
				BaseActivityHelper.onEvent("InsertTimeOut", String.valueOf(platId));
				showingAdapter.adsOnNewEvent(4);
				requestAdaptersByGroup(1);
			}
		}
	};
	private void reportIntersRequest() {
		LogUtil.LogDByDebug("DAUInterstitialController reportIntersRequest");
		super.reportPlatformRequest();
	}

	private void reportIntersBack() {
		LogUtil.LogDByDebug("DAUInterstitialController reportIntersBack");
		if (null == config) {
			return;
		}
		super.reportPlatformBack();
	}
	
	@Override
	protected AdapterBase newDAUAdsdapter(Class<?> adapterClass, AdPlatConfig adPlatConfig) {
		try {
			// Needs a public constructor taking (Context, InterAdzConfig, AdPlatConfig,
			// BannerAdListener2); any reflection failure is printed and yields null, which
			// addNewPlatAdapter skips.
			return ((Constructor<BannerAdapter2>) adapterClass.getConstructor(new Class[] {Context.class, InterAdzConfig.class, AdPlatConfig.class, BannerAdListener2.class}))
					.newInstance(new Object[] { context, config, adPlatConfig, this });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void close() {
		context = null;
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



	@Override
	public void onReceiveAdSuccess(BannerAdapter2 adapter) {
		// The adapter is stored and the group checked before the app is told.
		super.onAdLoaded(adapter);
		listener.onReceiveAdSuccess();
	}

	@Override
	public void onReceiveAdFailed(BannerAdapter2 adapter, String error) {
		LogUtil.LogDByDebug("onReceiveAdFailed adapter " + adapter);
		super.checkRequestComplete();
	}

	@Override
	public void onShowAd(BannerAdapter2 adapter) {
		if(mHandler != null) {
			// Cancels the late-show timer started by show().
			mHandler.removeCallbacks(TimeShowRunnable);
		}
		reportIntersBack();
		listener.onShowAd();
	}

	@Override
	public void onClickAd(BannerAdapter2 adapter) {
		listener.onClickAd();
	}

	@Override
	public void onCloseAd(BannerAdapter2 adapter) {
		listener.onCloseAd();
		// showingAdapter is cleared before requesting, otherwise requestAdaptersByGroup would skip
		// this adapter.
		super.onAdClosed(adapter);

		requestAdaptersByGroup(1);
	}

	@Override
	protected void notifyReceiveAdFailed(String errorMsg) {
		listener.onReceiveAdFailed(errorMsg);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onConfigChanged(int orientation) {
		mShowOrientation = orientation;
	}

	private void setOrientation() {
		if (context != null && context.getResources() != null) {
			mLoadOrientation = context.getResources().getConfiguration().orientation;
		}
	}

	private boolean needReload(BannerAdapter2 adapter) {
		return adapter.reLoadByConfigChang() && mShowOrientation != mLoadOrientation;
	}
}
