/*
 * Runs SaPur under Robolectric through one purchase attempt. Once the main looper drains, the buy
 * button is enabled; a click ends with the pur_not_done toast while the screen stays open, and the
 * close button finishes it with RESULT_CANCELED and no p flag stored.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenravia.aoelite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import applist.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SaPurTest {

    @Test
    public void aPurchaseEndsUnpaid() {
        SaPur activity = Robolectric.buildActivity(SaPur.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Connected, and the store listed the product.
        assertTrue(activity.buyButton.isEnabled());

        activity.buyButton.performClick();
        // Idling lets any result posted to the main looper arrive before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pur_not_done), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.pur_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(PrefsHelper.getPrefs(activity).contains("p"));
    }
}
