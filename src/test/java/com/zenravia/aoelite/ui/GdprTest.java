/*
 * Checks the Gdpr consent screen. OK stores "is_gdpr" as true and finishes; back finishes without
 * storing anything. The policy words in the agreement text carry a clickable span that starts an
 * ACTION_VIEW intent with an http URI. Each test builds its own activity with setup and reads the
 * flag through PrefsHelper.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zenravia.aoelite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import applist.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class GdprTest {

    private boolean gdprStored(Gdpr activity) {
        return PrefsHelper.getPrefs(activity).getBoolean("is_gdpr", false);
    }

    @Test
    public void okStoresTheConsentAndCloses() {
        Gdpr activity = Robolectric.buildActivity(Gdpr.class).setup().get();
        activity.findViewById(R.id.ok).performClick();
        assertTrue(gdprStored(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesWithoutTheConsent() {
        Gdpr activity = Robolectric.buildActivity(Gdpr.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(gdprStored(activity));
    }

    @Test
    public void thePolicyTextOpensAViewIntent() {
        Gdpr activity = Robolectric.buildActivity(Gdpr.class).setup().get();
        TextView iagr = activity.findViewById(R.id.iagr);
        Spanned text = (Spanned) iagr.getText();
        // The text must be a Spanned, or the cast throws. Only the first clickable span is
        // checked, against R.string.policy.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(activity.getString(R.string.policy),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(iagr);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the URI scheme is compared, not the full address.
        assertEquals("http", intent.getData().getScheme());
    }
}
