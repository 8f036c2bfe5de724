/*
 * Checks NativeAdController and SplashAdController against the inherited inventory and events
 * list. Native results come back through a listener that keeps the returned ads and records
 * received or failed, and splash tests hand a container and the inherited recorder to the
 * controller, then follow the events while the main looper runs.
 */
package com.jh.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.openalliance.ad.views.PPSNativeView;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.jh.adapters.NativeAdData;
import com.jh.adapters.PpsAdHelper;
import com.jh.adapters.PpsSplashAdapter;
import com.jh.config.NativeConfig;
import com.jh.config.SplashConfig;
import com.jh.listener.NativeAdsLoadListener;
import com.jh.manager.AdapterRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAndSplashTest extends AdTestBase {

    /**
     * Keeps every ad the listener receives, so a test can read the first one after received.
     */
    private final List<NativeAdData> nativeAds = new ArrayList<>();

    private final NativeAdsLoadListener nativeListener = new NativeAdsLoadListener() {
        public void onReceiveNativeAdFailed(String error) { events.add("failed"); }
        public void onReceiveNativeAdSuccess(List<NativeAdData> ads) { nativeAds.addAll(ads); events.add("received"); }
    };


    private NativeAdController nativeController() {
        return new NativeAdController((NativeConfig) AdapterRegistry.getInstance().adzConfigs.get("NATIVE"), activity, nativeListener);
    }

    @Test
    public void nativeAdComesWithItsViewsAndItsShowHoldsInterstitialsBack() throws Exception {
        Bundle meta = new Bundle();
        // ControlInsterAndBidAds is set in the manifest meta-data before the request; with it, a
        // shown native ad is expected to block interstitials until it is removed.
        meta.putBoolean("ControlInsterAndBidAds", true);
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        nativeController().requestAds(1);
        awaitEvent("received");
        NativeAdData ad = nativeAds.get(0);
        // The content map carries the ad's views and data by key: parent_view is the native view,
        // media_view a FrameLayout, company a fixed string.
        PPSNativeView parent = (PPSNativeView) ad.getContent().get("parent_view");
        assertTrue(ad.getContent().get("media_view") instanceof FrameLayout);
        assertEquals("huawei", ad.getContent().get("company"));

        // canShowInters is true before onShow, false while the native ad is shown, and true again
        // after onRemove.
        assertTrue(PpsAdHelper.getInstance().canShowInters());
        ad.onShow(parent);
        assertFalse(PpsAdHelper.getInstance().canShowInters());
        ad.onRemove(parent);
        assertTrue(PpsAdHelper.getInstance().canShowInters());
    }

    @Test
    public void aNativePlacementWithoutFillFails() throws Exception {
        // Only a native-other placement has an ad, so the request for this zone gets none and
        // fails once.
        inventory("{\"native-other\": [{\"title\": \"t\", \"image\": \"creatives/banner.png\"}]}");
        nativeController().requestAds(1);
        idle();
        assertEquals("[failed]", events.toString());
    }

    @Test
    public void anImageThatComesAfterTheTimeOutIsDropped() throws Exception {
        nativeController().requestAds(1);
        // The request times out within 61 seconds of looper time and fails. The real-time sleep
        // then gives a late image load room to finish, and the second idle must add no event for
        // it.
        idleFor(Duration.ofSeconds(61));
        assertEquals("[failed]", events.toString());
        Thread.sleep(500);
        idle();
        assertEquals("[failed]", events.toString());
    }

    private SplashAdController splash(FrameLayout container) {
        return new SplashAdController(container, (SplashConfig) AdapterRegistry.getInstance().adzConfigs.get("SPLASH"),
                activity, recorder);
    }

    @Test
    public void splashCoversItsContainerAndIsDismissedAsAClose() {
        // The splash view is added as the container's first child, and 5 seconds after it is shown
        // it closes by itself.
        FrameLayout container = new FrameLayout(activity);
        SplashAdController splash = splash(container);
        splash.show();
        idle();
        assertEquals("[received, shown]", events.toString());
        assertTrue(container.getChildAt(0) instanceof PPSSplashView);
        idleFor(Duration.ofSeconds(5));
        assertEquals("[received, shown, closed]", events.toString());
        // Coming back to the game after a shown splash counts as its click.
        splash.resume();
        assertEquals("[received, shown, closed, clicked, closed]", events.toString());
    }

    @Test
    public void aSplashAdapterFinishedBeforeItsAdArrivedStaysSilent() {
        SplashAdController splash = splash(new FrameLayout(activity));
        // A second adapter is built by hand for the zone's first platform, with the controller as
        // its listener. handle(0) starts a request and finish() ends the adapter before the looper
        // runs, so neither the ad's arrival nor onResume may reach the recorder.
        SplashConfig zone = (SplashConfig) AdapterRegistry.getInstance().adzConfigs.get("SPLASH");
        PpsSplashAdapter adapter = new PpsSplashAdapter(new FrameLayout(activity), activity, zone,
                zone.adPlatDistribConfigs.get(0), splash);
        adapter.handle(0);
        adapter.finish();
        idle();
        adapter.onResume();
        assertEquals("[]", events.toString());
    }
}
