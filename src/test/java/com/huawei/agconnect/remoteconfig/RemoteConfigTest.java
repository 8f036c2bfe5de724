/*
 * Tests the remote config manager against an answer file that Backend.SETTING points at. It covers
 * fetched parameters replacing the app's online params, typed getters over default values, and the
 * fetch throttle's hourly limit and back-off. setUp drops the throttle singleton by reflection and
 * points the backend at a fresh file. tearDown clears the property and restores the 43200 s fetch
 * interval that some tests lower. The callback counts each fetch's outcome in successes and
 * failures once the main looper is idled.
 */
package com.huawei.agconnect.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.agconnect.common.api.Backend;
import com.huawei.agconnect.remoteconfig.internal.throttle.FetchThrottle;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.ConfigCallback;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWRemoteConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final HWRemoteConfigManager remoteConfig = DBTClient.getManager(HWRemoteConfigManager.class);
    private File server;
    /**
     * The counters are running totals for the whole test, so each assertion counts every fetch
     * made so far.
     */
    private int successes;
    private int failures;

    private final ConfigCallback callback = new ConfigCallback() {
        @Override
        public void onSuccess() {
            successes++;
        }

        @Override
        public void onFailure() {
            failures++;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The throttle is one per process; each test starts it from its (empty) stored state.
        Field instance = FetchThrottle.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static instance field to null drops the throttle object that an earlier test
        // used.
        instance.set(null, null);
        server = folder.newFile("agc.json");
        System.setProperty(Backend.SETTING, server.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(Backend.SETTING);
        // 43200 seconds is 12 hours; tests set it to 0 so that every fetch goes past the interval
        // check.
        remoteConfig.setFetchTime(43200);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void serverAnswers(String remoteConfigAnswer) throws Exception {
        // The answer object is nested under RemoteConfigRequest in the file.
        Files.write(server.toPath(), ("{\"RemoteConfigRequest\": " + remoteConfigAnswer + "}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A successful answer: ret code 0 and a single parameter request_inters holding the given
     * text.
     */
    private static String params(String requestInters) {
        return "{\"ret\": {\"code\": 0, \"msg\": \"ok\"}, \"tag\": \"t1\","
                + " \"parameters\": [{\"key\": \"request_inters\", \"value\": \"" + requestInters + "\"}]}";
    }

    @Test
    public void fetchedValuesBecomeTheOnlineParameters() throws Exception {
        serverAnswers(params("1"));
        // Fetches and applies at once, so the online param already reads 1 right after the idle.
        remoteConfig.fetchConfigApplyImmediately(callback);
        idle();
        assertEquals(1, successes);
        assertEquals("1", BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(), "request_inters"));

        // Within the fetch interval the last fetched values come back without asking the server.
        serverAnswers(params("2"));
        // Although no new values are taken, this call still reports success, which makes successes
        // 2.
        remoteConfig.fetchConfig(callback);
        idle();
        remoteConfig.applyLastConfig();
        assertEquals("1", remoteConfig.getValueAsStringConfigForKey("request_inters"));

        // Past it they are fetched, and fetchConfig keeps them until applyLastConfig.
        remoteConfig.setFetchTime(0);
        remoteConfig.fetchConfig(callback);
        idle();
        // successes is 3: the immediate fetch, the cached one and this one; the file's 2 is held
        // until applyLastConfig.
        assertEquals(3, successes);
        assertEquals("1", remoteConfig.getValueAsStringConfigForKey("request_inters"));
        remoteConfig.applyLastConfig();
        assertEquals("2", remoteConfig.getValueAsStringConfigForKey("request_inters"));
    }

    @Test
    public void typedValuesFallBackToTheDefaults() {
        // The start applied the XML defaults.
        assertEquals("0", BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(), "interclickarea"));
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("on", "ON");
        defaults.put("yes", "Yes");
        defaults.put("one", 1);
        defaults.put("padded", "yes ");
        defaults.put("two", "2");
        defaults.put("ratio", "0.5");
        defaults.put("count", 7L);
        // These become the defaults that the typed getters below read by key.
        remoteConfig.setDefaultMapValue(defaults);
        // "ON" and "Yes" read as true regardless of case, and so does the number 1.
        assertTrue(remoteConfig.getValueAsBoolConfigForKey("on"));
        assertTrue(remoteConfig.getValueAsBoolConfigForKey("yes"));
        assertTrue(remoteConfig.getValueAsBoolConfigForKey("one"));
        // "yes " with a trailing space, "2" and an absent key all read as false.
        assertFalse(remoteConfig.getValueAsBoolConfigForKey("padded"));
        assertFalse(remoteConfig.getValueAsBoolConfigForKey("two"));
        assertFalse(remoteConfig.getValueAsBoolConfigForKey("missing"));
        // "0.5" gives 0.5 as a double and 7L gives 7 as a long, while "0.5" read as a long gives 0
        // rather than a rounded value.
        assertEquals(0.5, remoteConfig.getValueAsDoubleConfigForKey("ratio"), 0);
        assertEquals(Long.valueOf(7), remoteConfig.getValueAsLongConfigForKey("count"));
        assertEquals(Long.valueOf(0), remoteConfig.getValueAsLongConfigForKey("ratio"));
        // A missing key reads as the empty string.
        assertEquals("", remoteConfig.getValueAsStringConfigForKey("missing"));
        // The merged map still shows request_inters as 0, the XML default applied at start.
        assertEquals("0", remoteConfig.getMergedConfigMap().get("request_inters"));
    }

    @Test
    public void twentyRequestsAnHourAreAllowed() throws Exception {
        serverAnswers(params("1"));
        remoteConfig.setFetchTime(0);
        // With the interval at 0, all twenty fetches reach the file and succeed.
        for (int i = 0; i < 20; i++) {
            remoteConfig.fetchConfig(callback);
            idle();
        }
        assertEquals(20, successes);
        // The 21st fetch fails, and the throttle then asks for a wait of more than 59 minutes.
        serverAnswers("{\"error\": 500}");
        remoteConfig.fetchConfig(callback);
        idle();
        assertEquals(1, failures);
        assertTrue(FetchThrottle.getInstance().getRemainingWaitMillis() > 59 * 60 * 1000L);
    }

    @Test
    public void repeatedServerErrorsBackOffAndOtherFailuresDoNot() throws Exception {
        remoteConfig.setFetchTime(0);
        // Code 203 inside ret and HTTP 404 count as failures but start no back-off: after three
        // failures the wait is still 0.
        serverAnswers("{\"ret\": {\"code\": 203, \"msg\": \"bad app\"}}");
        remoteConfig.fetchConfig(callback);
        idle();
        serverAnswers("{\"error\": 404}");
        remoteConfig.fetchConfig(callback);
        idle();
        remoteConfig.fetchConfig(callback);
        idle();
        assertEquals(3, failures);
        assertEquals(0, FetchThrottle.getInstance().getRemainingWaitMillis());

        serverAnswers("{\"error\": 503}");
        // A single 503 leaves no wait, but the 429 that follows it sets a wait between 110 and 120
        // s.
        remoteConfig.fetchConfig(callback);
        idle();
        assertEquals(0, FetchThrottle.getInstance().getRemainingWaitMillis());
        serverAnswers("{\"error\": 429}");
        remoteConfig.fetchConfig(callback);
        idle();
        long wait = FetchThrottle.getInstance().getRemainingWaitMillis();
        assertTrue(wait > 110 * 1000L && wait <= 120 * 1000L);

        // While throttled the server is not asked: its good answer is not seen.
        serverAnswers(params("1"));
        remoteConfig.fetchConfig(callback);
        idle();
        // failures is 6: the three above, the 503, the 429 and this throttled call; successes
        // stays 0.
        assertEquals(6, failures);
        assertEquals(0, successes);
    }
}
