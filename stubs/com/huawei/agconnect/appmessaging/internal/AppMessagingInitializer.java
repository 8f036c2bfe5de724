/*
 * Stand-in for AppGallery Connect App Messaging's initializer: it has the display manager follow
 * the app's activities, resumed and paused.
 */
package com.huawei.agconnect.appmessaging.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.appmessaging.display.AppMessagingDisplayManager;

public class AppMessagingInitializer {

    private static final AppMessagingInitializer instance = new AppMessagingInitializer();

    public static AppMessagingInitializer getInstance() {
        return instance;
    }

    public void initialize() {
        Application app = (Application) AGConnectInstance.getInstance().getContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                AppMessagingDisplayManager.getInstance().onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppMessagingDisplayManager.getInstance().onActivityPaused(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
