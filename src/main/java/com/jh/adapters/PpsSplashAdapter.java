/*
 * Shows an SDK splash ad inside the adapter's root view. startRequestAd reads "appId,placementId"
 * and refuses the request if the activity is finishing, the SDK is not initialized, the activity
 * is in multi-window mode, or the SDK reports no ad for the slot. Otherwise it builds a
 * PPSSplashView on the UI thread, makes the window fullscreen, attaches adListener and adds the
 * view. adListener reports a load as both request success and show, and sets isShow. Once isFinish
 * or the base class's isTimeOut is set, load callbacks are ignored. onFinishClearCache drops the
 * listener and destroys the view.
 */
package com.jh.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.jh.config.AdPlatConfig;
import com.jh.config.SplashConfig;
import com.jh.listener.FullScreenAdListener;
import com.jh.utils.LogUtil;
import com.weltaria.common.ct.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class PpsSplashAdapter extends SplashAdapter {
    public final static int ADPLAT_ID = 687;
    /**
     * Static, so all instances share it; each log call writes it again from the instance's platId.
     */
    private static String TAG = ADPLAT_ID + "------Pps Splash ";

    private PPSSplashView mPPSSplashView;
    /**
     * Set by onFinishClearCache; after that both load callbacks return early.
     */
    private boolean isFinish;
    /**
     * Set once a loaded splash has been reported shown; onResume reads it.
     */
    private boolean isShow = false;

    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Ends early after cleanup, after a timeout, or when the activity is gone, so late
            // callbacks send no notification.
            if (isFinish || isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" onAdLoaded");
            notifyRequestAdSuccess();
            // The splash view shows itself as soon as it loads, so request success and show are
            // reported together.
            notifyShowAd();
            isShow = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (isFinish || isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = " errorCode : " + errorCode;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
            // A failed load cleans up the view and sets isFinish, so any later load callback is
            // ignored.
            onFinishClearCache();
        }

        @Override
        public void onAdDismissed() {
            log(" 广告关闭");
            notifyCloseAd();
        }
    };

    public PpsSplashAdapter(ViewGroup viewGroup, Context ctx, SplashConfig splashConfig,
                            AdPlatConfig adPlatConfig, FullScreenAdListener listener) {
        super(viewGroup, ctx, splashConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }
        String appId = adIds[0];
        String pid = adIds[1];

        log("appid : " + appId);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!PpsAdHelper.getInstance().isInit(ctx)) {
            return false;
        }
        if (isMultiWin()) {
            return false;
        }
        HiAd.getInstance(ctx).enableUserInfo(true);
        // The current screen orientation goes into the slot parameters used for the availability
        // check and for the view.
        int orientation = ctx.getResources().getConfiguration().orientation;

        List<String> pgIds = new ArrayList<>(1);
        pgIds.add(pid);
        AdSlotParam.Builder adSlotBuilder = new AdSlotParam.Builder()
                .setAdIds(pgIds)
                .setTest(PpsAdHelper.getInstance().IS_TEST)
                .setDeviceType(4)
                .setOrientation(orientation);
        AdSlotParam adSlotParam = adSlotBuilder.build();
        // Checks availability before any view is created; if none is available it returns false
        // without notifying.
        boolean available = HiAdSplash.getInstance(ctx).isAvailable(adSlotParam);
        if (!available) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                //跳过时间（毫秒）
                int skipOutTimes = (int) (adzConfig.skipOutTime * 1000d);
                HiAdSplash.getInstance(ctx).setSloganDefTime(skipOutTimes);
                mPPSSplashView = new PPSSplashView(ctx);

                // Builds a new AdSlotParam from the same builder, with the same ids, test flag,
                // device type and orientation as the checked one.
                mPPSSplashView.setAdSlotParam(adSlotBuilder.build());
                mPPSSplashView.setSloganResId(ResUtils.getResId("drawable", "default_slogan"));

                //全屏显示
                ((Activity) ctx).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //导航栏半透明
                ((Activity) ctx).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // A blank View is set as the logo, and then the app icon resource is set as the
                // logo.
                mPPSSplashView.setLogo(new View(ctx));
                //设置logo及媒体名称
                mPPSSplashView.setLogoResId(ResUtils.getResId("drawable", "app_icon"));
                mPPSSplashView.setMediaNameResId(ResUtils.getResId("string", "app_name"));

                //设置广告事件监听器
                mPPSSplashView.setAdListener(adListener);
                //加载广告
                mPPSSplashView.loadAd();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                log("rootView : " + rootView);
                // Without a rootView the ad still loads, but the view is never attached.
                if (rootView != null) {
                    rootView.addView(mPPSSplashView, params);
                }
            }
        });
        // True means the view setup was scheduled; the result arrives through adListener.
        return true;
    }

    /**
     * 是否是在分屏模式中
     *
     * @return 如果是在分屏模式中，则返回true，如果不是在分屏模式中，则返回false
     */
    @TargetApi(Build.VERSION_CODES.N)
    private boolean isMultiWin() {
        // Multi-window mode needs API 24, so older devices always count as not in multi-window
        // mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((Activity) ctx).isInMultiWindowMode();
    }

    @Override
    public void onFinishClearCache() {

        log(" onFinishClearCache  ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //移除广告监听器
                if (adListener != null) {
                    adListener = null;
                }
                //销毁开屏视图
                if (mPPSSplashView != null) {
                    mPPSSplashView.destroyView();
                }
            }
        });
        // Set right away, before the UI task runs, so load callbacks that arrive in the meantime
        // are already ignored.
        isFinish = true;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout is handed to the base class's finish().
        finish();
    }


    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Pps Splash ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        log(" onResume isShow : " + isShow);
        // Once a splash has been shown, every resume reports a click followed by a close.
        if (isShow) {
            notifyClickAd();
            notifyCloseAd();
        }
    }
}
