package com.weltaria.common.hms;

import android.support.annotation.Keep;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWCMManager;

/**
 * Receives push tokens and messages from the HMS push service; a new token is only logged, a
 * message is handed to the HWCMManager.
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
        DBTClient.getManager(HWCMManager.class).receiveMessageFromRemoteMessage(remoteMessage);
    }

}
