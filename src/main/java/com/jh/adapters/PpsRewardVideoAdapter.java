/*
 * Adapts an SDK reward-video ad to the video adapter base class. startRequestAd checks the
 * shared-preference gate and reads "appId,placementId". It then clears the gate on the UI thread
 * and loads through a RewardAdLoader that is created once and reused. rewardAdListener keeps the
 * first ad returned and sets isloaded. startShowAd plays that ad with rewardStatusListener, whose
 * callbacks reopen the gate and pass start, completion, reward and close on to the base class.
 * isReward is true from a reward until the next show, close or error, and onResume reads it to
 * report a close.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.jh.config.AdPlatConfig;
import com.jh.config.PlatformConfig;
import com.jh.listener.VideoAdapterListener;
import com.jh.utils.LogUtil;
import com.weltaria.common.UserApp;

import java.util.List;
import java.util.Map;

/**
 * Reward video adapter. A shared-preference flag allows only one load at a time across requests
 * until the ad is closed, or the load or the show fails.
 */
public class PpsRewardVideoAdapter extends AbstractVideoAdapter {
    public final static int ADPLAT_ID = 687;
    private String TAG = ADPLAT_ID + "------Pps Video ";
    private IRewardAd mIRewardAd;
    private String mPid = "";
    /**
     * Set only by a successful load; cleared by a new request, by a failed load and by
     * onFinishClearCache.
     */
    private boolean isloaded = false;
    private boolean isReward = false;
    private long mTime;
    /**
     * Created on the first request that reaches the UI task and reused after that with the
     * placement id from that request.
     */
    private RewardAdLoader rewardAdLoader;

    public PpsRewardVideoAdapter(Context context, PlatformConfig platformConfig, AdPlatConfig adPlatConfig, VideoAdapterListener listener) {
        super(context, platformConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        // The flag defaults to true. It is cleared when a load starts and set back to true when the
        // load fails, or when the ad closes or fails to show. A loaded ad never shown keeps it.
        boolean isCanRequest = UserApp.curApp().getSharePrefParamBooleanValue(
                "dbt_jd_video_canReuqest", true);
        LogUtil.LogDByDebug("startRequestAd get canReuqest: " + isCanRequest);
        if (!isCanRequest) {
            // 限制广告，不走请求
            notifyRequestAdFail("SDK规则，不允许重复请求");
            // A blocked request notifies a failure with a reason, while the config and context
            // checks below only return false.
            return false;
        }
        // Reset before parsing, so a refused request never reports an earlier ad as loaded.
        isloaded = false;
        isReward = false;
        // Same format as the other adapters: "123,456" gives appId "123" and placement "456".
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
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (PpsAdHelper.getInstance().isInit(ctx)) {
            HiAd.getInstance(ctx).enableUserInfo(true);
            mTime = System.currentTimeMillis();
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LogUtil.LogDByDebug("loadAds set false ");
                    // Cleared just before loadAds, so further requests are blocked until a load
                    // failure, a close or a show error sets it back.
                    UserApp.curApp().setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", false);

                    if (rewardAdLoader == null) {
                        rewardAdLoader = new RewardAdLoader(ctx, new String[]{mPid});
                        rewardAdLoader.setListener(rewardAdListener);
                    }
                    // The test flag comes from the shared helper, which the splash adapter also
                    // passes into its slot parameters.
                    rewardAdLoader.loadAds(4, PpsAdHelper.getInstance().IS_TEST);
                }
            });
            // True only means the load was scheduled; the outcome arrives through
            // rewardAdListener.
            return true;
        } else {
            // Here the gate is left alone, because the UI task that would clear it never ran.
            notifyRequestAdFail("isInit false");
        }
        return false;
    }

    RewardAdListener rewardAdListener = new RewardAdListener() {
        @Override
        public void onAdFailed(int errorCode) {
            log(" 请求失败 msg : " + errorCode);
            isloaded = false;
            // Reopens the gate so the next request can go through.
            UserApp.curApp().setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
            notifyRequestAdFail("" + errorCode);
        }

        @Override
        public void onAdsLoaded(Map<String, List<IRewardAd>> map) {
            // Results are keyed by placement id. A missing map, entry or first ad counts as a
            // failure.
            if (map == null || map.get(mPid) == null || map.get(mPid).isEmpty() || map.get(mPid).get(0) == null) {
                log(" 请求失败，获取视频map为0 : ");
                UserApp.curApp().setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
                notifyRequestAdFail("");
            } else {
                log(" 请求成功  : " + (System.currentTimeMillis() - mTime));
                // Only the first ad in the list is used.
                mIRewardAd = map.get(mPid).get(0);
                mIRewardAd.isValid();
                // Ads are muted before they play.
                mIRewardAd.setMute(true);
                isloaded = true;
                notifyRequestAdSuccess();
            }
        }
    };


    @Override
    public void startShowAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the ad saved by the last successful load; mIRewardAd is assigned only in
                // onAdsLoaded.
                mIRewardAd.show(ctx, rewardStatusListener);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Returns the cached flag rather than asking the SDK ad.
        return isloaded;
    }

    @Override
    public void onFinishClearCache() {
        isloaded = false;
    }

    @Override
    public void requestTimeOut() {

    }

    IRewardAdStatusListener rewardStatusListener = new IRewardAdStatusListener() {

        @Override
        public void onAdShown() {
            log(" 展示广告");
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyVideoStarted();
            // Starting playback clears any earlier reward, and the app-wide permission for
            // interstitials is turned off.
            isReward = false;
            UserApp.setAllowShowInter(false);
        }

        @Override
        public void onAdClicked() {
            log(" 点击广告");
            // Clicks are only logged; no click notification is sent.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
        }

        @Override
        public void onAdError(int errorCode, int extra) {
            log(" onVideoError errorCode : " + errorCode + "  extra : " + extra);
            // A show error is handled like a close: the gate is reopened and the close is
            // reported.
            UserApp.curApp().setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
            notifyCloseVideoAd();
            isReward = false;
        }

        @Override
        public void onAdCompleted() {
            log(" 播完广告");
            notifyVideoCompleted();
        }

        @Override
        public void onAdClosed() {
            log(" 关闭广告");
            // Closing the ad re-enables requests.
            UserApp.curApp().setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
            notifyCloseVideoAd();
            isReward = false;
        }

        @Override
        public void onRewarded() {
            log(" 视频奖励");
            notifyVideoRewarded("");
            // Stays true until the next show, close or error clears it; onResume reads it.
            isReward = true;
        }
    };

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Pps Video ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void onPause() {
        log(" onPause");
    }

    @Override
    public void onResume() {
        log(" onResume isReward : " + isReward);
        // Resuming while a reward is recorded but no close or error has come yet reports the close
        // from here.
        if (isReward) {
            notifyCloseVideoAd();
        }
    }
}
