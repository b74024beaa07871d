/*
 * Robolectric tests of the app list screen Ac. Before each test, three launcher apps are
 * registered with the shadow package manager and the settings are put in place. Each test opens Ac
 * through the apps entry and drives its adapter, search view, drag callback, disable-all dialog
 * and colour picker, checking the stored priorities, enabled list and colours. The list fills in
 * after the activity starts, so the tests poll with waitFor instead of assuming the rows are
 * ready.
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
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoelite.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import applist.ItemMoveCallback;
import applist.PrefsHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AcTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(context);

    @Before
    public void installApps() {
        // Io work runs on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // These three apps are what the launcher query returns. In the enabled list set below,
        // dumy09 has no installed app, and the priorities put Telegram (0) before WhatsApp (1),
        // the order the first test checks.
        install("com.whatsapp", "WhatsApp");
        install("org.telegram.messenger", "Telegram");
        install("com.example.notes", "Notes");
        // Not a first start and consent given: the main screen on the way neither seeds nor asks.
        prefs.edit().putBoolean("firsttime", false).putBoolean("is_gdpr", true)
                .putString("enabledApps_string", "dumy09,com.whatsapp,org.telegram.messenger")
                .putInt("org.telegram.messenger_priority", 0).putInt("com.whatsapp_priority", 1).apply();
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private void install(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        // A launcher ResolveInfo with a non-localized label, so each app's name shows without
        // resources.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 s. Each round idles the main looper so results
        // posted from other threads are delivered, and the final assert fails the test on a
        // timeout.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Ac open() throws InterruptedException {
        // Opened with the intent the settings screen builds for the apps entry. It waits for all
        // three rows, then drops the launches made while opening.
        Ac activity = Robolectric.buildActivity(Ac.class, SaCatLightingTest.openEntry(R.id.cat_appslist_r)).setup().get();
        waitFor(() -> activity.adapter.getItemCount() >= 3);
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static RecyclerView.ViewHolder row(Ac activity, int position) {
        activity.recyclerView.measure(0, 0);
        // Measuring and laying out at 480 by 2000 makes the RecyclerView bind view holders;
        // without a layout, findViewHolderForAdapterPosition returns null.
        activity.recyclerView.layout(0, 0, 480, 2000);
        return activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsTheAppsSearchFiltersAndDraggingStoresTheOrder() throws InterruptedException {
        Ac activity = open();
        // Rows follow the stored priority: Telegram 0 before WhatsApp 1.
        assertEquals("org.telegram.messenger", activity.adapter.shown.get(0).key);
        assertEquals("com.whatsapp", activity.adapter.shown.get(1).key);
        assertTrue(activity.adapter.shown.get(1).enabled);

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Submitting "whats" leaves only WhatsApp.
        search.setQuery("whats", true);
        waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals("com.whatsapp", activity.adapter.shown.get(0).key);
        search.setQuery("", false);
        waitFor(() -> activity.adapter.getItemCount() >= 3);

        ItemMoveCallback drag = new ItemMoveCallback(activity.adapter);
        RecyclerView.ViewHolder telegram = row(activity, 0);
        drag.onMove(activity.recyclerView, telegram, row(activity, 1));
        // onMove followed by clearView, the order ItemTouchHelper calls them in, moves Telegram
        // below WhatsApp. The priorities are then rewritten by position: 0, 1, and 2 for the third
        // row.
        drag.clearView(activity.recyclerView, telegram);
        assertEquals(0, prefs.getInt("com.whatsapp_priority", -1));
        assertEquals(1, prefs.getInt("org.telegram.messenger_priority", -1));
        assertEquals(2, prefs.getInt(activity.adapter.shown.get(2).key + "_priority", -1));
    }

    @Test
    public void disableAllEmptiesTheEnabledList() throws InterruptedException {
        Ac activity = open();
        shadowOf(activity).clickMenuItem(R.id.disable_all);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Disabling all leaves only the app's own package in the list.
        assertEquals("com.zenravia.aoelite,", prefs.getString("enabledApps_string", ""));
        // It also stamps apps_settingschanged so the change is noticed.
        assertTrue(context.getSharedPreferences("settingsPref", Context.MODE_PRIVATE).getLong("apps_settingschanged", 0) > 0);
        waitFor(() -> activity.adapter.getItemCount() >= 3 && !activity.adapter.shown.get(1).enabled);
    }

    private static void pickColour(Ac activity, int position) {
        row(activity, position).itemView.findViewById(R.id.custom_user_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The colour picker is the dialog fragment tagged "0".
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("0");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRowsColourIsStoredForPremiumOnlyAndTheRowOpensItsSettings() throws InterruptedException {
        Ac activity = open();
        pickColour(activity, 1);
        // Without premium, picking a colour opens SaPur and stores nothing.
        assertEquals(SaPur.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("com.whatsapp1"));

        // Setting p to true turns premium on.
        prefs.edit().putBoolean("p", true).apply();
        Ac premium = open();
        pickColour(premium, 1);
        assertNull(shadowOf(premium).getNextStartedActivity());
        assertEquals(1, prefs.getInt("com.whatsapp_colornum", 0));
        // The colour #42a5f5 is stored as colour number 1, under the package name followed by 1.
        assertEquals(Color.parseColor("#42a5f5"), prefs.getInt("com.whatsapp1", 0));

        row(premium, 1).itemView.performClick();
        Intent settings = shadowOf(premium).getNextStartedActivity();
        assertEquals(As.class.getName(), settings.getComponent().getClassName());
        // Tapping the row opens As with the row's package and label.
        assertEquals("com.whatsapp", settings.getStringExtra("pkg"));
        assertEquals("WhatsApp", settings.getStringExtra("name"));
    }
}
