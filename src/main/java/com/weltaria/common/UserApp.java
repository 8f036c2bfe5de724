/*
 * Static state ties the parts together: onCreate stores the one application instance that curApp
 * hands out, and the lifecycle callbacks keep topAct and the one-time in-app message start. The
 * start runs top to bottom, each manager taken from DBTClient, and the ad registry is filled from
 * the local config before the ad helper starts. The static helpers cover logging, toasts posted to
 * the main thread, the OS country and one shared preferences file.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huawei.agconnect.AGConnectInstance;
import com.jh.adapters.PpsAdHelper;
import com.jh.configmanager.DAUConfigFileManger;
import com.jh.manager.AdapterRegistry;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.managers.HWCMManager;
import com.weltaria.common.managers.HWIAMManager;
import com.weltaria.common.managers.HWRemoteConfigManager;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

import gson.config.bean.local.AdzConfig;

/**
 * The SDK's application and start: counts the launch, starts the managers and AppGallery
 * Connect, applies the remote config last fetched and fetches it anew, loads the ad config and
 * starts the ads, and follows the activities for the top activity, the online time and the push
 * intents of notifications; the in-app messages start with the first activity resumed.
 */
public class UserApp extends Application {

    private static final String TAG = "DBT-UserApp";
    private static final String SP_NAME = "dbt_user_app";

    /**
     * curApp returns null until onCreate sets this.
     */
    private static UserApp app;
    /**
     * The activity last resumed; it stays set through pause and stop and is cleared only when that
     * same activity is destroyed, so it may not be in front.
     */
    private static Activity topAct;
    private static boolean allowShowInter = true;
    /**
     * Makes the in-app message start in onActivityResumed run once for this application instance.
     */
    private boolean inAppMessagesStarted;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since getUserLauncherCount and the helpers below reach the
        // application through curApp.
        app = this;
        // Reads the stored count and writes it plus one, so the first start stores 1.
        setSharePrefParamIntValue(BaseActivityHelper.KEY_LAUNCHER_COUNT, BaseActivityHelper.getUserLauncherCount() + 1);
        DBTClient.getManager(HWAnalyticManager.class).initSDK(this);
        AGConnectInstance.initialize(this);
        HWRemoteConfigManager remoteConfig = DBTClient.getManager(HWRemoteConfigManager.class);
        remoteConfig.setDefaultValueFromXML(R.xml.remote_config_defaults);
        // The defaults are set first so the last fetched values applied here lay over them; the
        // fetch after passes no callback, so nothing here waits on it.
        remoteConfig.applyLastConfig();
        remoteConfig.fetchConfig(null);
        // The local ad config is parsed with Gson and put into the registry before the ad helper's
        // calls below.
        AdapterRegistry.getInstance().setAdzConfig(
                new Gson().fromJson(DAUConfigFileManger.getInstance().getConfigContant(this), AdzConfig.class));
        PpsAdHelper.getInstance().initApp(this);
        PpsAdHelper.getInstance().isInit(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                HWCMManager cmManager = DBTClient.getManager(HWCMManager.class);
                // Only a created activity's starting intent that the push manager accepts is
                // handed to it.
                if (cmManager.isValidHWCMIntent(activity.getIntent())) {
                    cmManager.receiveMessageFromIntent(activity.getIntent());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on every resume, so topAct follows the activity last brought to front.
                topAct = activity;
                // The in-app messages start once, with the game's activity on top.
                if (!inAppMessagesStarted) {
                    inAppMessagesStarted = true;
                    HWIAMManager inAppMessages = DBTClient.getManager(HWIAMManager.class);
                    inAppMessages.initSDK();
                    inAppMessages.setFetchNMessageEnable(true);
                    inAppMessages.setDisplayEnable(true);
                }
                // Every resume and pause of any activity goes to the online time agent, in pairs.
                DBTOnlineTimeAgent.instance().onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DBTOnlineTimeAgent.instance().onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is still the top one; a destroy after
                // another activity resumed leaves that newer one set.
                if (topAct == activity) {
                    topAct = null;
                }
            }
        });
    }

    public static Activity getTopAct() {
        return topAct;
    }

    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    public static boolean isShowLog() {
        // False before onCreate and for builds without the debuggable flag.
        return app != null && (app.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String getOsCountryCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static void showToast(String msg) {
        showToastInThread(app, msg, false);
    }

    public static void showToastInThread(final Context context, final String msg, final boolean longTime) {
        // Posted to the main looper so any thread may call it; the toast shows when the main
        // thread runs the task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every preference helper of this class and the launch count share this one private file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharePrefParamValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setSharePrefParamValue(Context context, String key, String value) {
        // apply writes to disk later; a read in this process after it already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public String getSharePrefParamValue(String key, String defValue) {
        return getSharePrefParamValue(this, key, defValue);
    }

    public void setSharePrefParamValue(String key, String value) {
        setSharePrefParamValue(this, key, value);
    }

    public boolean getSharePrefParamBooleanValue(String key, boolean defValue) {
        return prefs(this).getBoolean(key, defValue);
    }

    public void setSharePrefParamBooleanValue(String key, boolean value) {
        prefs(this).edit().putBoolean(key, value).apply();
    }

    public int getSharePrefParamIntValue(String key, int defValue) {
        return prefs(this).getInt(key, defValue);
    }

    public void setSharePrefParamIntValue(String key, int value) {
        prefs(this).edit().putInt(key, value).apply();
    }
}
