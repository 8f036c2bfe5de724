/*
 * Analytics: started with initSDK, then a user id, profile properties and named events with a
 * value map; DBTClient builds its implementation.
 */
package com.weltaria.common.managers;

import android.content.Context;

import java.util.Map;

public interface HWAnalyticManager {

    void initSDK(Context cx);

    void setLogDebug(boolean enable);

    void setUserId(Context cx, String id);

    void setUserProfile(Context cx, String name, String value);

    void onEvent(Context act, String eventName, Map<String, Object> map);
}
