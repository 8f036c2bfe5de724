/*
 * Connects to AGConnect in-app messaging: initSDK registers this object as the click, display,
 * error and dismiss listener, and each of those callbacks only writes a debug log. When logging is
 * on, initSDK also requests the device AAID asynchronously, logs it once the task succeeds, and
 * calls setForceFetch on the messaging singleton. The two setters pass their flags straight to
 * that singleton.
 */
package com.weltaria.third.manager;

import android.support.annotation.Keep;

import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnClickListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDismissListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDisplayListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnErrorListener;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.HWIAMManager;

@Keep
public class HWIAMManagerImp implements AGConnectAppMessagingOnClickListener,
        AGConnectAppMessagingOnDismissListener, AGConnectAppMessagingOnDisplayListener,
        AGConnectAppMessagingOnErrorListener, HWIAMManager {


    @Override
    public void initSDK() {

        // Debug-only steps: the AAID is logged from the success listener after the task completes,
        // and nothing happens on failure.
        if (UserApp.isShowLog()) {
            HmsInstanceId.getInstance(UserApp.getTopAct()).getAAID().addOnSuccessListener(new OnSuccessListener<AAIDResult>() {
                @Override
                public void onSuccess(AAIDResult aaidResult) {
                    logAaid(aaidResult);
                }

                public void logAaid(AAIDResult aaidResult) {
                    String aaid = aaidResult.getId();
                    UserApp.LogD("DBT-HWIAMManager", "AAID==" + aaid);
                }
            });
            AGConnectAppMessaging.getInstance().setForceFetch();
        }

        // Listener registration happens on every initSDK call, whether or not logging is on.
        AGConnectAppMessaging.getInstance().addOnClickListener(this);
        AGConnectAppMessaging.getInstance().addOnDisplayListener(this);
        AGConnectAppMessaging.getInstance().addOnErrorListener(this);
        AGConnectAppMessaging.getInstance().addOnDismissListener(this);
    }

    @Override
    public void setFetchNMessageEnable(Boolean enabled) {
        AGConnectAppMessaging.getInstance().setFetchMessageEnable(enabled);
    }

    @Override
    public void setDisplayEnable(Boolean enabled) {
        AGConnectAppMessaging.getInstance().setDisplayEnable(enabled);
    }

    /**
     * All four callbacks only log their event name; the message and dismiss type are not read.
     */
    @Override
    public void onMessageClick(AppMessage message) {
        UserApp.LogD("DBT-HWIAMManager", "onMessageClick");
    }

    @Override
    public void onMessageDismiss(AppMessage message, AGConnectAppMessagingCallback.DismissType type) {
        UserApp.LogD("DBT-HWIAMManager", "onMessageDismiss");
    }

    @Override
    public void onMessageDisplay(AppMessage message) {
        UserApp.LogD("DBT-HWIAMManager", "onMessageDisplay");
    }

    @Override
    public void onMessageError(AppMessage message) {
        UserApp.LogD("DBT-HWIAMManager", "onMessageError");
    }

}
