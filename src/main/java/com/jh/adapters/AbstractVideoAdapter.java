/*
 * Runs the load cycle of a rewarded video ad for one ad platform. startloadVideo checks the
 * activity, the failure count, the stop flag, the request interval and the request quota. It then
 * arms a timeout and asks the subclass to start a request through startRequestAd. Subclasses
 * report results through notifyRequestAdSuccess and notifyRequestAdFail, which run on the handler
 * and act only while mVideoState is STATE_REQUEST, so a timeout and a late result cannot both be
 * delivered. A failure saves its time in shared preferences and raises mFailTime, and closing a
 * video resets the state and loads again on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.config.AdPlatConfig;
import com.jh.config.PlatformConfig;
import com.jh.listener.VideoAdapterListener;
import com.jh.utils.LogUtil;
import com.jh.utils.RequestCountManager;
import com.weltaria.common.UserApp;

public abstract class AbstractVideoAdapter extends AdapterBase {

	@Override
	public abstract boolean isLoaded();

	/**
	 * Starts at -1, the FIRST_START value, before any load; it then holds one of the STATE_
	 * constants below.
	 */
	protected int mVideoState = -1;
	public static int STATE_START = 0;
	public static int STATE_SUCCESS = 1;
	public static int STATE_FAIL = 2;
	public static int STATE_REQUEST = 3;

	public static int FIRST_START = -1;

	/**
	 * Created in the constructor, so the timeout and the delayed result runnables run on the
	 * looper of the thread that built the adapter.
	 */
	private Handler mHandler;
	private static final String KEY_FAILED_LOAD_TIME = "key_failed_load_video_time";
	private int mFailTime = 0;
	/**
	 * Effectively unlimited unless the platform config supplies a positive maxReqFailTimes.
	 */
	private double mMaxReqFailTimes = 9999999;
	protected double mReqInter = 0;
	private boolean mStopLoad = false;

	private long mFirstRequestTime;

	/**
	 * Posted when a request starts; if no result has moved the state off STATE_REQUEST by then,
	 * the request counts as failed and a timeout is reported.
	 */
	private Runnable TimeDownRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.LogDByDebug("TimeDownRunnable run video : " + adPlatConfig.platId);
			if (mVideoState != AbstractVideoAdapter.STATE_REQUEST) {
				LogUtil.LogD(getClass().getSimpleName() + "video time out 已触发过回调，不重复接收");
				return;
			}
			setLoadFail("time out");
			reportTimeOutFail();

		}
	};

	protected VideoAdapterListener coreListener;

	public abstract boolean startRequestAd();

	@Override
	public abstract void startShowAd();

	public abstract void onFinishClearCache();

	@Override
	public abstract void onPause();

	@Override
	public abstract void onResume();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public AbstractVideoAdapter(Context ctx, PlatformConfig adzConfig, AdPlatConfig adPlatConfig,
                                VideoAdapterListener coreListener) {
		this.ctx = ctx;
		this.adzConfig = adzConfig;
		this.adPlatConfig = adPlatConfig;
		this.coreListener = coreListener;
		this.mHandler = new Handler();

		if (adPlatConfig.maxReqFailTimes > 0) {
			mMaxReqFailTimes = adPlatConfig.maxReqFailTimes;
		}

		// A nonzero subclass delay takes precedence over the config's reqInter; both are seconds,
		// because startloadVideo multiplies by 1000.
		if (getDelayReqTime() != 0) {
			mReqInter = getDelayReqTime();
			LogUtil.LogDByDebug("1 mReqInter : " + mReqInter);
		} else if (adPlatConfig.reqInter > 0) {
			mReqInter = adPlatConfig.reqInter;
			LogUtil.LogDByDebug("2 mReqInter : " + mReqInter);
		}
		mStopLoad = false;
	}

	@Override
	public boolean handle(int timeOut) {
		// Always returns false; the load result reaches the caller later through coreListener.
		startloadVideo();
		return false;
	}

	public void startloadVideo() {
		mVideoState = STATE_START;
		// ctx must be an Activity, since it is cast to one to check isFinishing.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			mVideoState = STATE_FAIL;
			return;
		}

		// The comparison is strict: with a limit of 3, loads are still allowed at 0 to 3 failures
		// and refused from the fourth one on.
		if (mFailTime > mMaxReqFailTimes) {
			mVideoState = STATE_FAIL;
			return;
		}
		if (mStopLoad) {
			mVideoState = STATE_FAIL;
			return;
		}

		// For example, with mReqInter 30 a new load is refused until 30000 ms have passed since
		// the last request, or since the stored failure time when isFailedReload is true.
		if (mReqInter > 0 && getRequestDelayTime((long) (mReqInter * 1000)) > 0) {
			mVideoState = STATE_FAIL;
			return;
		}

		if (!canReqVideo()) {
			mVideoState = STATE_FAIL;
			return;
		}

		// The timestamp feeds both the interval check and the 500 ms minimum wait before a result
		// is delivered.
		mFirstRequestTime = System.currentTimeMillis();
		mVideoState = STATE_REQUEST;
		// The timeout is armed before the subclass starts, so it covers the whole request; it is
		// removed again if the start is refused.
		mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
		boolean started = startRequestAd();

		if (started) {
			reportRequestAd();
			// Only a request that actually started is counted.
			setNumCount(0);
		} else {
			mHandler.removeCallbacks(TimeDownRunnable);
			mVideoState = STATE_FAIL;
		}

	}

	/**
	 * 间隔请求时间
	 */
	private long getRequestDelayTime(long time) {
		// Returns the milliseconds left in the interval, or 0 when it has passed or no request was
		// made yet; for example, a first request at 10000, an interval of 30000 and now at 25000
		// give 15000.
		long firstRequestTime = mFirstRequestTime;
		if (isFailedReload()) {
			firstRequestTime = getLastFailedTime();
		}

		long currentTime = System.currentTimeMillis();
		if (firstRequestTime == 0) {
			return 0;
		}
		long firstShowTime = firstRequestTime + time;
		if (firstShowTime < currentTime) {
			return 0;
		}
		LogUtil.LogDByDebug("getFirstRequestDelayTime 间隔请求 ");
		return firstShowTime - currentTime;
	}

	/**
	 * The failure time is stored as whole seconds since the epoch and scaled back to milliseconds
	 * here.
	 */
	private long getLastFailedTime() {
		int failedTime = UserApp.curApp().getSharePrefParamIntValue(KEY_FAILED_LOAD_TIME, 0);
		LogUtil.LogDByDebug("getLastFailedTime failedTime : " + failedTime);
		return failedTime * 1000L;
	}

	public long getDelayReqTime() {
		return 0;
	}

	/**
	 * 是否从上次失败时间开始计算请求间隔
	 */
	public boolean isFailedReload() {
		return false;
	}


	private boolean canReqVideo() {
		return RequestCountManager.getInstance().canReqMaxNum(adPlatConfig, 4);
	}

	/**
	 * Shows (type 2) are always counted; the other types are counted only when timesLimit is set
	 * and is not "0,0,0,0". Keys look like "4_<platId>_<type>".
	 */
	private void setNumCount(int type) {
		//type 0 ：请求 1：成功 2：显示 3：完成
		if (type == 2 || (adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0"))) {
			RequestCountManager.getInstance().setNumCount("4_" + adPlatConfig.platId + "_" + type);
		}
	}

	@Override
	public Double getShowNumPercent() {
		LogUtil.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
		return RequestCountManager.getInstance().getNumCount("4_" + adPlatConfig.platId + "_2") / adPlatConfig.percent;
	}

	@Override
	public void finish() {
		// Clearing the listener turns any later notify calls into no-ops; pending handler posts
		// are not removed here.
		onFinishClearCache();
		this.coreListener = null;
	}

	/**
	 * 解除callback
	 */
	public void notifyCallbacks() {
		if (mHandler != null) {
			mHandler.removeCallbacks(TimeDownRunnable);
		}
	}

	@Override
	public void notifyClickAd() {
	}

	@Override
	public void notifyShowAd() {
	}

	@Override
	public void notifyRequestAdFail(final String error) {
		// Example: a failure 120 ms after the request is delivered after a further 500 ms, while
		// one at 800 ms is delivered at once.
		long time = System.currentTimeMillis() - mFirstRequestTime;
		long delayTime = time >= 500 ? 0 : 500;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayFail(error);
			}
		}, delayTime);
	}

	private void delayFail(String error) {
		// The timeout or an earlier result has already moved the state, so this result is dropped.
		if (mVideoState != AbstractVideoAdapter.STATE_REQUEST) {
			LogUtil.LogD(getClass().getSimpleName() + "video notifyRequestVideoAdFail 已触发过回调，不重复接收");
			return;
		}
		LogUtil.LogD(getClass().getSimpleName() + " notifyRequestVideoAdFail:" + error);
		mHandler.removeCallbacks(TimeDownRunnable);
		setLoadFail("fail");
		if (this.coreListener != null) {
			this.coreListener.onVideoAdFailedToLoad(this, error);
		}
	}

	private void setLoadFail(String msg) {
		LogUtil.LogDByDebug("setLoadFail  adapter: " + this);
		// Seconds are cast to int so they fit the int preference that getLastFailedTime reads.
		long second = System.currentTimeMillis() / 1000L;
		UserApp.curApp().setSharePrefParamIntValue(KEY_FAILED_LOAD_TIME, (int) second);
		mVideoState = STATE_FAIL;
		mFailTime++;
	}

	@Override
	public void notifyRequestAdSuccess() {
		long time = System.currentTimeMillis() - mFirstRequestTime;
		long delayTime = time >= 500 ? 0 : 500;

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delaySuccess();
			}
		}, delayTime);
	}

	private void delaySuccess() {
		if (mVideoState != AbstractVideoAdapter.STATE_REQUEST) {
			LogUtil.LogD(getClass().getSimpleName() + "video notifyRequestVideoAdSuccess 已触发过回调，不重复接收");
			return;
		}

		LogUtil.LogD(getClass().getSimpleName() + " notifyRequestVideoAdSuccess");
		// A success resets the counter, so the limit counts only consecutive failures.
		mFailTime = 0;
		mVideoState = STATE_SUCCESS;
		mHandler.removeCallbacks(TimeDownRunnable);
		reportRequestAdSuccess();

		setNumCount(1);
		if (this.coreListener != null) {
			this.coreListener.onVideoAdLoaded(this);

		}
	}


	public void notifyVideoStarted() {
		LogUtil.LogD(getClass().getSimpleName() + " notifyVideoStarted");
		reportShowAd();
		setNumCount(2);
		if (this.coreListener != null) {
			this.coreListener.onVideoStarted(this);
		}
	}

	public void notifyVideoCompleted() {
		LogUtil.LogD(getClass().getSimpleName() + " notifyVideoCompleted");

		reportClickAd();
		setNumCount(3);
		if (this.coreListener != null) {
			this.coreListener.onVideoCompleted(this);
		}
	}

	public void notifyCloseVideoAd() {
		LogUtil.LogD(getClass().getSimpleName() + " notifyCloseVideoAd");
		// Leaving STATE_REQUEST or STATE_SUCCESS lets the following startloadVideo run a fresh
		// request.
		mVideoState = STATE_START;
		if (this.coreListener != null) {
			this.coreListener.onVideoAdClosed(this);

		}


		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startloadVideo();
			}
		});

	}

	public void notifyVideoRewarded(String name) {
		LogUtil.LogD(getClass().getSimpleName() + " notifyVideoRewarded");
		if (this.coreListener != null) {
			this.coreListener.onVideoRewarded(this, name);
		}
	}

	@Override
	public void stopLoad() {
		// Later startloadVideo calls now fail at once, and removing every pending post drops the
		// timeout and any delayed result, so an in-flight request never reaches the listener.
		mStopLoad = true;
		mHandler.removeCallbacksAndMessages(null);
	}


	@Override
	public boolean getStateRequest() {
		return mVideoState == STATE_REQUEST;
	}

	@Override
	public boolean getStateSuccess() {
		return mVideoState == STATE_SUCCESS;
	}

	public int getDelayBackTime() {
		return 0;
	}

}
