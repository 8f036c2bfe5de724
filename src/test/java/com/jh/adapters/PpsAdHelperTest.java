/*
 * Tests the ad helper's splash handling, how it passes privacy consent to the splash service, and
 * the interstitial show type chosen from online params. onlineParams writes clickareaswitchtime
 * and interclickarea as remote config defaults, which the helper reads. tearDown sets both back to
 * "0" and clears the splash listener, because every test uses the same getInstance helper.
 */
package com.jh.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.ads.ExSplashService;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWRemoteConfigManager;
import com.weltaria.common.managers.PrivacyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PpsAdHelperTest {

    private final PpsAdHelper helper = PpsAdHelper.getInstance();
    private final List<String> events = new ArrayList<>();

    /**
     * Takes the minutes of play before the click-area type applies and that type, both as strings.
     */
    private static void onlineParams(String switchMinutes, String clickArea) {
        Map<String, Object> params = new HashMap<>();
        params.put("clickareaswitchtime", switchMinutes);
        params.put("interclickarea", clickArea);
        DBTClient.getManager(HWRemoteConfigManager.class).setDefaultMapValue(params);
    }

    @After
    public void tearDown() {
        onlineParams("0", "0");
        helper.setEXSplashListener(null);
    }

    @Test
    public void theStartSeesTheSplashAndClosesTheSystemSplashAfterItsTime() {
        helper.setEXSplashListener(new PpsAdHelper.SplashCloseListener() {
            @Override
            public void onCloseAd() {
                events.add("closed");
            }
        });
        // No splash has been reported yet.
        assertFalse(helper.isEXSplashAd());
        // The displayed broadcast marks the splash as shown; 3 s later the helper closes it
        // through the listener.
        UserApp.curApp().sendBroadcast(new Intent("com.huawei.hms.ads.EXSPLASH_DISPLAYED"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[closed]", events.toString());
        // The start's own timer closes it again 5 seconds after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[closed, closed]", events.toString());
    }

    @Test
    public void initPassesThePrivacyConsentOrRefusalToTheSplashService() {
        final List<Boolean> consent = new ArrayList<>();
        Intent service = new Intent("com.huawei.hms.ads.EXSPLASH_SERVICE").setPackage("com.huawei.hwid");
        // Binding to the splash service intent returns this stub, which records each
        // enableUserInfo argument.
        shadowOf(UserApp.curApp()).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("com.huawei.hwid", "ExSplashService"), new ExSplashService.Stub() {
                    @Override
                    public void enableUserInfo(boolean enable) {
                        consent.add(enable);
                    }
                });
        // Agreed privacy reaches the service as true.
        DBTClient.getManager(PrivacyManager.class).setAgreePrivacy(true);
        helper.initApp(UserApp.curApp());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", consent.toString());

        // A refused privacy (no initAfterPrivac) is passed on as refused.
        DBTClient.getManager(PrivacyManager.class).setAgreePrivacy(false);
        helper.initApp(UserApp.curApp());
        shadowOf(Looper.getMainLooper()).idle();
        // Each initApp binds and reports again, so the list grows to two entries.
        assertEquals("[true, false]", consent.toString());
    }

    @Test
    public void interstitialShowTypeWaitsForThePlayTimeAndKeepsTheLastType() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        onlineParams("5", "2");
        // The show type stays 0 until five minutes of play have passed with the activity resumed.
        assertEquals(0, helper.getInterShowType(game.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // After 5 minutes the type comes from interclickarea, here 2.
        assertEquals(2, helper.getInterShowType(game.get()));
        onlineParams("5", "0");
        // Once set, the type stays 2 even after the param changes to 0.
        assertEquals(2, helper.getInterShowType(game.get()));
        game.pause();
    }
}
