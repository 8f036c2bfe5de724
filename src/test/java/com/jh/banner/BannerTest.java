package com.jh.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.huawei.openalliance.ad.inter.AdInventory;
import com.huawei.openalliance.ad.views.PPSBannerView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.jh.adapters.PpsAdHelper;
import com.jh.config.AdConfig;
import com.jh.listener.AdListener2;
import com.jh.manager.AdapterRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private BannerAd banner;

    private final AdListener2 listener = new AdListener2() {
        public void onReceiveAdSuccess() { events.add("received"); }
        public void onReceiveAdFailed(String error) { events.add("failed"); }
        public void onShowAd() { events.add("shown"); }
        public void onClickAd() { events.add("clicked"); }
        public void onCloseAd() { events.add("closed"); }
    };

    @Before
    public void setUp() {
        System.setProperty(AdInventory.SETTING, "stubs/data/pps-inventory.json");
        PpsAdHelper.getInstance().setBannerCloseTime(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new BannerAd((AdConfig) AdapterRegistry.getInstance().adzConfigs.get("BANNER"), activity, listener);
    }

    @After
    public void tearDown() {
        banner.destroy();
        System.clearProperty(AdInventory.SETTING);
    }

    /** An inventory of the given placements, with the stand-in's creatives. */
    static void inventory(TemporaryFolder folder, String json) throws Exception {
        File file = folder.newFile("inventory.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        File creatives = new File(folder.getRoot(), "creatives");
        creatives.mkdirs();
        for (String png : new String[] {"banner.png", "interstitial.png"}) {
            Files.copy(Paths.get("stubs/data/creatives", png), new File(creatives, png).toPath());
        }
        System.setProperty(AdInventory.SETTING, file.getPath());
    }

    /** Runs the main looper until the event came, while volley downloads on its own threads. */
    static void awaitEvent(List<String> events, String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    private static long scheduledDelay(BannerAd banner) {
        ScheduledFuture<?> next = (ScheduledFuture<?>) ((ScheduledThreadPoolExecutor) banner.scheduler).getQueue().peek();
        return next.getDelay(TimeUnit.MILLISECONDS);
    }

    @Test
    public void bannerShowsTheFirstPlatformAndHoldsBack30SecondsAfterItsClose() {
        banner.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[received, shown]", events.toString());
        PPSBannerView view = (PPSBannerView) banner.getAdView().getChildAt(0);
        assertTrue(scheduledDelay(banner) > 3_590_000);

        view.findViewWithTag("close").performClick();
        assertEquals("closed", events.get(2));
        banner.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed", events.get(3));
        assertFalse(PpsAdHelper.getInstance().canShowBanner(System.currentTimeMillis() + 29_000));
        assertTrue(PpsAdHelper.getInstance().canShowBanner(System.currentTimeMillis() + 30_001));
    }

    @Test
    public void aPlatformWithoutFillGivesWayToTheNextWithItsCloseButton() throws Exception {
        inventory(folder, "{\"banner-688\": [{\"title\": \"t\", \"description\": \"d\", \"label\": \"Ad\","
                + " \"image\": \"creatives/banner.png\"}]}");
        Bundle meta = new Bundle();
        meta.putBoolean("ShowBannerCloseButton", true);
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        banner.show();
        awaitEvent(events, "shown");
        assertEquals("[received, shown]", events.toString());
        assertTrue(banner.getAdView().getChildAt(0) instanceof PPSNativeView);
        Button close = (Button) banner.getAdView().getChildAt(1);

        close.performClick();
        assertEquals(View.GONE, banner.getAdView().getVisibility());
        assertEquals("closed", events.get(2));
    }

    @Test
    public void withoutFillTheBannerRefreshesAfterTheFailTimeAndPauseStopsIt() throws Exception {
        inventory(folder, "{}");
        banner.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed]", events.toString());
        // PpsNativeBanner, the last platform tried, asks again after 30 seconds.
        long delay = scheduledDelay(banner);
        assertTrue(delay > 29_000 && delay <= 30_000);

        banner.pause();
        assertTrue(banner.scheduler.isShutdown());
        banner.resume();
        delay = scheduledDelay(banner);
        assertTrue(delay > 4_000 && delay <= 5_000);
        banner.task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed, failed]", events.toString());
    }
}
