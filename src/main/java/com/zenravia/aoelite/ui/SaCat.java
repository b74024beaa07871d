/*
 * Runs the main settings hub screen: a collapsing header and side drawer, setup rows whose
 * subtitles show whether their changes were saved and permissions granted, and taps that open the
 * settings, purchase, preview or store screens. Startup work is staged: onCreate reads preferences
 * and applies the chosen locale, an idle handler then loads flags and first-run defaults on an IO
 * thread, and onResume and onWindowFocusChanged reload further flags before updating views on the
 * main thread. Public fields hold this shared state, written through static setter helpers from
 * background callables and read by UI callbacks. A Play Billing connection restores and
 * acknowledges purchases, and window-insets dispatch measures display cutouts and rounded corners
 * into preferences, guarded by a done flag.
 */
package com.zenravia.aoelite.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.RoundedCorner;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zenravia.aoelite.R;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import applist.AppStatus;
import applist.LanguageCodes;
import applist.PrefsHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SaCat extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, DialogInterface.OnShowListener, BillingClientStateListener, PurchasesResponseListener {

    /**
     * Holds the Rx subscriptions made in onResume and onWindowFocusChanged; onStop and loss of
     * focus clear it, which disposes pending loads while leaving the container usable for later
     * additions.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Assigned in onCreate; closed on navigation selection, on back press while open, and on each
     * resume.
     */
    public DrawerLayout drawerLayout;
    /**
     * Flags mirrored from preferences by the background callables and static setters below; UI
     * callbacks read them only after each Rx chain switches to the main thread, so a reader that
     * runs before its loader completes sees the default false.
     */
    public boolean initialSetupSeen, firstInstall, userSawLight, screenSyncDone, appSaved, permissionSaved, lightingSaved, userCanPee,
            passwordEnabled, dataAccessSeen, premium,
            purchasesRestored, userRated, consentRequired, ratedToday,
            gdpr, launchingSettings, needsSetup;
    /**
     * Subtitles of the permission, app and lighting rows; onCreate fills them with their
     * saved-state text and refreshSetupTexts rewrites them on each resume.
     */
    public TextView permissionsDescription, appDescription, lightingDescription;
    /**
     * Preference reader from PrefsHelper, fetched in onCreate from the application context before
     * the insets listener is registered, since updateNotchSettings and every startup loader read
     * and write through it.
     */
    public PrefsHelper.PrefsReader preferences;
    /**
     * Row leading to the purchase screen; onResume shows it while billing is connected, and
     * handlePurchase or runStartupChecks hide it once premium is known.
     */
    public RelativeLayout proLayout;
    /**
     * Built in onCreate with purchaseListener and connected there; onDestroy ends the connection
     * only when isReady reports true.
     */
    public BillingClient billingClient;
    /**
     * screenWidth is the display width in pixels set by the startup task and used by onShow as the
     * dialog minimum width, so a dialog shown before that task finishes gets a minimum of 0;
     * userRating comes from the user_rstr preference.
     */
    public int screenWidth, userRating;

    public String localeTag, selectedLocale;
    public Locale locale;
    /**
     * Entries of the comma-separated run_string preference; runStartupChecks treats a set holding
     * only manually, or only an empty entry, as needing setup.
     */
    public Set<String> runSet;
    /**
     * Last ReviewInfo returned by a successful review request, kept after launchReviewFlow starts
     * the flow.
     */
    public ReviewInfo reviewInfo;
    /**
     * Billing callback for purchase updates; only a response code of 0 with a non-null list is
     * processed, each purchase going through processPurchase to handlePurchase, and any other
     * result is dropped.
     */
    public PurchasesUpdatedListener purchaseListener = (billingResult, purchases) -> {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0 && purchases != null) {

            for (Purchase purchase : purchases) {

                processPurchase(this, purchase);
            }
        }
    };

    /**
     * Receives the outcome of acknowledgePurchase; every result other than code 8, including
     * success, leaves state unchanged.
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> {
        // 8: the item is not owned, so the purchases are queried again
        if (billingResult.getResponseCode() != 0 && billingResult.getResponseCode() == 8) {
            queryInAppPurchases();
        }
    };

    /**
     * Runs on every inset dispatch to the decor view, where the root window insets that
     * updateNotchSettings reads are available; its own done flag keeps the measurement to one
     * pass. Returning CONSUMED stops these insets from being passed on to child views, so no view
     * here receives system-bar insets from this dispatch.
     */
    private WindowInsetsCompat handleWindowInsets(View rootView, WindowInsetsCompat windowInsets) {
        updateNotchSettings(false);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Rewrites the three row subtitles from the saved-state flags loaded in onResume; the emitted
     * string is not read. An unsaved row gets one line of not_saved text in yellowDark. The
     * permission row, once saved, also needs notification listener access, overlay permission and
     * the AppStatus check to pass, else it shows the permission warning; with all three it shows
     * its normal two-line description.
     */
    private void refreshSetupTexts(String s) throws Throwable {
        if (!permissionSaved) {
            permissionsDescription.setLines(1);
            permissionsDescription.setText(getString(R.string.not_saved));
            permissionsDescription.setTextColor(getColor(R.color.yellowDark));

        } else {
            boolean hasNotyAccess, isAppInstalled, hasOveralyPermissionAllowed;

            // Silent mode, so this check never opens the access dialog while refreshing text.
            hasNotyAccess = checkNotificationAccess(true);
            hasOveralyPermissionAllowed = canDrawOverlays(this);
            isAppInstalled = AppStatus.isInstalled(getApplication(), "com.zenravia.aoelite");

            if (!hasNotyAccess || !isAppInstalled ||
                    !hasOveralyPermissionAllowed) {
                permissionsDescription.setLines(1);
                permissionsDescription.setText(getString(R.string.permission));
                permissionsDescription.setTextColor(getColor(R.color.yellowDark));

            } else {
                permissionsDescription.setLines(2);
                permissionsDescription.setText(getString(R.string.app_permissions));
                permissionsDescription.setTextColor(getColor(R.color.secondary_text));

            }
        }
        // The app row is saved only when onResume found all four of its ChangesSaved flags true.
        if (!appSaved) {
            appDescription.setLines(1);
            appDescription.setText(getString(R.string.not_saved));
            appDescription.setTextColor(getColor(R.color.yellowDark));

        } else {
            appDescription.setLines(2);
            // Same joined list of five feature names that onCreate sets initially, restored when
            // the row is saved again.
            appDescription.setText(
                    this.getString(R.string.notifications_lighting) + ", " +
                     this.getString(R.string.charge_lighting) + ", " +
                     this.getString(R.string.cat_lighting) + ", " +
                     this.getString(R.string.cat_appslist) + ", " +
                     this.getString(R.string.customize_contacts));
            appDescription.setTextColor(getColor(R.color.secondary_text));

        }
        if (!lightingSaved) {
            lightingDescription.setLines(1);
            lightingDescription.setText(getString(R.string.not_saved));
            lightingDescription.setTextColor(getColor(R.color.yellowDark));

        } else {
            lightingDescription.setLines(2);
            lightingDescription.setText(getString(R.string.cat_lighting_des));
            lightingDescription.setTextColor(getColor(R.color.secondary_text));

        }
    }

    /**
     * Opens the lighting settings in initial-setup mode with request code 10, the same code
     * runStartupChecks uses, and only when gdpr is true and initialSetupSeen is false; the emitted
     * string is not read.
     */
    private void openInitialSetup(String s) throws Throwable {
        if (gdpr && !initialSetupSeen) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("cat", "cat_lighting");
            intent.putExtra("initialSetup", true);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Completion handler for the review request; only a successful task with a non-null ReviewInfo
     * starts the flow, and any exception from the task or the launch is swallowed so a failed
     * review never disturbs the resumed screen.
     */
    private void launchReviewFlow(ReviewManager reviewManager, Task reviewTask) {
        try {
            if (reviewTask.isSuccessful()) {
                reviewInfo = (ReviewInfo) reviewTask.getResult();
                if (reviewInfo != null) {
                    reviewManager.launchReviewFlow(this, reviewInfo)
                            .addOnCompleteListener(reviewDone -> onReviewFlowDone(reviewDone));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a themed dialog asking for notification listener access; the positive button opens
     * the system listener settings in a new task and silently does nothing if no activity handles
     * it, while the negative button only dismisses. Callers attach onShow for bottom placement and
     * styling.
     */
    public final androidx.appcompat.app.AlertDialog buildNotificationDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(getString(R.string.admin_noty));
        builder.setMessage(getString(R.string.give_admin_noty));
        builder.setPositiveButton( getString(R.string.enable), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // This action string is the value of
                    // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        return builder.create();
    }

    /**
     * Looks up the framework dimen display_cutout_touchable_region_size by name; when the platform
     * has none (identifier 0), falls back to 24 dp rounded up, e.g. density 2.625 gives ceil(63.0)
     * = 63 px, and density 2.75 gives 66 px.
     */
    public final int getCutoutTouchableSize(Context context) {
        int resourceId = context.getResources().getIdentifier(
                "display_cutout_touchable_region_size", "dimen", "android");

        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }

        float density = context.getResources().getDisplayMetrics().density;
        return (int) Math.ceil(24 * density);
    }

    /**
     * Reset asks for confirmation and runs resetSettings on yes; policy opens the Gdpr screen.
     * Whatever the item, the drawer closes and true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.reset) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogCustom));
            builder.setTitle(getString(R.string.areyousure));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resetSettings();
                }
            });
            builder.setNegativeButton(getString(R.string.no),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            Dialog dialog = builder.create();
            // Routes the dialog through onShow, which moves it to the bottom and applies the card
            // background.
            dialog.setOnShowListener(this);
            // Skips showing a dialog on an activity that is already finishing.
            if (!isFinishing())
                dialog.show();

        } else if (id == R.id.policy) {
            Intent intent = new Intent(SaCat.this, Gdpr.class);
            startActivity(intent);
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Runs once on first launch (firsttime flag) to seed the enabled-apps list and per-package
     * priorities, then, independently, converts stored notch pixel values to dp once (notchDpFix
     * flag). Called from the startup callable on an IO thread, so it must not touch views.
     */
    public final boolean initializeAppDefaults() {
        boolean isFirstTime = preferences.getBoolean("firsttime", true);

        if (isFirstTime) {
            final String defaultDialer = "com.zenravia.aoelite";
            final String defaultSms = "com.zenravia.aoelite";

            // Default dialer and SMS packages fall back to this app's own package when the system
            // returns null or the lookup throws.
            String dialerPkg = defaultDialer;
            try {
                TelecomManager telecom = (TelecomManager) getSystemService(TELECOM_SERVICE);
                String pkg = telecom != null ? telecom.getDefaultDialerPackage() : null;
                if (pkg != null) dialerPkg = pkg;
            } catch (Exception ignored) {
            }

            String smsPkg = defaultSms;
            try {
                String pkg = Telephony.Sms.getDefaultSmsPackage(this);
                if (pkg != null) smsPkg = pkg;
            } catch (Exception ignored) {
            }

            PrefsHelper.PrefsEditor editor = preferences.edit();

            // The firsttime flag is written before the list is built, so this block does not
            // repeat on later launches.
            editor.putBoolean("firsttime", false).apply();

            // With the default "dumy09," the split yields one entry, dumy09, since Java's split
            // drops trailing empty strings.
            String existingString = preferences.getString("enabledApps_string", "dumy09,");
            Set<String> mergedSet = new HashSet<>(Arrays.asList(existingString.split(",")));
            // Fixed entries take priorities in order: the dialer 0, SMS 1, then the eight listed
            // packages. If the dialer and SMS package are the same, the set keeps one entry and
            // its priority key is overwritten with 1.
            int priorityCounter = 0;

            mergedSet.add(dialerPkg);
            editor.putInt(dialerPkg + "_priority", priorityCounter++);

            mergedSet.add(smsPkg);
            editor.putInt(smsPkg + "_priority", priorityCounter++);

            mergedSet.add("com.google.android.gm");
            editor.putInt("com.google.android.gm_priority", priorityCounter++);

            mergedSet.add("com.facebook.orca");
            editor.putInt("com.facebook.orca_priority", priorityCounter++);

            mergedSet.add("com.facebook.katana");
            editor.putInt("com.facebook.katana_priority", priorityCounter++);

            mergedSet.add("com.whatsapp");
            editor.putInt("com.whatsapp_priority", priorityCounter++);

            mergedSet.add("com.whatsapp.w4b");
            editor.putInt("com.whatsapp.w4b_priority", priorityCounter++);

            mergedSet.add("com.instagram.android");
            editor.putInt("com.instagram.android_priority", priorityCounter++);

            mergedSet.add("com.snapchat.android");
            editor.putInt("com.snapchat.android_priority", priorityCounter++);

            mergedSet.add("org.telegram.messenger");
            editor.putInt("org.telegram.messenger_priority", priorityCounter);

            List<ApplicationInfo> installedApps =
                    getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            // Every non-system installed app not already in the set gets the next priority number,
            // but only its priority key is written; it is not added to the enabled list.
            for (ApplicationInfo appInfo : installedApps) {
                String pkg = appInfo.packageName;

                if (isSystemApp(appInfo) ||
                        mergedSet.contains(pkg)) {
                    continue;
                }

                editor.putInt(pkg + "_priority", priorityCounter++);
            }

            // Joins with a leading comma that is then removed, e.g. {"a","b"} becomes ",a,b" then
            // "a,b"; HashSet iteration means the stored order is not stable.
            String[] finalArray = mergedSet.toArray(new String[0]);

            StringBuilder sb = new StringBuilder();
            for (String item : finalArray) {
                sb.append(",");
                sb.append(item.trim());
            }

            String joined = "";
            try {
                // deleteCharAt(0) throws on an empty builder; the catch leaves joined as the empty
                // string.
                joined = sb.deleteCharAt(0).toString().trim();
            } catch (StringIndexOutOfBoundsException ignored) {
            }

            editor.putString("enabledApps_string", joined);
            editor.apply();

            // Records the time of this change under apps_settingschanged in the separate
            // settingsPref file.
            getSharedPreferences("settingsPref", MODE_PRIVATE)
                    .edit()
                    .putLong("apps_settingschanged", System.currentTimeMillis())
                    .apply();
        }

        // One-time conversion of previously stored notch pixels to dp for both the live and st_
        // keys, e.g. 90 px at density 3 becomes 30.0 dp; it runs only while notchDpFix is still
        // true and a non-zero notch width exists, and lep values are converted only when lepTop is
        // non-zero.
        int notchWidthPx = preferences.getInt("notchwidth", 0);

        if (preferences.getBoolean("notchDpFix", true) && notchWidthPx != 0) {

            int notchHieghtPx = preferences.getInt("notchhight", 0);
            int notchTopPx = preferences.getInt("notchTop", 0);
            int notchLeftPx = preferences.getInt("notchLeft", 0);
            int lepTopPx = preferences.getInt("lepTop", 0);
            int lepLeftPx = preferences.getInt("lepLeft", 0);

            PrefsHelper.PrefsEditor editor = preferences.edit();

            editor.putFloat("notchwidth_dp", pxToDp(notchWidthPx));
            editor.putFloat("notchhight_dp", pxToDp(notchHieghtPx));
            editor.putFloat("notchTop_dp", pxToDp(notchTopPx));
            editor.putFloat("notchLeft_dp", pxToDp(notchLeftPx));

            editor.putFloat("st_notchwidth_dp", pxToDp(notchWidthPx));
            editor.putFloat("st_notchhight_dp", pxToDp(notchHieghtPx));
            editor.putFloat("st_notchTop_dp", pxToDp(notchTopPx));
            editor.putFloat("st_notchLeft_dp", pxToDp(notchLeftPx));

            if (lepTopPx != 0) {
                editor.putFloat("lepTop_dp", pxToDp(lepTopPx));
                editor.putFloat("lepLeft_dp", pxToDp(lepLeftPx));

                editor.putFloat("st_lepTop_dp", pxToDp(lepTopPx));
                editor.putFloat("st_lepLeft_dp", pxToDp(lepLeftPx));
            }

            editor.putBoolean("notchDpFix", false);
            editor.apply();
        }

        // The result is always true.
        return true;
    }

    /**
     * Converts dp to pixels using display metrics, truncating toward zero, e.g. 4 dp at density
     * 2.75 gives 11.0, so 11 px.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()
        );
    }

    /**
     * Float division by density, e.g. 90 px at density 3 gives 30.0 dp; 0 px gives 0.
     */
    public final float pxToDp(int px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Measures the display's rounded corner and cutout and writes their geometry into preferences,
     * both the plain keys and st_ copies. Runs when forced or while screen_synic_done is false.
     * Every step tolerates a missing window, display or insets, and any exception leaves the done
     * flag unset so the next inset dispatch tries again.
     */
    public final void updateNotchSettings(boolean force) {
        try {
            if (force || !preferences.getBoolean("screen_synic_done", false)) {

                // Below Android P nothing is written, not even the done flag, so each call repeats
                // this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    // Android S and later report rounded corners; a null top-left corner stores
                    // radius 0. A positive radius stores half of it in six radius keys, e.g. 100
                    // px gives 50, plus radius_dp as 50 / density; a radius of 0 writes nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (getWindow() != null &&
                                getWindow().getDecorView() != null &&
                                getWindow().getDecorView().getRootWindowInsets() != null) {

                            RoundedCorner topLeftCorner =
                                    getWindow().getDecorView()
                                            .getRootWindowInsets()
                                            .getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);

                            if (topLeftCorner == null) {
                                preferences.edit().putInt("radius", 0).apply();
                                preferences.edit().putInt("st_radius", 0).apply();
                                preferences.edit().putFloat("radius_dp", 0f).apply();
                            } else {
                                int radius = topLeftCorner.getRadius();
                                if (radius > 0) {
                                    final int total_radius_px = radius / 2;
                                    final int top_bot_radius_px = radius / 8;
                                    final int middle_radius_px = radius / 2;

                                    preferences.edit().putInt("radius", middle_radius_px).apply();
                                    preferences.edit().putInt("st_radius", middle_radius_px).apply();
                                    preferences.edit().putInt("top_radius", middle_radius_px).apply();
                                    preferences.edit().putInt("st_top_radius", middle_radius_px).apply();
                                    preferences.edit().putInt("bot_radius", middle_radius_px).apply();
                                    preferences.edit().putInt("st_bot_radius", middle_radius_px).apply();

                                    preferences.edit().putFloat("radius_dp", pxToDp(middle_radius_px)).apply();
                                }
                            }
                        }
                    }

                    // Finds the display from WindowManager, falling back to DisplayManager's
                    // default display if that returns null.
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    DisplayCutout cutout = null;
                    Display display = wm.getDefaultDisplay();

                    if (display == null) {
                        DisplayManager dm =
                                (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                        display = dm.getDisplay(Display.DEFAULT_DISPLAY);
                    }

                    if (display != null) {
                        // getCutout failures are caught as any Throwable, errors included, and
                        // fall back to the cutout in the decor view's root insets.
                        try {
                            cutout = display.getCutout();
                        } catch (Throwable t) {
                            if (getWindow() != null &&
                                    getWindow().getDecorView() != null &&
                                    getWindow().getDecorView().getRootWindowInsets() != null) {

                                cutout = getWindow().getDecorView()
                                        .getRootWindowInsets()
                                        .getDisplayCutout();
                            }
                        }
                    }

                    // Last fallback when the display path produced no cutout but the window insets
                    // are available.
                    if (cutout == null &&
                            getWindow() != null &&
                            getWindow().getDecorView() != null &&
                            getWindow().getDecorView().getRootWindowInsets() != null) {

                        cutout = getWindow().getDecorView()
                                .getRootWindowInsets()
                                .getDisplayCutout();
                    }

                    // With no cutout, isnotch becomes false; a cutout with an empty bounding list
                    // writes nothing here, though the done flag is still set below.
                    if (cutout != null) {
                        List<Rect> rects = cutout.getBoundingRects();
                        if (rects != null && !rects.isEmpty()) {

                            PrefsHelper.PrefsEditor editor = preferences.edit();

                            editor.putBoolean("st_isnotch", true);
                            editor.putBoolean("isnotch", true);

                            String deviceName = Build.DEVICE;

                            // Line thickness comes from st_thickness, or 4 dp in pixels when
                            // unset.
                            int fallbackLineThickness = dpToPx(4f);
                            int defaultLineThickness = preferences.getInt("st_thickness", fallbackLineThickness);
                            int screenWidthPx = getResources().getDisplayMetrics().widthPixels;

                            // Each bounding rect writes the same keys, so with several rects the
                            // last one's values remain.
                            for (Rect r : rects) {

                                int top = r.top;
                                int left = r.left;
                                int bottom = r.bottom;
                                int width = r.width();
                                int height = r.height();

                                editor.putInt("notchTop", top);
                                editor.putInt("notchLeft", left);
                                editor.putInt("notchBottom", bottom);
                                editor.putInt("notchwidth", width);
                                editor.putInt("notchhight", height);

                                editor.putFloat("notchTop_dp", pxToDp(top));
                                editor.putFloat("notchLeft_dp", pxToDp(left));
                                editor.putFloat("notchBottom_dp", pxToDp(bottom));
                                editor.putFloat("notchwidth_dp", pxToDp(width));
                                editor.putFloat("notchhight_dp", pxToDp(height));

                                editor.putInt("st_notchTop", top);
                                editor.putInt("st_notchLeft", left);
                                editor.putInt("st_notchBottom", bottom);
                                editor.putInt("st_notchwidth", width);
                                editor.putInt("st_notchhight", height);

                                editor.putFloat("st_notchTop_dp", pxToDp(top));
                                editor.putFloat("st_notchLeft_dp", pxToDp(left));
                                editor.putFloat("st_notchBottom_dp", pxToDp(bottom));
                                editor.putFloat("st_notchwidth_dp", pxToDp(width));
                                editor.putFloat("st_notchhight_dp", pxToDp(height));

                                // Classifies by the rect's left edge. With a 1080 px screen: left
                                // above 540 + 180 = 720 is right (1), left below 270 is left (2),
                                // and 270 to 720 is center (0).
                                int notchPosition = 0;

                                if (left > (screenWidthPx / 2) + (screenWidthPx / 6)) {
                                    notchPosition = 1; // RIGHT
                                } else if (left < screenWidthPx / 4) {
                                    notchPosition = 2; // LEFT
                                } else {
                                    notchPosition = 0; // CENTER
                                }

                                editor.putInt("notch_position", notchPosition);
                                editor.putInt("st_notch_position", notchPosition);

                                int cutoutTouchableRegionSize = getCutoutTouchableSize(this);

                                // Center cutout: shrinks and lowers the stored shape by the
                                // touchable size. Example: width 90, height 90, top 0, touchable
                                // 72, thickness 12 gives height min(90, 90) − 36 + 12 = 66 and top
                                // 0 + 72 − 12 = 60.
                                if (notchPosition == 0) {
                                    editor.putString("notchType", "o");
                                    editor.putString("st_notchType", "o");

                                    if (cutoutTouchableRegionSize != 0) {
                                        int newHeight = Math.min(width, height) -
                                                (cutoutTouchableRegionSize / 2) +
                                                defaultLineThickness;

                                        int newTop = top + cutoutTouchableRegionSize - defaultLineThickness;

                                        editor.putInt("notchhight", newHeight);
                                        editor.putInt("st_notchhight", newHeight);
                                        editor.putFloat("notchhight_dp", pxToDp(newHeight));
                                        editor.putFloat("st_notchhight_dp", pxToDp(newHeight));

                                        editor.putInt("notchTop", newTop);
                                        editor.putInt("st_notchTop", newTop);
                                        editor.putFloat("notchTop_dp", pxToDp(newTop));
                                        editor.putFloat("st_notchTop_dp", pxToDp(newTop));
                                    }

                                    // lep defaults are written only on a non-forced sync, so a
                                    // forced re-sync keeps existing lep values. With a 1080 px
                                    // screen, lepLeft is 540 − 20 = 520 and lepSize is 10.
                                    if (!force) {
                                        editor.putInt("st_lepSize", 10);
                                        editor.putInt("lepSize", 10);
                                        editor.putFloat("st_lepSize_dp", pxToDp(10));
                                        editor.putFloat("lepSize_dp", pxToDp(10));

                                        editor.putInt("st_lepLeft", (screenWidthPx / 2) - 20);
                                        editor.putInt("lepLeft", (screenWidthPx / 2) - 20);
                                        editor.putFloat("st_lepLeft_dp", pxToDp((screenWidthPx / 2) - 20));
                                        editor.putFloat("lepLeft_dp", pxToDp((screenWidthPx / 2) - 20));

                                        editor.putInt("st_lepTop", 0);
                                        editor.putInt("lepTop", 0);
                                        editor.putFloat("st_lepTop_dp", 0f);
                                        editor.putFloat("lepTop_dp", 0f);
                                    }

                                } else {
                                    // Side cutout: notchType is "o", or "oo" for device names
                                    // starting beyond2 or beyondX. With a touchable size, width
                                    // loses twice that size and height and top shift by it, e.g.
                                    // rect 200×100 at top 0 with 72 gives width 56, height 28, top
                                    // 72.
                                    editor.putString("notchType", "o");
                                    editor.putString("st_notchType", "o");

                                    if (deviceName.startsWith("beyond2")) {
                                        editor.putString("notchType", "oo");
                                        editor.putString("st_notchType", "oo");

                                    } else if (deviceName.startsWith("beyondX")) {
                                        editor.putString("notchType", "oo");
                                        editor.putString("st_notchType", "oo");
                                    }

                                    if (cutoutTouchableRegionSize != 0) {
                                        editor.putInt("notchwidth",
                                                r.width() - 2 * cutoutTouchableRegionSize);
                                        editor.putInt("notchhight",
                                                r.height() - cutoutTouchableRegionSize);

                                        editor.putInt("st_notchwidth",
                                                r.width() - 2 * cutoutTouchableRegionSize);
                                        editor.putInt("st_notchhight",
                                                r.height() - cutoutTouchableRegionSize);

                                        editor.putFloat("notchwidth_dp",
                                                pxToDp(r.width() - 2 * cutoutTouchableRegionSize));
                                        editor.putFloat("notchhight_dp",
                                                pxToDp(r.height() - cutoutTouchableRegionSize));

                                        editor.putFloat("st_notchwidth_dp",
                                                pxToDp(r.width() - 2 * cutoutTouchableRegionSize));
                                        editor.putFloat("st_notchhight_dp",
                                                pxToDp(r.height() - cutoutTouchableRegionSize));

                                        editor.putInt("notchTop", r.top + cutoutTouchableRegionSize);
                                        editor.putInt("st_notchTop", r.top + cutoutTouchableRegionSize);

                                        editor.putFloat("notchTop_dp",
                                                pxToDp(r.top + cutoutTouchableRegionSize));
                                        editor.putFloat("st_notchTop_dp",
                                                pxToDp(r.top + cutoutTouchableRegionSize));
                                    }
                                }

                                // These two style values are written for every rect, whatever its
                                // position.
                                editor.putInt("st_sidesOnlyy", 3);
                                editor.putInt("sidesOnlyy", 3);

                                editor.putString("st_type", "shine");
                                editor.putString("type", "shine");
                            }

                            // One apply commits the whole batch of cutout values.
                            editor.apply();
                        }
                    } else {
                        preferences.edit().putBoolean("isnotch", false).apply();
                    }
                    // Marks the sync done for every Android P+ run that reaches here, whether or
                    // not a cutout was found.
                    preferences.edit().putBoolean("screen_synic_done", true).apply();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the SIM's two-letter ISO country in lower case; otherwise, on non-CDMA phones, the
     * network country; otherwise null, including when the telephony service throws.
     */
    public String getSimCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase(Locale.US);
            }

            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }
    /**
     * Opens an app's store page. If the Play Store's launch intent exists, it is repurposed to the
     * store's URL handler with a market details URI; otherwise a plain VIEW intent with that URI
     * is used. Any exception falls back to the web details page, and a failure there is ignored.
     * Nothing happens once the activity is destroyed.
     */
    public final void openPlayStore(String packageName) {
        if (!isDestroyed()) {
            try {
                // Setting the component explicitly sends the market URI straight to the Play
                // Store's handler rather than through a chooser.
                Intent marketIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if (marketIntent != null) {
                    marketIntent.setComponent(new ComponentName(
                            "com.android.vending",
                            "com.google.android.finsky.activities.LaunchUrlHandlerActivity"
                    ));
                    marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                } else {
                    marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));
                }
                startActivity(marketIntent);
            } catch (Exception anfe) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(browserIntent);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Only purchases in state 1 are handled. The premium flag, stored p flag and pro row update
     * are posted to the UI thread and apply only to the premium_aoe_lite product; acknowledgement
     * runs on the calling thread for any such purchase not yet acknowledged, with the result going
     * to acknowledgeListener.
     */
    public final void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (purchase.getProducts().contains("premium_aoe_lite")) {
                        setPremium(SaCat.this, true);
                        getAppPreferences(SaCat.this).edit().putBoolean("p", true).apply();
                        if (getProLayout(SaCat.this) != null) getProLayout(SaCat.this).setVisibility(View.GONE);
                    }
                }
            });
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, this.acknowledgeListener);
            }
        }
    }

    /**
     * Reports whether this app's own package name appears among the enabled notification listener
     * packages.
     */
    public final boolean isListenerEnabledByPackage(String pkgName) {
        Set<String> listeners = NotificationManagerCompat.getEnabledListenerPackages(this);
        if (listeners.contains(getPackageName())) return (true);

        return (false);
    }

    /**
     * Scans running services for one whose class name equals the given name; returns false when
     * the ActivityManager is unavailable or none match.
     */
    public final boolean isServiceRunning(String name) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
                if (name.equals(runningServiceInfo.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
        }
        return serviceRunning;
    }

    /**
     * Builds a component from this app's package and the given class and asks NotificationManager
     * whether it has listener access; that API exists from Android O_MR1, which is why
     * checkNotificationAccess calls it only there.
     */
    public final boolean isNotificationListenerGranted(String serviceClassPath) {
        boolean enabled = false;
        ComponentName cn = new ComponentName("com.zenravia.aoelite", serviceClassPath);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null && notificationManager.isNotificationListenerAccessGranted(cn)) enabled = true;
        return enabled;
    }

    /**
     * Returns true when listener access is in place. From O_MR1 either the package listing or the
     * component grant counts; earlier, either the package listing or the listener service running
     * counts. When not ready and not silent, it shows the access dialog, then returns false.
     */
    public final boolean checkNotificationAccess(boolean silent) {
        boolean isNotReady = false;
        boolean enabledByPackage = isListenerEnabledByPackage("com.zenravia.aoelite.notifications.Nlil");

        boolean serviceRunning = isServiceRunning("com.zenravia.aoelite.notifications.Nlil");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            boolean enabledByCompat = isNotificationListenerGranted("com.zenravia.aoelite.notifications.Nlil");

            if (!enabledByPackage && !enabledByCompat) {
                isNotReady = true;
            }
        }else {

            if (!enabledByPackage && !serviceRunning)
                isNotReady = true;
        }

        if (!isNotReady)
            return true;
            if (!silent) {
                Dialog dialog = buildNotificationDialog();
                // The dialog is skipped while the activity is finishing.
                if (!isFinishing() && dialog != null && !dialog.isShowing()) {
                    dialog.setOnShowListener(this);
                    dialog.show();
                }
            }

        return false;
    }

    /**
     * Handles restored purchases from queryInAppPurchases; the billing result is not checked,
     * every listed purchase goes to handlePurchase, and purchasesRestored is then set.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        for (Purchase purchase : purchases) handlePurchase(purchase);
        this.purchasesRestored = true;
    }

    /**
     * Returns false below Android M and whenever the check throws.
     */
    public final boolean canDrawOverlays(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                return (Settings.canDrawOverlays(context));

        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the purchase screen
        if (resultCode == RESULT_OK && requestCode == 11) {
            // Sets only the in-memory flag; the stored p flag and pro row are updated by
            // handlePurchase when billing reports the purchase.
            this.premium = true;
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does the default back handling
     * run.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);

        else super.onBackPressed();
    };

    /**
     * Maps each row to its action. Permission and lighting rows choose a settings category and
     * fall through to the SettingsActivity launch below; the others start their screen directly,
     * the pro row with request code 11 so onActivityResult can mark premium.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        String cat = "none";
        if ( viewId == R.id.cat_main_r) {
            cat = "cat_permission";
        } else if ( viewId == R.id.cat_lighting_r ) {
            cat = "cat_lighting";

        } else if ( viewId == R.id.cat_app_r) {
            Intent intent = new Intent(SaCat.this, SaCatLighting.class);
            startActivity(intent);

        } else if ( viewId == R.id.cat_aod_r) {
            openPlayStore("com.notification.aod");

        } else if ( viewId == R.id.cat_pro_r) {
            Intent intent = new Intent(this, SaPur.class);
            startActivityForResult(intent, 11);

        } else if ( viewId == R.id.cat_fix_r) {

        } else if ( viewId == R.id.cat_preview_r) {
            Intent intent = new Intent(SaCat.this, Ma.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("preview", "");
            intent.putExtra("pkg", "null");
            startActivity(intent);

        } else if ( viewId == R.id.cat_wear_r) {
            openPlayStore("com.zenravia.aoe");
        }
        // Opens SettingsActivity for the chosen category with request code 1; launchingSettings
        // stays false so onResume reloads saved-state flags when this screen returns.
        if (!cat.equals("none")) {
            launchingSettings = false;
            Intent intent = new Intent(SaCat.this, SettingsActivity.class);
            intent.putExtra("cat", cat);
            startActivityForResult(intent, 1);
        }

    }

    /**
     * Sets locale, edge-to-edge insets handling, layout, billing and the collapsing header, wires
     * row clicks, then schedules the deferred startup checks. The order matters: preferences must
     * be read before the locale and insets listener use them, and views must be inflated before
     * the header and rows are looked up.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.purchasesRestored = false;

        preferences = PrefsHelper.getPrefs(this.getApplicationContext());
        localeTag = preferences.getString("local", "Default");

        // A chosen language is applied before setContentView so inflated and fetched strings use
        // it; with Default, the tag becomes the system locale's string for the layout-direction
        // check below.
        if (!localeTag.equals("Default")) {
            applyLocale(LanguageCodes.toLanguageCode(localeTag), false);

        } else
            localeTag = Locale.getDefault().toString();

        // The decor view no longer fits system windows, so inset handling falls to
        // handleWindowInsets.
        WindowCompat.setDecorFitsSystemWindows(
                getWindow(),
                false
        );

        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(),
                (rootView , windowInsets) -> handleWindowInsets(rootView , windowInsets));

        setContentView(R.layout.sa_cat_one);

        // Pending purchases are enabled and the connection started; onBillingSetupFinished queries
        // owned purchases once setup succeeds.
        this.billingClient = BillingClient.newBuilder(this).setListener(this.purchaseListener).enablePendingPurchases().build();
        this.billingClient.startConnection(this);
            // From Android O, the decor layout direction follows the locale, right-to-left for RTL
            // languages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int localeDirection =
                    TextUtilsCompat
                            .getLayoutDirectionFromLocale(new Locale(LanguageCodes.toLanguageCode(localeTag)));

            if (localeDirection == View.LAYOUT_DIRECTION_RTL)
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            else
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("AOE");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        this.drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        final LinearLayout expandedLayout = findViewById(R.id.expanded_layout);
        final AppBarLayout appBarLayout = findViewById(R.id.appBarlayout);
        final int screenHeightInPx = getResources().getDisplayMetrics().heightPixels;

        final int toolbarHeightInPixels = toolbar.getLayoutParams().height;
        // Header height is the toolbar's layout height plus 39% of screen height, with integer
        // division first, e.g. 2400 px gives 24 × 39 = 936, plus a 168 px toolbar gives 1104.
        final float height = toolbarHeightInPixels + ((screenHeightInPx / 100) * 39);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        layoutParams.height = (int) height;
        appBarLayout.setLayoutParams(layoutParams);

        // Links the toolbar's drawer button to the drawer; syncState draws the indicator for the
        // current open state.
        final androidx.appcompat.app.ActionBarDrawerToggle actionBarDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);

        this.drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setTitle("AOE Lite");
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        // Fades the expanded header content and shows the title only when fully collapsed;
        // setTitleVisible avoids resetting the title on every offset, and the scroll range is
        // cached on the first callback.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean setTitleVisible = true;
            int scrollRang = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is 1 minus offset over range, e.g. offset −150 of range 600 gives 0.75;
                // fully collapsed gives 0.
                expandedLayout.setAlpha(1.0f - Math.abs(((float) verticalOffset) / appBarLayout.getTotalScrollRange()));
                if (this.scrollRang == -1) {
                    this.scrollRang = appBarLayout.getTotalScrollRange();
                }
                // Offset equals minus the range only when fully collapsed, which restores the
                // title; any other offset blanks it with a single space.
                if (this.scrollRang + verticalOffset == 0) {
                    if (!this.setTitleVisible) {
                        collapsingToolbarLayout.setTitle("AOE Lite");
                        if (getSupportActionBar() != null) getSupportActionBar().setTitle("AOE Lite");
                        this.setTitleVisible = true;
                    }
                } else if (this.setTitleVisible) {
                    collapsingToolbarLayout.setTitle(" ");
                    if (getSupportActionBar() != null) getSupportActionBar().setTitle(" ");
                    this.setTitleVisible = false;
                }
            }
        });

        TextView permissionsName = findViewById(R.id.cat_main);
        TextView settingsName = findViewById(R.id.cat_app);
        lightingDescription = findViewById(R.id.cat_lighting_des);
        permissionsDescription = findViewById(R.id.cat_main_des);
        appDescription = findViewById(R.id.cat_app_des);
        TextView wearSubtitle = findViewById(R.id.cat_wear_des);
        TextView extendSubtitle = findViewById(R.id.extend_subtitle2);

        RelativeLayout lightingLayout = findViewById(R.id.cat_lighting_r);
        RelativeLayout wearLayout = findViewById(R.id.cat_wear_r);
        RelativeLayout permissionLayout = findViewById(R.id.cat_main_r);
        RelativeLayout settingsLayout = findViewById(R.id.cat_app_r);
        RelativeLayout aodLayout = findViewById(R.id.cat_aod_r);
        RelativeLayout previewLayout = findViewById(R.id.cat_preview_r);
        RelativeLayout fixLayout = findViewById(R.id.cat_fix_r);
        proLayout = (RelativeLayout) findViewById(R.id.cat_pro_r);

        // Initial subtitle texts; onResume's refreshSetupTexts replaces them once saved-state
        // flags load.
        extendSubtitle.setText(getString(R.string.aoe_lite_des) +
                ", " + getString(R.string.aoe_original_des));

        wearSubtitle.setText(getString(R.string.aoe_original_des));
        permissionsDescription.setText(getString(R.string.app_permissions));
        lightingDescription.setText(getString(R.string.cat_lighting_des));
        appDescription.setText(this.getString(R.string.notifications_lighting) + ", " +
                 this.getString(R.string.charge_lighting) + ", " +
                 this.getString(R.string.cat_lighting) + ", " +
                 this.getString(R.string.cat_appslist) + ", " +
                 this.getString(R.string.customize_contacts));
        lightingLayout.setOnClickListener(this);

        permissionLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        aodLayout.setOnClickListener(this);
        proLayout.setOnClickListener(SaCat.this);
        fixLayout.setOnClickListener(SaCat.this);
        previewLayout.setOnClickListener(this);
        wearLayout.setOnClickListener(this);

        // Deferred until the main queue is idle; launchingSettings is cleared so the first
        // onResume loads saved-state flags.
        scheduleStartupChecks();
        this.launchingSettings = false;
    }

    /**
     * The rate item is visible only if userSawLight is already true when the menu is built; that
     * flag is loaded in the background.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem rate = menu.findItem(R.id.rate);
        if (!userSawLight) {
            rate.setVisible(false);
        } else {
            rate.setVisible(true);
        }
        return true;
    }

    /**
     * Ends the billing connection only when it reports ready.
     */
    public void onDestroy() {
        if (billingClient.isReady())
            this.billingClient.endConnection();

        super.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    /**
     * Language opens the picker, rate opens this app's store page, share opens the share chooser;
     * other items return false for default handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.local) {
            showLanguageDialog();
            return true;
        } else if (id == R.id.rate) {
            openPlayStore("com.zenravia.aoelite");
            return true;
        } else if (id == R.id.share) {
            shareApp();
            return true;
        } else {
            return false;
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onPostResume() {
        super.onPostResume();
    }

    public void onResume() {
        super.onResume();

        // connection state 2: connected
        if ((this.billingClient != null) && (this.billingClient.getConnectionState() == 2)) {
            // The pro row is shown on every connected resume; handlePurchase hides it again when
            // the query returns a premium purchase.
            if (proLayout != null)
                proLayout.setVisibility(View.VISIBLE);

            try {

                // Out-of-memory errors from the query are swallowed.
                queryInAppPurchases();

            } catch (OutOfMemoryError er) {
            }
        }
        try {
            drawerLayout.closeDrawer(Gravity.START);

        } catch (Exception e) {
        }

        // A review flow is requested on every resume.
        requestInAppReview();

        // Reads ChangesSaved flags from default shared preferences on an IO thread, defaulting to
        // saved, then refreshes the row subtitles on the main thread.
        if (!this.launchingSettings) {
            disposables.add(Single.create(new SingleOnSubscribe<String>() {
                                        @Override
                                        public void subscribe(SingleEmitter<String> emitter) throws Exception {
                                            if (!emitter.isDisposed()) {
                                                try {
                                                    setLightingSaved(SaCat.this, PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("ChangesSaved_cat_lighting", true));
                                                    setPermissionSaved(SaCat.this, PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("ChangesSaved_cat_permission", true));
                                                    setAppSaved(SaCat.this, PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("ChangesSaved_cat_app", true) &&
                                                            PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("ChangesSaved_cat_noti", true) &&
                                                            PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("ChangesSaved_cat_charge", true) &&
                                                            PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("ChangesSaved_cat_lighting", true));
                                                }  catch (ClassCastException cce) {}

                                                emitter.onSuccess(""); // emit the result to the observers
                                            }
                                        }
                                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((String s) -> refreshSetupTexts(s),
                                            (Throwable e) -> onLoadError(e)));
        }
    }

    /**
     * Error consumer for the resume load; having one keeps Rx from routing the error to its global
     * handler, and errors are ignored.
     */
    public static void onLoadError(Throwable throwable) throws Throwable {
    }

    /**
     * Styles every dialog that registers this listener: card background, no padding, minimum width
     * of the stored screen width, bottom gravity and a dimmed background; any failure leaves the
     * default look.
     */
    public void onShow(DialogInterface dialogInterface) {
        try {
            Window window = ((androidx.appcompat.app.AlertDialog) dialogInterface).getWindow();
            View decorView = window.getDecorView();

            decorView.setBackground(ContextCompat.getDrawable(this, R.drawable.border_one_card));
            decorView.setPadding(0, 0, 0, 0);
            decorView.setMinimumWidth(screenWidth);

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } catch (Exception e) {

        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        // Clearing disposes pending loads so their callbacks do not run on a stopped screen.
        this.disposables.clear();
        super.onStop();
    }

    /**
     * On gaining focus, reloads consent, setup and rating flags on an IO thread and then calls
     * openInitialSetup on the main thread; on losing focus, clears pending subscriptions.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            this.disposables.add(Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(SingleEmitter<String> emitter) {
                    if (!emitter.isDisposed()) {
                        setGdpr(SaCat.this, getAppPreferences(SaCat.this).getBoolean("is_gdpr", false));
                        setDataAccessSeen(SaCat.this, getAppPreferences(SaCat.this).getBoolean("dataaccess_seen", false));
                        setInitialSetupSeen(SaCat.this, getAppPreferences(SaCat.this).getBoolean("initialsetup_seen", false));

                        setInitialSetupSeen(SaCat.this, true);

                        setUserRated(SaCat.this, getAppPreferences(SaCat.this).getBoolean("user_rated", false));
                        setUserSawLight(SaCat.this,
                                getAppPreferences(SaCat.this).getBoolean("user_saw_light", false) ||
                                        PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("user_saw_lightbolean", false));

                        // Only when the user saw the light and has rated is the per-day flag read,
                        // from user_rated_today followed by today's dd-MM-yyyy date, defaulting to
                        // true; otherwise ratedToday is simply true.
                        if (getUserSawLight(SaCat.this) && getUserRated(SaCat.this)) {


                            String todaysDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                            setRatedToday(SaCat.this, getAppPreferences(SaCat.this).getBoolean("user_rated_today" + todaysDate, true));
                        } else {
                            setRatedToday(SaCat.this, true);
                        }

                        emitter.onSuccess("");
                    }

                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((String s) -> openInitialSetup(s),
                            (Throwable e) -> onWindowLoadError(e)));
        } else {
            this.disposables.clear();
        }
    }

    /**
     * Error consumer for the focus load; errors are ignored.
     */
    public static void onWindowLoadError(Throwable throwable) throws Throwable {
    }

    /**
     * Queries owned in-app products; the answer arrives in onQueryPurchasesResponse.
     */
    public void queryInAppPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),this);

    }

    /**
     * Clears all app preferences on an IO thread, keeping only the premium, consent and userCanPee
     * values, then records the reset time and shows a saved toast. The run times out after 40
     * seconds and errors are ignored.
     */
    public final void resetSettings() {
        Completable.fromCallable(new Callable<Boolean>() {
            @SuppressLint("CheckResult")
            public Boolean call() throws Exception {

                // reset everything except the purchase, consent and country flags
                PrefsHelper.PrefsEditor editor = getAppPreferences(SaCat.this).edit();
                editor.clear();

                // The kept values come from the in-memory fields, not from the preferences just
                // cleared.
                editor.putBoolean("p", isPremium(SaCat.this)).apply();
                editor.putBoolean("is_gdpr", isGdpr(SaCat.this)).apply();
                editor.putBoolean("userCanPee", getUserCanPee(SaCat.this)).apply();

                return true;
            }
        }).timeout(40, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    public void onSubscribe(Disposable disposable) {
                    }

                    public void onComplete() {
                        // settingschanged in settingsPref receives the reset time.
                        SaCat.this.getSharedPreferences("settingsPref", MODE_PRIVATE).edit().putLong("settingschanged", System.currentTimeMillis()).apply();
                        Toast.makeText(SaCat.this, SaCat.this.getString(R.string.saved), Toast.LENGTH_SHORT).show();
                    }

                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Sets the resources' configuration to the given language tag, lower-cased, and keeps the
     * Locale in the locale field; with needResart the activity is recreated so the whole UI
     * reloads in the new language. A null pointer during this is swallowed.
     */
    public final void applyLocale(String localeTag, boolean needResart) {
        try {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.setLocale((this.locale = new Locale(localeTag.toLowerCase())));
            resources.updateConfiguration(config, dm);
            if (needResart) recreate();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
           // Only a response code of 0 triggers the purchase query; other results leave purchases
           // unrestored.
           if (billingResult.getResponseCode() == 0)
            // Обработка успешной настройки клиента
            this.queryInAppPurchases();

    }

    /**
     * No reconnection is attempted here; onResume runs the purchase query only while the
     * connection state is 2.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Sends the store link as plain text through a system chooser.
     */
    public final void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.TEXT", "http://play.google.com/store/apps/details?id=com.zenravia.aoelite");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, this.getString(R.string.share)));
    }

    /**
     * Single-choice language list from R.array.locals with the first item checked. Each tap saves
     * the choice to the local preference on an IO thread and previews the layout direction; OK
     * converts the choice with LanguageCodes and recreates the activity.
     */
    public final void showLanguageDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(this.getString(R.string.language));

        final String locals[] = this.getResources().getStringArray(R.array.locals);

        // Reset for each opening, so pressing OK without tapping applies "default".
        this.selectedLocale = "default";
        builder.setSingleChoiceItems(locals, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SaCat.this.selectedLocale = locals[which];
                // The preference is written on each tap, before OK is pressed; saving times out
                // after 40 seconds.
                Completable.fromCallable(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        getAppPreferences(SaCat.this).edit().putString("local", SaCat.this.selectedLocale).apply();
                        return true;
                    }
                }).timeout(40, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> onSaveDone(), e -> onSaveError(e));
                // The direction preview uses the raw list entry lower-cased, not the LanguageCodes
                // conversion used on OK.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int localeDirection = TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(selectedLocale.toLowerCase()));
                    if (localeDirection == View.LAYOUT_DIRECTION_RTL)
                        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    else
                        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                }
            }

            public static void onSaveDone() throws Throwable {

            }

            public static void onSaveError(Throwable throwable) throws Throwable {

            }
        });
        builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                applyLocale(LanguageCodes.toLanguageCode(selectedLocale), true);

            }
        });
        builder.setNegativeButton(this.getString(R.string.cancel), null);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);
        if (!isFinishing())
            dialog.show();

    }

    /**
     * Requests review info from Play and hands the completed task to launchReviewFlow.
     */
    public void requestInAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(reviewTask -> launchReviewFlow(manager, reviewTask));
    }

    /**
     * Static setters write a field on the given instance and return the value passed, so
     * background callables can update activity state through one call.
     */
    public static boolean setLightingSaved(final SaCat ac, boolean lightingSaved) {
        ac.lightingSaved = lightingSaved;
        return lightingSaved;
    }

    public static boolean setPermissionSaved(final SaCat ac, boolean permissionSaved) {
        ac.permissionSaved = permissionSaved;
        return permissionSaved;
    }

    public static boolean setPasswordEnabled(final SaCat ac, boolean z) {
        ac.passwordEnabled = z;
        return z;
    }

    public static boolean setAppSaved(final SaCat ac, boolean appSaved) {
        ac.appSaved = appSaved;
        return appSaved;
    }

    public static boolean setRatedToday(final SaCat ac, boolean ratedToday) {
        ac.ratedToday = ratedToday;
        return ratedToday;
    }

    public static String getSelectedLocale(final SaCat ac) {
        return ac.selectedLocale;
    }

    public static String setSelectedLocale(final SaCat ac, final String selectedLocale) {
        ac.selectedLocale = selectedLocale;
        return selectedLocale;
    }

    /**
     * Forwarding wrappers call the instance method on the given activity.
     */
    public static void applyLocaleNow(final SaCat ac, final String localeTag, final boolean needResart) {
        ac.applyLocale(localeTag, needResart);
    }

    public static void resetAllSettings(final SaCat ac) {
        ac.resetSettings();
    }

    public static void processPurchase(final SaCat ac, final Purchase purchase) {
        ac.handlePurchase(purchase);
    }

    public static boolean getUserSawLight(final SaCat ac) {
        return ac.userSawLight;
    }

    public static boolean setUserSawLight(final SaCat ac, final boolean userSawLight) {
        ac.userSawLight = userSawLight;
        return userSawLight;
    }

    public static boolean setConsentRequired(final SaCat ac, final boolean consentRequired) {
        ac.consentRequired = consentRequired;
        return consentRequired;
    }

    public static int setScreenWidth(final SaCat ac, final int screenWidth) {
        ac.screenWidth = screenWidth;
        return screenWidth;
    }

    public static boolean getFirstInstall(final SaCat ac) {
        return ac.firstInstall;
    }

    public static boolean setFirstInstall(final SaCat ac, final boolean firstInstall) {
        ac.firstInstall = firstInstall;
        return firstInstall;
    }

    public static boolean setScreenSyncDone(final SaCat ac, final boolean screenSyncDone) {
        ac.screenSyncDone = screenSyncDone;
        return screenSyncDone;
    }

    public static boolean setNeedsSetup(final SaCat ac, final boolean needsSetup) {
        ac.needsSetup = needsSetup;
        return needsSetup;
    }

    public static Set getRunSet(final SaCat ac) {
        return ac.runSet;
    }

    public static Set setRunSet(final SaCat ac, final Set runSet) {
        ac.runSet = runSet;
        return runSet;
    }

    public static boolean isPremium(final SaCat ac) {
        return ac.premium;
    }

    public static boolean setPremium(final SaCat ac, final boolean premium) {
        ac.premium = premium;
        return premium;
    }

    /**
     * Returns the activity's preference reader; null before onCreate assigns it.
     */
    public static PrefsHelper.PrefsReader getAppPreferences(final SaCat ac) {
        return ac.preferences;
    }

    public static boolean getUserCanPee(final SaCat ac) {
        return ac.userCanPee;
    }

    public static boolean setUserCanPee(final SaCat ac, final boolean userCanPee) {
        ac.userCanPee = userCanPee;
        return userCanPee;
    }

    public static boolean runInitializeAppDefaults(final SaCat ac) {
        return ac.initializeAppDefaults();
    }

    public static void onReviewFlowDone(final Task reviewTask) {
    }

    public static boolean isGdpr(final SaCat ac) {
        return ac.gdpr;
    }

    public static boolean setGdpr(final SaCat ac, final boolean gdpr) {
        ac.gdpr = gdpr;
        return gdpr;
    }

    public static boolean getUserRated(final SaCat ac) {
        return ac.userRated;
    }

    public static boolean setUserRated(final SaCat ac, final boolean userRated) {
        ac.userRated = userRated;
        return userRated;
    }

    public static int setUserRating(final SaCat ac, final int userRating) {
        ac.userRating = userRating;
        return userRating;
    }

    public static boolean setDataAccessSeen(final SaCat ac, final boolean dataAccessSeen) {
        ac.dataAccessSeen = dataAccessSeen;
        return dataAccessSeen;
    }

    public static boolean getInitialSetupSeen(final SaCat ac) {
        return ac.initialSetupSeen;
    }

    public static boolean setInitialSetupSeen(final SaCat ac, final boolean initialSetupSeen) {
        ac.initialSetupSeen = initialSetupSeen;
        return initialSetupSeen;
    }

    public static RelativeLayout getProLayout(final SaCat ac) {
        return ac.proLayout;
    }

    public static boolean checkNotificationAccessFor(final SaCat ac, final boolean silent) {
        return ac.checkNotificationAccess(silent);
    }

    /**
     * Defers startup loading until the main message queue is idle, then reads flags and seeds
     * first-run values on an IO thread with a 40-second timeout, and finally calls
     * runStartupChecks on the main thread.
     */
    public final void scheduleStartupChecks() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Completable.fromCallable(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        SaCat.setPremium(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("p", false));
                        SaCat.setPasswordEnabled(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("pw", false));
                        SaCat.setUserSawLight(SaCat.this,
                                SaCat.getAppPreferences(SaCat.this).getBoolean("user_saw_light", false) ||
                                        PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("user_saw_lightbolean", false));
                        SaCat.setConsentRequired(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("ConsentStatusREQUIRED", false));

                        SaCat.setScreenWidth(SaCat.this, getResources().getDisplayMetrics().widthPixels);
                        SaCat.setFirstInstall(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("firstInstall", true));
                        SaCat.setScreenSyncDone(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("screen_synic_done", false));

                        SaCat.setNeedsSetup(SaCat.this, false);
                        // A temp_id is stored only when none exists yet.
                        if (SaCat.getAppPreferences(SaCat.this).getString("temp_id", "null").equals("null")) {
                            final String tempId = UUID.randomUUID().toString();
                            SaCat.getAppPreferences(SaCat.this).edit().putString("temp_id", UUID.randomUUID().toString()).apply();
                        }

                        if (SaCat.getFirstInstall(SaCat.this)) {
                            // On first install, sshould_detect_fingerprint is set true.
                            SaCat.getAppPreferences(SaCat.this).edit().putBoolean("sshould_detect_fingerprint", true).apply();
                        }
                        SaCat.setPremium(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("p", false));

                        // The default "manually,notifications," splits to {manually,
                        // notifications}; an empty stored string splits to {""}.
                        final String[] runStr = SaCat.getAppPreferences(SaCat.this).getString("run_string", "manually,notifications,").split(",");
                        SaCat.setRunSet(SaCat.this, new HashSet<>(Arrays.asList(runStr)));
                        String country = SaCat.getAppPreferences(SaCat.this).getString("userCountry", "");
                        final String tempCountry = getSimCountry(SaCat.this);
                        // Only while no country is stored and the SIM or network gives one: the
                        // country is saved and userCanPee becomes true in both preferences and the
                        // field.
                        if (country.equals("") && tempCountry != null) {
                            SaCat.getAppPreferences(SaCat.this).edit().putString("userCountry", tempCountry).apply();
                            Set<String> supportedCountries = new HashSet<>(Arrays.asList(
                                    "ax", "al", "as", "ai", "ar",
                                    "au", "at",
                                    "bh", "by", "be", "bo", "bm", "bq", "bv", "io", "bg", "bf",
                                    "ca",
                                    "ky", "cl", "ck", "hr", "cy", "dk",
                                    "ee",
                                    "fi", "fr",
                                    "ge", "de", "gr",
                                    "hk", "hu",
                                    "is", "id", "ie", "il", "it",
                                    "jp",
                                    "kr", "ku",
                                    "lv", "lt", "lu",
                                    "my", "mx",
                                    "nl", "nz", "no",
                                    "om",
                                    "pl", "pt",
                                    "qa",
                                    "ro", "ru",
                                    "sa", "sk", "si", "rs", "es", "se", "ch",
                                    "ua", "ae", "gb", "um", "us",
                                    "cz"
                            ));

                            SaCat.getAppPreferences(SaCat.this).edit().putBoolean("userCanPee", true).apply();
                            setUserCanPee(SaCat.this, true);
                        }
                        // Seeds enabled apps and priorities and migrates notch units on this IO
                        // thread.
                        SaCat.runInitializeAppDefaults(SaCat.this);

                        String alternativeInstallDate = SaCat.getAppPreferences(SaCat.this).getString("installDate", "null");
                        // An install date in yyyy-MM-dd form is stored once, only for non-premium
                        // users.
                        if (!SaCat.isPremium(SaCat.this) && alternativeInstallDate.equals("null")) {
                            final String pattern = "yyyy-MM-dd";
                            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
                            alternativeInstallDate = simpleDateFormat.format(new Date());
                            SaCat.getAppPreferences(SaCat.this).edit().putString("installDate", alternativeInstallDate).apply();
                        }
                        SaCat.setGdpr(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("is_gdpr", false));
                        SaCat.setUserRated(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("user_rated", false));
                        SaCat.setUserRating(SaCat.this, SaCat.getAppPreferences(SaCat.this).getInt("user_rstr", 0));
                        SaCat.setUserSawLight(SaCat.this,
                                SaCat.getAppPreferences(SaCat.this).getBoolean("user_saw_light", false) ||
                                        PreferenceManager.getDefaultSharedPreferences(SaCat.this).getBoolean("user_saw_lightbolean", false));

                        // Once consent is recorded, firstInstall is cleared for later launches.
                        if (SaCat.isGdpr(SaCat.this)) {
                            SaCat.getAppPreferences(SaCat.this).edit().putBoolean("firstInstall", false).apply();
                        }

                        SaCat.setDataAccessSeen(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("dataaccess_seen", false));
                        SaCat.setInitialSetupSeen(SaCat.this, SaCat.getAppPreferences(SaCat.this).getBoolean("initialsetup_seen", false));

                        SaCat.setInitialSetupSeen(SaCat.this, true);
                        return true;
                    }
                }).timeout(40, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> runStartupChecks(), e -> onError(e));
                // Returning false removes the idle handler, so this runs once per onCreate.
                return false;
            }

            // Hides the pro row for premium users, checks listener access or marks setup needed,
            // then opens the consent screen if consent is missing, or the initial lighting setup
            // if not yet seen.
            private void runStartupChecks() throws Throwable {
                if (premium) proLayout.setVisibility(View.GONE);
                // A run set of exactly {manually} or {""} marks needsSetup; any other set checks
                // notification access with the dialog, except on first install.
                if (!getRunSet(SaCat.this).equals(new HashSet<>(Arrays.asList(new String[]{"manually"}))) &&
                        !getRunSet(SaCat.this).equals(new HashSet<>(Arrays.asList(new String[]{""}))) ) {

                    if (!firstInstall)
                        checkNotificationAccessFor(SaCat.this, false);

                } else {
                    setNeedsSetup(SaCat.this, true);
                }

                if (!isGdpr(SaCat.this)) {
                    Intent intent = new Intent(SaCat.this, Gdpr.class);
                    SaCat.this.startActivity(intent);

                } else if (!getInitialSetupSeen(SaCat.this)) {

                    Intent intent = new Intent(SaCat.this, SettingsActivity.class);
                    intent.putExtra("cat", "cat_lighting");
                    intent.putExtra("initialSetup", true);
                    startActivityForResult(intent, 10);
                }
            }

            // Error consumer for the startup load; errors are ignored.
            public static void onError(Throwable throwable) throws Throwable {
            }
        });
    }

    /**
     * Tests the FLAG_SYSTEM bit, so only apps installed as part of the system image count.
     */
    public final boolean isSystemApp(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public void onAttachedToWindow() {
    }
}
