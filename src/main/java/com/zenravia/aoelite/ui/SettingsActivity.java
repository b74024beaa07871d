/*
 * Shows one category of lighting and service settings and keeps two layers of stored values.
 * Single edits are committed at once, while saveSettings later copies the activity's fields into
 * the plain keys. loadSettings reads the "st_" layer on an io thread into fields, and applyChanges
 * then pushes those fields into the views through updateAllControls with the listening flag off,
 * so programmatic checks store nothing. A user edit goes through saveSetting to onSettingChanged
 * or onRunOptionChanged, and a successful write ends in onStateValueSaved, which schedules a
 * reload, marks the screen unsaved, redraws the status line and rebuilds the preview. The
 * keyPrefix field moves lighting edits between the plain key set and a second set whose keys begin
 * with "on_". The changedKeys set routes locked keys to the purchase screen for users without
 * premium.
 */
package com.zenravia.aoelite.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import androidx.core.graphics.ColorUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoelite.R;
import com.zenravia.aoelite.ui.overlay.Eo2;
import com.zenravia.aoelite.utils.AOESeekBar;
import com.zenravia.aoelite.utils.NegativeSeekBar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import applist.PrefsHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import androidx.appcompat.widget.Toolbar;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import applist.FingerprintHelper;
import applist.LanguageCodes;
import androidx.core.text.TextUtilsCompat;
import androidx.core.content.ContextCompat;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Completable;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import applist.AppList;
import io.reactivex.rxjava3.core.Observable;
import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import androidx.core.app.NotificationManagerCompat;
import android.animation.ObjectAnimator;
import android.widget.Toast;
import androidx.core.text.HtmlCompat;
import androidx.core.app.ActivityCompat;
import applist.PackageHelper;
import android.Manifest;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Settings screen; the "cat" extra picks which category of settings it shows. It syncs the
 * settings controls with the saved values, receives the seek bar, colour picker, check change and
 * click callbacks, handles purchases, checks whether the notification listener has access and
 * drives a three-step initial setup through its click handlers. Every checkbox, switch and radio
 * goes through one onCheckedChanged, and each control's tag names the preference it stores.
 * Single edits are written at once under keys with an "st_" prefix; saveSettings writes the
 * unprefixed keys from the values this activity holds.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, BillingClientStateListener,
        PurchasesResponseListener {

    /**
     * Static, so one Handler is shared by every instance of this screen. closeWithResult removes
     * all callbacks and messages queued on it, including work posted by another instance.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public int lepSize;
    public boolean darkTheme;
    public RadioButton multiNotyLatestRadio;
    public AOESeekBar notchHeightSeekBar;
    public CheckBox glareCheckBox;
    /**
     * Set at the top of onCreate from the application context. Every read in this class and most
     * writes go through it. The exceptions are a few flags kept in the default SharedPreferences
     * and the timestamp kept in "settingsPref".
     */
    public PrefsHelper.PrefsReader preferences;
    public int reminderLimitValue;
    public boolean fingerIconDark;
    public RadioButton chargeOnRadio;
    public AOESeekBar bottomCornerSeekBar;
    public CheckBox musicCheckBox;
    public boolean previewMode;
    public int durationMs;
    public boolean notiCategory;
    public RadioButton chargeOffRadio;
    public AOESeekBar notchWidthSeekBar;
    public CheckBox vibrateCheckBox;
    public boolean sidesOnlyAppName;
    /**
     * Holds 0, 1 or 2, the values stored by the normal, blur and dashed effect radios.
     * updateAllControls checks the radio that matches.
     */
    public int lightingEffect;
    public boolean dontFilterOngoing;
    public RadioButton reverseRepeatRadio;
    public AOESeekBar textLeftSeekBar;
    public CheckBox clarityCheckBox;
    public int selectedIndex;
    public int fingerBottom;
    public boolean fullscreenOnly;
    public RadioButton pulseRadio;
    public AOESeekBar chargeSeekBar;
    public CheckBox powerSavingCheckBox;
    /**
     * Read from the plain "notch_position" key, which the notch radios commit directly: 0 from
     * notchCenterRadio, 1 from notchLeftRadio and 2 from notchRightRadio.
     */
    public int notchPosition;
    public boolean fingerprintFixValue;
    public RadioButton cancelClickedRadio;
    public AOESeekBar colorRedBar;
    public CheckBox darkThemeCheckBox;
    public boolean notyPriority;
    /**
     * 1 checks restartRepeatRadio and 2 checks reverseRepeatRadio. loadSettings defaults it to 1,
     * so a fresh install shows restart.
     */
    public int lightingRepeatMode;
    public boolean isPermissionChecked;
    public RadioButton led6Radio;
    public AOESeekBar batterySeekBar;
    public CheckBox darkIconCheckBox;
    public boolean chargeToRun;
    /**
     * Loaded from "st_notchwidth" with a default of 150. loadSettings may replace it with the
     * height, as explained there.
     */
    public int notchWidthValue;
    public boolean fingerprintIcon;
    public RadioButton led7Radio;
    public AOESeekBar lightingSpeedSeekBar;
    public LinearLayout notchSettings;
    /**
     * Built in onCreate only for the lighting screen, so it stays null on every other screen and
     * each use checks for null. refreshForeground attaches it to rootLayout, and onStop detaches
     * it by its id.
     */
    public Eo2 foregroundView;
    /**
     * 0 checks continuousModeRadio and 1 checks intermittentModeRadio, the values those radios
     * store.
     */
    public int lightingMode;
    public boolean chargeFullEnabled;
    public RadioButton notchStyleRadio;
    public AOESeekBar chargeFullSeekBar;
    public LinearLayout overlayLayout;
    public NestedScrollView scrollView;
    public int batteryAboveValue;
    public boolean chargeBoostEnabled;
    public RadioButton sidesOnlyGalaxyRadio;
    public AOESeekBar notchRadiusSeekBar;
    public LinearLayout runNotiCard;
    /**
     * Filled in onCreate. onSettingChanged stores any key in this set under four names: with and
     * without "st_", and each again as a "_dp" float.
     */
    public Set<String> sizeKeys;
    public int textTop;
    public boolean boostEnabled;
    public RadioButton led8Radio;
    public LinearLayout notchWidthSettings;
    /**
     * Keys that send a user without premium to the purchase screen instead of being stored.
     * onCreate clears the set at once when isPremium is true, and onActivityResult clears it after
     * a purchase, so an empty set means nothing is locked.
     */
    public Set<String> changedKeys;
    public int leftInset;
    public boolean longTapToCloseValue;
    public RadioButton radioColorBlue;
    public NegativeSeekBar horizontalOffsetBar;
    public LinearLayout sidesOnlyLedSettings;
    /**
     * Options parsed from "st_run_string", for example "manually" and "notifications". It stays
     * null until loadSettings or onRunOptionChanged first runs, which is why onWindowFocusChanged
     * checks it for null.
     */
    public Set<String> runSet;
    public int extraOffset;
    public boolean muted;
    public RadioButton autoIgnoreRadio;
    public NegativeSeekBar verticalOffsetBar;
    public LinearLayout sidesOnlyTextSettings;
    public RadioGroup groupNotifyTypeRadio;
    public int lastOffset;
    public boolean wavesOnly;
    public RadioButton colors2Radio;
    public TextView multiNotyText;
    public LinearLayout panelPattern;
    public RadioGroup groupChargeTypeRadio;
    public int notchHeightValue;
    public boolean dimmingEnabled;
    public RadioButton powerButtonOnRadio;
    public TextView colorBox;
    public LinearLayout cornerSettingsPanel;
    public RadioGroup groupTypeRadio;
    public int bottomRadius;
    public RadioButton height1Radio;
    public RadioButton flashingOnRadio;
    public TextView colorBox2;
    public LinearLayout panelNotchLeft;
    public RadioGroup effectRadioGroup;
    /**
     * Lighting type index from "st_sidesOnlyy" or its "on_" form. 0 selects sidesOnlyAllRadio, 1
     * sidesOnlyVerRadio, 2 sidesOnlyHorRadio, 3 the notch or LED radio, 5 the text radio, 6 the
     * galaxy radio and 7 the status bar radio. updateSideControls has no case for 4 or any other
     * value.
     */
    public int sidesOnly;
    public RadioButton flashingOffRadio;
    public RadioButton notifyOnRadio;
    public TextView colorBox3;
    public LinearLayout panelShineLed;
    public RadioGroup colorRadioGroup;
    public int textLeft;
    public RadioButton notifyOffRadio;
    public RadioButton notifyBothRadio;
    public TextView lightingCancelingText;
    public LinearLayout runChargeCard;
    public Button step1Button;
    /**
     * 0 selects automatic notch detection, and any other value shows the manual notch settings in
     * updateAllControls.
     */
    public int notchAutoValue;
    public RadioButton notchCenterRadio;
    public RadioButton notchVNarrowRadio;
    public TextView dozeModeText;
    public LinearLayout scheduleLayout;
    public Button step2Button;
    /**
     * Loaded from "st_reminderLightingTime" with a default of 8. It is the first number in the
     * noty_reminder text, and reminderTimeValue is the second.
     */
    public int reminderLightingTimeValue;
    public RadioButton notchORadio;
    public RadioButton led4Radio;
    public TextView chooseColorText;
    public LinearLayout initialStepsPanel;
    public Button step3Button;
    /**
     * True once step1 has been clicked in the initial setup. It is set by the step1 click and
     * restored in onResume from the "step1clicked" default preference. onBackPressed and the step2
     * click check it.
     */
    public boolean primaryShaken;
    public RadioButton height3Radio;
    public RadioButton led2Radio;
    public TextView chooseReminderSoundText;
    public LinearLayout notchLayout;
    public Button doneButton;
    /**
     * True once step2 has been clicked, restored from "step2clicked" in onResume. The step3 click
     * refuses to continue until it is set.
     */
    public boolean secondaryShaken;
    public RadioButton shineLedRadio;
    public RadioButton led9Radio;
    public TextView statusText;
    public LinearLayout notifyLayout;
    public Button sleepEndButton;
    public boolean animationsOn;
    public RadioButton sidesOnlyTextRadio;
    public RadioButton height2Radio;
    public TextView reminderLimitText;
    public RelativeLayout batterySeekBarLayout;
    public String categoryTitle;
    /**
     * Cleared by applyChanges after a requested save has been started.
     */
    public boolean changed;
    public RadioButton shineRadio;
    public RadioButton led1Radio;
    public SwitchCompat notifySwitch;
    public RelativeLayout notchWidthSeekBarLayout;
    public String color3;
    public boolean permissionCategory;
    /**
     * The radio that the numbered LED branches of onCheckedChanged uncheck before selecting a new
     * one. updateEffectControls sets it again by scanning the three type groups.
     */
    public RadioButton checkedLedRadio;
    public RadioButton sidesOnlyAllRadio;
    public SwitchCompat chargeSwitch;
    public RelativeLayout notchLeftSeekBarLayout;
    /**
     * One of "on", "off" or "both". updateAllControls calls equals on it, so it must have been
     * loaded before that method runs on a non-lighting screen.
     */
    public String runNotificationWhen;
    public boolean doubleTapOn;
    public RadioButton sidesOnlyVerRadio;
    public RadioButton lockOffRadioFull;
    public SwitchCompat notificationsSwitch;
    public CoordinatorLayout rootLayout;
    /**
     * The key or tag that was last refused for lack of premium. It is set just before
     * openPurchaseScreen.
     */
    public String currentKey;
    public boolean edgeEnabledValue;
    public RadioButton dozeModeOnRadio;
    public RadioButton cornersManualRadio;
    public CheckBox ambientCheckBox;
    public LinearLayout advancedLayout;
    public String category;
    public boolean adsDisabled;
    public RadioButton lockOffRadioLand;
    public RadioButton batteryUserRadio;
    public CheckBox boostCheckBox;
    public Button sleepStartButton;
    /**
     * Either "" or "on_". The lighting branches of onCheckedChanged put it before the view tag, so
     * with "on_" an edit to tag "type" lands in "st_on_type". updateSideControls and
     * updateEffectControls read those keys back.
     */
    public String keyPrefix;
    public boolean fingerprintDialog;
    public RadioButton led0Radio;
    public RadioButton typeOffRadio;
    public CheckBox muteCheckBox;
    public Button chargeOnButton;
    public String notchType;
    public boolean slideToClose;
    public RadioButton chargeBothRadio;
    public RadioButton navigationBarRadio;
    public CheckBox dimCheckBox;
    public Button chargeOffButton;
    public String runChargeWhen;
    public boolean notchEnabled;
    public RadioButton led10Radio;
    public RadioButton radioButtonOff;
    public CheckBox previewCheckBox;
    public AppBarLayout appBar;
    public String chargeLabel;
    /**
     * Makes onWindowFocusChanged ask for POST_NOTIFICATIONS at most once for each instance of this
     * screen.
     */
    public boolean permissionRequested;
    public RadioButton led12Radio;
    public RadioButton sidesOnlyOffRadio;
    public CheckBox autoSaveCheckBox;
    public CollapsingToolbarLayout collapsingToolbar;
    public String chargeOffLabel;
    public boolean notchChanged;
    public RadioButton led11Radio;
    public RadioButton led13Radio;
    public CheckBox animationsCheckBox;
    public boolean premiumUnlocked;
    public String subtitle;
    public boolean appCategory;
    public RadioButton sidesOnlyStatusBarRadio;
    public RadioButton typeOnRadio;
    public CheckBox autoRotateCheckBox;
    public String color1;
    public boolean dndToCloseValue;
    public RadioButton radioIconA;
    public RadioButton powerButtonOffRadio;
    public CheckBox doubleTapCheckBox;
    /**
     * False while staged edits have not been copied by a save. onPause writes it to the default
     * SharedPreferences under "ChangesSaved_" plus the category, and onCreate reads it back with a
     * default of true.
     */
    public boolean changesSaved;
    public String color2;
    /**
     * Set before leaving for a system settings page or a preview, and cleared on the next gain of
     * window focus.
     */
    public boolean lightingReset;
    public RadioButton cornersCurvedRadio;
    public RadioButton autoNotchRadio;
    public CheckBox loggingCheckBox;
    /**
     * Makes onWindowFocusChanged open PackageHelper at most once for each instance.
     */
    public boolean migrated;
    public String highlightColor;
    public boolean chargeCategory;
    public RadioButton manualNotchRadio;
    public RadioButton intermittentModeRadio;
    public CheckBox adsCheckBox;
    public boolean bubbleShown;
    /**
     * Loaded from "st_notchRadius" with a default of 32, and shown on notchRadiusSeekBar.
     */
    public int notchRadiusValue;
    public boolean justReminder;
    public RadioButton dozeModeOffRadio;
    public RadioButton cornersSimiRadio;
    public CheckBox fingerprintCheckBox;
    public boolean cacheEnabled;
    public int notchTop;
    public boolean fullBrightness;
    public RadioButton sidesOnlyLedRadio;
    public RadioButton notchRightRadio;
    public CheckBox flashCheckBox;
    public boolean boxChecked;
    public int textOffset;
    public boolean animateCheckChecked;
    public RadioButton notchLeftRadio;
    public RadioButton notchOthersRadio;
    public CheckBox notchCheckBox;
    public boolean previewRunning;
    public int defaultMargin;
    public boolean chargingReminderEnabled;
    public RadioButton notchVWideRadio;
    public RadioButton led3Radio;
    public CheckBox bannerCheckBox;
    public int columnWidth;
    public boolean portraitOnly;
    public RadioButton rainbowColorsRadio;
    public RadioButton continuousModeRadio;
    public CheckBox alertCheckBox;
    /**
     * Lighting speed in milliseconds. loadSettings multiplies the stored "st_speed" seconds by
     * 1000, and updateAllControls and saveSettings divide by 1000 again. So 3 stored becomes 3000
     * here and 3 on the bar.
     */
    public int speed;
    public boolean batterySaverEnabled;
    public RadioButton colors3Radio;
    public RadioButton sidesOnlyOnRadio;
    public CheckBox chargeAlertCheckBox;
    public int reminderTimeValue;
    /**
     * Gate for onCheckedChanged: check changes store something only while this is true.
     * updateAllControls, updateSideControls and updateEffectControls turn it off while they set
     * controls from stored values. It starts false, so nothing is stored before the first load
     * completes.
     */
    public boolean listening;
    public RadioButton restartRepeatRadio;
    public RadioButton bubbleRadio;
    public boolean runSetLoaded;
    public RadioButton colorPortraitRadio;
    public AOESeekBar lepLeftSeekBar;
    public CheckBox fullChargeCheckBox;
    public Locale locale;
    public int chargeLimit;
    public boolean darkMode;
    public RadioButton drawerRadio;
    public AOESeekBar manualNotchLeftSeekBar;
    public CheckBox batterySaverCheckBox;
    public boolean flickerSizeEnabled;
    /**
     * 0 selects waves, 1 to 3 the number of colour boxes, and 5 rainbow. These are the values the
     * colour radios store.
     */
    public int colorNum;
    public boolean defaultOnEnabled;
    public RadioButton colorRedRadio;
    public AOESeekBar textSizeSeekBar;
    public CheckBox celebrateCheckBox;
    public boolean hasFg;
    public int notchLeft;
    public boolean chargeToCloseValue;
    public RadioButton mixerRadio;
    public NegativeSeekBar textTopSeekBar;
    public CheckBox flickerCheckBox;
    public boolean dimTitleEnabled;
    public int delayMs;
    public boolean lightingCategory;
    public RadioButton flickerOnRadio;
    public AOESeekBar manualNotchWidthSeekBar;
    public CheckBox hintsCheckBox;
    public boolean dimStatusEnabled;
    public int notchHeight;
    public boolean closeToGuardValue;
    public RadioButton color1Radio2;
    public AOESeekBar lepSizeSeekBar;
    public CheckBox boldTextCheckBox;
    public int notchWidth;
    public boolean doubleTapToClose;
    public RadioButton cornersRegularRadio;
    public AOESeekBar reminderLightingTimeSeekBar;
    public CheckBox dimStatusCheckBox;
    public int reminderLimit;
    public boolean showHints;
    public RadioButton tidesRadio;
    public AOESeekBar topCornerSeekBar;
    public CheckBox dimTitleCheckBox;
    /**
     * Must be true, along with a non-null helper and chargingReminderEnabled, before onPause stops
     * the helper.
     */
    public boolean helperStarted = false;
    /**
     * Set only on the cat_lighting screen when the intent carries an "initialSetup" extra. It
     * switches the screen to the three-step flow.
     */
    public boolean initialSetupMode = false;
    public final int stepOne;
    public final int stepTwo;
    public final int stepThree;
    /**
     * Given to the BillingClient builder in onCreate. It receives purchase updates for the
     * lifetime of the client.
     */
    public PurchasesUpdatedListener purchaseListener;
    /**
     * Passed to acknowledgePurchase in handlePurchase.
     */
    public AcknowledgePurchaseResponseListener billingResponseListener;

    /**
     * Only fixes the step constants and builds the two billing listeners. Views and preferences
     * are first touched in onCreate.
     */
    public SettingsActivity() {
        stepOne = 1;
        stepTwo = 2;
        stepThree = 3;
        purchaseListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Purchases are handled only when getResponseCode() returns 0 and the list is not null. An empty
                // list does nothing, and each purchase in the list is passed to handlePurchase in
                // order.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // The static forwarder reaches the outer instance's handlePurchase from
                        // inside the anonymous listener. Each purchase is handled on the billing
                        // callback thread, and handlePurchase posts its preference write to the UI
                        // thread.
                        SettingsActivity.callHandlePurchase(SettingsActivity.this, purchase);
                    }
                } else {
                    billingResult.getResponseCode();
                }
            }
        };
        billingResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // onPurchaseNotOwned runs only when getResponseCode() returns 8. Every other result is ignored
                // here.
                if (billingResult.getResponseCode() != 0 && billingResult.getResponseCode() == 8) {
                    SettingsActivity.this.onPurchaseNotOwned();
                }
            }
        };
    }

    /**
     * When save is true, the changed flag is cleared only after saveSettings returns. If
     * saveSettings throws, the flag stays set and updateAllControls is not called. The views are
     * refreshed whether or not a save was asked for.
     */
    private void applyChanges(boolean save) throws Throwable {
        if (save) {
            saveSettings(true, false);
            changed = false;
        }
        updateAllControls();
        // Only after this point does onStopTrackingTouch store seek bar values, so a drag that
        // ends before the first load has finished saves nothing.
        settingsLoaded = true;
    }

    /**
     * Runs on the main thread after the preference read in onCreate and after each staged edit. It
     * rebuilds the line under the toolbar from changesSaved and three permission checks.
     */
    private void updateStatusText() throws Throwable {
        // The "not saved" notice takes priority over the permission check. While changes are
        // unsaved and permissionCategory is off, the method stops here and no permissions are checked.
        if (!permissionCategory && !changesSaved && statusText != null) {
            // categoryTitle was chosen in onCreate from the category, so the notice names the
            // screen being edited. The text is a dash, the title, a colon and the not_saved
            // string.
            statusText.setText("- " + categoryTitle + ": " + getString(R.string.not_saved));
            statusText.setVisibility(View.VISIBLE);
            return;
        }
        if (initialSetupMode) {
            statusText.setVisibility(View.GONE);
        } else if (statusText != null) {
            // When permissionCategory is on, the status text keeps whatever visibility it had before, and
            // no permission prompt is shown.
            if (!permissionCategory) {
                statusText.setVisibility(View.GONE);
            }
            // silent is true, so checkNotificationAccess only reports and does not show the access
            // dialog from here.
            boolean notificationAccess = checkNotificationAccess("", true);
            boolean overlayPermission = hasOverlayPermission(this);
            // AppList.contains is given the hard-coded package string. The same check decides
            // which doze radio updateAllControls and onWindowFocusChanged select.
            boolean accessEnabled = AppList.contains(getApplication(), "com.zenravia.aoelite");
            // Any one of the three checks failing is enough to show the permission line.
            if (!notificationAccess || !accessEnabled || !overlayPermission) {
                if (!permissionCategory) {
                    statusText.setText("- " + getString(R.string.permission));
                    statusText.setVisibility(View.VISIBLE);
                    // Tapping the line opens a new SettingsActivity with the "cat_permission"
                    // extra, which onCreate maps to the permission screen. A fresh listener
                    // replaces the old one on every call.
                    statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(SettingsActivity.this, SettingsActivity.class);
                            i.putExtra("cat", "cat_permission");
                            SettingsActivity.this.startActivity(i);
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies the dimmed full-brightness preview when disable is false, and removes it when
     * disable is true. It returns early unless the plain "isFullBrightness" key is true and
     * foregroundView exists, so it has no effect while foregroundView is still null.
     */
    public final void setFullBrightness(boolean disable) {
        if (!preferences.getBoolean("isFullBrightness", false)) return;
        if (foregroundView == null) return;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Setting windowAnimations to 0 drops the window animation style from these attributes
        // before they are applied.
        layoutParams.windowAnimations = 0;
        if (!disable) {
            int brightness = Settings.System.getInt(getContentResolver(), "screen_brightness", 0);
            // Overlay alpha is 240 minus the system brightness. A brightness of 100 gives alpha
            // 140, and a dark setting gives a more opaque black layer. A brightness of 255 gives
            // -15, which is clamped to 10. Only a negative brightness could pass 255, and that is
            // clamped to 240.
            int colorAlpha = 240 - brightness;
            if (colorAlpha < 0)
                colorAlpha = 10;
            if (colorAlpha > 255)
                colorAlpha = 240;
            int color = ColorUtils.setAlphaComponent(Color.BLACK, colorAlpha);
            foregroundView.setBackgroundColor(color);
            // The window is driven to full brightness while the black overlay darkens the preview
            // by the computed alpha.
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else {
            foregroundView.setBackground(null);
            // Giving up the window's brightness override lets the screen go back to the system
            // brightness.
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Replaces the locale in the resources' configuration with one built from the lower-cased
     * code. updateConfiguration changes the Resources in place, so later getString calls return
     * the chosen language, and recreate is optional. A null lang throws at toLowerCase, which the
     * catch swallows, leaving both the locale field and the configuration unchanged.
     */
    public final void setLocale(String lang, boolean recreateActivity) {
        try {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            locale = new Locale(lang.toLowerCase());
            conf.setLocale(locale);
            resources.updateConfiguration(conf, dm);
            if (recreateActivity) recreate();
        } catch (NullPointerException ignored) {
        }
    }


    public int pendingValue, savedCount, savedState, sessionNumber, panelIndex, modeValue, optionValue, selectionValue;

    /**
     * isPremium is read from the stored "p" flag in onCreate and set by handlePurchase and
     * onActivityResult. editing is raised near the end of onCreate.
     */
    public boolean editing, stateFlag, pendingFlag, loadedFlag, shownFlag, isPremium;

    public String savedText;


    /**
     * Created only on the app screen, so the fingerprint checks below and the stop call in onPause
     * test it for null.
     */
    public FingerprintHelper helper;


    /**
     * updateEffectControls casts every child of typeGroup1 to typeGroup3 to RadioButton while it
     * looks for the checked one.
     */
    public RadioGroup multiNotyGroup, lightingCancelingGroup, typeGroup1, typeGroup2, typeGroup3;

    public Button appsColorsButton, chargeCustomizeButton;

    public SwitchCompat edgeSwitch;


    public TextView colorBox1;

    public LinearLayout manualNotchSettings, fingerIconSettings, notchRadiusLayout, notchSideLayout;


    public AOESeekBar reminderLimitSeekBar, fingerBottomSeekBar;

    public NegativeSeekBar lepTopSeekBar, notchTopSeekBar;

    public CheckBox portraitOnlyCheckBox, sidesOnlyAppNameCheckBox, fingerprintIconCheckBox, fingerIconDarkCheckBox, longTapToCloseCheckBox, doubleTapToCloseCheckBox, slideToCloseCheckBox, notyReminderCheckBox, checkBoxVisibilityB, sleepTimeCheckBox, batteryRestrictCheckBox,
            enableNotchCheckBox, chargeFullCheck, chargeFullReminderCheckBox, chargeWirelessCheckBox, justReminderCheckBox, autoDimCheckBox, fullscreenOnlyCheckBox, fingerprintFixCheckBox, checkBoxPostNotifications, grantLockCheckBox, checkBoxListenerSettings;

    public RadioButton sidesOnlyHorRadio, sidesOnlyNotchRadio, ooRadio, normalEffectRadio, blurEffectRadio, dashedEffectRadio, led5Radio,
            followRadio, stableRadio, sparkleRadio, flickerRadio, wormRadio, cancelUnlockedRadio, radioCelebrate,
            expansionRadio;

    /**
     * The order matters here. The locale is set before setContentView so inflated strings use it,
     * and the category switch runs before any findViewById because it chooses the layout.
     * Listeners are attached before the first loadSettings in onStart, and that load pushes values
     * with listening off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the prefs and apply the saved locale before the layout is inflated.
        preferences = PrefsHelper.getPrefs(getApplicationContext());
        // The "local" key holds either "Default" or a value that LanguageCodes.toLanguageCode
        // turns into a language code.
        String savedLocalCode = preferences.getString("local", "Default");
        if (!savedLocalCode.equals("Default")) setLocale(LanguageCodes.toLanguageCode(savedLocalCode), false);
        leftInset = 0;
        keyPrefix = "";
        isPremium = false;
        initialSetupMode = false;
        categoryTitle = getString(R.string.cat_tools);
        subtitle = getString(R.string.cat_tools);
        category = "";
        // Without a "cat" extra the switch is skipped and every category flag stays false.
        if (getIntent().hasExtra("cat")) {
            category = getIntent().getStringExtra("cat");
            // The four flags decide which block runs further down. permissionCategory marks the permission
            // screen, notiCategory the notification screen, chargeCategory the charge screen, and
            // appCategory the app screen. lightingCategory marks the lighting layout, and it is the
            // only flag the lighting and default cases set to true.
            switch (category) {
                case "cat_app":
                    permissionCategory = false;
                    notiCategory = false;
                    chargeCategory = false;
                    appCategory = true;
                    // cat_app, cat_noti, cat_charge and cat_permission share sa_main_app. Which
                    // headers and cards become visible is decided further down from the flags.
                    setContentView(R.layout.sa_main_app);
                    categoryTitle = getString(R.string.cat_app);
                    subtitle = getString(R.string.app_restrice) + ", " + getString(R.string.app_close) + ", " + getString(R.string.enable_dim) + ", " + getString(R.string.power_botton);
                    break;
                case "cat_noti":
                    permissionCategory = false;
                    appCategory = false;
                    notiCategory = true;
                    setContentView(R.layout.sa_main_app);
                    categoryTitle = getString(R.string.notifications_lighting);
                    subtitle = getString(R.string.run) + " • " + getString(R.string.repeater) + " • " + getString(R.string.delay);
                    break;
                case "cat_charge":
                    permissionCategory = false;
                    appCategory = false;
                    chargeCategory = true;
                    setContentView(R.layout.sa_main_app);
                    categoryTitle = getString(R.string.charge_lighting);
                    subtitle = getString(R.string.run) + " • " + getString(R.string.repeater);
                    break;
                case "cat_lighting":
                    permissionCategory = false;
                    appCategory = false;
                    notiCategory = false;
                    chargeCategory = false;
                    lightingCategory = true;
                    setContentView(R.layout.sa_lighting);
                    categoryTitle = getString(R.string.cat_lighting);
                    subtitle = getString(R.string.cat_lighting_des);
                    // Check if this is an initial setup launch
                    if (getIntent().hasExtra("initialSetup")) {
                        initialSetupMode = true;
                        categoryTitle = getString(R.string.initial_setup);
                        subtitle = getString(R.string.initial_setup_des);

                    }
                    break;

                case "cat_permission":
                    permissionCategory = true;
                    notiCategory = false;
                    chargeCategory = false;
                    appCategory = false;
                    setContentView(R.layout.sa_main_app);
                    categoryTitle = getString(R.string.app_permissions);
                    subtitle = getString(R.string.app_permissions);
                    break;


                // Any other "cat" value gets the lighting layout, but without the initial setup
                // check.
                default:
                    permissionCategory = false;
                    appCategory = false;
                    notiCategory = false;
                    chargeCategory = false;
                    lightingCategory = true;
                    setContentView(R.layout.sa_lighting);
                    categoryTitle = getString(R.string.cat_lighting);
                    subtitle = getString(R.string.cat_lighting_des);
                    break;
            }
        }


         // Set layout direction based on locale language
        final int sdk = Build.VERSION.SDK_INT;
        // The direction comes from the saved language code through LanguageCodes, whether or not
        // setLocale ran above.
        if (sdk >= Build.VERSION_CODES.O)
            getWindow().getDecorView().setLayoutDirection(TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(LanguageCodes.toLanguageCode(savedLocalCode))) == View.LAYOUT_DIRECTION_RTL ?
                    View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        // enablePendingPurchases lets the client report purchases that are not complete yet.
        // handlePurchase acts only on purchase state 1, so those are passed over until they
        // change.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        // Connecting is asynchronous. The result arrives in onBillingSetupFinished, which queries
        // owned in-app products.
        billingClient.startConnection(this);
        // Only the lighting screen draws edge to edge with the status bar hidden.
        if (lightingCategory) {
            Window window = getWindow();
            if (window != null) {
                if (sdk >= Build.VERSION_CODES.R) {
                    // With setDecorFitsSystemWindows(false) the content is laid out under the
                    // system bars. The hidden status bar comes back for a moment when the user
                    // swipes.
                    window.setDecorFitsSystemWindows(false);
                    WindowInsetsController controller = window.getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }


                } else {
                    // Before API 30 the same effect is reached with the older system UI visibility
                    // flags in hideSystemUi.
                    hideSystemUi();
                }
                window.addFlags(136315776);

                // From API 28 the window may extend into the short-edge cutout area, so the
                // preview can reach the top edge beside a notch.
                if (sdk >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(params);
                }
            }
            setFullBrightness(false);
        }

        // The toolbar must exist in both layouts, because setSupportActionBar and the title calls
        // use it directly.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryTitle);
            // Only non-lighting screens get an up arrow. Up navigation goes to the intent from
            // getSupportParentActivityIntent.
            if (!lightingCategory) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

        }

        //Theme settings
        // set reference for expanded header //////////
        LinearLayout expandedLayout = findViewById(R.id.expanded_layout);
        TextView extendTitle = findViewById(R.id.extend_title);
        TextView extendSubtitle = findViewById(R.id.extend_subtitle);
        appBar = findViewById(R.id.appBarlayout);
        collapsingToolbar = findViewById(R.id.collapsingToolbarLayout);

        //Set custom height for ExpandedAppBar
        if (appBar != null) {
            // The header starts expanded only during the initial setup. Its height is the toolbar
            // height plus 39 percent of the screen height, using integer division. A 2340 pixel
            // screen gives 2340/100 = 23, times 39 = 897, not 912.6.
            appBar.setExpanded(initialSetupMode, false);
            float appBarHeight = toolbar.getLayoutParams().height + ((this.getResources().getDisplayMetrics().heightPixels / 100) * 39);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            layoutParams.height = (int) appBarHeight;
            appBar.setLayoutParams(layoutParams);

            if (initialSetupMode) {
                // Clearing the scroll flags pins the collapsing toolbar, so the setup header
                // cannot collapse while the content scrolls.
                AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
                toolbarLayoutParams.setScrollFlags(0);
                collapsingToolbar.setLayoutParams(toolbarLayoutParams);
                extendTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.human_greeting), null, null, null);
            }
        }
        // set title for collapsing layout toolbar
        if (collapsingToolbar != null) {
            // The lighting screen keeps a blank title in the collapsing toolbar and shows its name
            // only in the expanded header text.
            if (!lightingCategory) {
                collapsingToolbar.setTitle(categoryTitle);
            } else {
                collapsingToolbar.setTitle(" ");
            }
            //set custom style for ExpandedAppBar and CollapsedAppBar
            collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
            collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        }

        if (extendTitle != null) {
            extendTitle.setText(categoryTitle);
        }
        if (extendSubtitle != null) {
            extendSubtitle.setText(subtitle);
        }

        if (appBar != null) {
            // appbar expanded layout transparent effect
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // isShow starts true only on the lighting screen, so the first offset change there
                // blanks the title once. Further down, the lighting test keeps the title blank on
                // every later call.
                public boolean isShow = isLightingCategory(SettingsActivity.this);
                public int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The header fades with the collapse. An offset of -400 with a total range of
                    // 800 gives alpha 1 - 0.5 = 0.5.
                    expandedLayout.setAlpha(1.0F - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));

                    // Cache total scroll range as it rarely changes
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }

                    // On other screens the title shows only when fully collapsed. With a range of
                    // 800, an offset of -800 sums to 0 and shows the title, while -799 hides it
                    // again.
                    if (scrollRange + verticalOffset != 0 || isLightingCategory(SettingsActivity.this)) {
                        if (isShow) {
                            getCollapsingToolbar(SettingsActivity.this).setTitle(" ");
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(" ");
                            }
                            isShow = false;
                        }
                    } else if (!isShow) {
                        getCollapsingToolbar(SettingsActivity.this).setTitle(getCategoryTitle(SettingsActivity.this));
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(getCategoryTitle(SettingsActivity.this));
                        }
                        isShow = true;
                    }
                }
            });
        }
        scrollView = findViewById(R.id.setting_layout);
        // The scroll view direction is set only when a language other than "Default" was saved.
        // locale falls back to the system default if setLocale did not set it.
        if (scrollView != null && !savedLocalCode.equals("Default")) {
            if (locale == null)
                locale = Locale.getDefault();
            if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
                scrollView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                scrollView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        // The stored "p" flag is committed by handlePurchase and applied by onActivityResult after
        // a purchase.
        isPremium = preferences.getBoolean("p", false);
        doneButton = findViewById(R.id.done);
        // Handle initial setup visibility and listeners
        if (initialSetupMode) {
            initialStepsPanel = findViewById(R.id.initial_steps);
            step1Button = findViewById(R.id.step1);
            step2Button = findViewById(R.id.step2);
            step3Button = findViewById(R.id.step3);
            // Hide every tagged settings section during the initial setup
            LinearLayout contentLayout = findViewById(R.id.setting_content);
            final int childCount = contentLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = contentLayout.getChildAt(i);
                if (child instanceof LinearLayout && child.getTag() != null) {
                    child.setVisibility(View.GONE);
                }
            }
            initialStepsPanel.setVisibility(View.VISIBLE);
            findViewById(R.id.quick_preview).setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            step1Button.setOnClickListener(this);
            step2Button.setOnClickListener(this);
            step3Button.setOnClickListener(this);
        }

        // Cache screen dimensions
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width and height in pixels at creation time, kept in lastOffset and extraOffset.
        lastOffset = metrics.widthPixels;
        extraOffset = metrics.heightPixels;

        preferences.getString("userCountry", "");

        animationsOn = preferences.getBoolean("userCanPee", true);

        // A locked key refuses the edit, resyncs the controls and opens the purchase screen.
        // Premium drawables are drawn on the controls below only while the set is not empty.
        changedKeys = new HashSet<>(Arrays.asList(
                "notyMixer", "notyPriority", "reminderTime", "reminderLightingTime", "reminderLimit",
                "runChargeFullTime", "lightingCancling", "run_notifications_both",
                "run_notifications_off", "run_charge_both", "run_charge_off",
                "lepSize", "textSize", "lighting_cancling_clicked"
        ));
        if (isPremium) changedKeys.clear();

        // lepSize and textSize are in both sets. onSettingChanged tests sizeKeys first, so those
        // two are stored even without premium; only their thumbs carry the premium drawable.
        sizeKeys = new HashSet<>(Arrays.asList("notchwidth",
                "notchhight",
                "notchTop",
                "notchLeft",
                "notchRadius",
                "top_radius",
                "bot_radius",
                "lepSize",
                "lepTop",
                "lepLeft",
                "textSize",
                "textTop",
                "textLeft"));

        // alertCard is the line that updateStatusText, onBackPressed and saveSettings show or hide
        // as the unsaved notice.
        statusText = findViewById(R.id.alertCard);

        rootLayout = findViewById(R.id.container);

        if (permissionCategory) {
            findViewById(R.id.app_permissions_head).setVisibility(View.VISIBLE);
            findViewById(R.id.app_opermissions_head).setVisibility(View.VISIBLE);

            final String manufacturer = Build.MANUFACTURER;
            // Case-insensitive prefix matches against two manufacturer names. regionMatches
            // returns false, instead of throwing, when the manufacturer string is shorter than the
            // name.
            final boolean isSamsung = manufacturer.regionMatches(true, 0, "samsung", 0, 7);
            final boolean isGoogle = manufacturer.regionMatches(true, 0, "google", 0, 6);

            findViewById(R.id.widgets_info2).setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                findViewById(R.id.app_permissions_teramisu).setVisibility(View.VISIBLE);

            // Handle non-Samsung/Google devices with compatibility warnings
            if (permissionCategory && !isSamsung && !isGoogle) {
                // The link text and target are built from the lower-cased manufacturer, so each
                // manufacturer gets its own page.
                final String link = "dontkillmyapp.com";
                final String linkUrl = "https://" + link + "/" + Build.MANUFACTURER.toLowerCase() + "?app=Always%20On%20Edge";
                final String statusString = "-" + getString(R.string.allowinback) + " \n" +
                        getString(R.string.allowinback_des, link);

                final Pattern hyperlinkPattern = Pattern.compile(link);
                final Matcher hyperlinkMatcher = hyperlinkPattern.matcher(statusString);

                int start, end;
                // The span normally covers the first match of the link text in the formatted
                // message. If neither find nor indexOf locates it, start is -1 and setSpan throws
                // IndexOutOfBoundsException, which the catch below handles.
                if (hyperlinkMatcher.find()) {
                    start = hyperlinkMatcher.start();
                    end = hyperlinkMatcher.end();
                } else {
                    start = statusString.indexOf(link);
                    end = start + 16;
                }

                statusText.setVisibility(View.VISIBLE);
                SpannableString ssb = new SpannableString(statusString);
                final ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(linkUrl));
                            startActivity(intent);
                        } catch (Exception ignored) {}
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                    }
                };

                try {
                    ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    statusText.setText(ssb);
                } catch (IndexOutOfBoundsException ignored) {
                    // The fallback span runs from 0 to one character before the end, so almost the
                    // whole message becomes the link.
                    ssb.setSpan(clickableSpan, 0, statusString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    statusText.setText(ssb);
                }
                // A ClickableSpan receives taps only when the TextView has LinkMovementMethod, and
                // a transparent highlight color avoids a colored flash on tap.
                statusText.setMovementMethod(LinkMovementMethod.getInstance());
                statusText.setHighlightColor(Color.TRANSPARENT);
                statusText.setLinkTextColor(getColor(R.color.colorPrimary));
            }
        } else if (notiCategory) findViewById(R.id.run_noti_head).setVisibility(View.VISIBLE);
        else if (chargeCategory) {
            findViewById(R.id.run_charge_head).setVisibility(View.VISIBLE);
            findViewById(R.id.run_charge_card).setVisibility(View.VISIBLE);
        } else if (appCategory) {
            findViewById(R.id.app_restrice_head).setVisibility(View.VISIBLE);
            findViewById(R.id.app_dim_head).setVisibility(View.VISIBLE);
            findViewById(R.id.app_close_head).setVisibility(View.VISIBLE);
            findViewById(R.id.power_botton_head).setVisibility(View.VISIBLE);
            // Only the app screen creates the helper. It is used to disable the fingerprint fix
            // box when the helper reports that it is unavailable.
            helper = new FingerprintHelper(this);
        }
        // The lighting controls are wired only when none of the four category flags is set, and
        // only with the lighting layout (lightingCategory). Every other category uses the block in the
        // else branch, all from the same sa_main_app layout.
        if (!appCategory && !notiCategory && !chargeCategory && !permissionCategory) {
            if (lightingCategory) {
                edgeSwitch = findViewById(R.id.enable_edge);
                cornerSettingsPanel = findViewById(R.id.cornerSettings);
                enableNotchCheckBox = findViewById(R.id.enable_notch);

                shineRadio = findViewById(R.id.type_shine);
                shineLedRadio = findViewById(R.id.type_led);

                typeGroup1 = findViewById(R.id.type_group1);
                typeGroup2 = findViewById(R.id.type_group2);
                typeGroup3 = findViewById(R.id.type_group3);


                led0Radio = findViewById(R.id.type_led0);
                led1Radio = findViewById(R.id.type_led1);
                led2Radio = findViewById(R.id.type_led2);
                led3Radio = findViewById(R.id.type_led3);
                led4Radio = findViewById(R.id.type_led4);
                led5Radio = findViewById(R.id.type_led5);
                led6Radio = findViewById(R.id.type_led6);
                led7Radio = findViewById(R.id.type_led7);
                led8Radio = findViewById(R.id.type_led8);
                led9Radio = findViewById(R.id.type_led9);
                led10Radio = findViewById(R.id.type_led10);
                led11Radio = findViewById(R.id.type_led11);
                led12Radio = findViewById(R.id.type_led12);
                led13Radio = findViewById(R.id.type_led13);

                tidesRadio = findViewById(R.id.type_tides);
                stableRadio = findViewById(R.id.type_stable);
                sparkleRadio = findViewById(R.id.type_sparkle);
                flickerRadio = findViewById(R.id.type_flicker);
                followRadio = findViewById(R.id.type_follow);
                wormRadio = findViewById(R.id.type_worm);
                radioCelebrate = findViewById(R.id.type_celebrate);
                expansionRadio = findViewById(R.id.type_expansion);
                glareRadio = findViewById(R.id.type_glare);
                pulseRadio = findViewById(R.id.type_pulse);

                wavesOnlyCheckBox = findViewById(R.id.wavesonly_mode);

                cornersCurvedRadio = findViewById(R.id.corners_curved);


                sidesOnlyOnRadio = findViewById(R.id.sides_only_on);
                sidesOnlyOffRadio = findViewById(R.id.sides_only_off);
                typeOnRadio = findViewById(R.id.type_on);
                typeOffRadio = findViewById(R.id.type_off);
                sidesOnlyAllRadio = findViewById(R.id.sides_only_all);
                sidesOnlyGalaxyRadio = findViewById(R.id.sides_only_galaxy);
                sidesOnlyStatusBarRadio = findViewById(R.id.sides_only_statusbar);
                sidesOnlyVerRadio = findViewById(R.id.sides_only_ver);
                sidesOnlyHorRadio = findViewById(R.id.sides_only_hor);
                sidesOnlyNotchRadio = findViewById(R.id.sides_only_notch);
                sidesOnlyLedRadio = findViewById(R.id.sides_only_led);
                sidesOnlyTextRadio = findViewById(R.id.sides_only_text);
                sidesOnlyAppNameCheckBox = findViewById(R.id.sides_only_text_appname);


                autoNotchRadio = findViewById(R.id.notch_auto);
                manualNotchRadio = findViewById(R.id.notch_manual);

                notchRightRadio = findViewById(R.id.notch_right);
                notchLeftRadio = findViewById(R.id.notch_left);
                notchCenterRadio = findViewById(R.id.notch_center);
                notchRadiusLayout = findViewById(R.id.notch_radius_layout);
                notchOthersRadio = findViewById(R.id.notchtype_others);
                notchORadio = findViewById(R.id.notchtype_o);
                ooRadio = findViewById(R.id.notchtype_oo);
                notchVNarrowRadio = findViewById(R.id.notchtype_vnarrow);
                notchVWideRadio = findViewById(R.id.notchtype_vwide);
                notchStyleRadio = findViewById(R.id.notchtype_u);

                cornersSimiRadio = findViewById(R.id.corners_simi);
                continuousModeRadio = findViewById(R.id.lighting_mode_continuous);

                intermittentModeRadio = findViewById(R.id.lighting_mode_intermittent);
                reverseRepeatRadio = findViewById(R.id.lighting_repeat_mode_reverse);
                restartRepeatRadio = findViewById(R.id.lighting_repeat_mode_restart);

                normalEffectRadio = findViewById(R.id.lighting_effect_normal);
                blurEffectRadio = findViewById(R.id.lighting_effect_blure);
                dashedEffectRadio = findViewById(R.id.lighting_effect_dashed);


                cornersRegularRadio = findViewById(R.id.corners_regular);
                cornersManualRadio = findViewById(R.id.corners_manual);

                lepTopSeekBar = findViewById(R.id.lepTopSeekBar);
                lepSizeSeekBar = findViewById(R.id.lepSizeSeekBar);

                // setMin exists only from API 26, so older devices keep the layout's minimum. Here
                // the bar spans -200 to 400, and the text bar below has the same range.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    lepTopSeekBar.setMin(-(100 * 2));
                    lepTopSeekBar.setMax(100 * 4);
                }

                lepLeftSeekBar = findViewById(R.id.lepLeftSeekBar);

                textSizeSeekBar = findViewById(R.id.textSizeSeekBar);
                textTopSeekBar = findViewById(R.id.textTopSeekBar);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    textTopSeekBar.setMin(-(100 * 2));
                    textTopSeekBar.setMax(100 * 4);
                }

                textLeftSeekBar = findViewById(R.id.textLeftSeekBar);

                lightingSpeedSeekBar = findViewById(R.id.speedSeekBar);


                manualNotchWidthSeekBar = findViewById(R.id.notchWidthSeekBar);
                notchHeightSeekBar = findViewById(R.id.notchHightSeekBar);
                notchRadiusSeekBar = findViewById(R.id.notchRadiusSeekBar);
                notchTopSeekBar = findViewById(R.id.notchTopSeekBar);

                // The notch top bar spans -100 to 200 on API 26 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notchTopSeekBar.setMin(-(100));
                    notchTopSeekBar.setMax(100 * 2);
                }

                manualNotchLeftSeekBar = findViewById(R.id.notchLeftSeekBar);

                thicknessSeekBar = findViewById(R.id.thicknessSeekBar);
                topCornerSeekBar = findViewById(R.id.topCornerSeekBar);
                bottomCornerSeekBar = findViewById(R.id.botCornerSeekBar);

                rainbowColorsRadio = findViewById(R.id.colors_rainbow);
                wavesColorsRadio = findViewById(R.id.colors_waves);
                colors1Radio = findViewById(R.id.colors_1);
                colors2Radio = findViewById(R.id.colors_2);
                colors3Radio = findViewById(R.id.colors_3);


                panelShineLed = findViewById(R.id.type_led_settings);
                sidesOnlyLedSettings = findViewById(R.id.sides_only_led_settings);
                sidesOnlyTextSettings = findViewById(R.id.sides_only_text_settings);

                notchSettings = findViewById(R.id.notch_settings);
                manualNotchSettings = findViewById(R.id.notch_settings_manual);
                notchLeftSeekBarLayout = findViewById(R.id.notchLeftSeekBarLayout);


                notchWidthSettings = findViewById(R.id.notchWidthSettings);
                notchSideLayout = findViewById(R.id.notch_side);
                panelNotchLeft = findViewById(R.id.notchLeftSettings);
                notchWidthSeekBarLayout = findViewById(R.id.notchWidthSeekBarLayout);


                chooseColorText = findViewById(R.id.choose_color_text);
                colorBox1 = findViewById(R.id.choose_color1);
                colorBox2 = findViewById(R.id.choose_color2);
                colorBox3 = findViewById(R.id.choose_color3);

                // These two buttons are not kept in fields. onClick matches them by id and toggles
                // the preview background.
                Button previewNotch = findViewById(R.id.preview_notch);
                Button previewCorners = findViewById(R.id.preview_corners);

                // hide the automatic notch option below API 28
                if (sdk < Build.VERSION_CODES.P)
                    autoNotchRadio.setVisibility(View.GONE);
                // When animator or transition scale is 0, the lighting_info hint becomes visible.
                if (!areAnimationsEnabled()) {
                    findViewById(R.id.lighting_info).setVisibility(View.VISIBLE);
                }

                // Registration happens before the first loadSettings. The values pushed later by
                // updateAllControls reach onCheckedChanged but are dropped while listening is
                // false.
                enableNotchCheckBox.setOnCheckedChangeListener(this);
                edgeSwitch.setOnCheckedChangeListener(this);
                shineRadio.setOnCheckedChangeListener(this);
                shineLedRadio.setOnCheckedChangeListener(this);
                led1Radio.setOnCheckedChangeListener(this);
                led2Radio.setOnCheckedChangeListener(this);
                led3Radio.setOnCheckedChangeListener(this);
                led4Radio.setOnCheckedChangeListener(this);
                led5Radio.setOnCheckedChangeListener(this);
                led6Radio.setOnCheckedChangeListener(this);
                led7Radio.setOnCheckedChangeListener(this);

                led8Radio.setOnCheckedChangeListener(this);
                led9Radio.setOnCheckedChangeListener(this);
                led10Radio.setOnCheckedChangeListener(this);
                led11Radio.setOnCheckedChangeListener(this);

                led12Radio.setOnCheckedChangeListener(this);
                led13Radio.setOnCheckedChangeListener(this);
                led0Radio.setOnCheckedChangeListener(this);

                tidesRadio.setOnCheckedChangeListener(this);
                stableRadio.setOnCheckedChangeListener(this);
                sparkleRadio.setOnCheckedChangeListener(this);
                flickerRadio.setOnCheckedChangeListener(this);
                followRadio.setOnCheckedChangeListener(this);
                wormRadio.setOnCheckedChangeListener(this);
                radioCelebrate.setOnCheckedChangeListener(this);
                expansionRadio.setOnCheckedChangeListener(this);
                pulseRadio.setOnCheckedChangeListener(this);
                glareRadio.setOnCheckedChangeListener(this);

                wavesOnlyCheckBox.setOnCheckedChangeListener(this);

                cornersCurvedRadio.setOnCheckedChangeListener(this);

                sidesOnlyOnRadio.setOnCheckedChangeListener(this);
                sidesOnlyOffRadio.setOnCheckedChangeListener(this);
                typeOnRadio.setOnCheckedChangeListener(this);
                typeOffRadio.setOnCheckedChangeListener(this);
                sidesOnlyAllRadio.setOnCheckedChangeListener(this);
                sidesOnlyGalaxyRadio.setOnCheckedChangeListener(this);
                sidesOnlyStatusBarRadio.setOnCheckedChangeListener(this);
                sidesOnlyVerRadio.setOnCheckedChangeListener(this);
                sidesOnlyHorRadio.setOnCheckedChangeListener(this);
                sidesOnlyNotchRadio.setOnCheckedChangeListener(this);
                sidesOnlyLedRadio.setOnCheckedChangeListener(this);
                sidesOnlyTextRadio.setOnCheckedChangeListener(this);
                sidesOnlyAppNameCheckBox.setOnCheckedChangeListener(this);


                autoNotchRadio.setOnCheckedChangeListener(this);
                manualNotchRadio.setOnCheckedChangeListener(this);
                notchCenterRadio.setOnCheckedChangeListener(this);
                notchOthersRadio.setOnCheckedChangeListener(this);
                notchORadio.setOnCheckedChangeListener(this);
                ooRadio.setOnCheckedChangeListener(this);
                notchVNarrowRadio.setOnCheckedChangeListener(this);
                notchVWideRadio.setOnCheckedChangeListener(this);
                notchStyleRadio.setOnCheckedChangeListener(this);

                cornersSimiRadio.setOnCheckedChangeListener(this);
                notchLeftRadio.setOnCheckedChangeListener(this);
                notchRightRadio.setOnCheckedChangeListener(this);

                continuousModeRadio.setOnCheckedChangeListener(this);

                intermittentModeRadio.setOnCheckedChangeListener(this);
                reverseRepeatRadio.setOnCheckedChangeListener(this);
                restartRepeatRadio.setOnCheckedChangeListener(this);


                normalEffectRadio.setOnCheckedChangeListener(this);
                blurEffectRadio.setOnCheckedChangeListener(this);
                dashedEffectRadio.setOnCheckedChangeListener(this);

                cornersRegularRadio.setOnCheckedChangeListener(this);
                cornersManualRadio.setOnCheckedChangeListener(this);


                wavesColorsRadio.setOnCheckedChangeListener(this);

                rainbowColorsRadio.setOnCheckedChangeListener(this);

                colors1Radio.setOnCheckedChangeListener(this);
                colors2Radio.setOnCheckedChangeListener(this);
                colors3Radio.setOnCheckedChangeListener(this);


                // Clicks arrive in onClick, which tells these views apart by id. The colour boxes
                // open the colour picker with their current colours.
                previewNotch.setOnClickListener(this);
                previewCorners.setOnClickListener(this);
                colorBox1.setOnClickListener(this);
                colorBox2.setOnClickListener(this);
                colorBox3.setOnClickListener(this);

                // Only onStopTrackingTouch acts on these bars, so a value is stored once the
                // finger lifts, not on every step.
                lightingSpeedSeekBar.setOnSeekBarChangeListener(this);
                manualNotchWidthSeekBar.setOnSeekBarChangeListener(this);
                notchRadiusSeekBar.setOnSeekBarChangeListener(this);
                notchTopSeekBar.setOnSeekBarChangeListener(this);
                manualNotchLeftSeekBar.setOnSeekBarChangeListener(this);
                notchHeightSeekBar.setOnSeekBarChangeListener(this);
                thicknessSeekBar.setOnSeekBarChangeListener(this);
                topCornerSeekBar.setOnSeekBarChangeListener(this);
                bottomCornerSeekBar.setOnSeekBarChangeListener(this);
                lepSizeSeekBar.setOnSeekBarChangeListener(this);
                lepTopSeekBar.setOnSeekBarChangeListener(this);
                lepLeftSeekBar.setOnSeekBarChangeListener(this);
                textSizeSeekBar.setOnSeekBarChangeListener(this);
                textTopSeekBar.setOnSeekBarChangeListener(this);
                textLeftSeekBar.setOnSeekBarChangeListener(this);

                // The thumbs are swapped only for the two size keys that sit in changedKeys. After
                // a purchase the set is empty, so a new onCreate skips this.
                if (!changedKeys.isEmpty()) {

                    if (changedKeys.contains("textSize")) {
                        textSizeSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.premium));
                    }

                    if (changedKeys.contains("lepSize")) {
                        lepSizeSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.premium));
                    }

                }
            }

        } else {


            // All four non-lighting screens look up the same views from sa_main_app. Each of these
            // ids must exist in that layout even when its section stays hidden, because the
            // listener setup below calls methods on every one.
            checkBoxPostNotifications = findViewById(R.id.grant_noti);
            grantLockCheckBox = findViewById(R.id.grant_lock);
            checkBoxListenerSettings = findViewById(R.id.grant_access);
            overlayCheckBox = findViewById(R.id.grant_over);
            checkBoxReadPhone = findViewById(R.id.grant_phone);
            systemCheckBox = findViewById(R.id.grant_system);
            notificationsSwitch = findViewById(R.id.run_notifications);
            runNotiCard = findViewById(R.id.run_noti_card);
            notifyOnRadio = findViewById(R.id.run_notifications_on);
            notifyOffRadio = findViewById(R.id.run_notifications_off);
            notifyBothRadio = findViewById(R.id.run_notifications_both);

            runChargeCard = findViewById(R.id.run_charge_card);


            chargeOnRadio = findViewById(R.id.run_charge_on);
            chargeOffRadio = findViewById(R.id.run_charge_off);
            chargeBothRadio = findViewById(R.id.run_charge_both);

            chargeSwitch = findViewById(R.id.run_charge);

            chargeWirelessCheckBox = findViewById(R.id.run_charge_wireless);

            chargeFullCheck = findViewById(R.id.run_charge_full);
            chargeFullReminderCheckBox = findViewById(R.id.run_charge_full_reminder);

            notyReminderCheckBox = findViewById(R.id.noty_reminder);
            checkBoxVisibilityB = findViewById(R.id.reminder_sound);

            chooseReminderSoundText = findViewById(R.id.choose_reminder_sound);

            justReminderCheckBox = findViewById(R.id.just_reminder);
            lightingCancelingText = findViewById(R.id.lighting_cancling);
            lightingCancelingGroup = findViewById(R.id.lighting_cancling_cases);
            multiNotyGroup = findViewById(R.id.multi_noty_cases);
            cancelUnlockedRadio = findViewById(R.id.lighting_cancling_unlocked);
            cancelClickedRadio = findViewById(R.id.lighting_cancling_clicked);
            // radioColorRed holds the mixer option and radioColorBlue the priority option.
            // onCheckedChanged stores true for each under its tag and false in the off branch.
            radioColorRed = findViewById(R.id.noty_mixer);
            multiNotyText = findViewById(R.id.multi_noty);
            multiNotyLatestRadio = findViewById(R.id.multi_noty_latest);
            radioColorBlue = findViewById(R.id.multi_noty_priority);

            chargeToCloseCheckBox = findViewById(R.id.enable_chargetoclose);

            chargeToRunCheckBox = findViewById(R.id.enable_chargetorun);

            dndToCloseCheckBox = findViewById(R.id.enable_dndtoclose);


            dontFilterOngoingCheckBox = findViewById(R.id.dont_filter_ongoing);
            fingerprintFixCheckBox = findViewById(R.id.enable_fingerprint);
            slideToCloseCheckBox = findViewById(R.id.enable_slidetoclose);
            doubleTapToCloseCheckBox = findViewById(R.id.enable_doubletoclose);

            longTapToCloseCheckBox = findViewById(R.id.enable_longtaptoclose);

            fingerprintIconCheckBox = findViewById(R.id.enable_fingerprinticon);

            fingerIconDarkCheckBox = findViewById(R.id.fingericon_dark);

            fingerIconSettings = findViewById(R.id.fingericon_settings);

            scheduleLayout = findViewById(R.id.schedule);

            sleepTimeCheckBox = findViewById(R.id.sleep_time);
            batteryRestrictCheckBox = findViewById(R.id.battery_resteict);
            pudsRestrictCheckBox = findViewById(R.id.puds_resteict);
            ringerRestrictCheckBox = findViewById(R.id.ringer_restrice);
            closeToGuardCheckBox = findViewById(R.id.close_to_guard);

            dozeModeText = findViewById(R.id.doze_mode);
            dozeModeOnRadio = findViewById(R.id.doze_mode_on);
            dozeModeOffRadio = findViewById(R.id.doze_mode_off);
            powerButtonOnRadio = findViewById(R.id.power_botton_on);
            powerButtonOffRadio = findViewById(R.id.power_botton_off);

            chargeFullSeekBar = findViewById(R.id.runChargeFullSeekBar);

            reminderSeekBar = findViewById(R.id.reminderSeekBar);
            reminderLightingTimeSeekBar = findViewById(R.id.reminderLightingTimeSeekBar);
            fingerBottomSeekBar = findViewById(R.id.fingerBottomSeekBar);
            reminderLimitSeekBar = findViewById(R.id.reminderLimitSeekBar);
            runChargeCard = findViewById(R.id.run_charge_card);

            sleepStartButton = findViewById(R.id.sleep_start_btn);
            sleepEndButton = findViewById(R.id.sleep_end_btn);
            batterySeekBarLayout = findViewById(R.id.batterySeekBarLayout);
            batterySeekBar = findViewById(R.id.batterySeekBar);

            appsColorsButton = findViewById(R.id.appps_colors);


            chargeCustomizeButton = findViewById(R.id.run_charge_customize);

            reminderLimitText = findViewById(R.id.noty_reminder_limit);

            fullscreenOnlyCheckBox = findViewById(R.id.fullscreen_only);
            autoDimCheckBox = findViewById(R.id.enable_autodim);
            portraitOnlyCheckBox = findViewById(R.id.portrait_only);
            // The button label joins the customize string with the apps list category title.
            appsColorsButton.setText(getString(R.string.customize) + " " + getString(R.string.cat_appslist));

            // helper is non-null only on the app screen, so the fingerprint fix box is disabled
            // only there, and only when the helper is unavailable.
            if (appCategory && helper != null && !helper.isAvailable(SettingsActivity.this)) {
                fingerprintFixCheckBox.setEnabled(false);
                fingerprintFixCheckBox.setClickable(false);
            }


            chooseReminderSoundText.setOnClickListener(this);
            checkBoxListenerSettings.setOnCheckedChangeListener(this);
            grantLockCheckBox.setOnCheckedChangeListener(this);
            checkBoxPostNotifications.setOnCheckedChangeListener(this);// Post notification
            overlayCheckBox.setOnCheckedChangeListener(this);// Overlay
            checkBoxReadPhone.setOnCheckedChangeListener(this);// Read phone state
            systemCheckBox.setOnCheckedChangeListener(this);// System


            notificationsSwitch.setOnCheckedChangeListener(this);
            notifyOnRadio.setOnCheckedChangeListener(this);
            notifyOffRadio.setOnCheckedChangeListener(this);
            notifyBothRadio.setOnCheckedChangeListener(this);


            chargeOnRadio.setOnCheckedChangeListener(this);
            chargeOffRadio.setOnCheckedChangeListener(this);
            chargeBothRadio.setOnCheckedChangeListener(this);


            chargeSwitch.setOnCheckedChangeListener(this);


            chargeWirelessCheckBox.setOnCheckedChangeListener(this);

            chargeFullCheck.setOnCheckedChangeListener(this);
            chargeFullReminderCheckBox.setOnCheckedChangeListener(this);
            sleepTimeCheckBox.setOnCheckedChangeListener(this);// Sleep time checkbox
            batteryRestrictCheckBox.setOnCheckedChangeListener(this);
            pudsRestrictCheckBox.setOnCheckedChangeListener(this);
            ringerRestrictCheckBox.setOnCheckedChangeListener(this);
            notyReminderCheckBox.setOnCheckedChangeListener(this);
            checkBoxVisibilityB.setOnCheckedChangeListener(this);
            chooseReminderSoundText.setOnClickListener(this);

            justReminderCheckBox.setOnCheckedChangeListener(this);

            radioColorRed.setOnCheckedChangeListener(this);
            cancelUnlockedRadio.setOnCheckedChangeListener(this);
            cancelClickedRadio.setOnCheckedChangeListener(this);
            multiNotyLatestRadio.setOnCheckedChangeListener(this);// Latest
            radioColorBlue.setOnCheckedChangeListener(this);// Priority

            fullscreenOnlyCheckBox.setOnCheckedChangeListener(this);
            autoDimCheckBox.setOnCheckedChangeListener(this);
            portraitOnlyCheckBox.setOnCheckedChangeListener(this);// orientation Portrait

            chargeToCloseCheckBox.setOnCheckedChangeListener(this);
            chargeToRunCheckBox.setOnCheckedChangeListener(this);
            dndToCloseCheckBox.setOnCheckedChangeListener(this);

            dontFilterOngoingCheckBox.setOnCheckedChangeListener(this);// Don't filter ongoing

            slideToCloseCheckBox.setOnCheckedChangeListener(this);
            fingerprintFixCheckBox.setOnCheckedChangeListener(this);
            doubleTapToCloseCheckBox.setOnCheckedChangeListener(this);
            longTapToCloseCheckBox.setOnCheckedChangeListener(this);
            fingerprintIconCheckBox.setOnCheckedChangeListener(this);
            fingerIconDarkCheckBox.setOnCheckedChangeListener(this);

            closeToGuardCheckBox.setOnCheckedChangeListener(this);

            dozeModeOnRadio.setOnCheckedChangeListener(this); // Doze mood ON
            dozeModeOffRadio.setOnCheckedChangeListener(this);// Doze mood OFF
            powerButtonOnRadio.setOnCheckedChangeListener(this);// power button compatiblity ON
            powerButtonOffRadio.setOnCheckedChangeListener(this);// power button compatiblity OFF


            // Each of these buttons is matched by id in onClick: the apps colors screen and the
            // two time pickers.
            appsColorsButton.setOnClickListener(this);
            sleepStartButton.setOnClickListener(this);
            sleepEndButton.setOnClickListener(this);


            // Reminder values are stored from onStopTrackingTouch, which also rewrites the
            // reminder texts from the new progress.
            reminderSeekBar.setOnSeekBarChangeListener(this);
            reminderLightingTimeSeekBar.setOnSeekBarChangeListener(this);
            fingerBottomSeekBar.setOnSeekBarChangeListener(this);
            reminderLimitSeekBar.setOnSeekBarChangeListener(this);

            batterySeekBar.setOnSeekBarChangeListener(this);

            chargeFullSeekBar.setOnSeekBarChangeListener(this);
            // Below API 26 the reminder controls are hidden, and updateAllControls and the
            // notification branches re-show them only on API 26 and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                closeToGuardCheckBox.setVisibility(View.GONE);
                notyReminderCheckBox.setVisibility(View.GONE);
                reminderLightingTimeSeekBar.setVisibility(View.GONE);
                reminderSeekBar.setVisibility(View.GONE);
                reminderLimitText.setVisibility(View.GONE);
                reminderLimitSeekBar.setVisibility(View.GONE);
                justReminderCheckBox.setVisibility(View.GONE);
                checkBoxVisibilityB.setVisibility(View.GONE);
                chooseReminderSoundText.setVisibility(View.GONE);

            }


            // Radios whose option sits in changedKeys get the premium drawable at their end. The
            // four run radios are also cleared explicitly when their option is not locked.
            if (!changedKeys.isEmpty()) {

                if (changedKeys.contains("run_notifications_off")) {
                    notifyOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                } else {
                    notifyOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (changedKeys.contains("run_notifications_both")) {
                    notifyBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                } else {
                    notifyBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (changedKeys.contains("run_charge_off")) {
                    chargeOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                } else {
                    chargeOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (changedKeys.contains("run_charge_both")) {
                    chargeBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                } else {
                    chargeBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (changedKeys.contains("notyMixer")) {
                    radioColorRed.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                }

                if (changedKeys.contains("lighting_cancling_clicked")) {
                    cancelClickedRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                }


                if (changedKeys.contains("notyPriority")) {
                    radioColorBlue.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                }


                if (changedKeys.contains("chargingReminder")) {
                    chargeFullReminderCheckBox.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                }


                if (changedKeys.contains("isReminderSound")) {
                    checkBoxVisibilityB.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                }


                if (changedKeys.contains("reminderLightingTime")) {
                    reminderLightingTimeSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.premium));
                }

                if (changedKeys.contains("reminderTime")) {
                    reminderSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.premium));
                }


                if (changedKeys.contains("reminderLimit")) {
                    reminderLimitSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.premium));
                }

                if (changedKeys.contains("runChargeFullTime")) {
                    chargeFullSeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.premium));
                }


                if (changedKeys.contains("batteryabove")) {
                    batterySeekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.premium));
                }

                if (changedKeys.contains("RunCharge")) {
                    chargeSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.premium, 0);
                }


            }

        }
        // loadingLayout is shown during saveSettings and hidden in its onComplete and onError.
        loadingLayout = findViewById(R.id.saving_progress);
        // On the lighting screen in setup mode the done button is hidden above, but its click
        // listener is still set here.
        if (doneButton != null) doneButton.setOnClickListener(this);
        //enable editing
        editing = true;

        // The preview view gets tag "null" and id foreground_setting, so refreshForeground and
        // onStop can find it and detach it by id. It does not take clicks or focus, so the
        // settings under it keep receiving touches.
        if (lightingCategory) {
            foregroundView = new Eo2(this);
            foregroundView.setTag("null");
            foregroundView.setId(R.id.foreground_setting);

            foregroundView.setClickable(false);
            foregroundView.setFocusable(false);
        }

        final SettingsActivity activity = this;

        // Preference reads run off the main thread with a 10 second timeout. updateStatusText runs
        // on the main thread only after the callable completes. Any failure, including the
        // timeout, goes to onStateValueSaveFailed instead of reaching updateStatusText.
        Completable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                setShowHints(activity, getPrefs(activity).getBoolean("user_rated", false));
                setSelectedIndex(activity, getPrefs(activity).getInt("user_rstr", 0));
                setDarkMode(activity, getPrefs(activity).getBoolean("user_saw_light", false) || PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getBoolean("user_saw_lightbolean", false));
                setPreviewShown(activity, getPrefs(activity).getBoolean("toldFriend", false));

                setAdsDisabled(activity, getPrefs(activity).getBoolean("noSaveAds", true));

                int ReceivedTrial = getPrefs(activity).getInt("recevied_trial", 25);
                int ReceivedCash = getPrefs(activity).getInt("recevied", 0);
                boolean premium = (ReceivedCash) >= ReceivedTrial;
                setPremiumUnlocked(activity, premium);

                setPremiumUnlocked(activity, false);
                setAdsDisabled(activity, false);

                // The stored date must be in yyyy-MM-dd form, and a parse failure is printed and
                // skipped. Whole days come from integer division by 86,400,000, so 7 days and 23
                // hours count as 7 and do not pass the test for more than 7.
                String installDateStr = getPrefs(activity).getString("installDate", "null");
                if (!getTrialActive(activity) && !installDateStr.equals("null")) {

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        Date installDate = dateFormat.parse(installDateStr);
                        long diffInMillis = new Date().getTime() - installDate.getTime();
                        long daysSinceInstall = diffInMillis / (1000L * 60 * 60 * 24);

                        if (daysSinceInstall > 7) {
                            setDimmingEnabled(activity, true);
                            setDimmingEnabled(activity, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // saveCount starts from "howManySaved". saveSettings increments it and writes it
                // back.
                setSaveCount(activity, getPrefs(activity).getInt("howManySaved", 0));

                // The saved-changes flag is keyed per category, for example
                // "ChangesSaved_" followed by that value. A key that was never written counts as
                // saved (true).
                setChangesSaved(activity, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ChangesSaved_" + category, true));

                return true;
            }
        }).timeout(10L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> activity.updateStatusText(), this::onStateValueSaveFailed);

        // The idle handler returns false, so the looper removes it after its first idle call.
        installIdleHandler();
    }

    public boolean notyReminder;
    public int lepTop;
    public boolean reminderSound;
    public int lepLeft;
    public int textSize;
    public boolean dirty;
    /**
     * An "HH:mm" string with a default of "23:00". showTimePicker splits it at the colon, so the
     * value must contain one.
     */
    public String sleepStart;
    public String sleepEnd;
    public RadioButton radioColorRed;
    public CheckBox dontFilterOngoingCheckBox;
    public int batteryAboveThreshold;
    public CheckBox overlayCheckBox;
    public CheckBox checkBoxReadPhone;
    public RadioButton wavesColorsRadio;
    public AOESeekBar thicknessSeekBar;
    public CheckBox wavesOnlyCheckBox;
    public RadioButton colors1Radio;
    public CheckBox closeToGuardCheckBox;
    public CheckBox chargeToCloseCheckBox;
    public CheckBox chargeToRunCheckBox;
    public boolean sleepEnabled;
    public CheckBox dndToCloseCheckBox;
    public CheckBox pudsRestrictCheckBox;
    public int runChargeFullTime;
    public boolean notyMixer;
    public AOESeekBar reminderSeekBar;

    /**
     * Pushes the fields into the views for the category on screen, with listening off so the
     * setChecked and setProgress calls store nothing. The fields it reads, such as runSet,
     * runChargeWhen, color1 and notchType, are null until loadSettings has run for this category,
     * so that load must come first.
     */
    public final void updateAllControls() {
        listening = false;
        if (permissionCategory) {
            // Permission states are read fresh on each call, not from stored values.
            final int permissionState = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
            final int notifPermissionState = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS");
            checkBoxPostNotifications.setChecked(notifPermissionState == PackageManager.PERMISSION_GRANTED);
            checkBoxListenerSettings.setChecked(checkNotificationAccess("", true));
            overlayCheckBox.setChecked(hasOverlayPermission(this));
            checkBoxReadPhone.setChecked(permissionState == PackageManager.PERMISSION_GRANTED);
            // The same AppList check as in updateStatusText decides which doze radio is selected.
            // Because listening is off, this does not open PackageHelper.
            if (AppList.contains(getApplication(), "com.zenravia.aoelite")) {
                dozeModeOffRadio.setChecked(true);
            } else {
                dozeModeOnRadio.setChecked(true);
            }
        }
        if (appCategory || notiCategory || chargeCategory) {
            // Membership in runSet drives the two switches. A run string other than "on", "off" or
            // "both" leaves all three of its radios unchecked.
            chargeSwitch.setChecked(runSet.contains("charge"));
            chargeOnRadio.setChecked(runChargeWhen.equals("on"));
            chargeOffRadio.setChecked(runChargeWhen.equals("off"));
            chargeBothRadio.setChecked(runChargeWhen.equals("both"));
            notificationsSwitch.setChecked(runSet.contains("notifications"));
            notifyOnRadio.setChecked(runNotificationWhen.equals("on"));
            notifyOffRadio.setChecked(runNotificationWhen.equals("off"));
            notifyBothRadio.setChecked(runNotificationWhen.equals("both"));
            // Any mode other than "on" shows the cancel, multi-notification and, on API 26 and
            // later, reminder rows. The "on" case leaves their visibility as it was.
            if (!notifyOnRadio.isChecked()) {
                lightingCancelingText.setVisibility(View.VISIBLE);
                lightingCancelingGroup.setVisibility(View.VISIBLE);
                multiNotyText.setVisibility(View.VISIBLE);
                multiNotyGroup.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notyReminderCheckBox.setVisibility(View.VISIBLE);
                    reminderSeekBar.setVisibility(View.VISIBLE);
                    checkBoxVisibilityB.setVisibility(View.VISIBLE);
                    chooseReminderSoundText.setVisibility(View.VISIBLE);
                    justReminderCheckBox.setVisibility(View.VISIBLE);
                    reminderLightingTimeSeekBar.setVisibility(View.VISIBLE);
                    reminderLimitText.setVisibility(View.VISIBLE);
                    reminderLimitSeekBar.setVisibility(View.VISIBLE);
                }
            }
            batterySeekBar.setProgress(batteryAboveValue);
            chargeFullSeekBar.setProgress(runChargeFullTime);
            reminderSeekBar.setProgress(reminderTimeValue);
            reminderLightingTimeSeekBar.setProgress(reminderLightingTimeValue);
            fingerBottomSeekBar.setProgress(fingerBottom);
            reminderLimitSeekBar.setProgress(reminderLimitValue);
            sleepStartButton.setText(sleepStart);
            sleepEndButton.setText(sleepEnd);
            try {
                notyReminderCheckBox.setText(getString(R.string.noty_reminder, reminderLightingTimeValue, reminderTimeValue));
                // A limit of 0 shows the emoji_always string, so 0 means no limit, and 3 shows the
                // limit label followed by 3. Any formatting failure in this block leaves the old
                // texts.
                String message = getString(R.string.noty_reminder_limit) + " " + (reminderLimitValue == 0 ? getString(R.string.emoji_always) : reminderLimitValue);
                reminderLimitText.setText(message);
                String chargeText = getString(R.string.run_charge_full, runChargeFullTime);
                chargeFullCheck.setText(chargeText);
            } catch (Exception e) {
            }
            if (notiCategory) {
                if (runSet.contains("notifications")) {
                    runNotiCard.setVisibility(View.VISIBLE);
                    lightingCancelingText.setVisibility(View.VISIBLE);
                    lightingCancelingGroup.setVisibility(View.VISIBLE);
                    multiNotyText.setVisibility(View.VISIBLE);
                    multiNotyGroup.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notyReminderCheckBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    runNotiCard.setVisibility(View.GONE);
                }
                if (runSet.contains("notifications")) {
                    appsColorsButton.setVisibility(View.VISIBLE);
                } else {
                    appsColorsButton.setVisibility(View.GONE);
                }
            }
            if (chargeCategory) {
                // While charge lighting runs, chargeToCloseCheckBox is disabled. The run card
                // stays visible either way.
                if (runSet.contains("charge")) {
                    chargeToCloseCheckBox.setEnabled(false);
                    runChargeCard.setVisibility(View.VISIBLE);
                } else {
                    chargeToCloseCheckBox.setEnabled(true);
                    runChargeCard.setVisibility(View.VISIBLE);
                }
                chargeWirelessCheckBox.setChecked(runChargeWireless);
                chargeFullCheck.setChecked(runChargeFull);
                chargeFullReminderCheckBox.setChecked(chargingReminder);
                // Full-charge lighting shows its time bar and reminder box and hides the customize
                // button. The off state does the reverse.
                if (runChargeFull) {
                    chargeFullSeekBar.setVisibility(View.VISIBLE);
                    chargeFullReminderCheckBox.setVisibility(View.VISIBLE);
                    chargeCustomizeButton.setVisibility(View.GONE);
                } else {
                    chargeFullSeekBar.setVisibility(View.GONE);
                    chargeFullReminderCheckBox.setVisibility(View.GONE);
                    chargeCustomizeButton.setVisibility(View.VISIBLE);
                }
            }
            (powerButton ? powerButtonOnRadio : powerButtonOffRadio).setChecked(true);
            if (fingerprintIcon) {
                fingerprintIconCheckBox.setChecked(true);
                fingerIconSettings.setVisibility(View.VISIBLE);
            } else {
                fingerprintIconCheckBox.setChecked(false);
                fingerIconSettings.setVisibility(View.GONE);
            }
            if (batteryRestrict) {
                batteryRestrictCheckBox.setChecked(true);
                batterySeekBarLayout.setVisibility(View.VISIBLE);
            } else {
                batteryRestrictCheckBox.setChecked(false);
                batterySeekBarLayout.setVisibility(View.GONE);
            }
            pudsRestrictCheckBox.setChecked(pudsRestrict);
            ringerRestrictCheckBox.setChecked(ringerRestrict);
            slideToCloseCheckBox.setChecked(slideToClose);
            fingerprintFixCheckBox.setChecked(fingerprintFixValue);
            doubleTapToCloseCheckBox.setChecked(doubleTapToClose);
            longTapToCloseCheckBox.setChecked(longTapToCloseValue);
            sleepTimeCheckBox.setChecked(sleepEnabled);
            fullscreenOnlyCheckBox.setChecked(fullscreenOnly);
            if (sleepEnabled) {
                scheduleLayout.setVisibility(View.VISIBLE);
            } else {
                scheduleLayout.setVisibility(View.GONE);
            }
            notyReminderCheckBox.setChecked(notyReminder);
            checkBoxVisibilityB.setChecked(reminderSound);
            justReminderCheckBox.setChecked(justReminder);
            // 0 selects the unlocked radio and 1 the clicked radio. Any other value leaves both
            // unchecked.
            cancelUnlockedRadio.setChecked(lightingCanceling == 0);
            cancelClickedRadio.setChecked(lightingCanceling == 1);
            // Latest is selected only when neither priority nor mixer is stored.
            multiNotyLatestRadio.setChecked(!notyPriority && !notyMixer);
            radioColorBlue.setChecked(notyPriority);
            radioColorRed.setChecked(notyMixer);
            // The two charge boxes exclude each other here as well. If both stored values are
            // true, neither box is checked.
            chargeToCloseCheckBox.setChecked(chargeToCloseValue && !chargeToRun);
            chargeToRunCheckBox.setChecked(chargeToRun && !chargeToCloseValue);
            dndToCloseCheckBox.setChecked(dndToCloseValue);
            dontFilterOngoingCheckBox.setChecked(dontFilterOngoing);
            closeToGuardCheckBox.setChecked(closeToGuardValue);
            fingerIconDarkCheckBox.setChecked(fingerIconDark);
            portraitOnlyCheckBox.setChecked(portraitOnly);
            autoDimCheckBox.setChecked(fullBrightness);
        }
        if (lightingCategory) {
            // updateEffectControls reads the effect keys from preferences itself rather than from
            // the fields, so it follows keyPrefix.
            updateEffectControls(false);
            // Color.parseColor throws IllegalArgumentException for a malformed string. The colours
            // written by e through formatColorHex are always "#RRGGBB".
            colorBox1.setBackgroundColor(Color.parseColor(color1));
            colorBox2.setBackgroundColor(Color.parseColor(color2));
            colorBox3.setBackgroundColor(Color.parseColor(color3));
            // speed is in milliseconds and the bar in seconds, so 3000 shows as 3.
            lightingSpeedSeekBar.setProgress(speed / 1000);
            manualNotchWidthSeekBar.setProgress(notchWidthValue);
            notchRadiusSeekBar.setProgress(notchRadiusValue);
            notchTopSeekBar.setProgress(notchTop);
            lepSizeSeekBar.setProgress(lepSize);
            lepTopSeekBar.setProgress(lepTop);
            lepLeftSeekBar.setProgress(lepLeft);
            textSizeSeekBar.setProgress(textSize);
            textTopSeekBar.setProgress(textTop);
            textLeftSeekBar.setProgress(textLeft);
            manualNotchLeftSeekBar.setProgress(notchLeft);
            notchCenterRadio.setChecked(notchLeft == 0);
            // Center is selected when either the left offset or the position is 0. The next two
            // lines then select left for position 1 and right for position 2.
            notchCenterRadio.setChecked(notchLeft == 0 || notchPosition == 0);
            notchLeftRadio.setChecked(notchPosition == 1);
            notchRightRadio.setChecked(notchPosition == 2);
            // The notch type strings used across this class are "others", "o", "oo", "vn", "vw"
            // and "u".
            notchOthersRadio.setChecked(notchType.equals("others"));
            notchORadio.setChecked(notchType.equals("o"));
            ooRadio.setChecked(notchType.equals("oo"));
            notchVNarrowRadio.setChecked(notchType.equals("vn"));
            notchVWideRadio.setChecked(notchType.equals("vw"));
            notchStyleRadio.setChecked(notchType.equals("u"));
            // The shine effect radio is offered only for the "o", "others" and "oo" notch types.
            if (notchType.equals("o") || notchType.equals("others") || notchType.equals("oo")) {
                shineRadio.setVisibility(View.VISIBLE);
            } else {
                shineRadio.setVisibility(View.GONE);
            }
            if (notchType.equals("o")) {
                notchWidthSeekBarLayout.setVisibility(View.GONE);
                notchWidthSettings.setVisibility(View.GONE);
            } else {
                notchWidthSeekBarLayout.setVisibility(View.VISIBLE);
                notchWidthSettings.setVisibility(View.VISIBLE);
            }
            if (notchType.equals("u")) {
                notchRadiusLayout.setVisibility(View.VISIBLE);
            } else {
                notchRadiusLayout.setVisibility(View.GONE);
            }
            notchHeightSeekBar.setProgress(notchHeightValue);
            thicknessSeekBar.setProgress(thickness);
            topCornerSeekBar.setProgress(topRadius);
            bottomCornerSeekBar.setProgress(bottomRadius);
            // Only the four preset radii select a radio: 32, 20, 0 and -1 for manual. Any other
            // radius, such as one written by saveNotchInfo, selects no radio and leaves the corner
            // panel as it was.
            if (radius == 32) {
                cornersCurvedRadio.setChecked(true);
                cornerSettingsPanel.setVisibility(View.GONE);
            } else if (radius == 20) {
                cornersSimiRadio.setChecked(true);
                cornerSettingsPanel.setVisibility(View.GONE);
            } else if (radius == 0) {
                cornersRegularRadio.setChecked(true);
                cornerSettingsPanel.setVisibility(View.GONE);
            } else if (radius == -1) {
                cornersManualRadio.setChecked(true);
                cornerSettingsPanel.setVisibility(View.VISIBLE);
            }
            continuousModeRadio.setChecked(lightingMode == 0);
            intermittentModeRadio.setChecked(lightingMode == 1);
            // restart and intermittent both store 1, but under their own tags. A repeat mode of 0
            // checks neither repeat radio.
            restartRepeatRadio.setChecked(lightingRepeatMode == 1);
            reverseRepeatRadio.setChecked(lightingRepeatMode == 2);
            normalEffectRadio.setChecked(lightingEffect == 0);
            blurEffectRadio.setChecked(lightingEffect == 1);
            dashedEffectRadio.setChecked(lightingEffect == 2);
            // updateSideControls runs after updateEffectControls here, so its type 3 case sees the
            // effectType just read.
            updateSideControls(false);
            if (notchEnabled) {
                enableNotchCheckBox.setChecked(true);
                notchSettings.setVisibility(View.VISIBLE);
            } else {
                enableNotchCheckBox.setChecked(false);
                notchSettings.setVisibility(View.GONE);
            }
            // Any notchAutoValue other than 0 shows the manual notch panel.
            if (notchAutoValue == 0) {
                autoNotchRadio.setChecked(true);
                manualNotchSettings.setVisibility(View.GONE);
            } else {
                manualNotchRadio.setChecked(true);
                manualNotchSettings.setVisibility(View.VISIBLE);
            }
            if (edgeEnabledValue) {
                edgeSwitch.setChecked(true);
            } else {
                edgeSwitch.setChecked(false);
            }
            wavesOnlyCheckBox.setChecked(wavesOnly);
            // colorNum selects how many colour boxes show: 0 hides the label and all boxes, and 1
            // to 3 show that many boxes. For 5 the boxes are hidden but the label keeps whatever
            // visibility it had. For example, 2 shows colorBox1 and colorBox2 only.
            if (colorNum == 0) {
                chooseColorText.setVisibility(View.GONE);
                colorBox1.setVisibility(View.GONE);
                colorBox2.setVisibility(View.GONE);
                colorBox3.setVisibility(View.GONE);
                wavesColorsRadio.setChecked(true);
            } else if (colorNum == 5) {
                colorBox1.setVisibility(View.GONE);
                colorBox2.setVisibility(View.GONE);
                colorBox3.setVisibility(View.GONE);
                rainbowColorsRadio.setChecked(true);
            } else if (colorNum == 1) {
                chooseColorText.setVisibility(View.VISIBLE);
                colorBox1.setVisibility(View.VISIBLE);
                colorBox2.setVisibility(View.GONE);
                colorBox3.setVisibility(View.GONE);
                colors1Radio.setChecked(true);
            } else if (colorNum == 2) {
                chooseColorText.setVisibility(View.VISIBLE);
                colorBox1.setVisibility(View.VISIBLE);
                colorBox2.setVisibility(View.VISIBLE);
                colorBox3.setVisibility(View.GONE);
                colors2Radio.setChecked(true);
            } else if (colorNum == 3) {
                chooseColorText.setVisibility(View.VISIBLE);
                colorBox1.setVisibility(View.VISIBLE);
                colorBox2.setVisibility(View.VISIBLE);
                colorBox3.setVisibility(View.VISIBLE);
                colors3Radio.setChecked(true);
            }
        }
        // Controls are in step with the fields from here on, so later user changes are stored.
        listening = true;
    }

    /**
     * Reads the lighting type straight from preferences and checks the matching radio with
     * listening off. With the "on_" prefix it reads "st_on_sidesOnlyy", falling back to the plain
     * value except that a plain 6 becomes 0. For example, a plain 6 with no "on_" value selects
     * All.
     */
    public final void updateSideControls(boolean byUser) {
        listening = false;
        if (keyPrefix.equals("")) {
            sidesOnly = preferences.getInt("st_sidesOnlyy", 0);
        } else {
            int baseSidesOnly = preferences.getInt("st_sidesOnlyy", 0);
            sidesOnly = preferences.getInt("st_on_sidesOnlyy", baseSidesOnly == 6 ? 0 : baseSidesOnly);
        }
        if (sidesOnly == 0) {
            sidesOnlyAllRadio.setChecked(true);
            sidesOnlyLedSettings.setVisibility(View.GONE);
            sidesOnlyTextSettings.setVisibility(View.GONE);
        } else if (sidesOnly == 1) {
            sidesOnlyVerRadio.setChecked(true);
            sidesOnlyLedSettings.setVisibility(View.GONE);
            sidesOnlyTextSettings.setVisibility(View.GONE);
        } else if (sidesOnly == 2) {
            sidesOnlyHorRadio.setChecked(true);
            sidesOnlyLedSettings.setVisibility(View.GONE);
            sidesOnlyTextSettings.setVisibility(View.GONE);
        } else if (sidesOnly == 3) {
            sidesOnlyTextSettings.setVisibility(View.GONE);
            // Type 3 shows as the LED radio only when effectType ends with "_led". effectType is
            // whatever the last updateEffectControls call read, so calling this first uses the
            // previous effect.
            if (effectType.endsWith("_led")) {
                sidesOnlyLedRadio.setChecked(true);
                sidesOnlyLedSettings.setVisibility(View.VISIBLE);
            } else {
                sidesOnlyLedSettings.setVisibility(View.GONE);
                sidesOnlyNotchRadio.setChecked(true);
            }
        } else if (sidesOnly == 5) {
            sidesOnlyLedSettings.setVisibility(View.GONE);
            sidesOnlyTextSettings.setVisibility(View.VISIBLE);
            sidesOnlyTextRadio.setChecked(true);
            sidesOnlyAppNameCheckBox.setChecked(sidesOnlyAppName);
        } else if (sidesOnly == 6) {
            sidesOnlyLedSettings.setVisibility(View.GONE);
            sidesOnlyTextSettings.setVisibility(View.GONE);
            sidesOnlyGalaxyRadio.setChecked(true);
        } else if (sidesOnly == 7) {
            sidesOnlyLedSettings.setVisibility(View.GONE);
            sidesOnlyTextSettings.setVisibility(View.GONE);
            sidesOnlyStatusBarRadio.setChecked(true);
        }
        // listening is left equal to byUser. updateAllControls passes false and turns listening on
        // itself at its end, while the prefix branches pass true.
        listening = byUser;
    }

    /**
     * Pre-API 30 path: hides the status and navigation bars and lays content out under them. The
     * sticky immersive flag lets the bars show briefly on a swipe and hide again.
     */
    public void hideSystemUi() {
        if (getWindow() == null) {
            return;
        }
        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Reads the effect name and the LED type index straight from preferences and checks the
     * matching radios with listening off. With "on_" each key falls back to its plain value, with
     * no special case. The defaults are "follow" and 0.
     */
    public final void updateEffectControls(boolean byUser) {
        listening = false;
        if (keyPrefix.equals("")) {
            effectType = preferences.getString("st_type", "follow");
            lepType = preferences.getInt("st_lep_type", 0);
        } else {
            String baseType = preferences.getString("st_type", "follow");
            int baseLepType = preferences.getInt("st_lep_type", 0);
            effectType = preferences.getString("st_on_type", baseType);
            lepType = preferences.getInt("st_on_lep_type", baseLepType);
        }

        sparkleRadio.setChecked(effectType.equals("sparkle"));
        stableRadio.setChecked(effectType.equals("stable"));
        followRadio.setChecked(effectType.equals("follow"));
        tidesRadio.setChecked(effectType.equals("tides"));
        shineRadio.setChecked(effectType.equals("shine"));

        // Only "shine_led" shows the LED panel. Every other effect hides it.
        if (effectType.equals("shine_led")) {
            shineLedRadio.setChecked(true);
            panelShineLed.setVisibility(View.VISIBLE);
        } else {
            shineLedRadio.setChecked(false);
            panelShineLed.setVisibility(View.GONE);
        }

        led0Radio.setChecked(lepType == 0);
        led1Radio.setChecked(lepType == 1);
        led2Radio.setChecked(lepType == 2);
        led3Radio.setChecked(lepType == 3);
        led4Radio.setChecked(lepType == 4);
        led5Radio.setChecked(lepType == 5);
        led6Radio.setChecked(lepType == 6);
        led7Radio.setChecked(lepType == 7);
        led8Radio.setChecked(lepType == 8);
        led9Radio.setChecked(lepType == 9);
        led10Radio.setChecked(lepType == 10);
        led11Radio.setChecked(lepType == 11);
        led12Radio.setChecked(lepType == 12);
        led13Radio.setChecked(lepType == 13);

        // Remember the first checked button of the three effect groups
        checkedLedRadio = null;
        // A child that is not a RadioButton would throw ClassCastException here, so the three
        // groups may hold only radio buttons.
        for (int i = 0; i < typeGroup1.getChildCount(); i++) {
            if (checkedLedRadio != null) break;
            RadioButton rb = (RadioButton) typeGroup1.getChildAt(i);
            if (rb != null && rb.isChecked())
                checkedLedRadio = rb;
        }
        if (checkedLedRadio == null) {
            for (int i = 0; i < typeGroup2.getChildCount(); i++) {
                if (checkedLedRadio != null) break;
                RadioButton rb = (RadioButton) typeGroup2.getChildAt(i);
                if (rb != null && rb.isChecked())
                    checkedLedRadio = rb;
            }
        }
        if (checkedLedRadio == null) {
            for (int i = 0; i < typeGroup3.getChildCount(); i++) {
                if (checkedLedRadio != null) break;
                RadioButton rb = (RadioButton) typeGroup3.getChildAt(i);
                if (rb != null && rb.isChecked()) {
                    checkedLedRadio = rb;
                }
            }
        }

        flickerRadio.setChecked(effectType.equals("flicker"));
        wormRadio.setChecked(effectType.equals("worm"));
        radioCelebrate.setChecked(effectType.equals("celebrate"));
        expansionRadio.setChecked(effectType.equals("expansion"));
        glareRadio.setChecked(effectType.equals("glare"));
        pulseRadio.setChecked(effectType.equals("pulse"));

        // The enabled state mirrors the shine and shine_led branches of onCheckedChanged, so a
        // reload shows the same locks a click would set.
        if (shineRadio.isChecked()) {
            rainbowColorsRadio.setEnabled(false);
            wavesColorsRadio.setEnabled(false);
            thicknessSeekBar.setEnabled(false);
            lightingSpeedSeekBar.setEnabled(false);
            wavesOnlyCheckBox.setEnabled(false);
            colors2Radio.setEnabled(false);
            colors3Radio.setEnabled(false);
        } else if (shineLedRadio.isChecked()) {
            rainbowColorsRadio.setEnabled(false);
            wavesColorsRadio.setEnabled(false);
            thicknessSeekBar.setEnabled(true);
            lightingSpeedSeekBar.setEnabled(false);
            wavesOnlyCheckBox.setEnabled(false);
            colors2Radio.setEnabled(false);
            colors3Radio.setEnabled(false);
        } else {
            rainbowColorsRadio.setEnabled(true);
            wavesColorsRadio.setEnabled(true);
            thicknessSeekBar.setEnabled(true);
            lightingSpeedSeekBar.setEnabled(true);
            wavesOnlyCheckBox.setEnabled(true);
            colors2Radio.setEnabled(true);
            colors3Radio.setEnabled(true);
        }

        listening = byUser;
    }

    /**
     * existingColor must be a valid colour string such as "#42a5f5". onClick passes 1, 2 or 3, the
     * same numbers e switches on, and the id doubles as the fragment tag. The dialog is shown only
     * while the activity is not destroyed.
     */
    public void showColorPicker(int dialogId, String existingColor) {
        int color = Color.parseColor(existingColor);
        String title = getString(R.string.choose_color);
        String ok = getString(R.string.choose);
        String cancel = getString(R.string.cancel);

        DialogFragment fragment = ColorPickerDialogFragment.h(dialogId, title, ok, cancel, color, false);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
        if (!isDestroyed()) {
            fragment.show(getFragmentManager(), "" + dialogId);
        }
    }

    /**
     * Starts SaPur with request code 11. onActivityResult treats that code with RESULT_OK as a
     * completed purchase.
     */
    public final void openPurchaseScreen(boolean justPurchased, boolean fromSettings) {
        startActivityForResult(new Intent(this, SaPur.class), 11);
    }



    public RadioGroup radioGroup;


    public int leftModeInset;
    public int cornerOffsetDp;
    public int bottomModeInset;
    public int topModeInset;
    public int speedValue;
    public int transparencyValue;

    /**
     * Set only by updateEffectControls and null before its first call. updateSideControls and
     * refreshForeground call methods on it.
     */
    public String effectType;
    public boolean isRtl;
    public boolean animationsOnFlag, vibrationOnFlag;
    public boolean themeChanged;

    @Override
    public final Intent getSupportParentActivityIntent() {
        Intent intent;
        if (permissionCategory) {
            intent = new Intent(this, SaCat.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
        intent = new Intent(this, SaCatLighting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The initial hour and minute come from the stored "HH:mm" text, so "23:00" opens at 23 and 0.
     * The picker uses the 12-hour form, and the result is written back zero-padded with
     * Locale.ENGLISH, so 7 and 5 become "07:05". The choice is staged through saveSetting under
     * "sleep_start" or "sleep_end".
     */
    public void showTimePicker(boolean isStart) {
        TimePickerDialog pickerDialog;
        final int initialHour, initialMinute;
        if (isStart) {
            initialHour = Integer.valueOf(sleepStart.split(":")[0]);
            initialMinute = Integer.valueOf(sleepStart.split(":")[1]);
        } else {
            initialHour = Integer.valueOf(sleepEnd.split(":")[0]);
            initialMinute = Integer.valueOf(sleepEnd.split(":")[1]);
        }

        pickerDialog = new TimePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar, (view, hour, minute) -> {
                    if (isStart) {
                        setSleepStart(this, String.format(Locale.ENGLISH, "%02d", hour) + ":" + String.format(Locale.ENGLISH, "%02d", minute));
                        getSleepStartButton(this).setText(getSleepStart(this));
                        saveSetting("sleep_start", getSleepStart(this));
                    } else {
                        setSleepEnd(this, String.format(Locale.ENGLISH, "%02d", hour) + ":" + String.format(Locale.ENGLISH, "%02d", minute));
                        getSleepEndButton(this).setText(getSleepEnd(this));
                        saveSetting("sleep_end", getSleepEnd(this));
                    }
                }, initialHour, initialMinute, false);
        // The dialog is skipped while the activity is finishing, and then nothing is changed.
        if (!isFinishing()) {
            pickerDialog.show();
        }
    }

    /**
     * Opens the overlay permission page when the permission is missing, or always when force is
     * true. Request code 211 is not matched in onActivityResult. Any failure, such as a missing
     * settings screen, is swallowed.
     */
    @SuppressLint("NewApi")
    public final void requestOverlayPermission(boolean force) {
        try {
            if (!Settings.canDrawOverlays(this) || force) {
                lightingReset = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setData(Uri.fromParts("package",
                        "com.zenravia.aoelite", null));
                startActivityForResult(intent, 211);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * TypedValue rounds toward zero when cast, so 10 dp at density 2.75 gives 27 pixels.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Sets the scroll view margins to 10 dp plus defaultMargin on each side, and 10 dp plus
     * topMargin on top. At density 3 with topMargin 50 and defaultMargin 0 this gives 30, 80, 30
     * and 30 pixels. scrollView must already be found and sit in a CoordinatorLayout, or the cast
     * fails.
     */
    public final void applyTopMargin(int topMargin) {
        dpToPx(20);
        int margin = dpToPx(10);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) scrollView.getLayoutParams();
        params.setMargins(margin + defaultMargin, margin + topMargin,
                margin + defaultMargin, margin + defaultMargin);
        scrollView.setLayoutParams(params);
        // Bringing the list forward keeps it above the preview view. On the lighting screen the
        // quick actions are then raised above the list.
        scrollView.bringToFront();
        scrollView.requestLayout();
        if (lightingCategory) {
            findViewById(R.id.quick_actions).bringToFront();
        }
    }

    public final void refreshForeground() {
        // All foreground work, including the margin update below, is skipped unless lightingCategory is
        // set.
        if (!lightingCategory) {
            return;
        }
        if (!lightingCategory && foregroundView != null
                && foregroundView.isAttachedToWindow()) {
            return;
        }
        // The old preview is released and detached before a new one is shown, so it is never added
        // to rootLayout twice.
        if (foregroundView != null) {
            foregroundView.releaseResources();
        }
        if (findViewById(R.id.foreground_setting) != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_setting).getParent();
            if (parent != null) {
                parent.removeView(findViewById(R.id.foreground_setting));
            }
        }
        // With the edge lighting switch off, the preview stays detached and only the margin below
        // is updated.
        if (edgeEnabledValue) {
            if (foregroundView != null) {
                foregroundView.loadPreferences(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The view is added only when show returns true. An IllegalStateException from
                // addView is swallowed.
                boolean shown = foregroundView.show(this, "null", "", false);
                if (shown) {
                    try {
                        rootLayout.addView(foregroundView, params);
                    } catch (IllegalStateException ignored) {
                    }
                }
                // The same two backgrounds as toggleBackgroundColor are applied again, so a
                // rebuilt preview keeps the chosen theme.
                if (themeChanged) {
                    int backgroundColor = Color.parseColor("#dd7070");
                    rootLayout.setBackgroundColor(backgroundColor);
                    scrollView.setBackgroundColor(backgroundColor);
                    getWindow().setNavigationBarColor(backgroundColor);
                    getWindow().setStatusBarColor(backgroundColor);
                    appBar.setBackgroundColor(backgroundColor);
                    collapsingToolbar.setContentScrimColor(backgroundColor);
                    collapsingToolbar.setStatusBarScrimColor(backgroundColor);
                } else {
                    int backgroundColor = ContextCompat.getColor(this, R.color.backgroundLight);
                    rootLayout.setBackgroundColor(backgroundColor);
                    scrollView.setBackgroundColor(backgroundColor);
                    getWindow().setNavigationBarColor(backgroundColor);
                    getWindow().setStatusBarColor(backgroundColor);
                    appBar.setBackgroundColor(backgroundColor);
                    collapsingToolbar.setContentScrimColor(backgroundColor);
                    collapsingToolbar.setStatusBarScrimColor(backgroundColor);
                }
            }
        }

        if (lightingCategory) {
            if (sidesOnly == 5) {
                // When the sum is not positive, the offset is dropped and only twice the inset is
                // used. Example: textTop -10 and bottomModeInset 4 gives -2, so the margin is 8.
                int total = textTop + bottomModeInset * 2;
                applyTopMargin(total > 0 ? textTop + bottomModeInset * 2 : bottomModeInset * 2);
            } else if (sidesOnly == 3) {
                // effectType must be non-null here. For "shine_led", the same non-positive
                // fallback applies, with the lep size counted in steps of 10.
                if (effectType.equals("shine_led")) {
                    int total = lepTop + lepSize * 10;
                    applyTopMargin(total > 0 ? lepTop + lepSize * 10 : lepSize * 10);
                } else {
                    applyTopMargin(cornerOffsetDp + leftModeInset);
                }
            } else {
                // Other lighting types shift the list by cornerOffsetDp when the notch is on, and
                // by defaultMargin when it is off.
                applyTopMargin(notchEnabled ? cornerOffsetDp : defaultMargin);
            }
            if (foregroundView != null) {
                foregroundView.bringToFront();
            }
        }

    }

    /**
     * Both the animator and transition scales must be non-zero. A missing setting or a read error
     * counts as 1, so animations are assumed on.
     */
    public final boolean areAnimationsEnabled() {
        float animationDurationScale = 1f;
        float transitionAnimationScale = 1f;
        try {
            animationDurationScale = Settings.Global.getFloat(getApplicationContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
            transitionAnimationScale = Settings.Global.getFloat(getApplicationContext().getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        } catch (Exception e) {

        }

        return (animationDurationScale != 0f && transitionAnimationScale != 0f);

    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. The enable button sets
     * lightingReset and opens the notification listener settings, swallowing any failure to start
     * them.
     */
    public final AlertDialog buildAdminDialog(final String source) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(getString(R.string.admin_noty));
        builder.setMessage(getString(R.string.give_admin_noty));
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.enable), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            setLightingReset(SettingsActivity.this, true);
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            SettingsActivity.this.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // source must be non-null. The switch is unchecked only for the
                        // "notifications" source when isNotiCategory is true.
                        if (source.equals("notifications") && isNotiCategory(SettingsActivity.this)) {
                            getNotificationsSwitch(SettingsActivity.this).setChecked(false);
                        }
                    }
                });
        return builder.create();
    }

    /**
     * The view's tag is sent as both the name and the package extra, so the tag must be set and
     * non-null.
     */
    public void customizeRunOption(View view) {
        String appName = view.getTag().toString();
        Intent intent = new Intent(this, As.class);
        intent.putExtra("name", appName);
        intent.putExtra("pkg", appName);
        startActivity(intent);
    }

    /**
     * Asks the platform resources for a cutout touch size by name. When none exists, it uses 24 dp
     * rounded up, which is 66 pixels at density 2.75.
     */
    public final int getCutoutTouchSize(Context context) {
        int identifier = context.getResources()
                .getIdentifier("display_cutout_touchable_region_size", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier)
                : (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void e(String label, int side, int color) {
        switch (side) {
            case 1:
                colorBox1.setBackgroundColor(color);
                saveSetting("color1", formatColorHex(color));
                break;
            case 2:
                colorBox2.setBackgroundColor(color);
                saveSetting("color2", formatColorHex(color));
                break;
            case 3:
                colorBox3.setBackgroundColor(color);
                saveSetting("color3", formatColorHex(color));
                break;
        }
    }

    /**
     * Reads the rounded corner and display cutout and commits the derived corner and notch
     * geometry under both plain and "st_" keys, each with "_dp" copies. Without syncOnly it runs
     * once, guarded by "screen_synic_done". With syncOnly it always runs but skips the LED
     * defaults. Every exception is swallowed, and before API 28 nothing is written, not even the
     * done flag.
     */
    public final void saveNotchInfo(boolean syncOnly) {
        try {

            if (syncOnly) {

            } else {
                if (preferences.getBoolean("screen_synic_done", false))
                    return;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//28
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        getWindow() != null
                        && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null
                ) {//31
                    // The top-left corner stands for all corners. A 100 pixel radius stores 50 as
                    // the radius, top and bottom radius, plus 50 divided by density in
                    // "radius_dp".
                    RoundedCorner radiusInfo = getWindow().getDecorView().getRootWindowInsets().getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);

                    // A device without a rounded corner gets radius 0, which updateAllControls
                    // maps to cornersRegularRadio.
                    if (radiusInfo == null) {
                        preferences.edit().putInt("radius", 0).commit();
                        preferences.edit().putInt("st_radius", 0).commit();
                        preferences.edit().putFloat("radius_dp", 0).commit();
                    } else {
                        if (radiusInfo.getRadius() > 0) {

                            int insetLeft = radiusInfo.getRadius() / 2;
                            @SuppressLint("NewApi") int insetRight = radiusInfo.getRadius() / 2 / 4;
                            int radiusSize = radiusInfo.getRadius() / 2;
                            preferences.edit().putInt("radius", radiusSize).commit();
                            preferences.edit().putInt("st_radius", radiusSize).commit();
                            preferences.edit().putInt("top_radius", radiusSize).commit();
                            preferences.edit().putInt("st_top_radius", radiusSize).commit();

                            preferences.edit().putInt("bot_radius", radiusSize).commit();
                            preferences.edit().putInt("st_bot_radius", radiusSize).commit();
                            preferences.edit().putFloat("radius_dp", convertPxToDp(radiusSize)).commit();
                        }
                    }
                }

                Display display = null;
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // The display comes from the WindowManager and falls back to DisplayManager's
                // default display. Its cutout is read from the display, with the root window
                // insets as a fallback when that throws or returns null.
                display = wm.getDefaultDisplay();
                if (display == null)
                    display = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
                DisplayCutout cutout = null;
                if (display != null) {
                    try {
                        cutout = display.getCutout();
                    } catch (Throwable ignore) {
                        if (getWindow() != null
                                && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                            cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                        }
                    }
                }


                if (cutout == null) {
                    if (getWindow() != null
                            && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                        cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    }
                }


                if (cutout != null) {
                    List<Rect> bounds = cutout.getBoundingRects();
                    if (bounds != null && !bounds.isEmpty()) {
                        PrefsHelper.PrefsEditor localEditor;
                        {
                            localEditor = preferences.edit();
                            localEditor.putBoolean("st_isnotch", true);
                            localEditor.putBoolean("isnotch", true);
                        }
                        String device = Build.DEVICE;
                        // The shine thickness defaults to 4 dp in pixels when "st_thickness" was
                        // never written. It widens the centre notch height below.
                        int shineSize = preferences.getInt("st_thickness", dpToPx(4));

                        int width = getResources().getDisplayMetrics().widthPixels;
                        // Each bounding rect overwrites the same keys, so with several cutouts the
                        // last rect's values are the ones committed.
                        for (Rect rect : bounds) {
                            {
                                {
                                    localEditor.putInt("notchTop", rect.top);
                                    localEditor.putInt("notchLeft", rect.left);
                                    localEditor.putInt("notchBottom", rect.bottom);
                                    localEditor.putInt("notchwidth", rect.width());
                                    localEditor.putInt("notchhight", rect.height());

                                    localEditor.putFloat("notchTop_dp", convertPxToDp(rect.top));
                                    localEditor.putFloat("notchLeft_dp", convertPxToDp(rect.left));
                                    localEditor.putFloat("notchBottom_dp", convertPxToDp(rect.bottom));
                                    localEditor.putFloat("notchwidth_dp", convertPxToDp(rect.width()));
                                    localEditor.putFloat("notchhight_dp", convertPxToDp(rect.height()));


                                    localEditor.putInt("st_notchTop", rect.top);
                                    localEditor.putInt("st_notchLeft", rect.left);
                                    localEditor.putInt("st_notchBottom", rect.bottom);
                                    localEditor.putInt("st_notchwidth", rect.width());
                                    localEditor.putInt("st_notchhight", rect.height());

                                    localEditor.putFloat("st_notchTop_dp", convertPxToDp(rect.top));
                                    localEditor.putFloat("st_notchLeft_dp", convertPxToDp(rect.left));
                                    localEditor.putFloat("st_notchBottom_dp", convertPxToDp(rect.bottom));
                                    localEditor.putFloat("st_notchwidth_dp", convertPxToDp(rect.width()));
                                    localEditor.putFloat("st_notchhight_dp", convertPxToDp(rect.height()));


                                    int notchPos;

                                    // On a 1080 pixel wide screen a rect starting beyond 540 + 180
                                    // = 720 stores 1, one starting before 270 stores 2, and
                                    // anything between stores 0.
                                    if (rect.left > (width / 2 + width / 6)) {
                                        //right side
                                        notchPos = 1;
                                        localEditor.putInt("notch_position", notchPos);
                                        localEditor.putInt("st_notch_position", notchPos);
                                    } else if (rect.left < (width / 4)) {
                                        //left side
                                        notchPos = 2;
                                        localEditor.putInt("notch_position", notchPos);
                                        localEditor.putInt("st_notch_position", notchPos);
                                    } else {
                                        //center
                                        notchPos = 0;
                                        localEditor.putInt("notch_position", notchPos);
                                        localEditor.putInt("st_notch_position", notchPos);
                                    }


                                    int touch = getCutoutTouchSize(this);
                                    if (notchPos == 0) {
                                        localEditor.putString("notchType", "o");
                                        localEditor.putString("st_notchType", "o");
                                        if (touch != 0) {
                                            // For a centred 80 by 80 rect at top 20, with touch 66
                                            // and shine 11, the height becomes 80 - 33 + 11 = 58
                                            // and the top 20 + 66 - 11 = 75.
                                            localEditor.putInt("notchhight", Math.min(rect.width(), rect.height()) - (touch / 2) + shineSize);
                                            localEditor.putInt("st_notchhight", Math.min(rect.width(), rect.height()) - (touch / 2) + shineSize);

                                            localEditor.putFloat("notchhight_dp", convertPxToDp(Math.min(rect.width(), rect.height()) - (touch / 2) + shineSize));
                                            localEditor.putFloat("st_notchhight_dp", convertPxToDp(Math.min(rect.width(), rect.height()) - (touch / 2) + shineSize));

                                            localEditor.putInt("notchTop", rect.top + touch - shineSize);
                                            localEditor.putInt("st_notchTop", rect.top + touch - shineSize);

                                            localEditor.putFloat("notchTop_dp", convertPxToDp(rect.top + touch - shineSize));
                                            localEditor.putFloat("st_notchTop_dp", convertPxToDp(rect.top + touch - shineSize));
                                        }

                                        // Only the first sync places the LED: size 10, top 0, and
                                        // left at half the width minus 20, which is 520 on a 1080
                                        // pixel screen.
                                        if (!syncOnly) {
                                            int lep_size_px = 10;
                                            int left = width / 2 - 20;
                                            int top = 0;

                                            localEditor.putInt("st_lepSize", lep_size_px);
                                            localEditor.putInt("lepSize", lep_size_px);

                                            localEditor.putFloat("st_lepSize_dp", convertPxToDp(lep_size_px));
                                            localEditor.putFloat("lepSize_dp", convertPxToDp(lep_size_px));


                                            localEditor.putInt("st_lepLeft", left);
                                            localEditor.putInt("lepLeft", left);

                                            localEditor.putFloat("st_lepLeft_dp", convertPxToDp(left));
                                            localEditor.putFloat("lepLeft_dp", convertPxToDp(left));


                                            localEditor.putInt("st_lepTop", top);
                                            localEditor.putInt("lepTop", top);

                                            localEditor.putFloat("st_lepTop_dp", 0f);
                                            localEditor.putFloat("lepTop_dp", 0f);

                                        }

                                    } else {

                                        localEditor.putString("notchType", "o");
                                        localEditor.putString("st_notchType", "o");
                                        // An off-centre cutout starts as type "o", and device
                                        // codes with either of these two prefixes switch it to
                                        // "oo".
                                        if (device.startsWith("beyond2")) {
                                            localEditor.putString("notchType", "oo");
                                            localEditor.putString("st_notchType", "oo");
                                        } else if (device.startsWith("beyondX")) {
                                            localEditor.putString("notchType", "oo");
                                            localEditor.putString("st_notchType", "oo");
                                        }

                                        // A 200 by 90 rect with touch 66 gives width 200 - 132 =
                                        // 68, height 90 - 66 = 24, and top moved down by 66.
                                        if (touch != 0) {
                                            localEditor.putInt("notchwidth", rect.width() - (2 * touch));
                                            localEditor.putInt("notchhight", rect.height() - touch);

                                            localEditor.putInt("st_notchwidth", rect.width() - (2 * touch));
                                            localEditor.putInt("st_notchhight", rect.height() - touch);

                                            localEditor.putFloat("notchwidth_dp", convertPxToDp(rect.width() - (2 * touch)));
                                            localEditor.putFloat("notchhight_dp", convertPxToDp(rect.height() - touch));

                                            localEditor.putFloat("st_notchwidth_dp", convertPxToDp(rect.width() - (2 * touch)));
                                            localEditor.putFloat("st_notchhight_dp", convertPxToDp(rect.height() - touch));


                                            localEditor.putInt("notchTop", rect.top + touch);
                                            localEditor.putInt("st_notchTop", rect.top + touch);

                                            localEditor.putFloat("notchTop_dp", convertPxToDp(rect.top + touch));
                                            localEditor.putFloat("st_notchTop_dp", convertPxToDp(rect.top + touch));
                                        }

                                    }


                                    // Whenever a cutout rect exists, lighting type 3 and the
                                    // "shine" effect are written to both key sets.
                                    localEditor.putInt("st_sidesOnlyy", 3);
                                    localEditor.putInt("sidesOnlyy", 3);
                                    localEditor.putString("st_type", "shine");
                                    localEditor.putString("type", "shine");


                                }
                            }


                        }
                        localEditor.commit();
                    }
                } else {
                    // A display without a cutout only records that it has no notch. A cutout with
                    // no bounding rects writes no notch keys at all.
                    preferences.edit().putBoolean("isnotch", false).commit();
                }
                // Marked done even when no cutout was found, so later non-sync calls skip the
                // whole method.
                preferences.edit().putBoolean("screen_synic_done", true).commit();
            }

        } catch (Exception e) {
        }
    }

    public boolean settingFlag1;
    public RadioButton optionRadio1;
    public AOESeekBar seekBar1;
    public boolean settingFlag2;
    public RadioButton optionRadio2;
    public AOESeekBar seekBar2;
    public boolean settingFlag3;
    public RadioButton optionRadio3;
    public AOESeekBar seekBar3;
    public boolean settingFlag4;
    public RadioButton optionRadio4;
    public AOESeekBar seekBar4;
    public boolean settingFlag5;
    public AOESeekBar seekBar5;
    public RadioButton optionRadio5;
    public int settingValue1;
    public boolean settingFlag6;
    public NegativeSeekBar negativeSeekBar1;
    public RadioButton optionRadio6;
    public NegativeSeekBar negativeSeekBar2;
    public boolean settingFlag7;
    public NegativeSeekBar negativeSeekBar3;
    public RadioButton optionRadio7;
    public int settingValue2;
    public boolean settingFlag8;
    public TextView labelText1;
    public RadioButton optionRadio8;
    public RadioButton optionRadio9;
    public TextView labelText2;
    public RadioButton optionRadio10;
    public RadioButton optionRadio11;
    public RadioButton optionRadio12;
    public RadioButton optionRadio13;
    public TextView labelText3;
    public RadioButton optionRadio14;
    public RadioButton optionRadio15;
    public RadioButton optionRadio16;
    public RadioButton optionRadio17;
    public RadioButton optionRadio18;
    public RadioButton optionRadio19;
    public boolean settingFlag9;
    public RadioButton optionRadio20;
    public boolean settingFlag10;
    public RadioButton optionRadio21;
    public RadioButton optionRadio22;
    public boolean settingFlag11;
    public boolean settingFlag12;
    public RadioButton optionRadio23;
    public RadioButton optionRadio24;
    public CheckBox optionCheckBox1;
    public CheckBox optionCheckBox2;
    public boolean batteryRestricted;
    public RadioButton optionRadio25;
    public RadioButton optionRadio26;
    public CheckBox optionCheckBox3;
    public RadioButton optionRadio27;
    public CheckBox optionCheckBox4;
    public boolean edgeEnabled;
    public RadioButton optionRadio28;
    public RadioButton optionRadio29;
    public CheckBox optionCheckBox5;
    public RadioButton optionRadio30;
    public CheckBox optionCheckBox6;
    public RadioButton optionRadio31;
    public RadioButton optionRadio32;
    public int batteryAbove;
    public RadioButton optionRadio33;
    public boolean settingFlag13;
    public RadioButton optionRadio34;
    public RadioButton optionRadio35;
    public RadioButton optionRadio36;
    public boolean dndToClose;
    public RadioButton optionRadio37;
    public int topRadius;
    public RadioButton optionRadio38;
    public RadioButton optionRadio39;
    public boolean chargeToClose;
    public RadioButton optionRadio40;
    public RadioButton optionRadio41;
    public AOESeekBar seekBar6;
    public int notchRadius;
    public boolean longTapToClose;
    public AOESeekBar seekBar7;
    public int notchAuto;
    public boolean closeToGuard;
    public RadioButton optionRadio42;
    public int reminderTime;
    public AOESeekBar seekBar8;
    public int reminderLightingTime;
    public boolean fingerprintFix;
    public RadioButton optionRadio43;
    public AOESeekBar seekBar9;
    public AOESeekBar seekBar10;
    public boolean powerButtonEnabled;
    public RadioButton optionRadio44;
    public int settingValue3;

    // Reads the stored settings in the background, then applies them on the main thread
    public final void loadSettings(boolean refresh) {
        SettingsActivity activity = this;
        // The callable runs on an io thread and only assigns fields. Views are updated later by
        // applyChanges on the main thread. The category tests mirror onCreate: lighting fields for
        // the lighting screen, run and behaviour fields for the other three, and only runSet for
        // the permission screen.
        Completable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SettingsActivity self = SettingsActivity.this;
                // A stored "manually,notifications," splits into the two names, because
                // String.split drops the trailing empty string.
                String[] runOptions = getPrefs(self).getString("st_run_string", "manually,notifications,").split(",");
                setRunSet(self, new HashSet<>(Arrays.asList(runOptions)));
                if (!isPermissionCategory(self)) {
                    if (!isAppCategory(self) && !isNotiCategory(self) && !isChargeCategory(self)) {
                        if (isLightingCategory(self)) {
                            setLightingType(self, getPrefs(self).getString("st_type", "follow"));
                            setColorCount(self, getPrefs(self).getInt("st_colornum", 1));
                            setColor1(self, getPrefs(self).getString("st_color1", "#42a5f5"));
                            setColor2(self, getPrefs(self).getString("st_color2", "#00BCD4"));
                            setColor3(self, getPrefs(self).getString("st_color3", "#00ff24"));
                            // Stored in seconds and kept in milliseconds, so the default of 3
                            // becomes 3000.
                            setSpeed(self, getPrefs(self).getInt("st_speed", 3) * 1000);
                            setNotchWidth(self, getPrefs(self).getInt("st_notchwidth", 150));
                            setNotchHeight(self, getPrefs(self).getInt("st_notchhight", 75));
                            setThickness(self, getPrefs(self).getInt("st_thickness", self.dpToPx(4)));
                            setLightingEffect(self, getPrefs(self).getInt("st_lightingEffect", 0));
                            setLightingMode(self, getPrefs(self).getInt("st_lightingMode", 0));
                            setLightingRepeatMode(self, getPrefs(self).getInt("st_lightingRepeatMode", 1));
                            setRadius(self, getPrefs(self).getInt("st_radius", 32));
                            setTopRadius(self, getPrefs(self).getInt("st_top_radius", 32));
                            setBottomRadius(self, getPrefs(self).getInt("st_bot_radius", 32));
                            setLepType(self, getPrefs(self).getInt("st_lep_type", 0));
                            setSidesOnly(self, getPrefs(self).getInt("st_sidesOnlyy", 0));
                            setNotchEnabled(self, getPrefs(self).getBoolean("st_isnotch", true));
                            setSidesOnlyAppName(self, getPrefs(self).getBoolean("st_sidesOnlyAppName", false));
                            setEdgeEnabled(self, getPrefs(self).getBoolean("st_isedge", true));
                            setWavesOnly(self, getPrefs(self).getBoolean("st_wavesonly", false));
                            setNotchType(self, getPrefs(self).getString("st_notchType", "others"));
                            setNotchAuto(self, getPrefs(self).getInt("st_notchAuto", 0));
                            setNotchRadius(self, getPrefs(self).getInt("st_notchRadius", 32));
                            setNotchTop(self, getPrefs(self).getInt("st_notchTop", 0));
                            setNotchLeft(self, getPrefs(self).getInt("st_notchLeft", 0));
                            // notch_position is read without "st_" because the notch radios commit
                            // it directly under the plain key.
                            setNotchPosition(self, getPrefs(self).getInt("notch_position", 1));
                            // The notch may not be wider than it is high in "o" mode or when it is more than twice as high as wide
                            if (getNotchType(self).equals("o") || getNotchHeight(self) > getNotchWidth(self) * 2) {
                                // For example, height 75 with width 30 passes 75 > 60, so the
                                // width becomes 75.
                                setNotchWidth(self, getNotchHeight(self));
                            }
                            setLepSize(self, getPrefs(self).getInt("st_lepSize", 15));
                            setLepTop(self, getPrefs(self).getInt("st_lepTop", 15));
                            // Default placement is a fifth of the screen width from the left, 216
                            // pixels on a 1080 pixel screen.
                            setLepLeft(self, getPrefs(self).getInt("st_lepLeft", getScreenWidth(self) / 5));
                            // The dp values, when stored, take precedence over the pixel values read above
                            setLepSize(self, dpToPxFor(self, getPrefs(self).getFloat("st_lepSize_dp", self.convertPxToDp(getLepSize(self)))));
                            setLepTop(self, dpToPxFor(self, getPrefs(self).getFloat("st_lepTop_dp", self.convertPxToDp(getLepTop(self)))));
                            setLepLeft(self, dpToPxFor(self, getPrefs(self).getFloat("st_lepLeft_dp", self.convertPxToDp(getLepLeft(self)))));
                            setTextSize(self, getPrefs(self).getInt("st_textSize", 14));
                            setTextTop(self, getPrefs(self).getInt("st_textTop", 15));
                            setTextLeft(self, getPrefs(self).getInt("st_textLeft", getScreenWidth(self) / 5));
                            // The dp values win over the pixel ones when present. The cast back to
                            // pixels truncates, so the round trip can shrink a value by one pixel.
                            setTextSize(self, dpToPxFor(self, getPrefs(self).getFloat("st_textSize_dp", self.convertPxToDp(getTextSize(self)))));
                            setTextTop(self, dpToPxFor(self, getPrefs(self).getFloat("st_textTop_dp", self.convertPxToDp(getTextTop(self)))));
                            setTextLeft(self, dpToPxFor(self, getPrefs(self).getFloat("st_textLeft_dp", self.convertPxToDp(getTextLeft(self)))));
                        }
                    } else {
                        // The app, noti and charge screens all load the same set of run and
                        // behaviour values, whichever screen is shown.
                        setRunNotificationWhen(self, getPrefs(self).getString("st_RunOntificationWhen", "on"));
                        setRunChargeWhen(self, getPrefs(self).getString("st_RunChargeWhen", "on"));
                        setBatteryAbove(self, getPrefs(self).getInt("st_batteryabove", 50));
                        setFingerBottom(self, getPrefs(self).getInt("st_fingerBottom", 6));
                        setReminderTime(self, getPrefs(self).getInt("st_reminderTime", 15));
                        setReminderLightingTime(self, getPrefs(self).getInt("st_reminderLightingTime", 8));
                        setReminderLimit(self, getPrefs(self).getInt("st_reminderLimit", 2));
                        setRunChargeFullTime(self, getPrefs(self).getInt("st_runChargeFullTime", 1));
                        setPowerButton(self, getPrefs(self).getBoolean("st_powerBotton", true));
                        setRunChargeWireless(self, getPrefs(self).getBoolean("st_runChargeWireless", false));
                        setRunChargeFull(self, getPrefs(self).getBoolean("st_runChargeFull", true));
                        setChargingReminder(self, getPrefs(self).getBoolean("st_chargingReminder", true));
                        setLightingCanceling(self, getPrefs(self).getInt("st_lightingCancling", 0));
                        setChargeToClose(self, getPrefs(self).getBoolean("st_chargetoclose", false));
                        setChargeToRun(self, getPrefs(self).getBoolean("st_chargetorun", false));
                        setDndToClose(self, getPrefs(self).getBoolean("st_dndtoclose", false));
                        setFullscreenOnly(self, getPrefs(self).getBoolean("st_fullscreenOnly", false));
                        setIsFullBrightness(self, getPrefs(self).getBoolean("st_isFullBrightness", false));
                        setPortraitOnly(self, getPrefs(self).getBoolean("st_portraitOnly", false));
                        setDontFilterOngoing(self, getPrefs(self).getBoolean("st_dontFilterOngoing", false));
                        setFingerprintIcon(self, getPrefs(self).getBoolean("st_fingerprinticon", false));
                        setFingerIconDark(self, getPrefs(self).getBoolean("st_fingericondark", false));
                        setNotyReminder(self, getPrefs(self).getBoolean("st_notyReminder", true));
                        setReminderSound(self, getPrefs(self).getBoolean("st_isReminderSound", false));
                        setJustReminder(self, getPrefs(self).getBoolean("st_justReminder", false));
                        setNotyMixer(self, getPrefs(self).getBoolean("st_notyMixer", false));
                        setNotyPriority(self, getPrefs(self).getBoolean("st_notyPriority", false));
                        setSlideToClose(self, getPrefs(self).getBoolean("st_slidetoclose", true));
                        setFingerprintDialog(self, getPrefs(self).getBoolean("fingerprint_dialog", false));
                        setFingerprintFix(self, getPrefs(self).getBoolean("st_fingerprint_fix", false));
                        setDoubleTapToClose(self, getPrefs(self).getBoolean("st_doubletoclose", true));
                        setLongTapToClose(self, getPrefs(self).getBoolean("st_longtaptoclose", true));
                        setSleepEnabled(self, getPrefs(self).getBoolean("st_issleep", false));
                        setCloseToGuard(self, getPrefs(self).getBoolean("st_closeToGuard", false));
                        setBatteryRestrict(self, getPrefs(self).getBoolean("st_batteryResteict", false));
                        setPudsRestrict(self, getPrefs(self).getBoolean("st_pudsResteict", false));
                        setRingerRestrict(self, getPrefs(self).getBoolean("st_ringerResteict", false));
                        setSleepStart(self, getPrefs(self).getString("st_sleep_start", "23:00"));
                        setSleepEnd(self, getPrefs(self).getString("st_sleep_end", "10:00"));
                    }
                }
                return Boolean.TRUE;
            }
        }).timeout(30L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> activity.applyChanges(refresh));
    }

    /**
     * Only products containing the premium id set the flag and commit "p", and that happens on the
     * UI thread. Acknowledgement is sent for any unacknowledged purchase in state 1, whatever its
     * product.
     */
    public final void handlePurchase(Purchase purchase) {
        // 1: the purchase is completed
        if (purchase.getPurchaseState() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (purchase.getProducts().contains("premium_aoe_lite")) {
                        setPremium(SettingsActivity.this, true);
                        PrefsHelper.PrefsEditor editor = getPrefs(SettingsActivity.this).edit();
                        editor.putBoolean("p", true);
                        editor.commit();
                    }
                }
            });
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgeParams, billingResponseListener);
            }
        }
    }

    /**
     * True when the app's own package is among the enabled notification listener packages.
     */
    public final boolean isNotificationListenerEnabled(String className) {
        if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Scans the running services for the given class name. On newer platform versions
     * getRunningServices reports only this app's own services.
     */
    public final boolean isServiceRunning(String className) {
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        if (activityManager != null) {
            for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (list == null) {
            return;
        }
        for (Purchase purchase : list) {
            handlePurchase(purchase);
        }
    }

    /**
     * Asks the NotificationManager whether the named listener component in the hard-coded package
     * is granted access. This call exists only from API 27, which checkNotificationAccess
     * respects.
     */
    public final boolean isNotificationListenerAccessGranted(String className) {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        ComponentName name = new ComponentName("com.zenravia.aoelite", className);
        return notificationManager != null && notificationManager.isNotificationListenerAccessGranted(name);
    }

    // Returns true when the notification listener has access; otherwise shows the permission dialog unless silent
    public final boolean checkNotificationAccess(String message, boolean silent) {
        boolean listenerEnabled = isNotificationListenerEnabled("com.zenravia.aoelite.notifications.Nlil");
        boolean serviceRunning = isServiceRunning("com.zenravia.aoelite.notifications.Nlil");
        // From API 27 the enabled-package check or the granted check passes. Earlier versions
        // accept the enabled check or a running listener service instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            boolean accessGranted = isNotificationListenerAccessGranted("com.zenravia.aoelite.notifications.Nlil");
            if (listenerEnabled || accessGranted) {
                return true;
            }
        } else if (listenerEnabled || serviceRunning) {
            return true;
        }
        // The dialog is built on every failed check, but it is shown only when silent is false and
        // the activity is not finishing. message becomes the dialog's source, so "notifications"
        // lets cancel uncheck the notifications switch.
        Dialog dialog = buildAdminDialog(message);
        if (!silent && !isFinishing() && !dialog.isShowing()) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    try {
                        Window window = ((AlertDialog) dialogInterface).getWindow();
                        View decorView = window.getDecorView();
                        decorView.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.border_one_card));
                        decorView.setPadding(0, 0, 0, 0);
                        decorView.setMinimumWidth(getScreenWidth(SettingsActivity.this));
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.gravity = Gravity.BOTTOM;
                        window.setAttributes(attributes);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    } catch (Exception ignored) {
                        // styling is optional; the dialog still shows without it
                    }
                }
            });
            dialog.show();
        }
        return false;
    }

    public AOESeekBar thirdLockedSeekBar;


    public AOESeekBar firstLockedSeekBar;

    public AOESeekBar fourthLockedSeekBar;




    public boolean k_put;

    public boolean chk_kk;

    public boolean alert_put;


    public boolean o_put;





    public boolean ambient_key;





    public RadioButton radioTextSize2;



    public CheckBox chk_cshow;

    public AOESeekBar fifthLockedSeekBar;

    public AOESeekBar secondLockedSeekBar;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful purchase turns on premium for this instance. Clearing changedKeys unlocks
        // every key at once, and "p" is written so later screens read it in onCreate.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            isPremium = true;
            changedKeys.clear();
            this.preferences.edit().putBoolean("p", true).apply();
            // Remove the lock icons from premium controls
            if (chk_kk || o_put || alert_put || k_put) {
                this.radioColorRed.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                this.radioColorBlue.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                this.radioTextSize2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                this.checkBoxVisibilityB.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                this.firstLockedSeekBar.setThumb(null);
                this.secondLockedSeekBar.setThumb(null);
                this.thirdLockedSeekBar.setThumb(null);
                this.fourthLockedSeekBar.setThumb(null);
                this.fifthLockedSeekBar.setThumb(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The unsaved notice and toast do not stop the back press. It still closes or shakes a
        // step below.
        if (!changesSaved) {
            statusText.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), HtmlCompat.fromHtml("<font color='#dd7070' ><b>" + getString(R.string.not_saved) + "</b></font>", HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
        }
        // Outside setup, back returns RESULT_OK and finishes. In setup it shakes step1 until that
        // step is done, then step2, and closes once both are done.
        if (!initialSetupMode) {
            closeWithResult();
        } else if (!primaryShaken) {
            // The shake moves the button along x through 25, -25, 15 and 6 pixel swings back to 0
            // over one second.
            ObjectAnimator.ofFloat(step1Button, "translationX", 0.0F, 25.0F, -25.0F, 25.0F, -25.0F, 15.0F, -15.0F, 6.0F, -6.0F, 0.0F).setDuration(1000).start();
        } else if (!secondaryShaken) {
            ObjectAnimator.ofFloat(step2Button, "translationX", 0.0F, 25.0F, -25.0F, 25.0F, -25.0F, 15.0F, -15.0F, 6.0F, -6.0F, 0.0F).setDuration(1000).start();
        } else if (primaryShaken && secondaryShaken) {
            closeWithResult();
        } else {
            findViewById(R.id.quick_preview).setVisibility(View.GONE);
            LinearLayout lLayout = findViewById(R.id.setting_content);
            View cat_head = lLayout.findViewWithTag("corners_head");
            cat_head.setVisibility(View.GONE);
            cat_head = lLayout.findViewWithTag("notch_head");
            cat_head.setVisibility(View.GONE);
            cat_head = lLayout.findViewWithTag("corners_card");
            cat_head.setVisibility(View.GONE);
            cat_head = lLayout.findViewWithTag("notch_card");
            cat_head.setVisibility(View.GONE);
            this.initialStepsPanel.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            int phoneHeight = getResources().getDisplayMetrics().heightPixels;
            float height = (phoneHeight / 100 * 39) + 30;
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.appBar.getLayoutParams();
            layoutParams.height = (int) height;
            this.appBar.setLayoutParams(layoutParams);
            this.appBar.setExpanded(true, false);
        }
    }


    public AOESeekBar notchLeftSeekBar;
    /**
     * Raised by the dozeModeOffRadio branch. The next focus gain clears it and resyncs the doze
     * radios from AppList.
     */
    public boolean serviceCheckPending;
    /**
     * Set when the notification listener box is unchecked, just before its settings page opens.
     */
    public boolean isNotyPriority;
    public int cutoutWidth;
    public int cutoutHeight;
    // the currently selected radio of the numbered value group
    public boolean localWork;
    public RadioButton glareRadio;
    public boolean localEasy;
    public CheckBox systemCheckBox;
    public CheckBox ringerRestrictCheckBox;

    @Override
    public void onCheckedChanged(final CompoundButton button, boolean onoff) {
        // Every view wired to this listener must carry a tag. A missing tag throws
        // NullPointerException here, before listening is even tested.
        final String pKey = button.getTag().toString();
        // Both the on branch and the off branch require listening. Checks made by
        // updateAllControls and the update methods therefore fall through without storing
        // anything.
        if (onoff && listening) {
            Object pVal = null;
            // true when the branch already stored its value or stores nothing
            boolean handled = false;
            // true when the value is stored through onRunOptionChanged instead of saveSetting
            boolean runSetItem = false;
            if (button == checkBoxListenerSettings) {
                // The box itself is not stored. checkNotificationAccess shows the access dialog
                // when access is missing, and updateAllControls later sets the box from the real
                // state.
                checkNotificationAccess("", false);
                handled = true;
            } else if (button == grantLockCheckBox) {
                handled = true;
            } else if (button == overlayCheckBox) {
                requestOverlayPermission(false);
                handled = true;
            } else if (button == checkBoxPostNotifications) {
                // The permission is requested only if not already granted, with request code
                // NotificationPermission. READ_PHONE_STATE below uses code 1.
                if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, NotificationPermission);
                }
                handled = true;
            } else if (button == checkBoxReadPhone) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 1);
                }
                handled = true;
            } else if (button == systemCheckBox) {
                handled = true;
            } else if (button == notificationsSwitch) {
                // The service switch stores "notifications" through onRunOptionChanged right away,
                // so it is marked handled rather than using the shared save step.
                onRunOptionChanged(pKey, "notifications", true);
                appsColorsButton.setVisibility(View.VISIBLE);
                runNotiCard.setVisibility(View.VISIBLE);
                lightingCancelingText.setVisibility(View.VISIBLE);
                multiNotyGroup.setVisibility(View.VISIBLE);
                multiNotyText.setVisibility(View.VISIBLE);
                lightingCancelingGroup.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notyReminderCheckBox.setVisibility(View.VISIBLE);
                    reminderLightingTimeSeekBar.setVisibility(View.VISIBLE);
                    reminderSeekBar.setVisibility(View.VISIBLE);
                    reminderLimitText.setVisibility(View.VISIBLE);
                    reminderLimitSeekBar.setVisibility(View.VISIBLE);
                    checkBoxVisibilityB.setVisibility(View.VISIBLE);
                    chooseReminderSoundText.setVisibility(View.VISIBLE);
                    justReminderCheckBox.setVisibility(View.VISIBLE);
                }
                // Passing "notifications" as the source lets the dialog's cancel button uncheck
                // this switch again.
                checkNotificationAccess("notifications", false);
                handled = true;
            } else if (button == notifyOnRadio) {
                lightingCancelingText.setVisibility(View.GONE);
                multiNotyGroup.setVisibility(View.GONE);
                multiNotyText.setVisibility(View.GONE);
                lightingCancelingGroup.setVisibility(View.GONE);
                notyReminderCheckBox.setVisibility(View.GONE);
                reminderLightingTimeSeekBar.setVisibility(View.GONE);
                reminderSeekBar.setVisibility(View.GONE);
                reminderLimitText.setVisibility(View.GONE);
                reminderLimitSeekBar.setVisibility(View.GONE);
                checkBoxVisibilityB.setVisibility(View.GONE);
                justReminderCheckBox.setVisibility(View.GONE);
                chooseReminderSoundText.setVisibility(View.GONE);
                // The "on" mode hides the cancel, multi-notification and reminder rows and is
                // stored directly under the radio's tag.
                saveSetting(pKey, "on");
                handled = true;
            } else if (button == notifyOffRadio) {
                // A locked mode first resets the radios to the stored values through
                // updateAllControls, with listening off so that reset stores nothing, then
                // remembers the key and opens the purchase screen.
                if(!isPremium && changedKeys.contains("run_notifications_off")) {
                    updateAllControls();
                    currentKey = "run_notifications_off";
                    openPurchaseScreen(false, false);
                    return;
                }
                lightingCancelingText.setVisibility(View.VISIBLE);
                multiNotyGroup.setVisibility(View.VISIBLE);
                multiNotyText.setVisibility(View.VISIBLE);
                lightingCancelingGroup.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notyReminderCheckBox.setVisibility(View.VISIBLE);
                    reminderLightingTimeSeekBar.setVisibility(View.VISIBLE);
                    reminderSeekBar.setVisibility(View.VISIBLE);
                    reminderLimitText.setVisibility(View.VISIBLE);
                    reminderLimitSeekBar.setVisibility(View.VISIBLE);
                    checkBoxVisibilityB.setVisibility(View.VISIBLE);
                    chooseReminderSoundText.setVisibility(View.VISIBLE);
                    justReminderCheckBox.setVisibility(View.VISIBLE);
                }
                // "off" is stored by the shared step at the end, while "both" below stores its
                // value directly; the stored result is the same.
                pVal = "off";
            } else if (button == notifyBothRadio) {
                if(!isPremium && changedKeys.contains("run_notifications_both")) {
                    updateAllControls();
                    currentKey = "run_notifications_both";
                    openPurchaseScreen(false, false);
                    return;
                }
                lightingCancelingText.setVisibility(View.VISIBLE);
                multiNotyGroup.setVisibility(View.VISIBLE);
                multiNotyText.setVisibility(View.VISIBLE);
                lightingCancelingGroup.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notyReminderCheckBox.setVisibility(View.VISIBLE);
                    reminderLightingTimeSeekBar.setVisibility(View.VISIBLE);
                    reminderSeekBar.setVisibility(View.VISIBLE);
                    reminderLimitText.setVisibility(View.VISIBLE);
                    reminderLimitSeekBar.setVisibility(View.VISIBLE);
                    checkBoxVisibilityB.setVisibility(View.VISIBLE);
                    chooseReminderSoundText.setVisibility(View.VISIBLE);
                    justReminderCheckBox.setVisibility(View.VISIBLE);
                }
                saveSetting(pKey, "both");
                handled = true;
            } else if (button == chargeSwitch) {
                runChargeCard.setVisibility(View.VISIBLE);
                // The isChecked guard matters because setChecked(false) re-enters this listener
                // with onoff false while listening is still true. The off branch for
                // chargeToCloseCheckBox then saves false under its own key. Unchecking here therefore
                // also clears the stored value.
                if (chargeToCloseCheckBox.isChecked()) chargeToCloseCheckBox.setChecked(false);
                chargeToCloseCheckBox.setEnabled(false);
                chargeToCloseCheckBox.setTextColor(Color.GRAY);
                checkNotificationAccess("notifications", false);
                // "charge" reaches onRunOptionChanged through the shared step at the end, because
                // runSetItem is set.
                pVal = "charge";
                runSetItem = true;
            }
            else if (button == chargeOnRadio) pVal = "on";
            else if (button == chargeOffRadio) {
                // For non-premium users, charge modes other than on always go to the purchase
                // screen, whatever changedKeys holds. runChargeCard is made visible again before
                // leaving.
                if(!isPremium) {
                    updateAllControls();
                    runChargeCard.setVisibility(View.VISIBLE);
                    currentKey = pKey;
                    openPurchaseScreen(false, false);
                    return;
                }
                pVal = "off";
            } else if (button == chargeBothRadio) {
                if(!isPremium) {
                    updateAllControls();
                    runChargeCard.setVisibility(View.VISIBLE);
                    currentKey = pKey;
                    openPurchaseScreen(false, false);
                    return;
                }
                pVal = "both";
            }
            else if (button == chargeWirelessCheckBox) pVal = true;
            else if (button == chargeFullCheck) {
               pVal = true;
               chargeFullSeekBar.setVisibility(View.VISIBLE);
               chargeFullReminderCheckBox.setVisibility(View.VISIBLE);
               chargeCustomizeButton.setVisibility(View.GONE);
            } else if (button == chargeFullReminderCheckBox) pVal = true;
            else if (button == enableNotchCheckBox) {
                // The list is shifted down by cutoutWidth plus cutoutHeight. The full-brightness
                // overlay is reapplied with the notch shown.
                notchSettings.setVisibility(View.VISIBLE);
                applyTopMargin(cutoutWidth + cutoutHeight);
                pVal = true;
                setFullBrightness(false);
            } else if (button == fingerprintIconCheckBox) {
                fingerIconSettings.setVisibility(View.VISIBLE);
                pVal = true;
            } else if (button == batteryRestrictCheckBox) {
                batterySeekBarLayout.setVisibility(View.VISIBLE);
                pVal = true;
            } else if (button == pudsRestrictCheckBox) pVal = true;
            else if (button == ringerRestrictCheckBox) pVal = true;
            else if (button == edgeSwitch) pVal = true;
            else if (button == notyReminderCheckBox) pVal = true;
            else if (button == checkBoxVisibilityB) pVal = true;
            else if (button == justReminderCheckBox) pVal = true;
            else if (button == cancelUnlockedRadio) pVal = 0;
            else if (button == cancelClickedRadio) pVal = 1;
            else if (button == radioColorRed) pVal = true;
            else if (button == multiNotyLatestRadio) pVal = true;
            else if (button == radioColorBlue) pVal = true;
            else if (button == chargeToCloseCheckBox) {
                saveSetting(pKey, true);
                // chargeToCloseCheckBox and chargeToRunCheckBox exclude each other. Unchecking the
                // partner re-enters the listener, and the off branch saves false for the partner's
                // key.
                if (chargeToRunCheckBox.isChecked()) chargeToRunCheckBox.setChecked(false);
                handled = true;
            }
            else if (button == chargeToRunCheckBox) {
                saveSetting(pKey, true);
                if (chargeToCloseCheckBox.isChecked()) chargeToCloseCheckBox.setChecked(false);
                handled = true;
            }
            else if (button == dndToCloseCheckBox) pVal = true;

            else if (button == fingerIconDarkCheckBox) {
                saveSetting(pKey, true);
                // fingerIconDarkCheckBox and portraitOnlyCheckBox exclude each other in the same
                // way. The partner's stored value is cleared through the off branch when it is
                // unchecked here.
                if (portraitOnlyCheckBox.isChecked()) portraitOnlyCheckBox.setChecked(false);
                handled = true;
            }

            else if (button == autoDimCheckBox) {
                // The box stores true under its tag. updateAllControls shows it from the
                // fullBrightness field, loaded from "st_isFullBrightness".
                saveSetting(pKey, true);
                handled = true;
            }
            else if (button == portraitOnlyCheckBox) {
                saveSetting(pKey, true);
                if (fingerIconDarkCheckBox.isChecked()) fingerIconDarkCheckBox.setChecked(false);
                handled = true;
            }

            else if (button == dontFilterOngoingCheckBox) pVal = true;
            else if (button == slideToCloseCheckBox) pVal = true;
            else if (button == fingerprintFixCheckBox) pVal = true;
            else if (button == doubleTapToCloseCheckBox) pVal = true;
            else if (button == longTapToCloseCheckBox) pVal = true;
            else if (button == sleepTimeCheckBox) {
                pVal = true;
                scheduleLayout.setVisibility(View.VISIBLE);
            }
            else if (button == fullscreenOnlyCheckBox) pVal = true;
            else if (button == closeToGuardCheckBox) pVal = true;
            else if (button == wavesOnlyCheckBox) pVal = true;
            else if (button == shineRadio) {
                saveSetting(keyPrefix + pKey, "shine");
                // Choosing this effect forces lighting type 3. The re-entered sidesOnlyNotchRadio
                // branch saves 3 and checks enableNotchCheckBox. That branch in turn shows
                // notchSettings, applies the cutout margin and calls setFullBrightness(false). The
                // controls disabled below are re-enabled only by this radio's off branch.
                if(!sidesOnlyNotchRadio.isChecked()) sidesOnlyNotchRadio.setChecked(true);
                rainbowColorsRadio.setEnabled(false);
                wavesColorsRadio.setEnabled(false);
                thicknessSeekBar.setEnabled(false);
                lightingSpeedSeekBar.setEnabled(false);
                wavesOnlyCheckBox.setEnabled(false);
                colors2Radio.setEnabled(false);
                colors3Radio.setEnabled(false);
                handled = true;
            }
            else if (button == shineLedRadio) {
                saveSetting(keyPrefix + pKey, "shine_led");
                panelShineLed.setVisibility(View.VISIBLE);
                // shineLedRadio and sidesOnlyLedRadio check each other. The chain stops
                // on the second step because its partner is already checked, and setChecked on an
                // unchanged state does not notify.
                if(!sidesOnlyLedRadio.isChecked()) sidesOnlyLedRadio.setChecked(true);
                wavesColorsRadio.setEnabled(false);
                rainbowColorsRadio.setEnabled(false);
                thicknessSeekBar.setEnabled(true);
                lightingSpeedSeekBar.setEnabled(false);
                wavesOnlyCheckBox.setEnabled(false);
                colors2Radio.setEnabled(false);
                colors3Radio.setEnabled(false);
                handled = true;
            } else if (button == led0Radio) {
                // The radios in this numbered group are kept single-choice by hand. The previously
                // selected radio is unchecked first, and checkedLedRadio then points at the new
                // one. The stored value is the radio's index, from 0 to 13. None of these radios
                // has an off branch, so unchecking the old one saves nothing.
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led0Radio;
                // For example, choosing led3Radio while led0Radio is selected unchecks led0Radio,
                // with no save for it, then stores 3 under keyPrefix plus the tag.
                saveSetting(keyPrefix + pKey, 0);
                handled = true;
            } else if (button == led1Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led1Radio;
                saveSetting(keyPrefix + pKey, 1);
                handled = true;
            } else if (button == led2Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led2Radio;
                saveSetting(keyPrefix + pKey, 2);
                handled = true;
            } else if (button == led3Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led3Radio;
                saveSetting(keyPrefix + pKey, 3);
                handled = true;
            } else if (button == led4Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led4Radio;
                saveSetting(keyPrefix + pKey, 4);
                handled = true;
            } else if (button == led5Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led5Radio;
                saveSetting(keyPrefix + pKey, 5);
                handled = true;
            } else if (button == led6Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led6Radio;
                saveSetting(keyPrefix + pKey, 6);
                handled = true;
            } else if (button == led7Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led7Radio;
                saveSetting(keyPrefix + pKey, 7);
                handled = true;
            } else if (button == led8Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led8Radio;
                saveSetting(keyPrefix + pKey, 8);
                handled = true;
            } else if (button == led9Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led9Radio;
                saveSetting(keyPrefix + pKey, 9);
                handled = true;
            } else if (button == led10Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led10Radio;
                saveSetting(keyPrefix + pKey, 10);
                handled = true;
            } else if (button == led11Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led11Radio;
                saveSetting(keyPrefix + pKey, 11);
                handled = true;
            } else if (button == led12Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led12Radio;
                saveSetting(keyPrefix + pKey, 12);
                handled = true;
            } else if (button == led13Radio) {
                if (checkedLedRadio != null) checkedLedRadio.setChecked(false);
                checkedLedRadio = led13Radio;
                saveSetting(keyPrefix + pKey, 13);
                handled = true;
            } else if (button == tidesRadio) {
                // Each effect radio stores its effect name under keyPrefix plus the tag.
                // updateEffectControls reads the same names back.
                saveSetting(keyPrefix + pKey, "tides");
                handled = true;
            } else if (button == sparkleRadio) {
                saveSetting(keyPrefix + pKey, "sparkle");
                handled = true;
            } else if (button == stableRadio) {
                saveSetting(keyPrefix + pKey, "stable");
                handled = true;
            } else if (button == flickerRadio) {
                saveSetting(keyPrefix + pKey, "flicker");
                handled = true;
            } else if (button == wormRadio) {
                saveSetting(keyPrefix + pKey, "worm");
                handled = true;
            } else if (button == radioCelebrate) {
                saveSetting(keyPrefix + pKey, "celebrate");
                handled = true;
            } else if (button == expansionRadio) {
                saveSetting(keyPrefix + pKey, "expansion");
                // The expansion effect disables the dashed radio, and the glare effect below
                // disables the blur radio. The off branches enable them again.
                dashedEffectRadio.setEnabled(false);
                handled = true;
            } else if (button == glareRadio) {
                saveSetting(keyPrefix + pKey, "glare");
                blurEffectRadio.setEnabled(false);
                handled = true;
            } else if (button == pulseRadio) {
                saveSetting(keyPrefix + pKey, "pulse");
                handled = true;
            } else if (button == followRadio) {
                saveSetting(keyPrefix + pKey, "follow");
                handled = true;
            } else if (button == sidesOnlyOnRadio) {
                keyPrefix = "on_";
                // listening is off while the partner radio is checked, so the partner's branch
                // does not run. Both update methods turn listening off while they set radios and
                // leave it true, because they are given byUser true.
                listening = false;
                // sidesOnlyOnRadio pairs with typeOnRadio and typeOffRadio pairs with
                // sidesOnlyOffRadio. Checking either member of a pair leaves both members
                // checked.
                typeOnRadio.setChecked(true);
                // This order runs updateSideControls before updateEffectControls, so its type 3
                // check sees the previous effectType. typeOnRadio's branch calls them the other
                // way round.
                updateSideControls(true);
                updateEffectControls(true);
                listening = true;
                sidesOnlyGalaxyRadio.setVisibility(View.GONE);
                sidesOnlyStatusBarRadio.setVisibility(View.VISIBLE);
                // foregroundView may still be null here. The preview gets false for the "on_" set and
                // true for the empty prefix.
                if(foregroundView != null) foregroundView.setIsOnLockForPreview(false);
                // loadSettings reads the plain "st_" keys whatever the prefix. Only the two update
                // methods above follow "on_".
                loadSettings(false);
                handled = true;
            } else if (button == sidesOnlyOffRadio) {
                    // Switching back to the unprefixed key set. The flow is the same as
                    // sidesOnlyOnRadio: listening is off while the partner is checked, then the
                    // settings are reloaded.
                    keyPrefix = "";
                    listening = false;
                    typeOffRadio.setChecked(true);
                    updateSideControls(true);
                    updateEffectControls(true);
                    listening = true;
                    sidesOnlyGalaxyRadio.setVisibility(View.VISIBLE);
                    sidesOnlyStatusBarRadio.setVisibility(View.GONE);
                    if(foregroundView != null) foregroundView.setIsOnLockForPreview(true);
                    loadSettings(false);
                    handled = true;
            } else if (button == typeOnRadio) {
                keyPrefix = "on_";
                listening = false;
                sidesOnlyOnRadio.setChecked(true);
                updateEffectControls(true);
                updateSideControls(true);
                listening = true;
                sidesOnlyGalaxyRadio.setVisibility(View.GONE);
                sidesOnlyStatusBarRadio.setVisibility(View.VISIBLE);
                if(foregroundView != null) foregroundView.setIsOnLockForPreview(false);
                loadSettings(false);
                handled = true;
            } else if (button == typeOffRadio) {
                keyPrefix = "";
                listening = false;
                sidesOnlyOffRadio.setChecked(true);
                updateEffectControls(true);
                updateSideControls(true);
                listening = true;
                sidesOnlyGalaxyRadio.setVisibility(View.VISIBLE);
                sidesOnlyStatusBarRadio.setVisibility(View.GONE);
                if(foregroundView != null) foregroundView.setIsOnLockForPreview(true);
                loadSettings(false);
                handled = true;
            } else if (button == sidesOnlyAllRadio) {
                    saveSetting(keyPrefix + pKey, 0);
                    // The full screen effects are tied to lighting type 3 or the LED type. Picking
                    // any other lighting type moves the effect to followRadio, which
                    // stores "follow" through its own branch.
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == sidesOnlyGalaxyRadio) {
                    saveSetting(keyPrefix + pKey, 6);
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == sidesOnlyStatusBarRadio) {
                    saveSetting(keyPrefix + pKey, 7);
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == sidesOnlyVerRadio) {
                    saveSetting(keyPrefix + pKey, 1);
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == sidesOnlyHorRadio) {
                    saveSetting(keyPrefix + pKey, 2);
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == sidesOnlyNotchRadio) {
                    saveSetting(keyPrefix + pKey, 3);
                    // Type 3 needs enableNotchCheckBox on. Only shineLedRadio is moved to
                    // "follow" here, because shineRadio itself selects type 3.
                    if(!enableNotchCheckBox.isChecked()) enableNotchCheckBox.setChecked(true);
                    if(shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    handled = true;

                } else if (button == sidesOnlyLedRadio) {
                    // The LED type stores the same value as sidesOnlyNotchRadio. It differs only in
                    // the controls it shows and disables. expansionRadio and
                    // glareRadio stay disabled until this radio or sidesOnlyTextRadio is
                    // unchecked.
                    saveSetting(keyPrefix + pKey, 3);
                    if(!shineLedRadio.isChecked()) shineLedRadio.setChecked(true);
                    sidesOnlyLedSettings.setVisibility(View.VISIBLE);
                    expansionRadio.setEnabled(false);
                    glareRadio.setEnabled(false);
                    handled = true;
                } else if (button == sidesOnlyTextRadio) {
                    saveSetting(keyPrefix + pKey, 5);
                    sidesOnlyTextSettings.setVisibility(View.VISIBLE);
                    expansionRadio.setEnabled(false);
                    glareRadio.setEnabled(false);
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == sidesOnlyAppNameCheckBox) {
                    pVal = true;
                } else {



                // pVal stays null for the doze radios, so the shared step passes null to
                // saveSetting. Unless the tag is in sizeKeys or changedKeys, onSettingChanged
                // writes nothing for null but still reports success. That reloads the fields and
                // marks the screen unsaved.
                if (button == dozeModeOnRadio) {
                    PackageHelper.open(this, "com.zenravia.aoelite", true);
                } else if (button == dozeModeOffRadio) {
                    // serviceCheckPending is raised only for this option. dozeModeOnRadio opens the
                    // same package with the flag argument true.
                    serviceCheckPending = true;
                    PackageHelper.open(this, "com.zenravia.aoelite", false);
                }

                else if (button == powerButtonOnRadio) pVal = true;
                else if (button == powerButtonOffRadio) pVal = false;
                else if (button == autoNotchRadio) {
                    manualNotchSettings.setVisibility(View.GONE);
                    // Turning the notch off stores the notch info before pVal 0 is saved.
                    // manualNotchRadio stores 1 and shows the notch panel instead.
                    saveNotchInfo(true);
                    pVal = 0;
                } else if (button == manualNotchRadio) {
                    manualNotchSettings.setVisibility(View.VISIBLE);
                    pVal = 1;
                } else if (button == notchCenterRadio) {
                    // The position is committed directly under the plain "notch_position" key.
                    // "notchLeft" is in sizeKeys, so 0 is then stored under all four left offset
                    // names.
                    notchChanged = true;
                    preferences.edit().putInt("notch_position", 0).commit();
                    notchLeftSeekBarLayout.setVisibility(View.GONE);
                    panelNotchLeft.setVisibility(View.GONE);
                    saveSetting("notchLeft", 0);
                    handled = true;
                } else if (button == notchOthersRadio) {
                    //others
                    notchChanged = true;
                    // The top offset is reset to 0 under all four names before the type is staged,
                    // so "others" always starts at the top.
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchTop", 0);
                    editor.putInt("notchTop", 0);
                    editor.putFloat("st_notchTop_dp", convertPxToDp(0));
                    editor.putFloat("notchTop_dp", convertPxToDp(0));
                    editor.commit();
                    saveSetting("notchType", "others");
                    shineRadio.setVisibility(View.VISIBLE);
                    notchSideLayout.setVisibility(View.VISIBLE);
                    handled = true;
                } else if (button == notchORadio) {
                    notchChanged = true;
                    // When the cutout height is 0 or the top bar reads 0, the "o" type moves the
                    // notch down to 10 pixels and sets its width to cutoutWidth. setProgress does
                    // not call onStopTrackingTouch, so the editor writes these values instead.
                    if (cutoutHeight == 0 || notchTopSeekBar.getProgress() == 0) {
                        notchTopSeekBar.setProgress(10);
                        PrefsHelper.PrefsEditor editor = preferences.edit();
                        editor.putInt("st_notchTop", 10);
                        editor.putInt("notchTop", 10);
                        editor.putFloat("st_notchTop_dp", convertPxToDp(10));
                        editor.putFloat("notchTop_dp", convertPxToDp(10));
                        editor.putInt("notchwidth", cutoutWidth);
                        editor.putInt("st_notchwidth", cutoutWidth);
                        editor.putFloat("notchwidth_dp", convertPxToDp(cutoutWidth));
                        editor.putFloat("st_notchwidth_dp", convertPxToDp(cutoutWidth));
                        editor.putFloat("st_notchTop_dp", convertPxToDp(10));
                        editor.putFloat("notchTop_dp", convertPxToDp(10));
                        editor.commit();
                    }
                    saveSetting("notchType", "o");
                    shineRadio.setVisibility(View.VISIBLE);
                    notchWidthSeekBarLayout.setVisibility(View.GONE);
                    notchWidthSettings.setVisibility(View.GONE);
                    notchSideLayout.setVisibility(View.VISIBLE);
                    handled = true;
                } else if (button == ooRadio) {
                    //OO
                    notchChanged = true;
                    if (cutoutHeight == 0 || notchTopSeekBar.getProgress() == 0) {
                        notchTopSeekBar.setProgress(10);
                        PrefsHelper.PrefsEditor editor = preferences.edit();
                        editor.putInt("st_notchTop", 10);
                        editor.putInt("notchTop", 10);
                        editor.putFloat("st_notchTop_dp", convertPxToDp(10));
                        editor.putFloat("notchTop_dp", convertPxToDp(10));
                        editor.commit();
                    }
                    saveSetting("notchType", "oo");
                    shineRadio.setVisibility(View.VISIBLE);
                    notchWidthSeekBarLayout.setVisibility(View.VISIBLE);
                    notchWidthSettings.setVisibility(View.VISIBLE);
                    notchSideLayout.setVisibility(View.VISIBLE);
                    handled = true;
                } else if (button == notchVNarrowRadio) {
                    //vn
                    notchChanged = true;
                    // The top bar and all four stored top values are reset to 0 before the type is
                    // staged.
                    notchTopSeekBar.setProgress(0);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchTop", 0);
                    editor.putInt("notchTop", 0);
                    editor.putFloat("st_notchTop_dp", 0.0f);
                    editor.putFloat("notchTop_dp", 0.0f);
                    editor.commit();
                    saveSetting("notchType", "vn");
                    // Checking notchCenterRadio re-enters the listener. Its branch commits
                    // notch_position 0 and saves notchLeft 0, so these notch types always start
                    // from the left position reset.
                    notchCenterRadio.setChecked(true);
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    notchSideLayout.setVisibility(View.GONE);
                    handled = true;
                } else if (button == notchVWideRadio) {
                    //vw
                    notchChanged = true;
                    notchTopSeekBar.setProgress(0);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchTop", 0);
                    editor.putInt("notchTop", 0);
                    editor.putFloat("st_notchTop_dp", 0.0f);
                    editor.putFloat("notchTop_dp", 0.0f);
                    editor.commit();
                    saveSetting("notchType", "vw");
                    notchCenterRadio.setChecked(true);
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    notchSideLayout.setVisibility(View.GONE);
                    handled = true;
                } else if (button == notchStyleRadio) {
                    //U
                    notchRadiusLayout.setVisibility(View.VISIBLE);
                    notchChanged = true;
                    notchTopSeekBar.setProgress(0);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchTop", 0);
                    editor.putInt("notchTop", 0);
                    editor.putFloat("st_notchTop_dp", 0.0f);
                    editor.putFloat("notchTop_dp", 0.0f);
                    editor.commit();
                    saveSetting("notchType", "u");
                    notchCenterRadio.setChecked(true);
                    if (shineRadio.isChecked() || shineLedRadio.isChecked()) {
                        followRadio.setChecked(true);
                    }
                    notchSideLayout.setVisibility(View.GONE);
                    handled = true;
                } else if (button == notchRightRadio) {
                    notchChanged = true;
                    // Choosing a side shows the left offset controls and resets the offset to 100
                    // pixels. The position is committed directly and also staged under
                    // "st_notch_position".
                    notchLeftSeekBarLayout.setVisibility(View.VISIBLE);
                    panelNotchLeft.setVisibility(View.VISIBLE);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    // The left offset defaults to 100 px converted to dp. notchRightRadio stores
                    // notch_position 2 and notchLeftRadio stores 1, against 0 for notchCenterRadio.
                    editor.putInt("st_notchLeft", 100);
                    editor.putFloat("st_notchLeft_dp", convertPxToDp(100));
                    editor.putInt("notchLeft", 100);
                    editor.putFloat("notchLeft_dp", convertPxToDp(100));
                    editor.putInt("notch_position", 2);
                    editor.commit();
                    saveSetting("notch_position", 2);
                    handled = true;
                } else if (button == notchLeftRadio) {
                    notchChanged = true;
                    notchLeftSeekBarLayout.setVisibility(View.VISIBLE);
                    panelNotchLeft.setVisibility(View.VISIBLE);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchLeft", 100);
                    editor.putFloat("st_notchLeft_dp", convertPxToDp(100));
                    editor.putInt("notchLeft", 100);
                    editor.putFloat("notchLeft_dp", convertPxToDp(100));
                    editor.putInt("notch_position", 1);
                    editor.commit();
                    saveSetting("notch_position", 1);
                    handled = true;
                } else if (button == continuousModeRadio) {
                    // Mode radios store 0 or 1 under their own tags. Restart shares 1 with
                    // intermittent, and reverse stores 2.
                    pVal = 0;
                } else if (button == intermittentModeRadio || button == restartRepeatRadio) {
                    pVal = 1;
                } else if (button == reverseRepeatRadio) {
                    pVal = 2;
                } else if (button == normalEffectRadio) {
                    pVal = 0;
                } else if (button == blurEffectRadio) pVal = 1;
                else if (button == dashedEffectRadio) pVal = 2;
                else if (button == cornersCurvedRadio) {
                    // The corner radios store the radii that updateAllControls maps back: 32
                    // curved, 20 semi, 0 regular and -1 manual.
                    notchChanged = true;
                    pVal = 32;
                } else if (button == cornersSimiRadio) {
                    notchChanged = true;
                    pVal = 20;
                } else if (button == cornersRegularRadio) {
                    notchChanged = true;
                    pVal = 0;
                } else if (button == cornersManualRadio) {
                    notchChanged = true;
                    // Only the value -1 shows cornerSettingsPanel. The off branch hides it again.
                    pVal = -1;
                    cornerSettingsPanel.setVisibility(View.VISIBLE);
                } else if (button == rainbowColorsRadio) {
                    // Rainbow stores colorNum 5, hides the colour boxes and enables the speed bar
                    // again.
                    lightingSpeedSeekBar.setEnabled(true);
                    pVal = 5;
                    chooseColorText.setVisibility(View.GONE);
                    colorBox1.setVisibility(View.GONE);
                    colorBox2.setVisibility(View.GONE);
                    colorBox3.setVisibility(View.GONE);
                } else if (button == wavesColorsRadio) {
                    chooseColorText.setVisibility(View.GONE);
                    colorBox1.setVisibility(View.GONE);
                    colorBox2.setVisibility(View.GONE);
                    colorBox3.setVisibility(View.GONE);
                    // wavesOnlyCheckBox stays hidden only while this mode is checked. The off branch
                    // shows it again.
                    wavesOnlyCheckBox.setVisibility(View.GONE);
                    pVal = 0;
                } else if (button == colors1Radio) {
                    // The colour count radios store 1, 2 or 3 and show the same number of colour
                    // boxes, so colors2Radio shows boxes 1 and 2.
                    chooseColorText.setVisibility(View.VISIBLE);
                    colorBox1.setVisibility(View.VISIBLE);
                    colorBox2.setVisibility(View.GONE);
                    colorBox3.setVisibility(View.GONE);
                    pVal = 1;
                } else if (button == colors2Radio) {
                    pVal = 2;
                    chooseColorText.setVisibility(View.VISIBLE);
                    colorBox1.setVisibility(View.VISIBLE);
                    colorBox2.setVisibility(View.VISIBLE);
                    colorBox3.setVisibility(View.GONE);
                } else if (button == colors3Radio) {
                    pVal = 3;
                    chooseColorText.setVisibility(View.VISIBLE);
                    colorBox1.setVisibility(View.VISIBLE);
                    colorBox2.setVisibility(View.VISIBLE);
                    colorBox3.setVisibility(View.VISIBLE);
                }
                }

            // This is the shared persistence step for every branch that set pVal and did not mark
            // itself handled. runSetItem sends the value through onRunOptionChanged instead of
            // saveSetting. Only the charge switch takes that route.
            if (!handled) {
                    if(!runSetItem) saveSetting(pKey, pVal);
                    else onRunOptionChanged(pKey, pVal, true);

            }
        } else if (!onoff && listening){
                if (button == expansionRadio) {
                    dashedEffectRadio.setEnabled(true);
                } else if (button == glareRadio) {
                    blurEffectRadio.setEnabled(true);
                } else if (button == notchORadio) {
                    // This shows again the rows that notchORadio hid.
                    notchWidthSeekBarLayout.setVisibility(View.VISIBLE);
                    notchWidthSettings.setVisibility(View.VISIBLE);
                } else if (button == sidesOnlyLedRadio) {
                    sidesOnlyLedSettings.setVisibility(View.GONE);
                    expansionRadio.setEnabled(true);
                    glareRadio.setEnabled(true);
                } else if (button == sidesOnlyTextRadio) {
                    expansionRadio.setEnabled(true);
                    glareRadio.setEnabled(true);
                    sidesOnlyTextSettings.setVisibility(View.GONE);
                } else if (button == sidesOnlyAppNameCheckBox) {
                    // sidesOnlyAppNameCheckBox is the only box whose true value goes through the
                    // shared step and whose false value is saved here.
                    saveSetting(pKey, false);
                }
                else if (button == shineLedRadio) {
                    rainbowColorsRadio.setEnabled(true);
                    wavesColorsRadio.setEnabled(true);
                    thicknessSeekBar.setEnabled(true);
                    lightingSpeedSeekBar.setEnabled(true);
                    wavesOnlyCheckBox.setEnabled(true);
                    colors2Radio.setEnabled(true);
                    colors3Radio.setEnabled(true);
                    panelShineLed.setVisibility(View.GONE);
                }

                else if (button == grantLockCheckBox) {
                    // nothing to undo when unchecked
                } else if (button == overlayCheckBox) {
                    // Unchecking the overlay box opens the overlay settings even though the
                    // permission is granted, because force is true.
                    requestOverlayPermission(true);
                } else if (button == notificationsSwitch) {
                    // Only runNotiCard is hidden. The notification rows shown when the switch
                    // was turned on keep their visibility.
                    onRunOptionChanged(pKey, "notifications", false);
                    runNotiCard.setVisibility(View.GONE);
                } else if (button == chargeSwitch) {
                    // The charge option is removed from the run string through onRunOptionChanged.
                    onRunOptionChanged(pKey, "charge", false);
                    // This undoes the lock on chargeToCloseCheckBox. The box stays unchecked.
                    chargeToCloseCheckBox.setEnabled(true);
                    chargeToCloseCheckBox.setTextColor(Color.WHITE);
                }

                else if (button == chargeWirelessCheckBox) saveSetting(pKey, false);
                else if (button == notchStyleRadio) notchRadiusLayout.setVisibility(View.GONE);
                else if (button == chargeFullCheck) {
                    saveSetting(pKey, false);
                    chargeFullSeekBar.setVisibility(View.GONE);
                    chargeFullReminderCheckBox.setVisibility(View.GONE);
                    chargeCustomizeButton.setVisibility(View.VISIBLE);
                } else if (button == chargeFullReminderCheckBox) saveSetting(pKey, false);
                else if (button == enableNotchCheckBox) {
                    // Turning the notch off returns the list to defaultMargin and stores false.
                    // The full-brightness overlay is then removed with disable true.
                    applyTopMargin(defaultMargin);
                    saveSetting(pKey, false);
                    notchSettings.setVisibility(View.GONE);
                    setFullBrightness(true);
                } else if (button == edgeSwitch) {
                    saveSetting(pKey, false);
                    applyTopMargin(defaultMargin);
                } else if (button == notchCenterRadio) {
                    // Leaving center stores the left offset the bar currently shows and reveals
                    // its controls.
                    int leftProgress = manualNotchLeftSeekBar.getProgress();
                    notchLeftSeekBarLayout.setVisibility(View.VISIBLE);
                    panelNotchLeft.setVisibility(View.VISIBLE);
                    saveSetting("notchLeft", leftProgress);
                } else if (button == notyReminderCheckBox) saveSetting(pKey, false);
                else if (button == radioColorRed) saveSetting(pKey, false);
                else if (button == multiNotyLatestRadio) saveSetting(pKey, false);
                else if (button == radioColorBlue) saveSetting(pKey, false);
                else if (button == checkBoxVisibilityB) saveSetting(pKey, false);
                else if (button == justReminderCheckBox) saveSetting(pKey, false);
                else if (button == chargeToCloseCheckBox) saveSetting(pKey, false);
                else if (button == chargeToRunCheckBox) saveSetting(pKey, false);
                else if (button == dndToCloseCheckBox) saveSetting(pKey, false);
                else if (button == fingerIconDarkCheckBox) saveSetting(pKey, false);
                else if (button == autoDimCheckBox) saveSetting(pKey, false);
                else if (button == portraitOnlyCheckBox) saveSetting(pKey, false);
                else if (button == dontFilterOngoingCheckBox) saveSetting(pKey, false);
                else if (button == slideToCloseCheckBox) saveSetting(pKey, false);
                else if (button == fingerprintFixCheckBox) saveSetting(pKey, false);
                else if (button == doubleTapToCloseCheckBox) saveSetting(pKey, false);
                else if (button == longTapToCloseCheckBox) saveSetting(pKey, false);
                else if (button == sleepTimeCheckBox) {
                    saveSetting(pKey, false);
                    scheduleLayout.setVisibility(View.GONE);
                } else if (button == fullscreenOnlyCheckBox) saveSetting(pKey, false);
                else if (button == closeToGuardCheckBox) saveSetting(pKey, false);
                else if (button == wavesOnlyCheckBox) saveSetting(pKey, false);
                else if (button == fingerprintIconCheckBox) {
                    fingerIconSettings.setVisibility(View.GONE);
                    saveSetting(pKey, false);
                } else if (button == batteryRestrictCheckBox) {
                    batterySeekBarLayout.setVisibility(View.GONE);
                    saveSetting(pKey, false);
                }
                else if (button == pudsRestrictCheckBox) saveSetting(pKey, false);
                else if (button == ringerRestrictCheckBox) saveSetting(pKey, false);
                else if (button == cornersManualRadio) cornerSettingsPanel.setVisibility(View.GONE);
                else if (button == wavesColorsRadio) wavesOnlyCheckBox.setVisibility(View.VISIBLE);
                else if (button == shineRadio) {
                    wavesColorsRadio.setEnabled(true);
                    rainbowColorsRadio.setEnabled(true);
                    thicknessSeekBar.setEnabled(true);
                    lightingSpeedSeekBar.setEnabled(true);
                    wavesOnlyCheckBox.setEnabled(true);
                    colors2Radio.setEnabled(true);
                    colors3Radio.setEnabled(true);
                } else if (button == checkBoxListenerSettings) {
                    // Unchecking the listener box opens the listener settings directly. A missing
                    // settings screen is ignored.
                    try {
                        isNotyPriority = true;
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    } catch(Exception e) {
                        // settings screen not available
                    }
                }
        }
    }






    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.done) {
            saveSettings(false, true);
        }

        else if (id == R.id.step1) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();

            // A height of 3 pixels leaves the app bar almost hidden while the step sections are
            // shown. onBackPressed and saveSettings restore 39 percent of the screen height plus
            // 30.
            params.height = 3;

            appBar.setLayoutParams(params);
            appBar.setExpanded(false, false);
            findViewById(R.id.quick_preview).setVisibility(View.VISIBLE);
            LinearLayout theLayout = findViewById(R.id.setting_content);

            theLayout
                    .findViewWithTag("corners_head")
                    .setVisibility(View.VISIBLE);
            theLayout
                    .findViewWithTag("notch_head")
                    .setVisibility(View.VISIBLE);
            theLayout
                    .findViewWithTag("corners_card")
                    .setVisibility(View.VISIBLE);
            theLayout
                    .findViewWithTag("notch_card")
                    .setVisibility(View.VISIBLE);

            initialStepsPanel.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);

            step1Button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_green,0,0,0);

            // The step flags are stored in the default SharedPreferences, apart from the
            // PrefsHelper values, and onResume reads them back.
            primaryShaken=true;

            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("step1clicked", true)
                    .apply();
        } else if (id == R.id.step2) {
            if (primaryShaken) {

                step2Button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_green,0,0,0);
                secondaryShaken = true;
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean("step2clicked", true)
                        .apply();

                // Step 2 starts Ac with the "initialSetup" extra. On return, onResume sets the
                // check mark from the stored flag.
                Intent intent = new Intent(SettingsActivity.this, Ac.class);
                intent.putExtra("initialSetup", true);
                startActivity(intent);

            } else {
                // Shake the previous step to show it has to be done first
                ObjectAnimator oa = ObjectAnimator.ofFloat(step1Button, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
                oa.setDuration(1000);
                oa.start();
            }
        } else if (id == R.id.step3) {
            if (secondaryShaken) {
                // "initialsetup_seen" goes into the PrefsHelper preferences. This screen then
                // opens the permission screen and finishes.
                preferences.edit().putBoolean("initialsetup_seen",true).apply();
                step3Button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_green,0,0,0 );
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("cat", "cat_permission");
                startActivity(intent);

                finish();
            } else {
                // Shake the previous step to show it has to be done first
                ObjectAnimator oa = ObjectAnimator.ofFloat(step2Button, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
                oa.setDuration(1000);
                oa.start();
            }
        } else if (id == R.id.preview_notch || id == R.id.preview_corners) {
            toggleBackgroundColor();
        } else if (id == R.id.appps_colors) {
            startActivity(new Intent(this, Ac.class));
        } else if (id == R.id.choose_color1) {
            // Each box opens the picker with its current colour string, so color1 to color3 must
            // already be loaded.
            showColorPicker(1, color1);
        } else if (id == R.id.choose_color2) {
            showColorPicker(2, color2);
        } else if (id == R.id.choose_color3) {
            showColorPicker(3, color3);
        } else if (id == R.id.sleep_start_btn) {
            showTimePicker(true);
        } else if (id == R.id.sleep_end_btn) {
            showTimePicker(false);
        }else if (id ==  R.id.choose_reminder_sound){
            // Sv is started with the "picker" and "prefex" extras, set to "1" and "reminder".
            Intent i = new Intent(this, Sv.class);
            i.putExtra("picker","1");
            i.putExtra("prefex" ,"reminder");
            startActivity(i);
        }

    }


  /**
   * Request code shared by the two POST_NOTIFICATIONS requests in onCheckedChanged and
   * onWindowFocusChanged.
   */
  private static final int NotificationPermission = 4532;

  public AOESeekBar lengthSeekBar;
  public AOESeekBar positionSeekBar;
  public int positionOffset;
  public LinearLayout optionsLayout;
  public boolean dimBrightness;
  public RadioButton reverseRadio;
  public NegativeSeekBar offsetSeekBar;
  public int positionMax;
  public TextView infoText;
  public TextView summaryText;
  public boolean effectSettingsChanged;
  public CheckBox notificationCheckBox;
  /**
   * Set by applyChanges. Until then onStopTrackingTouch stores nothing.
   */
  public boolean settingsLoaded;
  public boolean initialized;
  public int positionMode;
  public AOESeekBar widthSeekBar;
  public CheckBox chargingCheckBox;
  public AOESeekBar speedSeekBar;
  public CheckBox batteryCheckBox;
  public CheckBox screenOffCheckBox;
  /**
   * Created in onCreate. onDestroy calls isReady on it, so onCreate must have reached the builder.
   */
  public BillingClient billingClient;
  public CheckBox repeatCheckBox;


  @Override
  public void onStart() {
    super.onStart();
    if (permissionCategory && dimBrightness) {
      dimBrightness = false;
    }
    loadSettings(true);
  }

  @Override
  public void onStop() {
    if (foregroundView != null) {
      foregroundView.releaseResources();
    }

    if (findViewById(R.id.foreground_setting) != null) {
      ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_setting).getParent();
      if (parent != null) parent.removeView(findViewById(R.id.foreground_setting));
    }
    super.onStop();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // The seek bar's tag is the key, so every bar wired to this listener needs one.
    if (settingsLoaded) {
      String key = seekBar.getTag().toString();
      Integer progress = seekBar.getProgress();
      if (seekBar == widthSeekBar
          || seekBar == speedSeekBar
          || seekBar == offsetSeekBar
          || seekBar == positionSeekBar
          || seekBar == lengthSeekBar) {
        effectSettingsChanged = true;
      }
      // The position value is stored mirrored when the reverse option is checked
      saveSetting(
          key,
          seekBar == positionSeekBar && positionMode != 0 && seekBar.getProgress() != 0
              ? Integer.valueOf(
                  reverseRadio.isChecked()
                      ? positionMax - seekBar.getProgress() - positionOffset
                      : seekBar.getProgress())
              : progress);

      // The reminder text pairs the new progress with the other stored value, so dragging the time
      // bar to 20 with a lighting time of 8 formats noty_reminder with 8 and 20.
      if (seekBar == reminderSeekBar) {
        String text =
            getString(
                R.string.noty_reminder,
                Integer.valueOf(reminderLightingTimeValue),
                Integer.valueOf(seekBar.getProgress()));
        notyReminderCheckBox.setText(text);
      } else if (seekBar == reminderLightingTimeSeekBar) {
        String text =
            getString(
                R.string.noty_reminder,
                Integer.valueOf(seekBar.getProgress()),
                Integer.valueOf(reminderTimeValue));
        notyReminderCheckBox.setText(text);
      } else if (seekBar == reminderLimitSeekBar) {
        String text =
            new StringBuilder()
                .append(getString(R.string.noty_reminder_limit))
                .append(" ")
                .append(
                    seekBar.getProgress() == 0
                        ? getString(R.string.emoji_always)
                        : Integer.valueOf(seekBar.getProgress()))
                .toString();
        reminderLimitText.setText(text);
      } else if (seekBar == chargeFullSeekBar) {
        String text = getString(R.string.run_charge_full, Integer.valueOf(seekBar.getProgress()));
        chargeFullCheck.setText(text);
      }
    }
  }

  /**
   * The tag names a seek bar id followed by "_A" for plus or "_M" for minus. A tag with neither
   * suffix counts as minus. replace removes every occurrence of the suffix text, not only the last
   * one.
   */
  public void seekbarAdjust(View v) {
    String buttonTag = v.getTag().toString();
    AOESeekBar seekbar;
    boolean positive = false;
    if (buttonTag.endsWith("_A")) {
      // Plus mode
      positive = true;
      buttonTag = buttonTag.replace("_A", "");

    } else if (buttonTag.endsWith("_M")) {
      // Minus mode
      buttonTag = buttonTag.replace("_M", "");

    }
    // getIdentifier returns 0 for an unknown name, and findViewById(0) then yields null. So the
    // tag must name an existing seek bar id.
    int seekbarId =
        getResources()
            .getIdentifier(
                buttonTag,
                "id",
                getPackageName()); // Get id and find that seekbar base on tag of the clicked button
    seekbar = findViewById(seekbarId);
    int newProgress = seekbar.getProgress();
    if (positive) {
      // setProgress clamps to the bar's range. The step is then stored through onStopTrackingTouch
      // as if the user had let go.
      seekbar.setProgress(newProgress + 1);
    } else {
      seekbar.setProgress(newProgress - 1);
    }
    this.onStopTrackingTouch(seekbar);
  }

  public void quickPreview(View v) {

    // Without premium the purchase screen opens instead. With premium, lightingReset is set and Ma
    // starts with the "quickPreview" extra.
    if (isPremium) {

      lightingReset = true;
      Intent intent = new Intent(SettingsActivity.this, Ma.class);
      intent.putExtra("quickPreview", "ss");
      startActivity(intent);
    }
    else
    {
      openPurchaseScreen(false, false);

    }
  }

  public void toggleCard(View v) {

    // A header tagged "x_head" toggles the card tagged "x_card" inside setting_content. The title
    // is the view tagged "x" inside the clicked header, and both must exist.
    String tag =
        v.getTag().toString().replace("_head", ""); // remove the "_head" suffix
    // Get the child view within the card base on tag name we got
    LinearLayout card = findViewById(R.id.setting_content).findViewWithTag(tag + "_card");

    // Toggle icon
    TextView titleText = v.findViewWithTag(tag);

    if (card.getVisibility() == View.VISIBLE) {
      card.setVisibility(View.GONE);
      // The start drawable of the title is kept, and only the end arrow is swapped, down for
      // hidden and up for shown.
      titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
          titleText.getCompoundDrawablesRelative()[0],
          null,
          ContextCompat.getDrawable(this, R.drawable.ic_arrow_down),
          null);

    } else {
      card.setVisibility(View.VISIBLE);
      titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
          titleText.getCompoundDrawablesRelative()[0],
          null,
          ContextCompat.getDrawable(this, R.drawable.ic_arrow_up),
          null);
    }
  }

  public final void toggleBackgroundColor() {
    isPermissionChecked = true;
    // darkTheme flips, and themeChanged takes the same value so refreshForeground repaints with
    // the same colour after a rebuild.
    themeChanged = darkTheme = !darkTheme; // Toggle darkmode boolean;

    int backgroundColor = ContextCompat.getColor(this, R.color.backgroundLight); // default light

    if(darkTheme)
    {
      // The dark preview uses a fixed red-tinted colour, and the light one uses backgroundLight.
      backgroundColor = Color.parseColor("#dd7070");

    }

    rootLayout.setBackgroundColor(backgroundColor);
    scrollView.setBackgroundColor(backgroundColor);
    getWindow().setNavigationBarColor(backgroundColor);
    getWindow().setStatusBarColor(backgroundColor);

    collapsingToolbar.setContentScrimColor(backgroundColor);
    collapsingToolbar.setStatusBarScrimColor(backgroundColor);
    appBar.setBackgroundColor(backgroundColor);

  }

  @Override
  public void onPause() {
    // The unsaved state is kept per category, so reopening the same screen shows the notice again
    // through updateStatusText.
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .putBoolean("ChangesSaved_" + category, changesSaved)
        .apply();
    if (helperStarted
        && helper != null
        && chargingReminderEnabled) {
      helper.stop();
    }

    super.onPause();
  }

  @Override
  public void onDestroy() {
    // The billing connection is closed only when ready. A client still connecting is left as it
    // is.
    if (billingClient.isReady()) {
      billingClient.endConnection();
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Owned purchases are queried again on resume only for users without premium, and only when
    // getConnectionState returns 2. The first query after launch comes from
    // onBillingSetupFinished.
    if (!isPremium && billingClient != null) {
      if (billingClient.getConnectionState() == 2) {
        queryInAppProducts();
      }
    }
    if (muted && previewMode) {
      previewMode = false;
      if (fingerprintDialog) {
        Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
      }
    }

    if(initialSetupMode)
    {
      // Step 2 leaves for another screen, so its check mark is restored here from the stored flags
      // when the user comes back.
      primaryShaken = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("step1clicked", false);
      secondaryShaken = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("step2clicked", false);

      if(primaryShaken)
        step1Button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_green, 0,0,0);
      if(secondaryShaken)
        step2Button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_green, 0,0,0);

    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Focus returning to the permission screen clears dimBrightness, as onStart does.
    if (hasFocus && permissionCategory && dimBrightness) {
      dimBrightness = false;
    }

    if (lightingReset && hasFocus) {
      lightingReset = false;
    }

    // After PackageHelper.open from the doze off radio, the next focus gain selects the doze radio
    // that matches AppList.
    if (serviceCheckPending && hasFocus) {
      serviceCheckPending = false;
      if (AppList.contains(getApplication(), "com.zenravia.aoelite")) {
        dozeModeOffRadio.setChecked(true);
      } else {
        dozeModeOnRadio.setChecked(true);
      }
    }

    // Update notification access


    if(hasFocus
        && !permissionCategory
            && !initialSetupMode)
    {
      // On focus, outside the permission and setup screens, the prompts follow a fixed order once
      // the run set holds more than just "manually" or "". Notification access comes first, then
      // the overlay permission, then the PackageHelper screen once per instance. For example,
      // {"manually", "notifications"} passes the test.
      if (runSet != null) {
        if (!runSet.equals(new HashSet<>(Arrays.asList("manually")))
                && !runSet.equals(new HashSet<>(Arrays.asList("")))) {
          if (!checkNotificationAccess("notifications", true)) {
            // If has not enabled yet, ask system to request access notification
            checkNotificationAccess("notifications", false);
          }
          // Update overlay permission
          else if (!hasOverlayPermission(SettingsActivity.this)) {
            requestOverlayPermission(false);
          } else {
            if (!AppList.contains(this, this.getPackageName()) && !migrated) {
              PackageHelper.open(this, "com.zenravia.aoelite", false);
              migrated = true;
            }
          }

          // POST_NOTIFICATIONS is requested at most once per instance, independent of the chain
          // above.
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                  && !permissionRequested) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, NotificationPermission);
            permissionRequested = true;
          }
        }
      }
    }
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    if (billingResult.getResponseCode() == 0) {
      queryInAppProducts();
    }
  }


  /**
   * Queries owned in-app purchases asynchronously. Results arrive in onQueryPurchasesResponse on
   * this activity.
   */
  public void queryInAppProducts() {
    QueryPurchasesParams queryPurchasesParams =
            QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build();

    billingClient.queryPurchasesAsync(queryPurchasesParams, this);

  }

  /**
   * animationsOnFlag is raised and all work queued on the shared mainHandler is dropped. The
   * caller receives RESULT_OK with an empty intent.
   */
  public final void closeWithResult() {
    animationsOnFlag = true;
    mainHandler.removeCallbacksAndMessages(null);
    setResult(RESULT_OK, new Intent());
    finish();
  }

    public int lepType;
    public boolean booleanSetting1;
    public RadioButton radioButton1;
    public int intSetting1;
    public boolean booleanSetting2;
    public RadioButton radioButton2;
    public int intSetting2;
    public boolean booleanSetting3;
    public RadioButton radioButton3;
    public CheckBox checkBox1;
    public int intSetting3;
    public boolean booleanSetting4;
    public RadioButton radioButton4;
    public int intSetting4;
    public boolean booleanSetting5;
    public RadioButton radioButton5;
    public int intSetting5;
    public boolean booleanSetting6;
    public RadioButton radioButton6;
    public int intSetting6;
    public boolean booleanSetting7;
    public RadioButton radioButton7;
    public int intSetting7;
    public boolean booleanSetting8;
    public RadioButton radioButton8;
    public LinearLayout secondaryLayout;
    public int intSetting8;
    public boolean booleanSetting9;
    public RadioButton radioButton9;
    public int intSetting9;
    public boolean booleanSetting10;
    public RadioButton radioButton10;
    public boolean pudsRestrict;
    public NegativeSeekBar negativeSeekBar;
    /**
     * The saving progress bar from sa_main_app and sa_lighting, found near the end of onCreate.
     */
    public LinearLayout loadingLayout;
    public RadioButton radioButton11;
    public int intSetting10;
    public boolean ringerRestrict;
    public TextView textView1;
    public RadioButton radioButton12;
    public RadioButton radioButton13;
    public TextView textView2;
    public RadioButton radioButton14;
    public int intSetting11;
    public int saveCount;
    public RadioButton radioButton15;
    public RadioButton radioButton16;
    /**
     * 0 selects the unlocked cancel radio and 1 the clicked one.
     */
    public int lightingCanceling;
    public boolean booleanSetting11;
    public RadioButton radioButton17;
    public RadioButton radioButton18;
    public boolean booleanSetting12;
    public boolean booleanSetting13;
    public RadioButton radioButton19;
    public RadioButton radioButton20;
    public boolean booleanSetting14;
    public boolean booleanSetting15;
    public RadioButton radioButton21;
    public RadioButton radioButton22;
    public boolean booleanSetting16;
    public SwitchCompat mainSwitch;
    public String lightingType;
    public boolean booleanSetting17;
    public RadioButton radioButton23;
    public RadioButton radioButton24;
    public boolean booleanSetting18;
    public RadioButton radioButton25;
    public boolean booleanSetting19;
    public RadioButton radioButton26;
    public boolean booleanSetting20;
    public boolean booleanSetting21;
    public RadioButton radioButton27;
    public RadioButton radioButton28;
    public boolean booleanSetting22;
    public String stringSetting;
    public boolean booleanSetting23;
    public RadioButton radioButton29;
    public RadioButton radioButton30;
    public CheckBox checkBox2;
    public boolean batteryRestrict;
    public boolean booleanSetting24;
    public RadioButton radioButton31;
    public RadioButton radioButton32;
    /**
     * Result of the last commit in saveSettings. Each staged edit resets it to false, so a new
     * edit after a save reads as not succeeded until the next commit.
     */
    public boolean saved;
    public boolean runChargeFull;
    public RadioButton radioButton33;
    public RadioButton radioButton34;
    public boolean chargingReminder;
    public int intSetting12;
    public boolean runChargeWireless;
    public RadioButton radioButton35;
    public int thickness;
    public RadioButton radioButton36;
    public boolean booleanSetting25;
    public RadioButton radioButton37;
    /**
     * 32, 20, 0 and -1 are the presets the corner radios store. Other values come from
     * saveNotchInfo's measured corner.
     */
    public int radius;
    public RadioButton radioButton38;
    public CheckBox checkBox3;
    public boolean booleanSetting26;
    public RadioButton radioButton39;
    public CheckBox checkBox4;
    public RadioButton radioButton40;
    public CheckBox checkBox5;
    public int intSetting13;
    public boolean booleanSetting27;
    public AOESeekBar seekBar11;
    public CheckBox checkBox6;
    public RadioButton radioButton41;
    public CheckBox checkBox7;
    public int intSetting14;
    public boolean booleanSetting28;
    public AOESeekBar seekBar12;
    public boolean booleanSetting29;
    public RadioButton radioButton42;
    public AOESeekBar seekBar13;
    public boolean booleanSetting30;
    public RadioButton radioButton43;
    public CheckBox checkBox8;
    public boolean powerButton;
    public CheckBox checkBox9;
    public RadioButton radioButton44;
    public AOESeekBar seekBar14;
    public CheckBox checkBox10;

    // Writes the changed settings in the background, then updates the screen and reports the result.
    public final void saveSettings(boolean silent, boolean force) {
        // The progress bar is shown before the background work and hidden again in onComplete or
        // onError.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.bringToFront();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The save goes ahead if it is forced, if isSaveAllowed is true, or if the stored
                // "p" flag is true (false when absent). Otherwise nothing is written and TRUE is
                // still returned. The outcome shown later comes from isSaveSucceeded, not from
                // this return value, which onNext() ignores.
                if (force || isSaveAllowed(SettingsActivity.this) || getPrefs(SettingsActivity.this).getBoolean("p", false)) {
                    PrefsHelper.PrefsEditor editor = getPrefs(SettingsActivity.this).edit();
                    // incrementSaveCount returns the old count, but getSaveCount is read after it.
                    // So a count of 4 writes 5 to "howManySaved".
                    incrementSaveCount(SettingsActivity.this);
                    // "noSaveAds" receives !isSaveAdsShown, which is the adsDisabled field.
                    editor.putBoolean("noSaveAds", !isSaveAdsShown(SettingsActivity.this));
                    editor.putInt("recevied", 0);
                    editor.putInt("howManySaved", getSaveCount(SettingsActivity.this));
                    // When the save is skipped, only the three bookkeeping keys above go through
                    // editor.commit(), and its result is still recorded as the save outcome.
                    if (!isPermissionCategory(SettingsActivity.this)) {
                        if (!isAppCategory(SettingsActivity.this) && !isNotiCategory(SettingsActivity.this)
                                && !isChargeCategory(SettingsActivity.this)) {
                            if (isLightingCategory(SettingsActivity.this)) {
                                editor.putString("type", getLightingType(SettingsActivity.this));
                                editor.putInt("colornum", getColorCount(SettingsActivity.this));
                                editor.putString("color1", getColor1(SettingsActivity.this));
                                editor.putString("color2", getColor2(SettingsActivity.this));
                                editor.putString("color3", getColor3(SettingsActivity.this));
                                // Speed is written back in seconds, so 3000 milliseconds is stored
                                // as 3, matching loadSettings.
                                editor.putInt("speed", getSpeed(SettingsActivity.this) / 1000);
                                editor.putInt("notchwidth", getNotchWidth(SettingsActivity.this));
                                editor.putInt("notchAuto", getNotchAuto(SettingsActivity.this));
                                editor.putInt("lightingEffect", getLightingEffect(SettingsActivity.this));
                                editor.putInt("lightingMode", getLightingMode(SettingsActivity.this));
                                editor.putInt("lightingRepeatMode", getLightingRepeatMode(SettingsActivity.this));
                                editor.putInt("notchRadius", getNotchRadius(SettingsActivity.this));
                                editor.putInt("notchTop", getNotchTop(SettingsActivity.this));
                                editor.putInt("lepSize", getLepSize(SettingsActivity.this));
                                editor.putInt("lepTop", getLepTop(SettingsActivity.this));
                                editor.putInt("lepLeft", getLepLeft(SettingsActivity.this));
                                editor.putInt("textSize", getTextSize(SettingsActivity.this));
                                editor.putInt("textTop", getTextTop(SettingsActivity.this));
                                editor.putInt("textLeft", getTextLeft(SettingsActivity.this));
                                editor.putInt("notchLeft", getNotchLeft(SettingsActivity.this));
                                editor.putInt("notchhight", getNotchHeight(SettingsActivity.this));
                                editor.putInt("thickness", getThickness(SettingsActivity.this));
                                editor.putInt("radius", getRadius(SettingsActivity.this));
                                editor.putInt("top_radius", getTopRadius(SettingsActivity.this));
                                editor.putInt("bot_radius", getBottomRadius(SettingsActivity.this));
                                editor.putInt("lep_type", getLepType(SettingsActivity.this));
                                editor.putBoolean("isnotch", isNotch(SettingsActivity.this));
                                editor.putString("notchType", getNotchType(SettingsActivity.this));
                                editor.putInt("sidesOnlyy", getSidesOnly(SettingsActivity.this));
                                editor.putBoolean("sidesOnlyAppName", isSidesOnlyAppName(SettingsActivity.this));
                                editor.putBoolean("isedge", isEdge(SettingsActivity.this));
                                editor.putBoolean("wavesonly", isWavesOnly(SettingsActivity.this));
                            }
                        } else {
                            // The run string is rebuilt from runSet in its iteration order.
                            // {"manually", "charge"} becomes ",manually,charge", and
                            // deleteCharAt(0) gives "manually,charge". An empty set makes
                            // deleteCharAt throw, and the default "manually,notifications," is
                            // written instead.
                            String[] runOptions = getRunSet(SettingsActivity.this).toArray(new String[getRunSet(SettingsActivity.this).size()]);
                            StringBuilder builder = new StringBuilder();
                            for (String option : runOptions) {
                                builder.append(",");
                                builder.append(option.trim());
                            }
                            String runString = "manually,notifications,";
                            try {
                                runString = builder.deleteCharAt(0).toString().trim();
                            } catch (StringIndexOutOfBoundsException ignored) {}
                            editor.putString("run_string", runString);
                            editor.putString("RunOntificationWhen", getRunNotificationWhen(SettingsActivity.this));
                            editor.putString("RunChargeWhen", getRunChargeWhen(SettingsActivity.this));
                            editor.putInt("batteryabove", getBatteryAbove(SettingsActivity.this));
                            editor.putInt("fingerBottom", getFingerBottom(SettingsActivity.this));
                            editor.putInt("reminderTime", getReminderTime(SettingsActivity.this));
                            editor.putInt("reminderLightingTime", getReminderLightingTime(SettingsActivity.this));
                            editor.putInt("reminderLimit", getReminderLimit(SettingsActivity.this));
                            editor.putInt("runChargeFullTime", getRunChargeFullTime(SettingsActivity.this));
                            editor.putBoolean("powerBotton", isPowerButton(SettingsActivity.this));
                            editor.putBoolean("runChargeWireless", isRunChargeWireless(SettingsActivity.this));
                            editor.putBoolean("runChargeFull", isRunChargeFull(SettingsActivity.this));
                            editor.putBoolean("chargingReminder", isChargingReminder(SettingsActivity.this));
                            editor.putInt("lightingCancling", getLightingCanceling(SettingsActivity.this));
                            editor.putBoolean("notyMixer", isNotyMixer(SettingsActivity.this));
                            editor.putBoolean("notyPriority", isNotyPriority(SettingsActivity.this));
                            editor.putBoolean("notyReminder", isNotyReminder(SettingsActivity.this));
                            editor.putBoolean("isReminderSound", isReminderSound(SettingsActivity.this));
                            editor.putBoolean("justReminder", isJustReminder(SettingsActivity.this));
                            editor.putBoolean("chargetoclose", isChargeToClose(SettingsActivity.this));
                            editor.putBoolean("chargetorun", isChargeToRun(SettingsActivity.this));
                            editor.putBoolean("dndtoclose", isDndToClose(SettingsActivity.this));
                            editor.putBoolean("fullscreenOnly", isFullscreenOnly(SettingsActivity.this));
                            editor.putBoolean("isFullBrightness", isFullBrightness(SettingsActivity.this));
                            editor.putBoolean("portraitOnly", isPortraitOnly(SettingsActivity.this));
                            editor.putBoolean("dontFilterOngoing", isDontFilterOngoing(SettingsActivity.this));
                            editor.putBoolean("fingerprinticon", isFingerprintIcon(SettingsActivity.this));
                            editor.putBoolean("fingericondark", isFingerIconDark(SettingsActivity.this));
                            editor.putBoolean("slidetoclose", isSlideToClose(SettingsActivity.this));
                            editor.putBoolean("fingerprint_fix", isFingerprintFix(SettingsActivity.this));
                            editor.putBoolean("longtaptoclose", isLongTapToClose(SettingsActivity.this));
                            editor.putBoolean("doubletoclose", isDoubleToClose(SettingsActivity.this));
                            editor.putBoolean("closeToGuard", isCloseToGuard(SettingsActivity.this));
                            editor.putBoolean("issleep", isSleep(SettingsActivity.this));
                            editor.putBoolean("batteryResteict", isBatteryRestrict(SettingsActivity.this));
                            editor.putBoolean("pudsResteict", isPudsRestrict(SettingsActivity.this));
                            editor.putBoolean("ringerResteict", isRingerRestrict(SettingsActivity.this));
                            editor.putString("sleep_start", getSleepStart(SettingsActivity.this));
                            editor.putString("sleep_end", getSleepEnd(SettingsActivity.this));
                        }
                    }
                    // Only this commit updates saved. On the skipped path saved keeps whatever the
                    // last edit or save left.
                    setSaved(SettingsActivity.this, editor.commit());
                }
                return Boolean.TRUE;
            }
        }).timeout(40L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onError(Throwable error) {
                // This path only reports failure and hides the save bar. The saved flag and the
                // unsaved label are left as they were.
                getSaveBar(SettingsActivity.this).setVisibility(View.GONE);
                Toast.makeText(SettingsActivity.this,
                        HtmlCompat.fromHtml("<font color='#dd7070' ><b>" + SettingsActivity.this.getString(R.string.not_saved)
                        + "</b></font>", HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                // Only a save whose editor.commit() result was recorded as success clears the unsaved
                // label and marks the screen saved.
                if (isSaveSucceeded(SettingsActivity.this)) {
                    setSaved(SettingsActivity.this, true);
                    getUnsavedLabel(SettingsActivity.this).setVisibility(View.GONE);
                }
                // The change timestamp goes to the separate "settingsPref" file (private mode).
                // It is written even when isSaveSucceeded is false.
                SettingsActivity.this.getSharedPreferences("settingsPref", Context.MODE_PRIVATE).edit()
                        .putLong("settingschanged", System.currentTimeMillis()).apply();
                setChangesSaved(SettingsActivity.this, true);
                getSaveBar(SettingsActivity.this).setVisibility(View.GONE);
                // In setup mode the preview is not rebuilt. The screen goes back to the step list
                // instead.
                if (!isInitialSetupMode(SettingsActivity.this)) {
                    refreshForeground();
                }
                if (!silent) {
                    if (isSaveSucceeded(SettingsActivity.this)) {
                        Toast.makeText(SettingsActivity.this,
                                HtmlCompat.fromHtml("<font color='#6BDB79' ><b>"
                                + SettingsActivity.this.getString(R.string.saved) + "</b></font>", HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SettingsActivity.this,
                                HtmlCompat.fromHtml("<font color='#dd7070' ><b>"
                                + SettingsActivity.this.getString(R.string.not_saved) + "</b></font>", HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
                    }
                }
                if (isInitialSetupMode(SettingsActivity.this)) {
                    setChangesSaved(SettingsActivity.this, true);
                    SettingsActivity.this.findViewById(R.id.quick_preview).setVisibility(View.GONE);
                    LinearLayout layout = SettingsActivity.this.findViewById(R.id.setting_content);
                    layout.findViewWithTag("corners_head").setVisibility(View.GONE);
                    layout.findViewWithTag("notch_head").setVisibility(View.GONE);
                    layout.findViewWithTag("corners_card").setVisibility(View.GONE);
                    layout.findViewWithTag("notch_card").setVisibility(View.GONE);
                    getInitialStepsPanel(SettingsActivity.this).setVisibility(View.VISIBLE);
                    getDoneButton(SettingsActivity.this).setVisibility(View.GONE);
                    // The header returns to 39 percent of the screen height plus 30, using integer
                    // division: 2400 pixels gives 24 times 39 plus 30 = 966.
                    float height = SettingsActivity.this.getResources().getDisplayMetrics().heightPixels / 100 * 39 + 30;
                    ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getAppBar(SettingsActivity.this).getLayoutParams();
                    layoutParams.height = (int) height;
                    getAppBar(SettingsActivity.this).setLayoutParams(layoutParams);
                    getAppBar(SettingsActivity.this).setExpanded(true, false);
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {}

            @Override
            public void onNext(Boolean result) {}
        });
    }

    // Stores a single changed setting; size values are also stored converted to dp.
    public final void onSettingChanged(String key, Object value) {
        // Each staged edit clears saved before the write, so isSaveSucceeded reports false until
        // the next save commits.
        saved = false;
        // Size keys are checked before the premium lock, so a key in sizeKeys is stored even when
        // isPremium is false. The value must be an Integer, or the cast throws inside the callable.
        if (sizeKeys.contains(key)) {
            SettingsActivity activity = this;
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    PrefsHelper.PrefsEditor editor = getPrefs(SettingsActivity.this).edit();
                    // value must be an Integer. For example, "notchwidth" with 150 at density 2.75
                    // writes 150 to both int keys and about 54.5 to both "_dp" keys.
                    editor.putInt("st_" + key, (Integer) value);
                    editor.putInt(key, (Integer) value);
                    editor.putFloat("st_" + key + "_dp", convertPxToDp((Integer) value));
                    editor.putFloat(key + "_dp", convertPxToDp((Integer) value));
                    editor.commit();
                    return Boolean.TRUE;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> activity.onStateValueSaved(result), error -> onStateValueSaveFailed(error));
        } else if (!isPremium && changedKeys.contains(key)) {
            // The change is not stored. currentKey keeps the refused key for openPurchaseScreen and
            // the later purchase flow.
            updateAllControls();
            currentKey = key;
            if (!key.equals("reminderLimit") && !key.equals("notyMixer") && !key.equals("notyPriority")
                    && !key.equals("chargingReminder") && !key.equals("aoddimSeekBar")) {
                boolean flag = this.booleanSetting20;
            }
            openPurchaseScreen(false, false);
        } else {
            SettingsActivity activity = this;
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Only String, Integer, Float and Boolean are written, under "st_" plus the
                    // key. Any other type, or null, writes nothing, yet the callable still returns
                    // TRUE, so onStateValueSaved runs.
                    Object current = value;
                    if (current instanceof String) {
                        getPrefs(SettingsActivity.this).edit().putString("st_" + key, (String) value).commit();
                    } else if (current instanceof Integer) {
                        getPrefs(SettingsActivity.this).edit().putInt("st_" + key, (Integer) value).commit();
                    } else if (current instanceof Float) {
                        getPrefs(SettingsActivity.this).edit().putFloat("st_" + key, (Float) value).commit();
                    } else if (current instanceof Boolean) {
                        getPrefs(SettingsActivity.this).edit().putBoolean("st_" + key, (Boolean) value).commit();
                    }
                    return Boolean.TRUE;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> activity.onStateValueSaved(result), error -> onStateValueSaveFailed(error));
        }
    }

    // Adds or removes one option in the stored comma-separated run string.
    public final void onRunOptionChanged(String key, Object option, boolean enabled) {
        saved = false;
        // The lock is checked against the option value, but currentKey records the preference key.
        if (!isPremium && changedKeys.contains(option)) {
            updateAllControls();
            this.currentKey = key;
            openPurchaseScreen(false, false);
            return;
        }
        SettingsActivity activity = this;
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                PrefsHelper.PrefsReader prefs = getPrefs(SettingsActivity.this);
                String runString = "manually,notifications,";
                String[] parts = prefs.getString("st_run_string", "manually,notifications,").split(",");
                // The activity's run set is first reset from the stored string. The edit below
                // goes to a copy; onStateValueSaved then reloads the set with this change.
                setRunSet(SettingsActivity.this, new HashSet<>(Arrays.asList(parts)));
                Set options = new HashSet<>(getRunSet(SettingsActivity.this));
                if (enabled) {
                    // Adding "charge" to a stored "manually,notifications," gives the three
                    // options joined by commas in set order. Removing the last option leaves an
                    // empty builder, so deleteCharAt throws and the default
                    // "manually,notifications," is written back.
                    options.add((String) option);
                } else if (options.contains((String) option)) {
                    options.remove((String) option);
                }
                String[] optionArray = (String[]) options.toArray(new String[options.size()]);
                StringBuilder builder = new StringBuilder();
                for (String item : optionArray) {
                    builder.append(",");
                    builder.append(item.trim());
                }
                try {
                    runString = builder.deleteCharAt(0).toString().trim();
                } catch (StringIndexOutOfBoundsException ignored) {}
                getPrefs(SettingsActivity.this).edit().putString("st_run_string", runString).commit();
                return Boolean.TRUE;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> activity.onStateValueSaved(result), error -> onStateValueSaveFailed(error));
    }

    /**
     * Static accessors let the anonymous callables, listeners and lambdas reach fields. Each
     * setter stores its argument and returns it.
     */
    public static boolean setBooleanSetting20(SettingsActivity activity, boolean value) {
        activity.booleanSetting20 = value;
        return value;
    }

    public static boolean setPowerButton(SettingsActivity activity, boolean value) {
        activity.powerButton = value;
        return value;
    }

    public static boolean setBatteryRestrict(SettingsActivity activity, boolean value) {
        activity.batteryRestrict = value;
        return value;
    }

    public static int setThickness(SettingsActivity activity, int value) {
        activity.thickness = value;
        return value;
    }

    public static int getSaveCount(SettingsActivity activity) {
        return activity.saveCount;
    }

    public static boolean isRunChargeWireless(SettingsActivity activity) {
        return activity.runChargeWireless;
    }

    public static boolean isPudsRestrict(SettingsActivity activity) {
        return activity.pudsRestrict;
    }

    public static int getRadius(SettingsActivity activity) {
        return activity.radius;
    }

    public static int setSaveCount(SettingsActivity activity, int value) {
        activity.saveCount = value;
        return value;
    }

    public static boolean setRunChargeWireless(SettingsActivity activity, boolean value) {
        activity.runChargeWireless = value;
        return value;
    }

    public static boolean setPudsRestrict(SettingsActivity activity, boolean value) {
        activity.pudsRestrict = value;
        return value;
    }

    public static int setRadius(SettingsActivity activity, int value) {
        activity.radius = value;
        return value;
    }

    // Returns the count before incrementing it.
    public static int incrementSaveCount(SettingsActivity activity) {
        return activity.saveCount++;
    }

    public static boolean isRunChargeFull(SettingsActivity activity) {
        return activity.runChargeFull;
    }

    public static boolean isRingerRestrict(SettingsActivity activity) {
        return activity.ringerRestrict;
    }

    public static int getTopRadius(SettingsActivity activity) {
        return activity.topRadius;
    }

    public static boolean setBooleanSetting8(SettingsActivity activity, boolean value) {
        activity.booleanSetting8 = value;
        return value;
    }

    public static boolean setRunChargeFull(SettingsActivity activity, boolean value) {
        activity.runChargeFull = value;
        return value;
    }

    public static boolean setRingerRestrict(SettingsActivity activity, boolean value) {
        activity.ringerRestrict = value;
        return value;
    }

    public static int setTopRadius(SettingsActivity activity, int value) {
        activity.topRadius = value;
        return value;
    }

    public static SwitchCompat getMainSwitch(SettingsActivity activity) {
        return activity.mainSwitch;
    }

    public static boolean isChargingReminder(SettingsActivity activity) {
        return activity.chargingReminder;
    }

    public static String getLightingType(SettingsActivity activity) {
        return activity.lightingType;
    }

    public static int getBottomRadius(SettingsActivity activity) {
        return activity.bottomRadius;
    }

    public static void callHandlePurchase(SettingsActivity activity, Purchase purchase) {
        activity.handlePurchase(purchase);
    }

    public static boolean setChargingReminder(SettingsActivity activity, boolean value) {
        activity.chargingReminder = value;
        return value;
    }

    public static String setLightingType(SettingsActivity activity, String value) {
        activity.lightingType = value;
        return value;
    }

    public static int setBottomRadius(SettingsActivity activity, int value) {
        activity.bottomRadius = value;
        return value;
    }

    public static boolean setSaved(SettingsActivity activity, boolean value) {
        activity.saved = value;
        return value;
    }

    public static int getLightingCanceling(SettingsActivity activity) {
        return activity.lightingCanceling;
    }

    public static boolean setBooleanSetting12(SettingsActivity activity, boolean value) {
        activity.booleanSetting12 = value;
        return value;
    }

    public static int getLepType(SettingsActivity activity) {
        return activity.lepType;
    }

    public static String getStringSetting(SettingsActivity activity) {
        return activity.stringSetting;
    }

    public static int setLightingCanceling(SettingsActivity activity, int value) {
        activity.lightingCanceling = value;
        return value;
    }

    /**
     * The colour count is kept in the colorNum field.
     */
    public static int getColorCount(SettingsActivity activity) {
        return activity.colorNum;
    }

    public static int setLepType(SettingsActivity activity, int value) {
        activity.lepType = value;
        return value;
    }

    public static String getSleepStart(SettingsActivity activity) {
        return activity.sleepStart;
    }

    public static boolean isNotyMixer(SettingsActivity activity) {
        return activity.notyMixer;
    }

    public static PrefsHelper.PrefsReader getPrefs(SettingsActivity activity) {
        return activity.preferences;
    }

    public static Set<String> setRunSet(SettingsActivity activity, Set<String> value) {
        activity.runSet = value;
        return value;
    }

    public static Set<String> getRunSet(SettingsActivity activity) {
        return activity.runSet;
    }

    public static boolean isPermissionCategory(SettingsActivity activity) {
        return activity.permissionCategory;
    }

    public static boolean isAppCategory(SettingsActivity activity) {
        return activity.appCategory;
    }

    public static boolean isNotiCategory(SettingsActivity activity) {
        return activity.notiCategory;
    }

    public static boolean isChargeCategory(SettingsActivity activity) {
        return activity.chargeCategory;
    }

    public static boolean isLightingCategory(SettingsActivity activity) {
        return activity.lightingCategory;
    }

    public static int setColorCount(SettingsActivity activity, int value) {
        activity.colorNum = value;
        return value;
    }

    public static String setColor1(SettingsActivity activity, String value) {
        activity.color1 = value;
        return value;
    }

    public static String getColor1(SettingsActivity activity) {
        return activity.color1;
    }

    public static String setColor2(SettingsActivity activity, String value) {
        activity.color2 = value;
        return value;
    }

    public static String getColor2(SettingsActivity activity) {
        return activity.color2;
    }

    public static String setColor3(SettingsActivity activity, String value) {
        activity.color3 = value;
        return value;
    }

    public static String getColor3(SettingsActivity activity) {
        return activity.color3;
    }

    public static int setSpeed(SettingsActivity activity, int value) {
        activity.speed = value;
        return value;
    }

    public static int getSpeed(SettingsActivity activity) {
        return activity.speed;
    }

    public static int setNotchWidth(SettingsActivity activity, int value) {
        activity.notchWidthValue = value;
        return value;
    }

    public static int getNotchWidth(SettingsActivity activity) {
        return activity.notchWidthValue;
    }

    public static int setNotchHeight(SettingsActivity activity, int value) {
        activity.notchHeightValue = value;
        return value;
    }

    public static int getNotchHeight(SettingsActivity activity) {
        return activity.notchHeightValue;
    }

    public static int setLightingEffect(SettingsActivity activity, int value) {
        activity.lightingEffect = value;
        return value;
    }

    public static int getLightingEffect(SettingsActivity activity) {
        return activity.lightingEffect;
    }

    public static int setLightingMode(SettingsActivity activity, int value) {
        activity.lightingMode = value;
        return value;
    }

    public static int getLightingMode(SettingsActivity activity) {
        return activity.lightingMode;
    }

    public static int setLightingRepeatMode(SettingsActivity activity, int value) {
        activity.lightingRepeatMode = value;
        return value;
    }

    public static int getLightingRepeatMode(SettingsActivity activity) {
        return activity.lightingRepeatMode;
    }

    public static int setSidesOnly(SettingsActivity activity, int value) {
        activity.sidesOnly = value;
        return value;
    }

    public static int getSidesOnly(SettingsActivity activity) {
        return activity.sidesOnly;
    }

    public static boolean setNotchEnabled(SettingsActivity activity, boolean value) {
        activity.notchEnabled = value;
        return value;
    }

    /**
     * Reads notchEnabled, which loadSettings fills from "st_isnotch".
     */
    public static boolean isNotch(SettingsActivity activity) {
        return activity.notchEnabled;
    }

    public static boolean setSidesOnlyAppName(SettingsActivity activity, boolean value) {
        activity.sidesOnlyAppName = value;
        return value;
    }

    public static boolean isSidesOnlyAppName(SettingsActivity activity) {
        return activity.sidesOnlyAppName;
    }

    public static boolean setEdgeEnabled(SettingsActivity activity, boolean value) {
        activity.edgeEnabledValue = value;
        return value;
    }

    public static boolean isEdge(SettingsActivity activity) {
        return activity.edgeEnabledValue;
    }

    public static boolean setWavesOnly(SettingsActivity activity, boolean value) {
        activity.wavesOnly = value;
        return value;
    }

    public static boolean isWavesOnly(SettingsActivity activity) {
        return activity.wavesOnly;
    }

    public static String setNotchType(SettingsActivity activity, String value) {
        activity.notchType = value;
        return value;
    }

    public static String getNotchType(SettingsActivity activity) {
        return activity.notchType;
    }

    public static int setNotchAuto(SettingsActivity activity, int value) {
        activity.notchAutoValue = value;
        return value;
    }

    public static int getNotchAuto(SettingsActivity activity) {
        return activity.notchAutoValue;
    }

    public static int setNotchRadius(SettingsActivity activity, int value) {
        activity.notchRadiusValue = value;
        return value;
    }

    public static int getNotchRadius(SettingsActivity activity) {
        return activity.notchRadiusValue;
    }

    public static int setNotchTop(SettingsActivity activity, int value) {
        activity.notchTop = value;
        return value;
    }

    public static int getNotchTop(SettingsActivity activity) {
        return activity.notchTop;
    }

    public static int setNotchLeft(SettingsActivity activity, int value) {
        activity.notchLeft = value;
        return value;
    }

    public static int getNotchLeft(SettingsActivity activity) {
        return activity.notchLeft;
    }

    public static int setNotchPosition(SettingsActivity activity, int value) {
        activity.notchPosition = value;
        return value;
    }

    public static int setLepSize(SettingsActivity activity, int value) {
        activity.lepSize = value;
        return value;
    }

    public static int getLepSize(SettingsActivity activity) {
        return activity.lepSize;
    }

    public static int setLepTop(SettingsActivity activity, int value) {
        activity.lepTop = value;
        return value;
    }

    public static int getLepTop(SettingsActivity activity) {
        return activity.lepTop;
    }

    public static int setLepLeft(SettingsActivity activity, int value) {
        activity.lepLeft = value;
        return value;
    }

    public static int getLepLeft(SettingsActivity activity) {
        return activity.lepLeft;
    }

    public static int setTextSize(SettingsActivity activity, int value) {
        activity.textSize = value;
        return value;
    }

    public static int getTextSize(SettingsActivity activity) {
        return activity.textSize;
    }

    public static int setTextTop(SettingsActivity activity, int value) {
        activity.textTop = value;
        return value;
    }

    public static int getTextTop(SettingsActivity activity) {
        return activity.textTop;
    }

    public static int setTextLeft(SettingsActivity activity, int value) {
        activity.textLeft = value;
        return value;
    }

    public static int getTextLeft(SettingsActivity activity) {
        return activity.textLeft;
    }

    public static String setRunNotificationWhen(SettingsActivity activity, String value) {
        activity.runNotificationWhen = value;
        return value;
    }

    public static String getRunNotificationWhen(SettingsActivity activity) {
        return activity.runNotificationWhen;
    }

    public static String setRunChargeWhen(SettingsActivity activity, String value) {
        activity.runChargeWhen = value;
        return value;
    }

    public static String getRunChargeWhen(SettingsActivity activity) {
        return activity.runChargeWhen;
    }

    public static int setBatteryAbove(SettingsActivity activity, int value) {
        activity.batteryAboveValue = value;
        return value;
    }

    public static int getBatteryAbove(SettingsActivity activity) {
        return activity.batteryAboveValue;
    }

    public static int setFingerBottom(SettingsActivity activity, int value) {
        activity.fingerBottom = value;
        return value;
    }

    public static int getFingerBottom(SettingsActivity activity) {
        return activity.fingerBottom;
    }

    public static int setReminderTime(SettingsActivity activity, int value) {
        activity.reminderTimeValue = value;
        return value;
    }

    public static int getReminderTime(SettingsActivity activity) {
        return activity.reminderTimeValue;
    }

    public static int setReminderLightingTime(SettingsActivity activity, int value) {
        activity.reminderLightingTimeValue = value;
        return value;
    }

    public static int getReminderLightingTime(SettingsActivity activity) {
        return activity.reminderLightingTimeValue;
    }

    public static int setReminderLimit(SettingsActivity activity, int value) {
        activity.reminderLimitValue = value;
        return value;
    }

    public static int getReminderLimit(SettingsActivity activity) {
        return activity.reminderLimitValue;
    }

    public static int setRunChargeFullTime(SettingsActivity activity, int value) {
        activity.runChargeFullTime = value;
        return value;
    }

    public static int getRunChargeFullTime(SettingsActivity activity) {
        return activity.runChargeFullTime;
    }

    public static boolean setChargeToClose(SettingsActivity activity, boolean value) {
        activity.chargeToCloseValue = value;
        return value;
    }

    public static boolean isChargeToClose(SettingsActivity activity) {
        return activity.chargeToCloseValue;
    }

    public static boolean setChargeToRun(SettingsActivity activity, boolean value) {
        activity.chargeToRun = value;
        return value;
    }

    public static boolean isChargeToRun(SettingsActivity activity) {
        return activity.chargeToRun;
    }

    public static boolean setDndToClose(SettingsActivity activity, boolean value) {
        activity.dndToCloseValue = value;
        return value;
    }

    public static boolean isDndToClose(SettingsActivity activity) {
        return activity.dndToCloseValue;
    }

    public static boolean setFullscreenOnly(SettingsActivity activity, boolean value) {
        activity.fullscreenOnly = value;
        return value;
    }

    public static boolean isFullscreenOnly(SettingsActivity activity) {
        return activity.fullscreenOnly;
    }

    public static boolean setIsFullBrightness(SettingsActivity activity, boolean value) {
        activity.fullBrightness = value;
        return value;
    }

    public static boolean isFullBrightness(SettingsActivity activity) {
        return activity.fullBrightness;
    }

    public static boolean setPortraitOnly(SettingsActivity activity, boolean value) {
        activity.portraitOnly = value;
        return value;
    }

    public static boolean isPortraitOnly(SettingsActivity activity) {
        return activity.portraitOnly;
    }

    public static boolean setDontFilterOngoing(SettingsActivity activity, boolean value) {
        activity.dontFilterOngoing = value;
        return value;
    }

    public static boolean isDontFilterOngoing(SettingsActivity activity) {
        return activity.dontFilterOngoing;
    }

    public static boolean setFingerprintIcon(SettingsActivity activity, boolean value) {
        activity.fingerprintIcon = value;
        return value;
    }

    public static boolean isFingerprintIcon(SettingsActivity activity) {
        return activity.fingerprintIcon;
    }

    public static boolean setFingerIconDark(SettingsActivity activity, boolean value) {
        activity.fingerIconDark = value;
        return value;
    }

    public static boolean isFingerIconDark(SettingsActivity activity) {
        return activity.fingerIconDark;
    }

    public static boolean setNotyReminder(SettingsActivity activity, boolean value) {
        activity.notyReminder = value;
        return value;
    }

    public static boolean isNotyReminder(SettingsActivity activity) {
        return activity.notyReminder;
    }

    public static boolean setReminderSound(SettingsActivity activity, boolean value) {
        activity.reminderSound = value;
        return value;
    }

    public static boolean isReminderSound(SettingsActivity activity) {
        return activity.reminderSound;
    }

    public static boolean setJustReminder(SettingsActivity activity, boolean value) {
        activity.justReminder = value;
        return value;
    }

    public static boolean isJustReminder(SettingsActivity activity) {
        return activity.justReminder;
    }

    public static boolean setNotyMixer(SettingsActivity activity, boolean value) {
        activity.notyMixer = value;
        return value;
    }

    public static boolean setNotyPriority(SettingsActivity activity, boolean value) {
        activity.notyPriority = value;
        return value;
    }

    public static boolean isNotyPriority(SettingsActivity activity) {
        return activity.notyPriority;
    }

    public static boolean setSlideToClose(SettingsActivity activity, boolean value) {
        activity.slideToClose = value;
        return value;
    }

    public static boolean isSlideToClose(SettingsActivity activity) {
        return activity.slideToClose;
    }

    public static boolean setFingerprintDialog(SettingsActivity activity, boolean value) {
        activity.fingerprintDialog = value;
        return value;
    }

    public static boolean setFingerprintFix(SettingsActivity activity, boolean value) {
        activity.fingerprintFixValue = value;
        return value;
    }

    public static boolean isFingerprintFix(SettingsActivity activity) {
        return activity.fingerprintFixValue;
    }

    public static boolean setDoubleTapToClose(SettingsActivity activity, boolean value) {
        activity.doubleTapToClose = value;
        return value;
    }

    public static boolean isDoubleToClose(SettingsActivity activity) {
        return activity.doubleTapToClose;
    }

    public static boolean setLongTapToClose(SettingsActivity activity, boolean value) {
        activity.longTapToCloseValue = value;
        return value;
    }

    public static boolean isLongTapToClose(SettingsActivity activity) {
        return activity.longTapToCloseValue;
    }

    public static boolean setSleepEnabled(SettingsActivity activity, boolean value) {
        activity.sleepEnabled = value;
        return value;
    }

    public static boolean isSleep(SettingsActivity activity) {
        return activity.sleepEnabled;
    }

    public static boolean setCloseToGuard(SettingsActivity activity, boolean value) {
        activity.closeToGuardValue = value;
        return value;
    }

    public static boolean isCloseToGuard(SettingsActivity activity) {
        return activity.closeToGuardValue;
    }

    public static boolean isBatteryRestrict(SettingsActivity activity) {
        return activity.batteryRestrict;
    }

    public static boolean isPowerButton(SettingsActivity activity) {
        return activity.powerButton;
    }

    public static String setSleepStart(SettingsActivity activity, String value) {
        activity.sleepStart = value;
        return value;
    }

    public static String setSleepEnd(SettingsActivity activity, String value) {
        activity.sleepEnd = value;
        return value;
    }

    public static String getSleepEnd(SettingsActivity activity) {
        return activity.sleepEnd;
    }

    public static Button getSleepStartButton(SettingsActivity activity) {
        return activity.sleepStartButton;
    }

    public static Button getSleepEndButton(SettingsActivity activity) {
        return activity.sleepEndButton;
    }

    public static boolean setPremium(SettingsActivity activity, boolean value) {
        activity.isPremium = value;
        return value;
    }

    /**
     * A save is allowed by premium alone here. saveSettings also accepts force or the stored "p"
     * flag.
     */
    public static boolean isSaveAllowed(SettingsActivity activity) {
        return activity.isPremium;
    }

    /**
     * Reads saved, the result recorded from the last commit in saveSettings.
     */
    public static boolean isSaveSucceeded(SettingsActivity activity) {
        return activity.saved;
    }

    public static boolean setChangesSaved(SettingsActivity activity, boolean value) {
        activity.changesSaved = value;
        return value;
    }

    public static boolean isInitialSetupMode(SettingsActivity activity) {
        return activity.initialSetupMode;
    }

    public static LinearLayout getInitialStepsPanel(SettingsActivity activity) {
        return activity.initialStepsPanel;
    }

    public static Button getDoneButton(SettingsActivity activity) {
        return activity.doneButton;
    }

    public static AppBarLayout getAppBar(SettingsActivity activity) {
        return activity.appBar;
    }

    /**
     * The unsaved label is the same statusText that updateStatusText manages.
     */
    public static TextView getUnsavedLabel(SettingsActivity activity) {
        return activity.statusText;
    }

    public static LinearLayout getSaveBar(SettingsActivity activity) {
        return activity.loadingLayout;
    }

    public static boolean setLightingReset(SettingsActivity activity, boolean value) {
        activity.lightingReset = value;
        return value;
    }

    public static SwitchCompat getNotificationsSwitch(SettingsActivity activity) {
        return activity.notificationsSwitch;
    }

    public static CollapsingToolbarLayout getCollapsingToolbar(SettingsActivity activity) {
        return activity.collapsingToolbar;
    }

    public static String getCategoryTitle(SettingsActivity activity) {
        return activity.categoryTitle;
    }

    public static boolean setShowHints(SettingsActivity activity, boolean value) {
        activity.showHints = value;
        return value;
    }

    public static int setSelectedIndex(SettingsActivity activity, int value) {
        activity.selectedIndex = value;
        return value;
    }

    public static boolean setDarkMode(SettingsActivity activity, boolean value) {
        activity.darkMode = value;
        return value;
    }

    public static boolean setPreviewShown(SettingsActivity activity, boolean value) {
        activity.shownFlag = value;
        return value;
    }

    public static boolean setAdsDisabled(SettingsActivity activity, boolean value) {
        activity.adsDisabled = value;
        return value;
    }

    public static boolean setPremiumUnlocked(SettingsActivity activity, boolean value) {
        activity.premiumUnlocked = value;
        return value;
    }

    /**
     * Reads premiumUnlocked, which the startup read in onCreate sets.
     */
    public static boolean getTrialActive(SettingsActivity activity) {
        return activity.premiumUnlocked;
    }

    /**
     * Sets dimBrightness, which onStart and onWindowFocusChanged clear on the permission screen.
     */
    public static boolean setDimmingEnabled(SettingsActivity activity, boolean value) {
        activity.dimBrightness = value;
        return value;
    }

    // Stored negated, as "noSaveAds".
    public static boolean isSaveAdsShown(SettingsActivity activity) {
        return !activity.adsDisabled;
    }

    /**
     * The cast truncates, so 5.45 dp at density 2.75, which is about 14.99 pixels, gives 14 rather
     * than 15.
     */
    public static int dpToPxFor(SettingsActivity activity, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * Width in pixels for the current orientation, read fresh on each call.
     */
    public static int getScreenWidth(SettingsActivity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    // The single edits go through onSettingChanged.
    public final void saveSetting(String key, Object value) {
        onSettingChanged(key, value);
    }

    // A staged setting was stored: the screen's fields take it up for Save, the screen now holds
    // unsaved changes, and the preview shows them.
    public final void onStateValueSaved(Boolean result) throws Throwable {
        // loadSettings only schedules the read. updateStatusText and refreshForeground below
        // therefore run before the fields are reloaded, and applyChanges(false) later refreshes
        // the views without saving.
        loadSettings(false);
        changesSaved = false;
        updateStatusText();
        refreshForeground();
    }

    /**
     * Failures of staged writes and of the startup read are only printed. The controls keep what
     * the user selected.
     */
    public final void onStateValueSaveFailed(Throwable error) {
        error.printStackTrace();
    }

    /**
     * Divides by the display density, so 100 pixels at density 2.75 is about 36.36 dp.
     */
    public final float convertPxToDp(int px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * The mask drops the alpha byte, so an opaque 0xFF42A5F5 becomes "#42A5F5".
     */
    public final String formatColorHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Below API 23 overlay drawing needs no runtime grant, so the check reports true there.
     */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public final void installIdleHandler() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                return false;
            }
        });
    }

    // The purchase to acknowledge is not owned: ask the billing client again what is owned.
    public final void onPurchaseNotOwned() {
        queryInAppProducts();
    }

    // Values are saved when the user lets go of the bar (onStopTrackingTouch).
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Empty, so this callback changes nothing.
     */
    @Override
    public void t(int dialogId) {
    }

    /**
     * Nothing reconnects here. onResume queries purchases only while getConnectionState returns 2.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Thickness in pixels, loaded from "st_thickness" with a default of 4 dp.
     */
    public static int getThickness(SettingsActivity activity) {
        return activity.thickness;
    }
}
