/*
 * Exercises the launcher activity SaCat under Robolectric, with Rx io work forced onto the calling
 * thread so stored preferences are written before each assertion. Every test starts through
 * launch(), which resolves the manifest's launcher intent, builds the activity and drains the main
 * looper. Tests then click cards, drawer items, menu items or dialog buttons, and read either the
 * started intent or the preference store. The first launch also starts Gdpr, so tests that inspect
 * later intents clear that start first.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.zenravia.aoelite.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import applist.PrefsHelper;
import prefs.store.PreferenceStoreOpener;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SaCatTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(context);

    @Before
    public void ioInPlace() {
        // Trampoline runs each io task at once on the calling thread, so the activity's background
        // preference writes finish inside the click or setup call.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        // Removes the scheduler hook so the replaced io scheduler does not leak into other test
        // classes.
        RxJavaPlugins.reset();
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER, as the launcher does. */
    private SaCat launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry names a different activity.
        assertEquals(SaCat.class.getName(), launch.getComponent().getClassName());
        SaCat activity = Robolectric.buildActivity(SaCat.class, launch).setup().get();
        // Runs the tasks posted to the main looper during setup, so their effects are visible when
        // launch returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent click(SaCat activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheCardsAsksForConsentAndStoresTheDefaultApps() {
        assertNotNull(PreferenceStoreOpener.instance); // App opened the settings store
        SaCat activity = launch();
        assertTrue(activity.findViewById(R.id.cat_main_r).isShown());
        assertEquals(Gdpr.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The stored list is comma separated; turning it into a set makes the check ignore order
        // and extra entries, and an absent key gives the set {""}, which fails containsAll.
        Set<String> enabled = new HashSet<>(Arrays.asList(prefs.getString("enabledApps_string", "").split(",")));
        assertTrue(enabled.containsAll(Arrays.asList("dumy09", "com.zenravia.aoelite", "com.google.android.gm",
                "com.whatsapp", "com.instagram.android", "org.telegram.messenger")));
        assertEquals(9, prefs.getInt("org.telegram.messenger_priority", -1));
        // firsttime defaults to true here, so reading false proves the first start wrote it.
        assertFalse(prefs.getBoolean("firsttime", true));
        // The "null" default acts as a sentinel: any stored install date differs from it.
        assertNotEquals("null", prefs.getString("installDate", "null"));

        // With consent given, the next start stays on the main screen.
        prefs.edit().putBoolean("is_gdpr", true).apply();
        // launch() builds a second SaCat, and its next started intent must be null, so no consent
        // screen opens.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void cardsStartTheirScreens() {
        SaCat activity = launch();
        // Drops the Gdpr start queued by the first launch so that click() reads each card's own
        // intent.
        shadowOf(activity).clearNextStartedActivities();

        Intent permissions = click(activity, R.id.cat_main_r);
        assertEquals(SettingsActivity.class.getName(), permissions.getComponent().getClassName());
        assertEquals("cat_permission", permissions.getStringExtra("cat"));
        assertEquals("cat_lighting", click(activity, R.id.cat_lighting_r).getStringExtra("cat"));
        assertEquals(SaCatLighting.class.getName(), click(activity, R.id.cat_app_r).getComponent().getClassName());
        Intent preview = click(activity, R.id.cat_preview_r);
        assertEquals(Ma.class.getName(), preview.getComponent().getClassName());
        // The preview card passes the literal string "null" as pkg, not a missing extra.
        assertEquals("null", preview.getStringExtra("pkg"));
        assertTrue(preview.hasExtra("preview"));
        assertEquals(SaPur.class.getName(), click(activity, R.id.cat_pro_r).getComponent().getClassName());
        Intent aod = click(activity, R.id.cat_aod_r);
        assertEquals(Intent.ACTION_VIEW, aod.getAction());
        assertEquals("market://details?id=com.notification.aod", aod.getDataString());
        assertEquals("market://details?id=com.zenravia.aoe", click(activity, R.id.cat_wear_r).getDataString());
    }

    @Test
    public void drawerResetClearsAllButTheKeptFlagsAndPolicyOpensGdpr() {
        // p and is_gdpr are expected to survive the reset while color1 is wiped; is_gdpr being
        // true also keeps launch() from queuing the consent screen.
        prefs.edit().putBoolean("is_gdpr", true).putBoolean("p", true).putString("color1", "#000000").apply();
        SaCat activity = launch();
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.reset, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog performs the reset, and idling then runs any work it posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.contains("color1"));
        assertFalse(prefs.contains("enabledApps_string"));
        assertTrue(prefs.getBoolean("p", false));
        assertTrue(prefs.getBoolean("is_gdpr", false));
        // The change stamp lives in the separate "settingsPref" file and must hold a positive
        // value after the reset.
        assertTrue(activity.getSharedPreferences("settingsPref", Context.MODE_PRIVATE).getLong("settingschanged", 0) > 0);

        shadowOf(activity).clearNextStartedActivities();
        drawer.getMenu().performIdentifierAction(R.id.policy, 0);
        assertEquals(Gdpr.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageIsStoredAndAppliedAndShareSendsTheLink() {
        SaCat activity = launch();
        shadowOf(activity).clickMenuItem(R.id.local);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third row, position 2, of the language list; the same index is read from
        // R.array.locals below to get the expected name.
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        String picked = activity.getResources().getStringArray(R.array.locals)[2];
        assertEquals(picked, prefs.getString("local", "Default"));
        // The positive button applies the stored choice; the check compares the application's
        // first locale with the code LanguageCodes derives from the picked name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(applist.LanguageCodes.toLanguageCode(picked),
                context.getResources().getConfiguration().getLocales().get(0).getLanguage());

        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share menu starts a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.zenravia.aoelite"));
    }

    @Test
    public void purchasesAreQueriedOnStartAndUnpaidKeepsTheProCard() {
        SaCat activity = launch();
        // With the billing client ready and restoration finished, an unpaid result keeps the pro
        // card visible and never writes p.
        assertTrue(activity.billingClient.isReady());
        assertTrue(activity.purchasesRestored);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cat_pro_r).getVisibility());
        assertFalse(prefs.contains("p"));
        // The review flow was requested on resume and, with no store, failed without a word.
        assertNull(activity.reviewInfo);
    }
}
