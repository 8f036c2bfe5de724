/*
 * Stand-in for Huawei's HiAnalytics instance: keeps the events, the user id and the user
 * profile it is given, in order, for a run to read back.
 */
package com.huawei.hms.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiAnalyticsInstance {

    /** An event as it was reported. */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> userProfile = new HashMap<>();
    private String userId;

    public synchronized void onEvent(String eventName, Bundle params) {
        events.add(new Event(eventName, new Bundle(params)));
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setUserProfile(String name, String value) {
        userProfile.put(name, value);
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, String> getUserProfile() {
        return new HashMap<>(userProfile);
    }
}
