/*
 * Tests VideoController through a VideoAdListener and a lone PpsRewardVideoAdapter through a
 * VideoAdapterListener, both writing to the inherited events list. The adapter is built for
 * platform 687 with a chosen fail cap and request interval, and handle(0) asks it to load; the
 * tests then give each request a second of looper time before reading the events.
 */
package com.jh.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.huawei.openalliance.ad.inter.AdInventory;
import com.jh.adapters.AbstractVideoAdapter;
import com.jh.adapters.PpsRewardVideoAdapter;
import com.jh.config.AdPlatConfig;
import com.jh.config.PlatformConfig;
import com.jh.listener.VideoAdListener;
import com.jh.listener.VideoAdapterListener;
import com.jh.manager.AdapterRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AdTestBase {

    private final VideoAdListener listener = new VideoAdListener() {
        public void onVideoAdLoaded() { events.add("loaded"); }
        public void onVideoAdFailedToLoad(String error) { events.add("failed"); }
        public void onVideoStarted() { events.add("started"); }
        public void onVideoCompleted() { events.add("completed"); }
        public void onVideoAdClosed() { events.add("closed"); }
        public void onVideoRewarded(String error) { events.add("rewarded"); }
    };

    /** Records what an adapter tells its controller. */
    private final VideoAdapterListener adapterListener = new VideoAdapterListener() {
        public void onVideoAdLoaded(AbstractVideoAdapter adapter) { events.add("loaded"); }
        public void onVideoAdFailedToLoad(AbstractVideoAdapter adapter, String error) { events.add("failed"); }
        public void onVideoStarted(AbstractVideoAdapter adapter) { }
        public void onVideoCompleted(AbstractVideoAdapter adapter) { }
        public void onVideoAdClosed(AbstractVideoAdapter adapter) { }
        public void onVideoRewarded(AbstractVideoAdapter adapter, String error) { }
    };

    /**
     * Overloads the inherited idleFor with a whole number of seconds.
     */
    private static void idleFor(int seconds) {
        idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * maxReqFailTimes caps the failed loads and reqInter spaces requests, in seconds, as the 1100
     * ms sleep against a value of 1 shows. The zone is the bundled VIDEO config.
     */
    private PpsRewardVideoAdapter adapter(double maxReqFailTimes, double reqInter) {
        AdPlatConfig plat = new AdPlatConfig();
        plat.platId = 687;
        plat.adIdVals = "100000000,video-687";
        plat.maxReqFailTimes = maxReqFailTimes;
        plat.reqInter = reqInter;
        return new PpsRewardVideoAdapter(activity, AdapterRegistry.getInstance().adzConfigs.get("VIDEO"), plat, adapterListener);
    }

    @Test
    public void videoLoadsPlaysRewardsClosesAndLoadsAgain() {
        PlatformConfig zone = AdapterRegistry.getInstance().adzConfigs.get("VIDEO");
        VideoController video = new VideoController(zone, activity, listener);
        // Both controllers share the zone and the listener, so their events land in one list.
        VideoController second = new VideoController(zone, activity, listener);
        video.load();
        idleFor(1);
        assertEquals("[loaded]", events.toString());
        // One load at a time: a second video is not loaded until the first is closed.
        second.load();
        idleFor(1);
        assertFalse(second.isLoaded());

        video.show();
        idleFor(1);
        // The show adds started, then two failed, before the video ends.
        assertEquals("[loaded, started, failed, failed]", events.toString());
        // 15 seconds of looper time let the video run to its end before the close is tapped;
        // closed then follows completed and rewarded, and a new loaded comes as the controller
        // loads again.
        idleFor(15);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        idleFor(1);
        assertEquals("[loaded, started, failed, failed, completed, rewarded, closed, loaded]", events.toString());
    }

    @Test
    public void afterMaxReqFailTimesFailuresTheAdapterStopsAsking() throws Exception {
        inventory("{}");
        PpsRewardVideoAdapter video = adapter(1, 0);
        // Three requests, each given one second to fail before the next, against a cap of 1.
        for (int i = 0; i < 3; i++) {
            video.handle(0);
            idleFor(1);
        }
        // One more try is allowed when the count reaches the cap, none after it.
        assertEquals("[failed, failed]", events.toString());
    }

    @Test
    public void requestsWithinTheRequestIntervalAreRefused() throws Exception {
        inventory("{}");
        PpsRewardVideoAdapter video = adapter(0, 1);
        video.handle(0);
        idleFor(1);
        // With reqInter 1, this second request inside the same second is refused without any
        // event, so only one failed is recorded.
        video.handle(0);
        idleFor(1);
        assertEquals("[failed]", events.toString());
        Thread.sleep(1100);
        // After the interval the failed load does not hold the next one back.
        System.setProperty(AdInventory.SETTING, "stubs/data/pps-inventory.json");
        video.handle(0);
        idleFor(1);
        assertEquals("[failed, loaded]", events.toString());
    }

    @Test
    public void aResultAfterTheTimeOutIsDropped() {
        PpsRewardVideoAdapter video = adapter(0, 0);
        // A request time-out of 0 expires before the result arrives, so the load reports nothing
        // and is not counted as a success.
        video.setReqOutTime(0);
        video.handle(0);
        idleFor(1);
        assertEquals("[]", events.toString());
        assertFalse(video.getStateSuccess());
    }
}
