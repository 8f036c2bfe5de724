/*
 * Runs video ads for the app. The adapter classes registered under "video" are built by
 * reflection, with this controller as their callback. Load and show bookkeeping is left to
 * GroupAdController, and adapter events are passed on to the app's VideoAdListener. After a
 * successful show, two delayed tasks are posted on mHandler: a playback timeout and the next ad
 * request. The timeout is removed once an adapter reports that the video started.
 */
package com.jh.banner;

import android.content.Context;
import android.content.Intent;

import com.jh.config.AdPlatConfig;
import com.jh.config.PlatformConfig;
import com.jh.adapters.AbstractVideoAdapter;
import com.jh.adapters.AdapterBase;
import com.jh.listener.VideoAdapterListener;
import com.jh.listener.VideoAdListener;
import com.jh.manager.AdapterRegistry;
import com.jh.utils.LogUtil;
import com.weltaria.common.BaseActivityHelper;

import java.lang.reflect.Constructor;

public class VideoController extends GroupAdController implements VideoAdapterListener {

    VideoAdListener listener;
    Context context;

    public VideoController(PlatformConfig config, Context context, VideoAdListener listener){
        this.config = config;
        this.context = context;
        this.listener = listener;
        this.logTag = "video";
        // logTag must be set before this lookup because it is the registry key; initAd is called
        // only after every field above is assigned.
        this.adapters = AdapterRegistry.getInstance().getAdapterClass().get(this.logTag);
        initAd();
    }
    /**
     * Posted showDelay ms after a successful show; if onVideoStarted has not removed it by then,
     * it logs a VideoTimeOut event with the showing adapter's platform id and sends that adapter
     * adsOnNewEvent(4) and handle(0).
     */
    private Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (showingAdapter != null) {
                int adPlatId = showingAdapter.getAdPlatId();
                LogUtil.LogDByDebug("video TimeShowRunnable platId " + adPlatId);
                BaseActivityHelper.onEvent("VideoTimeOut", String.valueOf(adPlatId));
                showingAdapter.adsOnNewEvent(4);
                showingAdapter.handle(0);
            }
        }
    };


    @Override
    public boolean isLoaded() {
        return super.isLoaded();
    }

    public void reportVideoRequest() {
        LogUtil.LogDByDebug("DAUVideoController reportVideoRequest");
        // Each of the three report methods skips reporting when no config was given.
        if(config == null)
            return;
        super.reportPlatformRequest();
    }

    public void reportVideoBack() {
        LogUtil.LogDByDebug("DAUVideoController reportVideoBack");
        if(config == null)
            return;
        super.reportPlatformBack();
    }

    public void reportVideoClick() {
        LogUtil.LogDByDebug("DAUVideoController reportVideoClick");
        if(config == null)
            return;
        super.reportPlatformClick();
    }

    public void show() {
        super.show(new ShowCallback() {
            @Override
            public void onAdFailedToShow(String error) {
                listener.onVideoAdFailedToLoad(error);
            }

            @Override
            public void onAdSuccessShow() {
                // Both tasks start only after the show succeeded; TimeShowRunnable is removed in
                // onVideoStarted, while RequestAdRunnable is not removed anywhere in this class.
                mHandler.postDelayed(TimeShowRunnable,showDelay);
                mHandler.postDelayed(RequestAdRunnable,loadTimeout);
            }
        });
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected AdapterBase newDAUAdsdapter(Class<?> adapterClass, AdPlatConfig adPlatConfig) {
        try {
            // getConstructor finds only a public constructor with exactly these four parameter
            // types; any failure, including a class that is not an AbstractVideoAdapter, is
            // printed and yields null.
            Constructor<?> con = adapterClass.getConstructor(new Class[]{Context.class,PlatformConfig.class,AdPlatConfig.class,VideoAdapterListener.class});
            return (AbstractVideoAdapter) con.newInstance(new Object[]{context,config,adPlatConfig,this});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onVideoAdLoaded(AbstractVideoAdapter adapter) {
        super.onAdLoaded(adapter);
        listener.onVideoAdLoaded();
    }

    @Override
    public void onVideoAdFailedToLoad(AbstractVideoAdapter adapter, String error) {
        LogUtil.LogDByDebug("onVideoAdFailedToLoad adapter "+adapter);
        // A single adapter's failure is not sent to the app listener here; checkRequestComplete in
        // the base class takes over, and the app's failure callback is reached through
        // notifyReceiveAdFailed.
        super.checkRequestComplete();
    }

    @Override
    public void onVideoStarted(AbstractVideoAdapter adapter) {
        listener.onVideoStarted();
        // Playback started, so the pending timeout is dropped before the base class records the
        // start.
        if (mHandler != null) {
            mHandler.removeCallbacks(TimeShowRunnable);
        }
        super.onAdStarted(adapter);
    }

    @Override
    public void onVideoCompleted(AbstractVideoAdapter adapter) {
        listener.onVideoCompleted();
    }

    @Override
    public void onVideoAdClosed(AbstractVideoAdapter adapter) {
        listener.onVideoAdClosed();
        super.onAdClosed(adapter);
    }
    //需要激励
    @Override
    public void onVideoRewarded(AbstractVideoAdapter adapter,String error) {
        listener.onVideoRewarded(error);
    }

    @Override
    protected void notifyReceiveAdFailed(String error) {
        listener.onVideoAdFailedToLoad(error);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
