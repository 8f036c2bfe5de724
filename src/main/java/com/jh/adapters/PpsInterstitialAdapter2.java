/*
 * Wraps an SDK interstitial ad as a fullscreen adapter. startRequestAd reads "appId,placementId"
 * from the platform config and checks the activity and the helper's init state, then loads on the
 * UI thread. One shared listener turns SDK callbacks into the base class's notify calls. The
 * InterstitialAd is created on the first load and reused after that, and startShowAd shows it only
 * once it reports loaded. mTime is set before each load so the load and open callbacks can log
 * elapsed milliseconds.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.InterstitialAd;
import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;
import com.jh.config.AdPlatConfig;
import com.jh.config.InterAdzConfig;
import com.jh.listener.BannerAdListener2;
import com.jh.utils.LogUtil;

public class PpsInterstitialAdapter2 extends AbstractFullscreenAdapter {
    public final static int ADPLAT_ID = 710;
    /**
     * log() rebuilds this from the config's platId before every message, so this starting value is
     * never printed.
     */
    private String TAG = ADPLAT_ID + "------Pps Video Inters ";
    /**
     * Second comma-separated entry of adIdVals; requestAd reads it only when it first creates the
     * ad object.
     */
    private String mPid = "";
    private InterstitialAd mInterstitialAd;
    private long mTime;

    public PpsInterstitialAdapter2(Context context, InterAdzConfig interAdzConfig,
                                   AdPlatConfig adPlatConfig, BannerAdListener2 bannerAdListener) {
        super(context, interAdzConfig, adPlatConfig, bannerAdListener);
    }


    /**
     * The single listener is attached to the reused InterstitialAd, so it handles every load and
     * show of this adapter.
     */
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

        @Override
        public void onAdLoaded() {
            log(" 请求成功  : " + (System.currentTimeMillis() - mTime));
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdFailed(int errorCode) {
            log(" 请求失败 msg : " + errorCode);
            notifyRequestAdFail("" + errorCode);
        }

        @Override
        public void onAdClicked() {
            log(" onAdClicked : ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed() {
            log(" onAdClosed : ");
            notifyCloseAd();
        }

        @Override
        public void onAdImpression() {
            // Impressions are only logged; the show notification comes from onAdOpened.
            log(" onAdImpression : ");
        }

        @Override
        public void onAdLeave() {
            log(" onAdLeave : ");
            // Leaving the app through the ad is reported as a click, the same as onAdClicked.
            notifyClickAd();
        }

        @Override
        public void onAdOpened() {
            log("展示成功  : " + (System.currentTimeMillis() - mTime));
            notifyShowAd();
        }
    };

    @Override
    public boolean startRequestAd() {
        // For example, "123,456" gives appId "123" and mPid "456"; "123" or "123," splits to one
        // entry and the request is refused.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }
        String appId = adIds[0];
        mPid = adIds[1];

        log("appid : " + appId);
        log("pid : " + mPid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx is cast to Activity here and below, so the adapter needs an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (PpsAdHelper.getInstance().isInit(ctx)) {
            HiAd.getInstance(ctx).enableUserInfo(true);
            requestAd();
        } else {
            // An uninitialized SDK returns false without a failure notification.
            return false;
        }
        return true;
    }

    private void requestAd() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTime = System.currentTimeMillis();
                // Later loads reuse this instance, so the placement id set on the first load stays
                // in use.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(ctx);
                    mInterstitialAd.setAdId(mPid);
                    mInterstitialAd.setAdListener(interstitialAdListener);
                }
                mInterstitialAd.loadAd();
            }
        });
    }

    @Override
    public void startShowAd() {
        showAd();
    }


    private void showAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("1 mInterstitialAd.isLoaded()  : " + mInterstitialAd.isLoaded());
                // If the ad is not loaded, nothing is shown and nothing is notified.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        log(" isLoaded : " + mInterstitialAd.isLoaded());
        // Reads the SDK object directly rather than a cached flag.
        return mInterstitialAd.isLoaded();
    }

    @Override
    public void onFinishClearCache() {

    }

    @Override
    public void requestTimeOut() {

    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Pps Video Inters ";
        LogUtil.LogDByDebug(TAG + msg);
    }
}
