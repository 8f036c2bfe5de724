/*
 * Runs ad adapters in priority groups. setRequestAdAdapter syncs platIdAdapters with the config,
 * and requestAdaptersByGroup starts the idle adapters of one group after another. Adapter
 * callbacks feed checkRequestComplete, which fills loadedAdapters and then either moves to the
 * next group or ends the round. show() picks from loadedAdapters and tracks the on-screen adapter
 * for lifecycle calls. Timers go through mHandler, so initAd must run first, and isCompleteRequest
 * keeps two rounds from overlapping.
 */
package com.jh.banner;

import android.content.Intent;
import android.os.Handler;

import com.jh.adapters.AdapterBase;
import com.jh.config.AdPlatConfig;
import com.jh.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

public class GroupAdController extends BaseAdController {

	/**
	 * Ordered ascending by getAdPriorityPercent, so show() reads the lowest key first; each key
	 * holds one adapter at a time.
	 */
	TreeMap<Double, AdapterBase> loadedAdapters = new TreeMap<>();  //加载了 的   适配器
	HashMap<Integer, AdapterBase> platIdAdapters = new HashMap<>(); //平台  --  适配器
	/**
	 * Members of the group requested last, refilled on every requestAdaptersByGroup call and
	 * scanned by checkRequestComplete.
	 */
	HashMap<Integer, AdapterBase> requestGroupAdapters = new HashMap<>(); //平台  --  适配器
	/**
	 * Set by startShow and cleared by onAdClosed; it is never started or counted as loaded while
	 * on screen.
	 */
	AdapterBase showingAdapter;

	/**
	 * True while no round runs; load, DelayRequestAdRunnable and reportPlatformRequest start a
	 * round only when it is true.
	 */
	boolean isCompleteRequest = true;  //标记   是否请求完成
	int loadTimeout = 3000;
	String logTag;
	public Handler mHandler; //时间计时

	long groupStartTime;
	int groupId = 1;
	int showDelay = 2000;
	int reqOutTime; // 一轮请求的总超时时长
	int skipOutTime; //  轮询单组请求时长
	int reqInterTime; // 轮转结束下一次请求时间间隔

	public void initAd() {
		setDefault();
		setRequestAdAdapter();
	}
	public void setDefault() {
		reqOutTime = (int) (config.reqOutTime * 1000);
		skipOutTime = (int) (config.skipOutTime * 1000);
		log("iReqOutTime : " + reqOutTime + "  skipOutTime : " + skipOutTime);
		// Config values are seconds. For example, reqOutTime 120 and skipOutTime 20 give 120000
		// and 20000 ms; since 20000 is under 30000, the pair is reset together to 60000 and
		// 300000.
		if (skipOutTime < 30000 || reqOutTime < 100000) {
			skipOutTime = 60000;
			reqOutTime = 300000;
		}
		reqInterTime = (int) (config.reqInterTime * 1000);
		if (reqInterTime < 5000) {
			reqInterTime = 5000;
		}
		// The no-argument Handler binds to the calling thread's Looper, so setDefault must run on
		// a thread that has one, and every posted runnable runs there.
		mHandler = new Handler();
	}

	public void load() {
		//load开始
		if (!isLoaded() && isCompleteRequest) {
			requestAdaptersByGroup(1);
		}
	}

	/**
	 * With no config the list stays empty, so every existing adapter is stopped and dropped.
	 * Stopping first keeps still-configured adapters as the same instances.
	 */
	public void setRequestAdAdapter() {
		//替换 适配器集合
		List<AdPlatConfig> adPlatDistribConfigs = new ArrayList<>();
		if (null != config) {
			adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
		}
		stopOldPlatAdapter(adPlatDistribConfigs);
		addNewPlatAdapter(adPlatDistribConfigs);
	}

	/**
	 * Group 1 stamps the round start. Later groups first check the whole round against reqOutTime
	 * and end it once that is exceeded. When nothing can start in a group, the method recurses to
	 * the next one.
	 */
	public void requestAdaptersByGroup(int groupId) {
		this.groupId = groupId;
		log("requestAdaptersByGroup groupId: " + groupId);
		if (this.groupId == 1) {
			groupStartTime = System.currentTimeMillis();          //本轮请求   开始时   时间记录
			reportRotaRequestAd();
		} else {
			long elapsed = System.currentTimeMillis() - groupStartTime;
			log("requestAdaptersByGroup time : " + elapsed);
			log("requestAdaptersByGroup iReqOutTime : " + reqOutTime);
			if (elapsed > reqOutTime) {
				//本轮请求时长   >   总超时时长    return
				log("requestAdaptersByGroup 总超时超时  ");
				reportReqOutAdFail();
				isCompleteRequest = true;
				delayRequest();
				return;
			}
		}
		requestGroupAdapters.clear();

		int startLoad = 0; //开始load的数量
		// Ends as the highest group id among all adapters, which tells an empty group apart from
		// the end of the round.
		int maxGroup = 1;
		int groupNum = 0;
		int platId;
		AdapterBase adapter;
		Iterator<Entry<Integer, AdapterBase>> iter = platIdAdapters.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Entry<Integer, AdapterBase>entry = iter.next(); 
			platId = entry.getKey(); 
			adapter = entry.getValue();
			if (adapter.getAdGroupId() > maxGroup) {
				maxGroup = adapter.getAdGroupId();
			}
			if (adapter.getAdGroupId() == groupId) {
				groupNum++;
				requestGroupAdapters.put(platId, adapter);

				//组优先级内  开始轮询 
				if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != showingAdapter) {
					log("requestAdaptersByGroup startload platid " + platId );
					startLoad++;
					adapter.setReqOutTime(skipOutTime);
					adapter.handle(0);
				}
			}
		} 
		if (startLoad > 0) {
			//本组有适配器开始请求
			isCompleteRequest = false;
			log("requestAdaptersByGroup 开始请求组 : " + this.groupId);
			// Fires two seconds after the adapters' own timeout: with the default 60000 ms it runs
			// at 62000 ms and forces checkRequestComplete(true).
			mHandler.postDelayed(TimeDownRunnable, skipOutTime + 2000);

		} else {
			if (groupNum > 0) {
				//某组的所有 适配器 已经成功或正在播放或正在请求
				isCompleteRequest = false;

				log("requestAdaptersByGroup adapter已经成功或正在播放或正在请求，跳过 ");
				// When the only platform's adapter is busy in the last group, the round stops here
				// instead of recursing into an empty group and reporting failure.
				if (maxGroup == this.groupId && platIdAdapters.size() == 1) {
					isCompleteRequest = true;
					log("requestAdaptersByGroup 仅有一个视频，且在播放中，不请求 ");
				} else {
					requestAdaptersByGroup(this.groupId + 1);
				}
			} else {
				// With groups 1 and 3 only, group 2 finds groupNum 0 while maxGroup 3 is larger,
				// so group 3 is tried next.
				if (maxGroup > this.groupId) {
					//当前的group  无适配器。
					isCompleteRequest = false;

					log("requestAdaptersByGroup adapter无此group的适配器，跳过 ");
					requestAdaptersByGroup(this.groupId + 1);
				} else {
					//本轮全部请求完
					isCompleteRequest = true;
					log("requestAdaptersByGroup 全部轮转完 ");
					reportRotaRequestAdFail();
					delayRequest();
				}
			}
		}
	}

	private void delayRequest() {
		log("delayRequest reqInterTime : " + reqInterTime);
		mHandler.removeCallbacks(DelayRequestAdRunnable);
		mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
	}
	public boolean checkRequestComplete() {
		return checkRequestComplete(false);
	}
	/**
	 * Returns true at once when no group was requested or no round is running. Otherwise it moves
	 * successful adapters into loadedAdapters and counts those still requesting. The result
	 * reflects only that count, even after a forced timeout.
	 */
	public boolean checkRequestComplete(boolean isTimeOut) {
		//检查 所有适配器   是否加载完成 

		int requestNum = 0;
		log("checkRequestComplete mRequestGroupAdapters : " + requestGroupAdapters);
		if (requestGroupAdapters != null && requestGroupAdapters.size() == 0) {
			//初始化  的时候   就返回
			return true;
		}
		if (isCompleteRequest) {
			//当前轮全部完成
			return true;
		}

		int loadAdapter = 0;
		AdapterBase adapter;
		int platId;
		Iterator<Entry<Integer, AdapterBase>> iter = requestGroupAdapters.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Entry<Integer, AdapterBase>entry = iter.next(); 
			platId = entry.getKey(); 
			adapter = entry.getValue();
			if (adapter != showingAdapter && adapter.getStateSuccess()) {
				log("getStateSuccess platid: " + platId);
				if (!loadedAdapters.containsKey(adapter.getAdPriorityPercent())) {
					log("getStateSuccess put : " + platId);
					loadedAdapters.put(adapter.getAdPriorityPercent(), adapter);
				}
				loadAdapter++;
			} else {
				if (adapter != showingAdapter && adapter.getStateRequest()) {
					log("getStateRequest platid: " + platId);
					requestNum++;
				}
			}
		} 


		boolean isComplete = requestNum <= 0;//当前组，是否已没有正在请求的适配器
		log("checkRequestComplete isComplete : " + isComplete);
		// The pending timeout is cancelled. A group that loaded nothing hands over to the next
		// group; otherwise the round is finished.
		if (isComplete || isTimeOut) {
			mHandler.removeCallbacks(TimeDownRunnable);


			if (loadAdapter == 0) {
				//本组请求0个，轮转请求下一组
				log("本组请求0个，轮转请求下一组");
				requestAdaptersByGroup(groupId + 1);
			} else {
				log("本组请求结束 loadAdapter : " + loadAdapter);
				isCompleteRequest = true;
			}
		}
		return isComplete;
	}
	/**
	 * Platforms without an adapter class are skipped. Known ones are reconfigured through
	 * reSetConfig, and new ones come from newDAUAdsdapter, where a null result leaves the platform
	 * out.
	 */
	private void addNewPlatAdapter(List<AdPlatConfig> adPlatDistribConfigs) {

		Class<?> adapterClass;
		for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
			AdPlatConfig adPlatConfig = adPlatDistribConfigs.get(i);
			adapterClass = findAdapterClass(adPlatConfig.platId);
			if (adapterClass == null) {
				log("addNewPlatAdapter 无此适配器 : " + adPlatConfig.platId );
				continue;
			}
			if (platIdAdapters.containsKey(adPlatConfig.platId)) {
				AdapterBase adapter = platIdAdapters.get(adPlatConfig.platId);
				adapter.reSetConfig(config, adPlatConfig);
				platIdAdapters.put(adPlatConfig.platId, adapter);
			} else {
				AdapterBase newAdapter = newDAUAdsdapter(adapterClass, adPlatConfig);
				if (newAdapter != null) {
					platIdAdapters.put(adPlatConfig.platId, newAdapter);
				}
			}
		}
		log("addNewPlatAdapter mPlatIdAdapters : " + platIdAdapters);
	}

	/**
	 * Iterator.remove drops entries during iteration without a ConcurrentModificationException;
	 * each dropped adapter is stopped and its priority key removed from loadedAdapters.
	 */
	private void stopOldPlatAdapter(List<AdPlatConfig> adPlatDistribConfigs) {
		//停止没在配置表中的  适配器
		AdapterBase adapter;
		boolean exists;
		int platId;
		Iterator<Entry<Integer, AdapterBase>> iter = platIdAdapters.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Entry<Integer, AdapterBase>entry = iter.next(); 
			platId = entry.getKey(); 
			exists = false;
			for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
				if (platId == adPlatDistribConfigs.get(i).platId) {
					exists = true;
					break;
				}
			}

			if (!exists) {
				adapter = entry.getValue();
				adapter.stopLoad();
				iter.remove();
				loadedAdapters.remove(adapter.getAdPriorityPercent());
			}
		} 
	}

	/**
	 * The integer hundreds of a key are its group and the remainder its percentile, so 201.5 gives
	 * group 2, percentile 1. A lowest key with percentile 0, or a lone key, is shown directly.
	 * Otherwise all keys in the same hundreds compete, and the smallest getShowNumPercent wins,
	 * with ties going to the lower key. Keys 201, 205 and 310, for example, yield candidates 201
	 * and 205.
	 */
	public void show(ShowCallback showCallback) {
		List<Double> keys = new ArrayList<>(loadedAdapters.keySet());
		log("show keys : " + keys);
		if (keys.size() < 1) {
			return;
		}
		double showKey = keys.get(0);
		int groupPri = (int) (showKey / 100);
		int percentile = (int) (showKey % 100);
		if (percentile == 0 || keys.size() == 1) {
			//优先级百分位为0或只有一个，直接展示
			startShow(loadedAdapters.get(showKey) , showCallback);
		} else {

			List<AdapterBase> showKeys = new ArrayList<>();
			showKeys.add(loadedAdapters.get(showKey));
			for (int i = 1; i < keys.size(); i++) {
				int itemGroupPri = (int) (keys.get(i) / 100);
				percentile = (int) (keys.get(i) % 100);
				if (itemGroupPri == groupPri) {
					showKeys.add(loadedAdapters.get(keys.get(i)));
				} else {
					break;
				}
			}
			AdapterBase dauAdapter = showKeys.get(0);
			log("0 showPercent : " + dauAdapter.getShowNumPercent());
			if (showKeys.size() > 1) {
				for (int i = 1; i < showKeys.size(); i++) {
					log(i + " showPercent : " + showKeys.get(i).getShowNumPercent());
					if (showKeys.get(i).getShowNumPercent() < dauAdapter.getShowNumPercent()) {
						dauAdapter = showKeys.get(i);
					}
				}
			}
			log("show dauAdapter : " + dauAdapter.getAdPlatId());
			startShow(dauAdapter, showCallback);
		}
	}

	@Override
	protected AdapterBase newDAUAdsdapter(Class<?> adapterClass, AdPlatConfig adPlatConfig) {
		return null;
	}
	public Runnable RequestAdRunnable = new Runnable() {

		@Override
		public void run() {
			log("ReQuestAdRunnable");
			mHandler.removeCallbacks(DelayRequestAdRunnable);
			requestAdaptersByGroup(1);
		}
	};

	public Runnable DelayRequestAdRunnable = new Runnable() {

		@Override
		public void run() {
			log("DelayRequestAdRunnable isCompleteRequest : " + isCompleteRequest);
			if (!isLoaded() && isCompleteRequest) {
				requestAdaptersByGroup(1);
			}
		}
	};
	private Runnable TimeDownRunnable = new Runnable() {

		@Override
		public void run() {
			log("TimeDownRunnable group");
			checkRequestComplete(true);
		}
	};
	/**
	 * An adapter whose platform left the config is passed over. A loaded one becomes
	 * showingAdapter and leaves loadedAdapters; if that empties the map, failure is also reported.
	 * An unloaded one gets handle(0) and the next is tried.
	 */
	private void startShow( AdapterBase dauAdapter, ShowCallback showCallback) {
		if (!platIdAdapters.containsKey(dauAdapter.getAdPlatId())) {
			//如果当前展示的id   不存在 ，则展示下一个。
			showNext(dauAdapter, showCallback);
			return;
		}
		if (dauAdapter.isLoaded()) {
			this.showingAdapter = dauAdapter;
			showCallback.onAdSuccessShow();
			dauAdapter.startShowAd();
			if (loadedAdapters.containsValue(dauAdapter)) {
				loadedAdapters.remove(dauAdapter.getAdPriorityPercent());
			}
			log("startShow mLoadAdapters sizi : " + loadedAdapters.size());
			if (loadedAdapters.size() < 1) {
				showCallback.onAdFailedToShow("视频全部播放完");
				notifyReceiveAdFailed("视频全部播放完");
			}
		} else {
			log("startShow show next " );
			dauAdapter.handle(0);
			showNext(dauAdapter, showCallback);
		}
	}
	/**
	 * Reports failure when nothing remains; otherwise show() runs again on the remaining entries.
	 */
	private void showNext(AdapterBase dauAdapter, ShowCallback showCallback) {
		if (loadedAdapters.containsValue(dauAdapter)) {
			loadedAdapters.remove(dauAdapter.getAdPriorityPercent());
		}
		log("startShow mLoadAdapters sizi : " + loadedAdapters.size());
		if (loadedAdapters.size() < 1) {
			showCallback.onAdFailedToShow("视频全部播放完");
		} else {
			show(showCallback);
		}
	}

	public void close() {

	}
	public void resume() {
		if (showingAdapter != null) {
			showingAdapter.onResume();
		}
	}

	public void pause() {
		if (showingAdapter != null) {
			showingAdapter.onPause();
		}
	}

	public void onBackPressed() {
		if (showingAdapter != null) {
			showingAdapter.onBackPressed();
		}
	}
	public void onAdLoaded(AdapterBase adapter) {
		log(" onAdLoaded adapter " + adapter.getAdPriorityPercent());
		loadedAdapters.put(adapter.getAdPriorityPercent(), adapter);
		checkRequestComplete();
	}
	public void onAdFailedToLoad(AdapterBase adapter, String error) {
		log("onAdFailedToLoad adapter " + adapter);
		checkRequestComplete();
	}

	@Override
	protected void notifyReceiveAdFailed(String errorMsg) {

	}
	public void onAdStarted(AdapterBase adapter) {

	}
	/**
	 * Clearing it lets the next requestAdaptersByGroup start this adapter again and stops
	 * lifecycle forwarding to it.
	 */
	public void onAdClosed(AdapterBase adapter) {
		this.showingAdapter = null;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (showingAdapter != null) {
			showingAdapter.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public boolean isLoaded() {
		if (this.loadedAdapters != null && this.loadedAdapters.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The zero delay still defers the round to a later pass of the handler's Looper, after this
	 * call returns.
	 */
	@Override
	public void reportPlatformRequest() {
		super.reportPlatformRequest();

		log("reportPlatformRequest isCompleteRequest : " + isCompleteRequest);
		if (!isLoaded() && isCompleteRequest) {
			mHandler.removeCallbacks(DelayRequestAdRunnable);
			mHandler.postDelayed(DelayRequestAdRunnable, 0);
		}
	}

	public interface ShowCallback {
		public void onAdFailedToShow(String errorMsg);
		public void onAdSuccessShow();
	}

	private void log(String logString) {
		LogUtil.LogDByDebug(logTag + "---" + logString);
	}
}
