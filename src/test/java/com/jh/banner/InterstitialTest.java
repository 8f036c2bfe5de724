/*
 * Tests InterstitialController under Robolectric using zones built in code, the request_inters
 * default of the remote config manager as the cache switch, and the inherited inventory and events
 * list. Each test arranges cache mode and inventory, calls load, runs the main looper, then shows
 * and taps dialog views by tag, comparing events in order. tearDown puts request_inters back to
 * "0", so cache mode turned on by one test does not carry into the next.
 */
package com.jh.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.jh.config.AdPlatConfig;
import com.jh.config.InterAdzConfig;
import com.jh.manager.AdapterRegistry;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWRemoteConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends AdTestBase {

    @After
    public void tearDown() {
        cacheMode("0");
    }

    /**
     * Replaces the manager's default map with the single request_inters entry; the tests pass "1"
     * to run in cache mode and "0" to leave it.
     */
    private static void cacheMode(String requestInters) {
        DBTClient.getManager(HWRemoteConfigManager.class)
                .setDefaultMapValue(Collections.<String, Object>singletonMap("request_inters", requestInters));
    }

    /**
     * Clicks the view carrying the tag in the dialog shown last, then idles so the work the click
     * posts runs. It throws if no dialog has been shown or no view has that tag.
     */
    private static void tapDialog(String tag) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle();
    }

    /**
     * Each row is {platform id, priority, percent × 10}, and the ad id is 100000000 followed by
     * inters-<id>, matching the inventory keys the tests write. For example {688, 1, 5} gives
     * platform 688 in group 1 with percent 0.5 and ad id inters-688. skipOutTime 30 is the 30
     * seconds the time-out test waits across.
     */
    private static InterAdzConfig zone(int[][] platforms) {
        InterAdzConfig zone = new InterAdzConfig();
        zone.adzCode = "inters_test";
        zone.reqOutTime = 300;
        zone.skipOutTime = 30;
        zone.reqInterTime = 30;
        for (int[] platform : platforms) {
            AdPlatConfig plat = new AdPlatConfig();
            plat.platId = platform[0];
            plat.priority = platform[1];
            plat.percent = platform[2] / 10.0;
            plat.adIdVals = "100000000,inters-" + platform[0];
            zone.adPlatDistribConfigs.add(plat);
        }
        return zone;
    }

    @Test
    public void interstitialLoadsShowsReportsAndLoadsAgain() {
        // Uses the bundled INTERSTITIAL zone rather than one built by zone.
        InterstitialController inters = new InterstitialController(
                (InterAdzConfig) AdapterRegistry.getInstance().adzConfigs.get("INTERSTITIAL"), activity, recorder);
        inters.load();
        idle();
        // Without cache mode PpsInterstitialAdapter is ready at once and loads when shown.
        assertEquals("[received]", events.toString());
        inters.show();
        idle();
        // Showing the last loaded ad also tells, twice, that none is left.
        assertEquals("[received, failed, failed, shown]", events.toString());
        tapDialog("ad");
        assertEquals("clicked", events.get(4));
        // Closing adds a second clicked before closed, then received as the controller loads
        // again.
        tapDialog("close");
        assertEquals("[received, failed, failed, shown, clicked, clicked, closed, received]", events.toString());
    }

    @Test
    public void aGroupWithoutFillGivesWayToTheNext() throws Exception {
        cacheMode("1");
        // Only inters-710 has an ad, so group 1's platform 688 gets none and group 2's 710 gives
        // the one received.
        inventory("{\"inters-710\": [{\"title\": \"t\"}]}");
        InterstitialController inters = new InterstitialController(zone(new int[][] {{688, 1, 5}, {710, 2, 5}}), activity, recorder);
        inters.load();
        idle();
        assertEquals("[received]", events.toString());
        inters.show();
        idle();
        // The show reports shown first, followed by two failed.
        assertEquals("[received, shown, failed, failed]", events.toString());
    }

    @Test
    public void inCacheModeAPlatformWithoutFillIsAskedOncePerRoundAndNothingCloses() throws Exception {
        cacheMode("1");
        inventory("{}");
        InterstitialController inters = new InterstitialController(zone(new int[][] {{687, 1, 5}}), activity, recorder);
        inters.load();
        // The looper is stepped one task at a time, at most 50 tasks, instead of idled; a platform
        // that kept asking again would still have tasks queued and fail the isIdle check.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The round ended and the game heard of no close.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("[]", events.toString());
    }

    @Test
    public void withoutCacheAnImageThatFailsAtTheShowClosesTheAd() throws Exception {
        // The 688 ad names creatives/missing.png as its image. Loading still reports received
        // after 3 seconds, and the show must end in closed, which is awaited rather than idled.
        inventory("{\"inters-688\": [{\"title\": \"t\", \"image\": \"creatives/missing.png\"}]}");
        InterstitialController inters = new InterstitialController(zone(new int[][] {{688, 1, 5}}), activity, recorder);
        inters.load();
        idleFor(Duration.ofSeconds(3));
        assertEquals("[received]", events.toString());
        inters.show();
        awaitEvent("closed");
    }

    @Test
    public void aGroupThatDoesNotAnswerTimesOutAfterItsSkipTime() throws Exception {
        cacheMode("1");
        // With volley stopped, the image of the 688 ad never downloads.
        Field field = VolleySingleton.class.getDeclaredField("requestQueue");
        // requestQueue is a private field of the singleton, so it is reached by reflection and
        // stopped, which holds every request sent to it.
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(VolleySingleton.getInstance(activity));
        queue.stop();
        try {
            inventory("{\"inters-688\": [{\"title\": \"t\", \"image\": \"creatives/interstitial.png\"}], \"inters-710\": [{\"title\": \"t\"}]}");
            InterstitialController inters = new InterstitialController(zone(new int[][] {{688, 1, 5}, {710, 2, 5}}), activity, recorder);
            inters.load();
            idleFor(Duration.ofSeconds(29));
            // Nothing has been received at 29 seconds; by 31 the 30 second skip time has passed,
            // group 1 is given up and 710 in group 2 fills.
            assertEquals("[]", events.toString());
            idleFor(Duration.ofSeconds(2));
            assertEquals("[received]", events.toString());
        } finally {
            // The singleton queue outlives this test, so the held requests are cancelled and the
            // queue is restarted even when an assertion fails.
            queue.cancelAll(request -> true);
            queue.start();
        }
    }

    @Test
    public void showsGoToTheLowestGroupAndThenToThePlatformShownLeastForItsShare() {
        cacheMode("1");
        // Group 1 holds 687 at share 0.5 and 710 at 0.3, and group 2 holds 688. The first show
        // goes to 710 and, once its dialog is closed, the second to 687: both from the lowest
        // group, never 688.
        InterstitialController inters = new InterstitialController(zone(new int[][] {{687, 1, 5}, {710, 1, 3}, {688, 2, 5}}), activity, recorder);
        inters.load();
        idle();
        inters.show();
        idle();
        assertEquals(710, inters.showingAdapter.getAdPlatId());
        tapDialog("close");
        inters.show();
        idle();
        assertEquals(687, inters.showingAdapter.getAdPlatId());
    }
}
