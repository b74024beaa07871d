package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.zenravia.aoelite.R;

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
            intent.putExtra("initialSetup", true);
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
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
        assertFalse(shown(permissions, R.id.run_noti_head));
    }

    @Test
    public void initialSetupShowsTheThreeStepsAndTheLastOpensThePermissions() {
        SettingsActivity activity = open("cat_lighting", true);
        assertTrue(shown(activity, R.id.initial_steps));
        assertFalse(shown(activity, R.id.done));

        click(activity, R.id.step1);
        assertTrue(shown(activity, R.id.done));
        click(activity, R.id.step2);
        Intent colors = shadowOf(activity).getNextStartedActivity();
        assertEquals(Ac.class.getName(), colors.getComponent().getClassName());
        assertTrue(colors.getBooleanExtra("initialSetup", false));

        click(activity, R.id.step3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("cat_permission", next.getStringExtra("cat"));
        assertTrue(prefs.getBoolean("initialsetup_seen", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aControlShowsItsSavedValueAndStoresItsKeyWhenChanged() {
        prefs.edit().putBoolean("st_runChargeWireless", true).putInt("st_speed", 5).commit();
        SettingsActivity charge = open("cat_charge", false);
        CompoundButton wireless = charge.findViewById(R.id.run_charge_wireless);
        assertTrue(wireless.isChecked());
        wireless.performClick();
        idle();
        assertFalse(prefs.getBoolean("st_runChargeWireless", true));

        SettingsActivity lighting = open("cat_lighting", false);
        SeekBar speed = lighting.findViewById(R.id.speedSeekBar);
        assertEquals(5, speed.getProgress());
        speed.setProgress(7);
        lighting.onStopTrackingTouch(speed);
        idle();
        assertEquals(7, prefs.getInt("st_speed", 0));
    }

    @Test
    public void saveWritesTheSettingsAndTheStamp() {
        prefs.edit().putBoolean("st_runChargeWireless", true).commit();
        SettingsActivity activity = open("cat_charge", false);
        click(activity, R.id.done);
        assertTrue(prefs.getBoolean("runChargeWireless", false));
        assertTrue(context.getSharedPreferences("settingsPref", 0).getLong("settingschanged", 0) > 0);
        assertEquals(context.getString(R.string.saved), ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void backWithUnsavedChangesWarns() {
        SettingsActivity activity = open("cat_charge", false);
        click(activity, R.id.run_charge_wireless);
        activity.onBackPressed();
        assertTrue(shown(activity, R.id.alertCard));
        assertEquals(context.getString(R.string.not_saved), ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void aPremiumChoiceOpensThePurchaseScreenAndStaysLockedUnpaid() {
        SettingsActivity activity = open("cat_noti", false);
        click(activity, R.id.run_notifications_both);
        assertEquals(SaPur.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("on", prefs.getString("st_RunOntificationWhen", "on"));
        assertFalse(((CompoundButton) activity.findViewById(R.id.run_notifications_both)).isChecked());

        // Paid, the same choice is stored.
        prefs.edit().putBoolean("p", true).commit();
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
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        click(activity, R.id.grant_noti);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        click(activity, R.id.grant_phone);
        assertEquals("android.permission.READ_PHONE_STATE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void saveStoresUnderTheKeysTheLoadReads() {
        prefs.edit().putBoolean("st_isFullBrightness", true).putBoolean("st_fingericondark", true)
                .putString("st_sleep_start", "22:15").putBoolean("st_powerBotton", false).commit();
        click(open("cat_app", false), R.id.done);
        assertTrue(prefs.getBoolean("isFullBrightness", false));
        assertTrue(prefs.getBoolean("fingericondark", false));
        assertEquals("22:15", prefs.getString("sleep_start", ""));
        assertFalse(prefs.getBoolean("powerBotton", true));

        prefs.edit().putInt("st_colornum", 2).putInt("st_speed", 4).putInt("st_top_radius", 20)
                .putInt("st_notchwidth", 200).commit();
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
        assertTrue(lighting.getFragmentManager().findFragmentByTag("2") != null);
        lighting.e(null, 2, 0xFF112233);
        idle();
        assertEquals("#112233", prefs.getString("st_color2", ""));
        lighting.quickPreview(null);
        assertEquals(SaPur.class.getName(), shadowOf(lighting).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity noti = open("cat_noti", false);
        click(noti, R.id.choose_reminder_sound);
        Intent sound = shadowOf(noti).getNextStartedActivity();
        assertEquals(Sv.class.getName(), sound.getComponent().getClassName());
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
        assertEquals("tides", prefs.getString("st_on_type", ""));
        assertEquals("follow", prefs.getString("st_type", "follow"));
    }
}
