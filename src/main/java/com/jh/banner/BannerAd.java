/*
 * Drives one banner slot. show tears down earlier state, builds a new BannerView and asks the base
 * controller to request an ad. Adapter classes registered under "banner" are built by reflection
 * around that view, with this controller as their listener. Their callbacks are forwarded to the
 * host's AdListener2. A shown adapter may also add a close button, which hides the view for a
 * configured time. pause and resume stop and rebuild the refresh scheduler, while close releases
 * the adapter, scheduler and view together.
 */
package com.jh.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jh.adapters.AdapterBase;
import com.jh.adapters.BannerAdapter;
import com.jh.config.AdConfig;
import com.jh.config.AdPlatConfig;
import com.jh.listener.AdListener2;
import com.jh.listener.InterstitialAdListener2;
import com.jh.manager.AdapterRegistry;
import com.jh.utils.LogUtil;
import com.jh.view.BannerView;
import com.weltaria.common.ConfigUtil;
import com.weltaria.common.utils.CommonUtil;

import java.lang.reflect.Constructor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BannerAd extends BaseAdController implements InterstitialAdListener2{
	BannerView adView;
	boolean isLoaded = false;
	final static int BANNER_HEIGHT = 50;
	Context context;
	AdListener2 adListener;

	public RelativeLayout getAdView() {
		return adView;
	}
	
	public BannerAd(AdConfig config,Context context,AdListener2 adListener) {
		this.config = config;
		this.context = context;
		this.adListener = adListener;
		// Reads the adapter classes stored under the "banner" key in the shared registry.
		adapters = AdapterRegistry.getInstance().getAdapterClass().get("banner");
	}
	
	public void show() {
		// close nulls adView, so the check below always creates a fresh BannerView.
		close();
		if(adView == null) {
			adView = new BannerView(context);
		}
		adView.setVisibility(View.VISIBLE);
        startRequestAd();
	}

    /**
     * Same as show() but first records the high-memory flag on the base controller.
     */
    public void show(boolean isHighMemorySDK) {
        setHighMemorySDK(isHighMemorySDK);
        close();
        if(adView == null) {
            adView = new BannerView(context);
        }
        adView.setVisibility(View.VISIBLE);
        startRequestAd();
    }
	
	public void startRequestAd(){
		super.startRequestAd(0);
	}
	
	@Override
	protected AdapterBase newDAUAdsdapter(Class<?> adapterClass,
			AdPlatConfig adPlatConfig) {
		try {
			// Adapters need a public constructor taking exactly (ViewGroup, Context, AdConfig,
			// AdPlatConfig, InterstitialAdListener2). On any reflection or cast failure the trace
			// is printed and null is returned.
			Constructor<?> constructor = adapterClass.getConstructor(
					ViewGroup.class, Context.class, AdConfig.class,AdPlatConfig.class,
					InterstitialAdListener2.class);
			BannerAdapter adapter = (BannerAdapter) constructor.newInstance(adView,
					context, config, adPlatConfig, this);
			return adapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void resume() {
   	 // Rotation is handled only without an adapter or when its refresh time is at most 600000 ms
   	 // (ten minutes). The scheduler is rebuilt only if it still exists and is shut down, as pause
   	 // leaves it, and the new RefreshTask runs after 5000 ms.
   	 if (adapter == null || ((BannerAdapter) adapter).getBannerRefreshTime() <= 10*60*1000) {
            if (scheduler != null && scheduler.isShutdown()) {
                scheduler = null;
                scheduler = Executors.newScheduledThreadPool(1);
                if (task != null) {
                    task = null;
                }
                task = new RefreshTask();
                scheduler.schedule(task, 5000, TimeUnit.MILLISECONDS);
            }
        }
        // The adapter gets the resume call whatever its refresh time.
        if(adapter != null){
            ((BannerAdapter)adapter).onResume();
        }
    }

	public void pause() {
        if (adapter == null || ((BannerAdapter) adapter).getBannerRefreshTime() <= 10*60*1000) {
            if (scheduler != null) {
                // The scheduler is shut down but kept non-null, so resume can detect it and
                // rebuild it.
                scheduler.shutdownNow();
            }
        }
        if(adapter != null){
        	((BannerAdapter)adapter).onPause();
        }
	}

	public void close() {
		if (adapter != null) {
            // Detaches the adapter from its listener before finishing it and dropping the
            // reference.
            adapter.setReqAdListener(null);
            adapter.finish();
            adapter = null;
		}
        if (scheduler != null) {
        	scheduler.shutdownNow();
        	// Unlike pause, this nulls the scheduler, so a later resume will not rebuild it;
        	// requests restart only through show.
        	scheduler = null;
        }
        if (task != null) {
        	task = null;
        }
        if (adView != null) {
        	adView.removeAllViews();
        	// Removes the banner from whatever parent the host attached it to.
        	ViewGroup viewGroup = (ViewGroup)adView.getParent();
			if(viewGroup != null) {
				viewGroup.removeView(adView);
			}
        	adView= null;
        }
	}
	
	public void destroy() {
		close();
		// With context null, any late onShowAd returns early.
		context = null;
	}

	public boolean onBackPressed() {
		if(adapter != null) {
			// Returns false when no adapter is active.
			return adapter.onBackPressed();
		}
		return false;
	}


	@Override
	public void onReceiveAdSuccess(BannerAdapter adapter) {
		// Success is only forwarded; the adapter is kept only once it shows.
		adListener.onReceiveAdSuccess();
	}

	@Override
	public void onReceiveAdFailed(BannerAdapter adapter, String error) {
		// A failed adapter is detached and finished here; the host hears of failures only through
		// notifyReceiveAdFailed.
		if (adapter != null) {
			adapter.setReqAdListener(null);
			adapter.finish();
		}
	}
 
 public void setTestPreference(Context context, String key, int value){
		// Stored in the private "TEST_BANNER" preferences; commit writes synchronously, and a
		// missing key reads back as 0.
		SharedPreferences setting = context.getSharedPreferences("TEST_BANNER",Context.MODE_PRIVATE);
		setting.edit().putInt(key, value).commit();
 }
   
 public int getTestPreference(Context context, String key){
		SharedPreferences setting = context.getSharedPreferences("TEST_BANNER",Context.MODE_PRIVATE);
		return setting.getInt(key, 0);
 }


	@Override
	public void onShowAd(BannerAdapter adapter) {
		// Ignores shows that arrive after close or destroy.
		if(adView == null || context == null) return;
		if (adapter != null && adapter.showCloseBtn) {
			// The button appears only if the adapter asks, config closeBtn is 1, and
			// "ShowBannerCloseButton" is true (default false).
			if (((AdConfig)config).closeBtn == 1 && ConfigUtil.getConfigBool("ShowBannerCloseButton", false)) {
				Button btn = getCloseButton(context, adView);
				adView.addView(btn);
			}
		}

		LogUtil.LogDByDebug("onShowAd------this.adapter : " + this.adapter);
		// The previously shown adapter is released before the new one is stored, so at most one
		// adapter stays active; an adapter that shows again by itself stays.
		if(this.adapter != null && this.adapter != adapter) {
			this.adapter.setReqAdListener(null);
			this.adapter.finish();
			this.adapter = null;
		}

		this.adapter = adapter;
		adListener.onShowAd();
	}

	@Override
	public void onClickAd(BannerAdapter adapter) {
		adListener.onClickAd();
	}

    @Override
    public void onCloseAd(BannerAdapter adapter) {
        adListener.onCloseAd();
    }

	@Override
	protected void notifyReceiveAdFailed(String error) {
		adListener.onReceiveAdFailed(error);
	}

	/** 广告关闭的事件监听 */
	private View.OnClickListener closeBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.LogDByDebug("closeBtnClick------onClick : ");
			if (adView != null) {
				adView.setVisibility(View.GONE);
				// 暂停轮播
				pause();
				// 取出每个广告配置的关闭时长
				int closeTime = getBannerCloseTime();
				// Close times under 15000 ms become 60000 ms. For example banCloseTime 10 s gives
				// 10000, which becomes 60000, while 30 s stays 30000.
				if(closeTime < 15*1000) {
					closeTime = 60*1000;
				}
				LogUtil.LogDByDebug("closeBtnClick------closeTime " + closeTime);
				// The Handler uses the clicking thread's looper. If close ran during the delay,
				// adView is null and nothing is shown again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						resume();
						LogUtil.LogDByDebug("closeBtnClick------onClick adView : " + adView);
						if (adView != null) {
							adView.setVisibility(View.VISIBLE);
						}
					}
				}, closeTime);
			}
			// The host is told of the close even when adView was already null.
			adListener.onCloseAd();
		}
	};

	/**
	 * 获取广告的关闭时长
	 */
	private int getBannerCloseTime() {
		// Prefers the adapter's own close time; otherwise config seconds become ms, truncated, so
		// 2.5 gives 2500.
		if (adapter != null) {
			return ((BannerAdapter) adapter).getBannerCloseTime();
		}

		return (int) (((AdConfig)config).banCloseTime * 1000.0);
	}

	/**
	 * 创建关闭按钮
	 */
	private Button getCloseButton(Context context, View refView){

		// getIdentifier looks the drawable up by name in the app package and yields 0 if it is
		// absent.
		int btnImg = getResourcesID(context, "drawable", "ic_ad_close");
		Drawable closeDrawable = context.getResources().getDrawable(
				btnImg);

		Button closeButton = new Button(context);
		closeButton.setBackgroundDrawable(closeDrawable);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setOnClickListener(closeBtnClick);

		float height = 20;
		float width = 20;

		// A 20×20 dp button converted to pixels for this display.
		int heightPx = CommonUtil.dip2px(context, height);
		int widthPx = CommonUtil.dip2px(context, width);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);

		int id = refView.getId();
		// -1 is View.NO_ID. Without an id the button pins to the parent's top-right; otherwise it
		// aligns with the reference view's top and right edges.
		if(id == -1) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_TOP, id);
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, id);
		}

		int top = 0;
		int right = 0;
		int bottom = 0;
		int left = 0;

		// Zero margins keep the button flush in that corner.
		layoutParams.setMargins(left, top, right, bottom);

		closeButton.setLayoutParams(layoutParams);

		return closeButton;
	}

	/**
	 * 获取资源ID
	 */
	private int getResourcesID(Context context, String className, String classValue) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		return context.getResources().getIdentifier(classValue, className, applicationInfo.packageName);
	}
}
