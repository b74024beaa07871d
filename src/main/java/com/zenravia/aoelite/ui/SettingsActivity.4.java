package com.zenravia.aoelite.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.zenravia.aoelite.ui.overlay.EdgeLightView;
import com.zenravia.aoelite.utils.AOESeekBar;
import com.zenravia.aoelite.utils.NegativeSeekBar;
import java.util.Set;
import applist.PackageHelper;
import applist.PrefsHelper;

/**
 * This settings screen routes every checkbox, switch and radio through one onCheckedChanged. Each
 * control's tag names the preference it stores.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, f_2, o_2 {

    public RadioButton lightingTypeRadio5;
    public AOESeekBar lepSizeSeekBar;
    public CheckBox checkBoxRunOne;
    public PrefsHelper.PrefsReader preferences;
    public RadioButton lightingTypeRadio2;
    public AOESeekBar reminderSeekBar;
    public CheckBox checkBoxRunTwo;
    public RadioButton lightingTypeRadio3;
    public CheckBox checkBoxOptionC;
    public RadioButton freeRadio;
    public CheckBox autoSyncCheck;
    public RadioButton effectRadio2;
    public AOESeekBar notchLeftSeekBar;
    public CheckBox checkBoxOptionE;
    public RadioButton defaultOnRadio;
    public AOESeekBar chargeFullSeekBar;
    public CheckBox chargeAlertCheck;
    public boolean packageActionPending;
    public RadioButton defaultOffRadio;
    public CheckBox checkBoxOptionG;
    public boolean isNotyPriority;
    public RadioButton effectRadio5;
    public LinearLayout contentLayout;
    public EdgeLightView overlay;
    public int cutoutWidth;
    public RadioButton effectRadio6;
    public LinearLayout effectLayout;
    public int cutoutHeight;
    public RadioButton colorNumRadio;
    public LinearLayout panelNotch;
    public RadioButton colorRadio1;
    public LinearLayout lightLayout;
    public Set<String> changedKeys;
    public RadioButton color1Radio;
    public RadioButton colorRadio2;
    public NegativeSeekBar brightnessOffsetBar;
    public LinearLayout panelShineLed;
    public RadioGroup chargeGroup;
    public RadioButton notchStyleRadio;
    public TextView reminderLimitText;
    public LinearLayout panelTwoOptions;
    public RadioGroup groupNotifications;
    public RadioButton notchStyleRadio2;
    public TextView displayNotyExample;
    public LinearLayout panelColor;
    public RadioButton notifyOnRadio;
    public RadioButton color3Radio;
    public TextView notificationCount;
    public LinearLayout panelFive;
    public RadioButton notifyOffRadio;
    public RadioButton ooRadio;
    public TextView exampleText3;
    public LinearLayout panelNotchLeft;
    public RadioButton notifyBothRadio;
    public RadioButton notchURadio;
    public TextView exampleText4;
    public LinearLayout panelUPattern;
    public RadioButton chargeOnRadio;
    public RadioButton notchSpecificRadio;
    public LinearLayout chargeLayout;
    public RadioButton chargeOffRadio;
    public RadioButton notchWidthRadio;
    public TextView chargeSeparatorText;
    public LinearLayout panelNotchDetails;
    public Button bothButton;
    public RadioButton chargeBothRadio;
    public RadioButton notchAutoRadio;
    public TextView labelSpeed;
    public LinearLayout panelMinus;
    public Button chargeFullButton;
    public RadioButton chargeToCloseRadio;
    public RadioButton notchAutoRadio2;
    public LinearLayout panelCharge;
    public RadioButton chargeToRunRadio;
    public RadioButton lightingEffectRadio;
    public TextView labelNotifications;
    public RelativeLayout notifyRelative;
    public RadioButton chargeToRunRadio2;
    public RadioButton lightingEffectRadio2;
    public SwitchCompat adminSwitch;
    public RelativeLayout panelNotchRelLeft;
    public RadioButton dndRadio;
    public RadioButton lightingModeRadio;
    public SwitchCompat chargeSwitch;
    public RelativeLayout panelNotchRelTop;
    public RadioButton dndToCloseRadio;
    public RadioButton lightingModeRadio2;
    public SwitchCompat notyServSwitch;
    public RadioButton fullscreenRadio;
    public RadioButton radioLockOn;
    public CheckBox checkBoxVisibilityA;
    public RadioButton fullscreenOnlyRadio;
    public RadioButton lightingRepeatRadio;
    public CheckBox checkBoxVisibilityB;
    // the currently selected radio of the numbered value group
    public RadioButton fullBrightRadio;
    public RadioButton lightingRepeatRadio2;
    public CheckBox checkBoxCircle;
    public RadioButton radioEffectD;
    public RadioButton radioLockOffAlt;
    public CheckBox blurCheck;
    public RadioButton portraitRadio;
    public RadioButton flashOffRadio;
    public CheckBox checkBoxExpansion;
    public RadioButton portraitOnlyRadio;
    public RadioButton flashOnRadio;
    public CheckBox chargeFullCheck;
    public RadioButton dontFilterRadio;
    public RadioButton flashBothRadio;
    public CheckBox checkBoxFlashAlt;
    public boolean notchChanged;
    public RadioButton dontFilterRadio2;
    public RadioButton notchTopRadio;
    public CheckBox bootCheck;
    public String keyPrefix;
    public RadioButton fingerprintRadio;
    public RadioButton lepSizeRadio;
    public CheckBox checkBoxOptionI;
    public RadioButton fingerprintIconRadio;
    public RadioButton fadeRadio;
    public CheckBox checkBoxOptionJ;
    public String currentKey;
    public RadioButton fingerDarkRadio;
    public RadioButton lepSizeRadio2;
    public CheckBox checkBoxOptionK;
    public boolean localWork;
    public RadioButton fingerprintDarkRadio;
    public RadioButton boostRadio;
    public CheckBox boostCheck;
    public boolean isPremium;
    public RadioButton radioCyan;
    public RadioButton lepLeftRadio;
    public CheckBox checkBoxPostNotifications;
    public int defaultMargin;
    public boolean listening;
    public RadioButton radioAmber;
    public RadioButton ledOffRadio;
    public CheckBox checkBoxNotificationOff;
    public RadioButton radioCelebrate;
    public RadioButton textSizeRadio;
    public CheckBox checkBoxListenerSettings;
    public RadioButton fingerprintFixRadio;
    public RadioButton radioColorRed;
    public CheckBox checkBoxOptionP;
    public RadioButton fingerprintFixRadio2;
    public RadioButton lepTextTopRadio;
    public CheckBox checkBoxOptionQ;
    public RadioButton longTapRadio;
    public RadioButton radioColorBlue;
    public CheckBox checkBoxReadPhone;
    public boolean localEasy;
    public RadioButton flickerOffRadio;
    public AOESeekBar textLeftSeekBar;
    public CheckBox checkBoxOptionS;
    public RadioButton doubleTapRadio;
    public AOESeekBar durationBar;
    public CheckBox animateCheck;
    public RadioButton doubleTapRadio2;
    public CheckBox autoStartCheckBox;
    public RadioButton closeGuardRadio;
    public CheckBox checkBoxCharging;
    public RadioButton closeToGuardRadio;
    public CheckBox checkBoxChargingAlt;
    public RadioButton lightingTypeRadio0;
    public CheckBox checkBoxOptionX;
    public RadioButton lightingTypeRadio1;
    public CheckBox bubbleCheck;
    public RadioButton lightingTypeLedRadio;
    public AOESeekBar notyIntervalBar;
    public CheckBox chargeCheckBox;

    @Override
    public void onCheckedChanged(final CompoundButton button, boolean onoff) {
        // Every button routed here must carry a tag. The tag's text is the preference key, and a
        // button without a tag makes getTag().toString() throw. Branches that add keyPrefix write
        // to a separate key set, so with prefix "on_" and tag "x" the key becomes "on_x".
        final String pKey = button.getTag().toString();
        // Every branch runs only while listening is true. Code that flips controls without wanting
        // side effects sets listening to false around its setChecked calls, as the lock mode
        // radios below do.
        if (onoff && listening) {
            Object pVal = null;
            // true when the branch already stored its value or stores nothing
            boolean handled = false;
            // true when the value is stored through toggleRunSetItem instead of saveSetting
            boolean runSetItem = false;
            if (button == checkBoxListenerSettings) {
                checkNotificationAccess("", false);
                handled = true;
            } else if (button == checkBoxNotificationOff) {
                handled = true;
            } else if (button == checkBoxOptionQ) {
                requestOverlayPermission(false);
                handled = true;
            } else if (button == checkBoxPostNotifications) {
                // The runtime permission is requested only when not yet granted. The result
                // arrives through the activity's permission callback with request code 4532.
                // Nothing is stored for this box here.
                if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4532);
                }
                handled = true;
            } else if (button == checkBoxReadPhone) {
                // This uses the same pattern as above with request code 1. The box itself is not
                // persisted.
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 1);
                }
                handled = true;
            } else if (button == checkBoxOptionS) {
                handled = true;
            } else if (button == notyServSwitch) {
                // The service switch stores "notifications" through toggleRunSetItem right away,
                // so it is marked handled rather than using the shared save step.
                toggleRunSetItem(pKey, "notifications", true);
                bothButton.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                labelNotifications.setVisibility(View.VISIBLE);
                groupNotifications.setVisibility(View.VISIBLE);
                chargeSeparatorText.setVisibility(View.VISIBLE);
                chargeGroup.setVisibility(View.VISIBLE);
                // These rows are shown only on Android O (API 26) and newer. On older versions
                // they keep their current visibility.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkBoxVisibilityA.setVisibility(View.VISIBLE);
                    notyIntervalBar.setVisibility(View.VISIBLE);
                    reminderSeekBar.setVisibility(View.VISIBLE);
                    reminderLimitText.setVisibility(View.VISIBLE);
                    lepSizeSeekBar.setVisibility(View.VISIBLE);
                    checkBoxVisibilityB.setVisibility(View.VISIBLE);
                    labelSpeed.setVisibility(View.VISIBLE);
                    checkBoxOptionI.setVisibility(View.VISIBLE);
                }
                checkNotificationAccess("notifications", false);
                handled = true;
            } else if (button == notifyOnRadio) {
                labelNotifications.setVisibility(View.GONE);
                groupNotifications.setVisibility(View.GONE);
                chargeSeparatorText.setVisibility(View.GONE);
                chargeGroup.setVisibility(View.GONE);
                checkBoxVisibilityA.setVisibility(View.GONE);
                notyIntervalBar.setVisibility(View.GONE);
                reminderSeekBar.setVisibility(View.GONE);
                reminderLimitText.setVisibility(View.GONE);
                lepSizeSeekBar.setVisibility(View.GONE);
                checkBoxVisibilityB.setVisibility(View.GONE);
                checkBoxOptionI.setVisibility(View.GONE);
                labelSpeed.setVisibility(View.GONE);
                saveSetting(pKey, "on");
                handled = true;
            } else if (button == notifyOffRadio) {
                // A non-premium user who reaches a key in changedKeys gets the purchase screen
                // instead of the change. currentKey remembers which key triggered it. The return
                // skips the save at the end, so the choice is not stored.
                if(!isPremium && changedKeys.contains("run_notifications_off")) {
                    updateAllControls();
                    currentKey = "run_notifications_off";
                    openPurchaseScreen(false, false);
                    return;
                }
                labelNotifications.setVisibility(View.VISIBLE);
                groupNotifications.setVisibility(View.VISIBLE);
                chargeSeparatorText.setVisibility(View.VISIBLE);
                chargeGroup.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkBoxVisibilityA.setVisibility(View.VISIBLE);
                    notyIntervalBar.setVisibility(View.VISIBLE);
                    reminderSeekBar.setVisibility(View.VISIBLE);
                    reminderLimitText.setVisibility(View.VISIBLE);
                    lepSizeSeekBar.setVisibility(View.VISIBLE);
                    checkBoxVisibilityB.setVisibility(View.VISIBLE);
                    labelSpeed.setVisibility(View.VISIBLE);
                    checkBoxOptionI.setVisibility(View.VISIBLE);
                }
                // This value is saved by the shared step at the end, whereas notifyBothRadio saves
                // directly.
                pVal = "off";
            } else if (button == notifyBothRadio) {
                if(!isPremium && changedKeys.contains("run_notifications_both")) {
                    updateAllControls();
                    currentKey = "run_notifications_both";
                    openPurchaseScreen(false, false);
                    return;
                }
                labelNotifications.setVisibility(View.VISIBLE);
                groupNotifications.setVisibility(View.VISIBLE);
                chargeSeparatorText.setVisibility(View.VISIBLE);
                chargeGroup.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkBoxVisibilityA.setVisibility(View.VISIBLE);
                    notyIntervalBar.setVisibility(View.VISIBLE);
                    reminderSeekBar.setVisibility(View.VISIBLE);
                    reminderLimitText.setVisibility(View.VISIBLE);
                    lepSizeSeekBar.setVisibility(View.VISIBLE);
                    checkBoxVisibilityB.setVisibility(View.VISIBLE);
                    labelSpeed.setVisibility(View.VISIBLE);
                    checkBoxOptionI.setVisibility(View.VISIBLE);
                }
                saveSetting(pKey, "both");
                handled = true;
            } else if (button == chargeSwitch) {
                panelCharge.setVisibility(View.VISIBLE);
                // The isChecked guard matters because setChecked(false) re-enters this listener
                // with onoff false while listening is still true. The off branch for
                // checkBoxCharging then saves false under its own key. Unchecking here therefore
                // also clears the stored value.
                if (checkBoxCharging.isChecked()) checkBoxCharging.setChecked(false);
                checkBoxCharging.setEnabled(false);
                checkBoxCharging.setTextColor(Color.GRAY);
                checkNotificationAccess("notifications", false);
                // "charge" reaches toggleRunSetItem through the shared step at the end, because
                // runSetItem is set.
                pVal = "charge";
                runSetItem = true;
            }
            else if (button == chargeOnRadio) pVal = "on";
            else if (button == chargeOffRadio) {
                // For non-premium users, charge modes other than on always go to the purchase
                // screen, whatever changedKeys holds. panelCharge is made visible again before
                // leaving.
                if(!isPremium) {
                    updateAllControls();
                    panelCharge.setVisibility(View.VISIBLE);
                    currentKey = pKey;
                    openPurchaseScreen(false, false);
                    return;
                }
                pVal = "off";
            } else if (button == chargeBothRadio) {
                if(!isPremium) {
                    updateAllControls();
                    panelCharge.setVisibility(View.VISIBLE);
                    currentKey = pKey;
                    openPurchaseScreen(false, false);
                    return;
                }
                pVal = "both";
            }
            else if (button == bootCheck) pVal = true;
            else if (button == chargeFullCheck) {
               pVal = true;
               chargeFullSeekBar.setVisibility(View.VISIBLE);
               checkBoxFlashAlt.setVisibility(View.VISIBLE);
               chargeFullButton.setVisibility(View.GONE);
            } else if (button == checkBoxFlashAlt) pVal = true;
            else if (button == checkBoxExpansion) {
                effectLayout.setVisibility(View.VISIBLE);
                // The top margin is the sum of the cutout sizes, so 80 wide and 40 high gives 120.
                // The off branch puts defaultMargin back.
                applyTopMargin(cutoutWidth + cutoutHeight);
                pVal = true;
                setFullBrightness(false);
            } else if (button == checkBoxCircle) {
                lightLayout.setVisibility(View.VISIBLE);
                pVal = true;
            } else if (button == blurCheck) {
                notifyRelative.setVisibility(View.VISIBLE);
                pVal = true;
            } else if (button == bubbleCheck) pVal = true;
            else if (button == chargeCheckBox) pVal = true;
            else if (button == adminSwitch) pVal = true;
            else if (button == checkBoxVisibilityA) pVal = true;
            else if (button == checkBoxVisibilityB) pVal = true;
            else if (button == checkBoxOptionI) pVal = true;
            else if (button == ledOffRadio) pVal = 0;
            else if (button == textSizeRadio) pVal = 1;
            else if (button == radioColorRed) pVal = true;
            else if (button == lepTextTopRadio) pVal = true;
            else if (button == radioColorBlue) pVal = true;
            else if (button == checkBoxCharging) {
                saveSetting(pKey, true);
                // checkBoxCharging and checkBoxChargingAlt exclude each other. Unchecking the
                // partner re-enters the listener, and the off branch saves false for the partner's
                // key.
                if (checkBoxChargingAlt.isChecked()) checkBoxChargingAlt.setChecked(false);
                handled = true;
            }
            else if (button == checkBoxChargingAlt) {
                saveSetting(pKey, true);
                if (checkBoxCharging.isChecked()) checkBoxCharging.setChecked(false);
                handled = true;
            }
            else if (button == checkBoxOptionX) pVal = true;

            else if (button == checkBoxOptionK) {
                saveSetting(pKey, true);
                // checkBoxOptionK and checkBoxRunOne exclude each other in the same way. The
                // partner's stored value is cleared through the off branch when it is unchecked
                // here.
                if (checkBoxRunOne.isChecked()) checkBoxRunOne.setChecked(false);
                handled = true;
            }

            else if (button == checkBoxOptionJ) {
                saveSetting(pKey, true);
                handled = true;
            }
            else if (button == checkBoxRunOne) {
                saveSetting(pKey, true);
                if (checkBoxOptionK.isChecked()) checkBoxOptionK.setChecked(false);
                handled = true;
            }

            else if (button == checkBoxOptionP) pVal = true;
            else if (button == checkBoxOptionG) pVal = true;
            else if (button == boostCheck) pVal = true;
            else if (button == chargeAlertCheck) pVal = true;
            else if (button == checkBoxOptionE) pVal = true;
            else if (button == checkBoxOptionC) {
                pVal = true;
                panelColor.setVisibility(View.VISIBLE);
            }
            else if (button == autoSyncCheck) pVal = true;
            else if (button == autoStartCheckBox) pVal = true;
            else if (button == animateCheck) pVal = true;
            else if (button == fullscreenRadio) {
                saveSetting(keyPrefix + pKey, "shine");
                // Choosing this effect forces lighting type 3. The re-entered lightingTypeRadio3
                // branch saves 3 and checks checkBoxExpansion. That branch in turn shows
                // effectLayout, applies the cutout margin and calls setFullBrightness(false). The
                // controls disabled below are re-enabled only by this radio's off branch.
                if(!lightingTypeRadio3.isChecked()) lightingTypeRadio3.setChecked(true);
                doubleTapRadio.setEnabled(false);
                flickerOffRadio.setEnabled(false);
                textLeftSeekBar.setEnabled(false);
                durationBar.setEnabled(false);
                animateCheck.setEnabled(false);
                closeGuardRadio.setEnabled(false);
                closeToGuardRadio.setEnabled(false);
                handled = true;
            }
            else if (button == fullscreenOnlyRadio) {
                saveSetting(keyPrefix + pKey, "shine_led");
                panelShineLed.setVisibility(View.VISIBLE);
                // fullscreenOnlyRadio and lightingTypeLedRadio check each other. The chain stops
                // on the second step because its partner is already checked, and setChecked on an
                // unchanged state does not notify.
                if(!lightingTypeLedRadio.isChecked()) lightingTypeLedRadio.setChecked(true);
                flickerOffRadio.setEnabled(false);
                doubleTapRadio.setEnabled(false);
                textLeftSeekBar.setEnabled(true);
                durationBar.setEnabled(false);
                animateCheck.setEnabled(false);
                closeGuardRadio.setEnabled(false);
                closeToGuardRadio.setEnabled(false);
                handled = true;
            } else if (button == radioEffectD) {
                // The radios in this numbered group are kept single-choice by hand. The previously
                // selected radio is unchecked first, and fullBrightRadio then points at the new
                // one. The stored value is the radio's index, from 0 to 13. None of these radios
                // has an off branch, so unchecking the old one saves nothing.
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = radioEffectD;
                saveSetting(keyPrefix + pKey, 0);
                handled = true;
            } else if (button == portraitRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = portraitRadio;
                saveSetting(keyPrefix + pKey, 1);
                handled = true;
            } else if (button == portraitOnlyRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = portraitOnlyRadio;
                saveSetting(keyPrefix + pKey, 2);
                handled = true;
            } else if (button == dontFilterRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = dontFilterRadio;
                saveSetting(keyPrefix + pKey, 3);
                handled = true;
            } else if (button == dontFilterRadio2) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = dontFilterRadio2;
                saveSetting(keyPrefix + pKey, 4);
                handled = true;
            } else if (button == fingerprintRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = fingerprintRadio;
                saveSetting(keyPrefix + pKey, 5);
                handled = true;
            } else if (button == notchSpecificRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = notchSpecificRadio;
                saveSetting(keyPrefix + pKey, 6);
                handled = true;
            } else if (button == notchWidthRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = notchWidthRadio;
                saveSetting(keyPrefix + pKey, 7);
                handled = true;
            } else if (button == notchAutoRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = notchAutoRadio;
                saveSetting(keyPrefix + pKey, 8);
                handled = true;
            } else if (button == notchAutoRadio2) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = notchAutoRadio2;
                saveSetting(keyPrefix + pKey, 9);
                handled = true;
            } else if (button == lightingEffectRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = lightingEffectRadio;
                saveSetting(keyPrefix + pKey, 10);
                handled = true;
            } else if (button == lightingEffectRadio2) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = lightingEffectRadio2;
                saveSetting(keyPrefix + pKey, 11);
                handled = true;
            } else if (button == lightingModeRadio) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = lightingModeRadio;
                saveSetting(keyPrefix + pKey, 12);
                handled = true;
            } else if (button == lightingModeRadio2) {
                if (fullBrightRadio != null) fullBrightRadio.setChecked(false);
                fullBrightRadio = lightingModeRadio2;
                saveSetting(keyPrefix + pKey, 13);
                handled = true;
            } else if (button == dndToCloseRadio) {
                saveSetting(keyPrefix + pKey, "tides");
                handled = true;
            } else if (button == fingerprintDarkRadio) {
                saveSetting(keyPrefix + pKey, "sparkle");
                handled = true;
            } else if (button == fingerDarkRadio) {
                saveSetting(keyPrefix + pKey, "stable");
                handled = true;
            } else if (button == radioCyan) {
                saveSetting(keyPrefix + pKey, "flicker");
                handled = true;
            } else if (button == radioAmber) {
                saveSetting(keyPrefix + pKey, "worm");
                handled = true;
            } else if (button == radioCelebrate) {
                saveSetting(keyPrefix + pKey, "celebrate");
                handled = true;
            } else if (button == fingerprintFixRadio) {
                saveSetting(keyPrefix + pKey, "expansion");
                flashBothRadio.setEnabled(false);
                handled = true;
            } else if (button == fingerprintFixRadio2) {
                saveSetting(keyPrefix + pKey, "glare");
                flashOnRadio.setEnabled(false);
                handled = true;
            } else if (button == longTapRadio) {
                saveSetting(keyPrefix + pKey, "pulse");
                handled = true;
            } else if (button == fingerprintIconRadio) {
                saveSetting(keyPrefix + pKey, "follow");
                handled = true;
            } else if (button == radioLockOn) {
                // Switching to the "on_" key set. listening is false while the mirrored radio is
                // checked, so its branch does not run again and the two radios do not bounce each
                // other. keyPrefix changes before loadSettings, so later prefixed saves target the
                // new set.
                keyPrefix = "on_";
                listening = false;
                // radioLockOn pairs with lightingRepeatRadio2 and radioLockOffAlt pairs with
                // lightingRepeatRadio. Checking either member of a pair leaves both members
                // checked.
                lightingRepeatRadio2.setChecked(true);
                updateSideControls(true);
                updateEffectControls(true);
                listening = true;
                notchTopRadio.setVisibility(View.GONE);
                lepSizeRadio.setVisibility(View.VISIBLE);
                // overlay may still be null here. The preview gets false for the "on_" set and
                // true for the empty prefix.
                if(overlay != null) overlay.setIsOnLockForPreview(false);
                loadSettings(false);
                handled = true;
            } else if (button == lightingRepeatRadio) {
                    // Switching back to the unprefixed key set. The flow is the same as
                    // radioLockOn: listening is off while the partner is checked, then the
                    // settings are reloaded.
                    keyPrefix = "";
                    listening = false;
                    radioLockOffAlt.setChecked(true);
                    updateSideControls(true);
                    updateEffectControls(true);
                    listening = true;
                    notchTopRadio.setVisibility(View.VISIBLE);
                    lepSizeRadio.setVisibility(View.GONE);
                    if(overlay != null) overlay.setIsOnLockForPreview(true);
                    loadSettings(false);
                    handled = true;
            } else if (button == lightingRepeatRadio2) {
                keyPrefix = "on_";
                listening = false;
                radioLockOn.setChecked(true);
                updateEffectControls(true);
                updateSideControls(true);
                listening = true;
                notchTopRadio.setVisibility(View.GONE);
                lepSizeRadio.setVisibility(View.VISIBLE);
                if(overlay != null) overlay.setIsOnLockForPreview(false);
                loadSettings(false);
                handled = true;
            } else if (button == radioLockOffAlt) {
                keyPrefix = "";
                listening = false;
                lightingRepeatRadio.setChecked(true);
                updateEffectControls(true);
                updateSideControls(true);
                listening = true;
                notchTopRadio.setVisibility(View.VISIBLE);
                lepSizeRadio.setVisibility(View.GONE);
                if(overlay != null) overlay.setIsOnLockForPreview(true);
                loadSettings(false);
                handled = true;
            } else if (button == lightingTypeRadio0) {
                    saveSetting(keyPrefix + pKey, 0);
                    // The full screen effects are tied to lighting type 3 or the LED type. Picking
                    // any other lighting type moves the effect to fingerprintIconRadio, which
                    // stores "follow" through its own branch.
                    if (fullscreenRadio.isChecked() || fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == notchTopRadio) {
                    saveSetting(keyPrefix + pKey, 6);
                    if (fullscreenRadio.isChecked() || fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == lepSizeRadio) {
                    saveSetting(keyPrefix + pKey, 7);
                    if (fullscreenRadio.isChecked() || fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == lightingTypeRadio1) {
                    saveSetting(keyPrefix + pKey, 1);
                    if (fullscreenRadio.isChecked() || fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == lightingTypeRadio2) {
                    saveSetting(keyPrefix + pKey, 2);
                    if (fullscreenRadio.isChecked() || fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == lightingTypeRadio3) {
                    saveSetting(keyPrefix + pKey, 3);
                    // Type 3 needs checkBoxExpansion on. Only fullscreenOnlyRadio is moved to
                    // "follow" here, because fullscreenRadio itself selects type 3.
                    if(!checkBoxExpansion.isChecked()) checkBoxExpansion.setChecked(true);
                    if(fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    handled = true;

                } else if (button == lightingTypeLedRadio) {
                    // The LED type stores the same value as lightingTypeRadio3. It differs only in
                    // the controls it shows and disables. fingerprintFixRadio and
                    // fingerprintFixRadio2 stay disabled until this radio or lightingTypeRadio5 is
                    // unchecked.
                    saveSetting(keyPrefix + pKey, 3);
                    if(!fullscreenOnlyRadio.isChecked()) fullscreenOnlyRadio.setChecked(true);
                    panelTwoOptions.setVisibility(View.VISIBLE);
                    fingerprintFixRadio.setEnabled(false);
                    fingerprintFixRadio2.setEnabled(false);
                    handled = true;
                } else if (button == lightingTypeRadio5) {
                    saveSetting(keyPrefix + pKey, 5);
                    panelFive.setVisibility(View.VISIBLE);
                    fingerprintFixRadio.setEnabled(false);
                    fingerprintFixRadio2.setEnabled(false);
                    if (fullscreenRadio.isChecked() || fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    handled = true;
                } else if (button == checkBoxRunTwo) {
                    pVal = true;
                } else {



                if (button == freeRadio) {
                    PackageHelper.open(this, "com.zenravia.aoelite", true);
                } else if (button == effectRadio2) {
                    // packageActionPending is raised only for this option. freeRadio opens the
                    // same package with the flag argument true.
                    packageActionPending = true;
                    PackageHelper.open(this, "com.zenravia.aoelite", false);
                }

                else if (button == defaultOnRadio) pVal = true;
                else if (button == defaultOffRadio) pVal = false;
                else if (button == effectRadio5) {
                    panelNotch.setVisibility(View.GONE);
                    // Turning the notch off stores the notch info before pVal 0 is saved.
                    // effectRadio6 stores 1 and shows the notch panel instead.
                    saveNotchInfo(true);
                    pVal = 0;
                } else if (button == effectRadio6) {
                    panelNotch.setVisibility(View.VISIBLE);
                    pVal = 1;
                } else if (button == color1Radio) {
                    notchChanged = true;
                    // Unlike most branches, this one writes fixed keys and ignores the button's
                    // tag. The off branch restores notchLeft from the seekbar progress.
                    preferences.edit().putInt("notch_position", 0).commit();
                    panelNotchRelLeft.setVisibility(View.GONE);
                    panelNotchLeft.setVisibility(View.GONE);
                    saveSetting("notchLeft", 0);
                    handled = true;
                } else if (button == colorRadio2) {
                    //others
                    notchChanged = true;
                    // The notch top is stored four ways: "st_" and plain, each as an int in px and
                    // a float in dp. All four are written together in one commit so readers see
                    // matching values.
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchTop", 0);
                    editor.putInt("notchTop", 0);
                    editor.putFloat("st_notchTop_dp", convertPxToDp(0));
                    editor.putFloat("notchTop_dp", convertPxToDp(0));
                    editor.commit();
                    saveSetting("notchType", "others");
                    fullscreenRadio.setVisibility(View.VISIBLE);
                    panelNotchDetails.setVisibility(View.VISIBLE);
                    handled = true;
                } else if (button == color3Radio) {
                    notchChanged = true;
                    // The default top offset of 10 px is written only when there is no cutout
                    // height or the bar sits at 0. A non-zero offset the user already chose is
                    // kept. Both the "st_" and plain keys get the px value and its dp conversion.
                    if (cutoutHeight == 0 || brightnessOffsetBar.getProgress() == 0) {
                        brightnessOffsetBar.setProgress(10);
                        PrefsHelper.PrefsEditor editor = preferences.edit();
                        editor.putInt("st_notchTop", 10);
                        editor.putInt("notchTop", 10);
                        editor.putFloat("st_notchTop_dp", convertPxToDp(10));
                        editor.putFloat("notchTop_dp", convertPxToDp(10));
                        // Only this notch type resets the stored width. It uses the measured
                        // cutoutWidth in px and dp, for both key sets.
                        editor.putInt("notchwidth", cutoutWidth);
                        editor.putInt("st_notchwidth", cutoutWidth);
                        editor.putFloat("notchwidth_dp", convertPxToDp(cutoutWidth));
                        editor.putFloat("st_notchwidth_dp", convertPxToDp(cutoutWidth));
                        editor.putFloat("st_notchTop_dp", convertPxToDp(10));
                        editor.putFloat("notchTop_dp", convertPxToDp(10));
                        editor.commit();
                    }
                    saveSetting("notchType", "o");
                    fullscreenRadio.setVisibility(View.VISIBLE);
                    panelNotchRelTop.setVisibility(View.GONE);
                    chargeLayout.setVisibility(View.GONE);
                    panelNotchDetails.setVisibility(View.VISIBLE);
                    handled = true;
                } else if (button == ooRadio) {
                    //OO
                    notchChanged = true;
                    if (cutoutHeight == 0 || brightnessOffsetBar.getProgress() == 0) {
                        brightnessOffsetBar.setProgress(10);
                        PrefsHelper.PrefsEditor editor = preferences.edit();
                        editor.putInt("st_notchTop", 10);
                        editor.putInt("notchTop", 10);
                        editor.putFloat("st_notchTop_dp", convertPxToDp(10));
                        editor.putFloat("notchTop_dp", convertPxToDp(10));
                        editor.commit();
                    }
                    saveSetting("notchType", "oo");
                    fullscreenRadio.setVisibility(View.VISIBLE);
                    panelNotchRelTop.setVisibility(View.VISIBLE);
                    chargeLayout.setVisibility(View.VISIBLE);
                    panelNotchDetails.setVisibility(View.VISIBLE);
                    handled = true;
                } else if (button == notchStyleRadio) {
                    //vn
                    notchChanged = true;
                    brightnessOffsetBar.setProgress(0);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchTop", 0);
                    editor.putInt("notchTop", 0);
                    editor.putFloat("st_notchTop_dp", 0.0f);
                    editor.putFloat("notchTop_dp", 0.0f);
                    editor.commit();
                    saveSetting("notchType", "vn");
                    // Checking color1Radio re-enters the listener. Its branch commits
                    // notch_position 0 and saves notchLeft 0, so these notch types always start
                    // from the left position reset.
                    color1Radio.setChecked(true);
                    if (fullscreenRadio.isChecked() || fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    panelNotchDetails.setVisibility(View.GONE);
                    handled = true;
                } else if (button == notchStyleRadio2) {
                    //vw
                    notchChanged = true;
                    brightnessOffsetBar.setProgress(0);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchTop", 0);
                    editor.putInt("notchTop", 0);
                    editor.putFloat("st_notchTop_dp", 0.0f);
                    editor.putFloat("notchTop_dp", 0.0f);
                    editor.commit();
                    saveSetting("notchType", "vw");
                    color1Radio.setChecked(true);
                    if (fullscreenRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    panelNotchDetails.setVisibility(View.GONE);
                    handled = true;
                } else if (button == notchURadio) {
                    //U
                    panelUPattern.setVisibility(View.VISIBLE);
                    notchChanged = true;
                    brightnessOffsetBar.setProgress(0);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putInt("st_notchTop", 0);
                    editor.putInt("notchTop", 0);
                    editor.putFloat("st_notchTop_dp", 0.0f);
                    editor.putFloat("notchTop_dp", 0.0f);
                    editor.commit();
                    saveSetting("notchType", "u");
                    color1Radio.setChecked(true);
                    if (fullscreenRadio.isChecked() || fullscreenOnlyRadio.isChecked()) {
                        fingerprintIconRadio.setChecked(true);
                    }
                    panelNotchDetails.setVisibility(View.GONE);
                    handled = true;
                } else if (button == colorRadio1) {
                    notchChanged = true;
                    panelNotchRelLeft.setVisibility(View.VISIBLE);
                    panelNotchLeft.setVisibility(View.VISIBLE);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    // The left offset defaults to 100 px converted to dp. colorRadio1 stores
                    // notch_position 2 and colorNumRadio stores 1, against 0 for color1Radio.
                    editor.putFloat("st_notchLeft_dp", convertPxToDp(100));
                    editor.putFloat("st_notchLeft_dp", convertPxToDp(100));
                    editor.putFloat("notchLeft", convertPxToDp(100));
                    editor.putFloat("notchLeft_dp", convertPxToDp(100));
                    editor.commit();
                    saveSetting("notch_position", 2);
                    handled = true;
                } else if (button == colorNumRadio) {
                    notchChanged = true;
                    panelNotchRelLeft.setVisibility(View.VISIBLE);
                    panelNotchLeft.setVisibility(View.VISIBLE);
                    PrefsHelper.PrefsEditor editor = preferences.edit();
                    editor.putFloat("st_notchLeft_dp", convertPxToDp(100));
                    editor.putFloat("st_notchLeft_dp", convertPxToDp(100));
                    editor.putFloat("notchLeft", convertPxToDp(100));
                    editor.putFloat("notchLeft_dp", convertPxToDp(100));
                    editor.commit();
                    saveSetting("notch_position", 1);
                    handled = true;
                } else if (button == fadeRadio) {
                    pVal = 0;
                } else if (button == lepSizeRadio2 || button == boostRadio) {
                    pVal = 1;
                } else if (button == lepLeftRadio) {
                    pVal = 2;
                } else if (button == flashOffRadio) {
                    pVal = 0;
                } else if (button == flashOnRadio) pVal = 1;
                else if (button == flashBothRadio) pVal = 2;
                else if (button == chargeToRunRadio) {
                    notchChanged = true;
                    pVal = 32;
                } else if (button == chargeToRunRadio2) {
                    notchChanged = true;
                    pVal = 20;
                } else if (button == chargeToCloseRadio) {
                    notchChanged = true;
                    pVal = 0;
                } else if (button == dndRadio) {
                    notchChanged = true;
                    // Only the value -1 shows panelMinus. The off branch hides it again.
                    pVal = -1;
                    panelMinus.setVisibility(View.VISIBLE);
                } else if (button == doubleTapRadio) {
                    // Display modes store 5, 0, 1, 2 and 3. Modes 1, 2 and 3 reveal one, two and
                    // three further example views in turn. Modes 5 and 0 hide all four.
                    durationBar.setEnabled(true);
                    pVal = 5;
                    displayNotyExample.setVisibility(View.GONE);
                    notificationCount.setVisibility(View.GONE);
                    exampleText3.setVisibility(View.GONE);
                    exampleText4.setVisibility(View.GONE);
                } else if (button == flickerOffRadio) {
                    displayNotyExample.setVisibility(View.GONE);
                    notificationCount.setVisibility(View.GONE);
                    exampleText3.setVisibility(View.GONE);
                    exampleText4.setVisibility(View.GONE);
                    // animateCheck stays hidden only while this mode is checked. The off branch
                    // shows it again.
                    animateCheck.setVisibility(View.GONE);
                    pVal = 0;
                } else if (button == doubleTapRadio2) {
                    displayNotyExample.setVisibility(View.VISIBLE);
                    notificationCount.setVisibility(View.VISIBLE);
                    exampleText3.setVisibility(View.GONE);
                    exampleText4.setVisibility(View.GONE);
                    pVal = 1;
                } else if (button == closeGuardRadio) {
                    pVal = 2;
                    displayNotyExample.setVisibility(View.VISIBLE);
                    notificationCount.setVisibility(View.VISIBLE);
                    exampleText3.setVisibility(View.VISIBLE);
                    exampleText4.setVisibility(View.GONE);
                } else if (button == closeToGuardRadio) {
                    pVal = 3;
                    displayNotyExample.setVisibility(View.VISIBLE);
                    notificationCount.setVisibility(View.VISIBLE);
                    exampleText3.setVisibility(View.VISIBLE);
                    exampleText4.setVisibility(View.VISIBLE);
                }
                }

            // This is the shared persistence step for every branch that set pVal and did not mark
            // itself handled. runSetItem sends the value through toggleRunSetItem instead of
            // saveSetting. Only the charge switch takes that route.
            if (!handled) {
                    if(!runSetItem) saveSetting(pKey, pVal);
                    else toggleRunSetItem(pKey, pVal, true);

            }
        } else if (!onoff && listening){
                // This restores the radio that was disabled when this effect was chosen.
                if (button == fingerprintFixRadio) {
                    flashBothRadio.setEnabled(true);
                } else if (button == fingerprintFixRadio2) {
                    flashOnRadio.setEnabled(true);
                } else if (button == color3Radio) {
                    // This shows again the rows that color3Radio hid.
                    panelNotchRelTop.setVisibility(View.VISIBLE);
                    chargeLayout.setVisibility(View.VISIBLE);
                } else if (button == lightingTypeLedRadio) {
                    panelTwoOptions.setVisibility(View.GONE);
                    fingerprintFixRadio.setEnabled(true);
                    fingerprintFixRadio2.setEnabled(true);
                } else if (button == lightingTypeRadio5) {
                    fingerprintFixRadio.setEnabled(true);
                    fingerprintFixRadio2.setEnabled(true);
                    panelFive.setVisibility(View.GONE);
                } else if (button == checkBoxRunTwo) {
                    // checkBoxRunTwo is the only box whose true value goes through the shared step
                    // and whose false value is saved here.
                    saveSetting(pKey, false);
                }
                else if (button == fullscreenOnlyRadio) {
                    doubleTapRadio.setEnabled(true);
                    flickerOffRadio.setEnabled(true);
                    textLeftSeekBar.setEnabled(true);
                    durationBar.setEnabled(true);
                    animateCheck.setEnabled(true);
                    closeGuardRadio.setEnabled(true);
                    closeToGuardRadio.setEnabled(true);
                    panelShineLed.setVisibility(View.GONE);
                }

                else if (button == checkBoxNotificationOff) {
                    // nothing to undo when unchecked
                } else if (button == checkBoxOptionQ) {
                    requestOverlayPermission(true);
                } else if (button == notyServSwitch) {
                    // Only contentLayout is hidden. The notification rows shown when the switch
                    // was turned on keep their visibility.
                    toggleRunSetItem(pKey, "notifications", false);
                    contentLayout.setVisibility(View.GONE);
                } else if (button == chargeSwitch) {
                    toggleRunSetItem(pKey, "charge", false);
                    // This undoes the lock on checkBoxCharging. The box stays unchecked.
                    checkBoxCharging.setEnabled(true);
                    checkBoxCharging.setTextColor(Color.WHITE);
                }

                else if (button == bootCheck) saveSetting(pKey, false);
                else if (button == notchURadio) panelUPattern.setVisibility(View.GONE);
                else if (button == chargeFullCheck) {
                    saveSetting(pKey, false);
                    chargeFullSeekBar.setVisibility(View.GONE);
                    checkBoxFlashAlt.setVisibility(View.GONE);
                    chargeFullButton.setVisibility(View.VISIBLE);
                } else if (button == checkBoxFlashAlt) saveSetting(pKey, false);
                else if (button == checkBoxExpansion) {
                    // The margin goes back before the layout is hidden, mirroring the order of the
                    // checked branch.
                    applyTopMargin(defaultMargin);
                    saveSetting(pKey, false);
                    effectLayout.setVisibility(View.GONE);
                    setFullBrightness(true);
                } else if (button == adminSwitch) {
                    saveSetting(pKey, false);
                    applyTopMargin(defaultMargin);
                } else if (button == color1Radio) {
                    // The left position is saved from the current seekbar progress, and the left
                    // panels are shown again.
                    int leftProgress = notchLeftSeekBar.getProgress();
                    panelNotchRelLeft.setVisibility(View.VISIBLE);
                    panelNotchLeft.setVisibility(View.VISIBLE);
                    saveSetting("notchLeft", leftProgress);
                } else if (button == checkBoxVisibilityA) saveSetting(pKey, false);
                else if (button == radioColorRed) saveSetting(pKey, false);
                else if (button == lepTextTopRadio) saveSetting(pKey, false);
                else if (button == radioColorBlue) saveSetting(pKey, false);
                else if (button == checkBoxVisibilityB) saveSetting(pKey, false);
                else if (button == checkBoxOptionI) saveSetting(pKey, false);
                else if (button == checkBoxCharging) saveSetting(pKey, false);
                else if (button == checkBoxChargingAlt) saveSetting(pKey, false);
                else if (button == checkBoxOptionX) saveSetting(pKey, false);
                else if (button == checkBoxOptionK) saveSetting(pKey, false);
                else if (button == checkBoxOptionJ) saveSetting(pKey, false);
                else if (button == checkBoxRunOne) saveSetting(pKey, false);
                else if (button == checkBoxOptionP) saveSetting(pKey, false);
                else if (button == checkBoxOptionG) saveSetting(pKey, false);
                else if (button == boostCheck) saveSetting(pKey, false);
                else if (button == chargeAlertCheck) saveSetting(pKey, false);
                else if (button == checkBoxOptionE) saveSetting(pKey, false);
                else if (button == checkBoxOptionC) {
                    saveSetting(pKey, false);
                    panelColor.setVisibility(View.GONE);
                } else if (button == autoSyncCheck) saveSetting(pKey, false);
                else if (button == autoStartCheckBox) saveSetting(pKey, false);
                else if (button == animateCheck) saveSetting(pKey, false);
                else if (button == checkBoxCircle) {
                    lightLayout.setVisibility(View.GONE);
                    saveSetting(pKey, false);
                } else if (button == blurCheck) {
                    notifyRelative.setVisibility(View.GONE);
                    saveSetting(pKey, false);
                }
                else if (button == bubbleCheck) saveSetting(pKey, false);
                else if (button == chargeCheckBox) saveSetting(pKey, false);
                else if (button == dndRadio) panelMinus.setVisibility(View.GONE);
                else if (button == flickerOffRadio) animateCheck.setVisibility(View.VISIBLE);
                else if (button == fullscreenRadio) {
                    flickerOffRadio.setEnabled(true);
                    doubleTapRadio.setEnabled(true);
                    textLeftSeekBar.setEnabled(true);
                    durationBar.setEnabled(true);
                    animateCheck.setEnabled(true);
                    closeGuardRadio.setEnabled(true);
                    closeToGuardRadio.setEnabled(true);
                } else if (button == checkBoxListenerSettings) {
                    try {
                        // isNotyPriority is raised before leaving for the notification listener
                        // settings screen. The flags keep that screen out of recents and off the
                        // back stack. If no activity handles the intent, the exception is
                        // swallowed and nothing else happens.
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

}
