/*
 * Checks, under Robolectric, what the app's start leaves behind. It expects one recorded user
 * launch and managers handed out by type from DBTClient, one cached object per type. It also
 * expects an online time that grows only while an activity is in the foreground and follows the
 * top activity.
 */
package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWCMManager;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.third.manager.HWCMManagerImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startCountsTheLaunchAndHandsOutOneManagerPerType() {
        // The count is expected at exactly one: the start that Robolectric's application setup ran
        // for this test.
        assertEquals(1, BaseActivityHelper.getUserLauncherCount());
        assertSame(HWCMManagerImp.class, DBTClient.getManager(HWCMManager.class).getClass());
        // Two lookups of the same type must give the same object, so DBTClient keeps one manager
        // per type.
        assertSame(DBTClient.getManager(HWCMManager.class), DBTClient.getManager(HWCMManager.class));
        assertSame(PrivacyManager.class, DBTClient.getManager(PrivacyManager.class).getClass());
    }

    @Test
    public void onlineTimeCountsOnlyTheForegroundAndFollowsTheTopActivity() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertSame(game.get(), UserApp.getTopAct());
        // Idling the main looper moves Robolectric's clock forward, so these seconds pass as
        // foreground time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        game.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        // getLiveTimeSp gives the stored seconds as a string: the 30 foreground seconds count, and
        // the 100 paused seconds add nothing.
        assertEquals("30", DBTOnlineTimeAgent.instance().getLiveTimeSp());
        game.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Resuming counts again from where it stopped: 30 + 5 = 35.
        assertEquals("35", DBTOnlineTimeAgent.instance().getLiveTimeSp());
        game.pause().stop().destroy();
        // Once the last activity is destroyed, no activity is on top and getTopAct gives null.
        assertEquals(null, UserApp.getTopAct());
    }
}
