/*
 * Checks that events and user data reach the app's HiAnalytics instance, read back from its
 * recorded events. It covers an SDK event sent through BaseActivityHelper and a user id and
 * profile value set through HWAnalyticManager. It also covers a map event whose values are copied
 * into the event's Bundle by type.
 */
package com.weltaria.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWAnalyticManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static HiAnalyticsInstance.Event lastEvent() {
        // The newest event is the last in the recorded list.
        List<HiAnalyticsInstance.Event> events = HiAnalytics.getInstance(UserApp.curApp()).getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void sdkEventsAndUserDataReachAnalytics() {
        BaseActivityHelper.onEvent("VideoTimeOut", "687");
        assertEquals("VideoTimeOut", lastEvent().name);
        // A single value is sent under the key "value".
        assertEquals("687", lastEvent().params.getString("value"));

        HWAnalyticManager manager = DBTClient.getManager(HWAnalyticManager.class);
        manager.setUserId(UserApp.curApp(), "player-1");
        manager.setUserProfile(UserApp.curApp(), "level", "12");
        HiAnalyticsInstance analytics = HiAnalytics.getInstance(UserApp.curApp());
        assertEquals("player-1", analytics.getUserId());
        assertEquals("12", analytics.getUserProfile().get("level"));
    }

    @Test
    public void mapValuesKeepTheirTypeAndLoseOneLeadingUnderscore() {
        Map<String, Object> map = new HashMap<>();
        map.put("count", 3);
        map.put("time", 4L);
        map.put("score", 1.5d);
        map.put("ratio", 0.25f);
        map.put("won", true);
        map.put("_name", "k");
        map.put("__under", "u");
        map.put("list", java.util.Arrays.asList(1, 2));
        map.put("missing", null);
        DBTClient.getManager(HWAnalyticManager.class).onEvent(UserApp.curApp(), "level_end", map);

        Bundle params = lastEvent().params;
        assertEquals(3, params.get("count"));
        assertEquals(4L, params.get("time"));
        assertEquals(1.5d, params.get("score"));
        assertEquals(0.25f, params.get("ratio"));
        assertEquals(true, params.get("won"));
        // Exactly one leading underscore is cut from a key: "_name" becomes "name", and "__under"
        // becomes "_under".
        assertEquals("k", params.get("name"));
        assertFalse(params.containsKey("_name"));
        assertEquals("u", params.get("_under"));
        // A list is not put by type; it arrives as its toString, "[1, 2]".
        assertEquals("[1, 2]", params.get("list"));
        // A null value is dropped, so the nine map entries give eight keys.
        assertFalse(params.containsKey("missing"));
        assertTrue(params.size() == 8);
    }
}
