/*
 * Banner adapter that loads one native ad, fetches its first image with Volley and builds its own
 * 50dp row inside a PPSNativeView before handing it to the base class. startRequestAd parses
 * "appId,pid", checks the activity, the helper's banner cool-down and init, then starts the loader
 * on the UI thread. The load listener leads to addBannerAdView, then the image request, then
 * initBannerView. Each asynchronous step first drops out if the base class has flagged a timeout
 * or the activity is finishing. A click reports, finishes and empties the root view. Failed
 * banners retry after 30 seconds and shown ones refresh every 60.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.jh.config.AdConfig;
import com.jh.config.AdPlatConfig;
import com.jh.listener.InterstitialAdListener2;
import com.jh.utils.LogUtil;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.ResUtils;
import com.weltaria.common.utils.CommonUtil;

import java.util.List;
import java.util.Map;

public class PpsNativeBanner extends BannerAdapter {

	public final static int ADPLAT_ID = 688;
	/**
	 * Rebuilt by log from the configured platId, so the prefix shown in logs can differ from
	 * ADPLAT_ID.
	 */
	private static String TAG = ADPLAT_ID+"------Pps Native Banner ";
	
	private INativeAd nativeAd;
	private NativeAdLoader adLoader;
	/**
	 * Set by startRequestAd and used as the key for this placement's ads in the loaded map.
	 */
	private String mPid = "";
	/**
	 * Request start time, used only to log load latency.
	 */
	private long mTime;
	/**
	 * Assigned on the UI thread before loading begins, so it is set by the time addBannerAdView
	 * queues the image request.
	 */
	private VolleySingleton singleton;
	/**
	 * The view currently built; onFinishClearCache detaches and empties it.
	 */
	private PPSNativeView ppsNativeView = null;
	private int BANNER_FAIL_TIME = 30*1000; //失败30秒后刷新
	
	public PpsNativeBanner(ViewGroup viewGroup, Context context,
						   AdConfig adConfig, AdPlatConfig adPlatConfig,
						   InterstitialAdListener2 adListener) {
		super(viewGroup, context, adConfig, adPlatConfig, adListener);
	}

    @Override
	public boolean startRequestAd() {
    	log("广告开始");
		// Expects "appId,pid"; extra entries are ignored. String.split drops trailing empty
		// strings, so "a," gives one element and fails here. ",b" passes this check but fails the
		// emptiness check below.
		String[] params = adPlatConfig.adIdVals.split(",");
		if(params.length < 2){
			return false;
		}
		String appId = params[0];
		mPid = params[1];

		log("appid : " + appId);
		log("pid : " + mPid);
		if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)){
            return false;
        }

		// ctx is cast to Activity here and in the callbacks, so this adapter needs an Activity
		// context.
		if(ctx==null||((Activity)ctx).isFinishing()){
			return false;
		}

		// Refuses new banners within the helper's 30-second window after the last recorded close.
		if (PpsAdHelper.getInstance().canShowBanner(System.currentTimeMillis()) == false){
			return false;
		}

		// isInit always returns true, but the call is needed because it opens the helper's
		// preferences and sets up SDK logging.
		if(PpsAdHelper.getInstance().isInit(ctx)==false){
			return false;
        }

		HiAd.getInstance(ctx).enableUserInfo(true);
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                singleton = VolleySingleton.getInstance(UserApp.curApp());
                mTime = System.currentTimeMillis();
                // The loader is built once with the first pid and reused on later requests; the
                // listener is attached only at creation.
                if (null == adLoader){
                    adLoader = new NativeAdLoader(ctx, new String[]{mPid});
                    adLoader.setListener(adListener);
                }
                // The second argument passes the helper's IS_TEST flag to the loader.
                adLoader.loadAds(4, PpsAdHelper.getInstance().IS_TEST);
            }

        });

		return true;
	}

    /**
     * Both callbacks ignore results after a timeout. When the activity is finishing they return
     * without reporting either outcome.
     */
    NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onAdsLoaded(Map<String, List<INativeAd>> ads) {
            if (!isTimeOut) {
                if(ctx==null||((Activity)ctx).isFinishing()){
                    return;
                }
                // Only the first ad in the list for this pid is used; an empty list is a failure.
                if (ads != null && ads.get(mPid) != null && !ads.get(mPid).isEmpty()) {
                    log(" 请求成功  : " + (System.currentTimeMillis() - mTime));
                    nativeAd = ads.get(mPid).get(0);
                    // The ad is set to download its app automatically when interacted with.
                    nativeAd.setAutoDownloadApp(true);
                    addBannerAdView();
                } else {
                    log(" 请求失败，获取map为0 : ");
                    notifyRequestAdFail("");
                }
            }
        }

        @Override
        public void onAdFailed(int i) {
            if (!isTimeOut) {
                if(ctx==null||((Activity)ctx).isFinishing()){
                    return;
                }
                log(" 请求失败 msg : " + i);
                notifyRequestAdFail("" + i);
            }
        }
    };

	private void addBannerAdView(){
		// With no image info this returns without reporting success or failure.
		if(nativeAd==null || nativeAd.getImageInfos()==null || nativeAd.getImageInfos().isEmpty()){
			return;
		}
        log(" nativeAd.isValid() 11: " + nativeAd.isValid());
		log(" nativeAd.isExpired() 11: " + nativeAd.isExpired());

        String title = nativeAd.getTitle();
		String desc = nativeAd.getDescription();
		String url = "";
		// Any exception while reading the first image URL leaves url empty, which selects the
		// image-less path below.
		try{
			url = nativeAd.getImageInfos().get(0).getUrl();
		}catch (Exception e){}

		
		log(" title : " + title);
		log(" desc : " + desc);
		log(" url : " + url);
		
        log(" request success url : " + url);
		// At least one of title or description must be present; either alone is enough to render.
		if(TextUtils.isEmpty(title) && TextUtils.isEmpty(desc)){
			log(" 文本为空，没法渲染");
			notifyRequestAdFail(TAG + " 文本为空，没法渲染");
			return;
		}
		
		//请求到图片，则显示图片
		if(!TextUtils.isEmpty(url)){
			log(" 开始请求网络图片");
			// Volley treats 0 for maximum width and height as no resizing. RGB_565 stores two
			// bytes per pixel. Success is reported only after a non-null bitmap arrives, just
			// before the view is built.
			ImageRequest request = new ImageRequest(
					url,
					new Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (!isTimeOut) {
								if(ctx==null||((Activity)ctx).isFinishing()){
									return;
								}
								if (response != null) {
									//--显示图标图片
									log(" 网络图片请求成功");
									notifyRequestAdSuccess();
									initBannerView(response);
								} else {
									log(" Icon请求失败");
									notifyRequestAdFail(TAG + " request failed");
								}
							}
						}
					}, 0, 0, ScaleType.FIT_XY, Bitmap.Config.RGB_565,
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (!isTimeOut) {
								if(ctx==null||((Activity)ctx).isFinishing()){
									return;
								}
								log(" 网络图片请求失败");
								notifyRequestAdFail(TAG + " 网络图片请求失败");
							}
						}
					});
			singleton.addToRequestQueue(request);
		}else{
			// Without an image URL the banner is reported as loaded and built with a null bitmap,
			// so the image view stays empty.
			notifyRequestAdSuccess();
			initBannerView(null);
		}

	}
    
    private void initBannerView(Bitmap iconbitmap){

		// Rechecked because this runs after the asynchronous image download, when a timeout may
		// already have fired.
		if(isTimeOut){
			return;
		}

		if(ctx==null||((Activity)ctx).isFinishing()){
			return;
		}
        //--控件加载
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(ctx,50));
        // -1 is RelativeLayout.TRUE; the whole row is 50dp high and full width.
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
		ppsNativeView = new PPSNativeView(ctx);
        // Ties the loaded ad to this container.
        ppsNativeView.register(nativeAd);
        ppsNativeView.setBackgroundColor(0xFFFFFFFF);
        /**
         * 设置广告点击监听器
         */
        ppsNativeView.setOnNativeAdClickListener(new PPSNativeView.OnNativeAdClickListener() {
            /**
             * 点击回调方法
             *
             * @param view 广告View
             */
            @Override
            public void onClick(View view) {
                log(" ppsNativeView  onClick ");
				// One click reports, finishes the adapter and empties rootView, so the banner
				// disappears after being clicked.
				notifyClickAd();
				finish();
				if(rootView!=null){
					rootView.removeAllViews();
				}
            }
        });
        ppsNativeView.setLayoutParams(adParams);
        //-----图标图片

        ImageView imageView=new ImageView(ctx);
        // The ids 1 to 4 are the anchors for the RelativeLayout rules on the sibling views and
        // must stay distinct.
        imageView.setId(1);
        imageView.setScaleType(ScaleType.FIT_XY);
		if(ppsNativeView!=null){
			ppsNativeView.addView(imageView);
		}
        if(iconbitmap!=null) {
            // Sized by getPictureParams and pinned to the left edge with a 12px left margin.
            RelativeLayout.LayoutParams lp=getPictureParams(ctx,iconbitmap,false);
            lp.setMargins(12,0,0,0);
            imageView.setImageBitmap(iconbitmap);
            imageView.setLayoutParams(lp);
        }
        //下载按钮

        AppDownloadButton downBtn = new AppDownloadButton(ctx);
        downBtn.setMinWidth(CommonUtil.dip2px(ctx,68));
        downBtn.setId(2);
        downBtn.setMinWidth(CommonUtil.dip2px(ctx,68));
        downBtn.setTextSize(30);
		downBtn.setPadding(
				CommonUtil.dip2px(ctx,12),
				CommonUtil.dip2px(ctx,12),
				CommonUtil.dip2px(ctx,12),
				CommonUtil.dip2px(ctx,12));
        // The button is 20dp tall, at the right edge, with its bottom aligned to the image's
        // bottom, 16dp from the right and 4dp up.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(ctx,20));
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        lp1.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
        lp1.setMargins(0, 0, CommonUtil.dip2px(ctx,16), CommonUtil.dip2px(ctx,4));
		if(ppsNativeView!=null){
			ppsNativeView.addView(downBtn, lp1);
		}
        log(" downBtn  register " + ppsNativeView.register(downBtn));
        // Shown and refreshed only when the ad accepts the button; otherwise it is GONE.
        if(ppsNativeView.register(downBtn)){
            downBtn.setVisibility(View.VISIBLE);
            downBtn.refreshStatus();
        }else{
            downBtn.setVisibility(View.GONE);
        }
		
		log("nativeAd getLabel" + nativeAd.getLabel());
        TextView labelView=new TextView(ctx);
        labelView.setId(3);
        labelView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        labelView.setTextColor(Color.rgb(180, 180, 180));
        labelView.setTextSize(9);
        labelView.setText(nativeAd.getLabel());
        RelativeLayout.LayoutParams lpfirsttitle= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label sits left of the download button and the "ad" tag sits left of the label, so
        // the tags chain from right to left along the image's bottom edge.
        lpfirsttitle.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
        lpfirsttitle.addRule(RelativeLayout.LEFT_OF,downBtn.getId());
        lpfirsttitle.setMargins(CommonUtil.dip2px(ctx,4), 0, CommonUtil.dip2px(ctx,4), CommonUtil.dip2px(ctx,4));
		if(ppsNativeView!=null){
			ppsNativeView.addView(labelView, lpfirsttitle);
		}
        log("addAdView ppsNativeView : " + ppsNativeView);
        
        //app推广的标签
        TextView advertising=new TextView(ctx);
        advertising.setId(4);
        advertising.setBackgroundColor(Color.argb(180, 30, 30, 30));
        advertising.setTextColor(Color.WHITE);
        advertising.setTextSize(9);
        // Text comes from the app's "pps_ad" string resource.
        advertising.setText(ResUtils.getResValue("string", "pps_ad"));
        RelativeLayout.LayoutParams lpsecondtitle= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpsecondtitle.addRule(RelativeLayout.ALIGN_BOTTOM,imageView.getId());
        lpsecondtitle.addRule(RelativeLayout.LEFT_OF,labelView.getId());
        lpsecondtitle.setMargins(CommonUtil.dip2px(ctx,4), 0, CommonUtil.dip2px(ctx,4), CommonUtil.dip2px(ctx,4));
		if(ppsNativeView!=null){
			ppsNativeView.addView(advertising, lpsecondtitle);
		}

        //第一行文字
		String mainTxt = nativeAd.getTitle();
		String subText = nativeAd.getDescription();

		// Title row: 25dp high, at the top, bold, single-line with ellipsis, between the image and
		// the download button.
		if(mainTxt != null && !mainTxt.isEmpty()) {
			TextView firsttitle = new TextView(ctx);
			firsttitle.setText(mainTxt);
			firsttitle.setTextSize(15);
			firsttitle.setSingleLine();
			firsttitle.setEllipsize(TruncateAt.END);
			firsttitle.setTextColor(Color.BLACK);
			firsttitle.getPaint().setFakeBoldText(true);
			RelativeLayout.LayoutParams lpfirsttitle1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(ctx, 25));
			lpfirsttitle1.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
			lpfirsttitle1.addRule(RelativeLayout.LEFT_OF, downBtn.getId());
			lpfirsttitle1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			firsttitle.setLayoutParams(lpfirsttitle1);
			lpfirsttitle1.setMargins(12, 0, 0, 0);
			firsttitle.setGravity(Gravity.CENTER_VERTICAL);
			if (ppsNativeView != null) {
				ppsNativeView.addView(firsttitle);
			}
		}

        //第二行文字
        if(subText != null && !subText.isEmpty()) {
			// Description row: 25dp high, at the bottom, between the image and the "ad" tag.
			TextView secondtitle = new TextView(ctx);
			secondtitle.setText(subText);
			secondtitle.setTextSize(10);
			secondtitle.setTextColor(Color.BLACK);
			secondtitle.setSingleLine();
			secondtitle.setEllipsize(TruncateAt.END);
			RelativeLayout.LayoutParams lpsecondtitle1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(ctx, 25));
			lpsecondtitle1.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
			lpsecondtitle1.addRule(RelativeLayout.LEFT_OF, advertising.getId());
			lpsecondtitle1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			lpsecondtitle1.setMargins(12, 0, 0, 0);
			secondtitle.setLayoutParams(lpsecondtitle1);
			secondtitle.setGravity(Gravity.CENTER_VERTICAL);
			if (ppsNativeView != null) {
				ppsNativeView.addView(secondtitle);
			}
		}

        // Hands the finished view to the base class for display.
        addAdView(ppsNativeView);
    }

	/**
	 * Scales the bitmap to the screen width, then caps its height at 100*density/2+0.5 pixels.
	 * Example: density 3, width 1080 and a 200x100 bitmap give scale 5.4 and height 540, above
	 * 150, so scale becomes 150.5/100 = 1.505. The compound assignments truncate, giving 301x150.
	 */
	private RelativeLayout.LayoutParams getPictureParams(Context context, Bitmap bitmap, boolean tryFillWidth) {
		log("bitmap is null---->" + bitmap);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float maxWidth = dm.widthPixels;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		float scale = maxWidth / bitmapWidth;
		float renderHeight = bitmapHeight * scale;
		if (renderHeight > (int) (100 * dm.density / 2 + 0.5f)) {
			scale = (100 * dm.density / 2 + 0.5f) / (float) bitmapHeight;
		}
		bitmapWidth *= scale;
		bitmapHeight *= scale;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bitmapWidth, bitmapHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		return lp;
	}

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFinishClearCache() {
    	// Detaching runs on the UI thread; the view is emptied and removed from whatever parent
    	// holds it.
    	log(" onFinishClearCache");
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(ppsNativeView!=null){
					ppsNativeView.removeAllViews();
					ViewGroup parent = (ViewGroup)ppsNativeView.getParent();
					if(parent!=null){
						parent.removeView(ppsNativeView);
					}
				}
			}
		});
    }

    @Override
    public void requestTimeOut() {
    	// On timeout the adapter finishes; the pending callbacks then see isTimeOut and stop.
    	log(" requestTimeOut");
		finish();
    }
    
    private void log(String message) {
    	TAG = adPlatConfig.platId+"------Pps Native Banner ";
        LogUtil.LogDByDebug(TAG + message);
    }

	@Override
	public int getBannerFailTime() {
		// Delay before retrying after a failed request.
		return BANNER_FAIL_TIME;
	}

	@Override
	public int getBannerRefreshTime() {
		// A shown banner is replaced every 60 seconds.
		return 60*1000;
	}
}
