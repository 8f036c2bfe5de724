/*
 * Runs the whole example as one Robolectric test. It sets GameActivity up, lets the main looper
 * and background work settle, and then acts as the player. The player taps the in-app message and
 * the privacy dialogs, agrees on the protocol screen, answers the sign-in and cashier activities
 * with results, shows the interstitial and closes the video. Finally it reads back analytics
 * events and the user id, starts the push service with a message, and prints the SDK log lines
 * under its tags. Each step depends on the previous ones, because each result is delivered to the
 * activity the earlier steps started.
 */
package com.weltaria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.jh.adapters.PpsAdHelper;
import com.jh.adapters.protocol.ProtocolActivity;
import com.weltaria.ad.PayManager;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.hms.HWMessagingServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

/**
 * Starts the SDK under Robolectric as Android would (UserApp from the manifest), opens the game's
 * activity, taps its in-app message and its privacy dialogs and the protocol screen, signs in and tries a purchase,
 * shows its interstitial and plays its rewarded video, delivers a push message, and prints what each part gave back.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    /** Runs the main looper, frames included, for about a second, while the images download. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 20 ms advance the looper clock by 1000 ms. Each round also sleeps 20 ms of
        // real time, so that work on other threads, such as image downloads, can finish and post
        // back to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        // setup drives the activity through create, start and resume, so everything in onCreate
        // has run before settle.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        settle();
        // The in-app message over the game: the player taps its button.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Activity.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window instanceof HAMFrameLayout) {
                window.findViewById(R.id.message_button_major).performClick();
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-HWIAMManager")) {
            System.out.println("in-app message: " + item.msg);
        }
        // The privacy alert is confirmed first, then the check dialog gets a tap on clickT
        // followed by its confirm.
        game.privacyAlert.findViewById(R.id.alert_confirm).performClick();
        game.privacyCheck.findViewById(R.id.clickT).performClick();
        game.privacyCheck.findViewById(R.id.alert_confirm).performClick();
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        ArrayList<View> agree = new ArrayList<>();
        // The protocol screen's dialog is the latest one shown. findViewsWithText also matches
        // plain TextViews, so only the Buttons among the matches are clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(agree, "同意", View.FIND_VIEWS_WITH_TEXT);
        for (View button : agree) {
            if (button instanceof Button) {
                button.performClick();
            }
        }
        System.out.println("protocol: agreed " + PpsAdHelper.getInstance().getIsAgreeProtocol()
                + ", screen finished " + protocol.isFinishing());
        // The player signs in on the sign-in screen, then tries a purchase that the store leaves
        // unpaid.
        ShadowActivity screen = shadowOf(game);
        // The first activity started for result is the sign-in from thirdUserLogin. Its result
        // carries player id "p1" and a display name, and flows through
        // GameActivity.onActivityResult to PayManager.
        Intent signIn = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(HuaweiIdAuthManager.EXTRA_PLAYER_ID, "p1").putExtra(HuaweiIdAuthManager.EXTRA_DISPLAY_NAME, "Ada"));
        settle();
        PayManager.getInstance().buyProduct("weltaria.coins.60", "order-1");
        settle();
        // The purchase started the cashier activity. Its result is built by Iap.checkout from that
        // same intent and sent back the same way as the sign-in result.
        Intent cashier = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(cashier, Activity.RESULT_OK, Iap.checkout(cashier));
        settle();

        game.interstitial.show();
        settle();
        game.video.show();
        // Advances the looper clock by 16 seconds in one step, without real sleep, before looking
        // up the view tagged "close" on the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("close").performClick();
        settle();
        for (HiAnalyticsInstance.Event event : HiAnalytics.getInstance(UserApp.curApp()).getEvents()) {
            // Events whose names start with "Ad", "Rota" or "Platform" are skipped. For example,
            // "level_start" from onCreate is printed.
            if (!event.name.startsWith("Ad") && !event.name.startsWith("Rota") && !event.name.startsWith("Platform")) {
                System.out.println("analytics event: " + event.name + " " + event.params);
            }
        }
        System.out.println("analytics user id: " + HiAnalytics.getInstance(UserApp.curApp()).getUserId());

        // The push arrives as an intent to the messaging service, carrying a message id and a JSON
        // data string. create followed by startCommand with flags 0 and start id 1 delivers it.
        Intent push = new Intent(UserApp.curApp(), HWMessagingServiceListener.class);
        push.putExtra(RemoteMessage.KEY_MESSAGE_ID, "msg-1");
        push.putExtra(RemoteMessage.KEY_DATA, "{\"HWCM_TYPE\":\"gift\",\"HWCM_ACTION\":\"open_shop\"}");
        Robolectric.buildService(HWMessagingServiceListener.class, push).create().startCommand(0, 1);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-HWCMManager")) {
            System.out.println("push: " + item.msg);
        }
    }
}
