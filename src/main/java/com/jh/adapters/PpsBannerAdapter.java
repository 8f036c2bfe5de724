/*
 * Loads a Huawei PPS banner for one platform. startRequestAd reads an app id and a placement id
 * from adIdVals, checks the activity and the close and init gates of PpsAdHelper, then builds a
 * PPSBannerView on the UI thread and loads it. adListener forwards the results to the
 * BannerAdapter notify methods and drops them after a timeout or once the activity is finishing. A
 * loaded view is added directly in portrait, or inside a container 318 dp wide in landscape.
 * Closing records the time in PpsAdHelper, which canShowBanner consults before the next request.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;
import com.jh.config.AdConfig;
import com.jh.config.AdPlatConfig;
import com.jh.listener.InterstitialAdListener2;
import com.jh.utils.LogUtil;
import com.weltaria.common.utils.CommonUtil;

/**
 * 华为 PPS 横幅广告
 */
public class PpsBannerAdapter extends BannerAdapter {
    // 渠道ID
    public static final int ADPLAT_ID = 687;
    /**
     * log rebuilds this tag from adPlatConfig.platId on every call.
     */
    private static String TAG = ADPLAT_ID + "------Pps Banner ";

    private PPSBannerView bannerView;
    private RelativeLayout bannerContainer;
    /**
     * One hour in milliseconds.
     */
    private int BANNER_FAIL_TIME = 3600000;//广告请求的失败刷新时间

    BannerAdListener adListener = new BannerAdListener() {
        @Override
        public void onAdFailedToLoad(int error) {
            //广告请求失败回调函数
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求失败  error " + error);

            notifyRequestAdFail("" + error);
        }

        @Override
        public void onAdLoaded(){
            // 广告请求成功回调函数
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // Success is reported before the view is attached to the layout.
            notifyRequestAdSuccess();
            hideCloseBtn();
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // A new container is made on each landscape load, and bannerView is moved into it.
                bannerContainer = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 318), ViewGroup.LayoutParams.WRAP_CONTENT);
                // A view that loads again by itself leaves the container it was shown in.
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                bannerContainer.addView(bannerView, layoutParams);
                addAdView(bannerContainer);
            } else {
                addAdView(bannerView);
            }
        }


        @Override
        public void onAdClosed() {
            // 关闭广告
            log(" 关闭广告");
            notifyCloseAd();
            // canShowBanner uses this close time at the next startRequestAd to decide whether a
            // banner may be requested.
            PpsAdHelper.getInstance().setBannerCloseTime(System.currentTimeMillis());
        }
    };


    public PpsBannerAdapter(ViewGroup viewGroup, Context context, AdConfig adConfig, AdPlatConfig adPlatConfig, InterstitialAdListener2 bannerAdListener) {
        super(viewGroup, context, adConfig, adPlatConfig, bannerAdListener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Example: "123,456" gives appid "123" and pid "456". "123," splits to one element because
        // trailing empty strings are dropped, so it is refused. The appid is checked only for
        // emptiness, and only the pid reaches the view.
        String[] key = adPlatConfig.adIdVals.split(",");
        if(key.length < 2){
            return false;
        }
        String appid = key[0];
        String pid = key[1];

        log("appid : " + appid);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appid)) {
            return false;
        }

        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        boolean isShow = PpsAdHelper.getInstance().canShowBanner(System.currentTimeMillis());
        if (!isShow) {
            return false;
        }

        if (PpsAdHelper.getInstance().isInit(ctx)) {
            // User info is enabled unconditionally here, without a consent check.
            HiAd.getInstance(ctx).enableUserInfo(true);
            ((Activity) ctx).runOnUiThread(new Runnable() {
                // The view is built and loaded asynchronously, so true is returned before
                // bannerView exists.
                @Override
                public void run() {
                    bannerView = new PPSBannerView(ctx);
                    bannerView.setAdListener(adListener);
                    int refreshTime = (int) adPlatConfig.banShowTime;
                    log("refreshTime 111 : " + refreshTime);
                    // Refresh is in seconds with a floor of 60; for example, banShowTime 30
                    // becomes 60.
                    if (refreshTime < 60) {
                        refreshTime = 60;//刷新时间最少60秒
                    }
                    log("refreshTime 222 : " + refreshTime);
                    bannerView.setBannerRefresh(refreshTime);
                    BannerSize bannerSize = BannerSize.BANNER;
                    bannerView.setAdId(pid);
                    bannerView.setBannerSize(bannerSize);
                    bannerView.loadAd();
                }
            });

            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        try {

            if (bannerView != null) {
                log(" setBannerRefresh 0 ");
                // Refresh is set to 0 and the children are cleared before the view is detached
                // from its parent.
                bannerView.setBannerRefresh(0);
                bannerView.removeAllViews();
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                }
            }

            if (bannerContainer != null) {
                ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                if (parent != null) {
                    parent.removeView(bannerContainer);
                }
            }
        } catch (Exception e) {
            log(" e:" + e.getMessage());
        }

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout tears the adapter down through finish.
        finish();
    }

    @Override
    public int getBannerFailTime() {
        return BANNER_FAIL_TIME;
    }

    @Override
    public int getBannerRefreshTime() {
        // Both the failure retry time and the refresh time are one hour.
        return 3600000;
    }


    private void log(String msg){
        TAG = adPlatConfig.platId + "------Pps Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }
}
