/*
 * Checks under Robolectric that PromoDialog.show opens an alert dialog and that its positive
 * button closes it. A later show call must open no new dialog, so the latest dialog is still the
 * first one.
 */
package com.Drarario;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PromoDialogTest {

    @Test
    public void promoShowsUntilClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoDialog.show(activity);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());

        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work, so a dismissal posted by the click takes effect before the
        // check.
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isShowing());

        PromoDialog.show(activity);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
