/*
 * Splash version of BaseAdController. Adapters get the container view, and a request runs through
 * the base startRequestAd(0). The adapter that reports success is kept in the inherited adapter
 * field for close, back, resume and pause. Callbacks reach SplashCallback only until remove()
 * clears it.
 */
package com.jh.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.ViewGroup;

import com.jh.adapters.AdapterBase;
import com.jh.adapters.SplashAdapter;
import com.jh.config.AdPlatConfig;
import com.jh.config.SplashConfig;
import com.jh.listener.FullScreenAdListener;
import com.jh.listener.SplashCallback;
import com.jh.manager.AdapterRegistry;

import java.lang.reflect.Constructor;

public class SplashAdController extends BaseAdController implements FullScreenAdListener {

	SplashCallback listener;
	Context context;
	ViewGroup container;


	public SplashAdController(ViewGroup viewGroup,
			SplashConfig splashConfig, Context context,
			SplashCallback listener) {
		super();
		this.config = splashConfig;
		this.context = context;
		this.container = viewGroup;
		this.listener = listener;
		this.adapters = AdapterRegistry.getInstance().getAdapterClass().get("splash");
	}

	public void show() {
		startRequestAd();
	}

	public void startRequestAd() {
		super.startRequestAd(0);
	}

	@Override
	protected AdapterBase newDAUAdsdapter(Class<?> adapterClass, AdPlatConfig adPlatConfig) {
		try {
			// Needs a public constructor taking (ViewGroup, Context, SplashConfig, AdPlatConfig,
			// FullScreenAdListener); reflection failures are printed and give null.
			return ((Constructor<SplashAdapter>) adapterClass.getConstructor(new Class[] {ViewGroup.class, Context.class, SplashConfig.class, AdPlatConfig.class, FullScreenAdListener.class}))
					.newInstance(new Object[] { container, context, config, adPlatConfig, this });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * close runs first while the adapter is still held; once the references are dropped, every
	 * callback returns early on the null listener.
	 */
	public void remove() {
		close();

		if (null != container) {
			container = null;
		}
		if (null != listener) {
			listener = null;
		}
		if (null != context) {
			context = null;
		}
	}

	public void close() {
		if (adapter != null) {
			adapter.finish();
		}
	}

	public boolean onBackPressed() {
		if (adapter != null) {
			return adapter.onBackPressed();
		}
		return false;
	}

	public void resume() {
		if (adapter != null) {
			((SplashAdapter)adapter).onResume();
		}
	}

	public void pause() {
		if (adapter != null) {
			((SplashAdapter)adapter).onPause();
		}
	}

	@Override
	public void onReceiveAdSuccess(SplashAdapter adapter) {
		// Stored before the listener check, so close and the lifecycle calls reach the adapter
		// even after the listener is gone.
		this.adapter = adapter;
		if (null == listener) {
			return;
		}
		listener.onReceiveAdSuccess();
	}

	/**
	 * Single adapter failures are not forwarded; the listener hears failure only through
	 * notifyReceiveAdFailed.
	 */
	@Override
	public void onReceiveAdFailed(SplashAdapter adapter, String error) {

	}
	
	/**
	 * Writes an int into the private "TEST_SPLASH" preferences; commit writes synchronously.
	 */
	public void setTestPreference(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences("TEST_SPLASH", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	/**
	 * Missing keys read as 0.
	 */
	public int getTestPreference(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences("TEST_SPLASH", Context.MODE_PRIVATE);
		return preferences.getInt(key, 0);
	}

	@Override
	public void onShowAd(SplashAdapter adapter) {
		if (null == listener) {
			return;
		}
		listener.onShowAd();
	}

	@Override
	public void onClickAd(SplashAdapter adapter) {
		if (null == listener) {
			return;
		}
		listener.onClickAd();
	}

	@Override
	public void onCloseAd(SplashAdapter adapter) {
		if (null == listener) {
			return;
		}
		listener.onCloseAd();
	}

	@Override
	protected void notifyReceiveAdFailed(String errorMsg) {
		if (null == listener) {
			return;
		}
		listener.onReceiveAdFailed(errorMsg);
	}
}
