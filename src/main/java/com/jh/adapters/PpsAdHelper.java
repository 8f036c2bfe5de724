/*
 * Holds shared state and policy for the HiAd-based ad adapters as one lazily created singleton.
 * initApp checks whether the splash placement lists the PpsSplashAdapter platform and registers a
 * broadcast receiver. It also binds a service and schedules a delayed close callback for the
 * external splash. Banner adapters consult and set a close-time cool-down, and interstitial checks
 * read a native-ad-showing flag. isInit opens the preferences that back the protocol-consent flag.
 * getInterShowType combines two online config values, stored play time and a remembered last
 * non-zero value to choose an interstitial display type.
 */
package com.jh.adapters;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.openalliance.ad.inter.HiAd;
import com.jh.config.AdPlatConfig;
import com.jh.config.AdPlatConfig2;
import com.jh.config.AdzConfig2;
import com.jh.manager.AdapterRegistry;
import com.jh.utils.LogUtil;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.StringUtil;
import com.weltaria.game.GameActHelper;

import java.util.List;
import java.util.Map;

public class PpsAdHelper extends AdHelperBase {
	
	/**
	 * Milliseconds after a recorded banner close during which canShowBanner refuses. Example:
	 * close at 100000 and asking at 125000 gives 25000, not above 30000, so false; at 130001 it is
	 * true. With the initial close time of 0, any current epoch time passes.
	 */
	private static long BANNER_UPDATE_TIME = 30000; //30秒之内不显示banner

	private static PpsAdHelper instance = null;
	protected boolean IS_TEST = false;
    public  boolean isShowPortocol = false;

    private long mBannerCloseTime = 0;
	private boolean isNativeAdShow = false;
	//是否开启开屏
	private boolean isSplashOpen = false;

	private SplashCloseListener mEXSplashListener;

	/**
	 * Double-checked creation, so every caller shares one instance and the fields below act as
	 * global ad state.
	 */
	public static PpsAdHelper getInstance(){
		if(instance == null){
			synchronized (PpsAdHelper.class) {
				if(instance == null){
					instance = new PpsAdHelper();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void initApp(Application app) {
		// The splash check reads AdapterRegistry configs, so they must already be loaded here, or
		// isSplashOpen stays false.
		super.initApp(app);

		setIsEXSplashAd(app);
		registerReceiver(app);
		bindService(app);
		// The listener is read when the callback runs, so one set within 5 seconds of init still
		// receives onCloseAd.
		setCloseEXSplashTime(5);
	}

	private SharedPreferences mPreferences;

	/**
	 * Opens the "PpsAd" preferences and turns on SDK logging on the first call only, enables user
	 * info on every call, and always returns true. Until it runs, setIsAgreeProtocl does nothing
	 * and getIsAgreeProtocol returns false.
	 */
	public boolean isInit(Context context){

		if(mPreferences == null){
			mPreferences = context.getSharedPreferences("PpsAd", Context.MODE_PRIVATE);

			HiAd.getInstance(context).initLog(true, Log.INFO);
		}
			
		HiAd.getInstance(context).enableUserInfo(true);


		return true;
	}

    //是否同意协议
	private static final String PROTOCOL = "protocl";

    public void setIsAgreeProtocl(boolean isAgree){
		if(mPreferences!=null){
			// commit writes synchronously, so a following read sees the new value.
			mPreferences.edit().putBoolean(PROTOCOL,isAgree).commit();
		}
	}

    public boolean getIsAgreeProtocol(){
		if(mPreferences!=null){
			return mPreferences.getBoolean(PROTOCOL,false);
		}
		return false;
	}

	public boolean canShowBanner(long time){
		LogUtil.LogDByDebug("canShowBanner time : "+time);
		LogUtil.LogDByDebug("canShowBanner mBannerCloseTime : "+mBannerCloseTime);
		if((time-mBannerCloseTime) > BANNER_UPDATE_TIME){
			return true;
		}
		return false;
	}

	public void setBannerCloseTime(long time){
    	this.mBannerCloseTime = time;
	}

	public void setNativeAdShow(boolean isShow){
    	this.isNativeAdShow = isShow;
	}

    /**
     * Interstitials are blocked only when the game's control switch is on and a native ad is
     * marked as showing.
     */
    public boolean canShowInters() {
		if(GameActHelper.isControlInsterAndBidAds()){
			if(isNativeAdShow){
				return false;
			}
		}
		return true;
    }
    
	/**
	 * Scans the SPLASH placement's platform list and sets isSplashOpen at the first entry whose
	 * platId equals PpsSplashAdapter.ADPLAT_ID. A missing map, entry or list leaves it false.
	 */
	private void setIsEXSplashAd(Context mContext){

		LogUtil.LogDByDebug("setIsEXSplashAd  ");
		Map<String, AdzConfig2> adzConfigs = AdapterRegistry.getInstance().adzConfigs;
		if (adzConfigs == null){
			return;
		}

		AdPlatConfig2 splashConfig =(AdPlatConfig2) adzConfigs.get("SPLASH");
		if(splashConfig instanceof AdPlatConfig2 && splashConfig != null){
			List<AdPlatConfig>  list = splashConfig.adPlatDistribConfigs;
			if(list == null || list.size() < 1){
				return;
			}
			for(int i = 0; i < list.size(); i++){
				AdPlatConfig config = list.get(i);
				if(config.platId == PpsSplashAdapter.ADPLAT_ID){
					LogUtil.LogDByDebug("config.platId :  "+config.platId);
					getInstance().isSplashOpen = true;
					break;
				}
			}
		}
	}

	/**
	 * Inverse of isSplashOpen: true when the splash platform was not found in the config.
	 */
	public boolean isEXSplashAd(){
		return !getInstance().isSplashOpen;
	}

	/**
	 * Registered on the Application, so it keeps receiving for the process's lifetime; each
	 * EXSPLASH_DISPLAYED broadcast schedules another close callback 3 seconds later.
	 */
	private void registerReceiver(Application app){
		LogUtil.LogDByDebug("registerReceiver ");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.huawei.hms.ads.EXSPLASH_DISPLAYED");
		// 创建一个广播接收器的对象
		BroadcastReceiver receiver = new ExSplashReceiver();
		// 以编程的形式把广播注册
		app.registerReceiver(receiver, filter);
	}

	private void setCloseEXSplashTime(int time){
		LogUtil.LogDByDebug("setCloseEXSplashTime time : "+time);
		// Posting to the main looper makes onCloseAd run on the UI thread. Every call queues its
		// own callback, so the listener can fire once for the initial 5-second delay and again
		// after each broadcast.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				LogUtil.LogDByDebug("setCloseEXSplashTime lister : "+String.valueOf(getInstance().mEXSplashListener));
				if(getInstance().mEXSplashListener != null){
					getInstance().mEXSplashListener.onCloseAd();
				}
			}
		},time * 1000);
	}

	public interface SplashCloseListener{
		public void onCloseAd();
	}

	private class ExSplashReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			LogUtil.LogDByDebug("ExSplashReceiver  onReceive ");
			if(null == intent) {
				return;
			}

			if(intent.getAction().equals("com.huawei.hms.ads.EXSPLASH_DISPLAYED")){
				LogUtil.LogDByDebug("onReceive EXSPLASH_DISPLAYED ");
				setCloseEXSplashTime(3);
			}

		}
	}

	private boolean bindService(Context context) {

		// Binds with BIND_AUTO_CREATE to the named action inside the given package; the result is
		// false when no such service resolves. The connection object is not kept.
		SplashServiceConnection conn = new SplashServiceConnection(context);
		Intent intent = new Intent("com.huawei.hms.ads.EXSPLASH_SERVICE");
		intent.setPackage("com.huawei.hwid");
		boolean result = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		LogUtil.LogDByDebug("bindService result: : "+result);
		return result;
	}

	public void setEXSplashListener(SplashCloseListener listener){
		mEXSplashListener = listener;
	}

	private static final String  KEY_CHANGED_ONCE = "key_changed_onece";

	//获取插屏展示类型
	public int getInterShowType(Context context){

		// When clickareaswitchtime is positive it is read as minutes against play time. Example: 5
		// gives 300, and a play time of 120 returns type 0 before the other config is consulted.
		int time = StringUtil.toInt(BaseActivityHelper.getOnlineConfigParams(context,"clickareaswitchtime"),0);
		LogUtil.LogDByDebug(" getInterShowType  time: "+time);

		if(time > 0){
			if(getPlayTime() < time * 60){
				return 0;
			}
		}

		int type = StringUtil.toInt(BaseActivityHelper.getOnlineConfigParams(context,"interclickarea"),0);
		LogUtil.LogDByDebug(" getInterShowType  type: "+type);

		// Remembers the last non-zero type. If the online value later drops to 0, the stored one
		// is returned; for example, stored 2 with online 0 yields 2, and any non-zero online value
		// overwrites the store.
		int oldType = StringUtil.toInt(UserApp.curApp().getSharePrefParamValue(KEY_CHANGED_ONCE,null),0);
		if(type == 0 && oldType != 0){
			return oldType;
		}else if(type != 0){
			UserApp.curApp().setSharePrefParamValue(KEY_CHANGED_ONCE,Integer.toString(type));
		}
		return type;
	}

	private int getPlayTime(){
		int liveTime = 0;
			try{
				// Any parse failure, such as a null or non-numeric value, leaves 0, which makes
				// the switch-time gate above return 0 whenever it is enabled.
				liveTime = Integer.parseInt(DBTOnlineTimeAgent.instance().getLiveTimeSp());
			}catch (Exception e){
				LogUtil.LogDByDebug(" e : "+e.getMessage());
			}
		LogUtil.LogDByDebug(" playtime : "+liveTime);
			return liveTime;
	}
}
