/*
 * Watches posted and removed notifications, plus screen, power, battery, call, ringer and the
 * app's own broadcasts, and decides for each event whether to start Ma, lay the Eo2 overlay over
 * the display, or queue the package until the screen goes off. loadSettings fills the many flag
 * fields on an io thread. When that load completes, registerScreenReceiver builds a receiver
 * filter from those flags. A notification from an enabled package passes shouldFilter, which also
 * records its summary text, and then travels through the main-looper handler to routeNotification;
 * canShowNotification is the shared gate, and notificationRunMode picks launch, overlay or queue.
 * Charging events take a parallel route chosen by chargeRunMode, onScreenOff drains the
 * pendingPackages queue, and a repeat reminder is one notification under a fixed id that is
 * snoozed and, when it returns, replayed through showReminder.
 */
package com.zenravia.aoelite.notifications;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.zenravia.aoelite.R;
import com.zenravia.aoelite.app.App;
import com.zenravia.aoelite.ui.Ma;
import com.zenravia.aoelite.ui.overlay.Eo2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import applist.DisplayStateHelper;
import applist.PrefsHelper;
import applist.PrefsHelper.PrefsReader;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class Nlil extends NotificationListenerService implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnAttachStateChangeListener {
    /**
     * Overlay view that is added to and removed from the window. Its tag holds the package it is
     * showing, or "" when it shows nothing, and removeNotificationState and closeAppForPackage
     * compare that tag to decide whether to take it down.
     */
    public Eo2 overlayView;
    /**
     * Packages whose notifications are acted on. loadEnabledApps rebuilds it from a comma list,
     * and it is read only through containsPackage, so it must be non-null before the first
     * notification arrives.
     */
    public Set<String> enabledPackages;
    /**
     * Packages that pass shouldFilter only when their recorded text contains one of customUsers;
     * while customUsersEnabled is false they are filtered out entirely.
     */
    public Set<String> partialPackages;
    /**
     * Holds both package names and text fragments: shouldFilter drops a notification whose package
     * equals an entry or whose lowercased summary contains one.
     */
    public Set<String> blockedPackages;
    public String[] customUsers;
    /**
     * Intent that onViewAttachedToWindow starts while launchPending is set; launchActivity and the
     * -4 message store it just before adding the overlay.
     */
    public Intent pendingIntent;
    /**
     * Distinct enabled packages with active notifications, collected by postGroupNotification; the
     * first entry becomes the pkg extra of the grouped launch.
     */
    public ArrayList<String> groupPackages;
    /**
     * Packages held back while the screen is on, oldest first; onScreenOff routes only the last
     * entry. The marker "falsecharge" in this list stands for a queued charge launch, not a real
     * package.
     */
    public ArrayList<String> pendingPackages;
    public HashMap<String, String> groupTexts;
    /**
     * Maps a package to the "title::text" summary built in shouldFilter, or to a placeholder. The
     * overlay and the reminder show this string, and the partial and blocked matching reads it.
     */
    public HashMap<String, String> notificationTexts;
    public int batteryLevel;
    /**
     * Counts how often the reminder has been snoozed. snoozeReminders clears all reminders once it
     * reaches reminderLimit, and posting or cancelling a reminder resets it to 0.
     */
    public int snoozeCount;
    /**
     * Built as a full wake lock with ACQUIRE_CAUSES_WAKEUP, so acquiring it in showOverlayFor
     * switches the screen on for 4 s. Both locks are not reference counted, so a single release
     * drops them however many acquires came before.
     */
    public PowerManager.WakeLock screenWakeLock;
    public PowerManager.WakeLock partialWakeLock;
    public ScreenStateReceiver screenReceiver;
    public SimpleDateFormat timeFormat;
    public boolean receiverRegistered;
    public boolean connected;
    public boolean initialized;
    public boolean paused;
    /**
     * True from the start of the background settings read until its result arrives;
     * onNotificationPosted ignores every notification during that time.
     */
    public boolean loading;
    public boolean disabled;
    /**
     * Set by the overlay attach callbacks and also by the APP_STARTED and APP_PAUSED broadcasts,
     * so it is true whenever either the overlay or the app reports itself up. canShowNotification
     * refuses while it is true, and onNotificationPosted then drops everything except the
     * reminder.
     */
    public boolean overlayAttached;
    /**
     * Marks an overlay show that is under way. showPendingOverlay does nothing while it is true,
     * so the -1 message, screen off, attach or detach must clear it before another overlay can
     * appear.
     */
    public boolean overlayShowing;
    /**
     * Set when CLEAR_REMINDER carries the afterPowerButton extra. The next SCREEN_OFF then resets
     * the basic flags and returns without removing the overlay or calling onScreenOff.
     */
    public boolean afterPowerButton;
    /**
     * Tells onViewAttachedToWindow to start pendingIntent once the overlay is on screen. It is
     * cleared when that happens, on detach, or when showOverlayFor gives up.
     */
    public boolean launchPending;
    /**
     * Snapshot of the lock state, taken on load, on screen off and when a notification arrives
     * while the user is active. closeApp reads this copy rather than asking the KeyguardManager.
     */
    public boolean keyguardLocked;
    /**
     * True while a call is ringing or off hook, as reported by the phone state broadcast;
     * canShowNotification refuses during that time.
     */
    public boolean suppressed;
    /**
     * One-shot veto: canShowNotification returns false once and clears it, and onScreenOff skips
     * its charge launch while it is set. temp_TERMINATE sets it, and many paths clear it.
     */
    public boolean skipNextCheck;
    public boolean closeAppEnabled;
    /**
     * Keeps onScreenOff from routing pending packages twice; the -2 message toggles it and
     * routeNotification clears it.
     */
    public boolean delivering;
    public boolean scheduled;
    public boolean settingsLoaded;
    public boolean hideBeforeLaunch;
    public boolean watchNotifications;
    public boolean runOnCharge;
    public boolean runChargeWireless;
    public boolean runChargeFull;
    public boolean chargeToClose;
    public boolean chargeToRun;
    public boolean dndToClose;
    public boolean batteryRestrict;
    public boolean pudsRestrict;
    public boolean ringerRestrict;
    public boolean fullScreenOnly;
    public boolean portraitOnly;
    public boolean reminderEnabled;
    public boolean chargingReminder;
    public boolean blockedUsersEnabled;
    public boolean customUsersEnabled;
    public boolean dontFilterOngoing;
    public boolean notyMixer;
    public boolean notyPriority;
    public boolean justReminder;
    public boolean privateNotificationsHidden;
    public boolean charging;
    public boolean sleepEnabled;
    public boolean fullyCharged;
    public boolean lightingCancelling;
    public boolean ringerNormal;
    public boolean reminderPending;
    /**
     * Comes from the RunOntificationWhen setting: "off" gives 0, "on" gives 1, "both" gives 2. In
     * routeNotification, 0 launches Ma when the screen is off and queues otherwise, 1 only shows
     * the overlay while the screen is on, and 2 does both.
     */
    public int notificationRunMode;
    /**
     * Comes from RunChargeWhen with the same mapping. 0 launches only when isUserActive(true) is
     * true, 1 only shows or queues the overlay when it is false, and 2 takes whichever applies.
     */
    public int chargeRunMode;
    /**
     * Sleep window bounds as HHmm integers; for example "23:00" becomes 2300 and "07:30" becomes
     * 730. canShowNotification compares them with the current HHmm time.
     */
    public int sleepStart;
    public int sleepEnd;
    public int groupState;
    public int reminderLimit;
    /**
     * Milliseconds between reminder returns: the reminderTime setting in seconds times 1000, so
     * the default 15 gives 15000.
     */
    public int reminderDelay;
    /**
     * Battery percent below which notifications are held back. It is read only when
     * batteryRestrict is on, with a default of 50.
     */
    public int batteryThreshold;
    // 0: nothing pending, 1: pending notification, 2: pending reminder, 3: pending full-charge screen
    public int pendingState;
    /**
     * The message codes are: -1 routes the package in obj, -2 toggles delivering, -3 enables
     * closeApp, -4 launches the Intent in obj behind an overlay, -6 runs the charge check on
     * screen on, and 1 shows postGroupNotification's grouped screen. Everything runs on the main looper, so these fields are not touched concurrently
     * by the handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what) {
            default:
                break;
            case -1:
                if (msg.obj != null) {
                    // onNotificationPosted set overlayShowing to true when it queued this message;
                    // clearing it here lets showPendingOverlay inside routeNotification go ahead.
                    overlayShowing = false;
                    routeNotification(msg.obj.toString(), false);
                }

                break;
            
            case -2:
                // Toggles rather than sets. On the screen-off path, onScreenOff may have just set
                // delivering to true, and this message, posted 800 ms later, flips it back so the
                // next screen off can route pending packages again.
                delivering = !delivering;
                break;
            
            case 1:
                // postGroupNotification's grouped screen.
                try {
                    // Reads the groupPackages and groupTexts fields as they are when the message
                    // runs, not when it was posted, and empties them afterwards.
                    launchGroupedNotification(groupPackages, groupTexts);
                } catch (Throwable ignored) {
                }
                break;

            case -3:
                closeAppEnabled = true;
                break;
                
            case -4:{
                Intent intent = (Intent) msg.obj;
                // Stored before the overlay is added, so onViewAttachedToWindow can start the same
                // Intent once the view is attached.
                pendingIntent = intent;
                showOverlayFor("pack");
                try{
                    startActivity(intent);
                }catch (Exception ignored){}
            }
            
            break;

            case -6:
                // The screen-on charge check runs only when the app is in the background and the
                // device is unlocked, so a locked screen shows no charge overlay.
                if (!isAppInForeground()) {
                    if (!isKeyguardLocked()) {
                        checkChargeRun();
                        return true;
                    }
                }
                break;

        }
        return true;
    });

    /**
     * Receives the actions that registerScreenReceiver put in its filter. The charge, battery,
     * ringer, phone and SET_REMINDER actions arrive only if the matching setting or permission was
     * present at registration, so changing those settings takes effect only after a new
     * loadSettings.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:{
                    
                // Keeps the CPU awake for 2 s so the screen-off handling and the delayed -2
                // message can run before the device sleeps.
                try{
                    if(partialWakeLock!=null)
                        partialWakeLock.acquire(2000L);
                } catch (SecurityException ignored) {}
            
                    
                    // Screen off invalidates any overlay, so the attached and showing flags are
                    // reset before anything else.
                    scheduled = true;
                    settingsLoaded = false;
                    overlayAttached = false;
                    overlayShowing = false;
            
                    // One screen off right after a CLEAR_REMINDER with afterPowerButton is
                    // consumed here without delivering the pending queue.
                    if (afterPowerButton) {
                        afterPowerButton = false;
                        return;
                    }
                    if (overlayView != null) {
                        overlayView.removeFromWindow();
                        overlayView.setTag("");
                    }
                    
                    onScreenOff();
                    // The hasMessages check stops screen-off events that arrive within 800 ms of
                    // each other from stacking several -2 toggles.
                    if (!handler.hasMessages(-2)) {
                        Message msg = handler.obtainMessage(-2);
                        handler.sendMessageDelayed(msg, 800L);
                    }
            
                }
                break;

                case Intent.ACTION_SCREEN_ON:
                // The -6 message runs checkChargeRun 800 ms later, when the keyguard and
                // foreground state are checked.
                scheduled = false;
                afterPowerButton = false;

                    if (!handler.hasMessages(-6)) {
                        Message msg = handler.obtainMessage(-6);
                        handler.sendMessageDelayed(msg, 800L);
                    }
                break;
                case Intent.ACTION_USER_PRESENT:
                    // Unlocking while the app is in the background clears reminders if the last
                    // snapshot said locked, and resets the pause, skip, delivery and overlay
                    // flags. The charge check is queued either way.
                    if (!isAppInForeground()) {

                    if (keyguardLocked && !isAppInForeground()) {
                        cancelAllReminders(false);
                    }

                    settingsLoaded = true;
                    scheduled = false;
                    skipNextCheck = false;
                    paused = false;
                    delivering = false;
                    overlayShowing = false;

                    }
                    if (!handler.hasMessages(-6)) {
                        Message msg = handler.obtainMessage(-6);
                        handler.sendMessageDelayed(msg, 800L);
                    }
                break;
                case Intent.ACTION_BATTERY_CHANGED: {
                    Log.e("eee", "ACTION_BATTERY_CHANGED ");
                    if (disabled) return;
                    if (batteryRestrict) {
                        // A missing level extra reads as 0, which is below any positive threshold.
                        // With a threshold of 50, level 42 pauses the service and asks the app to
                        // close; a later 55 lifts the pause, but only if paused is still set.
                        batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        if (batteryLevel < batteryThreshold) {
                            updatePaused(true);
                            Intent closeIntent = new Intent("com.zenravia.aoelite.CLOSE_APP");
                            sendBroadcast(closeIntent.setPackage("com.zenravia.aoelite"));
                        } else if (paused) {
                            updatePaused(false);
                        }
                    }
                    if (runOnCharge && runChargeFull && charging) {

                        // NOT_CHARGING while power is still connected is the cue used here for a
                        // completed charge. fullyCharged stops it firing on every later battery
                        // broadcast; it is cleared by any status other than FULL, or by connect
                        // and disconnect.
                        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                        Log.e("eee", "ACTION_BATTERY_CHANGED isFullyCharged " + fullyCharged);
                        Log.e("eee", "ACTION_BATTERY_CHANGED status " + status);
                        if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING && !fullyCharged) {

                            if (chargingReminder) cancelReminderFor("truecharge");

                            // A running overlay or app is closed first, so the charge screen can
                            // take its place.
                            if (overlayAttached || isAppInForeground()) {
                                closeApp(false, true);
                                hideOverlay();
                            }

                            updatePaused(false);

                            // chargeRunMode 2 launches when the user is active and otherwise shows
                            // the overlay and queues "falsecharge"; 0 only launches, and 1 only
                            // shows and queues. Queuing with pendingState 3 lets onScreenOff
                            // launch the run-charge screen at the next screen off.
                            if (chargeRunMode == 2) {
                                    if(isUserActive(true))
                                    launchChargeActivity(context, false, false);
                                    else {
                                        showPendingOverlay("falsecharge");
                                        if (!pendingPackages.contains("falsecharge"))
                                            pendingPackages.add("falsecharge");
                                        pendingState = 3;
                                    }
                                
                            } else if (chargeRunMode == 0) {
                                if(isUserActive(true))launchChargeActivity(context, false, false);
                            } else if (chargeRunMode == 1) {
                                if(!isUserActive(true))    {   
                                    showPendingOverlay("falsecharge");
                                    if (!pendingPackages.contains("falsecharge"))
                                        pendingPackages.add("falsecharge");
                                    pendingState = 3;
                            }}
                            // Set even when no branch above ran, so the same full-charge event is
                            // not handled again.
                            fullyCharged = true;
                        } else if (status != BatteryManager.BATTERY_STATUS_FULL) {
                            fullyCharged = false;
                        }
                    }

                }
                break;
                case "com.zenravia.aoelite.temp_TERMINATE":
                    skipNextCheck = true;
                    break;
                case "com.zenravia.aoelite.TERMINATE":
                    updatePaused(true);
                    break;
                case "com.zenravia.aoelite.APP_PAUSED":
                    overlayAttached = false;
                    closeAppEnabled = false;
                    overlayShowing = false;
                    break;
                case "com.zenravia.aoelite.APP_STARTED":
                    overlayAttached = true;
                    closeAppEnabled = true;
                    hideOverlay();
                    delivering = true;
                    if (watchNotifications && (notyMixer || notyPriority)) {
                        if (notyMixer) postGroupNotification();
                        else if (notyPriority)
                            startBatchReminder();

                    }
                    break;
                case "com.zenravia.aoelite.KILL_IT":
                    overlayShowing = false;
                    hideOverlay();
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    // Charging state is recorded before the disabled check, so it stays correct
                    // even while the service is disabled.
                    charging = true;
                    fullyCharged = false;
                    if (disabled) return;
                    if (runOnCharge) {
                        // The two settings pick the reaction. Neither set launches the run-charge
                        // screen on any connection; both set need wireless charging and use the
                        // charge screen with "truecharge"; wireless alone needs wireless charging
                        // and uses the run-charge screen; full alone uses the charge screen for
                        // any connection.
                        if (!runChargeWireless && !runChargeFull) {
                            if (chargeRunMode == 2) {
                                if(isUserActive(true))
                                launchRunCharge(context, "runCharge");
                                else
                                showPendingOverlay("runCharge");
                            } else if (chargeRunMode == 0) {
                                if(isUserActive(true))launchRunCharge(context, "runCharge");
                            } else if (chargeRunMode == 1) {
                                if(!isUserActive(true))
                                showPendingOverlay("runCharge");
                                }
                        } else if (runChargeWireless && runChargeFull) {
                            // Reads the plug type from the sticky battery broadcast; anything
                            // other than wireless means no action here.
                            if (isWirelessCharging(context)) {
                                if (chargeRunMode == 2) {
                                    if(isUserActive(true))
                                    launchChargeActivity(context, false, true);
                                    else
                                    showPendingOverlay("truecharge");
                                } else if (chargeRunMode == 0) {
                                    if(isUserActive(true))launchChargeActivity(context, false, true);
                                } else if (chargeRunMode == 1) {
                                    if(!isUserActive(true))showPendingOverlay("truecharge");
                                }
                            }
                        } else if (runChargeWireless) {
                            if (isWirelessCharging(context)) {
                                if (chargeRunMode == 2)  {

                                    if(isUserActive(true))
                                    launchRunCharge(context, "runCharge");
                                    else
                                    showPendingOverlay("runCharge");
                                }
                                else if (chargeRunMode == 0) {
                                    if(isUserActive(true))launchRunCharge(context, "runCharge");
                                } else if (chargeRunMode == 1) {
                                    if(!isUserActive(true))showPendingOverlay("runCharge");
                                }
                            }
                        } else if (runChargeFull) {
                            if (chargeRunMode == 2)  {

                                if(isUserActive(true))
                                launchChargeActivity(context, false, true);
                                else
                                showPendingOverlay("truecharge");
                            }
                            else if (chargeRunMode == 0) {
                                if(isUserActive(true))launchChargeActivity(context, false, true);
                            } else if (chargeRunMode == 1) {
                                if(!isUserActive(true))showPendingOverlay("truecharge");
                            }
                        }
                    } else if (chargeToClose) {
                        // With chargeToClose, connecting power pauses the service and asks the app
                        // to close with lockScreen true. Because force is false, closeApp sends
                        // that only when closeAppEnabled is set and the last lock snapshot said
                        // locked.
                        updatePaused(true);
                        closeApp(true, false);
                    }
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:

                    Log.e("eee", "ACTION_POWER_DISCONNECTED ");

                    charging = false;
                    fullyCharged = false;
                    // Unplugging drops a queued full-charge launch, so onScreenOff does not fire
                    // it.
                    if (pendingState == 3) {
                        pendingPackages.remove("falsecharge");
                        pendingState = 0;
                    }
                    // With run-on-charge, unplugging forces the app closed, removes the overlay
                    // and cancels both charge reminders.
                    if (runOnCharge) {
                        closeApp(false, true);
                        hideOverlay();
                        if (chargingReminder) {
                            cancelReminderFor("falsecharge");
                            cancelReminderFor("truecharge");
                        }
                    } else if (chargeToClose) updatePaused(false);
                    break;
                case "com.zenravia.aoelite.SET_REMINDER":

                        // remindAfter defaults to 5*60*60 = 18000. snoozeNotification takes
                        // milliseconds, so that default snoozes for 18 seconds.
                        int remindAfter = intent.getIntExtra("remindAfter", 5 * 60 * 60);
                        snoozeReminders(remindAfter);
                
                    break;
                case TelephonyManager.ACTION_PHONE_STATE_CHANGED: {

                    // Ringing pauses the service and forces the app closed; idle lifts the pause
                    // and closes and hides everything. The if/else chain below then sets
                    // suppressed, which ends true for ringing and off hook.
                    if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        updatePaused(true);
                        closeApp(false, true);
                        suppressed = false;
                    }
                    if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        updatePaused(false);
                        closeApp(false, true);
                        overlayShowing = false;
                        hideOverlay();

                        suppressed = false;
                    } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        suppressed = true;
                    } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        suppressed = true;
                    } else {
                        suppressed = false;
                    }

                }
                break;
                case "com.zenravia.aoelite.CLEAR_REMINDER":

                    cancelAllReminders(false);

                    // The afterPowerButton extra arms the flag that makes the next SCREEN_OFF skip
                    // onScreenOff.
                    if (intent.hasExtra("afterPowerButton")) {
                        afterPowerButton = true;
                        showPendingOverlay("null");
                        hideOverlay();
                    }
                
                break;
                case AudioManager.RINGER_MODE_CHANGED_ACTION:

                    int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                    // Only RINGER_MODE_NORMAL counts. Silent and vibrate set ringerNormal to
                    // false, which lets notifications through when ringerRestrict is on.
                    ringerNormal = (ringerMode == AudioManager.RINGER_MODE_NORMAL);

            
               break;
            }
        }
    }

    /**
     * Returns the text of a String or other CharSequence extra, and null when the key is absent or
     * holds another type, so callers need only a null check.
     */
    public static String getBundleString(Bundle extras, String key) {
        Object value = extras.get(key);
        if (value == null) return null;
        else if (value instanceof String) return (String) value;
        else if (value instanceof SpannableString) return value.toString();
        else if (value instanceof CharSequence) return value.toString();
        return null;
    }

    /**
     * Rebuilds groupPackages from the active notifications, one entry per enabled package that
     * survives shouldFilter, which also refreshes each package's text. For example, active
     * notifications from A, B, A give [A, B], and the grouped launch then carries pkg A and A's
     * text. Returns false without posting anything when one package or none qualifies.
     */
    public final boolean postGroupNotification() {

        if (groupPackages != null) groupPackages.clear();
        else groupPackages = new ArrayList<>();

        if (groupTexts != null) groupTexts.clear();
        else groupTexts = new HashMap<>();

        StatusBarNotification[] statusBarNotifications = null;
        try {
            statusBarNotifications = getActiveNotifications();
        } catch (Exception ignored) {
        }
        if (statusBarNotifications != null) {
            for (StatusBarNotification noty : statusBarNotifications) {
                // The full filter runs here, so the blocked, partial and bubble rules apply to the
                // group as well.
                if (shouldFilter(noty, true)) continue;
                String pkg = noty.getPackageName();
                if (containsPackage(enabledPackages, pkg) && !groupPackages.contains(pkg)) {
                    groupPackages.add(pkg);
                    groupTexts.put(pkg, notificationTexts.get(pkg));
                }
            }
        }
        // size() <= 1 already covers the empty case; a group needs at least two packages.
        if (groupPackages.isEmpty() || groupPackages.size() <= 1) {
            groupPackages.clear();
            groupTexts.clear();
            return false;
        }

        // Message 1 runs 1 s later, and launchGroupedNotification then requires overlayAttached
        // and the app in the foreground.
        groupState = 1;
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 1000);
        return true;
    }

    /**
     * Starts Ma with the first package and its text only when overlayAttached is true and the app
     * is in the foreground. The lists are emptied in every case, so a skipped launch is not
     * retried.
     */
    private void launchGroupedNotification(ArrayList<String> groupPackages, HashMap<String, String> groupTexts) throws Throwable {
        if(overlayAttached && isAppInForeground()){
        Intent screen = new Intent(getApplicationContext(), Ma.class);
        screen.putExtra("com.zenravia.aoelite.NEW_NOTIFICATION", "true");
        screen.putExtra("kill", "true");
        screen.putExtra("fromNoty", "true");
        screen.putExtra("fromService", "true");
        screen.putExtra("pkg", groupPackages.get(0));
        screen.putExtra("title", groupTexts.get(groupPackages.get(0)));
        screen.putExtra("mixer", "true");
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        screen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        screen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        screen.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        screen.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        screen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(screen);
        }
        groupPackages.clear();
        groupTexts.clear();
    }

    /**
     * Collects qualifying packages as postGroupNotification does, but into local lists and with a
     * threshold of one package. The sort runs on an io thread; launchGroupedNotification then runs
     * on the main thread with the sorted list, so its first entry is the package with the lowest
     * stored priority.
     */
    public final boolean startBatchReminder() {
        final ArrayList<String> batchPackages = new ArrayList<>();
        final HashMap<String, String> batchTexts = new HashMap<>();

        StatusBarNotification[] statusBarNotifications = null;
        try {
            statusBarNotifications = getActiveNotifications();
        } catch (Exception ignored) {
        }
        if (statusBarNotifications != null) {
            for (StatusBarNotification noty : statusBarNotifications) {
                if (shouldFilter(noty, true)) continue;
                String pkg = noty.getPackageName();
                if (containsPackage(enabledPackages, pkg) && !batchPackages.contains(pkg)) {
                    batchPackages.add(pkg);
                    batchTexts.put(pkg, notificationTexts.get(pkg));
                }
            }
        }
        if (!batchPackages.isEmpty()) {
  
        Completable.fromCallable(new Callable<Boolean>() {
         @Override
         public Boolean call() throws Exception {
        PrefsReader prefs = PrefsHelper.getPrefs(getApplicationContext());
        // Sort by the per-app priority stored in preferences
        Collections.sort(batchPackages, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                                   
                // A missing priority counts as 1000, so packages with smaller stored values come
                // first. For example, A_priority 5 and no value for B give [A, B] and pkg A.
                int lhsPriority = prefs.getInt(lhs + "_priority", 1000);
                int rhsPriority = prefs.getInt(rhs + "_priority", 1000);
                return lhsPriority - rhsPriority;
            }
        });
        
        return true;
      }
     })
   .timeout(10, TimeUnit.SECONDS)
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(() -> launchGroupedNotification(batchPackages, batchTexts), e -> ignoreCallError(e));


            // Returns as soon as the work is scheduled. The sort and the launch happen later, and
            // a failure or the 10 s timeout ends in ignoreCallError with no launch.
            return true;
        } else {
            batchTexts.clear();
            return false;
        }
    }
    
    /**
     * Error consumer for the batch sort; it drops every error, including the timeout.
     */
    public static void ignoreCallError(Throwable e) throws Throwable{
        
    }
    
    /**
     * Runs when the system binds the listener. It creates the receiver and the two wake locks,
     * starts loadSettings (which registers the receiver once the background load completes), and
     * then listens to settingsPref so that marker keys can trigger reloads.
     */
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        connected = true;
        screenReceiver = new ScreenStateReceiver();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        screenWakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
                "aoe:aoenlil");
        screenWakeLock.setReferenceCounted(false);
        
        partialWakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "aoe:aoenlilp");
        partialWakeLock.setReferenceCounted(false);

        
        loadSettings();
        SharedPreferences prefs = getApplicationContext().
                getSharedPreferences("settingsPref", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Undoes onListenerConnected and removes all of this app's notifications whatever
     * reminderEnabled says. Pending handler messages are removed so no queued route or charge
     * check runs while unbound, and requestRebind asks the system to bind the listener again.
     */
    @Override
    public void onListenerDisconnected() {
        if (overlayView != null) overlayView.removeOnAttachStateChangeListener(this);
        SharedPreferences prefs = getApplicationContext().
                getSharedPreferences("settingsPref", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
            cancelAllReminders(true);
        if (receiverRegistered) {
            unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        try {
            requestRebind(new ComponentName(getPackageName(),
                    "com.zenravia.aoelite.notifications.Nlil"));
        } catch (Exception ignored) {
        }
        connected = false;
        if (screenWakeLock != null && screenWakeLock.isHeld()) screenWakeLock.release();
        
        if (partialWakeLock != null && partialWakeLock.isHeld()) partialWakeLock.release();
        super.onListenerDisconnected();
    }

    /**
     * Resets state and the package sets on the calling thread, then reads every setting on an io
     * thread. The new sets start empty, and loading only turns true once the background read
     * begins, so a notification arriving in that gap finds no enabled package. The receiver is
     * registered only after the read completes.
     */
    public final void loadSettings() {
        initialized = true;
        overlayShowing = false;
        settingsLoaded = true;
        suppressed = false;
        keyguardLocked = isKeyguardLocked();
        if (enabledPackages != null) {
            enabledPackages.clear();
            enabledPackages = null;
        }
        enabledPackages = new HashSet<>();

        if (partialPackages != null) {
            partialPackages.clear();
            partialPackages = null;
        }
        partialPackages = new HashSet<>();

        blockedPackages = new HashSet<>();

        if (pendingPackages != null) {
            pendingPackages.clear();
            pendingPackages = null;
        }
        pendingPackages = new ArrayList<>();
        // A new overlay view is made on each load; createOverlay first takes the old one off the
        // window.
        createOverlay();
        if (notificationTexts != null) {
            notificationTexts.clear();
            notificationTexts = null;
        }
        notificationTexts = new HashMap<>();
        
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // These assignments run on the io thread, while handler and receiver code reads
                // the same fields on the main thread.
                loading = true;
                PrefsReader prefs = PrefsHelper.getPrefs(getApplicationContext());
                disabled = prefs.getBoolean("isDisabled", false);
                String run_string = prefs.getString("run_string", "manually,notifications,");
                // The default "manually,notifications," splits to {manually, notifications}, which
                // makes watchNotifications true and runOnCharge false; split drops the trailing
                // empty piece.
                Set<String> run_list = new HashSet<>(Arrays.asList(run_string.split(",")));
                watchNotifications = run_list.contains("notifications");
                runOnCharge = run_list.contains("charge");
                runChargeWireless = prefs.getBoolean("runChargeWireless", false);
                runChargeFull = prefs.getBoolean("runChargeFull", true);
                // The loaders share this reader and do not close it; it is closed once, at the end
                // of this callable.
                loadEnabledApps(prefs);
                loadPartialApps(prefs);
                loadBlockedUsers(prefs);
                loadCustomUsers(prefs);
                
                String runNoyWhen = prefs.getString("RunOntificationWhen", "on");
                // An unknown value leaves notificationRunMode as it was before the load.
                switch (runNoyWhen) {
                    case "on":
                        notificationRunMode = 1;
                        break;
                    case "off":
                        notificationRunMode = 0;
                        break;
                    case "both":
                        notificationRunMode = 2;
                        break;
                }
                String runWhenCharge = prefs.getString("RunChargeWhen", "on");
                switch (runWhenCharge) {
                    case "on":
                        chargeRunMode = 1;
                        break;
                    case "off":
                        chargeRunMode = 0;
                        break;
                    case "both":
                        chargeRunMode = 2;
                        break;
                }
                dontFilterOngoing = prefs.getBoolean("dontFilterOngoing", false);
                fullScreenOnly = prefs.getBoolean("fullscreenOnly", false);
                portraitOnly = prefs.getBoolean("portraitOnly", false);
                reminderEnabled = prefs.getBoolean("notyReminder", true);
                // Charging reminders are off whenever notyReminder is off.
                chargingReminder = prefs.getBoolean("chargingReminder", true) && reminderEnabled;
                chargeToClose = prefs.getBoolean("chargetoclose", false);
                chargeToRun =  prefs.getBoolean("chargetorun", false);
                dndToClose = prefs.getBoolean("dndtoclose", false);
                batteryRestrict = prefs.getBoolean("batteryResteict", false);
                pudsRestrict = prefs.getBoolean("pudsResteict", false);
                ringerRestrict = prefs.getBoolean("ringerResteict", false);
                reminderLimit = prefs.getInt("reminderLimit", 2);
                reminderDelay = prefs.getInt("reminderTime", 15) * 1000;
                snoozeCount = 0;
                notyMixer = prefs.getBoolean("notyMixer", false);
                notyPriority = prefs.getBoolean("notyPriority", false);
                justReminder = prefs.getBoolean("justReminder", false);
                
                // Only the stored value 1 turns this on. When it is on, onScreenOff keeps the
                // pending queue and pendingState after delivering.
                int lightingCancellingVal = prefs.getInt("lightingCancling", 0);
                if(lightingCancellingVal ==1)lightingCancelling = true;
                else lightingCancelling = false;
                if (batteryRestrict) {
                    batteryThreshold = prefs.getInt("batteryabove", 50);
                }
                sleepEnabled = prefs.getBoolean("issleep", false);
                if (sleepEnabled) {
                    String startStr = prefs.getString("sleep_start", "23:00");
                    String endStr = prefs.getString("sleep_end", "10:00");
                    // Removing the colon turns "23:00" into 2300 and "10:00" into 1000. A value
                    // that is not a number throws, which ends the load in onError without
                    // registering the receiver.
                    sleepStart = Integer.valueOf(startStr.replace(":", ""));
                    sleepEnd = Integer.valueOf(endStr.replace(":", ""));
                }
                if(batteryRestrict){
                    BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
                    if(batteryManager!=null){
                        // Reads the current capacity, so the battery gate is valid before the
                        // first ACTION_BATTERY_CHANGED arrives.
                        batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    }
                }
                timeFormat = new SimpleDateFormat("HHmm",Locale.ENGLISH);
                if(runOnCharge || chargeToClose || chargeToRun){
                    Intent batteryStatus ;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        // Registering a null receiver just returns the sticky battery broadcast. A
                        // missing plugged extra reads -1, so charging ends up false.
                        batteryStatus = Nlil.this.registerReceiver(null,  new IntentFilter(Intent.ACTION_BATTERY_CHANGED) , Context.RECEIVER_EXPORTED);
                    }else{
                        batteryStatus = Nlil.this.registerReceiver(null,  new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    }
                    if(batteryStatus!=null){
                        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                        charging = (( plugged == BatteryManager.BATTERY_PLUGGED_AC
                            || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
                            || plugged == BatteryManager.BATTERY_PLUGGED_USB));
                    }
                }
                // The secure setting reads -1 when absent, so only an explicit 0 marks private
                // notifications as hidden.
                privateNotificationsHidden = (Settings.Secure.getInt(getContentResolver(),
                                                          "lock_screen_allow_private_notifications", -1) == 0);
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                ringerNormal = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
                prefs.close();
            return true;
        }
       })
     .timeout(40, TimeUnit.SECONDS)
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(new Observer<Boolean>() {
            // Registration waits for a successful load, so the filter reflects the new flags.
            // After an error or the 40 s timeout, this load does not re-register the receiver.
            @Override
            public void onComplete() {
                loading = false;
                registerScreenReceiver();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
            }

            @Override
            public void onNext(Boolean value) {
                loading = false;
            }
        });
    
        // Runs immediately, before the background read has set reminderEnabled, so it uses the
        // value from the previous load, which is false on the first load.
        cancelAllReminders(false);
    }

    /**
     * Drops any earlier registration and builds a new filter from the current flags.
     * ACTION_BATTERY_CHANGED is sticky, so adding it makes the receiver get the last battery
     * broadcast right after registering.
     */
    public void registerScreenReceiver() {
        
        if (screenReceiver == null) screenReceiver = new ScreenStateReceiver();

        if (receiverRegistered) {
            try {
                unregisterReceiver(screenReceiver);
                receiverRegistered = false;
            } catch (Exception ignored) {
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenravia.aoelite.APP_STARTED");
        filter.addAction("com.zenravia.aoelite.APP_PAUSED");
        filter.addAction("com.zenravia.aoelite.KILL_IT");
        filter.addAction("com.zenravia.aoelite.TERMINATE");
        filter.addAction("com.zenravia.aoelite.temp_TERMINATE");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The phone state action is added only when READ_PHONE_STATE is granted; without it, calls
        // never set suppressed.
        int hasPhonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPhonePermission == PackageManager.PERMISSION_GRANTED) {
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        }
        
        if (runOnCharge || chargeToClose || chargeToRun) {
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
         }
        
        if (batteryRestrict || runOnCharge) {
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }
        if (ringerRestrict) {
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        }
        
        if (reminderEnabled) {
            filter.addAction("com.zenravia.aoelite.SET_REMINDER");
        }
        
        filter.addAction("com.zenravia.aoelite.CLEAR_REMINDER");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // RECEIVER_EXPORTED lets system and other-app broadcasts reach the receiver; the
                // app's own actions are sent with setPackage.
                registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(screenReceiver, filter);
            }
            receiverRegistered = true;
        } catch (Exception ignored) {
            // A failed registration leaves receiverRegistered false, so onListenerDisconnected
            // does not try to unregister.
            receiverRegistered = false;
        }
    }

    /**
     * Any exception from Settings.canDrawOverlays is treated as no permission.
     */
    public final boolean canDrawOverlays(Context context) {
        boolean canDraw = false;
        try {
            canDraw = Settings.canDrawOverlays(context);
        } catch (Exception e) {
        }
        return canDraw;
    }

    /**
     * Wakes the screen for 4 s and adds a black overlay tagged with the package; launchPending
     * makes onViewAttachedToWindow start pendingIntent once the view attaches. canShowNotification
     * is checked here as well, so this call consumes a skipNextCheck that is still set.
     */
    public final void showOverlayFor(String pkg) {
        if (screenWakeLock != null) screenWakeLock.acquire(4000L);
        launchPending = true;
        hideOverlay();
        if ( canShowNotification() && canDrawOverlays(getApplicationContext())) {
            overlayShowing = true;
            launchPending = true;
            // Orientation gate: rotation 90 or 270 blocks when portraitOnly is set, and rotation 0
            // or 180 blocks when fullScreenOnly is set. Each refusal resets both flags.
            if (fullScreenOnly || portraitOnly) {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                if (wm == null) {overlayShowing = false;launchPending = false;return;}
                int rotation = wm.getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    if (portraitOnly) {overlayShowing = false;launchPending = false;return;}
                } else {
                    if (fullScreenOnly) {overlayShowing = false;launchPending = false;return;}
                }
            }
            if (overlayView == null) createOverlay();
            overlayView.show(getApplicationContext(), pkg, notificationTexts.get(pkg), false);
            overlayView.setBackgroundColor(Color.BLACK);
            overlayView.setTag(pkg);
            overlayView.addToWindow();
        } else {
            overlayShowing = false;
            launchPending = false;
        }
    }

    /**
     * Removing and then adding keeps exactly one attach-state registration of this service on the
     * new view; the tag starts empty.
     */
    public void createOverlay() {
        hideOverlay();
        overlayView = new Eo2(this);
        overlayView.setTag("");
        overlayView.setIniter("Nli");
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        overlayView.removeOnAttachStateChangeListener(this);
        overlayView.addOnAttachStateChangeListener(this);
    }

    public boolean isAppInForeground() {
        return App.isActive();
    }

    /**
     * Takes the overlay off the window and clears its tag, so tag comparisons stop matching.
     */
    public final void hideOverlay() {
        if (overlayView != null) {
            overlayView.removeFromWindow();
            overlayView.setTag("");
        }
    }

    /**
     * Attaching completes a show: the overlay counts as attached and no longer in progress, and a
     * launch requested through launchPending starts pendingIntent now.
     */
    @Override
    public void onViewAttachedToWindow(View view) {
        overlayAttached = true;
        overlayShowing = false;

        if (launchPending) {
            launchPending = false;
            startActivity(pendingIntent);
        }
    }

    /**
     * Detaching clears the attached and in-progress flags and drops any pending launch, so
     * pendingIntent is not started after the overlay has gone.
     */
    @Override
    public void onViewDetachedFromWindow(View view) {
        overlayAttached = false;
        overlayShowing = false;
        overlayView.removeFromWindow();
        if (launchPending) {
            launchPending = false;
        }
    }

    /**
     * Before Android O the removal reason is not available, so every removal clears the
     * notification's state here; from O on, the three-argument callback does this instead.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification noty) {
        super.onNotificationRemoved(noty);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            removeNotificationState(noty);
        }
    }

    /**
     * Removals for group optimization and snoozing keep the notification's state. A snoozed
     * reminder (the fixed id) sets reminderPending, so when it is posted again
     * onNotificationPosted replays it instead of snoozing it again.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification noty, RankingMap ranking, int reason) {
        super.onNotificationRemoved(noty, ranking);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (reason == REASON_GROUP_OPTIMIZATION || reason == REASON_SNOOZED) {

                if (reason == REASON_SNOOZED) {
                    if (noty == null) return;

                    // Ongoing notifications are ignored here unless dontFilterOngoing is set, in
                    // line with onNotificationPosted.
                    if (noty.isOngoing() && !dontFilterOngoing) return;

                    if (noty.getId() == 999713095 && connected &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        reminderPending = true;
                    }
                }

                return;
            }

            removeNotificationState(noty);
        }
    }

    /**
     * Drains the queue first. A queued full-charge entry launches the run-charge screen if the
     * device is still charging; otherwise, if not already delivering, the newest queued package is
     * routed, with fromReminder true when pendingState is 2. For example, pendingPackages [A, B]
     * with pendingState 1 routes B and then clears both unless lightingCancelling is on. After
     * that, for chargeRunMode 0 or 2, it launches the charge screen that matches the wireless and
     * full settings.
     */
    public void onScreenOff() {
        if (disabled) return;
        keyguardLocked = isKeyguardLocked();
        
        if (pendingState != 0 || !pendingPackages.isEmpty()) {
            if (pendingState == 3 || pendingPackages.contains("falsecharge")) {
                if (charging) launchRunCharge(this, "falsecharge");
                if(lightingCancelling==false){
                    pendingState = 0;
                    pendingPackages.remove("falsecharge");
                }
                skipNextCheck = false;
            } else if (!delivering) {
                delivering = true;
                if (!pendingPackages.isEmpty()) {
                    // Only the last entry is routed; clear() below drops the earlier ones.
                    routeNotification(pendingPackages.get(pendingPackages.size() - 1), pendingState == 2);
                    if(lightingCancelling==false){
                        pendingState = 0;
                        pendingPackages.clear();
                    }
                }
            }
        }
        if (runOnCharge && charging && !skipNextCheck) {
            if (chargeRunMode == 0 || chargeRunMode == 2) {
                if (runChargeWireless && runChargeFull) {
                    // charged is !fullyCharged, so a battery already marked full gives pkg
                    // "falsecharge", and otherwise "truecharge".
                    if (isWirelessCharging(this)) launchChargeActivity(this, false, !fullyCharged);
                } else if (runChargeWireless) {
                    if (isWirelessCharging(this)) launchRunCharge(this, "runCharge");
                } else if (runChargeFull) {
                    launchChargeActivity(this, false, !fullyCharged);
                } else {
                    launchRunCharge(this, "runCharge");
                }
            }
            skipNextCheck = false;
        }
        // skipNextCheck is always cleared here, which covers the paths that did not clear it
        // already.
        skipNextCheck = false;
    }

    /**
     * Screen-on counterpart of the charge part of onScreenOff. For chargeRunMode 1 or 2 it shows
     * the overlay, using "truecharge" when runChargeFull is set and "runCharge" otherwise, and
     * requires wireless charging when runChargeWireless is set.
     */
    public void checkChargeRun() {
        if (disabled) return;
        if (runOnCharge && charging) {
            if (chargeRunMode == 1 || chargeRunMode == 2) {
                if (runChargeWireless && runChargeFull) {
                    if (isWirelessCharging(this)) showPendingOverlay("truecharge");
                } else if (runChargeWireless) {
                    if (isWirelessCharging(this)) showPendingOverlay("runCharge");
                } else if (runChargeFull) {

                    showPendingOverlay("truecharge");
                } else {

                    showPendingOverlay("runCharge");
                }
            }
        }
    }

    /**
     * Starts Ma for a charge event, with pkg "truecharge" when charged is true (plus the connected
     * extra) and "falsecharge" otherwise. The fromCharge extra makes launchActivity post a
     * charging reminder on a first launch.
     */
    public final void launchChargeActivity(Context context, boolean fromReminder, boolean charged) {
        if ( canShowNotification()) {
            Intent pos = new Intent("com.zenravia.aoelite.AS_NOTIFICATION_POSTED");
            String pack = "falsecharge";
            if (charged) {
                pack = "truecharge";
            }
            
            Intent screen = new Intent(context, Ma.class);
            screen.putExtra("pkg", pack);
            screen.putExtra("fromCharge", "true");
            if (charged) screen.putExtra("connected", "true");
            launchActivity(context, screen, pack, fromReminder, false);
        }
    }

    /**
     * Starts Ma without fromCharge or fromNoty, so launchActivity posts no reminder for this
     * launch.
     */
    public final void launchRunCharge(Context context, String pack) {
        if ( canShowNotification()) {
            Intent screen = new Intent(context, Ma.class);
            launchActivity(context, screen, pack, false, false);
        }
    }

    /**
     * Replays a returned reminder. The package comes from the reminder's content text and its
     * summary from the info text, and a missing summary is stored as two spaces. Charge packages
     * relaunch the charge screen with fromReminder true; any other package is routed with
     * fromReminder true.
     */
    public void showReminder(StatusBarNotification noty) {
                
        Notification notification = noty.getNotification();
        CharSequence pack = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        if (pack != null) {
            overlayAttached = false;
            skipNextCheck = false;

            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT);
            if (title != null) {
                notificationTexts.put(pack.toString(), title.toString());
            } else {
                notificationTexts.put(pack.toString(), "  ");
            }

            if (runOnCharge && (pack.toString().equals("falsecharge") || pack.toString().equals("truecharge"))) {
                launchChargeActivity(this, true, !fullyCharged);
            } else {

                routeNotification(pack.toString(), true);
            }
        }
    }

    /**
     * Clears everything tied to a removed notification. Removal of the reminder itself only sets
     * reminderPending. For any other package the app is told, the app or overlay for that package
     * is closed, and the package leaves the queue, the text map and the reminder.
     */
    public void removeNotificationState(StatusBarNotification noty) {
    

        if (noty == null) return;
        if (noty.getId() == 999713095 && connected &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            reminderPending = true;
        }
        if (noty.getId() == 999713095) return;

        String pack = noty.getPackageName();
        if (overlayAttached) {
            Intent removedIntent = new Intent("com.zenravia.aoelite.NOTIFICATION_LISTENER_REMOVED");
            removedIntent.putExtra("pack", pack);
            sendBroadcast(removedIntent.setPackage("com.zenravia.aoelite"));
        }
        if (!overlayShowing && watchNotifications) closeAppForPackage(pack);

        // The overlay is removed only when its tag names this package, so an overlay for another
        // package stays.
        if (overlayView != null && overlayView.getTag().toString().equals(pack)) {
            overlayView.removeFromWindow();
            overlayView.setTag("");
        }
        if (pendingPackages != null) pendingPackages.remove(pack);
        if (notificationTexts != null) notificationTexts.remove(pack);
        cancelReminderFor(noty.getPackageName());
    }

    /**
     * Chooses launch, overlay or queue for one package when neither the overlay nor the app is
     * attached and canShowNotification agrees. With the screen off, modes 0 and 2 launch Ma with
     * the notification text. With the screen on, mode 0 queues, mode 1 shows the overlay, and mode
     * 2 queues when locked and shows the overlay as well as queuing when unlocked. With the app up
     * and notyPriority set, the batch is rebuilt instead.
     */
    public void routeNotification(String packageName, boolean fromReminder) {
        // Cleared first, so a later onScreenOff can route again even if this call ends up doing
        // nothing.
        delivering = false;
        if (!overlayAttached) {
            if ( canShowNotification()) {
                boolean scrnOff = DisplayStateHelper.isScreenOffOrDoze(this, true);
                if (notificationRunMode == 0) {
                    if (!scrnOff) {
                        KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                        if (keyguardManager != null) {
                            if (keyguardManager.isKeyguardLocked()) {
                                // queueOrLaunch with fromNoty true only queues. The block below
                                // then queues the same package again, which the contains check
                                // turns into a no-op.
                                queueOrLaunch(this, packageName, fromReminder, true);
                                // Only first deliveries are queued in this block, so the ternary
                                // always yields 1 here.
                                if (!fromReminder) {
                                    if (!pendingPackages.contains(packageName))
                                        pendingPackages.add(packageName);
                                    pendingState = fromReminder ? 2 : 1;
                                } 
                            } else {
                                if (!fromReminder) {
                                    if (!pendingPackages.contains(packageName))
                                        pendingPackages.add(packageName);
                                    pendingState = fromReminder ? 2 : 1;
                                }
                            }
                        } else {
                            if (!fromReminder) {
                                if (!pendingPackages.contains(packageName))
                                    pendingPackages.add(packageName);
                                pendingState = fromReminder ? 2 : 1;
                            }
                        }
                    } else {
                        launchReminderActivity(this, packageName, fromReminder, true);
                        if (!fromReminder) {
                            if (!pendingPackages.contains(packageName))
                                pendingPackages.add(packageName);
                            pendingState = fromReminder ? 2 : 1;
                        }
                    }
                } else if (notificationRunMode == 1) {
                    if (!scrnOff) {
                        // Mode 1 does nothing while the screen is off, and it queues nothing in
                        // either state.
                        showPendingOverlay(packageName);
                    }
                } else if (notificationRunMode == 2) {
                    if (!scrnOff) {
                        KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                        if (keyguardManager != null) {
                            if (keyguardManager.isKeyguardLocked()) {
                                queueOrLaunch(this, packageName, fromReminder, true);
                                if (!fromReminder) {
                                    if (!pendingPackages.contains(packageName))
                                        pendingPackages.add(packageName);
                                    pendingState = fromReminder ? 2 : 1;
                                }
                            } else {
                                showPendingOverlay(packageName);
                                if (!fromReminder) {
                                    if (!pendingPackages.contains(packageName))
                                        pendingPackages.add(packageName);
                                    pendingState = fromReminder ? 2 : 1;
                                }
                            }
                        } else {
                            showPendingOverlay(packageName);
                            if (!fromReminder) {
                                if (!pendingPackages.contains(packageName))
                                    pendingPackages.add(packageName);
                                pendingState = fromReminder ? 2 : 1;
                            }
                        }
                    } else {
                        launchReminderActivity(this, packageName, fromReminder, true);
                        if (!fromReminder) {
                            if (!pendingPackages.contains(packageName))
                                pendingPackages.add(packageName);
                            pendingState = fromReminder ? 2 : 1;
                        }
                    }
                }
            }
        } else if (watchNotifications && (notyMixer || notyPriority)) {
            if (notyPriority)
                startBatchReminder();
        }
    }

    /**
     * The fixed id means only one reminder exists at a time; posting again replaces it.
     * cancelReminderFor and showReminder read the package name back from its EXTRA_TEXT.
     */
    public void postReminderNotification(String pack) {snoozeCount = 0;
        // The channel is looked up first and created only if it is missing, with high importance
        // but with sound, lights and vibration off.
        String name = "AOE "+getString(R.string.repeater);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && mNotificationManager!=null){

                NotificationChannel mChannel = null;
            try{
                mChannel= mNotificationManager.getNotificationChannel("aoe_noti");
            }catch (Exception e){}
            if (mChannel== null) {
                mChannel = new NotificationChannel("aoe_noti", name, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("aoe_noti");
                mChannel.setVibrationPattern(new long[]{0});
                mChannel.setSound(null, null);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"aoe_noti");
        // FLAG_IMMUTABLE is added from Android 12 on, where PendingIntents must declare
        // mutability.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flag |= PendingIntent.FLAG_IMMUTABLE;
        // The info text carries the package's summary, which showReminder restores. The content
        // intent's action is the current time, which makes each PendingIntent distinct.
        builder.setSmallIcon(R.drawable.repete)
                .setContentTitle(name)
                .setContentText(pack)
                .setContentInfo(notificationTexts.get(pack))
                .setSound(null)
                .setVibrate( new long[]{0})
                .setAutoCancel(true)
                .setCategory("msg")
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent().setAction(Long.toString(System.currentTimeMillis())), flag))
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        mNotificationManager.notify(999713095, builder.build());
    }

    /**
     * Notification launches need reminderEnabled, and charge launches also need chargingReminder.
     * reminderPending is cleared first, so the reminder's first post takes the snooze-or-show path
     * in onNotificationPosted rather than the replay path.
     */
    public void postReminderIfEnabled(String pack, boolean fromNoty) {
        if (!((fromNoty && reminderEnabled) || (!fromNoty && (reminderEnabled && chargingReminder)))) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            reminderPending = false;
            postReminderNotification(pack);
        }
    }

    /**
     * Unpausing also clears skipNextCheck, so the first notification after a pause is not vetoed.
     */
    public final void updatePaused(boolean pause) {
        paused = pause;
        if(!pause){
            skipNextCheck = false;
        }
    }

    /**
     * NotificationManager.getActiveNotifications lists only this app's notifications. The reminder
     * is cancelled only when its content text equals pack.
     */
    public final void cancelReminderFor(String pack) {
        if (reminderEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager == null) return;
            for (StatusBarNotification statusBarNotification : mNotificationManager.getActiveNotifications()) {
                if (statusBarNotification.getId() == 999713095) {
                    Notification notification = statusBarNotification.getNotification();
                    CharSequence reminderPack = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
                    if (reminderPack != null) {
                        if (reminderPack.toString().equals(pack)) {
                            mNotificationManager.cancel(statusBarNotification.getId());
                            snoozeCount = 0;
                            reminderPending = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not only the reminder.
     * ignoreEnabled lets the disconnect path clear them even when reminders are off.
     */
    public final void cancelAllReminders(boolean ignoreEnabled) {
        if ((reminderEnabled || ignoreEnabled) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager == null) return;

            try{
                mNotificationManager.cancelAll();
            }catch (Exception e){}
            snoozeCount = 0;
            reminderPending = false;
        }
    }


    /**
     * A reminderLimit of 0 means no limit. With the default of 2, the first two calls snooze the
     * reminder and the third clears it. snoozeNotification needs a connected listener, which is
     * why connected is checked.
     */
    public void snoozeReminders(int snooze) {
        if (reminderEnabled && connected &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (reminderLimit != 0 && snoozeCount >= reminderLimit) {
                cancelAllReminders(false);
            } else {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (mNotificationManager == null) return;
                try {
                    StatusBarNotification[] statusBarNotifications = mNotificationManager.getActiveNotifications();
                    for (StatusBarNotification statusBarNotification : statusBarNotifications) {
                        if (statusBarNotification.getId() == 999713095 && connected) {
                            
                            snoozeNotification(statusBarNotification.getKey(), snooze);
                            snoozeCount++;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
    
    

    /**
     * The order of the gates matters: skipNextCheck is consumed only when every earlier check
     * passes, so the veto is not used up on an event that was refused anyway.
     */
    public final boolean canShowNotification() {
        if(disabled)return false;
        if(overlayAttached)return false;

        
        if (paused) return false;
        
        if (chargeToClose && charging) return false;
        
        if (chargeToRun && !charging) return false;
        if (skipNextCheck) {
            skipNextCheck = false;
            return false;
        }
        if (suppressed) return false;
        
        if (batteryRestrict){
            if(batteryLevel<batteryThreshold)return false;
        }
        if (ringerRestrict){
            if (ringerNormal) return false;
        }
        
         if (dndToClose) {
            // Notifications pass only when Do Not Disturb is off (ALL) or the filter is unknown.
            int filter = getCurrentInterruptionFilter();
            if (filter != INTERRUPTION_FILTER_ALL && filter != INTERRUPTION_FILTER_UNKNOWN) {
                return false;
            }
          }
        if(pudsRestrict){
            if(isBluetoothConnected())return false;
        }
        // Sleep window, with both ends inclusive. A window that wraps midnight, 2300 to 1000,
        // blocks at 0130 because 130 <= 1000; a same-day window, 100 to 600, blocks at 0330. Equal
        // start and end block nothing.
        if (sleepEnabled) {
            String nowString;
            try{
                nowString = timeFormat.format(new Date());
            }catch (NullPointerException e){
                // timeFormat is null until the first load has set it, so it is created here when
                // needed.
                timeFormat = new SimpleDateFormat("HHmm",Locale.ENGLISH);
                nowString = timeFormat.format(new Date());
            }
            int nowTime = Integer.valueOf(nowString);
            if ((sleepEnd > sleepStart && nowTime >= sleepStart && nowTime <= sleepEnd) ||
                (sleepEnd < sleepStart && (nowTime >= sleepStart || nowTime <= sleepEnd)))
                return false;
        }
        return true;
    }

    /**
     * Only a connected headset-profile device counts; a disabled adapter or a missing permission
     * reads as not connected.
     */
    public boolean isBluetoothConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        int bluetoothPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        // BLUETOOTH_CONNECT only exists from Android 12; below that it always reads as denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && bluetoothPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            return headsetState == BluetoothProfile.STATE_CONNECTED;
        }
        return false;
    }

    /**
     * Returns true when the screen is off or dozing, when the app is in the foreground, or (with
     * checkKeyguard) when the keyguard is locked. It returns false only for a screen that is on,
     * with the app in the background and, for checkKeyguard, unlocked. A missing KeyguardManager
     * also gives false.
     */
    public final boolean isUserActive(boolean checkKeyguard) {
        if(!DisplayStateHelper.isScreenOffOrDoze(this, true)){
            if (isAppInForeground()) {
                return true;
            } else {
                if (!checkKeyguard) {
                    return false;
                } else {
                    KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                    if (keyguardManager != null) {
                        return keyguardManager.isKeyguardLocked();
                    }
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Reads the sticky battery broadcast without registering a receiver; a missing plugged extra
     * reads 0, which gives false.
     */
    public final boolean isWirelessCharging(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus ;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            batteryStatus = context.registerReceiver(null,  ifilter , Context.RECEIVER_EXPORTED);
        }else{
            batteryStatus = context.registerReceiver(null,  ifilter);
        }
        if(batteryStatus!=null){
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            return plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        return false;
    }

    /**
     * Without a KeyguardManager the device is treated as locked, unlike isUserActive, which treats
     * that case as unlocked.
     */
    public final boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if ( keyguardManager != null) {
            return keyguardManager.isKeyguardLocked();
        }
        return true;
    }

    /**
     * When neither the overlay nor the app is up, queued -1 route messages are dropped, so nothing
     * reopens after a close.
     */
    public final void closeApp(boolean lockScreen, boolean force) {
        if (!overlayAttached && !isAppInForeground()) {
            if (handler != null) handler.removeMessages(-1);
        }
        // CLOSE_APP is sent only while the app reported itself started. It also needs either the
        // lock state from the last check or a forced close.
        if (closeAppEnabled && (keyguardLocked || force)) {
            Intent closeIntent = new Intent("com.zenravia.aoelite.CLOSE_APP");
            closeIntent.putExtra("lockScreen", lockScreen);
            sendBroadcast(closeIntent.setPackage("com.zenravia.aoelite"));
        }
    }

    /**
     * When the user is active (screen off, app in front, or device locked), it tells the app to
     * close that package's view and forgets the package's reminder and queue entry. Otherwise it
     * only removes the overlay, and only if that overlay is attached and tagged with this package.
     */
    public final void closeAppForPackage(String pack) {
        if (isUserActive(true)) {
            Intent closeIntent = new Intent("com.zenravia.aoelite.CLOSE_APP_TAG");
            closeIntent.putExtra("pack", pack);
            sendBroadcast(closeIntent.setPackage("com.zenravia.aoelite"));
            cancelReminderFor(pack);
            if (pendingPackages != null) pendingPackages.remove(pack);
        } else if (overlayView != null && overlayView.isAttachedToWindow() &&
                   overlayView.getTag().toString().equals(pack)) {
            overlayView.removeFromWindow();
            overlayView.setTag("");
        }
    }

    /**
     * Adds a transparent overlay for a package without waking the screen or setting launchPending.
     * overlayShowing is set before the gates and reset on each refusal, so it stays true only when
     * the view is added, and the attach callback clears it. Does nothing while overlayShowing is
     * already true or before createOverlay has made a view.
     */
    public final void showPendingOverlay(String pack) {
        if (!overlayShowing) {
            if (overlayView != null) {
                hideOverlay();
                overlayShowing = true;
                if ( canShowNotification() && canDrawOverlays(getApplicationContext())) {
                    if (fullScreenOnly || portraitOnly) {
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        if (wm == null) {
                            overlayShowing = false;
                            return;
                        }
                        int rotation = wm.getDefaultDisplay().getRotation();
                        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                            if (portraitOnly) {
                                overlayShowing = false;
                                return;
                            }
                        } else {
                            if (fullScreenOnly) {
                                overlayShowing = false;
                                return;
                            }
                        }
                    }
                    if (overlayView == null) createOverlay();
                    overlayView.show(getApplicationContext(), pack, notificationTexts.get(pack), false);
                    overlayView.setTag(pack);
                    overlayView.setBackgroundColor(Color.TRANSPARENT);
                    overlayView.addToWindow();
                } else {
                    overlayShowing = false;
                }
            }
        }
    }

    /**
     * Marks the Intent, posts the reminder on a first launch (notification or charge), and tags
     * reminder replays. It then keeps the CPU awake for 2 s, stores the Intent in pendingIntent,
     * shows the black overlay and starts the Intent; when the overlay attaches,
     * onViewAttachedToWindow starts the stored Intent as well.
     */
    public final void launchActivity(Context context, Intent intent, String packageName, boolean fromReminder, boolean fromNoty) {
        if (hideBeforeLaunch) {
            Intent hideIntent = new Intent("com.zenravia.aoelite.HIDE");
            hideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(hideIntent.setPackage("com.zenravia.aoelite"));
        }
        intent.putExtra("fromService", "true");
        intent.putExtra("pkg", packageName);
        // fromNoty takes precedence; the fromCharge extra matters only for charge launches.
        if (fromNoty) {
            
            intent.putExtra("kill", "true");
            intent.putExtra("fromNoty", "true");
            
            if (fromReminder) intent.putExtra("reminder", "true");
            else {
                postReminderIfEnabled(packageName, true);
            }
        } else if (intent.hasExtra("fromCharge")) {
           
            if (fromReminder) intent.putExtra("reminder", "true");
            else {
                postReminderIfEnabled(packageName, false);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        try{
            if(partialWakeLock!=null)
            partialWakeLock.acquire(2000L);
        }
        catch (SecurityException ignored){}
        this.pendingIntent = intent;

        showOverlayFor(packageName);
        startActivity(intent);
    }

    /**
     * Builds the Ma Intent, adds the stored summary as title for notification launches, and passes
     * it to launchActivity.
     */
    public void launchReminderActivity(Context context, String packageName, boolean fromReminder, boolean fromNoty) {

        Intent screen = new Intent();
        if (fromNoty) {

            screen.putExtra("title", notificationTexts.get(packageName));
        }
        screen.setClass(context, Ma.class);
        launchActivity(context, screen, packageName, fromReminder, fromNoty);
    }


    /**
     * Entry point for every posted notification. The reminder's own id runs the reminder cycle.
     * Other notifications from enabled packages that pass shouldFilter are either routed through
     * the -1 message or, under justReminder, only turned into a reminder.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification node) {
        if (node == null) return;
        // Ongoing notifications are ignored unless dontFilterOngoing is set. While something is
        // attached they get past this check, but the checks below still drop them unless they are
        // the reminder.
        if (node.isOngoing() && !dontFilterOngoing && !overlayAttached ) return;
        if (disabled || loading) return;

        // If a notification arrives before settings have been loaded, it triggers the load here,
        // and the notification then proceeds with the state as it stands.
        if (!initialized) {
            loadSettings();
        }
        int id = node.getId();
        if ((!watchNotifications && !runOnCharge) || (overlayAttached && id != 999713095)) return;

        // Reminder cycle. A first post (reminderPending false) is snoozed for reminderDelay under
        // justReminder; otherwise it is shown at once when the app is in the background and the
        // user is active. The snooze removal sets reminderPending, so the next post replays the
        // reminder if the user is active, or clears all reminders if not.
        if (id == 999713095) {
            
            try{
                if(partialWakeLock!=null)
                partialWakeLock.acquire(2000L);
            }
            catch (SecurityException ignored){}
            
            if (reminderPending) {
                if (isUserActive(true)) {
                    reminderPending = false;
                    showReminder(node);
                    sendBroadcast(new Intent("com.zenravia.aoelite.REMINDER_POSTED").setPackage("com.zenravia.aoelite"));
                } else {
                    cancelAllReminders(false);
                }
            } else {
                if (reminderEnabled && justReminder) {
                    snoozeReminders(reminderDelay);
                } else {
                    if(!isAppInForeground()){
                        if (isUserActive(true)) {
                            reminderPending = false;
                            showReminder(node);
                        }
                    }
                    if(!isAppInForeground()){
                        if (isUserActive(true)){
                            
                        }
                    }
                    sendBroadcast(new Intent("com.zenravia.aoelite.REMINDER_POSTED").setPackage("com.zenravia.aoelite"));
                }
            }
        } else if (watchNotifications) {
            if (shouldFilter(node, true)) return;
            final String pkg = node.getPackageName();
            if (!containsPackage(enabledPackages, pkg)) return;
            try{
                if(partialWakeLock!=null)partialWakeLock.acquire(4000L);
            }
            catch (SecurityException ignored){}
            
            skipNextCheck = false;
            // isUserActive false means a lit, unlocked screen with the app in the background; the
            // package then goes to routeNotification through the -1 message. The hasMessages check
            // drops a second package that arrives before the first message has run.
            if (!isUserActive(true)) {
                overlayShowing = true;
                if (!handler.hasMessages(-1)) {
                    Message msg = handler.obtainMessage(-1);
                    msg.obj = pkg;
                    handler.sendMessage(msg);
                }
            } else {
                keyguardLocked = isKeyguardLocked();
                // Under justReminder an active user gets only a reminder. The per-package exclude
                // flag is read on an io thread, and onReminderDecision acts on it.
                if (reminderEnabled && justReminder) {
            
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PrefsHelper.getPrefs(getApplicationContext()).getBoolean(pkg + "_excludeFromReminder", false);
            }
        })
        .timeout(10, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(exclude -> { onReminderDecision(pkg, exclude) ;}, e -> { ignoreFilterError( e);});

            
                    
                } else {
                    try{
                        if(partialWakeLock!=null)partialWakeLock.acquire(4000L);
                    }
                    catch (SecurityException ignored){}
                    // Otherwise the package is routed right away through the same -1 message.
                    overlayShowing = true;
                    if (!handler.hasMessages(-1)) {
                        Message msg = handler.obtainMessage(-1);
                        msg.obj = pkg;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }
    
    /**
     * Drops errors from the exclude lookup, including its 10 s timeout, so no reminder is posted
     * in that case.
     */
    public static void ignoreFilterError(Throwable e) throws Throwable{
        
    }
    
    /**
     * An excluded package clears all reminders instead of posting one.
     */
    private void onReminderDecision(String pkg, Boolean exclude) throws Throwable {
                    if (exclude) {
                            cancelAllReminders(false);
                    } else {
                            postReminderIfEnabled(pkg, true);

                        } 
        
    }

    /**
     * Returns true to drop a notification. The base checks cover ongoing, foreground-service,
     * low-importance and system notifications. With isAditionalFilter it also records the
     * package's text in notificationTexts and applies the bubble, partial and blocked rules, so
     * calling it has side effects.
     */
    public final boolean shouldFilter(StatusBarNotification node, boolean isAditionalFilter) {
        if (node == null || (node.isOngoing() && !dontFilterOngoing)) return true;
        Notification notification = node.getNotification();
        if (notification == null) return true;
        if ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 && !dontFilterOngoing)
            return true;
        if ((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Ranking ranking = new Ranking();
            getCurrentRanking().getRanking(node.getKey(), ranking);
            if (ranking.getChannel() != null) {
                // From O on, a channel with importance NONE or MIN, or no channel in the ranking,
                // drops the notification; before O, priority MIN does.
                if (ranking.getChannel().getImportance() == NotificationManager.IMPORTANCE_NONE)
                    return true;
                if (ranking.getChannel().getImportance() == NotificationManager.IMPORTANCE_MIN)
                    return true;
            } else return true;
        } else if (notification.priority == Notification.PRIORITY_MIN) {
            return true;
        }
        String pack = node.getPackageName();
        if (pack.equals("android")) return true;

        if (!isAditionalFilter) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (notification.getBubbleMetadata() != null &&
                notification.getBubbleMetadata().isNotificationSuppressed()) {
                pendingPackages.remove(pack);
                if (notificationTexts != null) notificationTexts.remove(pack);
                return true;
            }
        }
        Bundle extras = notification.extras;
        // Group summaries do not overwrite the stored text. Text longer than 40 characters is cut
        // to 40 plus "...", so a 50-character message becomes 43 characters.
        if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
            String title = getBundleString(NotificationCompat.getExtras(notification), Notification.EXTRA_TITLE);
            String text = getBundleString(extras, Notification.EXTRA_TEXT);
            if (text != null && text.length() > 40) {
                text = text.subSequence(0, 40) + "...";
            }
            if (title != null && text != null) {
                notificationTexts.put(pack, title + "::" + text);
            } else if (title != null) {
                notificationTexts.put(pack, title + ":: ");
            } else {
                notificationTexts.put(pack, " ");
            }
        }
        // A partial package passes only when custom users are enabled and its lowercased text
        // contains one of them. Without a stored text it falls through to the blocked check.
        if (!partialPackages.isEmpty() && containsPackage(partialPackages, pack)) {
            if (notificationTexts != null) {
                if (!customUsersEnabled) return true;
                String customString = notificationTexts.get(pack);
                if (customString != null) {
                    customString = customString.toLowerCase();
                    boolean postableNoty = true;
                    for (int i = 0; i < customUsers.length; i++) {
                        if (customString.contains(customUsers[i])) {
                            postableNoty = false;
                            break;
                        }
                    }
                    if (postableNoty) return true;
                }
            }
        }
        // Blocking matches any entry as a substring of the lowercased text, or the package name
        // exactly.
        if (blockedUsersEnabled) {
            if (notificationTexts.get(pack) != null) {
                for (String s : blockedPackages) {
                    if (notificationTexts.get(pack).toLowerCase().contains(s)) {
                        return true;
                    }
                }
            }
            if (blockedPackages.contains(pack)) return true;
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each marker key reloads only its own list. A null reader makes the loader open and
        // close its own.
        if (key.equals("settingschanged")) loadSettings();
        else if (key.equals("apps_settingschanged")) loadEnabledApps(null);
        else if (key.equals("apps_partially_settingschanged")) loadPartialApps(null);
        else if (key.equals("blocked_settingschanged")) loadBlockedUsers(null);
        else if (key.equals("customusers_settingschanged")) loadCustomUsers(null);
    }

    /**
     * The marker "dumy09," is the empty-list default: it splits to {dumy09}, which turns blocking
     * off, and any other content turns it on.
     */
    public final void loadBlockedUsers(PrefsReader prefs) {
        boolean openedHere = false;
        if (prefs == null) {
            prefs = PrefsHelper.getPrefs(getApplicationContext());
            openedHere = true;
        }
        String blocked = prefs.getString("blockedUsers_string", "dumy09,");
        String[] blockedArr = blocked.split(",");
        blockedPackages = new HashSet<>(Arrays.asList(blockedArr));
        Set<String> dumy = new HashSet<>(Arrays.asList("dumy09"));
        blockedUsersEnabled = !blockedPackages.equals(dumy);
        // close() is called here only when the reader was opened here. Otherwise loadSettings
        // calls it after all loads.
        if (openedHere) prefs.close();
    }

    /**
     * Follows the same marker rule as loadBlockedUsers; customUsers keeps the split array for the
     * substring checks in shouldFilter.
     */
    public final void loadCustomUsers(PrefsReader prefs) {
        boolean openedHere = false;
        if (prefs == null) {
            prefs = PrefsHelper.getPrefs(getApplicationContext());
            openedHere = true;
        }
        String custom = prefs.getString("customUsers_string", "dumy09,");
        customUsers = custom.split(",");
        Set<String> customSet = new HashSet<>(Arrays.asList(customUsers));
        Set<String> dumy = new HashSet<>(Arrays.asList("dumy09"));
        customUsersEnabled = !customSet.equals(dumy);
        customSet.clear();
        if (openedHere) prefs.close();
    }

    /**
     * Each call replaces the set with the comma list; trailing commas add no empty entry because
     * split drops them.
     */
    public final void loadEnabledApps(PrefsReader prefs) {
        boolean openedHere = false;
        if (prefs == null) {
            prefs = PrefsHelper.getPrefs(getApplicationContext());
            openedHere = true;
        }
        String enabledApps = prefs.getString("enabledApps_string", "dumy09,");

        String[] enabledArr = enabledApps.split(",");
        enabledPackages = new HashSet<>(Arrays.asList(enabledArr));
        
        // This app itself is never watched
        enabledPackages.remove("com.zenravia.aoelite");
        if (openedHere) prefs.close();
    }

    /**
     * The default marker yields a set holding only dumy09, so no real package is partial.
     */
    public final void loadPartialApps(PrefsReader prefs) {
        boolean openedHere = false;
        if (prefs == null) {
            prefs = PrefsHelper.getPrefs(getApplicationContext());
            openedHere = true;
        }
        String partialApps = prefs.getString("enabledAppsPartialy_string", "dumy09,");
        String[] partialArr = partialApps.split(",");
        partialPackages = new HashSet<>(Arrays.asList(partialArr));
        if (openedHere) prefs.close();
    }

    public final boolean containsPackage(Set<String> set, String pack) {
        if (set.contains(pack)) return true;
        return false;
    }

    /**
     * For notifications it only queues, recording pendingState 2 for reminder replays and 1
     * otherwise; for other callers it launches Ma at once.
     */
    public void queueOrLaunch(Context context, String packageName, boolean fromReminder, boolean fromNoty) {
        if (fromNoty) {
            if (!pendingPackages.contains(packageName)) pendingPackages.add(packageName);
            pendingState = fromReminder ? 2 : 1;
        } else {
            Intent screen = new Intent(context, Ma.class);

            launchActivity(context, screen, packageName, fromReminder, fromNoty);

        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
