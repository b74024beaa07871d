/*
 * Checks the entries of the SaCatLighting hub under Robolectric by comparing each click's next
 * started intent with parallel arrays of expected targets. The first four entries open
 * SettingsActivity with a "cat" string extra, and the last three open their own classes.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenravia.aoelite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaCatLightingTest {

    /** The hub as the main screen's "App settings" card opens it; then one of its entries. */
    static Intent openEntry(int id) {
        // Chains two real launches: the main screen's card click yields the hub's intent, and that
        // intent is replayed into a built hub so the hub sees the same extras the main screen
        // sends.
        SaCat main = Robolectric.setupActivity(SaCat.class);
        main.findViewById(R.id.cat_app_r).performClick();
        Intent hubIntent = shadowOf(main).getNextStartedActivity();
        SaCatLighting hub = Robolectric.buildActivity(SaCatLighting.class, hubIntent).setup().get();
        hub.findViewById(id).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        SaCatLighting hub = Robolectric.setupActivity(SaCatLighting.class);
        // settings[i] and cats[i] are paired by index, so both arrays must keep the same order and
        // length.
        int[] settings = {R.id.cat_noti_r, R.id.cat_charge_r, R.id.cat_lighting_r, R.id.cat_app_r};
        String[] cats = {"cat_noti", "cat_charge", "cat_lighting", "cat_app"};
        for (int i = 0; i < settings.length; i++) {
            hub.findViewById(settings[i]).performClick();
            Intent intent = shadowOf(hub).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(cats[i], intent.getStringExtra("cat"));
        }
        int[] screens = {R.id.cat_appslist_r, R.id.cat_contacts_r, R.id.cat_block_r};
        Class<?>[] classes = {Ac.class, Bu.class, Bl.class};
        for (int i = 0; i < screens.length; i++) {
            hub.findViewById(screens[i]).performClick();
            assertEquals(classes[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
