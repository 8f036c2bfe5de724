/*
 * Tests the consent screen, which shows a dialog on start unless consent is already stored. The
 * agree button stores consent in the helper and finishes the activity, while cancel or back finish
 * it without consent. setUp clears stored consent so that each test starts by showing the dialog.
 */
package com.jh.adapters.protocol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.jh.adapters.PpsAdHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    @Before
    public void setUp() {
        PpsAdHelper.getInstance().setIsAgreeProtocl(false);
    }

    /** The dialog's button of that text. */
    private static View button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's whole view tree by text and returns only a Button, so a label with
        // the same text is skipped.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return view;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void agreeingIsStoredAndThenTheScreenFinishesAtOnce() {
        ProtocolActivity first = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The agree click finishes the activity immediately, with no idle needed.
        button(dialog, "同意").performClick();
        assertTrue(first.isFinishing());
        assertTrue(PpsAdHelper.getInstance().getIsAgreeProtocol());

        // After the reset, getLatestDialog returns null unless the next start shows a dialog.
        ShadowDialog.reset();
        ProtocolActivity again = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        // With consent stored, the screen finishes during setup and shows no dialog.
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelAndBackFinishWithoutConsent() {
        ProtocolActivity cancelled = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        button(ShadowDialog.getLatestDialog(), "取消").performClick();
        assertTrue(cancelled.isFinishing());

        ProtocolActivity closed = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        // Back cancels the dialog; the idle lets queued work from the cancel run before the finish
        // is checked.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());
        // Neither cancel nor back stored consent.
        assertFalse(PpsAdHelper.getInstance().getIsAgreeProtocol());
    }
}
