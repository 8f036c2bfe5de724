/*
 * Loads and shows an interstitial through the HiAd InterstitialAd SDK, using an "appid,pid" config
 * string split at the comma. startRequestAd checks the ids, the activity and helper init, then
 * picks a mode from the online parameter "request_inters". With "1" (cache mode) it loads at once
 * and reports success only when onAdLoaded arrives, and startShowAd then shows the preloaded ad.
 * With any other value it reports success without loading, startShowAd starts the load, and
 * onAdLoaded calls showAd, which shows only under the SHOW_TIME limit. The listener passes click,
 * close and open events to the base notify methods, and loading and showing run on the activity's
 * UI thread.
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
import com.weltaria.common.BaseActivityHelper;

public class PpsInterstitialAdapter extends BannerAdapter2 {

    public final static int ADPLAT_ID = 687;
    /**
     * Rebuilt by log from adPlatConfig.platId on each call, so this ADPLAT_ID prefix only lasts
     * until the first log.
     */
    private String TAG = ADPLAT_ID + "------Pps Inters ";
    private InterstitialAd mInterstitialAd;
    /**
     * Set on every startRequestAd; startShowAd, showAd, isLoaded and the listener all branch on
     * it, so a request must come before them.
     */
    private boolean isCacheRequest = false;
    /**
     * Time of the latest load start, used for the SHOW_TIME cutoff and for the logged load and
     * open durations.
     */
    private long mTime;
    private long SHOW_TIME = 1000;
    //业务位id
    private String mPid = "";

    public PpsInterstitialAdapter(Context context, InterAdzConfig interAdzConfig, AdPlatConfig platConfig, BannerAdListener2 adListener2) {
        super(context, interAdzConfig, platConfig, adListener2);
    }

    @Override
    public boolean startRequestAd() {

        // For example "a,b" gives appid "a" and pid "b", and a third field is ignored; "a," splits
        // to one element because trailing empties are dropped, so it fails here.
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

        // ctx is cast to Activity here and for every runOnUiThread, so this adapter needs an
        // Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        String inters = BaseActivityHelper.getOnlineConfigParams(ctx, "request_inters");
        log("request_inters : " + inters);

        // Reset first so the mode of an earlier request does not carry over; only the exact string
        // "1" turns cache mode on.
        isCacheRequest = false;
        if (TextUtils.equals("1", inters)) {
            isCacheRequest = true;
        }
        if (!PpsAdHelper.getInstance().isInit(ctx)){
            return false;
        }
        HiAd.getInstance(ctx).enableUserInfo(true);
        log("isCacheRequest : " + isCacheRequest);
        if (isCacheRequest) {
            requestAd();
        } else {
            notifyRequestAdSuccess();
        }
        return true;
    }

    private void requestAd() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTime = System.currentTimeMillis();
                // The ad object is built once and reused, so later loads keep the listener and the
                // mPid it was first given.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(ctx);
                    mInterstitialAd.setAdId(mPid);
                    mInterstitialAd.setAdListener(adListener);
                }
                mInterstitialAd.loadAd();
            }
        });
    }


    @Override
    public void startShowAd() {
        // In cache mode the ad was loaded at request time; otherwise loading starts now and showAd
        // follows from onAdLoaded.
        if (isCacheRequest) {
            showAd();
        } else {
            requestAd();
        }
    }


    private void showAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isCacheRequest) {
                    log("1 mInterstitialAd.isLoaded()  : " + mInterstitialAd.isLoaded());
                    // In cache mode an ad that has not loaded is neither shown nor reported.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                } else {
                    // In non-cache mode the ad is shown only if it loaded within SHOW_TIME (1000
                    // ms) of the request; a slower load is closed instead of shown, e.g. loaded
                    // after 1500 ms means notifyCloseAd.
                    long time = System.currentTimeMillis() - mTime;
                    if (time < SHOW_TIME && mInterstitialAd.isLoaded()) {
                        log("2 mInterstitialAd.isLoaded()  : " + mInterstitialAd.isLoaded());
                        mInterstitialAd.show();
                    } else {
                        notifyCloseAd();
                    }

                }
            }
        });
    }

    @Override
    public void requestTimeOut() {

    }

    @Override
    public boolean isLoaded() {
        log("isLoaded isCacheRequest : " + isCacheRequest);
        // In non-cache mode nothing is loaded yet, so true is returned to let the caller go on to
        // startShowAd, which does the load.
        if (isCacheRequest) {
            log(" isLoaded : " + mInterstitialAd.isLoaded());
            return mInterstitialAd.isLoaded();
        } else {
            return true;
        }
    }

    @Override
    public void onFinishClearCache() {

    }

    InterstitialAdListener adListener = new InterstitialAdListener() {

        @Override
        public void onAdLoaded() {
            long time = System.currentTimeMillis() - mTime;
            log(" 请求成功  : " + time);
            // In cache mode a load is the request result; in non-cache mode it is the step just
            // before showing.
            if (isCacheRequest) {
                notifyRequestAdSuccess();
            } else {
                showAd();
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            log(" 请求失败 msg : " + errorCode);
            // Without cache a failed load also reports a close, so a pending show ends instead of
            // waiting.
            notifyRequestAdFail(errorCode + "");
            if (!isCacheRequest) {
                notifyCloseAd();
            }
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
            log(" onAdImpression : ");
        }

        @Override
        public void onAdLeave() {
            log(" onAdLeave : ");
            // Leaving the app is also reported as a click.
            notifyClickAd();
        }

        @Override
        public void onAdOpened() {
            long time = System.currentTimeMillis() - mTime;
            log("展示成功  : " + time);
            // The show is reported from the SDK's open callback; show() itself reports nothing.
            notifyShowAd();
        }
    };


    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Pps Inters ";
        LogUtil.LogDByDebug(TAG + msg);
    }

}
