/*
 * Drives the As settings screen under Robolectric and checks what each control writes to the
 * preference store and how the live preview reacts. Each test starts the activity from an intent
 * that carries a package key, a display name and, for contacts, the customUsers flag. Values are
 * seeded with put before start, and results are read back through prefs. setUp makes io-scheduler
 * saves run on the calling thread and tearDown undoes it. The click helpers drain the main looper
 * so posted work finishes before the asserts, and clickRedrawn first detaches the preview so a
 * click is shown to have put it back.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenravia.aoelite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import applist.PrefsHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AsTest {

    /**
     * The entry the tests enable; its per-entry keys are PKG followed by a suffix, such as PKG +
     * "_type" or PKG + "isedge".
     */
    private static final String PKG = "com.example.chat";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp after the scheduler hook is installed; the tests read the activity's saved
     * values through it.
     */
    private PrefsHelper.PrefsReader prefs;

    @Before
    public void setUp() {
        // The saves run on the io scheduler; here they run at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        prefs = PrefsHelper.getPrefs(context);
    }

    @After
    public void tearDown() {
        // Clears the io handler so the trampoline does not carry over into later test classes run
        // in the same process.
        RxJavaPlugins.reset();
    }

    /**
     * The writer is chosen from the value's runtime class: Boolean and Integer get their own
     * putters, and anything else is cast to String, so a Long or other type throws
     * ClassCastException here.
     */
    private void put(String key, Object value) {
        PrefsHelper.PrefsEditor editor = prefs.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    /**
     * setup runs create, start and resume, so the screen has already read its preferences when
     * this returns. Plain app entries leave the customUsers extra out rather than setting it to
     * false.
     */
    private As start(String pkg, String name, boolean customUsers) {
        Intent intent = new Intent(context, As.class).putExtra("pkg", pkg).putExtra("name", name);
        if (customUsers) intent.putExtra("customUsers", true);
        return Robolectric.buildActivity(As.class, intent).setup().get();
    }

    private As startEnabled() {
        // Seeds the enabled list with PKG after the "dumy09" entry, so the screen opens with this
        // entry already switched on.
        put("enabledApps_string", "dumy09," + PKG);
        return start(PKG, "Chat", false);
    }

    private void click(As as, int id) {
        as.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, such as a dialog, a fragment or the
        // UI update after a save.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the preview away, clicks, and checks that the change put a new preview up. */
    private void clickRedrawn(As as, int id) {
        // Because the preview is detached first, the parent check after the click can pass only if
        // the click attached it again.
        as.container.removeView(as.foregroundView);
        click(as, id);
        assertSame(as.container, as.foregroundView.getParent());
    }

    private boolean checked(As as, int id) {
        // The id must be a CompoundButton (switch, radio or checkbox); any other view type throws
        // ClassCastException.
        return ((CompoundButton) as.findViewById(id)).isChecked();
    }

    private Intent next(As as) {
        // Each call consumes one started intent and returns null when none is left, so a caller
        // that reads getComponent on it would throw.
        return shadowOf(as).getNextStartedActivity();
    }

    @Test
    public void enableSwitchAddsTheAppToTheEnabledListAndShowsThePreview() {
        As as = start(PKG, "Chat", false);
        // Nothing is seeded here, so the entry starts off: the preview frame is invisible and the
        // preview view has no parent.
        assertEquals(View.INVISIBLE, as.frameLayout.getVisibility());
        assertNull(as.foregroundView.getParent());

        click(as, R.id.enable);
        assertTrue(Arrays.asList(prefs.getString("enabledApps_string", "").split(",")).contains(PKG));
        assertTrue(as.getSharedPreferences("settingsPref", 0).contains("apps_settingschanged"));
        assertEquals(View.VISIBLE, as.frameLayout.getVisibility());
        assertSame(as.container, as.foregroundView.getParent());

        click(as, R.id.enable);
        // After turning the entry off, the list is exactly "dumy09" even though this test never
        // wrote it, so the screen keeps that entry in the list itself.
        assertEquals("dumy09", prefs.getString("enabledApps_string", ""));
        assertNull(as.foregroundView.getParent());
    }

    @Test
    public void contactsOnlyWritesThePartialList() {
        As as = startEnabled();
        // The contacts-only switch writes a separate partial list and its own change stamp, apart
        // from the enabled list.
        click(as, R.id.enable_oneonly);
        assertTrue(Arrays.asList(prefs.getString("enabledAppsPartialy_string", "").split(",")).contains(PKG));
        assertTrue(as.getSharedPreferences("settingsPref", 0).contains("apps_partially_settingschanged"));
    }

    @Test
    public void edgeOffHidesTheEdgeSettingsAndThePreview() {
        As as = startEnabled();
        // Edge starts on for a new entry, so the first click turns it off. Note that the key is
        // PKG + "isedge", with no underscore.
        click(as, R.id.enable_edge);
        assertFalse(prefs.getBoolean(PKG + "isedge", true));
        assertEquals(View.GONE, as.edgeSettingsLayout.getVisibility());
        assertNull(as.foregroundView.getParent());

        click(as, R.id.enable_edge);
        assertTrue(prefs.getBoolean(PKG + "isedge", false));
        assertSame(as.container, as.foregroundView.getParent());
    }

    @Test
    public void reminderOptionsAreStoredAndTheSoundPickerOpens() {
        As as = startEnabled();
        // Both checkboxes store booleans under keys that start with an underscore after PKG.
        click(as, R.id.exclude_reminder);
        click(as, R.id.reminder_sound);
        assertTrue(prefs.getBoolean(PKG + "_excludeFromReminder", false));
        assertTrue(prefs.getBoolean(PKG + "_isReminderSound", false));

        // The sound chooser starts Sv with picker "1" and passes the package under the extra
        // spelled "prefex".
        click(as, R.id.choose_reminder_sound);
        Intent intent = next(as);
        assertEquals(Sv.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("picker"));
        assertEquals(PKG, intent.getStringExtra("prefex"));
    }

    @Test
    public void colourModeIsStoredAndAColourNeedsPremium() {
        As as = startEnabled();
        // Three colours stores 3 under _colornum and shows the third swatch.
        clickRedrawn(as, R.id.colors_3);
        assertEquals(3, prefs.getInt(PKG + "_colornum", 0));
        assertEquals(View.VISIBLE, as.color3View.getVisibility());

        // The swatch opens a picker dialog fragment tagged "0"; executePendingTransactions makes
        // it findable before the looper would run it.
        click(as, R.id.appColor2);
        as.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) as.getFragmentManager().findFragmentByTag("0");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without "p" set, confirming the picker starts SaPur instead of saving, so PKG + "2"
        // still reads back as the default 0.
        assertEquals(SaPur.class.getName(), next(as).getComponent().getClassName());
        assertEquals(0, prefs.getInt(PKG + "2", 0));
    }

    @Test
    public void premiumColourIsStoredInItsSlot() {
        // Seeded before start so this activity takes the storing path.
        put("p", true);
        As as = startEnabled();
        as.container.removeView(as.foregroundView);
        // The picker answers with the slot it was opened for.
        as.e(PKG + "2", 2, Color.RED);
        // The colour is written to the PKG + "2" slot and also to the swatch background.
        assertEquals(Color.RED, prefs.getInt(PKG + "2", 0));
        assertEquals(Color.RED, ((ColorDrawable) as.color2View.getBackground()).getColor());
        assertSame(as.container, as.foregroundView.getParent());
    }

    @Test
    public void typeIsStoredForTheChosenScreenState() {
        As as = startEnabled();
        // The screen-off state is the one selected at start, so tides goes to PKG + "_type". After
        // type_on, pulse goes to PKG + "st_on_type" and leaves the off value alone.
        clickRedrawn(as, R.id.type_tides);
        click(as, R.id.type_on);
        clickRedrawn(as, R.id.type_pulse);
        assertEquals("tides", prefs.getString(PKG + "_type", ""));
        assertEquals("pulse", prefs.getString(PKG + "st_on_type", ""));
    }

    @Test
    public void ledTypeTakesTheLedSideAndOneStyleAcrossItsGroups() {
        // Gives the screen-on state its own led style, 8, so switching state later has a distinct
        // value to load.
        put(PKG + "st_on_lep_type", 8);
        As as = startEnabled();
        // The led type stores "shine_led", sets sides to 3 with the led sides radio checked, and
        // disables the two-colour option.
        clickRedrawn(as, R.id.type_led);
        assertEquals("shine_led", prefs.getString(PKG + "_type", ""));
        assertEquals(3, prefs.getInt(PKG + "_sidesOnlyy", 0));
        assertTrue(checked(as, R.id.sides_only_led));
        assertFalse(as.colors2Radio.isEnabled());

        clickRedrawn(as, R.id.type_led5);
        clickRedrawn(as, R.id.type_led12);
        // Picking 12 after 5 stores only the last pick, 12, and unchecks 5.
        assertEquals(12, prefs.getInt(PKG + "_lep_type", 0));
        assertFalse(checked(as, R.id.type_led5));
        // The screen-on state loads its own led type, 8, and a pick in another group clears it.
        click(as, R.id.type_on);
        assertTrue(checked(as, R.id.type_led8));
        clickRedrawn(as, R.id.type_led1);
        assertFalse(checked(as, R.id.type_led8));
    }

    @Test
    public void sidesAndEffectAreStored() {
        As as = startEnabled();
        clickRedrawn(as, R.id.type_shine);
        // Horizontal sides store 2, and because tides-like shine does not match them, the type is
        // rewritten as asserted below.
        clickRedrawn(as, R.id.sides_only_hor);
        assertEquals(2, prefs.getInt(PKG + "_sidesOnlyy", 0));
        // A shine type does not go with these sides: it turns into follow.
        assertEquals("follow", prefs.getString(PKG + "_type", ""));

        clickRedrawn(as, R.id.lighting_effect_blure);
        // The blur effect is stored as 1.
        assertEquals(1, prefs.getInt(PKG + "_lightingEffect", 0));
    }

    private void pickTime(As as, String label) {
        // Opens the time list from the seek bar's zoom control and clicks the item whose text
        // equals the label; a label that does not match exactly gives index -1.
        click(as, R.id.timeSeekBarZoom);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(label));
    }

    @Test
    public void lightingTimeIsStoredPerScreenStateWithPremiumOnly() {
        As as = startEnabled();
        pickTime(as, "30 second");
        // Without "p" the pick is not saved, so _time still returns the -1 default passed to the
        // read.
        assertEquals(-1, prefs.getInt(PKG + "_time", -1));
        // Releasing the seek bar also leads to SaPur when "p" is missing.
        as.onStopTrackingTouch(as.timeSeekBar);
        assertEquals(SaPur.class.getName(), next(as).getComponent().getClassName());

        put("p", true);
        as = startEnabled();
        pickTime(as, "1 minute and 5 second");
        // "1 minute and 5 second" is stored as 65 seconds.
        assertEquals(65, prefs.getInt(PKG + "_time", 0));
        click(as, R.id.default_lighting_time_on);
        pickTime(as, "30 second");
        // In the screen-on state, 30 goes to _time_on and the off-state 65 is left as it was.
        assertEquals(30, prefs.getInt(PKG + "_time_on", 0));
        assertEquals(65, prefs.getInt(PKG + "_time", 0));
    }

    @Test
    public void builtInEntryIsNamedFromResourcesAndStoresUnderItsName() {
        // "music" with no name opens as a built-in entry: the title comes from R.string.run_music,
        // the package line reads "AOE", and both the enable switch and the time row are hidden.
        As as = start("music", null, false);
        assertEquals(as.getString(R.string.run_music), ((TextView) as.findViewById(R.id.app_name)).getText().toString());
        assertEquals("AOE", as.packageView.getText().toString());
        assertEquals(View.GONE, as.enableSwitch.getVisibility());
        assertEquals(View.GONE, as.appTimeLayout.getVisibility());
        clickRedrawn(as, R.id.colors_waves);
        // Waves stores 0 under "music_colornum", keyed by the bare name. Reading with a default of
        // 4 proves that the 0 was actually written.
        assertEquals(0, prefs.getInt("music_colornum", 4));
    }

    @Test
    public void customContactIsEnabledAndStoresUnderItsName() {
        // With customUsers set, "Alice" becomes the key prefix. The enable switch is hidden, but
        // unlike the built-in entry the time row stays visible.
        As as = start("Alice", "Alice", true);
        assertEquals(View.GONE, as.enableSwitch.getVisibility());
        assertEquals(View.VISIBLE, as.appTimeLayout.getVisibility());
        clickRedrawn(as, R.id.type_worm);
        assertEquals("worm", prefs.getString("Alice_type", ""));
    }

    @Test
    public void theAppsOwnValueWinsOverTheGlobalOne() {
        // Global keys without a prefix are seeded next to PKG's own overrides and Alice's per-name
        // values.
        put("isReminderSound", true);
        put("isedge", false);
        put("default_time", 20);
        put("default_time_on", 12);
        put(PKG + "_isReminderSound", false);
        put(PKG + "_time", 40);
        put("Alice_colornum", 2);
        put("Aliceisedge", true);

        As as = startEnabled();
        // PKG's own false beats the global true for the reminder sound, and its 40 beats
        // default_time 20. Edge comes out false from the global key, since PKG has none of its
        // own.
        assertFalse(as.reminderSoundCheckBox.isChecked());
        assertFalse(as.edgeCheckBox.isChecked());
        assertEquals(40, as.timeSeekBar.getProgress());
        as.defaultLightingTimeOnRadio.setChecked(true);
        // PKG has no _time_on, so the screen-on radio falls back to default_time_on, 12.
        assertEquals(12, as.timeSeekBar.getProgress());

        // A contact is enabled without the list and reads the keys under its name.
        As contact = start("Alice", "Alice", true);
        assertTrue(contact.appEnabled);
        // Alice uses her own colornum 2 and edge true, and falls back to the global reminder sound
        // (true) and default_time (20).
        assertTrue(contact.reminderSoundCheckBox.isChecked());
        assertTrue(contact.edgeCheckBox.isChecked());
        assertTrue(contact.colors2Radio.isChecked());
        assertEquals(20, contact.timeSeekBar.getProgress());
    }

    @Test
    public void screenOnStateFallsBackToTheOffStateValues() {
        // The off state has type tides and sides 1. The on state has only sides 0 and no type.
        put(PKG + "_type", "tides");
        put(PKG + "_sidesOnlyy", 1);
        put(PKG + "st_on_sidesOnlyy", 0);
        As as = startEnabled();
        // sides_only_on switches to the screen-on state. It shows the off state's tides because it
        // has no type of its own, while its own sides value 0 checks the all-sides radio.
        click(as, R.id.sides_only_on);
        assertTrue(checked(as, R.id.type_on));
        assertTrue(checked(as, R.id.type_tides));
        assertTrue(checked(as, R.id.sides_only_all));
        click(as, R.id.type_off);
        // Back in the off state, the stored 1 checks the vertical sides radio, so 0, 1, 2 and 3
        // map to all, ver, hor and led.
        assertTrue(checked(as, R.id.sides_only_ver));
    }
}
