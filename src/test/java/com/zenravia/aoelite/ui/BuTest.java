/*
 * Exercises the Bu activity opened with the intent that SaCatLightingTest.openEntry builds for the
 * contacts category. It checks how adding, removing and colouring a contact change
 * "customUsers_string" and the per-name keys. Before each test, "firsttime" false and "is_gdpr"
 * true are stored and io work runs in line. open clears the intents started during launch, so each
 * check sees only what its own clicks start. Dialogs are reached through the latest shown dialog
 * and the picker fragment tagged "0", and the main looper is idled after each click.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenravia.aoelite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adapters.CustomUsersAdapter;
import applist.PrefsHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class BuTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a new instance, so this reader is created once per test.
     */
    private final PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(context);

    @Before
    public void notAFirstStart() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        prefs.edit().putBoolean("firsttime", false).putBoolean("is_gdpr", true).apply();
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private Bu open() {
        Bu activity = Robolectric.buildActivity(Bu.class, SaCatLightingTest.openEntry(R.id.cat_contacts_r)).setup().get();
        // Drops any intent the launch itself started, so later getNextStartedActivity calls return
        // only what the test's clicks start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static CustomUsersAdapter.ViewHolder row(Bu activity, int position) {
        // Forces a layout pass so that findViewHolderForAdapterPosition has holders to return.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 480, 2000);
        return (CustomUsersAdapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Depth-first search for the first EditText, starting with the view itself. It returns null
     * when there is none, and add would then throw on setText.
     */
    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findInput(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void add(Bu activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.add);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        findInput(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsOneFreeContactAndRemovesIt() {
        Bu activity = open();
        // With nothing seeded, the list starts empty.
        assertEquals(0, activity.adapter.getItemCount());

        add(activity, "Ann");
        // "Ann" is stored lower-cased as "ann".
        assertEquals("ann", activity.customUsers.get(0).name);
        assertTrue(prefs.getString("customUsers_string", "").contains("ann"));
        assertTrue(context.getSharedPreferences("settingsPref", Context.MODE_PRIVATE).getLong("customusers_settingschanged", 0) > 0);

        add(activity, "Bob");
        // Without "p", a second contact is refused: SaPur starts and bob is not written.
        assertEquals(SaPur.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getString("customUsers_string", "").contains("bob"));

        row(activity, 0).remove.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After removing ann only "dumy09" is left, so that entry was stored alongside ann.
        assertEquals("dumy09", prefs.getString("customUsers_string", ""));
        assertEquals(0, activity.adapter.getItemCount());
    }

    private static void pickColour(Bu activity) {
        // The row's colour view opens the picker; idling lets the fragment attach before it is
        // looked up by tag.
        row(activity, 0).color.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("0");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aColourIsStoredForPremiumOnlyAndTheRowOpensItsSettings() {
        // Seeds ann directly so a row exists without going through add.
        prefs.edit().putString("customUsers_string", "dumy09,ann").apply();
        Bu activity = open();
        pickColour(activity);
        assertEquals(SaPur.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Without "p", confirming the colour starts SaPur and writes no "ann1" key.
        assertFalse(prefs.contains("ann1"));

        prefs.edit().putBoolean("p", true).apply();
        // A new activity is opened after "p" is set.
        Bu premium = open();
        pickColour(premium);
        assertNull(shadowOf(premium).getNextStartedActivity());
        assertEquals(1, prefs.getInt("ann_colornum", 0));
        // With "p", confirming starts nothing, stores colornum 1 and writes the colour the picker
        // had selected, #42a5f5, to slot "ann1".
        assertEquals(Color.parseColor("#42a5f5"), prefs.getInt("ann1", 0));

        row(premium, 0).itemView.performClick();
        Intent settings = shadowOf(premium).getNextStartedActivity();
        // Tapping the row opens As with pkg "ann" and customUsers true, which are the same extras
        // AsTest uses for a contact.
        assertEquals(As.class.getName(), settings.getComponent().getClassName());
        assertEquals("ann", settings.getStringExtra("pkg"));
        assertTrue(settings.getBooleanExtra("customUsers", false));
    }
}
