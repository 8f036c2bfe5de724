/*
 * Drives the privacy dialogs on a Robolectric activity and records each click through a
 * DialogOptions as "id:index" and each close as "close". The alert dialog turns its HTML text into
 * links that go to a link listener and ignores back. It closes on confirm, or on a second decline
 * after a five-second countdown. The check dialog reports its checkbox state with confirm and
 * gives its two links their own indexes. Clicks are fed in order, and the main looper's clock is
 * moved by hand to run the countdown.
 */
package com.weltaria.common.policy.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltaria.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyDialogTest {

    /**
     * Keeps every callback in order, so each test compares the whole sequence as one string.
     */
    private final List<String> clicks = new ArrayList<>();
    private boolean closeOnClick = true;
    private Activity activity;

    private final DialogOptions options = new DialogOptions() {
        @Override
        public boolean onClick(int id, int index) {
            clicks.add(id + ":" + index);
            // Closing is asked for only while closeOnClick is set and the index is not negative,
            // so a report with index -1 never closes.
            return closeOnClick && index >= 0;
        }

        @Override
        public void onClose() {
            clicks.add("close");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PrivacyAlertDialog alert(List<String> links) {
        // The link listener is links::add, so each tapped URL lands in the list, and the HTML
        // holds exactly one link.
        PrivacyAlertDialog dialog = new PrivacyAlertDialog(activity, options, links::add, null, null,
                "请阅读<a href=\"https://example.com/privacy\">隐私政策</a>", null);
        dialog.show();
        return dialog;
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void alertLinksReachTheListenerAndConfirmCloses() {
        List<String> links = new ArrayList<>();
        PrivacyAlertDialog dialog = alert(links);
        TextView content = dialog.findViewById(R.id.contentT);
        Spanned text = (Spanned) content.getText();
        // LinkMovementMethod clicks the first ClickableSpan at the tapped offset.
        int link = text.nextSpanTransition(0, text.length(), ClickableSpan.class);
        // nextSpanTransition gives the start offset of the first ClickableSpan, and calling that
        // span's onClick acts as a tap there.
        text.getSpans(link, link, ClickableSpan.class)[0].onClick(content);
        assertEquals("[https://example.com/privacy]", links.toString());
        // The URL goes only to the listener, and no activity is started for it.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back must not dismiss the alert; only its buttons can.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alert_confirm).performClick();
        // Confirm reports index 0, and since closeOnClick holds, onClose follows it.
        assertEquals("[" + R.id.alert_confirm + ":0, close]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void declineCountsDownFiveSecondsBeforeItCounts() {
        PrivacyAlertDialog dialog = alert(new ArrayList<String>());
        TextView decline = dialog.findViewById(R.id.alert_notAllow);
        decline.performClick();
        // The first decline click starts the countdown at 5 and disables the button until it ends.
        assertEquals("不同意(5)", decline.getText().toString());
        assertFalse(decline.isEnabled());
        // After 4.5 seconds four ticks have passed (5, 4, 3, 2, 1); one more second ends the
        // countdown and enables the button again.
        idleFor(4500);
        assertEquals("不同意(1)", decline.getText().toString());
        idleFor(1000);
        assertTrue(decline.isEnabled());
        decline.performClick();
        // The first decline reported index -1 and did not close; the click after the countdown
        // reports 1, which closes.
        assertEquals("[" + R.id.alert_notAllow + ":-1, " + R.id.alert_notAllow + ":1, close]", clicks.toString());
    }

    @Test
    public void confirmStopsTheCountdown() {
        // With closeOnClick off, confirm leaves the dialog open, so the test can watch whether the
        // countdown keeps running.
        closeOnClick = false;
        PrivacyAlertDialog dialog = alert(new ArrayList<String>());
        TextView decline = dialog.findViewById(R.id.alert_notAllow);
        decline.performClick();
        dialog.findViewById(R.id.alert_confirm).performClick();
        idleFor(6000);
        // Six seconds later the label still shows 5 and the button is still off, so confirm
        // stopped the countdown.
        assertEquals("不同意(5)", decline.getText().toString());
        assertFalse(decline.isEnabled());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void checkDialogSendsTheCheckboxWithConfirmAndItsTwoLinks() {
        closeOnClick = false;
        PrivacyCheckDialog dialog = new PrivacyCheckDialog(activity, options, true);
        dialog.show();
        // Confirm sends the checkbox state in the id slot, always with index 0: 1 while the box is
        // checked, 0 once it is unchecked.
        dialog.findViewById(R.id.alert_confirm).performClick();
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(false);
        dialog.findViewById(R.id.alert_confirm).performClick();
        dialog.findViewById(R.id.clickT).performClick();
        dialog.findViewById(R.id.clickT2).performClick();
        // The two link views report their own ids, with indexes 1 and 2.
        assertEquals("[1:0, 0:0, " + R.id.clickT + ":1, " + R.id.clickT2 + ":2]", clicks.toString());
        // Back leaves this dialog open as well.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
