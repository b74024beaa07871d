/*
 * Drives SettingsActivity for each "cat" extra under Robolectric and checks which panel shows and
 * what reaches the preference store. Controls write a staging key, "st_" plus the setting name, as
 * soon as they change. The done button copies staged values to the unprefixed keys and stamps
 * settingschanged in "settingsPref". Premium choices stay unstaged until p is true and otherwise
 * start SaPur. Io work runs in place through the trampoline hook, and every open or click drains
 * the main looper so assertions see finished writes.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenravia.aoelite.R;
import com.zenravia.aoelite.ui.overlay.Eo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import applist.PrefsHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(context);

    @Before
    public void ioInPlace() {
        // Io tasks run synchronously, so staged and saved values are in the store when the click
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /** Opens the screen as the main screen does, with the "cat" extra. */
    private SettingsActivity open(String cat, boolean initialSetup) {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra("cat", cat);
        if (initialSetup) {
            // Left out otherwise, so the screen sees no initialSetup extra at all.
            intent.putExtra("initialSetup", true);
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Setup can post work to the main looper; idling here means callers get a settled screen.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Checks the view's own visibility rather than isShown, so a visible child of a hidden parent
     * still counts.
     */
    private static boolean shown(SettingsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachCategoryOpensItsSettings() {
        assertTrue(shown(open("cat_lighting", false), R.id.speedSeekBar));
        assertTrue(shown(open("cat_noti", false), R.id.run_noti_head));
        assertTrue(shown(open("cat_charge", false), R.id.run_charge_head));
        assertTrue(shown(open("cat_app", false), R.id.app_restrice_head));
        SettingsActivity permissions = open("cat_permission", false);
        assertTrue(shown(permissions, R.id.app_permissions_head));
        // A permissions screen must hide the other panels, such as the notification one.
        assertFalse(shown(permissions, R.id.run_noti_head));
    }

    @Test
    public void initialSetupShowsTheThreeStepsAndTheLastOpensThePermissions() {
        SettingsActivity activity = open("cat_lighting", true);
        assertTrue(shown(activity, R.id.initial_steps));
        // Before step 1 the done button is hidden, and clicking step 1 reveals it.
        assertFalse(shown(activity, R.id.done));

        click(activity, R.id.step1);
        assertTrue(shown(activity, R.id.done));
        click(activity, R.id.step2);
        Intent colors = shadowOf(activity).getNextStartedActivity();
        assertEquals(Ac.class.getName(), colors.getComponent().getClassName());
        // Step 2 forwards initialSetup true to Ac.
        assertTrue(colors.getBooleanExtra("initialSetup", false));

        click(activity, R.id.step3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("cat_permission", next.getStringExtra("cat"));
        // Step 3 marks the setup as seen, opens the permissions category and finishes this screen.
        assertTrue(prefs.getBoolean("initialsetup_seen", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aControlShowsItsSavedValueAndStoresItsKeyWhenChanged() {
        // commit() writes synchronously, so the values are present before the activity reads them
        // in setup.
        prefs.edit().putBoolean("st_runChargeWireless", true).putInt("st_speed", 5).commit();
        SettingsActivity charge = open("cat_charge", false);
        CompoundButton wireless = charge.findViewById(R.id.run_charge_wireless);
        // The switch starts from the staged st_ value, not from the saved runChargeWireless key.
        assertTrue(wireless.isChecked());
        wireless.performClick();
        idle();
        assertFalse(prefs.getBoolean("st_runChargeWireless", true));

        SettingsActivity lighting = open("cat_lighting", false);
        SeekBar speed = lighting.findViewById(R.id.speedSeekBar);
        assertEquals(5, speed.getProgress());
        speed.setProgress(7);
        // setProgress from code does not call onStopTrackingTouch, so the test calls it to mimic
        // the user lifting a finger, which is when the bar stages its value.
        lighting.onStopTrackingTouch(speed);
        idle();
        assertEquals(7, prefs.getInt("st_speed", 0));
    }

    @Test
    public void saveWritesTheSettingsAndTheStamp() {
        prefs.edit().putBoolean("st_runChargeWireless", true).commit();
        SettingsActivity activity = open("cat_charge", false);
        click(activity, R.id.done);
        // Done copies st_runChargeWireless into runChargeWireless: the staged true becomes the
        // saved true.
        assertTrue(prefs.getBoolean("runChargeWireless", false));
        assertTrue(context.getSharedPreferences("settingsPref", 0).getLong("settingschanged", 0) > 0);
        assertEquals(context.getString(R.string.saved), ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void saveStoresTheValuesChosenOnTheScreen() {
        // p is set so that the "both" choice, a premium option per a later test, is accepted
        // instead of opening SaPur.
        prefs.edit().putBoolean("p", true).commit();
        SettingsActivity activity = open("cat_noti", false);
        click(activity, R.id.run_notifications_both);
        SeekBar reminder = activity.findViewById(R.id.reminderSeekBar);
        reminder.setProgress(40);
        activity.onStopTrackingTouch(reminder);
        idle();
        click(activity, R.id.done);
        // Both the radio choice and the bar value staged above survive the done click under their
        // saved keys.
        assertEquals("both", prefs.getString("RunOntificationWhen", ""));
        assertEquals(40, prefs.getInt("reminderTime", 0));
    }

    @Test
    public void backWithUnsavedChangesWarns() {
        SettingsActivity activity = open("cat_charge", false);
        click(activity, R.id.run_charge_wireless);
        activity.onBackPressed();
        // With a change pending, back shows alertCard together with the not_saved toast.
        assertTrue(shown(activity, R.id.alertCard));
        assertEquals(context.getString(R.string.not_saved), ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void aPremiumChoiceOpensThePurchaseScreenAndStaysLockedUnpaid() {
        SettingsActivity activity = open("cat_noti", false);
        click(activity, R.id.run_notifications_both);
        assertEquals(SaPur.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Read with "on" as the default, so this passes if the key is absent or still "on": the
        // unpaid click staged nothing.
        assertEquals("on", prefs.getString("st_RunOntificationWhen", "on"));
        // The locked option is also left unchecked on screen.
        assertFalse(((CompoundButton) activity.findViewById(R.id.run_notifications_both)).isChecked());

        // Paid, the same choice is stored.
        prefs.edit().putBoolean("p", true).commit();
        // Reopened after p is written, so the new screen's setup reads the paid state.
        activity = open("cat_noti", false);
        click(activity, R.id.run_notifications_both);
        assertEquals("both", prefs.getString("st_RunOntificationWhen", "on"));
    }

    @Test
    public void permissionButtonsStartTheSystemScreens() {
        SettingsActivity activity = open("cat_permission", false);
        click(activity, R.id.grant_over);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        click(activity, R.id.grant_access);
        // The notification access button first asks through a dialog, and only its positive button
        // starts the listener settings screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        click(activity, R.id.grant_noti);
        // Runtime permissions are requested rather than opened as a screen, so the shadow's last
        // permission request is checked.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        click(activity, R.id.grant_phone);
        assertEquals("android.permission.READ_PHONE_STATE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void saveStoresUnderTheKeysTheLoadReads() {
        // Staged values of several types, including a false boolean and a time string, cover each
        // save path.
        prefs.edit().putBoolean("st_isFullBrightness", true).putBoolean("st_fingericondark", true)
                .putString("st_sleep_start", "22:15").putBoolean("st_powerBotton", false).commit();
        click(open("cat_app", false), R.id.done);
        assertTrue(prefs.getBoolean("isFullBrightness", false));
        assertTrue(prefs.getBoolean("fingericondark", false));
        assertEquals("22:15", prefs.getString("sleep_start", ""));
        // The default is true here, so only a saved false passes.
        assertFalse(prefs.getBoolean("powerBotton", true));

        // The second round uses the int keys of the lighting category.
        prefs.edit().putInt("st_colornum", 2).putInt("st_speed", 4).putInt("st_top_radius", 20)
                .putInt("st_notchwidth", 200).putInt("st_notchhight", 120).commit();
        click(open("cat_lighting", false), R.id.done);
        assertEquals(2, prefs.getInt("colornum", 0));
        assertEquals(4, prefs.getInt("speed", 0));
        assertEquals(20, prefs.getInt("top_radius", 0));
        assertEquals(200, prefs.getInt("notchwidth", 0));
    }

    @Test
    public void colourPickerSoundAndAppColoursAndQuickPreview() {
        SettingsActivity lighting = open("cat_lighting", false);
        click(lighting, R.id.choose_color2);
        // The picker is looked up in the platform fragment manager under the tag "2", which
        // matches the colour slot clicked.
        assertTrue(lighting.getFragmentManager().findFragmentByTag("2") != null);
        lighting.e(null, 2, 0xFF112233);
        idle();
        // The expected string is the RGB part of 0xFF112233, with the FF alpha byte dropped,
        // written as #rrggbb.
        assertEquals("#112233", prefs.getString("st_color2", ""));
        // Unpaid, the quick preview opens SaPur.
        lighting.quickPreview(null);
        assertEquals(SaPur.class.getName(), shadowOf(lighting).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity noti = open("cat_noti", false);
        click(noti, R.id.choose_reminder_sound);
        Intent sound = shadowOf(noti).getNextStartedActivity();
        assertEquals(Sv.class.getName(), sound.getComponent().getClassName());
        // The sound screen receives "reminder" as its prefex extra, the key prefix SvTest shows
        // for reminder_soundPath.
        assertEquals("reminder", sound.getStringExtra("prefex"));

        SettingsActivity app = open("cat_app", false);
        click(app, R.id.appps_colors);
        assertEquals(Ac.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLockScreenSetIsStoredUnderItsPrefix() {
        SettingsActivity activity = open("cat_lighting", false);
        click(activity, R.id.type_on);
        click(activity, R.id.type_tides);
        // The tides click after type_on is stored under st_on_type, while st_type keeps its
        // "follow" default.
        assertEquals("tides", prefs.getString("st_on_type", ""));
        assertEquals("follow", prefs.getString("st_type", "follow"));
    }

    /**
     * Per category, the controls of its jobs: "id=value" stores value under "st_" + the control's
     * tag, "id=key=value" under "st_" + key; a bare "id" is only clicked. A bar is moved to value.
     */
    private static final String[] CONTROLS = {
        "cat_lighting type_stable=stable type_led5=5 colors_3=3 wavesonly_mode=true thicknessSeekBar=2"
            + " lighting_mode_intermittent=1 lighting_repeat_mode_reverse=2 lighting_effect_dashed=2"
            + " sides_only_hor=2 corners_simi=20 topCornerSeekBar=3 botCornerSeekBar=4 enable_edge=false"
            + " notchtype_oo=oo notch_manual=1 notch_right=2 notchWidthSeekBar=90 notchHightSeekBar=40"
            + " notchTopSeekBar=5 notchRadiusSeekBar=6 lepSizeSeekBar=7 lepTopSeekBar=8 lepLeftSeekBar=9"
            + " sides_only_text_appname=true textSizeSeekBar=10 textTopSeekBar=11 textLeftSeekBar=12"
            + " enable_notch=false sides_only_on sides_only_ver=on_sidesOnlyy=1 sides_only_off type_worm=worm",
        "cat_noti run_notifications=run_string=manually run_notifications_off=off noty_reminder=false"
            + " reminderSeekBar=5 reminderLimitSeekBar=3 reminderLightingTimeSeekBar=4 lighting_cancling_clicked=1"
            + " noty_mixer=true multi_noty_priority=true reminder_sound=true just_reminder=true",
        "cat_charge run_charge=run_string=manually,charge run_charge_both=both"
            + " runChargeFullSeekBar=3 run_charge_full_reminder=false run_charge_full=false",
        "cat_app battery_resteict=true batterySeekBar=30 puds_resteict=true ringer_restrice=true"
            + " enable_dndtoclose=true fullscreen_only=true portrait_only=true dont_filter_ongoing=true"
            + " enable_chargetorun=true sleep_time=true enable_slidetoclose=false enable_doubletoclose=false"
            + " enable_longtaptoclose=false enable_fingerprint=true enable_chargetoclose=true close_to_guard=true"
            + " enable_autodim=true enable_fingerprinticon=true fingericon_dark=true fingerBottomSeekBar=9"
            + " power_botton_off=false",
    };

    @Test
    public void eachControlOfEachCategoryStoresItsKey() {
        // p is true so premium controls in the list stage their values instead of opening SaPur.
        prefs.edit().putBoolean("p", true).commit();
        for (String category : CONTROLS) {
            // Splitting on spaces gives the category as entry 0, which is passed as the cat extra;
            // the rest are controls.
            String[] controls = category.split(" ");
            SettingsActivity activity = open(controls[0], false);
            for (int i = 1; i < controls.length; i++) {
                // "run_notifications=run_string=manually" splits into three parts (id
                // run_notifications, key run_string, value manually), "notch_manual=1" into two,
                // and "sides_only_on" into one.
                String[] control = controls[i].split("=");
                // The id is resolved by name at run time, so each name in CONTROLS must exist as
                // an id resource.
                View view = activity.findViewById(context.getResources().getIdentifier(control[0], "id", context.getPackageName()));
                // The last part is the value for both the two-part and the three-part forms; for a
                // bare id it is the id itself and is never checked.
                String value = control[control.length - 1];
                if (view instanceof SeekBar) {
                    ((SeekBar) view).setProgress(Integer.parseInt(value));
                    activity.onStopTrackingTouch((SeekBar) view);
                } else {
                    view.performClick();
                }
                // Drained after each control so its staged write is in the store before the
                // assertion.
                idle();
                if (control.length > 1) {
                    // Without an explicit key, the control's tag names it: for example
                    // "thicknessSeekBar=2" expects "2" under "st_" plus that bar's tag.
                    String key = control.length > 2 ? control[1] : view.getTag().toString();
                    // The value is read with getString, so every staged value, bar positions
                    // included, is compared as text; the control entry serves as the failure
                    // message.
                    assertEquals(controls[i], value, prefs.getString("st_" + key, ""));
                }
            }
        }
    }

    @Test
    public void theSleepWindowPickersStoreTheTimes() {
        SettingsActivity activity = open("cat_app", false);
        int[] buttons = {R.id.sleep_start_btn, R.id.sleep_end_btn};
        for (int i = 0; i < 2; i++) {
            click(activity, buttons[i]);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Sets 07:05 and then 08:05; the expected text pads the hour with a leading zero, "0"
            // + 7 + ":05" = "07:05".
            picker.updateTime(7 + i, 5);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("0" + (7 + i) + ":05", ((TextView) activity.findViewById(buttons[i])).getText().toString());
            // The same text is shown on the button and staged under st_sleep_start or
            // st_sleep_end.
            assertEquals("0" + (7 + i) + ":05", prefs.getString(i == 0 ? "st_sleep_start" : "st_sleep_end", ""));
        }
    }

    @Test
    public void thePreviewFollowsAChangeAndPaidQuickPreviewOpensTheLockScreen() {
        prefs.edit().putBoolean("p", true).commit();
        SettingsActivity activity = open("cat_lighting", false);
        click(activity, R.id.lighting_effect_dashed);
        // The dashed effect reaches the preview view as lightingEffect 2, the same number CONTROLS
        // expects for lighting_effect_dashed.
        assertEquals(2, ((Eo2) activity.findViewById(R.id.foreground_setting)).lightingEffect);
        click(activity, R.id.quick_preview);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(Ma.class.getName(), preview.getComponent().getClassName());
        // Paid, the quick preview opens Ma with the quickPreview extra set to "ss".
        assertEquals("ss", preview.getStringExtra("quickPreview"));
    }
}
