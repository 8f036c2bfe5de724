package com.jh.banner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.openalliance.ad.inter.AdInventory;
import com.jh.listener.AdListener2;
import com.jh.listener.InterstitialCallback;
import com.jh.listener.SplashCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the ad tests share: the game's activity, the ad stand-in's inventory, and the callbacks
 * they record in events.
 */
public abstract class AdTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final List<String> events = new ArrayList<>();
    protected Activity activity;

    /** Records the game's callbacks of a banner, an interstitial or a splash. */
    protected final Recorder recorder = new Recorder();

    /**
     * One object for all three listener kinds; a failure's error text is dropped and only "failed"
     * is recorded.
     */
    protected class Recorder implements AdListener2, InterstitialCallback, SplashCallback {
        public void onReceiveAdSuccess() { events.add("received"); }
        public void onReceiveAdFailed(String error) { events.add("failed"); }
        public void onShowAd() { events.add("shown"); }
        public void onClickAd() { events.add("clicked"); }
        public void onCloseAd() { events.add("closed"); }
    }

    @Before
    public void startGame() {
        // A default inventory, set before the activity starts; inventory() replaces it for one
        // test.
        System.setProperty(AdInventory.SETTING, "stubs/data/pps-inventory.json");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void clearInventory() {
        System.clearProperty(AdInventory.SETTING);
    }

    /** An inventory of the given placements, with the stand-in's creatives. */
    protected void inventory(String json) throws Exception {
        // newFile throws if the file exists, so inventory() can be called once per test.
        File file = folder.newFile("inventory.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        File creatives = new File(folder.getRoot(), "creatives");
        creatives.mkdirs();
        for (String png : new String[] {"banner.png", "interstitial.png"}) {
            // Copied beside the inventory from a path relative to the working directory.
            Files.copy(Paths.get("stubs/data/creatives", png), new File(creatives, png).toPath());
        }
        // Set only once the creatives are in place.
        System.setProperty(AdInventory.SETTING, file.getPath());
    }

    /** Runs the main looper until the event came, while volley downloads on its own threads. */
    protected void awaitEvent(String event) throws InterruptedException {
        // At most 200 rounds, about 4 s of sleep; idle() runs due tasks but never moves the clock.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
