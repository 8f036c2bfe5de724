/*
 * Shows an interstitial built from a native ad. startRequestAd reads the app and slot ids and an
 * online switch that picks cached or uncached mode. In cached mode the native ad and its first
 * image are loaded up front, and success is reported once the bitmap arrives; startShowAd then
 * only builds and attaches the overlay. In uncached mode success is reported after a fixed 2 s
 * with nothing loaded, and startShowAd starts the load, whose image callback goes straight to
 * showAd. The fields nativeAd, mImgBitmap, mTime, picSize and intersRootView carry state along
 * this chain, and closeAd and onFinishClearCache detach the overlay.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.jh.config.AdPlatConfig;
import com.jh.config.InterAdzConfig;
import com.jh.listener.BannerAdListener2;
import com.jh.utils.LogUtil;
import com.weltaria.common.ct.ResUtils;

import java.util.List;
import java.util.Map;

/**
 * 华为插屏
 */
public class PpsNativeInterstitialAdapter extends BannerAdapter2 {

    /**
     * Fixed platform id, used only to seed TAG; log() rebuilds TAG from adPlatConfig.platId on
     * every call.
     */
    public static final int ADPLAT_ID = 688;
    private static String TAG = ADPLAT_ID + "------Pps Native Inters ";
    /**
     * Built once by requestAd with the slot id current at that moment and then reused, so later
     * requests keep that slot id.
     */
    private NativeAdLoader adLoader;
    /**
     * First ad returned for mPid; it is read by addNativeAdView, the image callback and both
     * layout builders.
     */
    private INativeAd nativeAd;
    /**
     * Set true only when the image bitmap arrives. It is reset on failure, close and cache clear,
     * and it matters to isLoaded only in cached mode.
     */
    private boolean isloaded = false;
    /**
     * Full-screen overlay rebuilt on every show by initIntersView or initIntersViewClick. It stays
     * null until the first show and again after onFinishClearCache.
     */
    private RelativeLayout intersRootView = null; // 插屏界面view

    private ImageView picView = null;

    private VolleySingleton singleton;
    private ImageRequest mImageRequest;

    /**
     * Second comma-separated entry of adIdVals. It is the slot id passed to NativeAdLoader and
     * also the key looked up in the loaded map.
     */
    private String mPid = "";

    /**
     * Chosen per request in startRequestAd. It decides whether success is reported after the image
     * loads (true) or after a blind 2 s delay (false), and how startShowAd and isLoaded behave.
     */
    private boolean isCacheRequest = false; // 是否缓存广告【在线参数配置可控】

    /**
     * Time limit in milliseconds, measured from mTime, for an uncached ad to still be shown.
     */
    private long SHOW_TIME = 1000;
    /**
     * Wall-clock time stamped by requestAd when a native load starts. The success, download and
     * show logs measure from it, and so does the uncached time limit.
     */
    private long mTime;
    /**
     * Downloaded picture kept between the image callback and showAd, which passes it to the layout
     * builders.
     */
    private Bitmap mImgBitmap;
    public PpsNativeInterstitialAdapter(Context context, InterAdzConfig adzConfig, AdPlatConfig adPlatConfig,
                                      BannerAdListener2 listener) {
        super(context, adzConfig, adPlatConfig,listener);
    }

    /**
     * Returns false with no callback when the ids are malformed or empty, or when the activity is
     * gone. Otherwise it returns true and reports success or failure through the listener. For
     * example "123,abc" gives appId 123 and pid abc. "123," splits to one element and ",abc"
     * leaves appId empty, so both return false.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        isloaded = false;
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids.length : " + ids.length);
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        mPid = ids[1];

        log("appid : " + appId);
        log("pid : " + mPid);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            return false;
        }

        // ctx is cast to Activity here and throughout the class, so the adapter expects an
        // Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // 增加是否使用缓存配置 在线参数
        isCacheRequest = false;
        // Any homeinters value other than 0 or 1 leaves isCacheRequest false. Only the exact
        // string "1" in the matching online parameter turns caching on.
        if (((InterAdzConfig) adzConfig).homeinters == 0) { // 判断为普通插屏 --> request_inters 在线参数
            String request_inters = BaseActivityHelper.getOnlineConfigParams(ctx, "request_inters");
            log("request_inters : " + request_inters);
            if (TextUtils.equals("1", request_inters)) {
                isCacheRequest = true;
            }
        }else if (((InterAdzConfig) adzConfig).homeinters == 1) { // 判断为临时请求的插屏 --> request_home_inters 在线参数
            String request_home_inters = BaseActivityHelper.getOnlineConfigParams(ctx, "request_home_inters");
            log("request_home_inters : " + request_home_inters);
            if (TextUtils.equals("1", request_home_inters)) {
                isCacheRequest = true;
            }
        }

        // Without an initialised SDK, failure is reported at once and nothing is loaded, but the
        // method still returns true.
        boolean isInit = PpsAdHelper.getInstance().isInit(ctx);

        if (isInit) {
            singleton = VolleySingleton.getInstance(UserApp.curApp());
            HiAd.getInstance(ctx).enableUserInfo(true);
            log("isCacheRequest : " + isCacheRequest);
            if (isCacheRequest) { // 请求的允许缓存，走请求广告的方式
                requestAd();
            }else {
                // Nothing is loaded on this path. Success is faked after 2000 ms so the caller
                // treats the slot as ready, and the real load waits for startShowAd.
                new Handler().postDelayed(new Runnable() { //不缓存情况下，准备好立即展示
                    @Override
                    public void run() {
                        notifyRequestAdSuccess();
                    }
                },2000);
            }
        }else{
            notifyRequestAdFail("isInit false");
        }

        return true;
    }

    /**
     * Starts the native load on the UI thread and stamps mTime, which the uncached show later
     * compares against SHOW_TIME. Results arrive in adListener.
     */
    private void requestAd(){
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTime = System.currentTimeMillis();
                if (adLoader == null) {
                    adLoader = new NativeAdLoader(ctx, new String[]{mPid});
                    adLoader.setListener(adListener);
                }
                // The test flag comes from PpsAdHelper.IS_TEST.
                adLoader.loadAds(4, PpsAdHelper.getInstance().IS_TEST);
            }
        });
    }

    /**
     * 原生广告加载回调
     */
    NativeAdListener adListener = new NativeAdListener() {

        @Override
        public void onAdsLoaded(Map<String, List<INativeAd>> map) {
            // A load after the time-out is dropped, as the cache it would fill is cleared.
            if (isTimeOut) {
                return;
            }
            // A map without an ad for mPid counts as a failed request. Only the first ad in the
            // list for mPid is used.
            if(map == null || map.get(mPid) == null || map.get(mPid).isEmpty()){
                log(" 请求失败，获取map为0 : ");
                notifyRequestAdFail("");
            }else{
                log(" 请求成功  : " +  (System.currentTimeMillis() - mTime));
                nativeAd = map.get(mPid).get(0);
                nativeAd.setAutoDownloadApp(true);
                addNativeAdView();
            }

        }

        // Ignored after a time-out or once the activity is finishing. In uncached mode a close is
        // also reported, because a show is already waiting on this load.
        @Override
        public void onAdFailed(int errorCode) {
            if (!isTimeOut) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log(" 请求失败 msg : " +  errorCode);
                isloaded = false;
                notifyRequestAdFail(errorCode+"");
                if (!isCacheRequest) { // 触发关闭，刷新下一条
                    notifyCloseAd();
                }
            }
        }
    };


    /**
     * Reads the first image URL of nativeAd and queues a Volley download. Every failure reports a
     * request failure, and in uncached mode a close as well. A successful download leads either to
     * a success notice (cached) or straight to showAd (uncached).
     */
    private void addNativeAdView(){
        // With no ad or no image info the request fails, and outside cache mode the waiting show
        // is closed, as when the image download fails.
        if (nativeAd == null || nativeAd.getImageInfos() == null || nativeAd.getImageInfos().isEmpty()) {
            notifyRequestAdFail("没有图片");
            if (!isCacheRequest) { // 触发关闭，刷新下一条
                notifyCloseAd();
            }
            return;
        }

        // Validity and expiry are only logged; neither one stops the flow.
        log(" isLoaded 11: " + isloaded);
        log(" nativeAd.isValid() 11: " + nativeAd.isValid());
        log(" nativeAd.isExpired() 11: " + nativeAd.isExpired());

        String title = nativeAd.getTitle();
        String deString = nativeAd.getDescription();
        String imageUri = "";
        try {
            imageUri = nativeAd.getImageInfos().get(0).getUrl(); // 图片链接
        }catch (Exception e){

        }

        log(" title : " + title);
        log(" deString : " + deString);
        log(" imageUri : " + imageUri);

        // An empty or unreadable image URL fails the same way. The URL read above is wrapped in try
        // so a bad first ImageInfo leaves imageUri empty instead of throwing.
        if (!TextUtils.isEmpty(imageUri)) {
            // Max width and height of 0 tell Volley to decode at full size. RGB_565 stores 2 bytes
            // per pixel with no alpha.
            mImageRequest = new ImageRequest(imageUri,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            // The response is dropped if the ad was cleared or the activity is
                            // closing, so no overlay is built for a dead screen.
                            if (nativeAd == null) {
                                return;
                            }
                            if (ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }

                            log(" onResponse bitmap : " +  response);

                            if (response == null) {
                                notifyRequestAdFail("请求图片错误");
                            }else{
                                isloaded = true;
                                mImgBitmap = response;
                                log(" 下载成功  : " +  (System.currentTimeMillis() - mTime));
                                if (isCacheRequest) { // 请求缓存 ，准备插屏大图
                                    notifyRequestAdSuccess(); // 通知请求成功
                                }else { // 直接准备插屏，立即展示
                                    showAd();
                                }

                            }

                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            notifyRequestAdFail("请求图片失败");
                            if (!isCacheRequest) { // 触发关闭，刷新下一条
                                notifyCloseAd();
                            }
                        }
                    });

            // Queued on the shared queue, while mImageRequest keeps a handle so onFinishClearCache
            // can cancel it.
            singleton.addToRequestQueue(mImageRequest);
        } else {
            notifyRequestAdFail("没有图片");
            if (!isCacheRequest) { // 触发关闭，刷新下一条
                notifyCloseAd();
            }
        }
    }

    /**
     * Builds the default layout, where a white card holds a PPSNativeView below a 40-unit top
     * margin. The picture sits inside that view and the title at the card's top-left. A large
     * close area is placed over the card's top-right, and the ad label, tag and download button
     * sit on the overlay aligned to the card's bottom edge. Only taps inside nativeView count as
     * ad clicks.
     */
    private void initIntersView(Bitmap bitmap) {
        intersRootView = new RelativeLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Returning true consumes every touch on the dimmed area, so nothing beneath the overlay
        // reacts while it is up.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log(" intersRootView  OnTouc ");
                return true;
            }
        });//截断底层点击事件

        // picSize must be computed before any LayoutParams below, since the card, native view and
        // picture are all sized from it.
        picSize = getPictureParams(ctx,bitmap,false);

        RelativeLayout intersLayout = new RelativeLayout(ctx);
        intersLayout.setBackgroundColor(Color.WHITE);
        intersLayout.setId(10);
        // The card is wider than the picture by dip2px(10) and taller by dip2px(80), leaving room
        // for the title above and the label row below.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                picSize.width  + CommonUtil.dip2px(ctx, 10),
                picSize.height + CommonUtil.dip2px(ctx, 80));
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (intersRootView != null) {
            intersRootView.addView(intersLayout, lParams);
        }

        PPSNativeView nativeView = new PPSNativeView(ctx);
        nativeView.register(nativeAd);
        // A click reports the click to the listener and then closes the overlay, so each show
        // gives at most one click.
        nativeView.setOnNativeAdClickListener(new PPSNativeView.OnNativeAdClickListener() {
            @Override
            public void onClick(View view) {
                // 上报点击事件
                log(" intersLayoutView  onClick ");
                notifyClickAd();
                closeAd(); // 关闭广告
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                picSize.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(0, CommonUtil.dip2px(ctx, 40), 0, 0);
        intersLayout.addView(nativeView, layoutParams);

        RelativeLayout.LayoutParams picParms = new RelativeLayout.LayoutParams(
                picSize.width, picSize.height);
        picParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        picView = new ImageView(ctx);
        picView.setId(1);
        picView.setScaleType(ImageView.ScaleType.FIT_XY);
        picView.setImageBitmap(bitmap);
        nativeView.addView(picView, picParms);

        TextView titleText = new TextView(ctx);
        titleText.setId(11);
        if (nativeAd != null) {
            titleText.setText(nativeAd.getTitle());
        }
        titleText.setTextSize(15);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextColor(Color.BLACK);
        titleText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.setMargins(CommonUtil.dip2px(ctx, 4), CommonUtil.dip2px(ctx, 4), 0, 0);
        intersLayout.addView(titleText, textLp);

        getBigCloseLayout(intersLayout);

        TextView adLabelView = new TextView(ctx);
        adLabelView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adLabelView.setTextColor(Color.WHITE);
        adLabelView.setTextSize(9);
        adLabelView.setId(21);
        adLabelView.setText(nativeAd.getLabel());
        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sibling rules refer to the card by id 10. They work only because the label, tag and
        // button are added to the same parent as the card, intersRootView.
        lParams.addRule(RelativeLayout.ALIGN_BOTTOM, intersLayout.getId());
        lParams.addRule(RelativeLayout.ALIGN_LEFT, intersLayout.getId());
        lParams.setMargins(CommonUtil.dip2px(ctx, 4), 0, 0, CommonUtil.dip2px(ctx, 4));
        if (intersRootView != null) {
            intersRootView.addView(adLabelView, lParams);
        }

        TextView adTagView = new TextView(ctx);
        adTagView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adTagView.setTextColor(Color.WHITE);
        adTagView.setTextSize(9);
        adTagView.setText(ResUtils.getResId("string","pps_ad"));
        lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_BOTTOM, intersLayout.getId());
        lParams.addRule(RelativeLayout.RIGHT_OF, adLabelView.getId());
        lParams.setMargins(CommonUtil.dip2px(ctx, 4), 0, 0, CommonUtil.dip2px(ctx, 4));
        if (intersRootView != null) {
            intersRootView.addView(adTagView, lParams);
        }

        AppDownloadButton appDownloadButton = new AppDownloadButton(ctx);
        appDownloadButton.setMinWidth(CommonUtil.dip2px(ctx, 68));
        appDownloadButton.setTextSize(30);
        appDownloadButton.setPadding(
                CommonUtil.dip2px(ctx, 12),
                CommonUtil.dip2px(ctx, 12),
                CommonUtil.dip2px(ctx, 12),
                CommonUtil.dip2px(ctx, 12));
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                CommonUtil.dip2px(ctx, 20));
        rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rp.addRule(RelativeLayout.ALIGN_BOTTOM, intersLayout.getId());
        rp.addRule(RelativeLayout.ALIGN_RIGHT, intersLayout.getId());
        rp.setMargins(0, 0, CommonUtil.dip2px(ctx, 16), CommonUtil.dip2px(ctx, 4));
        if (intersRootView != null) {
            intersRootView.addView(appDownloadButton, rp);
        }
        // The download button is shown and its state refreshed only if the native view accepts it;
        // otherwise it is hidden and takes no space.
        boolean isRegisterSuccess = nativeView.register(appDownloadButton);
        if (isRegisterSuccess) {
            appDownloadButton.setVisibility(View.VISIBLE);
            appDownloadButton.refreshStatus();
        } else {
            appDownloadButton.setVisibility(View.GONE);
        }

    }

    /**
     * 增大关闭按钮的触控面积
     */
    private void getBigCloseLayout(RelativeLayout relativeLayout) {
        RelativeLayout closeLayout = new RelativeLayout(ctx);
        closeLayout.setId(2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                CommonUtil.dip2px(ctx, 40),
                CommonUtil.dip2px(ctx, 40));
        lp.addRule(RelativeLayout.ALIGN_RIGHT, relativeLayout.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP, relativeLayout.getId());
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        if (intersRootView != null) {
            intersRootView.addView(closeLayout, lp);
        }
        final Button closeBtn = new Button(ctx);
        Drawable d = ctx.getResources().getDrawable(ResUtils.getResId("drawable", "ic_ad_close"));
        closeBtn.setBackgroundDrawable(d);
        closeBtn.setClickable(false);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                d.getIntrinsicWidth(), d.getIntrinsicHeight());
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllp.setMargins(0, CommonUtil.dip2px(ctx, 4), CommonUtil.dip2px(ctx, 4), 0);
        closeLayout.addView(closeBtn, rllp);
    }

    /**
     * Smaller close control for show type 1. The icon button itself takes the click and is sized
     * by the drawable's intrinsic size, at the top-right of the given view.
     */
    private void getCloseBtn(RelativeLayout relativeLayout) {
        Drawable d = ctx.getResources().getDrawable(ResUtils.getResId("drawable", "ic_ad_close"));
        final RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                d.getIntrinsicWidth(), d.getIntrinsicHeight());
        rllp.addRule(RelativeLayout.ALIGN_TOP, relativeLayout.getId());
        rllp.addRule(RelativeLayout.ALIGN_RIGHT, relativeLayout.getId());
        rllp.setMargins(0, 4, 8, 0);
        Button closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(d);
        closeBtn.setId(2);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        if (intersRootView != null) {
            intersRootView.addView(closeBtn, rllp);
        }
    }

    /**
     * Variant used for show types 1 and 2. Here the white card is itself the PPSNativeView (id
     * 10), so taps anywhere on the card, title included, count as ad clicks. Type 2 adds the large
     * close area and type 1 the small button; the label, tag and download button are placed as in
     * initIntersView.
     */
    private void initIntersViewClick(Bitmap bitmap, int type) {
        intersRootView = new RelativeLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log(" intersRootView  OnTouc ");
                return true;
            }
        });//截断底层点击事件

        picSize = getPictureParams(ctx,bitmap,false);

        PPSNativeView nativeView = new PPSNativeView(ctx);
        nativeView.setBackgroundColor(Color.WHITE);
        nativeView.setId(10);
        nativeView.register(nativeAd);
        nativeView.setOnNativeAdClickListener(new PPSNativeView.OnNativeAdClickListener() {
            @Override
            public void onClick(View view) {
                // 上报点击事件
                log(" intersLayoutView  onClick ");
                notifyClickAd();
                closeAd(); // 关闭广告
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                picSize.width  + CommonUtil.dip2px(ctx, 10),
                picSize.height + CommonUtil.dip2px(ctx, 80));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (intersRootView != null) {
            intersRootView.addView(nativeView, layoutParams);
        }

        RelativeLayout.LayoutParams picParms = new RelativeLayout.LayoutParams(
                picSize.width, picSize.height);
        picParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        picView = new ImageView(ctx);
        picView.setId(1);
        picView.setScaleType(ImageView.ScaleType.FIT_XY);
        picView.setImageBitmap(bitmap);
        nativeView.addView(picView, picParms);

        TextView titleText = new TextView(ctx);
        titleText.setId(11);
        if (nativeAd != null) {
            titleText.setText(nativeAd.getTitle());
        }
        titleText.setTextSize(15);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextColor(Color.BLACK);
        titleText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.setMargins(CommonUtil.dip2px(ctx, 4), CommonUtil.dip2px(ctx, 4), 0, 0);
        // The title is added inside the native view itself, unlike initIntersView, which adds it
        // to the outer card.
        nativeView.addView(titleText, textLp);

        if (type == 2) {
            getBigCloseLayout(nativeView);
        }else if(type == 1){
            getCloseBtn(nativeView);
        }


        TextView adLabelView = new TextView(ctx);
        adLabelView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adLabelView.setTextColor(Color.WHITE);
        adLabelView.setTextSize(9);
        adLabelView.setId(21);
        adLabelView.setText(nativeAd.getLabel());
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, nativeView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, nativeView.getId());
        layoutParams.setMargins(CommonUtil.dip2px(ctx, 4), 0, 0, CommonUtil.dip2px(ctx, 4));
        if (intersRootView != null) {
            intersRootView.addView(adLabelView, layoutParams);
        }

        TextView adTagView = new TextView(ctx);
        adTagView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        adTagView.setTextColor(Color.WHITE);
        adTagView.setTextSize(9);
        adTagView.setText(ResUtils.getResId("string","pps_ad"));
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, nativeView.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, adLabelView.getId());
        layoutParams.setMargins(CommonUtil.dip2px(ctx, 4), 0, 0, CommonUtil.dip2px(ctx, 4));
        if (intersRootView != null) {
            intersRootView.addView(adTagView, layoutParams);
        }

        AppDownloadButton appDownloadButton = new AppDownloadButton(ctx);
        appDownloadButton.setMinWidth(CommonUtil.dip2px(ctx, 68));
        appDownloadButton.setTextSize(30);
        appDownloadButton.setPadding(
                CommonUtil.dip2px(ctx, 12),
                CommonUtil.dip2px(ctx, 12),
                CommonUtil.dip2px(ctx, 12),
                CommonUtil.dip2px(ctx, 12));
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                CommonUtil.dip2px(ctx, 20));
        rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rp.addRule(RelativeLayout.ALIGN_BOTTOM, nativeView.getId());
        rp.addRule(RelativeLayout.ALIGN_RIGHT, nativeView.getId());
        rp.setMargins(0, 0, CommonUtil.dip2px(ctx, 16), CommonUtil.dip2px(ctx, 4));
        if (intersRootView != null) {
            intersRootView.addView(appDownloadButton, rp);
        }

        boolean isRegisterSuccess = nativeView.register(appDownloadButton);
        if (isRegisterSuccess) {
            appDownloadButton.setVisibility(View.VISIBLE);
            appDownloadButton.refreshStatus();
        } else {
            appDownloadButton.setVisibility(View.GONE);
        }

    }

    /**
     * Hides and detaches the overlay if it exists, then always reports close and clears isloaded.
     * This keeps isLoaded false in cached mode until the next successful download.
     */
    private void closeAd() {
        if (intersRootView != null) {
            intersRootView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) intersRootView.getParent();
            if (parent != null) {
                parent.removeView(intersRootView);
            }
        }
        notifyCloseAd();
        isloaded = false;
    }

    /**
     * Set by getPictureParams at the start of each layout build and read by the rest of that
     * build.
     */
    private ImageSize picSize;

    class ImageSize {
        public int width;
        public int height;
    }

    /**
     * Scales the bitmap so its longer side equals 90% of the screen's shorter side. The smaller of
     * the two ratios wins, keeping the aspect ratio, and isFullScreen instead returns the screen
     * size. Portrait example: a 1080x1920 screen gives a limit of 972, and a 1200x627 bitmap gives
     * ratios 1.55 and 0.81. The scale is 0.81, so the size is 972x507. A square screen takes the
     * portrait branch.
     */
    private ImageSize getPictureParams(Context context, Bitmap bitmap, boolean isFullScreen) {
        float nowWidth = 0;
        float nowHeight = 0;
        float m_image_width = 0;// 计算用宽-像素
        float m_image_height = 0;// 计算用高-像素
        float m_image_width_pixel = 0; // 图片宽px
        float m_image_height_pixel = 0; // 图片高px

        nowWidth = BaseActivityHelper.getScreenWidth(context);
        nowHeight = BaseActivityHelper.getScreenHeight(context);

        m_image_width_pixel =  bitmap.getWidth();
        m_image_height_pixel = bitmap.getHeight();
        m_image_width = m_image_width_pixel;
        m_image_height = m_image_height_pixel;

        log(" m_image_width : " + m_image_width);
        log(" m_image_height : " + m_image_height);
        ImageSize imageSize = new ImageSize();
        if (isFullScreen) {
            imageSize.width = (int) nowWidth;
            imageSize.height = (int) nowHeight;
        } else if (nowWidth > nowHeight) { //横屏
            float pBanner = 0.9f; // 比例
            float mHeight = nowHeight * pBanner;
            float xHeight = mHeight / m_image_height;
            float yHeight = mHeight / m_image_width;

            // 缩放比例，取较小值
            float scale = 0;
            if (xHeight > yHeight) {
                scale = yHeight;
            } else {
                scale = xHeight;
            }
            // Casting to int truncates, so the result can be up to one pixel under the exact
            // scaled value.
            imageSize.height = (int) (m_image_height * scale);
            imageSize.width = (int) (m_image_width * scale);

        } else { // 竖屏
            // 最大宽度
            float pBanner = 0.9f; // 比例
            float mWidth = nowWidth * pBanner;

            float xHeight = mWidth / m_image_height;
            float yHeight = mWidth / m_image_width;

            // 缩放比例，取较小值
            float scale = 0;
            if (xHeight > yHeight) {
                scale = yHeight;
            } else {
                scale = xHeight;
            }
            imageSize.height = (int) (m_image_height * scale);
            imageSize.width = (int) (m_image_width * scale);
        }

        log(" size.width : " + imageSize.width);
        log(" size.height : " + imageSize.height);
        return imageSize;
    }

    @Override
    public void startShowAd() {
        if (isCacheRequest) { // 请求的缓存,准备好展示大图
            showAd();
        }else{ // 请求的不缓，走请求成功调用展示
            requestAd();
        }
    }

    /**
     * Posted with zero delay through a Handler on the calling thread's looper, so the build runs
     * after the current callback returns. It checks canShowInters, builds the layout for the show
     * type, and attaches it full-screen only while the activity is alive and isLoaded is true.
     */
    private void showAd(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                log(" startShowAd ");
                // When PpsAdHelper refuses the show, close is reported and isloaded is cleared, so
                // a cached ad is not shown later.
                if (!PpsAdHelper.getInstance().canShowInters()){
                    notifyCloseAd();
                    isloaded = false;
                    return;
                }
                int type = PpsAdHelper.getInstance().getInterShowType(ctx);
                log(" startShowAd type : " + type);
                // Types 1 and 2 take the whole-card clickable layout; any other value takes the
                // default layout.
                if (type == 1 || type == 2) {
                    initIntersViewClick(mImgBitmap,type);
                }else {
                    initIntersView(mImgBitmap);
                }
                Activity activity = (Activity) ctx;
                if (activity != null && !activity.isFinishing() && intersRootView != null) {
                    log(" startShowAd isloaded : " + isloaded);
                    if (isLoaded()) {
                        RelativeLayout.LayoutParams lParams;
                        lParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        // A view that already has a parent cannot be added again, so any earlier
                        // attachment is removed before addContentView.
                        ViewGroup parent = (ViewGroup) intersRootView.getParent();
                        if (parent != null) {
                            parent.removeView(intersRootView);
                        }
                        if (isCacheRequest) {
                            activity.addContentView(intersRootView, lParams); // 添加到父容器
                            notifyShowAd();
                            log("1 展示成功  : " + (System.currentTimeMillis() - mTime));
                        }else {
                            // Without caching, the ad is shown only if the native load plus the
                            // image download finished within SHOW_TIME (1000 ms) of mTime, which
                            // requestAd sets. Otherwise close is reported and nothing is shown, so
                            // a slow load never pops up late over the user's screen.
                            if (System.currentTimeMillis() - mTime < SHOW_TIME) {
                                activity.addContentView(intersRootView, lParams);
                                notifyShowAd();
                                log("2 展示成功  : " + (System.currentTimeMillis() - mTime));
                            } else {
                                notifyCloseAd();
                            }
                        }

                    }

                }

            }
        },0);
    }

    @Override
    public boolean isLoaded() {
        log(" isLoaded : " + isloaded);
        log(" isCacheRequest : " + isCacheRequest);
        if (isCacheRequest) {
            return isloaded;
        }else{
            return true;
        }
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
        if (mImageRequest != null) {
            mImageRequest.cancel();
            mImageRequest = null;
        }
        if (intersRootView != null) {
            intersRootView.removeAllViews();
            ViewGroup parent = (ViewGroup) intersRootView.getParent();
            if (parent != null) {
                parent.removeView(intersRootView);
            }
            intersRootView = null;
        }
        if(singleton != null){
            singleton = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Each call rebuilds TAG from adPlatConfig.platId, so log lines carry the configured platform
     * id rather than ADPLAT_ID.
     */
    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Pps Native Inters ";
        LogUtil.LogDByDebug(TAG + msg);
    }

}
