/*
 * Robolectric tests of the notification listener Nlil, checked through three outputs. Each test
 * writes settings through PrefsHelper, binds a fresh listener, and feeds it notifications,
 * rankings and broadcasts. The outputs are whether nlil.overlayView is attached to the window
 * manager, which Ma intent was started, and whether the reminder notification with id REMINDER_ID
 * is active. The Rx io and main schedulers are made trampolines, so the listener's background work
 * finishes inside each call. Settings are committed before connect because a bound listener does
 * not see later changes, except where a test stamps settingsPref to make it reload.
 */
package com.zenravia.aoelite.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationListenerService.Ranking;
import android.service.notification.NotificationListenerService.RankingMap;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zenravia.aoelite.app.App;
import com.zenravia.aoelite.ui.Ma;
import com.zenravia.aoelite.ui.overlay.Eo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import applist.PrefsHelper;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class NlilTest {
    /**
     * The id under which the listener posts its reminder notification; reminder() looks for it
     * among the active notifications.
     */
    private static final int REMINDER_ID = 999713095;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each connect; tests that change settings connect again so the new listener reads
     * them.
     */
    private Nlil nlil;

    @Before
    public void setUp() {
        // With trampoline schedulers Rx work runs at once on the calling thread, so a post or
        // broadcast has had its effect by the time it returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // The overlay permission is granted so the listener may add its window.
        ShadowSettings.setCanDrawOverlays(true);
        App.deactivate();
        // Every test except the mixer test relies on com.chat being the only enabled app.
        prefs().putString("enabledApps_string", "com.chat,").commit();
    }

    @After
    public void tearDown() {
        // Resetting the plugins keeps the trampoline handlers from leaking into other test
        // classes.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static PrefsHelper.PrefsEditor prefs() {
        return PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()).edit();
    }

    /** Binds a new listener as Android does, after dropping the previous one. */
    private void connect() {
        // Disconnecting the previous listener first means two listeners are never connected at
        // once.
        if (nlil != null) nlil.onListenerDisconnected();
        nlil = Robolectric.buildService(Nlil.class).create().bind().get();
        nlil.onListenerConnected();
        // idle runs the work the listener posted while connecting before the test goes on.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void screen(boolean on, boolean locked) {
        // The run-mode tests need both states: the display state tells on from off, and the
        // keyguard tells locked from unlocked.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(on ? Display.STATE_ON : Display.STATE_OFF);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(locked);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * Builds a notification on channel "c" with the given flags OR-ed into its own, posted now by
     * the current user. Equal package and id give equal keys, so reposting with the same id
     * replaces the earlier notification.
     */
    private static StatusBarNotification sbn(String pkg, int id, String title, String text, int flags) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).build();
        n.flags |= flags;
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    /** Ranks the notifications as the system does: the ranking carries the channel. */
    private void rank(int importance, StatusBarNotification... sbns) {
        Ranking[] rankings = new Ranking[sbns.length];
        for (int i = 0; i < sbns.length; i++) {
            rankings[i] = new Ranking();
            // The ranking must carry the notification's key for the listener to match it, and the
            // channel carries the importance that the IMPORTANCE_MIN case filters on.
            ReflectionHelpers.setField(rankings[i], "mKey", sbns[i].getKey());
            ReflectionHelpers.setField(rankings[i], "mChannel", new NotificationChannel("c", "c", importance));
        }
        // Setting the shadow's map hands these rankings to the listener's ranking lookups; each
        // call replaces the whole map.
        ReflectionHelpers.setField(Shadow.extract(nlil), "emptyRankingMap", new RankingMap(rankings));
    }

    private void post(StatusBarNotification sbn, int importance) {
        rank(importance, sbn);
        nlil.onNotificationPosted(sbn);
        idle();
    }

    private void post(String pkg, String title, String text) {
        // Always id 1, so repeated posts from one package share one key.
        post(sbn(pkg, 1, title, text, 0), NotificationManager.IMPORTANCE_DEFAULT);
    }

    private boolean lit() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        // Lit means the window manager holds the exact view that the listener currently keeps in
        // overlayView.
        return views.contains(nlil.overlayView);
    }

    private Intent nextMa() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Each call consumes one started activity. Null means nothing was started, and any
        // activity that was started must be Ma.
        if (intent != null) assertEquals(Ma.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private StatusBarNotification reminder() {
        // Searches the app's active notifications, so this returns null once the listener cancels
        // the reminder.
        for (StatusBarNotification s : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            if (s.getId() == REMINDER_ID) return s;
        }
        return null;
    }

    @Test
    public void notificationOfAnEnabledAppLightsTheEdgesWithThatAppsSettings() {
        // 60 is stored and the overlay's delay comes out as 60000 ms, so time_on is read per
        // package in seconds.
        prefs().putInt("com.chat_time_on", 60).commit();
        connect();

        post("com.chat", "Ann", "hello");

        assertTrue(lit());
        Eo2 overlay = nlil.overlayView;
        // The overlay is tagged with the package it lights for.
        assertEquals("com.chat", overlay.getTag());
        assertEquals(60000, overlay.delayMillis);
    }

    @Test
    public void withTheScreenOffMaIsStartedWithThePackageAndTitle() {
        prefs().putString("RunOntificationWhen", "off").commit();
        connect();
        screen(false, false);

        post("com.chat", "Ann", "hello");

        Intent intent = nextMa();
        assertEquals("com.chat", intent.getStringExtra("pkg"));
        // Title and text travel joined by "::".
        assertEquals("Ann::hello", intent.getStringExtra("title"));
        assertEquals("true", intent.getStringExtra("fromNoty"));
    }

    @Test
    public void filteredNotificationsDoNotLight() {
        prefs().putString("blockedUsers_string", "bob,").putString("enabledAppsPartialy_string", "com.chat,")
                .putString("customUsers_string", "ann,").commit();
        connect();

        // com.other is not in the enabled list.
        post("com.other", "Ann", "hello");
        // Bob is on the blocked list.
        post("com.chat", "Bob", "hello");
        // Ongoing events are skipped.
        post(sbn("com.chat", 1, "Ann", "hi", Notification.FLAG_ONGOING_EVENT), NotificationManager.IMPORTANCE_DEFAULT);
        // Foreground-service notifications are skipped too.
        post(sbn("com.chat", 1, "Ann", "hi", Notification.FLAG_FOREGROUND_SERVICE), NotificationManager.IMPORTANCE_DEFAULT);
        // So is a channel of minimum importance.
        post(sbn("com.chat", 1, "Ann", "hi", 0), NotificationManager.IMPORTANCE_MIN);
        // A partially enabled app lights only for its custom users.
        post("com.chat", "Cid", "hello");
        assertFalse(lit());

        // Ann is a custom user, so the partially enabled app lights for her.
        post("com.chat", "Ann", "hello");
        assertTrue(lit());
    }

    @Test
    public void runModesRouteToTheOverlayOrQueueForMa() {
        // "on" lights only a screen that is on.
        connect();
        // No run mode is stored, so the default applies; with the screen off, neither the overlay
        // nor Ma is used.
        screen(false, false);
        post("com.chat", "Ann", "hello");
        assertFalse(lit());
        assertNull(nextMa());
        // "both" on a locked screen queues the notification until the screen goes off.
        prefs().putString("RunOntificationWhen", "both").commit();
        // Reconnecting makes the new run mode take effect.
        connect();
        screen(true, true);
        post("com.chat", "Ann", "hello");
        assertFalse(lit());
        assertNull(nextMa());
        screen(false, true);
        // Both the display state and the SCREEN_OFF broadcast are set: the broadcast is what
        // releases the queued notification to Ma.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals("com.chat", nextMa().getStringExtra("pkg"));
    }

    @Test
    public void removingTheNotificationTakesItsLightAndReminderAway() {
        prefs().putString("RunOntificationWhen", "both").commit();
        connect();
        StatusBarNotification sbn = sbn("com.chat", 1, "Ann", "hello", 0);
        post(sbn, NotificationManager.IMPORTANCE_DEFAULT);
        assertTrue(lit());
        nlil.onNotificationRemoved(sbn, nlil.getCurrentRanking(), NotificationListenerService.REASON_CANCEL);
        // Removing a lit notification detaches its overlay.
        assertFalse(lit());

        screen(false, false);
        post(sbn, NotificationManager.IMPORTANCE_DEFAULT);
        assertEquals("com.chat", nextMa().getStringExtra("pkg"));
        // With the screen off, the same notification goes to Ma instead, and a reminder
        // notification is posted whose text is the package name.
        assertEquals(sbn.getPackageName(), reminder().getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        nlil.onNotificationRemoved(sbn, nlil.getCurrentRanking(), NotificationListenerService.REASON_CANCEL);
        // Removing the original notification also cancels its reminder.
        assertNull(reminder());
    }

    @Test
    public void withNotyMixerMaInFrontShowsTheActiveNotificationsGrouped() {
        prefs().putString("enabledApps_string", "com.chat,com.mail,").putBoolean("notyMixer", true).commit();
        connect();
        StatusBarNotification chat = sbn("com.chat", 1, "Ann", "hello", 0);
        StatusBarNotification mail = sbn("com.mail", 2, "Bob", "news", 0);
        // The active notifications come from the listener's shadow, and rank gives both
        // notifications matching rankings so neither is filtered out.
        ShadowNotificationListenerService listener = Shadow.extract(nlil);
        listener.addActiveNotification(chat);
        listener.addActiveNotification(mail);
        rank(NotificationManager.IMPORTANCE_DEFAULT, chat, mail);
        App.activate();

        // Ma announces itself with APP_STARTED; setPackage limits the broadcast to this app.
        broadcast(new Intent("com.zenravia.aoelite.APP_STARTED").setPackage("com.zenravia.aoelite"));
        // Advances the main looper by one second so work the listener delays after APP_STARTED
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent intent = nextMa();
        assertEquals("true", intent.getStringExtra("mixer"));
        // The chat notification, added first, leads the grouped intent.
        assertEquals("com.chat", intent.getStringExtra("pkg"));
        assertEquals("Ann::hello", intent.getStringExtra("title"));
    }

    @Test
    public void canShowNotificationChecksStopTheLight() {
        // Granted for the ringing case below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Paused by the app.
        connect();
        broadcast(new Intent("com.zenravia.aoelite.TERMINATE"));
        post("com.chat", "Ann", "hello");
        assertFalse(lit());
        // A call ringing.
        connect();
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        post("com.chat", "Ann", "hello");
        assertFalse(lit());
        // Do not disturb, with dndtoclose.
        prefs().putBoolean("dndtoclose", true).commit();
        connect();
        // The listener's own interruption filter set to priority stands for do not disturb.
        nlil.requestInterruptionFilter(NotificationListenerService.INTERRUPTION_FILTER_PRIORITY);
        post("com.chat", "Ann", "hello");
        assertFalse(lit());
        // A sleep window over the whole day.
        prefs().putBoolean("dndtoclose", false).putBoolean("issleep", true)
                .putString("sleep_start", "00:00").putString("sleep_end", "23:59").commit();
        connect();
        post("com.chat", "Ann", "hello");
        assertFalse(lit());
        // Battery below the threshold.
        prefs().putBoolean("issleep", false).putBoolean("batteryResteict", true).putInt("batteryabove", 50).commit();
        connect();
        // A level of 20 is below the threshold of 50.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20));
        post("com.chat", "Ann", "hello");
        assertFalse(lit());
        // The ringer on normal, with ringerResteict.
        prefs().putBoolean("batteryResteict", false).putBoolean("ringerResteict", true).commit();
        connect();
        // Robolectric's ringer starts on normal, so turning on ringerResteict is enough.
        post("com.chat", "Ann", "hello");
        assertFalse(lit());
        // A headset connected, with pudsResteict, on Android 11, which has no BLUETOOTH_CONNECT.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to R so the headset check runs without BLUETOOTH_CONNECT. It is
        // restored right after the post, before the assertion and the later cases.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        prefs().putBoolean("ringerResteict", false).putBoolean("pudsResteict", true).commit();
        connect();
        post("com.chat", "Ann", "hello");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertFalse(lit());
        prefs().putBoolean("pudsResteict", false).commit();

        prefs().putBoolean("ringerResteict", false).commit();
        connect();
        post("com.chat", "Ann", "hello");
        // With every condition switched off the post lights, which shows that the earlier failures
        // came from the checks.
        assertTrue(lit());
    }

    @Test
    public void anUnreadNotificationLightsAgainAfterTheReminderTimeUpToTheLimit() {
        prefs().putString("RunOntificationWhen", "off").putInt("reminderLimit", 1).commit();
        connect();
        screen(false, false);
        post("com.chat", "Ann", "hello");
        // The first launch carries no reminder extra.
        assertNull(nextMa().getStringExtra("reminder"));
        StatusBarNotification reminder = reminder();
        assertEquals("com.chat", reminder.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Ma closes unread and asks for a reminder; the system snoozes it and posts it again.
        broadcast(new Intent("com.zenravia.aoelite.APP_PAUSED").setPackage("com.zenravia.aoelite"));
        // remindAfter asks for a 15000 ms snooze. The test does not wait for it; it plays the
        // system's part by removing the reminder as snoozed and posting it again.
        broadcast(new Intent("com.zenravia.aoelite.SET_REMINDER").setPackage("com.zenravia.aoelite")
                .putExtra("remindAfter", 15000));
        // Clears earlier launches so nextMa sees only the one caused by the repost.
        shadowOf(app).clearNextStartedActivities();
        nlil.onNotificationRemoved(reminder, nlil.getCurrentRanking(), NotificationListenerService.REASON_SNOOZED);
        post(reminder, NotificationManager.IMPORTANCE_HIGH);

        Intent again = nextMa();
        assertEquals("com.chat", again.getStringExtra("pkg"));
        assertEquals("true", again.getStringExtra("reminder"));
        assertEquals("Ann::hello", again.getStringExtra("title"));
        // The limit reached, the next request cancels the reminder.
        broadcast(new Intent("com.zenravia.aoelite.SET_REMINDER").setPackage("com.zenravia.aoelite"));
        assertNull(reminder());
    }

    @Test
    public void justReminderLightsOnlyWhenTheSnoozedReminderComesBack() {
        prefs().putString("RunOntificationWhen", "off").putBoolean("justReminder", true).commit();
        connect();
        screen(false, false);
        post("com.chat", "Ann", "hello");
        // With justReminder, the first post starts nothing and only posts the reminder.
        assertNull(nextMa());
        StatusBarNotification reminder = reminder();
        assertEquals("com.chat", reminder.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        post(reminder, NotificationManager.IMPORTANCE_HIGH);
        // A repost without a snooze before it starts nothing; only the repost after REASON_SNOOZED
        // counts.
        assertNull(nextMa());
        nlil.onNotificationRemoved(reminder, nlil.getCurrentRanking(), NotificationListenerService.REASON_SNOOZED);
        post(reminder, NotificationManager.IMPORTANCE_HIGH);
        assertEquals("true", nextMa().getStringExtra("reminder"));
    }

    @Test
    public void powerConnectedAndFullChargeLightAsTheChargeSettingsSay() {
        // Charging is only handled when "charge" is in the run list.
        prefs().putString("run_string", "manually,notifications,charge,").commit();
        connect();

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(lit());
        // The tag is the connected state followed by "charge": true on connecting, false once the
        // battery reports not charging.
        assertEquals("truecharge", nlil.overlayView.getTag());

        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING));
        assertTrue(lit());
        assertEquals("falsecharge", nlil.overlayView.getTag());

        // "off": with the screen off the charge screen is started instead.
        prefs().putString("RunChargeWhen", "off").commit();
        connect();
        screen(false, false);
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent intent = nextMa();
        // The pkg extra carries the same tag, and "connected" carries the state.
        assertEquals("truecharge", intent.getStringExtra("pkg"));
        assertEquals("true", intent.getStringExtra("connected"));
    }

    @Test
    public void aSettingsChangeStampedInSettingsPrefReloadsTheSettings() {
        connect();
        prefs().putString("enabledApps_string", "com.mail,").commit();
        post("com.mail", "Ann", "hello");
        assertFalse(lit());

        // The PrefsHelper change alone was not seen; stamping settingschanged in settingsPref
        // makes the running listener reload.
        app.getSharedPreferences("settingsPref", Context.MODE_PRIVATE).edit()
                .putLong("settingschanged", System.currentTimeMillis()).commit();
        // idle lets the reload run before the next post.
        idle();
        post("com.mail", "Ann", "hello");
        assertTrue(lit());
    }
}
