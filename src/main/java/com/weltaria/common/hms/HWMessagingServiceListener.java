package com.weltaria.common.hms;

import android.support.annotation.Keep;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.weltaria.common.UserApp;

/**
 * Receives push tokens and messages from the HMS push service; both callbacks defer to the base
 * class, and a new token is only logged.
 */
@Keep
public class HWMessagingServiceListener extends HmsMessageService {

    private static final String TAG = "HWMessagingServiceListener";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        UserApp.LogD(TAG, "==token==" + token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

}
