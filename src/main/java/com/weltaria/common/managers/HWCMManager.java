/*
 * Push messages: checks whether an intent carries one, and reads it from intents or remote
 * messages.
 */
package com.weltaria.common.managers;

import android.content.Intent;

public interface HWCMManager {

    void receiveMessageFromIntent(Intent intent);

    void receiveMessageFromRemoteMessage(Object msg);

    boolean isValidHWCMIntent(Intent intent);
}
