/*
 * Exercises BannerAd under Robolectric against the inherited inventory, recorder and events list.
 * Each test shows a banner, moves the main looper on with idle or idleFor, and compares the
 * recorded events in order. The banner's next refresh is read straight from its scheduler queue,
 * so the tests rely on that executor being a ScheduledThreadPoolExecutor whose queue head is the
 * next run. setUp resets the close time held by the shared helper before each banner is built, and
 * tearDown destroys the banner after every test, including failed ones.
 */
package com.jh.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.huawei.openalliance.ad.views.PPSBannerView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.jh.adapters.PpsAdHelper;
import com.jh.config.AdConfig;
import com.jh.manager.AdapterRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AdTestBase {

    private BannerAd banner;

    @Before
    public void setUp() {
        // The helper is a singleton that outlives a test, so its banner close time is reset before
        // the banner exists; otherwise a close recorded elsewhere could affect whether this
        // banner's first show is allowed.
        PpsAdHelper.getInstance().setBannerCloseTime(0);
        banner = new BannerAd((AdConfig) AdapterRegistry.getInstance().adzConfigs.get("BANNER"), activity, recorder);
    }

    @After
    public void tearDown() {
        banner.destroy();
    }

    /**
     * A ScheduledThreadPoolExecutor keeps its queue ordered by remaining delay, so peek gives the
     * soonest run. The cast fails for any other executor type, and an empty queue makes peek
     * return null, so this may only be called while a run is scheduled.
     */
    private static long scheduledDelay(BannerAd banner) {
        ScheduledFuture<?> next = (ScheduledFuture<?>) ((ScheduledThreadPoolExecutor) banner.scheduler).getQueue().peek();
        return next.getDelay(TimeUnit.MILLISECONDS);
    }

    @Test
    public void bannerShowsTheFirstPlatformAndHoldsBack30SecondsAfterItsClose() {
        banner.show();
        idle();
        assertEquals("[received, shown]", events.toString());
        PPSBannerView view = (PPSBannerView) banner.getAdView().getChildAt(0);
        // More than 3,590,000 ms (59 min 50 s) remain before the scheduler's next run, so the
        // reload seen after 61 seconds below cannot come from the banner's task.
        assertTrue(scheduledDelay(banner) > 3_590_000);
        // The view loads again by itself after a minute and stays the banner's one ad.
        idleFor(Duration.ofSeconds(61));
        assertEquals("[received, shown, received, shown]", events.toString());
        assertEquals(1, banner.getAdView().getChildCount());
        assertEquals(view, banner.getAdView().getChildAt(0));

        // The close button is found by its tag in the view, and its click must be the fifth
        // recorded event, at index 4.
        view.findViewWithTag("close").performClick();
        assertEquals("closed", events.get(4));
        // Showing again straight after the close is refused and recorded as failed, at index 5.
        banner.show();
        idle();
        assertEquals("failed", events.get(5));
        // The hold-back is probed at future times: 29,000 ms from now still falls inside the 30
        // second window, and 30,001 ms is past it.
        assertFalse(PpsAdHelper.getInstance().canShowBanner(System.currentTimeMillis() + 29_000));
        assertTrue(PpsAdHelper.getInstance().canShowBanner(System.currentTimeMillis() + 30_001));
    }

    /**
     * With the land qualifier, the same 61 seconds must give two received and shown pairs while
     * the container keeps a single child.
     */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheBannerReloadsItselfInItsContainer() {
        banner.show();
        idleFor(Duration.ofSeconds(61));
        assertEquals("[received, shown, received, shown]", events.toString());
        assertEquals(1, banner.getAdView().getChildCount());
    }

    @Test
    public void aPlatformWithoutFillGivesWayToTheNextWithItsCloseButton() throws Exception {
        // Only the banner-688 placement has an ad, so platforms that ask under other keys get no
        // fill.
        inventory("{\"banner-688\": [{\"title\": \"t\", \"description\": \"d\", \"label\": \"Ad\","
                + " \"image\": \"creatives/banner.png\"}]}");
        Bundle meta = new Bundle();
        // The close button is switched on through the app's manifest meta-data, placed on the
        // shadow package info before the banner is shown.
        meta.putBoolean("ShowBannerCloseButton", true);
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        banner.show();
        awaitEvent("shown");
        assertEquals("[received, shown]", events.toString());
        // The refresh task is run directly instead of waiting out its delay, and the list is
        // emptied after it so the next awaited shown belongs to this refresh.
        banner.task.run();
        events.clear();
        awaitEvent("shown");
        // The refreshed container holds the native view first and the close button second, which
        // is why child 1 is cast to Button.
        assertEquals(2, banner.getAdView().getChildCount());
        assertTrue(banner.getAdView().getChildAt(0) instanceof PPSNativeView);
        Button close = (Button) banner.getAdView().getChildAt(1);

        // The click hides the whole container with GONE rather than removing it, and closed must
        // be the latest event.
        close.performClick();
        assertEquals(View.GONE, banner.getAdView().getVisibility());
        assertEquals("closed", events.get(events.size() - 1));
    }

    @Test
    public void withoutFillTheBannerRefreshesAfterTheFailTimeAndPauseStopsIt() throws Exception {
        // An empty inventory leaves every platform without fill, so one failed is recorded.
        inventory("{}");
        banner.show();
        idle();
        assertEquals("[failed]", events.toString());
        // PpsNativeBanner, the last platform tried, asks again after 30 seconds.
        long delay = scheduledDelay(banner);
        // The delay is checked as the window (29,000, 30,000] ms, since a little time passes
        // between scheduling and reading it.
        assertTrue(delay > 29_000 && delay <= 30_000);

        // Pausing shuts the scheduler down; after resume a run is scheduled again, within 5
        // seconds rather than the 30 second fail time.
        banner.pause();
        assertTrue(banner.scheduler.isShutdown());
        banner.resume();
        delay = scheduledDelay(banner);
        assertTrue(delay > 4_000 && delay <= 5_000);
        // Running the task at once retries the show, and with still no fill a second failed is
        // added.
        banner.task.run();
        idle();
        assertEquals("[failed, failed]", events.toString());
    }
}
