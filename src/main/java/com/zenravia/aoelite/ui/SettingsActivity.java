package com.zenravia.aoelite.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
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

import graphics.ColorTools;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoelite.R;
import com.zenravia.aoelite.ui.overlay.EdgeLightView;
import com.zenravia.aoelite.utils.AOESeekBar;
import com.zenravia.aoelite.utils.NegativeSeekBar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import applist.AccessChecker;
import applist.AppHelper;
import applist.PrefsHelper;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, f_2,
        o_2 {
    /**
     * This handler is tied to the main looper, so anything posted to it runs on the UI thread
     * whatever thread posts it. Because it is static, every instance shares it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public int brightnessLevel;
    public boolean darkTheme;
    public RadioButton lepTextTopRadio;
    public AOESeekBar contrastSeekBar;
    public CheckBox glareCheckBox;
    public PrefsHelper.PrefsReader preferences;
    public int bubbleValue;
    public boolean darkIconEnabled;
    public RadioButton chargeOnRadio;
    public AOESeekBar notchHeightSeekBar;
    public CheckBox musicCheckBox;
    public boolean previewMode;
    public int durationMs;
    public boolean ambientEnabled;
    public RadioButton chargeOffRadio;
    public AOESeekBar notchWidthSeekBar;
    public CheckBox vibrateCheckBox;
    public boolean confirmed;
    public int pulseModeValue;
    public boolean hasOverlay;
    public RadioButton lepLeftRadio;
    public AOESeekBar fadeBar;
    public CheckBox clarityCheckBox;
    public int selectedIndex;
    public int flickerValue;
    public boolean animating;
    public RadioButton longTapRadio;
    public AOESeekBar chargeSeekBar;
    public CheckBox powerSavingCheckBox;
    public AppHelper appHelper;
    public int notchPosition;
    public boolean expansionEnabled;
    public RadioButton textSizeRadio;
    public AOESeekBar colorRedBar;
    public CheckBox darkThemeCheckBox;
    public boolean priorityNotifyEnabled;
    public int ledModeValue;
    public boolean isPermissionChecked;
    public RadioButton notchSpecificRadio;
    public AOESeekBar bubbleBar;
    public CheckBox darkIconCheckBox;
    public boolean autoSave;
    public int colorCount;
    public boolean guardClose;
    public RadioButton notchWidthRadio;
    public AOESeekBar durationBar;
    public LinearLayout effectLayout;
    public EdgeLightView foregroundView;
    public int alphaValue;
    public boolean chargeFullEnabled;
    public RadioButton notchStyleRadio;
    public AOESeekBar chargeFullSeekBar;
    public LinearLayout overlayLayout;
    public NestedScrollView scrollView;
    public int iconSize;
    public boolean chargeBoostEnabled;
    public RadioButton notchTopRadio;
    public AOESeekBar colorBlueBar;
    public LinearLayout contentLayout;
    public Set<String> notchKeys;
    public int offsetX;
    public boolean boostEnabled;
    public RadioButton notchAutoRadio;
    public NegativeSeekBar textLeftSeekBar;
    public LinearLayout chargeLayout;
    public Set<String> changedKeys;
    public int leftInset;
    public boolean glareEnabled;
    public RadioButton radioColorBlue;
    public NegativeSeekBar horizontalOffsetBar;
    public LinearLayout panelTwoOptions;
    public Set<String> enabledKeys;
    public int extraOffset;
    public boolean muted;
    public RadioButton autoIgnoreRadio;
    public NegativeSeekBar verticalOffsetBar;
    public LinearLayout panelFive;
    public RadioGroup groupNotifyTypeRadio;
    public int lastOffset;
    public boolean dimmed;
    public RadioButton closeGuardRadio;
    public TextView chargeSeparatorText;
    public LinearLayout panelPattern;
    public RadioGroup groupChargeTypeRadio;
    public int cutoutTop;
    public boolean dimmingEnabled;
    public RadioButton defaultOnRadio;
    public TextView colorBox;
    public LinearLayout panelMinus;
    public RadioGroup groupTypeRadio;
    public int bottomRadius;
    public RadioButton height1Radio;
    public RadioButton flashingOnRadio;
    public TextView colorBox2;
    public LinearLayout panelNotchLeft;
    public RadioGroup effectRadioGroup;
    public int gravityValue;
    public RadioButton flashingOffRadio;
    public RadioButton notifyOnRadio;
    public TextView colorBox3;
    public LinearLayout panelShineLed;
    public RadioGroup colorRadioGroup;
    public int lightLevelValue;
    public RadioButton notifyOffRadio;
    public RadioButton notifyBothRadio;
    public TextView labelNotifications;
    public LinearLayout panelCharge;
    public Button step1Button;
    public int invertValue;
    public RadioButton color1Radio;
    public RadioButton color2Radio;
    public TextView labelTop;
    public LinearLayout panelColor;
    public Button step2Button;
    public int blurRadius;
    public RadioButton color3Radio;
    public RadioButton dontFilterRadio2;
    public TextView labelOne;
    public LinearLayout previewPanel;
    public Button step3Button;
    public boolean primaryShaken;
    public RadioButton height3Radio;
    public RadioButton portraitOnlyRadio;
    public TextView labelSpeed;
    public LinearLayout notchLayout;
    public Button applyButton;
    public boolean secondaryShaken;
    public RadioButton fullscreenOnlyRadio;
    public RadioButton notchAutoRadio2;
    public TextView statusText;
    public LinearLayout notifyLayout;
    public Button notifyTextButton;
    public boolean animationsOn;
    public RadioButton batteryRestrictRadio;
    public RadioButton height2Radio;
    public TextView reminderLimitText;
    public RelativeLayout notifyRelative;
    public String currentTheme;
    public boolean changed;
    public RadioButton fullscreenRadio;
    public RadioButton portraitRadio;
    public SwitchCompat notifySwitch;
    public RelativeLayout panelNotchRelTop;
    public String backgroundName;
    public boolean autoRotate;
    public RadioButton fullBrightRadio;
    public RadioButton radioEffectX;
    public SwitchCompat chargeSwitch;
    public RelativeLayout panelNotchRelLeft;
    public String currentSkin;
    public boolean doubleTapOn;
    public RadioButton radioEffectY;
    public RadioButton lockOffRadioFull;
    public SwitchCompat notchSwitch;
    public CoordinatorLayout rootLayout;
    public String currentKey;
    public boolean loggingEnabled;
    public RadioButton freeRadio;
    public RadioButton dndRadio;
    public CheckBox ambientCheckBox;
    public LinearLayout advancedLayout;
    public String category;
    public boolean adsDisabled;
    public RadioButton lockOffRadioLand;
    public RadioButton batteryUserRadio;
    public CheckBox boostCheckBox;
    public Button chargeTextButton;
    public String keyPrefix;
    public boolean fingerprintMode;
    public RadioButton radioEffectD;
    public RadioButton radioLockOffAlt;
    public CheckBox muteCheckBox;
    public Button chargeOnButton;
    public String dateFormat;
    public boolean fingerBottomEnabled;
    public RadioButton chargeBothRadio;
    public RadioButton navigationBarRadio;
    public CheckBox dimCheckBox;
    public Button chargeOffButton;
    public String notifyLabel;
    public boolean flashEnabled;
    public RadioButton lightingEffectRadio;
    public RadioButton radioButtonOff;
    public CheckBox previewCheckBox;
    public AppBarLayout appBarLayout;
    public String chargeLabel;
    public boolean permissionRequested;
    public RadioButton lightingModeRadio;
    public RadioButton lightingRepeatRadio;
    public CheckBox autoSaveCheckBox;
    public CollapsingToolbarLayout collapsingToolbar;
    public String chargeOffLabel;
    public boolean notchChanged;
    public RadioButton lightingEffectRadio2;
    public RadioButton lightingModeRadio2;
    public CheckBox animationsCheckBox;
    public boolean premiumUnlocked;
    public String subtitle;
    public boolean hasNotchOption;
    public RadioButton lepSizeRadio;
    public RadioButton lightingRepeatRadio2;
    public CheckBox autoRotateCheckBox;
    public String color1Key;
    public boolean bannerShown;
    public RadioButton radioIconA;
    public RadioButton defaultOffRadio;
    public CheckBox doubleTapCheckBox;
    public boolean changesSaved;
    public String color2Key;
    public boolean lightingReset;
    public RadioButton chargeToRunRadio;
    public RadioButton effectRadio5;
    public CheckBox loggingCheckBox;
    public boolean migrated;
    public String highlightColor;
    public boolean alertEnabled;
    public RadioButton effectRadio6;
    public RadioButton lepSizeRadio2;
    public CheckBox adsCheckBox;
    public boolean bubbleShown;
    public int hueValue;
    public boolean chargeAlertsEnabled;
    public RadioButton effectRadio2;
    public RadioButton chargeToRunRadio2;
    public CheckBox fingerprintCheckBox;
    public boolean cacheEnabled;
    public int colorPreset;
    public boolean notyReminderEnabled;
    public RadioButton batteryRadio;
    public RadioButton colorRadio1;
    public CheckBox flashCheckBox;
    public boolean boxChecked;
    public int textOffset;
    public boolean animateCheckChecked;
    public RadioButton colorNumRadio;
    public RadioButton colorRadio2;
    public CheckBox notchCheckBox;
    public boolean previewRunning;
    public int defaultMargin;
    public boolean chargingReminderEnabled;
    public RadioButton colorRadio3;
    public RadioButton dontFilterRadio;
    public CheckBox bannerCheckBox;
    public int columnWidth;
    public boolean fullChargeEnabled;
    public RadioButton doubleTapRadio;
    public RadioButton fadeRadio;
    public CheckBox alertCheckBox;
    public int fontWeight;
    public boolean batterySaverEnabled;
    public RadioButton closeToGuardRadio;
    public RadioButton radioIconB;
    public CheckBox chargeAlertCheckBox;
    public int chargeFullTimeMinutes;
    public boolean listening;
    public RadioButton boostRadio;
    public RadioButton bubbleRadio;
    public CheckBox reminderCheckBox;
    public int dimBrightness;
    public boolean runSetLoaded;
    public RadioButton colorPortraitRadio;
    public AOESeekBar colorGreenBar;
    public CheckBox fullChargeCheckBox;
    public Locale locale;
    public int chargeLimit;
    public boolean darkMode;
    public RadioButton drawerRadio;
    public AOESeekBar bottomRadiusSeekBar;
    public CheckBox batterySaverCheckBox;
    public boolean flickerSizeEnabled;
    public int colorNum;
    public boolean defaultOnEnabled;
    public RadioButton colorRedRadio;
    public AOESeekBar textSizeSeekBar;
    public CheckBox celebrateCheckBox;
    public boolean hasFg;
    public int columnCount;
    public boolean lightingRepeatEnabled;
    public RadioButton mixerRadio;
    public AOESeekBar notchOffsetSeekBar;
    public CheckBox flickerCheckBox;
    public boolean dimTitleEnabled;
    public int delayMs;
    public boolean boldText;
    public RadioButton flickerOnRadio;
    public AOESeekBar brightnessSeekBar;
    public CheckBox hintsCheckBox;
    public boolean dimStatusEnabled;
    public int notchHeight;
    public boolean celebrateEnabled;
    public RadioButton color1Radio2;
    public AOESeekBar lepSizeSeekBar;
    public CheckBox boldTextCheckBox;
    public com.android.billingclient.api.d_2 billingClient;
    public int notchWidth;
    public boolean flickerEnabled;
    public RadioButton chargeToCloseRadio;
    public AOESeekBar notyIntervalBar;
    public CheckBox dimStatusCheckBox;
    public int reminderLimit;
    public boolean showHints;
    public RadioButton dndToCloseRadio;
    public AOESeekBar blurSeekBar;
    public CheckBox dimTitleCheckBox;
    public boolean helperStarted = false;
    public boolean exitRequested = false;
    public final int stepOne;
    public final int stepTwo;
    public final int stepThree;
    public p_2 purchaseListener;
    public b_2 billingResponseListener;

    /**
     * The step constants are fixed at 1, 2 and 3. Both billing listeners are built here so they
     * can refer to this activity through SettingsActivity.this.
     */
    public SettingsActivity() {
        stepOne = 1;
        stepTwo = 2;
        stepThree = 3;
        purchaseListener = new p_2() {
            @Override
            public void l(com.android.billingclient.api.h_2 billingResult, List<Purchase> purchases) {
                // Purchases are handled only when b() returns 0 and the list is not null. An empty
                // list does nothing, and each purchase in the list is passed to handlePurchase in
                // order.
                if (billingResult.b() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        SettingsActivity.handlePurchase(SettingsActivity.this, purchase);
                    }
                } else {
                    billingResult.b();
                }
            }
        };
        billingResponseListener = new b_2() {
            @Override
            public void a(com.android.billingclient.api.h_2 billingResult) {
                // onPurchaseNotOwned runs only when b() returns 8. Every other result is ignored
                // here.
                if (billingResult.b() != 0 && billingResult.b() == 8) {
                    SettingsActivity.this.onPurchaseNotOwned();
                }
            }
        };
    }

    /**
     * When save is true, the changed flag is cleared only after saveSettings returns. If
     * saveSettings throws, the flag stays set and refreshViews is not called. The views are
     * refreshed whether or not a save was asked for.
     */
    private void applyChanges(boolean save) throws Throwable {
        if (save) {
            saveSettings();
            changed = false;
        }
        refreshViews();
    }

    private void updateStatusText() throws Throwable {
        // The "not saved" notice takes priority over the permission check. While changes are
        // unsaved and autoRotate is off, the method stops here and no permissions are checked.
        if (!autoRotate && !changesSaved && statusText != null) {
            statusText.setText("- " + currentTheme + ": " + getString(R.string.not_saved));
            statusText.setVisibility(View.VISIBLE);
            return;
        }
        if (exitRequested) {
            statusText.setVisibility(View.GONE);
        } else if (statusText != null) {
            // When autoRotate is on, the status text keeps whatever visibility it had before, and
            // no permission prompt is shown.
            if (!autoRotate) {
                statusText.setVisibility(View.GONE);
            }
            boolean notificationAccess = checkNotificationAccess("", true);
            boolean overlayPermission = hasOverlayPermission(this);
            boolean accessEnabled = AccessChecker.isEnabled(getApplication(), "com.zenravia.aoelite");
            // The prompt appears if any one of the three checks fails: notification access, the
            // access check for this package, or overlay permission. All three must pass for it to
            // stay hidden.
            if (!notificationAccess || !accessEnabled || !overlayPermission) {
                if (!autoRotate) {
                    statusText.setText("- " + getString(R.string.permission));
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the prompt opens a new instance of this screen with the
                            // "cat" extra set to "cat_permission".
                            Intent i = new Intent(SettingsActivity.this, SettingsActivity.class);
                            i.putExtra("cat", "cat_permission");
                            SettingsActivity.this.startActivity(i);
                        }
                    });
                }
            }
        }
    }

    public final void setFullBrightness(boolean disable) {
        // Nothing changes unless the "isFullBrightness" preference is on and the foreground view
        // exists. This includes a call with disable set to true, so the overlay and brightness
        // stay as they were when the preference is off.
        if (!preferences.getBoolean("isFullBrightness", false)) return;
        if (foregroundView == null) return;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // A value of 0 sets no custom window animation resource for this attribute update.
        layoutParams.windowAnimations = 0;
        if (!disable) {
            int brightness = Settings.System.getInt(getContentResolver(), "screen_brightness", 0);
            // The overlay gets darker as the system brightness setting drops, to make up for
            // forcing the window to full brightness below. For example, a setting of 100 gives
            // alpha 140, and a setting of 0 gives 240.
            int colorAlpha = 240 - brightness;
            // A setting above 240 would make the alpha negative, so it is raised to a faint 10
            // instead of going fully clear. For example, 250 gives -10, which becomes 10.
            if (colorAlpha < 0)
                colorAlpha = 10;
            // This is reached only if the stored brightness is below -15. The cap is 240, the same
            // value a setting of 0 gives, not 255.
            if (colorAlpha > 255)
                colorAlpha = 240;
            int color = ColorTools.setAlpha(Color.BLACK, colorAlpha);
            foregroundView.setBackgroundColor(color);
            // This forces the window to maximum brightness while the dark overlay above dims what
            // is shown.
            layoutParams.screenBrightness = 1.0f;
        } else {
            foregroundView.setBackground(null);
            // A value of -1 gives up the window's brightness override, so the screen goes back to
            // the system brightness.
            layoutParams.screenBrightness = -1f;
        }
        getWindow().setAttributes(layoutParams);
    }

    public final void setLocale(String lang, boolean recreateActivity) {
        try {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            // lang is lowercased before it is used. If lang is null, this throws, the
            // NullPointerException is caught below, and both the locale field and the
            // configuration keep their old values.
            locale = new Locale(lang.toLowerCase());
            conf.setLocale(locale);
            resources.updateConfiguration(conf, dm);
            // Views that already exist keep the strings they were built with. Only recreating the
            // activity loads them again under the new locale.
            if (recreateActivity) recreate();
        } catch (NullPointerException ignored) {
        }
    }
}
