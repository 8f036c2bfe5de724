/*
 * Requests a native ad for the pid taken from an "appid,pid" config string, downloads the first
 * image of the first returned ad with Volley, and builds a PPSNativeView around it. Results come
 * back through adListener. A missing entry, a missing image URL or an image error ends in
 * notifyRequestAdFail, while a received bitmap leads to initView. initView puts together the
 * image, title, description, download button and label, and hands them to the base class as one
 * NativeAdData content map. Callbacks do nothing while isTimeOut is set. The shared helper's
 * native-show flag is cleared at request start, after delivery, on removal and on cache clear, and
 * is set only when the ad is shown.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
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
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.jh.config.AdPlatConfig;
import com.jh.config.NativeConfig;
import com.jh.listener.NativeAdListener2;
import com.jh.utils.LogUtil;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.UserGameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PpsNativeAdapter extends NativeAdapter {
    public final static int ADPLAT_ID = 688;
    /**
     * Static, so log's rewrite from platId is shared by every instance.
     */
    private static String TAG = ADPLAT_ID + "------Pps Native ";
    /**
     * First ad of the latest result, kept for the image callback and initView; each new result
     * replaces it.
     */
    private INativeAd nativeAd;
    private VolleySingleton singleton;
    private ImageRequest imageRequest;
    private String mPid = "";
    private long mTime;


    public PpsNativeAdapter(Context context, NativeConfig adzConfig, AdPlatConfig platformConfig, NativeAdListener2 adListener) {
        super(context, adzConfig, platformConfig, adListener);
    }



    @Override
    public boolean startRequestAd(int i) {
        log("广告开始");
        // Cleared at the start so a flag raised by an earlier shown ad does not stay true through
        // a new request.
        PpsAdHelper.getInstance().setNativeAdShow(false);
        // For example "a,b" gives appid "a" and pid "b"; a value with fewer than two non-empty
        // trailing fields fails the length check.
        String[] splits = adPlatConfig.adIdVals.split(",");
        if (splits.length < 2) {
            return false;
        }

        String appid = splits[0];
        mPid = splits[1];
        log("appid : " + appid);
        log("pid : " + mPid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(mPid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!PpsAdHelper.getInstance().isInit(ctx)){
            return false;
        }
        // The Volley queue is taken from the application object, not from the activity.
        singleton = VolleySingleton.getInstance(UserApp.curApp());

        HiAd.getInstance(ctx).enableUserInfo(true);
        //请求
        mTime = System.currentTimeMillis();

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new loader is made for each request and asks only for mPid, which is why
                // onAdsLoaded looks up its results under that key.
                NativeAdLoader loader = new NativeAdLoader(ctx, new String[]{mPid});
                loader.enableDirectReturnVideoAd(true);
                loader.setListener(adListener);
                loader.loadAds(4, PpsAdHelper.getInstance().IS_TEST);

            }
        });
        return true;
    }



    NativeAdListener adListener = new NativeAdListener() {

        @Override
        public void onAdsLoaded(Map<String, List<INativeAd>> map) {
            // When isTimeOut is set the result is dropped with no notify at all, as in the other
            // callbacks below.
            if (isTimeOut) {
                return;
            }
            long time = System.currentTimeMillis() - mTime;
            // A map without an entry for mPid is a failure; an empty list under mPid instead falls
            // into the catch below and fails for want of an image.
            if (null == map || map.get(mPid) == null ) {
                log(" 请求失败，获取map为0 : ");
                notifyRequestAdFail("");
                return;
            }
            log(" 请求成功  : " + time);

            String url = "";
            // Any missing ad or image leaves url empty, and the request fails.
            try {
                nativeAd = map.get(mPid).get(0);
                nativeAd.setAutoDownloadApp(true);
                log(" 请求成功  mINativeAd : " + String.valueOf(nativeAd));
                List<ImageInfo> imageInfos = nativeAd.getImageInfos();
                ImageInfo imageInfo = imageInfos.get(0);
                url = imageInfo.getUrl();
            } catch (Exception e) {

            }

            log(" url : " + url);

            if (!TextUtils.isEmpty(url)) {
                // Max width and height of 0 make Volley decode the image at full size; RGB_565
                // uses 2 bytes per pixel and drops alpha.
                imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The image can arrive after the time-out, after the activity closed or with
                        // no ad; in that case the view is not built.
                        if (isTimeOut || nativeAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        log(" onResponse bitmap : " + bitmap);
                        initView(bitmap);

                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // An image error after the time-out is dropped without a notify.
                        if (!isTimeOut) {
                            notifyRequestAdFail("请求图片失败");
                        }
                    }
                });

                singleton.addToRequestQueue(imageRequest);
            } else {
                notifyRequestAdFail("没有图片");
            }
        }

        @Override
        public void onAdFailed(int i) {
            // Failures are also dropped once the activity is finishing.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求失败 msg : " + i);
            notifyRequestAdFail(i + "");
        }
    };


    /**
     * Builds the ad view only after the bitmap exists, so a failed image never yields a half-built
     * ad.
     */
    private void initView(Bitmap bitmap) {
        PPSNativeView ppsNativeView = new PPSNativeView(ctx);
        // Binds nativeAd to the container. The click listener below reports each tap both to the
        // game helper, with 3, and through notifyClickAd.
        ppsNativeView.register(nativeAd);
        PPSNativeView.OnNativeAdClickListener onNativeAdClickListener = new PPSNativeView.OnNativeAdClickListener() {
            @Override
            public void onClick(View view) {
                log(" initView  onClick ");
                UserGameHelper.nativeRequestGameOverBigAdsCallback(3);
                notifyClickAd();
            }
        };
        ppsNativeView.setOnNativeAdClickListener(onNativeAdClickListener);
        ImageView imageView = new ImageView(ctx);
        imageView.setImageBitmap(bitmap);

        // Fixed id given to the image frame so that the label's ALIGN_BOTTOM rule below can refer
        // to it.
        int layoutId = 10020;
        FrameLayout frameLayout = new FrameLayout(ctx);
        frameLayout.setId(layoutId);
        frameLayout.addView(imageView);
        ppsNativeView.addView(frameLayout);

        log(" initView  nativeAd.getTitle() : " + nativeAd.getTitle());
        TextView nativeTextView = new TextView(ctx);
        // The two leading spaces indent the title text.
        nativeTextView.setText("  "+nativeAd.getTitle());
        ppsNativeView.addView(nativeTextView);

        log(" initView  nativeAd.getDescription() : " + nativeAd.getDescription());
        log(" initView  nativeAd.getLabel() : " + nativeAd.getLabel());
        log(" initView  nativeAd.getCta() : " + nativeAd.getCta());


        TextView descriptionText = new TextView(ctx);
        descriptionText.setText(nativeAd.getDescription());
        ppsNativeView.addView(descriptionText);

        AppDownloadButton appDownloadButton = new AppDownloadButton(ctx);
        // A minimum width of 68 dp is converted to pixels for the current screen density.
        appDownloadButton.setMinWidth(CommonUtil.dip2px(ctx,68));
        appDownloadButton.setTextSize(30);
        ppsNativeView.addView(appDownloadButton);
        boolean result;
        // The download button is shown and its status refreshed only if register accepts it;
        // otherwise it is hidden.
        result = ppsNativeView.register(appDownloadButton);

        if (result) {
            appDownloadButton.setVisibility(View.VISIBLE);
            appDownloadButton.refreshStatus();   // 更新状态
        } else {
            appDownloadButton.setVisibility(View.GONE);
        }

        TextView labelText = new TextView(ctx);
        int alpha = 180;
        // Color.argb(180, 30, 30, 30) is a dark gray at about 71% opacity (180/255), behind white
        // 9-size text.
        final int COLOR_ALPHA = Color.argb(alpha, 30, 30, 30);
        labelText.setBackgroundColor(COLOR_ALPHA);
        labelText.setTextColor(Color.WHITE);
        labelText.setTextSize(9);
        labelText.setText(nativeAd.getLabel());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,layoutId);
        // setMargins takes pixels: 8 to the left and 4 at the bottom, with no dp conversion.
        layoutParams.setMargins(8,0,0,4);
        ppsNativeView.addView(labelText,layoutParams);

        // The consumer finds the views under these keys; the download button is passed as
        // "icon_view" and the image frame as "media_view".
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("ration_name", "huawei");
        hashMap.put("company", "huawei");
        hashMap.put("parent_view", ppsNativeView);
        hashMap.put("media_view", frameLayout);
        hashMap.put("icon_view", appDownloadButton);
        hashMap.put("title_view", nativeTextView );
        hashMap.put("type", FeedAdsType.DATA_VIEW_ADMOB);
        List<NativeAdData> dauNativeAdsInfo = new ArrayList<>();
        // Showing sends notifyShowAd and sets the helper flag, removal clears the flag, and clicks
        // only log here because clicks are reported by the PPSNativeView listener above.
        final NativeAdData nativeAdsInfo = new NativeAdData(new NativeAdData.NativeAdDataListener() {
            @Override
            public void onShowNativeAd(View view) {
                log("DAUNativeAdsInfoListener onShowNativeAd : "    );
                notifyShowAd();
                PpsAdHelper.getInstance().setNativeAdShow(true);
            }

            @Override
            public void onClickNativeAd(View view) {
                log("DAUNativeAdsInfoListener onClickNativeAd : "    );
            }

            @Override
            public void onRemoveNativeAd(View view) {
                log("DAUNativeAdsInfoListener onRemoveNativeAd : "    );
                PpsAdHelper.getInstance().setNativeAdShow(false);
            }
        });
        nativeAdsInfo.setContent(hashMap);
        dauNativeAdsInfo.add(nativeAdsInfo);
        log("request success" );
        // Delivered as a one-element list, and the flag is cleared afterwards so that only
        // onShowNativeAd raises it.
        notifyRequestAdSuccess(dauNativeAdsInfo);
        PpsAdHelper.getInstance().setNativeAdShow(false);
    }

    @Override
    public void onFinishClearCache() {
        PpsAdHelper.getInstance().setNativeAdShow(false);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A time-out only logs and calls the base finish().
        finish();
    }

    private void log(String msg) {
        // Recomputed on each call, so output carries the configured platId instead of ADPLAT_ID.
        TAG = adPlatConfig.platId + "------Pps Native ";
        LogUtil.LogDByDebug(TAG + msg);
    }
}
