package com.zenravia.aoelite.ui;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.zenravia.aoelite.utils.AOESeekBar;
import com.zenravia.aoelite.utils.NegativeSeekBar;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import applist.h_2;

/**
 * Settings screen. Single edits are written at once under keys with an "st_" prefix. saveSettings
 * writes the unprefixed keys from the values this activity holds.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, f_2, o_2 {
    public int lepType;
    public boolean booleanSetting1;
    public RadioButton radioButton1;
    public AOESeekBar seekBar1;
    public int intSetting1;
    public boolean booleanSetting2;
    public RadioButton radioButton2;
    public AOESeekBar seekBar2;
    public int intSetting2;
    public boolean booleanSetting3;
    public RadioButton radioButton3;
    public AOESeekBar seekBar3;
    public CheckBox checkBox1;
    public int intSetting3;
    public boolean booleanSetting4;
    public RadioButton radioButton4;
    public AOESeekBar seekBar4;
    public int intSetting4;
    public boolean booleanSetting5;
    public RadioButton radioButton5;
    public AOESeekBar seekBar5;
    public int intSetting5;
    public boolean booleanSetting6;
    public RadioButton radioButton6;
    public AOESeekBar seekBar6;
    public int intSetting6;
    public boolean booleanSetting7;
    public RadioButton radioButton7;
    public AOESeekBar seekBar7;
    public int intSetting7;
    public boolean booleanSetting8;
    public RadioButton radioButton8;
    public AOESeekBar seekBar8;
    public LinearLayout secondaryLayout;
    public int intSetting8;
    public boolean booleanSetting9;
    public RadioButton radioButton9;
    public AOESeekBar seekBar9;
    public int intSetting9;
    public boolean booleanSetting10;
    public AOESeekBar seekBar10;
    public RadioButton radioButton10;
    /**
     * Keys, and run option values, that are refused while unlocked is false.
     */
    public Set<String> premiumKeys;
    public boolean pudsRestrict;
    public NegativeSeekBar negativeSeekBar;
    public LinearLayout loadingLayout;
    /**
     * Keys whose integer values are also stored converted by toDp under a "_dp" suffix.
     */
    public Set<String> dpKeys;
    public RadioButton radioButton11;
    public int intSetting10;
    public boolean ringerRestrict;
    public TextView textView1;
    public RadioButton radioButton12;
    public RadioButton radioButton13;
    public TextView textView2;
    public RadioButton radioButton14;
    public RadioGroup radioGroup;
    public int intSetting11;
    /**
     * Raised by one on every permitted save and stored as "howManySaved".
     */
    public int saveCount;
    public RadioButton radioButton15;
    public RadioButton radioButton16;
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
    public String sleepStart;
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
     * Cleared by every setting change. It is set true again only when a save is recorded as
     * successful.
     */
    public boolean saved;
    public String lockedKey;
    public boolean runChargeFull;
    public RadioButton radioButton33;
    public RadioButton radioButton34;
    public boolean chargingReminder;
    public boolean unlocked;
    public int intSetting12;
    public boolean runChargeWireless;
    public RadioButton radioButton35;
    public int thickness;
    public RadioButton radioButton36;
    public int colorCount;
    public boolean booleanSetting25;
    public RadioButton radioButton37;
    public int radius;
    public RadioButton radioButton38;
    public CheckBox checkBox3;
    public int topRadius;
    public boolean booleanSetting26;
    public RadioButton radioButton39;
    public CheckBox checkBox4;
    public int bottomRadius;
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
    public boolean notyMixer;
    public RadioButton radioButton44;
    public AOESeekBar seekBar14;
    public CheckBox checkBox10;

    // Writes the changed settings in the background, then updates the screen and reports the result.
    public final void saveSettings(boolean silent, boolean force) {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.bringToFront();
        o4.f_2.c(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The save goes ahead if it is forced, if isSaveAllowed is true, or if the stored
                // "p" flag is true (false when absent). Otherwise nothing is written and TRUE is
                // still returned. The outcome shown later comes from isSaveSucceeded, not from
                // this return value, which d() ignores.
                if (force || isSaveAllowed(SettingsActivity.this) || getPrefs(SettingsActivity.this).c("p", false)) {
                    h_2.b_2 editor = getPrefs(SettingsActivity.this).b();
                    // incrementSaveCount returns the old count, but "howManySaved" is read
                    // afterward. A saveCount of 3 therefore stores 4.
                    incrementSaveCount(SettingsActivity.this);
                    // Stored as the negation of isSaveAdsShown.
                    editor.c("noSaveAds", !isSaveAdsShown(SettingsActivity.this));
                    // The key strings in this method are the stored names and must stay exactly as
                    // spelled, including "recevied", "notchhight", "sidesOnlyy" and the "Resteict"
                    // keys. A changed spelling writes the value under a different key.
                    editor.e("recevied", 0);
                    editor.e("howManySaved", getSaveCount(SettingsActivity.this));
                    // When the save is skipped, only the three bookkeeping keys above go through
                    // editor.a(), and its result is still recorded as the save outcome.
                    if (!isSaveSkipped(SettingsActivity.this)) {
                        // Lighting keys are written only when no run, notification or reminder
                        // page has changed and the lighting has changed. If any of those pages
                        // changed, only the run and notification block below is written, and
                        // pending lighting values wait for a later save.
                        if (!isRunPageChanged(SettingsActivity.this) && !isNotificationPageChanged(SettingsActivity.this)
                                && !isReminderPageChanged(SettingsActivity.this)) {
                            if (isLightingChanged(SettingsActivity.this)) {
                                editor.f("type", getLightingType(SettingsActivity.this));
                                editor.e("colornum", getColorCount(SettingsActivity.this));
                                editor.f("color1", getColor1(SettingsActivity.this));
                                editor.f("color2", getColor2(SettingsActivity.this));
                                editor.f("color3", getColor3(SettingsActivity.this));
                                // Stored in thousandths of the held value: 3000 is stored as 3.
                                editor.e("speed", getSpeed(SettingsActivity.this) / 1000);
                                editor.e("notchwidth", getNotchWidth(SettingsActivity.this));
                                editor.e("notchAuto", getNotchAuto(SettingsActivity.this));
                                editor.e("lightingEffect", getLightingEffect(SettingsActivity.this));
                                editor.e("lightingMode", getLightingMode(SettingsActivity.this));
                                editor.e("lightingRepeatMode", getLightingRepeatMode(SettingsActivity.this));
                                editor.e("notchRadius", getNotchRadius(SettingsActivity.this));
                                editor.e("notchTop", getNotchTop(SettingsActivity.this));
                                editor.e("lepSize", getLepSize(SettingsActivity.this));
                                editor.e("lepTop", getLepTop(SettingsActivity.this));
                                editor.e("lepLeft", getLepLeft(SettingsActivity.this));
                                editor.e("textSize", getTextSize(SettingsActivity.this));
                                editor.e("textTop", getTextTop(SettingsActivity.this));
                                editor.e("textLeft", getTextLeft(SettingsActivity.this));
                                editor.e("notchLeft", getNotchLeft(SettingsActivity.this));
                                editor.e("notchhight", getNotchHeight(SettingsActivity.this));
                                editor.e("thickness", getThickness(SettingsActivity.this));
                                editor.e("radius", getRadius(SettingsActivity.this));
                                editor.e("top_radius", getTopRadius(SettingsActivity.this));
                                editor.e("bot_radius", getBottomRadius(SettingsActivity.this));
                                editor.e("lep_type", getLepType(SettingsActivity.this));
                                editor.c("isnotch", isNotch(SettingsActivity.this));
                                editor.f("notchType", getNotchType(SettingsActivity.this));
                                editor.e("sidesOnlyy", getSidesOnly(SettingsActivity.this));
                                editor.c("sidesOnlyAppName", isSidesOnlyAppName(SettingsActivity.this));
                                editor.c("isedge", isEdge(SettingsActivity.this));
                                editor.c("wavesonly", isWavesOnly(SettingsActivity.this));
                            }
                        } else {
                            // getRunSet is read twice, once for its elements and once for the
                            // array size. Both reads must return the same set.
                            String[] runOptions = (String[]) getRunSet(SettingsActivity.this).toArray(new String[getRunSet(SettingsActivity.this).size()]);
                            StringBuilder builder = new StringBuilder();
                            for (String option : runOptions) {
                                builder.append(",");
                                builder.append(option.trim());
                            }
                            String runString = "manually,notifications,";
                            try {
                                // An empty run set leaves the builder empty, so deleteCharAt(0)
                                // throws and the default "manually,notifications," is kept.
                                // Otherwise the leading comma is dropped: {"a","b"} gives ",a,b"
                                // and then "a,b". The order follows HashSet iteration and can vary
                                // between saves.
                                runString = builder.deleteCharAt(0).toString().trim();
                            } catch (StringIndexOutOfBoundsException ignored) {}
                            // The run string is written here without the "st_" prefix.
                            // onRunOptionChanged only ever writes "st_run_string".
                            editor.f("run_string", runString);
                            editor.f("RunOntificationWhen", getRunNotificationWhen(SettingsActivity.this));
                            editor.f("RunChargeWhen", getRunChargeWhen(SettingsActivity.this));
                            editor.e("batteryabove", getBatteryAbove(SettingsActivity.this));
                            editor.e("fingerBottom", getFingerBottom(SettingsActivity.this));
                            editor.e("reminderTime", getReminderTime(SettingsActivity.this));
                            editor.e("reminderLightingTime", getReminderLightingTime(SettingsActivity.this));
                            editor.e("reminderLimit", getReminderLimit(SettingsActivity.this));
                            editor.e("runChargeFullTime", getRunChargeFullTime(SettingsActivity.this));
                            editor.c("powerBotton", isPowerButton(SettingsActivity.this));
                            editor.c("runChargeWireless", isRunChargeWireless(SettingsActivity.this));
                            editor.c("runChargeFull", isRunChargeFull(SettingsActivity.this));
                            editor.c("chargingReminder", isChargingReminder(SettingsActivity.this));
                            editor.e("lightingCancling", getLightingCanceling(SettingsActivity.this));
                            editor.c("notyMixer", isNotyMixer(SettingsActivity.this));
                            editor.c("notyPriority", isNotyPriority(SettingsActivity.this));
                            editor.c("notyReminder", isNotyReminder(SettingsActivity.this));
                            editor.c("isReminderSound", isReminderSound(SettingsActivity.this));
                            editor.c("justReminder", isJustReminder(SettingsActivity.this));
                            editor.c("chargetoclose", isChargeToClose(SettingsActivity.this));
                            editor.c("chargetorun", isChargeToRun(SettingsActivity.this));
                            editor.c("dndtoclose", isDndToClose(SettingsActivity.this));
                            editor.c("fullscreenOnly", isFullscreenOnly(SettingsActivity.this));
                            editor.c("isFullBrightness", isFullBrightness(SettingsActivity.this));
                            editor.c("portraitOnly", isPortraitOnly(SettingsActivity.this));
                            editor.c("dontFilterOngoing", isDontFilterOngoing(SettingsActivity.this));
                            editor.c("fingerprinticon", isFingerprintIcon(SettingsActivity.this));
                            editor.c("fingericondark", isFingerIconDark(SettingsActivity.this));
                            editor.c("slidetoclose", isSlideToClose(SettingsActivity.this));
                            editor.c("fingerprint_fix", isFingerprintFix(SettingsActivity.this));
                            editor.c("longtaptoclose", isLongTapToClose(SettingsActivity.this));
                            editor.c("doubletoclose", isDoubleToClose(SettingsActivity.this));
                            editor.c("closeToGuard", isCloseToGuard(SettingsActivity.this));
                            editor.c("issleep", isSleep(SettingsActivity.this));
                            editor.c("batteryResteict", isBatteryRestrict(SettingsActivity.this));
                            editor.c("pudsResteict", isPudsRestrict(SettingsActivity.this));
                            editor.c("ringerResteict", isRingerRestrict(SettingsActivity.this));
                            editor.f("sleep_start", getSleepStart(SettingsActivity.this));
                            editor.f("sleep_end", getSleepEnd(SettingsActivity.this));
                        }
                    }
                    setSaveSucceeded(SettingsActivity.this, editor.a());
                }
                return Boolean.TRUE;
            }
        }).j(40L, TimeUnit.SECONDS).i(c5.a_2.b()).d(n4.b_2.c()).a(new o4.h_2<Boolean>() {
            @Override
            public void b(Throwable error) {
                // This path only reports failure. The saved flag, the unsaved label and the save
                // bar are left as they were.
                Toast.makeText(SettingsActivity.this,
                        h0.b_2.a("<font color='#dd7070' ><b>" + SettingsActivity.this.getString(com.zenravia.aoelite.R.string.not_saved)
                        + "</b></font>", 0), Toast.LENGTH_LONG).show();
            }

            @Override
            public void c() {
                // Only a save whose editor.a() result was recorded as success clears the unsaved
                // label and marks the screen saved.
                if (isSaveSucceeded(SettingsActivity.this)) {
                    setSaved(SettingsActivity.this, true);
                    getUnsavedLabel(SettingsActivity.this).setVisibility(View.GONE);
                }
                // The change timestamp goes to the separate "settingsPref" file (mode 0, private).
                // It is written even when isSaveSucceeded is false.
                SettingsActivity.this.getSharedPreferences("settingsPref", 0).edit()
                        .putLong("settingschanged", System.currentTimeMillis()).apply();
                setChangesSaved(SettingsActivity.this, true);
                getSaveBar(SettingsActivity.this).setVisibility(View.GONE);
                // The preview is refreshed only outside simple mode. Simple mode hides the preview
                // below instead.
                if (!isSimpleMode(SettingsActivity.this)) {
                    refreshPreview(SettingsActivity.this);
                }
                if (!silent) {
                    if (isSaveSucceeded(SettingsActivity.this)) {
                        // The toast text is HTML markup: the message in bold, green for success
                        // and red for failure.
                        Toast.makeText(SettingsActivity.this,
                                h0.b_2.a("<font color='#6BDB79' ><b>"
                                + SettingsActivity.this.getString(com.zenravia.aoelite.R.string.saved) + "</b></font>", 0), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SettingsActivity.this,
                                h0.b_2.a("<font color='#dd7070' ><b>"
                                + SettingsActivity.this.getString(com.zenravia.aoelite.R.string.not_saved) + "</b></font>", 0), Toast.LENGTH_LONG).show();
                    }
                }
                if (isSimpleMode(SettingsActivity.this)) {
                    setChangesSaved(SettingsActivity.this, true);
                    SettingsActivity.this.findViewById(com.zenravia.aoelite.R.id.quick_preview).setVisibility(View.GONE);
                    LinearLayout layout = (LinearLayout) SettingsActivity.this.findViewById(com.zenravia.aoelite.R.id.setting_content);
                    // Each tag must exist inside setting_content. Otherwise findViewWithTag
                    // returns null and the call throws.
                    layout.findViewWithTag("corners_head").setVisibility(View.GONE);
                    layout.findViewWithTag("notch_head").setVisibility(View.GONE);
                    layout.findViewWithTag("corners_card").setVisibility(View.GONE);
                    layout.findViewWithTag("notch_card").setVisibility(View.GONE);
                    getSimpleLayout(SettingsActivity.this).setVisibility(View.VISIBLE);
                    getPreviewButton(SettingsActivity.this).setVisibility(View.GONE);
                    // The division is on ints before the float conversion, so the remainder is
                    // dropped. 2400 px gives 24 * 39 + 30 = 966, and 2340 px gives 23 * 39 + 30 =
                    // 927.
                    float height = SettingsActivity.this.getResources().getDisplayMetrics().heightPixels / 100 * 39 + 30;
                    // The app bar's layout params must be CoordinatorLayout.LayoutParams, or the
                    // cast throws.
                    ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) getAppBar(SettingsActivity.this).getLayoutParams();
                    layoutParams.height = (int) height;
                    getAppBar(SettingsActivity.this).setLayoutParams(layoutParams);
                    getAppBar(SettingsActivity.this).setExpanded(true, false);
                }
            }

            @Override
            public void a(p4.b_2 disposable) {}

            @Override
            public void d(Boolean result) {}
        });
    }

    // Stores a single changed setting; size values are also stored converted to dp.
    public final void onSettingChanged(String key, Object value) {
        // The unsaved mark is set before any branch, so a change refused by the premium lock also
        // counts as unsaved.
        saved = false;
        // Size keys are checked before the premium lock, so a key in dpKeys is stored even when
        // unlocked is false. The value must be an Integer, or the cast throws inside the callable.
        if (dpKeys.contains(key)) {
            SettingsActivity activity = this;
            o4.f_2.c(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    h_2.b_2 editor = getPrefs(SettingsActivity.this).b();
                    editor.e("st_" + key, (Integer) value);
                    // Unlike the other branches, this one writes the live unprefixed key and its
                    // "_dp" twin as well as the "st_" copy. A size change therefore takes effect
                    // without saveSettings.
                    editor.e(key, (Integer) value);
                    editor.d("st_" + key + "_dp", toDp(SettingsActivity.this, (Integer) value));
                    editor.d(key + "_dp", toDp(SettingsActivity.this, (Integer) value));
                    editor.a();
                    return Boolean.TRUE;
                }
            }).i(c5.a_2.b()).d(n4.b_2.c()).f(result -> activity.onSeekValueSaved(result), error -> onSeekValueSaveFailed(error));
        } else if (!unlocked && premiumKeys.contains(key)) {
            // The change is not stored. lockedKey keeps the refused key for applyLockedChange and
            // the later purchase flow.
            onLockedSettingChanged();
            lockedKey = key;
            if (!key.equals("reminderLimit") && !key.equals("notyMixer") && !key.equals("notyPriority")
                    && !key.equals("chargingReminder") && !key.equals("aoddimSeekBar")) {
                boolean flag = this.booleanSetting20;
            }
            applyLockedChange(false, false);
        } else {
            SettingsActivity activity = this;
            o4.f_2.c(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Only String, Integer, Float and Boolean values are stored. Any other type is
                    // skipped silently and TRUE is still returned.
                    Object current = value;
                    if (current instanceof String) {
                        getPrefs(SettingsActivity.this).b().f("st_" + key, (String) value).a();
                    } else if (current instanceof Integer) {
                        getPrefs(SettingsActivity.this).b().e("st_" + key, (Integer) value).a();
                    } else if (current instanceof Float) {
                        getPrefs(SettingsActivity.this).b().d("st_" + key, (Float) value).a();
                    } else if (current instanceof Boolean) {
                        getPrefs(SettingsActivity.this).b().c("st_" + key, (Boolean) value).a();
                    }
                    return Boolean.TRUE;
                }
            }).i(c5.a_2.b()).d(n4.b_2.c()).f(result -> activity.onStateValueSaved(result), error -> onStateValueSaveFailed(error));
        }
    }

    // Adds or removes one option in the stored comma-separated run string.
    public final void onRunOptionChanged(String key, Object option, boolean enabled) {
        saved = false;
        // The lock is checked against the option value, but lockedKey records the preference key.
        if (!unlocked && premiumKeys.contains(option)) {
            onLockedSettingChanged();
            this.lockedKey = key;
            applyLockedChange(false, false);
            return;
        }
        SettingsActivity activity = this;
        o4.f_2.c(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                h_2.c_2 prefs = getPrefs(SettingsActivity.this);
                String runString = "manually,notifications,";
                // String.split drops trailing empty strings, so the default
                // "manually,notifications," splits to ["manually","notifications"].
                String[] parts = prefs.f("st_run_string", "manually,notifications,").split(",");
                // The activity's run set is first reset from the stored string. The edit below
                // goes to a copy, so the activity keeps the stored set from before this change.
                setRunSet(SettingsActivity.this, new HashSet<>(Arrays.asList(parts)));
                Set options = new HashSet<>(getRunSet(SettingsActivity.this));
                // Adding an option already present, or removing one that is absent, leaves the set
                // and the stored string unchanged apart from ordering.
                if (enabled) {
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
                // Turning off the last remaining option leaves the builder empty, and the default
                // pair "manually,notifications," is stored. The stored run string is therefore
                // never empty.
                try {
                    runString = builder.deleteCharAt(0).toString().trim();
                } catch (StringIndexOutOfBoundsException ignored) {}
                // Only the staged key is written here. saveSettings builds "run_string" from the
                // activity's run set, not from this value.
                getPrefs(SettingsActivity.this).b().f("st_run_string", runString).a();
                return Boolean.TRUE;
            }
        }).i(c5.a_2.b()).d(n4.b_2.c()).f(result -> activity.onRunStringSaved(result), error -> onRunStringSaveFailed(error));
    }

    /**
     * Setters in this group assign the field and return the value they were given.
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

    /**
     * Read after incrementSaveCount, so the result already includes the current save.
     */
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

    /**
     * Forwards the purchase to handlePurchase on the given activity.
     */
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

    public static int getColorCount(SettingsActivity activity) {
        return activity.colorCount;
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
}
