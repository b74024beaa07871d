package com.zenravia.aoelite.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import applist.PrefsHelper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.f_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.zenravia.aoelite.utils.AOESeekBar;
import com.zenravia.aoelite.utils.NegativeSeekBar;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import x.l_2;

/**
 * Settings screen: loads the stored preferences, handles purchases and checks
 * whether the notification listener has access.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, f_2, PurchasesUpdatedListener {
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
    public RadioGroup radioGroup;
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
    public boolean chargingReminderEnabled;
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
    public int bottomRadius;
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
    public int notchPosition;
    public AOESeekBar seekBar10;
    public com.android.billingclient.api.d_2 billingClient;
    public int reminderLimit;
    public boolean powerButtonEnabled;
    public RadioButton optionRadio44;
    public int settingValue3;
    public b_2 acknowledgeListener;

    // Reads the stored settings in the background, then applies them on the main thread
    public final void loadSettings(boolean refresh) {
        SettingsActivity activity = this;
        o4.a_2.b(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SettingsActivity self = SettingsActivity.this;
                String[] runOptions = getPrefs(self).getString("st_run_string", "manually,notifications,").split(",");
                setSelectedItems(self, new HashSet<>(Arrays.asList(runOptions)));
                if (!getAutoRotate(self)) {
                    if (!getShadowEnabled(self) && !getRtlLayout(self) && !getHapticEnabled(self)) {
                        if (getBoldText(self)) {
                            setEffectType(self, getPrefs(self).getString("st_type", "follow"));
                            setColorCount(self, getPrefs(self).getInt("st_colornum", 1));
                            setColor1(self, getPrefs(self).getString("st_color1", "#42a5f5"));
                            setColor2(self, getPrefs(self).getString("st_color2", "#00BCD4"));
                            setColor3(self, getPrefs(self).getString("st_color3", "#00ff24"));
                            setSpeed(self, getPrefs(self).getInt("st_speed", 3) * 1000);
                            setNotchWidth(self, getPrefs(self).getInt("st_notchwidth", 150));
                            setNotchHeight(self, getPrefs(self).getInt("st_notchhight", 75));
                            setThickness(self, getPrefs(self).getInt("st_thickness", dpToPx(self, 4)));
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
                            setNotchPosition(self, getPrefs(self).getInt("notch_position", 1));
                            // The notch may not be wider than it is high in "o" mode or when it is more than twice as high as wide
                            if (getNotchType(self).equals("o") || getNotchHeight(self) * 2 > getNotchWidth(self)) {
                                setNotchWidth(self, getNotchHeight(self));
                            }
                            setLepSize(self, getPrefs(self).getInt("st_lepSize", 15));
                            setLepTop(self, getPrefs(self).getInt("st_lepTop", 15));
                            setLepLeft(self, getPrefs(self).getInt("st_lepLeft", getScreenWidth(self) / 5));
                            // The dp values, when stored, take precedence over the pixel values read above
                            setLepSize(self, dpToPxFor(self, getPrefs(self).getFloat("st_lepSize_dp", pxToDpFor(self, getLepSize(self)))));
                            setLepTop(self, dpToPxFor(self, getPrefs(self).getFloat("st_lepTop_dp", pxToDpFor(self, getLepTop(self)))));
                            setLepLeft(self, dpToPxFor(self, getPrefs(self).getFloat("st_lepLeft_dp", pxToDpFor(self, getLepLeft(self)))));
                            setTextSize(self, getPrefs(self).getInt("st_textSize", 14));
                            setTextTop(self, getPrefs(self).getInt("st_textTop", 15));
                            setTextLeft(self, getPrefs(self).getInt("st_textLeft", getScreenWidth(self) / 5));
                            setTextSize(self, dpToPxFor(self, getPrefs(self).getFloat("st_textSize_dp", pxToDpFor(self, getTextSize(self)))));
                            setTextTop(self, dpToPxFor(self, getPrefs(self).getFloat("st_textTop_dp", pxToDpFor(self, getTextTop(self)))));
                            setTextLeft(self, dpToPxFor(self, getPrefs(self).getFloat("st_textLeft_dp", pxToDpFor(self, getTextLeft(self)))));
                        }
                    } else {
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
                        setLightingCancling(self, getPrefs(self).getInt("st_lightingCancling", 0));
                        setChargeToClose(self, getPrefs(self).getBoolean("st_chargetoclose", false));
                        setChargeToRun(self, getPrefs(self).getBoolean("st_chargetorun", false));
                        setDndToClose(self, getPrefs(self).getBoolean("st_dndtoclose", false));
                        setFullscreenOnly(self, getPrefs(self).getBoolean("st_fullscreenOnly", false));
                        setSaving(self, getPrefs(self).getBoolean("st_v", false));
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
        }).h(30L, TimeUnit.SECONDS).g(c5.a_2.b()).c(n4.b_2.c()).d(() -> activity.applyPendingChanges(refresh));
    }

    public final void handlePurchase(Purchase purchase) {
        // 1: the purchase is completed
        if (purchase.b() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (purchase.e().contains("premium_aoe_lite")) {
                        setPremium(SettingsActivity.this, true);
                        PrefsHelper.PrefsEditor editor = getPrefs(SettingsActivity.this).edit();
                        editor.putBoolean("p", true);
                        editor.commit();
                    }
                }
            });
            if (!purchase.f()) {
                com.android.billingclient.api.a_2 acknowledgeParams = com.android.billingclient.api.a_2.b().b(purchase.c()).a();
                billingClient.a(acknowledgeParams, acknowledgeListener);
            }
        }
    }

    public final boolean isNotificationListenerEnabled(String className) {
        if (l_2.a(this).contains(getPackageName())) {
            return true;
        }
        return false;
    }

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
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (list == null) {
            return;
        }
        for (Purchase purchase : list) {
            handlePurchase(purchase);
        }
    }

    public final boolean isNotificationListenerAccessGranted(String className) {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        ComponentName name = new ComponentName("com.zenravia.aoelite", className);
        return notificationManager != null && notificationManager.isNotificationListenerAccessGranted(name);
    }

    // Returns true when the notification listener has access; otherwise shows the permission dialog unless silent
    public final boolean checkNotificationAccess(String message, boolean silent) {
        boolean listenerEnabled = isNotificationListenerEnabled("com.zenravia.aoelite.notifications.Nlil");
        boolean serviceRunning = isServiceRunning("com.zenravia.aoelite.notifications.Nlil");
        if (Build.VERSION.SDK_INT >= 27) {
            boolean accessGranted = isNotificationListenerAccessGranted("com.zenravia.aoelite.notifications.Nlil");
            if (listenerEnabled || accessGranted) {
                return true;
            }
        } else if (listenerEnabled || serviceRunning) {
            return true;
        }
        Dialog dialog = buildPermissionDialog(message);
        if (!silent && !isFinishing() && !dialog.isShowing()) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    try {
                        Window window = ((androidx.appcompat.app.b_2) dialogInterface).getWindow();
                        View decorView = window.getDecorView();
                        decorView.setBackground(z.a_2.d(SettingsActivity.this, com.zenravia.aoelite.R.drawable.border_one_card));
                        decorView.setPadding(0, 0, 0, 0);
                        decorView.setMinimumWidth(getScreenWidth(SettingsActivity.this));
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        // 80: Gravity.BOTTOM
                        attributes.gravity = 80;
                        window.setAttributes(attributes);
                        // 2: WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        window.addFlags(2);
                    } catch (Exception ignored) {
                        // styling is optional; the dialog still shows without it
                    }
                }
            });
            dialog.show();
        }
        return false;
    }
}
