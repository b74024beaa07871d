package com.zenravia.aoelite.ui;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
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

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.zenravia.aoelite.R;
import com.zenravia.aoelite.utils.AOESeekBar;
import com.zenravia.aoelite.utils.NegativeSeekBar;
import java.util.Set;
import applist.AppList;
import compat.PermissionCompat;

// Settings screen: the view fields and the methods that sync the settings controls with saved
// values, pick the side and effect options, show the colour picker and open the purchase screen.
public class Sa extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, f_2, o_2 {
    public boolean autoStart;
    public AOESeekBar lepSizeSeekBar;
    public CheckBox checkBoxRunOne;
    public int brightnessLevel;
    public boolean chargeAlertsEnabled;
    public AOESeekBar notyIntervalBar;
    public int colorGreenValue;
    public boolean notificationsEnabled;
    public AOESeekBar notyVibrateBar;
    public CheckBox checkBoxOptionC;
    public int colorBlueValue;
    public boolean fullChargeEnabled;
    public RadioButton freeRadio;
    public AOESeekBar colorBlueBar;
    public CheckBox autoSyncCheck;
    public int bottomBarSize;
    public boolean darkIconEnabled;
    public RadioButton effectRadio2;
    public AOESeekBar bottomRadiusSeekBar;
    public CheckBox checkBoxOptionE;
    public int offsetX;
    public boolean hasOverlay;
    public RadioButton defaultOnRadio;
    public AOESeekBar chargeFullSeekBar;
    public CheckBox chargeAlertCheck;
    public int lightLevelValue;
    public RadioButton defaultOffRadio;
    public AOESeekBar botRadiusSeekBar;
    public CheckBox checkBoxOptionG;
    public int colorCount;
    public RadioButton effectRadio5;
    public AOESeekBar colorGreenBar;
    public LinearLayout contentLayout;
    public int cutoutTop;
    public RadioButton effectRadio6;
    public AOESeekBar textSizeSeekBar;
    public LinearLayout effectLayout;
    public int colorPreset;
    public boolean animating;
    public RadioButton colorNumRadio;
    public AOESeekBar fadeBar;
    public LinearLayout panelNotch;
    public Set<String> enabledOptions;
    public int columnCount;
    public RadioButton colorRadio1;
    public NegativeSeekBar notchOffsetSeekBar;
    public LinearLayout lightLayout;
    public int gravityValue;
    public boolean boostEnabled;
    public RadioButton color1Radio;
    public NegativeSeekBar greenOffsetBar;
    public boolean priorityNotifyEnabled;
    public RadioButton colorRadio2;
    public NegativeSeekBar brightnessOffsetBar;
    public RadioGroup groupNotifications;
    public int ledModeValue;
    public boolean dirty;
    public RadioButton color2Radio;
    public TextView reminderLimitText;
    public RadioGroup chargeGroup;
    public boolean notyReminderEnabled;
    public RadioButton colorRadio3;
    public TextView labelOne;
    public LinearLayout panelColor;
    public RadioButton notifyOnRadio;
    public RadioButton color3Radio;
    public TextView appNameLabel;
    public int alphaValue;
    public RadioButton notifyOffRadio;
    public RadioButton ooRadio;
    public TextView colorBox2;
    public int pulseModeValue;
    public RadioButton notifyBothRadio;
    public RadioButton notchStyleRadio;
    public TextView colorBox3;
    public LinearLayout panelUPattern;
    public Button chargeTextButton;
    public RadioButton chargeOnRadio;
    public LinearLayout chargeLayout;
    public Button notifyTextButton;
    public int durationMs;
    public RadioButton chargeOffRadio;
    public TextView chargeSeparatorText;
    public Button bothButton;
    public RadioButton chargeBothRadio;
    public TextView labelSpeed;
    public LinearLayout panelMinus;
    public Button buttonAdvanced;
    public RadioButton chargeToCloseRadio;
    public TextView statusText;
    public LinearLayout panelCharge;
    public RadioButton chargeToRunRadio;
    public TextView labelNotifications;
    public RelativeLayout notifyRelative;
    public RadioButton chargeToRunRadio2;
    public SwitchCompat adminSwitch;
    public boolean autoRotate;
    public RadioButton dndRadio;
    public SwitchCompat chargeSwitch;
    public RelativeLayout panelNotchRelTop;
    public String currentSkin;
    public boolean hasNotchOption;
    public SwitchCompat notchSwitch;
    public boolean alertEnabled;
    public RadioButton fullscreenRadio;
    public CheckBox checkBoxVisibilityA;
    public String color1Key;
    public boolean ambientEnabled;
    public CheckBox checkBoxVisibilityB;
    public String color2Key;
    public boolean lightingPage;
    public CheckBox checkBoxCircle;
    public String backgroundName;
    public CheckBox blurCheck;
    public String chargeLabel;
    public RadioButton flashOffRadio;
    public CheckBox checkBoxExpansion;
    public String chargeOffLabel;
    public RadioButton flashOnRadio;
    public CheckBox chargeFullCheck;
    public boolean flashEnabled;
    public RadioButton flashBothRadio;
    public CheckBox checkBoxFlashAlt;
    public String notifyLabel;
    public boolean runSetLoaded;
    public CheckBox bootCheck;
    public boolean guardClose;
    public CheckBox checkBoxOptionI;
    public String dateFormat;
    public boolean loggingEnabled;
    public RadioButton fadeRadio;
    public CheckBox checkBoxOptionJ;
    public boolean cacheEnabled;
    public RadioButton lepSizeRadio2;
    public CheckBox checkBoxOptionK;
    public int fontWeight;
    public boolean chargeBoostEnabled;
    public RadioButton boostRadio;
    public CheckBox boostCheck;
    public int iconSize;
    public boolean doubleTapOn;
    public RadioButton lepLeftRadio;
    public CheckBox checkBoxPostNotifications;
    public int defaultMargin;
    public boolean listening;
    public RadioButton ledOffRadio;
    public int colorNum;
    public boolean fingerBottomEnabled;
    public RadioButton textSizeRadio;
    public CheckBox checkBoxListenerSettings;
    public int columnWidth;
    public boolean bannerShown;
    public RadioButton radioColorRed;
    public CheckBox checkBoxOptionP;
    public int batteryAboveThreshold;
    public boolean autoSave;
    public RadioButton lepTextTopRadio;
    public CheckBox checkBoxOptionQ;
    public int bottomRadius;
    public boolean lightingRepeatEnabled;
    public RadioButton radioColorBlue;
    public CheckBox checkBoxReadPhone;
    public int flickerValue;
    public boolean flickerEnabled;
    public RadioButton flickerOffRadio;
    public AOESeekBar textLeftSeekBar;
    public int hueValue;
    public boolean glareEnabled;
    public RadioButton doubleTapRadio;
    public AOESeekBar durationBar;
    public CheckBox animateCheck;
    public int invertValue;
    public boolean celebrateEnabled;
    public RadioButton doubleTapRadio2;
    public AOESeekBar brightnessSeekBar;
    public CheckBox autoStartCheckBox;
    public int chargeFullTimeMinutes;
    public boolean dimmed;
    public RadioButton closeGuardRadio;
    public AOESeekBar contrastSeekBar;
    public CheckBox checkBoxCharging;
    public int blurRadius;
    public boolean expansionEnabled;
    public RadioButton closeToGuardRadio;
    public AOESeekBar blurSeekBar;
    public CheckBox checkBoxChargingAlt;
    public int notchPosition;
    public boolean chargeFullTimeEnabled;
    public AOESeekBar notchHeightSeekBar;
    public CheckBox checkBoxOptionX;
    public int bubbleValue;
    public boolean defaultOnEnabled;
    public AOESeekBar bubbleBar;
    public CheckBox bubbleCheck;
    public int dpPixels;
    public boolean notyMixer;
    public AOESeekBar reminderSeekBar1;

    /**
     * Copies the saved setting fields into the controls. Listening is cleared first so the control
     * callbacks can tell these programmatic changes from user input; it is set back to true only
     * at the very end.
     */
    public final void updateAllControls() {
        listening = false;
        if (autoRotate) {
            // The permission boxes show the grants as they are now, so they are refreshed on every
            // call rather than read from saved fields.
            final int permissionState = PermissionCompat.check(this, "android.permission.READ_PHONE_STATE");
            final int notifPermissionState = PermissionCompat.check(this, "android.permission.POST_NOTIFICATIONS");
            checkBoxPostNotifications.setChecked(notifPermissionState == PackageManager.PERMISSION_GRANTED);
            checkBoxListenerSettings.setChecked(checkNotificationAccess("", true));
            checkBoxOptionQ.setChecked(hasOverlayPermission(this));
            checkBoxReadPhone.setChecked(permissionState == PackageManager.PERMISSION_GRANTED);
            // Which of the two radios is checked depends on whether the package is present in the
            // app list.
            if (AppList.contains(getApplication(), "com.zenravia.aoelite")) {
                effectRadio2.setChecked(true);
            } else {
                freeRadio.setChecked(true);
            }
        }
        // Each of these three flags alone is enough to fill the charge and notification section.
        if (hasNotchOption || ambientEnabled || alertEnabled) {
            chargeSwitch.setChecked(enabledOptions.contains("charge"));
            // Only "on", "off" and "both" check a radio; any other label leaves all three
            // unchecked.
            chargeOnRadio.setChecked(notifyLabel.equals("on"));
            chargeOffRadio.setChecked(notifyLabel.equals("off"));
            chargeBothRadio.setChecked(notifyLabel.equals("both"));
            notchSwitch.setChecked(enabledOptions.contains("notifications"));
            notifyOnRadio.setChecked(currentSkin.equals("on"));
            notifyOffRadio.setChecked(currentSkin.equals("off"));
            notifyBothRadio.setChecked(currentSkin.equals("both"));
            // The extra notification rows appear only when the "on" mode is not selected. The
            // reminder and interval rows also need Android 8.0 (API 26) or later, so older devices
            // never see them.
            if (!notifyOnRadio.isChecked()) {
                labelNotifications.setVisibility(View.VISIBLE);
                chargeGroup.setVisibility(View.VISIBLE);
                chargeSeparatorText.setVisibility(View.VISIBLE);
                groupNotifications.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkBoxVisibilityA.setVisibility(View.VISIBLE);
                    reminderSeekBar1.setVisibility(View.VISIBLE);
                    checkBoxVisibilityB.setVisibility(View.VISIBLE);
                    labelSpeed.setVisibility(View.VISIBLE);
                    checkBoxOptionI.setVisibility(View.VISIBLE);
                    notyIntervalBar.setVisibility(View.VISIBLE);
                    reminderLimitText.setVisibility(View.VISIBLE);
                    lepSizeSeekBar.setVisibility(View.VISIBLE);
                }
            }
            bubbleBar.setProgress(iconSize);
            chargeFullSeekBar.setProgress(dpPixels);
            reminderSeekBar1.setProgress(chargeFullTimeMinutes);
            notyIntervalBar.setProgress(blurRadius);
            notyVibrateBar.setProgress(flickerValue);
            lepSizeSeekBar.setProgress(bubbleValue);
            chargeTextButton.setText(chargeLabel);
            notifyTextButton.setText(chargeOffLabel);
            // The format calls are wrapped so that a formatting failure leaves the labels with
            // their previous text instead of stopping the update.
            try {
                checkBoxVisibilityA.setText(getString(R.string.noty_reminder, blurRadius, chargeFullTimeMinutes));
                // A limit of zero is shown as the "always" text instead of the number, for example
                // "0" becomes the emoji string while "3" stays "3".
                String message = getString(R.string.noty_reminder_limit) + " " + (bubbleValue == 0 ? getString(R.string.emoji_always) : bubbleValue);
                reminderLimitText.setText(message);
                String chargeText = getString(R.string.run_charge_full, dpPixels);
                chargeFullCheck.setText(chargeText);
            } catch (Exception e) {
            }
            if (ambientEnabled) {
                if (enabledOptions.contains("notifications")) {
                    contentLayout.setVisibility(View.VISIBLE);
                    labelNotifications.setVisibility(View.VISIBLE);
                    chargeGroup.setVisibility(View.VISIBLE);
                    chargeSeparatorText.setVisibility(View.VISIBLE);
                    groupNotifications.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        checkBoxVisibilityA.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
                if (enabledOptions.contains("notifications")) {
                    bothButton.setVisibility(View.VISIBLE);
                } else {
                    bothButton.setVisibility(View.GONE);
                }
            }
            if (alertEnabled) {
                // The panel is shown in both branches; only whether the charging box can be
                // toggled depends on the "charge" option.
                if (enabledOptions.contains("charge")) {
                    checkBoxCharging.setEnabled(false);
                    panelCharge.setVisibility(View.VISIBLE);
                } else {
                    checkBoxCharging.setEnabled(true);
                    panelCharge.setVisibility(View.VISIBLE);
                }
                bootCheck.setChecked(doubleTapOn);
                chargeFullCheck.setChecked(cacheEnabled);
                checkBoxFlashAlt.setChecked(chargeBoostEnabled);
                // The full-charge slider and its alternate box are shown only while the feature is
                // on, and the advanced button takes their place when it is off.
                if (cacheEnabled) {
                    chargeFullSeekBar.setVisibility(View.VISIBLE);
                    checkBoxFlashAlt.setVisibility(View.VISIBLE);
                    buttonAdvanced.setVisibility(View.GONE);
                } else {
                    chargeFullSeekBar.setVisibility(View.GONE);
                    checkBoxFlashAlt.setVisibility(View.GONE);
                    buttonAdvanced.setVisibility(View.VISIBLE);
                }
            }
            (defaultOnEnabled ? defaultOnRadio : defaultOffRadio).setChecked(true);
            if (guardClose) {
                checkBoxCircle.setChecked(true);
                lightLayout.setVisibility(View.VISIBLE);
            } else {
                checkBoxCircle.setChecked(false);
                lightLayout.setVisibility(View.GONE);
            }
            if (runSetLoaded) {
                blurCheck.setChecked(true);
                notifyRelative.setVisibility(View.VISIBLE);
            } else {
                blurCheck.setChecked(false);
                notifyRelative.setVisibility(View.GONE);
            }
            bubbleCheck.setChecked(boostEnabled);
            chargeCheckBox.setChecked(dirty);
            checkBoxOptionG.setChecked(fingerBottomEnabled);
            boostCheck.setChecked(expansionEnabled);
            chargeAlertCheck.setChecked(flickerEnabled);
            checkBoxOptionE.setChecked(glareEnabled);
            checkBoxOptionC.setChecked(chargeFullTimeEnabled);
            autoSyncCheck.setChecked(animating);
            if (chargeFullTimeEnabled) {
                panelColor.setVisibility(View.VISIBLE);
            } else {
                panelColor.setVisibility(View.GONE);
            }
            checkBoxVisibilityA.setChecked(autoStart);
            checkBoxVisibilityB.setChecked(notificationsEnabled);
            checkBoxOptionI.setChecked(chargeAlertsEnabled);
            ledOffRadio.setChecked(durationMs == 0);
            textSizeRadio.setChecked(durationMs == 1);
            // The three radios cover priority on, mixer on, and neither; the third is checked only
            // when both flags are false.
            lepTextTopRadio.setChecked(!priorityNotifyEnabled && !notyMixer);
            radioColorBlue.setChecked(priorityNotifyEnabled);
            radioColorRed.setChecked(notyMixer);
            // Each box is checked only when its own flag is set and the other is not, so with both
            // flags true neither box is checked.
            checkBoxCharging.setChecked(lightingRepeatEnabled && !autoSave);
            checkBoxChargingAlt.setChecked(autoSave && !lightingRepeatEnabled);
            checkBoxOptionX.setChecked(bannerShown);
            checkBoxOptionP.setChecked(hasOverlay);
            autoStartCheckBox.setChecked(celebrateEnabled);
            checkBoxOptionK.setChecked(darkIconEnabled);
            checkBoxRunOne.setChecked(fullChargeEnabled);
            checkBoxOptionJ.setChecked(notyReminderEnabled);
        }
        // The effect controls are synced before the colour and side controls. updateSideControls
        // reads effectType, which updateEffectControls sets from preferences.
        if (lightingPage) {
            updateEffectControls(false);
            // Color.parseColor throws IllegalArgumentException on an unparsable string, so these
            // stored colours must be "#RRGGBB", "#AARRGGBB" or a colour name it accepts.
            appNameLabel.setBackgroundColor(Color.parseColor(color1Key));
            colorBox2.setBackgroundColor(Color.parseColor(color2Key));
            colorBox3.setBackgroundColor(Color.parseColor(backgroundName));
            // The stored value is divided down with integer division before it goes on the slider,
            // for example 2500 becomes 2 and 999 becomes 0.
            durationBar.setProgress(fontWeight / 1000);
            brightnessSeekBar.setProgress(colorCount);
            colorBlueBar.setProgress(hueValue);
            brightnessOffsetBar.setProgress(colorPreset);
            botRadiusSeekBar.setProgress(brightnessLevel);
            greenOffsetBar.setProgress(colorGreenValue);
            colorGreenBar.setProgress(colorBlueValue);
            textSizeSeekBar.setProgress(bottomBarSize);
            notchOffsetSeekBar.setProgress(offsetX);
            fadeBar.setProgress(lightLevelValue);
            bottomRadiusSeekBar.setProgress(columnCount);
            color1Radio.setChecked(columnCount == 0);
            color1Radio.setChecked(columnCount == 0 || notchPosition == 0);
            colorNumRadio.setChecked(notchPosition == 1);
            colorRadio1.setChecked(notchPosition == 2);
            colorRadio2.setChecked(dateFormat.equals("others"));
            color3Radio.setChecked(dateFormat.equals("o"));
            ooRadio.setChecked(dateFormat.equals("oo"));
            color2Radio.setChecked(dateFormat.equals("vn"));
            colorRadio3.setChecked(dateFormat.equals("vw"));
            notchStyleRadio.setChecked(dateFormat.equals("u"));
            // The fullscreen radio is offered only for the "o", "others" and "oo" formats.
            if (dateFormat.equals("o") || dateFormat.equals("others") || dateFormat.equals("oo")) {
                fullscreenRadio.setVisibility(View.VISIBLE);
            } else {
                fullscreenRadio.setVisibility(View.GONE);
            }
            // The "o" format hides both the top notch row and the charge layout; every other
            // format shows them.
            if (dateFormat.equals("o")) {
                panelNotchRelTop.setVisibility(View.GONE);
                chargeLayout.setVisibility(View.GONE);
            } else {
                panelNotchRelTop.setVisibility(View.VISIBLE);
                chargeLayout.setVisibility(View.VISIBLE);
            }
            if (dateFormat.equals("u")) {
                panelUPattern.setVisibility(View.VISIBLE);
            } else {
                panelUPattern.setVisibility(View.GONE);
            }
            contrastSeekBar.setProgress(cutoutTop);
            textLeftSeekBar.setProgress(defaultMargin);
            blurSeekBar.setProgress(batteryAboveThreshold);
            notchHeightSeekBar.setProgress(bottomRadius);
            // Only 32, 20, 0 and -1 are mapped. Any other width leaves the radios and the minus
            // panel as they were. Only -1 shows the minus panel.
            if (columnWidth == 32) {
                chargeToRunRadio.setChecked(true);
                panelMinus.setVisibility(View.GONE);
            } else if (columnWidth == 20) {
                chargeToRunRadio2.setChecked(true);
                panelMinus.setVisibility(View.GONE);
            } else if (columnWidth == 0) {
                chargeToCloseRadio.setChecked(true);
                panelMinus.setVisibility(View.GONE);
            } else if (columnWidth == -1) {
                dndRadio.setChecked(true);
                panelMinus.setVisibility(View.VISIBLE);
            }
            fadeRadio.setChecked(alphaValue == 0);
            lepSizeRadio2.setChecked(alphaValue == 1);
            boostRadio.setChecked(ledModeValue == 1);
            lepLeftRadio.setChecked(ledModeValue == 2);
            flashOffRadio.setChecked(pulseModeValue == 0);
            flashOnRadio.setChecked(pulseModeValue == 1);
            flashBothRadio.setChecked(pulseModeValue == 2);
            // This leaves listening false, because the whole sync must stay silent until the final
            // assignment below.
            updateSideControls(false);
            if (flashEnabled) {
                checkBoxExpansion.setChecked(true);
                effectLayout.setVisibility(View.VISIBLE);
            } else {
                checkBoxExpansion.setChecked(false);
                effectLayout.setVisibility(View.GONE);
            }
            if (invertValue == 0) {
                effectRadio5.setChecked(true);
                panelNotch.setVisibility(View.GONE);
            } else {
                effectRadio6.setChecked(true);
                panelNotch.setVisibility(View.VISIBLE);
            }
            if (loggingEnabled) {
                adminSwitch.setChecked(true);
            } else {
                adminSwitch.setChecked(false);
            }
            animateCheck.setChecked(dimmed);
            // colorNum selects how many colour boxes show: 0 hides the label and all boxes, and 1
            // to 3 show that many boxes. For 5 the boxes are hidden but the label keeps whatever
            // visibility it had. For example, 2 shows appNameLabel and colorBox2 only.
            if (colorNum == 0) {
                labelOne.setVisibility(View.GONE);
                appNameLabel.setVisibility(View.GONE);
                colorBox2.setVisibility(View.GONE);
                colorBox3.setVisibility(View.GONE);
                flickerOffRadio.setChecked(true);
            } else if (colorNum == 5) {
                appNameLabel.setVisibility(View.GONE);
                colorBox2.setVisibility(View.GONE);
                colorBox3.setVisibility(View.GONE);
                doubleTapRadio.setChecked(true);
            } else if (colorNum == 1) {
                labelOne.setVisibility(View.VISIBLE);
                appNameLabel.setVisibility(View.VISIBLE);
                colorBox2.setVisibility(View.GONE);
                colorBox3.setVisibility(View.GONE);
                doubleTapRadio2.setChecked(true);
            } else if (colorNum == 2) {
                labelOne.setVisibility(View.VISIBLE);
                appNameLabel.setVisibility(View.VISIBLE);
                colorBox2.setVisibility(View.VISIBLE);
                colorBox3.setVisibility(View.GONE);
                closeGuardRadio.setChecked(true);
            } else if (colorNum == 3) {
                labelOne.setVisibility(View.VISIBLE);
                appNameLabel.setVisibility(View.VISIBLE);
                colorBox2.setVisibility(View.VISIBLE);
                colorBox3.setVisibility(View.VISIBLE);
                closeToGuardRadio.setChecked(true);
            }
        }
        // Must stay last. The helper calls above were passed false and left listening off, so user
        // changes are not reacted to until this line.
        listening = true;
    }

    /**
     * Picks the side option from preferences and shows the panel that goes with it. On return,
     * listening equals byUser, so a caller inside a larger sync passes false to keep callbacks
     * quiet.
     */
    public final void updateSideControls(boolean byUser) {
        listening = false;
        // With no key prefix the base key is used. Otherwise the "st_on_" key is read and falls
        // back to the base value, except that a base value of 6 falls back to 0. Example: a base
        // value of 6 with no override gives 0, and a base of 3 gives 3.
        if (keyPrefix.equals("")) {
            gravityValue = preferences.getInt("st_sidesOnlyy", 0);
        } else {
            int v = preferences.getInt("st_sidesOnlyy", 0);
            gravityValue = preferences.getInt("st_on_sidesOnlyy", v == 6 ? 0 : v);
        }
        // Values 4 and anything above 7 match no branch, so the radios and both panels keep their
        // current state.
        if (gravityValue == 0) {
            radioEffectX.setChecked(true);
            panelTwoOptions.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
        } else if (gravityValue == 1) {
            radioEffectY.setChecked(true);
            panelTwoOptions.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
        } else if (gravityValue == 2) {
            pudsRadio.setChecked(true);
            panelTwoOptions.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
        } else if (gravityValue == 3) {
            panelFive.setVisibility(View.GONE);
            // For option 3 the two-option panel is shown only when the current effect type ends in
            // "_led". effectType therefore has to be loaded before this runs.
            if (effectType.endsWith("_led")) {
                batteryRadio.setChecked(true);
                panelTwoOptions.setVisibility(View.VISIBLE);
            } else {
                panelTwoOptions.setVisibility(View.GONE);
                lightingTypeRadio3.setChecked(true);
            }
        } else if (gravityValue == 5) {
            panelTwoOptions.setVisibility(View.GONE);
            panelFive.setVisibility(View.VISIBLE);
            batteryRestrictRadio.setChecked(true);
            checkBoxRunTwo.setChecked(confirmed);
        } else if (gravityValue == 6) {
            panelTwoOptions.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
            notchTopRadio.setChecked(true);
        } else if (gravityValue == 7) {
            panelTwoOptions.setVisibility(View.GONE);
            panelFive.setVisibility(View.GONE);
            lepSizeRadio.setChecked(true);
        }
        listening = byUser;
    }

    public void hideSystemUi() {
        // There is no window to change before the activity is attached, so the call does nothing
        // then.
        if (getWindow() == null) {
            return;
        }
        // Immersive sticky hides the status and navigation bars and lets a swipe show them only
        // briefly. The layout flags keep the content laid out as if the bars were hidden, so it
        // does not jump when they reappear.
        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Loads the effect type and lep type and syncs their radios. The "st_on_" keys fall back to
     * the base keys, and the base type defaults to "follow" and the lep type to 0. Like
     * updateSideControls, it leaves listening equal to byUser.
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

        fingerprintDarkRadio.setChecked(effectType.equals("sparkle"));
        fingerDarkRadio.setChecked(effectType.equals("stable"));
        fingerprintIconRadio.setChecked(effectType.equals("follow"));
        dndToCloseRadio.setChecked(effectType.equals("tides"));
        fullscreenRadio.setChecked(effectType.equals("shine"));

        // The "shine_led" type is the only one that shows its own panel.
        if (effectType.equals("shine_led")) {
            fullscreenOnlyRadio.setChecked(true);
            panelShineLed.setVisibility(View.VISIBLE);
        } else {
            fullscreenOnlyRadio.setChecked(false);
            panelShineLed.setVisibility(View.GONE);
        }

        // Only lep types 0 to 13 check a radio; any other value leaves them all unchecked.
        radioEffectD.setChecked(lepType == 0);
        portraitRadio.setChecked(lepType == 1);
        portraitOnlyRadio.setChecked(lepType == 2);
        dontFilterRadio.setChecked(lepType == 3);
        dontFilterRadio2.setChecked(lepType == 4);
        fingerprintRadio.setChecked(lepType == 5);
        notchSpecificRadio.setChecked(lepType == 6);
        notchWidthRadio.setChecked(lepType == 7);
        notchAutoRadio.setChecked(lepType == 8);
        notchAutoRadio2.setChecked(lepType == 9);
        lightingEffectRadio.setChecked(lepType == 10);
        lightingEffectRadio2.setChecked(lepType == 11);
        lightingModeRadio.setChecked(lepType == 12);
        lightingModeRadio2.setChecked(lepType == 13);

        // Remember the first checked button of the three effect groups
        for (int i = 0; i < typeGroup1.getChildCount(); i++) {
            if (fullBrightRadio != null) break;
            RadioButton rb = (RadioButton) typeGroup1.getChildAt(i);
            if (rb != null && rb.isChecked())
                fullBrightRadio = rb;
        }
        if (fullBrightRadio == null) {
            for (int i = 0; i < typeGroup2.getChildCount(); i++) {
                if (fullBrightRadio != null) break;
                RadioButton rb = (RadioButton) typeGroup2.getChildAt(i);
                if (rb != null && rb.isChecked())
                    fullBrightRadio = rb;
            }
        }
        if (fullBrightRadio == null) {
            for (int i = 0; i < typeGroup3.getChildCount(); i++) {
                if (fullBrightRadio != null) break;
                RadioButton rb = (RadioButton) typeGroup3.getChildAt(i);
                if (rb != null && rb.isChecked()) {
                    fullBrightRadio = rb;
                }
            }
        }

        radioCyan.setChecked(effectType.equals("flicker"));
        radioAmber.setChecked(effectType.equals("worm"));
        radioCelebrate.setChecked(effectType.equals("celebrate"));
        fingerprintFixRadio.setChecked(effectType.equals("expansion"));
        fingerprintFixRadio2.setChecked(effectType.equals("glare"));
        longTapRadio.setChecked(effectType.equals("pulse"));

        // "shine" disables every colour and timing control. "shine_led" disables the same set but
        // keeps the text-left slider usable. Every other type enables them all.
        if (fullscreenRadio.isChecked()) {
            doubleTapRadio.setEnabled(false);
            flickerOffRadio.setEnabled(false);
            textLeftSeekBar.setEnabled(false);
            durationBar.setEnabled(false);
            animateCheck.setEnabled(false);
            closeGuardRadio.setEnabled(false);
            closeToGuardRadio.setEnabled(false);
        } else if (fullscreenOnlyRadio.isChecked()) {
            doubleTapRadio.setEnabled(false);
            flickerOffRadio.setEnabled(false);
            textLeftSeekBar.setEnabled(true);
            durationBar.setEnabled(false);
            animateCheck.setEnabled(false);
            closeGuardRadio.setEnabled(false);
            closeToGuardRadio.setEnabled(false);
        } else {
            doubleTapRadio.setEnabled(true);
            flickerOffRadio.setEnabled(true);
            textLeftSeekBar.setEnabled(true);
            durationBar.setEnabled(true);
            animateCheck.setEnabled(true);
            closeGuardRadio.setEnabled(true);
            closeToGuardRadio.setEnabled(true);
        }

        listening = byUser;
    }

    /**
     * existingColor must be a string Color.parseColor accepts, or this throws before any dialog is
     * built. The dialog id doubles as the fragment tag, so it identifies the picker the result
     * belongs to.
     */
    public void showColorPicker(int dialogId, String existingColor) {
        int color = Color.parseColor(existingColor);
        String title = getString(R.string.choose_color);
        String ok = getString(R.string.choose);
        String cancel = getString(R.string.cancel);

        DialogFragment fragment = ColorPickerDialogFragment.h(dialogId, title, ok, cancel, color, false);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
        // The dialog is shown only while the activity is not destroyed, because a fragment
        // transaction on a destroyed activity's manager cannot be shown.
        if (!isDestroyed()) {
            fragment.show(getFragmentManager(), "" + dialogId);
        }
    }

    /**
     * The result of the purchase screen arrives in onActivityResult under request code 11.
     */
    public final void openPurchaseScreen(boolean justPurchased, boolean fromSettings) {
        startActivityForResult(new Intent(this, SaPur.class), 11);
    }

}
