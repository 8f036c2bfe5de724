/*
 * Drives the in-app message display under Robolectric, using answers from a JSON file that
 * Backend.SETTING points at. Each test writes that file, builds an activity and pumps the main
 * looper until a message window appears. It then checks the display, click, dismiss and error
 * callbacks that setUp records in events. Message windows are found as HAMFrameLayout views in the
 * shadowed window manager. tearDown clears the property so that a later test does not read this
 * test's file.
 */
package com.huawei.agconnect.appmessaging.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnClickListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDismissListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDisplayListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnErrorListener;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.common.api.Backend;
import com.weltaria.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric supplies the Android framework, the main looper and the window manager inside the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMessagingDisplayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each listener appends a line such as "display m1" or "dismiss m1 CLICK"; the assertions
     * compare the list's toString, so both order and exact text matter.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AGConnectAppMessaging messaging = AGConnectAppMessaging.getInstance();
        messaging.addOnDisplayListener(new AGConnectAppMessagingOnDisplayListener() {
            public void onMessageDisplay(AppMessage message) { events.add("display " + message.getId()); }
        });
        messaging.addOnClickListener(new AGConnectAppMessagingOnClickListener() {
            public void onMessageClick(AppMessage message) { events.add("click " + message.getId()); }
        });
        messaging.addOnDismissListener(new AGConnectAppMessagingOnDismissListener() {
            public void onMessageDismiss(AppMessage message, AGConnectAppMessagingCallback.DismissType type) {
                events.add("dismiss " + message.getId() + " " + type);
            }
        });
        messaging.addOnErrorListener(new AGConnectAppMessagingOnErrorListener() {
            public void onMessageError(AppMessage message) { events.add("error " + message.getId()); }
        });
    }

    @After
    public void tearDown() {
        // Without this, the next test would read a path inside a TemporaryFolder that has already
        // been deleted.
        System.clearProperty(Backend.SETTING);
    }

    /** The server stand-in sends these messages; "creatives/message.png" is an image beside it. */
    private void serverMessages(String messages) throws Exception {
        // The messages are wrapped under AppMessagesRequest.messages; Backend.SETTING is pointed
        // at this file's path below.
        File data = folder.newFile("agc.json");
        Files.write(data.toPath(), ("{\"AppMessagesRequest\": {\"messages\": [" + messages + "]}}").getBytes(StandardCharsets.UTF_8));
        new File(folder.getRoot(), "creatives").mkdirs();
        // The copy makes the relative imageUrl creatives/message.png exist beside agc.json; any
        // other name, such as creatives/missing.png, has no file.
        Files.copy(Paths.get("stubs/data/creatives/banner.png"), new File(folder.getRoot(), "creatives/message.png").toPath());
        System.setProperty(Backend.SETTING, data.getPath());
    }

    /**
     * Builds one message with a title, body, image, action and a single button; an empty image
     * argument leaves imageUrl as the empty string.
     */
    private static String message(String id, String type, String image) {
        return "{\"id\": \"" + id + "\", \"messageType\": \"" + type + "\", \"title\": \"Sale\", \"body\": \"All gems half price\","
                + " \"imageUrl\": \"" + image + "\", \"actionUrl\": \"https://example.com/" + id + "\","
                + " \"buttons\": [{\"text\": \"Open\", \"actionUrl\": \"https://example.com/" + id + "\"}]}";
    }

    /** The message windows over the activity. */
    private static List<View> shown(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        List<View> messages = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view instanceof HAMFrameLayout) {
                messages.add(view);
            }
        }
        return messages;
    }

    /**
     * Runs the main looper, frames included, while the image downloads, until a message shows or
     * an error came.
     */
    private View awaitMessage(Activity activity) throws InterruptedException {
        // Runs at most 200 rounds of 20 ms of looper time plus 20 ms of real sleep, about 4 s of
        // each, so that work off the main thread can progress; it stops early once a window shows
        // or any error event is recorded.
        for (int i = 0; i < 200 && shown(activity).isEmpty() && !events.toString().contains("error"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Returns null when nothing showed, for example after an error event.
        return shown(activity).isEmpty() ? null : shown(activity).get(0);
    }

    private static void idleFor(int seconds) {
        // The extra millisecond also runs a timer that falls due exactly at that many seconds, so
        // 5 s idles 5001 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 1));
    }

    @Test
    public void aCardShowsOnTheResumedActivityAndItsClickOpensAndDismisses() throws Exception {
        serverMessages(message("m1", "CARD", "creatives/message.png"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View card = awaitMessage(activity);
        // After five seconds the events still hold only the display, so the card has not timed out
        // in that span.
        idleFor(5);
        assertEquals("[display m1]", events.toString());
        // Clicking the major button records the click, then a CLICK dismiss, and removes the
        // window.
        card.findViewById(R.id.message_button_major).performClick();
        assertEquals("[display m1, click m1, dismiss m1 CLICK]", events.toString());
        assertTrue(shown(activity).isEmpty());
        List<String> logged = new ArrayList<>();
        // The manager logs each callback under this tag; containsAll ignores both order and any
        // extra entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-HWIAMManager")) {
            logged.add(item.msg);
        }
        assertTrue(logged.containsAll(java.util.Arrays.asList("onMessageDisplay", "onMessageClick", "onMessageDismiss")));
    }

    @Test
    public void oneMessageShowsAtATimeAndAPauseKeepsItForTheNextResume() throws Exception {
        // Two messages are sent, a picture with an image and a card without one; only one window
        // may show at a time.
        serverMessages(message("m1", "PICTURE", "creatives/message.png") + "," + message("m2", "CARD", ""));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        awaitMessage(controller.get());
        assertEquals(1, shown(controller.get()).size());
        idleFor(5);
        // Pausing removes the window, but the await after resume shows the message comes back
        // instead of being dropped.
        controller.pause();
        assertTrue(shown(controller.get()).isEmpty());
        controller.resume();
        View picture = awaitMessage(controller.get());
        assertEquals(1, shown(controller.get()).size());
        // Shown again, it is not reported as displayed again.
        idleFor(5);
        // A touch outside dismisses, reported after its display.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        // No second display is recorded after the resume, and ACTION_OUTSIDE produces a
        // CLICK_OUTSIDE dismiss.
        assertEquals("[display m1, dismiss m1 CLICK_OUTSIDE]", events.toString());

        // m1 has been dismissed, so the next resume shows m2.
        controller.pause().resume();
        View card = awaitMessage(controller.get());
        // Both the down and the up of the back key are sent, and the last event is then a
        // BACK_BUTTON dismiss.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("dismiss m2 BACK_BUTTON", events.get(events.size() - 1));
    }

    @Test
    public void aBannerGoesAfter15SecondsAndAMissingImageIsAnError() throws Exception {
        // The banner shows first; the card's image file does not exist.
        serverMessages(message("b1", "BANNER", "creatives/message.png") + "," + message("e1", "CARD", "creatives/missing.png"));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        awaitMessage(controller.get());
        // Idling 15 s lets the banner's own timer dismiss it with the AUTO type.
        idleFor(15);
        assertEquals("[display b1, dismiss b1 AUTO]", events.toString());
        // The events are cleared so the next assertion sees only the card's outcome.
        events.clear();
        controller.pause().resume();
        awaitMessage(controller.get());
        // The missing image produces an error event and no display event.
        assertEquals("[error e1]", events.toString());
    }

    @Test
    public void noMessageShowsWhileDisplayIsDisabled() throws Exception {
        serverMessages(message("m1", "CARD", ""));
        // Display is disabled before the activity starts, so its first resume has nothing to show.
        AGConnectAppMessaging.getInstance().setDisplayEnable(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain idle runs only the tasks already due; afterwards there is no window and no event
        // of any kind.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity).isEmpty());
        assertTrue(events.isEmpty());
    }
}
