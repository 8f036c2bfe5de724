package com.jh.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jh.config.AdPlatConfig;
import com.jh.config.PlatformConfig;
import com.jh.utils.RequestCountManager;
import com.weltaria.common.BaseActivityHelper;

/**
 * One platform's adapter for one zone: its request state, the request time-out, the daily counts
 * and the report events. Subclasses make the platform's request and tell their controller.
 */
public abstract class AdapterBase {

    /**
     * A request goes from NONE to REQUEST, then to SUCCESS or FAIL; close, show delay and stopLoad
     * put it back to NONE, and handle starts REQUEST again.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REQUEST = 1;
    protected static final int STATE_SUCCESS = 2;
    protected static final int STATE_FAIL = 3;

    protected Context ctx;
    protected PlatformConfig adzConfig;
    protected AdPlatConfig adPlatConfig;
    /** Set once the request ran out of time; adapters drop the results that come later. */
    protected boolean isTimeOut;
    /** The zone's type in the daily counts: 0 banner, 1 interstitial, 2 splash, 3 native, 4 video. */
    protected int adzType;
    private int state = STATE_NONE;
    /**
     * Milliseconds; a change applies from the next handle.
     */
    private int reqOutTime = 10000;
    private RequestListener reqAdListener;
    /**
     * The time-out and the refused-start failure both run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** What an adapter tells its controller. */
    protected enum AdEvent {
        RECEIVED, FAILED, SHOWN, CLICKED, CLOSED
    }

    /** The controller's side of one request, which moves on to the next platform. */
    public interface RequestListener {
        void onRequestSuccess(AdapterBase adapter);

        void onRequestFail(AdapterBase adapter, String error);
    }

    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a request still pending times out; a result that came first has removed this
            // runnable or changed the state.
            if (state == STATE_REQUEST) {
                // Set before the failure goes out, so a platform result that arrives later can be
                // told apart as stale.
                isTimeOut = true;
                reportTimeOutFail();
                notifyRequestAdFail("time out");
                // Runs after the controller has already moved on to the next platform.
                requestTimeOut();
            }
        }
    };

    public abstract boolean startRequestAd();

    /** Tells the controller, through this kind of adapter's listener; error goes with FAILED. */
    protected void tell(AdEvent event, String error) {
    }

    public abstract void onFinishClearCache();

    /** The request ran out of time. */
    public abstract void requestTimeOut();

    public void startShowAd() {
    }

    public boolean isLoaded() {
        return state == STATE_SUCCESS;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** The show was not confirmed in time: the fill counts as spent. */
    public void onShowDelay() {
        resetState();
    }

    private void resetState() {
        state = STATE_NONE;
    }

    public void setReqAdListener(RequestListener listener) {
        this.reqAdListener = listener;
    }

    public void setReqOutTime(int reqOutTime) {
        this.reqOutTime = reqOutTime;
    }

    public int getReqOutTime() {
        return reqOutTime;
    }

    public void reSetConfig(PlatformConfig adzConfig, AdPlatConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    public int getAdGroupId() {
        return adPlatConfig.priority;
    }

    /**
     * Sort key: (priority + percent) * 100, plus platId / 1e6 as a tie-breaker. For example,
     * priority 1, percent 0.5 and platId 687 give 150.000687.
     */
    public double getAdPriorityPercent() {
        return (adPlatConfig.priority + adPlatConfig.percent) * 100 + adPlatConfig.platId / 1e6;
    }

    /** Shows of the day per share, so the platform shown least for its share goes next. */
    public Double getShowNumPercent() {
        // Key type_platId_2, e.g. "0_687_2" for banner platform 687; 3 shows at percent 0.5 give
        // 6.0. A percent of 0 gives Infinity, or NaN before any show.
        return RequestCountManager.getInstance().getNumCount(adzType + "_" + adPlatConfig.platId + "_2") / adPlatConfig.percent;
    }

    public boolean getStateRequest() {
        return state == STATE_REQUEST;
    }

    public boolean getStateSuccess() {
        return state == STATE_SUCCESS;
    }

    /**
     * Starts a request that fails after the request time-out; one the platform refuses, or one past
     * the daily limits, fails at once.
     */
    public boolean handle(int param) {
        isTimeOut = false;
        state = STATE_REQUEST;
        // Clears a time-out left from an earlier request, so only one is pending.
        handler.removeCallbacks(timeOutRunnable);
        if (RequestCountManager.getInstance().canReqMaxNum(adPlatConfig, adzType)) {
            // Posted before startRequestAd so a result the platform reports inside that call can
            // cancel it.
            handler.postDelayed(timeOutRunnable, reqOutTime);
            if (startRequestAd()) {
                reportRequestAd();
                count(0);
                return true;
            }
            // The platform refused the request: drop the time-out so only the failure posted below
            // reports it.
            handler.removeCallbacks(timeOutRunnable);
        }
        // Also reached past the daily limits. Posted rather than called, so the controller hears
        // the failure after handle has returned; skipped if stopLoad or a result changed the state
        // meanwhile.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_REQUEST) {
                    notifyRequestAdFail("request not started");
                }
            }
        });
        return false;
    }

    public void stopLoad() {
        handler.removeCallbacks(timeOutRunnable);
        // NONE also cancels a refused-start failure still queued.
        state = STATE_NONE;
    }

    public void finish() {
        // Only the pending time-out is dropped; the state is left as it was.
        handler.removeCallbacks(timeOutRunnable);
        onFinishClearCache();
    }

    public void notifyRequestAdSuccess() {
        // Time-out removed and state set before the controller hears, so isLoaded is already true
        // in its callback.
        handler.removeCallbacks(timeOutRunnable);
        state = STATE_SUCCESS;
        reportRequestAdSuccess();
        count(1);
        if (reqAdListener != null) {
            reqAdListener.onRequestSuccess(this);
        }
        tell(AdEvent.RECEIVED, null);
    }

    public void notifyRequestAdFail(String error) {
        handler.removeCallbacks(timeOutRunnable);
        state = STATE_FAIL;
        report("AdRequestFail");
        if (reqAdListener != null) {
            reqAdListener.onRequestFail(this, error);
        }
        tell(AdEvent.FAILED, error);
    }

    public void notifyShowAd() {
        reportShowAd();
        // Shows are counted even without daily limits; getShowNumPercent reads them.
        RequestCountManager.getInstance().setNumCount(adzType + "_" + adPlatConfig.platId + "_2");
        tell(AdEvent.SHOWN, null);
    }

    public void notifyClickAd() {
        reportClickAd();
        tell(AdEvent.CLICKED, null);
    }

    /** A closed ad is spent, so the next round requests this platform again. */
    public void notifyCloseAd() {
        resetState();
        tell(AdEvent.CLOSED, null);
    }

    /** Requests and fills are counted only where the platform has daily limits. */
    private void count(int type) {
        // A null limit or "0,0,0,0" means no limits. Keys are type_platId_0 for requests and
        // type_platId_1 for fills, e.g. "1_687_0".
        if (adPlatConfig.timesLimit != null && !"0,0,0,0".equals(adPlatConfig.timesLimit)) {
            RequestCountManager.getInstance().setNumCount(adzType + "_" + adPlatConfig.platId + "_" + type);
        }
    }

    public void adsOnNewEvent(int event) {
        // Event 3 is reported as "AdEvent3".
        report("AdEvent" + event);
    }

    protected void reportRequestAd() {
        report("AdRequest");
    }

    protected void reportRequestAdSuccess() {
        report("AdRequestSuccess");
    }

    protected void reportTimeOutFail() {
        report("AdRequestTimeOut");
    }

    protected void reportShowAd() {
        report("AdShow");
    }

    protected void reportClickAd() {
        report("AdClick");
    }

    private void report(String event) {
        // Events carry "adzCode_platId"; adzConfig and adPlatConfig must both be set.
        BaseActivityHelper.onEvent(event, adzConfig.adzCode + "_" + adPlatConfig.platId);
    }
}
