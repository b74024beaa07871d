/*
 * Settings screen for one entry, identified by a package name or one of seven built-in names, that
 * reads its lighting options from a shared preferences reader, shows them as radio buttons,
 * checkboxes, a seek bar and colour swatches, and writes each change back under keys built from
 * the package name. onCreate binds the views, reads intent extras and stored sizes, and calls
 * loadSettings before any listener is attached. User changes then flow through onCheckedChanged,
 * onClick and onProgressChanged. Shared flags hold the state: updatingUi mutes onCheckedChanged
 * during programmatic updates, while stateSuffix and timeSuffix choose between two key families.
 * Most changes end in updateForegroundPreview, which rebuilds an Eo2 preview and moves the
 * settings panel; list updates are saved on RxJava background threads.
 */
package com.zenravia.aoelite.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.widget.NestedScrollView;

import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoelite.R;
import com.zenravia.aoelite.ui.overlay.Eo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import applist.LanguageCodes;
import applist.PrefsHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * One activity acts as listener for clicks, checked-state changes, seek bar movement and the
 * colour picker callbacks e and t, so each handler tells its sources apart by comparing the
 * incoming view with the fields below.
 */
public class As extends AppCompatActivity implements View.OnClickListener, ColorPickerDialogFragment.ColorPickerDialogListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    public NestedScrollView settingsLayout;
    public View color1View;
    public View color2View;
    public View color3View;
    public RadioGroup typeGroup1;
    public RadioGroup typeGroup2;
    public RadioGroup typeGroup3;
    /**
     * The checked radio among the fourteen LED radios, which sit in three separate RadioGroups;
     * onCheckedChanged unchecks it by hand when another LED radio is picked, so only one stays
     * checked across all three groups.
     */
    public RadioButton selectedLepRadio;
    /**
     * Preview view, created once in onCreate with id R.id.foreground_setting; that id is how the
     * detach code finds it again with findViewById and removes it from its parent.
     */
    public Eo2 foregroundView;
    public RelativeLayout oneOnlyLayout;
    public CoordinatorLayout container;
    public ImageView appIcon;
    public LinearLayout frameLayout;
    public TextView appNameView;
    public LinearLayout appTimeLayout;
    public TextView lightingTimeView;
    public SeekBar timeSeekBar;
    public ImageButton timeSeekBarZoom;
    public TextView packageView;
    public LinearLayout edgeSettingsLayout;
    public LinearLayout colorPaletteLayout;
    public TextView chooseSoundView;
    public SwitchCompat enableSwitch;
    public CheckBox edgeCheckBox;
    public CheckBox excludeReminderCheckBox;
    public CheckBox reminderSoundCheckBox;
    public CheckBox enableOneOnlyCheckBox;
    public RadioGroup colorSettingsGroup;
    public RadioButton colorsAutoRadio;
    public RadioButton colorsWavesRadio;
    public RadioButton colorsRainbowRadio;
    public RadioButton colors1Radio;
    public RadioButton colors2Radio;
    public RadioButton colors3Radio;
    public RadioButton colorsDefaultRadio;
    public RadioButton typeOnRadio;
    public RadioButton typeOffRadio;
    public RadioButton sidesOnlyOnRadio;
    public RadioButton sidesOnlyOffRadio;
    public RadioButton typeDefaultRadio;
    public RadioButton typeShineRadio;
    public RadioButton typeLedRadio;
    public RadioButton typeTidesRadio;
    public RadioButton typeGlareRadio;
    public RadioButton typeExpansionRadio;
    public RadioButton typePulseRadio;
    public RadioButton typeStableRadio;
    public RadioButton typeSparkleRadio;
    public RadioButton typeFlickerRadio;
    public RadioButton typeWormRadio;
    public RadioButton typeCelebrateRadio;
    public RadioButton typeFollowRadio;
    public RadioButton sidesDefaultRadio;
    public RadioButton sidesGalaxyRadio;
    public RadioButton sidesStatusbarRadio;
    public RadioButton sidesAllRadio;
    public RadioButton sidesVerRadio;
    public RadioButton sidesHorRadio;
    public RadioButton sidesTextRadio;
    public RadioButton sidesNotchRadio;
    public RadioButton sidesLedRadio;
    public RadioButton lightingDefaultRadio;
    public RadioButton lightingNormalRadio;
    public RadioButton lightingBlurRadio;
    public RadioButton lightingDashedRadio;
    public RadioButton ledType0Radio;
    public RadioButton ledType1Radio;
    public RadioButton ledType2Radio;
    public RadioButton ledType3Radio;
    public RadioButton ledType4Radio;
    public RadioButton ledType5Radio;
    public RadioButton ledType6Radio;
    public RadioButton ledType7Radio;
    public RadioButton ledType8Radio;
    public RadioButton ledType9Radio;
    public RadioButton ledType10Radio;
    public RadioButton ledType11Radio;
    public RadioButton ledType12Radio;
    public RadioButton ledType13Radio;
    public LinearLayout typeLedSettingsLayout;
    public RadioGroup sidesOnlyOnOffGroup;
    public RadioGroup typeOnOffGroup;
    public RadioButton defaultLightingTimeOnRadio;
    public RadioButton defaultLightingTimeOffRadio;
    /**
     * True when packageName is one of the seven built-in names listed in onCreate; it hides
     * several controls in loadSettings and counts as enabled.
     */
    public boolean isBuiltInEntry;
    public boolean userCanPee;
    public boolean animatedWallpaper;
    public boolean customUsers;
    public boolean adsTimeEnabled;
    public String packageName;
    public String appName;
    public boolean appEnabled;
    public boolean partialEnabled;
    public boolean excludeFromReminder;
    public boolean reminderSound;
    public int color1;
    public int color2;
    public int color3;
    /**
     * Colour mode code: 4 default, 5 rainbow, 0 waves, and 1, 2 or 3 for that many custom colour
     * swatches; the auto-colour radio also stores 1.
     */
    public int colorNum;
    /**
     * Lighting duration in seconds as shown on the seek bar; 600 is shown as the "always" label
     * instead of a number.
     */
    public int lightingTime;
    public String lightingType;
    /**
     * Global "type" preference (default "dashed"), not the per-entry type; the sides handlers
     * check whether it starts with "shine" when the default type radio is checked.
     */
    public String savedType;
    /**
     * Sides mode code: 4 default, 0 all, 1 vertical, 2 horizontal, 3 notch or LED, 5 text, 6
     * galaxy, 7 status bar.
     */
    public int sidesOnly;
    /**
     * Effect code: 3 default, 0 normal, 1 blur, 2 dashed; stored per entry without stateSuffix, so
     * both states share it.
     */
    public int lightingEffect;
    public int stThickness;
    /**
     * Either "" or "st_on"; inserted between packageName and "_type", "_lep_type" or
     * "_sidesOnlyy", so the on state reads and writes keys such as pkgst_on_type.
     */
    public String stateSuffix;
    /**
     * Either "" or "_on"; appended to packageName + "_time", so the on state uses key pkg_time_on.
     */
    public String timeSuffix;
    public boolean edgeEnabled;
    public PrefsHelper.PrefsReader prefs;
    public Locale currentLocale;
    public boolean premium;
    public boolean hasNotch;
    public int notchTop;
    public int notchHeight;
    /**
     * Index of the checked LED radio, 0 to 13, matching ledType0Radio to ledType13Radio.
     */
    public int lepType;
    public int lepSize;
    public int lepTop;
    public int textSize;
    public int textTop;
    public boolean doneClicked;
    /**
     * Set by the time-picker button so the next programmatic setProgress, which arrives with
     * fromUser false, is still handled by onProgressChanged; that handler clears it again.
     */
    public boolean suppressProgress;
    /**
     * While false, onCheckedChanged returns at once, so setChecked calls made while loading or
     * syncing controls are not saved as user changes.
     */
    public boolean updatingUi;
    public Button doneButton;
    /**
     * Limits loadThemeColor to one retry with the application theme; reset before each auto-colour
     * request.
     */
    public boolean triedThemeFallback;

    /**
     * Result handler for saveEnabledApp: stamps the current time under apps_settingschanged in the
     * private settingsPref file, marking when the enabled list last changed.
     */
    private void onEnabledAppsSaved(Boolean saved) throws Throwable {
        SharedPreferences.Editor editor = getSharedPreferences("settingsPref", MODE_PRIVATE).edit();
        editor.putLong("apps_settingschanged", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Result handler for savePartialApp, stamping apps_partially_settingschanged in the same
     * settingsPref file.
     */
    private void onPartialAppsSaved(Boolean saved) throws Throwable {
        SharedPreferences.Editor editor = getSharedPreferences("settingsPref", MODE_PRIVATE).edit();
        editor.putLong("apps_partially_settingschanged", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Nothing happens while the edge option is off. Otherwise the old preview is released and
     * detached, reloaded from preferences, and added back to the container full size only when
     * show returns true.
     */
    public final void updateForegroundPreview() {
        if (!edgeEnabled) {
            return;
        }

        // Release comes before removal so the old instance stops its work before it leaves the
        // hierarchy; the same object is then reused below.
        if (foregroundView != null) {
            foregroundView.releaseResources();
        }
        if (findViewById(R.id.foreground_setting) != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_setting).getParent();
            if (parent != null) {
                parent.removeView(findViewById(R.id.foreground_setting));
            }
        }
        // The null check above guards only the release; this line and the ones after it use
        // foregroundView directly.
        foregroundView.loadPreferences(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (foregroundView.show(this, packageName, "", false)) {
            container.addView(foregroundView, lp);
        }

        // The top margin follows the sides mode. Text mode (5) reserves two text lines below
        // textTop: with textTop 40 px and textSize 42 px the margin is 40 + 84 = 124 px. When that
        // sum is not positive, only the two lines count.
        if (sidesOnly == 5 && textTop + textSize * 2 > 0) {
            adjustSettingsLayout(textTop + textSize * 2); // 2 lines of text
        } else if (sidesOnly == 5) {
            adjustSettingsLayout(textSize * 2); // 2 lines of text
        } else if (sidesOnly == 3 && lightingType.equals("shine_led") && lepTop + lepSize * 10 > 0) {
            adjustSettingsLayout(lepTop + lepSize * 10);
        } else if (sidesOnly == 3 && lightingType.equals("shine_led")) {
            adjustSettingsLayout(lepSize * 10);
        } else if (sidesOnly == 3) {
            adjustSettingsLayout(notchHeight + notchTop);
        } else {
            // Every other mode uses the notch height when a notch is recorded, else the stored
            // stroke thickness; adjustSettingsLayout swaps a value of zero or less for 25 dp.
            adjustSettingsLayout(hasNotch ? notchHeight : stThickness);
        }
    }

    /**
     * Builds one list entry per whole second from 5 up to the bar's maximum, labelled by
     * stringify, with the maximum itself shown as the "always" string. If the maximum were 600 the
     * list would hold 596 entries, from "5 second" to "9 minute and 59 second", then "always".
     */
    public void showTimePicker(SeekBar seekBar) {
        final String[] list;
        final ArrayList<String> items = new ArrayList<>();

        int max = seekBar.getMax();
        for (int i = 5; i <= max; i++) {
            String label;
            if (i == seekBar.getMax()) {
                label = getString(R.string.emoji_always);
            } else {
                label = stringify(i);
            }
            items.add(label);
        }

        list = items.toArray(new String[items.size()]);

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        builder.setTitle("Select value manually");

        // A tapped label is turned back into seconds, or into 600 for the "always" label, and set
        // as the bar's progress. onProgressChanged then handles it because the caller set
        // suppressProgress before opening the dialog.
        builder.setItems(list, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                int value;
                if (items.get(item).equals(getString(R.string.emoji_always))) {
                    value = 600;
                } else {
                    value = parseDuration(items.get(item));
                }
                seekBar.setProgress(value);
            }
        });

        AlertDialog alert = builder.create();

        // Once shown, the dialog is restyled into a full-width card pinned to the bottom edge with
        // the background dimmed; any exception during the restyle is caught and the dialog keeps
        // its default look.
        alert.setOnShowListener(d -> {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                Window window = ((AlertDialog) d).getWindow();
                View decorView = window.getDecorView();
                decorView.setBackground(ContextCompat.getDrawable(this, R.drawable.border_one_card));
                decorView.setPadding(0, 0, 0, 0);
                decorView.setMinimumWidth(width);
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } catch (Exception e) {
            }
        });

        // Showing a dialog for a finishing activity can throw, so the dialog is only shown while
        // the activity is still alive.
        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Success handler for savePref; it does nothing.
     */
    public static void onPrefSaved(Boolean saved) throws Throwable {
    }

    /**
     * Error handler for savePref; passing it to subscribe stops RxJava from treating a failed
     * write as unhandled.
     */
    public static void onPrefSaveFailure(Throwable e) throws Throwable {
    }

    /**
     * Writes one value off the main thread, picking the typed put by runtime class: String,
     * Integer, Float or Boolean. Any other type, such as Long, is skipped without a write, yet the
     * callable still returns true.
     */
    public final void savePref(final String key, final Object value) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (value instanceof String) {
                    prefs.edit().putString(key, (String) value).apply();
                } else if (value instanceof Integer) {
                    prefs.edit().putInt(key, (Integer) value).apply();
                } else if (value instanceof Float) {
                    prefs.edit().putFloat(key, (Float) value).apply();
                } else if (value instanceof Boolean) {
                    prefs.edit().putBoolean(key, (Boolean) value).apply();
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> onPrefSaved(b), e -> onPrefSaveFailure(e));
    }

    /**
     * Fills every control from preferences for packageName. updatingUi is false for the whole run
     * so the setChecked calls below are not taken as user input; the helper updates at the end get
     * false too, and the flag goes back to true only at the end.
     */
    public void loadSettings() {

        updatingUi = false;

        // Both lists are comma-separated strings; splitting and loading into a set makes the
        // lookup exact per name, so "com.a" does not match inside "com.ab".
        String enabledApps = prefs.getString("enabledApps_string", "dumy09,");
        String enabledAppsPartial = prefs.getString("enabledAppsPartialy_string", "dumy09,");

        String[] names = enabledApps.split(",");
        HashSet<String> nameSet = new HashSet<>(Arrays.asList(names));
        // Built-in entries and the custom-users mode always count as enabled, whatever the list
        // holds.
        appEnabled = nameSet.contains(packageName) || isBuiltInEntry || customUsers;

        names = enabledAppsPartial.split(",");
        nameSet = new HashSet<>(Arrays.asList(names));
        partialEnabled = nameSet.contains(packageName);

        premium = prefs.getBoolean("p", false);
        excludeFromReminder = prefs.getBoolean(packageName + "_excludeFromReminder", false);
        // Per-entry reminder sound falls back to the global isReminderSound value, then to false.
        reminderSound = prefs.getBoolean(packageName + "_isReminderSound", prefs.getBoolean("isReminderSound", false));
        colorNum = prefs.getInt(packageName + "_colornum", 4);
        String color1Default = prefs.getString("color1", "#42a5f5");
        String color2Default = prefs.getString("color2", "#00BCD4");
        String color3Default = prefs.getString("color3", "#00ff24");
        // Custom colours are stored per entry under packageName + "1", "2" and "3", with the
        // global colour strings, or their hard-coded hex defaults, as fallbacks.
        color1 = prefs.getInt(packageName + "1", Color.parseColor(color1Default));
        color2 = prefs.getInt(packageName + "2", Color.parseColor(color2Default));
        color3 = prefs.getInt(packageName + "3", Color.parseColor(color3Default));


        savedType = prefs.getString("type", "dashed");
        lightingType = prefs.getString(packageName + "_type", "default");
        lepType = prefs.getInt(packageName + "lep_type", prefs.getInt("lep_type", 0));
        // Read here with no stateSuffix; updateSidesOnly reads it again below and may swap in the
        // on-state value.
        sidesOnly = prefs.getInt(packageName + "_sidesOnlyy", 4);
        lightingEffect = prefs.getInt(packageName + "_lightingEffect", 3);
        // With the animated wallpaper extra the per-entry edge flag defaults to false; otherwise
        // it falls back to the global isedge, default true.
        edgeEnabled = prefs.getBoolean(packageName + "isedge", animatedWallpaper ? false : prefs.getBoolean("isedge", true));
        boolean isEmojiRain = prefs.getBoolean("isEmojiRain", false);
        String emojiName = prefs.getString("emoji_name", "emoji_2764");
        emojiName = prefs.getString(packageName + "emoji_name", emojiName);

        appNameView.setText(appName);

        // The text-mode radio label adds the short display name of the entry, so a built-in name
        // like "music" shows a fixed word instead of a package label.
        String textRadioLabel = getString(R.string.sides_only_text) + ": " + getDisplayName(packageName, true);
        sidesTextRadio.setText(textRadioLabel);

        // Radio and swatch visibility follow colorNum: the three non-custom modes hide the
        // palette, and 1 to 3 show that many swatches in order. Any other stored value checks no
        // radio and leaves visibility unchanged.
        if (colorNum == 4) {
            colorsDefaultRadio.setChecked(true);
            colorPaletteLayout.setVisibility(View.GONE);
            color1View.setVisibility(View.GONE);

            color2View.setVisibility(View.GONE);

            color3View.setVisibility(View.GONE);

        } else if (colorNum == 5) {
            colorsRainbowRadio.setChecked(true);

            colorPaletteLayout.setVisibility(View.GONE);
            color1View.setVisibility(View.GONE);

            color2View.setVisibility(View.GONE);

            color3View.setVisibility(View.GONE);

        } else if (colorNum == 0) {

            colorsWavesRadio.setChecked(true);
            colorPaletteLayout.setVisibility(View.GONE);
            color1View.setVisibility(View.GONE);

            color2View.setVisibility(View.GONE);

            color3View.setVisibility(View.GONE);

        } else if (colorNum == 1) {
            colors1Radio.setChecked(true);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            color1View.setVisibility(View.VISIBLE);

            color2View.setVisibility(View.GONE);

            color3View.setVisibility(View.GONE);

        } else if (colorNum == 2) {
            colors2Radio.setChecked(true);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            color1View.setVisibility(View.VISIBLE);

            color2View.setVisibility(View.VISIBLE);

            color3View.setVisibility(View.GONE);

        } else if (colorNum == 3) {
            colors3Radio.setChecked(true);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            color1View.setVisibility(View.VISIBLE);

            color2View.setVisibility(View.VISIBLE);

            color3View.setVisibility(View.VISIBLE);

        }

        // All three swatches get their colour even when hidden, so showing one later needs no
        // repaint.
        color1View.setBackgroundColor(color1);

        color2View.setBackgroundColor(color2);

        color3View.setBackgroundColor(color3);


        enableSwitch.setChecked(appEnabled);
        enableOneOnlyCheckBox.setChecked(partialEnabled);

        excludeReminderCheckBox.setChecked(excludeFromReminder);
        reminderSoundCheckBox.setChecked(reminderSound);

        edgeCheckBox.setChecked(edgeEnabled);

        // Visibility profiles are tried in order: animated wallpaper first, then custom users,
        // then built-in entries. A plain package only toggles the frame and one-only rows by its
        // enabled state.
        if (animatedWallpaper) {
            appNameView.setVisibility(View.VISIBLE);
            packageView.setVisibility(View.VISIBLE);
            colorSettingsGroup.setVisibility(View.VISIBLE);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            edgeSettingsLayout.setVisibility(View.VISIBLE);

            enableSwitch.setVisibility(View.GONE);
            enableOneOnlyCheckBox.setVisibility(View.GONE);
            edgeCheckBox.setVisibility(View.VISIBLE);
            excludeReminderCheckBox.setVisibility(View.GONE);
            reminderSoundCheckBox.setVisibility(View.GONE);
            chooseSoundView.setVisibility(View.GONE);

            appTimeLayout.setVisibility(View.GONE);
            timeSeekBar.setVisibility(View.GONE);
            timeSeekBarZoom.setVisibility(View.GONE);

            colorsAutoRadio.setVisibility(View.GONE);
            sidesTextRadio.setVisibility(View.GONE);

            sidesOnlyOnOffGroup.setVisibility(View.GONE);
            typeOnOffGroup.setVisibility(View.GONE);


            sidesGalaxyRadio.setVisibility(View.VISIBLE);
            sidesLedRadio.setVisibility(View.VISIBLE);
            typeShineRadio.setVisibility(View.VISIBLE);
            typeLedRadio.setVisibility(View.VISIBLE);

        } else if (customUsers) {
            appNameView.setVisibility(View.VISIBLE);
            packageView.setVisibility(View.GONE);
            colorsAutoRadio.setVisibility(View.GONE);

            enableSwitch.setVisibility(View.GONE);
            enableOneOnlyCheckBox.setVisibility(View.GONE);

            appTimeLayout.setVisibility(View.VISIBLE);
            colorSettingsGroup.setVisibility(View.VISIBLE);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            edgeSettingsLayout.setVisibility(View.VISIBLE);
            edgeCheckBox.setVisibility(View.VISIBLE);
            excludeReminderCheckBox.setVisibility(View.VISIBLE);
            reminderSoundCheckBox.setVisibility(View.VISIBLE);
            chooseSoundView.setVisibility(View.VISIBLE);

        } else if (isBuiltInEntry) {
            appNameView.setVisibility(View.VISIBLE);
            packageView.setVisibility(View.VISIBLE);
            colorSettingsGroup.setVisibility(View.VISIBLE);
            colorPaletteLayout.setVisibility(View.VISIBLE);
            edgeSettingsLayout.setVisibility(View.VISIBLE);

            enableSwitch.setVisibility(View.GONE);
            enableOneOnlyCheckBox.setVisibility(View.GONE);
            edgeCheckBox.setVisibility(View.GONE);
            excludeReminderCheckBox.setVisibility(View.GONE);
            reminderSoundCheckBox.setVisibility(View.GONE);
            chooseSoundView.setVisibility(View.GONE);

            appTimeLayout.setVisibility(View.GONE);
            timeSeekBar.setVisibility(View.GONE);
            timeSeekBarZoom.setVisibility(View.GONE);
            colorsAutoRadio.setVisibility(View.GONE);

        } else {
            if (appEnabled) {
                frameLayout.setVisibility(View.VISIBLE);
                oneOnlyLayout.setVisibility(View.VISIBLE);
            } else {
                frameLayout.setVisibility(View.INVISIBLE);
                oneOnlyLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Runs after the profiles above, so the edge flag has the last word on the edge settings
        // section.
        if (edgeEnabled) {
            edgeSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            edgeSettingsLayout.setVisibility(View.GONE);
        }

        suppressProgress = false;

        if (this.edgeEnabled) {
            edgeSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            edgeSettingsLayout.setVisibility(View.GONE);
        }

        lightingDefaultRadio.setChecked(lightingEffect == 3);
        lightingNormalRadio.setChecked(lightingEffect == 0);
        lightingBlurRadio.setChecked(lightingEffect == 1);
        lightingDashedRadio.setChecked(lightingEffect == 2);

        // Order matters: the type is loaded before sides mode because updateSidesOnly reads
        // lightingType to choose between the notch and LED radios for mode 3.
        updateTypeSelection(false);
        updateSidesOnly(false);
        updateLightingTime(false);

        updatingUi = true;
    }

    /**
     * The on-state time falls back through three levels: per-entry _time_on, then global
     * default_time_on, then global default_time, then 8. With timeSuffix "" only per-entry _time
     * and default_time are used.
     */
    public final void updateLightingTime(boolean updated) {
        updatingUi = false;
        String totalDefaultCommon = prefs.getInt("default_time", 8) + "";
        String totalDefaultCommonOn = prefs.getInt("default_time_on", Integer.parseInt(totalDefaultCommon)) + "";
        if (!timeSuffix.equals("")) {
            lightingTime = (prefs.getInt(packageName + "_time_on", Integer.parseInt(totalDefaultCommonOn)));
        } else {
            lightingTime = (prefs.getInt(packageName + "_time", Integer.parseInt(totalDefaultCommon)));
        }
        // updatingUi only mutes checkbox callbacks. This setProgress reaches onProgressChanged
        // with fromUser false, where it is ignored unless suppressProgress is set.
        timeSeekBar.setProgress(lightingTime);
        String text = lightingTime == 600 ? getString(R.string.lighting_time) + " " + getString(R.string.emoji_always) : getString(R.string.lighting_time) + " " + lightingTime + " " + getString(R.string.sec);
        lightingTimeView.setText(text);
        updatingUi = updated;
    }

    /**
     * Changes the locale of this activity's resources in place; with shouldRecreate the activity
     * is rebuilt so inflated text picks up the new locale. A null code ends in a caught
     * NullPointerException and the configuration stays unchanged.
     */
    public final void setAppLocale(String localeCode, boolean shouldRecreate) {
        try {
            Resources resources = this.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            currentLocale = new Locale(localeCode.toLowerCase());
            config.setLocale(currentLocale);
            resources.updateConfiguration(config, dm);
            if (shouldRecreate) {
                recreate();
            }
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Reloads sides mode for the current state. In the on state the key is packageName +
     * "st_on_sidesOnlyy", which is the key savePref writes when stateSuffix is "st_on"; it falls
     * back to the off-state value, then to 4.
     */
    public final void updateSidesOnly(boolean updated) {

        updatingUi = false;

        int initsidesOnly = prefs.getInt(packageName + "_sidesOnlyy", 4);


        if (!stateSuffix.equals("")) {
            sidesOnly = (prefs.getInt(packageName + "st_on_sidesOnlyy", initsidesOnly));
        } else {
            sidesOnly = (prefs.getInt(packageName + "_sidesOnlyy", 4));
        }
        if (sidesOnly == 4) {
            sidesDefaultRadio.setChecked(true);
        } else if (sidesOnly == 0) {
            sidesAllRadio.setChecked(true);
        } else if (sidesOnly == 1) {
            sidesVerRadio.setChecked(true);
        } else if (sidesOnly == 2) {
            sidesHorRadio.setChecked(true);
        } else if (sidesOnly == 3) {
            // Mode 3 serves two radios; a type ending in "_led", such as "shine_led", selects the
            // LED radio, any other type the notch radio. A value outside 0 to 7 checks nothing.
            if (lightingType.endsWith("_led")) {
                sidesLedRadio.setChecked(true);
            } else {
                sidesNotchRadio.setChecked(true);
            }
        } else if (sidesOnly == 5) {
            sidesTextRadio.setChecked(true);
        } else if (sidesOnly == 6) {
            sidesGalaxyRadio.setChecked(true);
        } else if (sidesOnly == 7) {
            sidesStatusbarRadio.setChecked(true);
        }
        // Called with true from the state-switch handlers so callbacks come back on; loadSettings
        // passes false and restores the flag itself.
        updatingUi = updated;
    }

    /**
     * Older-API path for hiding the bars. The sticky immersive flag lets bars shown by a swipe
     * hide again on their own.
     */
    public void hideSystemUi() {
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Reloads the lighting type and LED index for the current state, ticks the matching radios,
     * and toggles the LED panel and multi-colour radios to match.
     */
    public final void updateTypeSelection(boolean updated) {

        updatingUi = false;

        // On-state LED index falls back to global on_lep_type, which itself falls back to global
        // lep_type, then 0.
        int defaultLepType = prefs.getInt("lep_type", 0);
        int defaultLepTypeOn = prefs.getInt("on_lep_type", defaultLepType);
        if (!stateSuffix.equals("")) {
            // In the on state the off-state type acts as fallback for the st_on type, so an entry
            // with no on-state choice shows its off-state type.
            lightingType = prefs.getString(packageName + "_type", "default");
            lightingType = (prefs.getString(packageName + "st_on_type", lightingType));
            lepType = (prefs.getInt(packageName + "st_on_lep_type", defaultLepTypeOn));
        } else {
            lightingType = (prefs.getString(packageName + "_type", "default"));
            lepType = (prefs.getInt(packageName + "_lep_type", defaultLepType));
        }

        // Each radio is set from an exact string match; an unknown stored type leaves every type
        // radio unchecked.
        typeDefaultRadio.setChecked(lightingType.equals("default"));
        typeGlareRadio.setChecked(lightingType.equals("glare"));
        typeExpansionRadio.setChecked(lightingType.equals("expansion"));
        typePulseRadio.setChecked(lightingType.equals("pulse"));
        typeSparkleRadio.setChecked(lightingType.equals("sparkle"));
        typeStableRadio.setChecked(lightingType.equals("stable"));
        typeFollowRadio.setChecked(lightingType.equals("follow"));
        typeTidesRadio.setChecked(lightingType.equals("tides"));
        typeShineRadio.setChecked(lightingType.equals("shine"));
        typeLedRadio.setChecked(lightingType.equals("shine_led"));
        typeFlickerRadio.setChecked(lightingType.equals("flicker"));
        typeWormRadio.setChecked(lightingType.equals("worm"));
        typeCelebrateRadio.setChecked(lightingType.equals("celebrate"));

        if (typeLedRadio.isChecked()) {
            typeLedSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            typeLedSettingsLayout.setVisibility(View.GONE);
        }

        // Shine and LED types allow only one custom colour or the default, so rainbow, waves and
        // the two- and three-colour options are disabled.
        if (typeShineRadio.isChecked() || typeLedRadio.isChecked()) {

            colorsRainbowRadio.setEnabled(false);
            colorsWavesRadio.setEnabled(false);
            colors2Radio.setEnabled(false);
            colors3Radio.setEnabled(false);
        } else {

            colorsRainbowRadio.setEnabled(true);
            colorsWavesRadio.setEnabled(true);
            colors2Radio.setEnabled(true);
            colors3Radio.setEnabled(true);
        }
        // Ticks the radio for lepType; a value outside 0 to 13 leaves all fourteen unchecked and
        // selectedLepRadio stays null.
        ledType0Radio.setChecked(lepType == 0);
        ledType1Radio.setChecked(lepType == 1);
        ledType2Radio.setChecked(lepType == 2);
        ledType3Radio.setChecked(lepType == 3);
        ledType4Radio.setChecked(lepType == 4);
        ledType5Radio.setChecked(lepType == 5);
        ledType6Radio.setChecked(lepType == 6);
        ledType7Radio.setChecked(lepType == 7);
        ledType8Radio.setChecked(lepType == 8);
        ledType9Radio.setChecked(lepType == 9);
        ledType10Radio.setChecked(lepType == 10);
        ledType11Radio.setChecked(lepType == 11);
        ledType12Radio.setChecked(lepType == 12);
        ledType13Radio.setChecked(lepType == 13);

        // Scans the three groups in order so selectedLepRadio matches the radio just ticked, which
        // onCheckedChanged needs to uncheck it when another LED radio is chosen.
        selectedLepRadio = null;
        for (int i = 0; i < typeGroup1.getChildCount(); i++) {
            if (selectedLepRadio != null) {
                return;
            }
            RadioButton radioButton = (RadioButton) typeGroup1.getChildAt(i);
            if (radioButton != null && radioButton.isChecked()) {
                selectedLepRadio = radioButton;
            }
        }

        if (selectedLepRadio == null)
            for (int i = 0; i < typeGroup2.getChildCount(); i++) {
                if (selectedLepRadio != null) {
                    return;
                }
                RadioButton radioButton = (RadioButton) typeGroup2.getChildAt(i);
                if (radioButton != null && radioButton.isChecked()) {
                    selectedLepRadio = radioButton;
                }
            }

        if (selectedLepRadio == null)
            for (int i = 0; i < typeGroup3.getChildCount(); i++) {
                if (selectedLepRadio != null) {
                    return;
                }
                RadioButton radioButton = (RadioButton) typeGroup3.getChildAt(i);
                if (radioButton != null && radioButton.isChecked()) {
                    selectedLepRadio = radioButton;
                }
            }

        updatingUi = updated;
    }

    /**
     * Colour picker callback. typeNum picks the slot 1 to 3; the colour is applied, shown on its
     * swatch and stored under packageName plus the slot digit. Without premium nothing is stored
     * and SaPur is started with request code 11 instead.
     */
    @Override
    public void e(String dialogId, int typeNum, int newColor) {
        if (!premium) {

            startActivityForResult(new Intent(this, SaPur.class), 11);
        } else {
            switch (typeNum) {
                case 1:
                    color1 = (newColor);
                    color1View.setBackgroundColor(color1);
                    prefs.edit().putInt(packageName + "1", color1).apply();
                    break;
                case 2:
                    color2 = (newColor);
                    color2View.setBackgroundColor(color2);
                    prefs.edit().putInt(packageName + "2", color2).apply();
                    break;
                case 3:
                    color3 = (newColor);
                    color3View.setBackgroundColor(color3);
                    prefs.edit().putInt(packageName + "3", color3).apply();
                    break;
            }
        }

        // Runs in both branches, so a declined colour still triggers a preview rebuild with the
        // unchanged colours.
        updateForegroundPreview();
    }

    /**
     * Second colour-picker callback; nothing to do here.
     */
    @Override
    public void t(int dialogId) {
    }

    /**
     * Reverses stringify. "1 minute and 5 second" loses "second" to give "1 minute and 5 ", then
     * "minute and" becomes ":" giving "1 : 5 ", which splits into 1 and 5 for 65. "42 second"
     * becomes "42 " and yields 42. Text without those digit patterns throws NumberFormatException.
     */
    public final int parseDuration(String s) {

        int minutes, seconds;
        s = s.replace("second", "");
        if (s.contains("minute")) {
            s = s.replace("minute and", ":");
            minutes = Integer.valueOf(s.split(":")[0].trim());
            seconds = Integer.valueOf(s.split(":")[1].trim());
        } else {
            minutes = 0;
            seconds = Integer.valueOf(s.trim());
        }

        return minutes * 60 + seconds;
    }

    /**
     * Formats seconds as minutes and seconds, with whole hours dropped by the modulo: 125 gives "2
     * minute and 5 second", 59 gives "59 second", and 3600 gives "0 second". Labels are fixed
     * English, which parseDuration depends on.
     */
    public final String stringify(int secondsInt) {

        int minutes = (secondsInt % 3600) / 60;
        int seconds = secondsInt % 60;
        String s = "";
        if (minutes > 0) {
            s = s + minutes + " minute and ";
        }
        s = s + seconds + " second";
        return s;
    }

    /**
     * Request code 11 is used by every SaPur launch here; a RESULT_OK return turns premium on,
     * stores it under "p" and hides the done button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                premium = true;
                prefs.edit().putBoolean("p", premium).apply();
                doneButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches by identity on the changed view. Switch and checkbox events run for both states;
     * radio events reach the long chain only when checked, and unchecks go to the else branch at
     * the end.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!updatingUi || buttonView == null) {
            return;
        }
        // Turning the entry on shows all its sections, saves it into the enabled list and rebuilds
        // the preview; turning it off hides them, saves the removal and detaches the preview.
        if (buttonView == enableSwitch) {
            if (isChecked) {
                appEnabled = true;
                frameLayout.setVisibility(View.VISIBLE);
                oneOnlyLayout.setVisibility(View.VISIBLE);
                appTimeLayout.setVisibility(View.VISIBLE);
                colorSettingsGroup.setVisibility(View.VISIBLE);
                colorPaletteLayout.setVisibility(View.VISIBLE);
                edgeSettingsLayout.setVisibility(View.VISIBLE);
                edgeCheckBox.setVisibility(View.VISIBLE);
                excludeReminderCheckBox.setVisibility(View.VISIBLE);
                reminderSoundCheckBox.setVisibility(View.VISIBLE);
                chooseSoundView.setVisibility(View.VISIBLE);
                saveEnabledApp(packageName, true);
                updateForegroundPreview();
            } else {
                appEnabled = false;
                frameLayout.setVisibility(View.INVISIBLE);
                oneOnlyLayout.setVisibility(View.INVISIBLE);
                appTimeLayout.setVisibility(View.GONE);
                colorSettingsGroup.setVisibility(View.GONE);
                colorPaletteLayout.setVisibility(View.GONE);
                edgeSettingsLayout.setVisibility(View.GONE);
                edgeCheckBox.setVisibility(View.GONE);
                excludeReminderCheckBox.setVisibility(View.GONE);
                reminderSoundCheckBox.setVisibility(View.GONE);
                chooseSoundView.setVisibility(View.GONE);
                saveEnabledApp(packageName, false);

                if (foregroundView != null) {
                    foregroundView.releaseResources();
                }
                if (findViewById(R.id.foreground_setting) != null) {
                    ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_setting).getParent();
                    if (parent != null) {
                        parent.removeView(findViewById(R.id.foreground_setting));
                    }
                }
            }
        } else if (buttonView == enableOneOnlyCheckBox) {
            if (isChecked) {
                savePartialApp(packageName, true);
            } else {
                savePartialApp(packageName, false);
            }
        } else if (buttonView == edgeCheckBox) {
            if (isChecked) {
                edgeEnabled = true;
                edgeSettingsLayout.setVisibility(View.VISIBLE);
                updateForegroundPreview();
            } else {
                edgeEnabled = false;
                edgeSettingsLayout.setVisibility(View.GONE);

                if (findViewById(R.id.foreground_setting) != null) {
                    ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_setting).getParent();
                    if (parent != null) {
                        parent.removeView(findViewById(R.id.foreground_setting));
                    }
                }
            }
            // Same key that loadSettings reads, packageName + "isedge", so the choice survives a
            // restart.
            savePref(packageName + "isedge", edgeEnabled);
        } else if (buttonView == excludeReminderCheckBox) {

            if (isChecked) {
                excludeFromReminder = true;
            } else {
                excludeFromReminder = false;
            }

            savePref(packageName + "_excludeFromReminder", excludeFromReminder);

        } else if (buttonView == reminderSoundCheckBox) {

            if (isChecked) {
                reminderSound = true;
            } else {
                reminderSound = false;
            }

            savePref(packageName + "_isReminderSound", reminderSound);

        } else if (isChecked) {
            if (buttonView == colorsDefaultRadio) {
                colorNum = 4;
                colorPaletteLayout.setVisibility(View.GONE);
                color1View.setVisibility(View.GONE);

                color2View.setVisibility(View.GONE);

                color3View.setVisibility(View.GONE);

                savePref(packageName + "_colornum", colorNum);

            } else if (buttonView == colorsWavesRadio) {
                colorNum = 0;
                colorPaletteLayout.setVisibility(View.GONE);
                color1View.setVisibility(View.GONE);

                color2View.setVisibility(View.GONE);

                color3View.setVisibility(View.GONE);

                savePref(packageName + "_colornum", colorNum);

            } else if (buttonView == colorsRainbowRadio) {
                colorNum = 5;
                colorPaletteLayout.setVisibility(View.GONE);
                color1View.setVisibility(View.GONE);

                color2View.setVisibility(View.GONE);

                color3View.setVisibility(View.GONE);

                savePref(packageName + "_colornum", colorNum);

            } else if (buttonView == colorsAutoRadio) {
                colorNum = 1;
                triedThemeFallback = false;
                loadThemeColor(true);
                colorPaletteLayout.setVisibility(View.VISIBLE);
                color1View.setVisibility(View.VISIBLE);
                color2View.setVisibility(View.GONE);
                color3View.setVisibility(View.GONE);
                savePref(packageName + "_colornum", colorNum);

            } else if (buttonView == colors1Radio) {
                colorNum = 1;

                colorPaletteLayout.setVisibility(View.VISIBLE);
                color1View.setVisibility(View.VISIBLE);

                color2View.setVisibility(View.GONE);

                color3View.setVisibility(View.GONE);

                savePref(packageName + "_colornum", colorNum);

            } else if (buttonView == colors2Radio) {
                colorNum = 2;

                colorPaletteLayout.setVisibility(View.VISIBLE);
                color1View.setVisibility(View.VISIBLE);

                color2View.setVisibility(View.VISIBLE);

                color3View.setVisibility(View.GONE);

                savePref(packageName + "_colornum", colorNum);

            } else if (buttonView == colors3Radio) {
                colorNum = 3;

                colorPaletteLayout.setVisibility(View.VISIBLE);
                color1View.setVisibility(View.VISIBLE);

                color2View.setVisibility(View.VISIBLE);

                color3View.setVisibility(View.VISIBLE);

                savePref(packageName + "_colornum", colorNum);

            } else if (buttonView == typeShineRadio) {
                lightingType = "shine";
                if (!(sidesNotchRadio.isChecked() && savedType.startsWith("shine") && typeDefaultRadio.isChecked())) {

                    sidesNotchRadio.setChecked(true);
                }

                colorsWavesRadio.setEnabled(false);
                colorsRainbowRadio.setEnabled(false);
                colors2Radio.setEnabled(false);
                colors3Radio.setEnabled(false);
                if (!sidesNotchRadio.isChecked()) {
                    sidesNotchRadio.setChecked(true);
                }

                // Key is packageName + stateSuffix + "_type": for pkg in the on state that is
                // pkgst_on_type, the key updateTypeSelection reads.
                savePref(packageName + stateSuffix + "_type", lightingType);

            } else if (buttonView == typeLedRadio) {
                lightingType = "shine_led";

                if (!(sidesLedRadio.isChecked() && savedType.equals("shine_led")
                        && typeDefaultRadio.isChecked())) {

                    sidesLedRadio.setChecked(true);
                }

                colorsWavesRadio.setEnabled(false);
                colorsRainbowRadio.setEnabled(false);
                colors2Radio.setEnabled(false);
                colors3Radio.setEnabled(false);
                if (!sidesLedRadio.isChecked()) {
                    sidesLedRadio.setChecked(true);
                }

                typeLedSettingsLayout.setVisibility(View.VISIBLE);
                savePref(packageName + stateSuffix + "_type", lightingType);

            } else if (buttonView == ledType0Radio) {
                lepType = 0;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType0Radio;

            } else if (buttonView == ledType1Radio) {
                lepType = 1;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType1Radio;

            } else if (buttonView == ledType2Radio) {
                lepType = 2;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType2Radio;

            } else if (buttonView == ledType3Radio) {
                lepType = 3;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType3Radio;

            } else if (buttonView == ledType4Radio) {
                lepType = 4;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType4Radio;

            } else if (buttonView == ledType5Radio) {
                lepType = 5;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType5Radio;

            } else if (buttonView == ledType6Radio) {
                lepType = 6;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType6Radio;

            } else if (buttonView == ledType7Radio) {
                lepType = 7;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType7Radio;

            } else if (buttonView == ledType8Radio) {
                lepType = 8;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType8Radio;

            } else if (buttonView == ledType9Radio) {
                lepType = 9;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType9Radio;

            } else if (buttonView == ledType10Radio) {
                lepType = 10;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType10Radio;

            } else if (buttonView == ledType11Radio) {
                lepType = 11;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType11Radio;

            } else if (buttonView == ledType12Radio) {
                lepType = 12;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType12Radio;

            } else if (buttonView == ledType13Radio) {
                lepType = 13;
                savePref(packageName + stateSuffix + "_lep_type", lepType);

                if (selectedLepRadio != null) {
                    selectedLepRadio.setChecked(false);
                }
                selectedLepRadio = ledType13Radio;

            } else if (buttonView == typeDefaultRadio) {
                lightingType = "default";
                savePref(packageName + stateSuffix + "_type", lightingType);
            } else if (buttonView == typeTidesRadio) {
                lightingType = "tides";
                savePref(packageName + stateSuffix + "_type", lightingType);
            } else if (buttonView == typeSparkleRadio) {
                lightingType = "sparkle";
                savePref(packageName + stateSuffix + "_type", lightingType);
            } else if (buttonView == typeStableRadio) {
                lightingType = "stable";
                savePref(packageName + stateSuffix + "_type", lightingType);
            } else if (buttonView == typeGlareRadio) {
                lightingType = "glare";
                savePref(packageName + stateSuffix + "_type", lightingType);
            } else if (buttonView == typeExpansionRadio) {
                lightingType = "expansion";
                savePref(packageName + stateSuffix + "_type", lightingType);
            } else if (buttonView == typePulseRadio) {
                lightingType = "pulse";
                savePref(packageName + stateSuffix + "_type", lightingType);
            } else if (buttonView == typeFlickerRadio) {
                lightingType = "flicker";
                savePref(packageName + stateSuffix + "_type", lightingType);

            } else if (buttonView == typeWormRadio) {
                lightingType = "worm";
                savePref(packageName + stateSuffix + "_type", lightingType);

            } else if (buttonView == typeCelebrateRadio) {
                lightingType = "celebrate";
                savePref(packageName + stateSuffix + "_type", lightingType);

            } else if (buttonView == typeFollowRadio) {
                lightingType = "follow";
                savePref(packageName + stateSuffix + "_type", lightingType);
            } else if (buttonView == sidesOnlyOnRadio) {
                stateSuffix = "st_on";
                updatingUi = false;
                typeOnRadio.setChecked(true);
                updateSidesOnly(true);
                updateTypeSelection(true);
                // The reload helpers were passed true and already restored the flag; it is set
                // again here explicitly before the visibility changes.
                updatingUi = true;

                sidesGalaxyRadio.setVisibility(View.GONE);
                sidesStatusbarRadio.setVisibility(View.VISIBLE);

                if (foregroundView != null) {
                    foregroundView.setIsOnLockForPreview(false);
                }
            } else if (buttonView == sidesOnlyOffRadio) {
                stateSuffix = "";
                updatingUi = false;
                typeOffRadio.setChecked(true);
                updateSidesOnly(true);
                updateTypeSelection(true);
                updatingUi = true;

                sidesGalaxyRadio.setVisibility(View.VISIBLE);
                sidesStatusbarRadio.setVisibility(View.GONE);

                if (foregroundView != null) {
                    foregroundView.setIsOnLockForPreview(true);
                }
            } else if (buttonView == typeOnRadio) {
                stateSuffix = "st_on";
                updatingUi = false;
                sidesOnlyOnRadio.setChecked(true);
                updateTypeSelection(true);
                updateSidesOnly(true);
                updatingUi = true;

                sidesGalaxyRadio.setVisibility(View.GONE);
                sidesStatusbarRadio.setVisibility(View.VISIBLE);

                if (foregroundView != null) {
                    foregroundView.setIsOnLockForPreview(false);
                }
            } else if (buttonView == typeOffRadio) {
                stateSuffix = "";
                updatingUi = false;
                sidesOnlyOffRadio.setChecked(true);
                updateTypeSelection(true);
                updateSidesOnly(true);
                updatingUi = true;

                sidesGalaxyRadio.setVisibility(View.VISIBLE);
                sidesStatusbarRadio.setVisibility(View.GONE);

                if (foregroundView != null) {
                    foregroundView.setIsOnLockForPreview(true);
                }
            } else if (buttonView == sidesDefaultRadio) {
                sidesOnly = 4;
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
                if (typeLedRadio.isChecked() && !savedType.equals("shine_led")) {
                    typeDefaultRadio.setChecked(true);
                }
            } else if (buttonView == sidesAllRadio) {
                sidesOnly = 0;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked()
                        || (savedType.startsWith("shine") && typeDefaultRadio.isChecked())) {
                    typeFollowRadio.setChecked(true);
                }
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
            } else if (buttonView == sidesGalaxyRadio) {
                sidesOnly = 6;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked()
                        || (savedType.startsWith("shine") && typeDefaultRadio.isChecked())) {
                    typeFollowRadio.setChecked(true);
                }
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
            } else if (buttonView == sidesStatusbarRadio) {
                sidesOnly = 7;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked()
                        || (savedType.startsWith("shine") && typeDefaultRadio.isChecked())) {
                    typeFollowRadio.setChecked(true);
                }
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
            } else if (buttonView == sidesVerRadio) {
                sidesOnly = 1;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked()
                        || (savedType.startsWith("shine") && typeDefaultRadio.isChecked())) {
                    typeFollowRadio.setChecked(true);
                }
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
            } else if (buttonView == sidesHorRadio) {
                sidesOnly = 2;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked()
                        || (savedType.startsWith("shine") && typeDefaultRadio.isChecked())) {
                    typeFollowRadio.setChecked(true);
                }
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
            } else if (buttonView == sidesNotchRadio) {
                sidesOnly = 3;
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
            } else if (buttonView == sidesTextRadio) {
                sidesOnly = 5;
                if (typeShineRadio.isChecked() || typeLedRadio.isChecked()
                        || (savedType.startsWith("shine") && typeDefaultRadio.isChecked())) {
                    typeFollowRadio.setChecked(true);
                }
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
            } else if (buttonView == sidesLedRadio) {
                sidesOnly = 3;
                savePref(packageName + stateSuffix + "_sidesOnlyy", sidesOnly);
                if (!typeLedRadio.isChecked()) {
                    typeLedRadio.setChecked(true);
                }
            } else if (buttonView == lightingDefaultRadio) {
                lightingEffect = 3;
                savePref(packageName + "_lightingEffect", lightingEffect);
            } else if (buttonView == lightingNormalRadio) {
                lightingEffect = 0;
                savePref(packageName + "_lightingEffect", lightingEffect);
            } else if (buttonView == lightingBlurRadio) {
                lightingEffect = 1;
                savePref(packageName + "_lightingEffect", lightingEffect);
            } else if (buttonView == lightingDashedRadio) {
                lightingEffect = 2;
                savePref(packageName + "_lightingEffect", lightingEffect);
            }
            updateForegroundPreview();
        } else {
            if (buttonView == typeLedRadio) {
                typeLedSettingsLayout.setVisibility(View.GONE);
            }
            if (buttonView == typeShineRadio || buttonView == typeLedRadio) {
                if (!typeShineRadio.isChecked() && !typeLedRadio.isChecked()) {

                    colorsWavesRadio.setEnabled(true);
                    colorsRainbowRadio.setEnabled(true);
                    colors2Radio.setEnabled(true);
                    colors3Radio.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each swatch opens the picker with the per-entry key and slot number that e receives
        // back. The last argument is true when premium is false.
        if (v == color1View) {
            DialogFragment colorPickerDialogFragment = ColorPickerDialogFragment.j(packageName + "1", 1, getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel), color1, false, premium ? false : true);
            colorPickerDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
            if (!isFinishing()) {
                colorPickerDialogFragment.show(getFragmentManager(), "0");
            }
        } else if (v == color2View) {
            DialogFragment colorPickerDialogFragment2 = ColorPickerDialogFragment.j(packageName + "2", 2, getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel), color2, false, premium ? false : true);
            colorPickerDialogFragment2.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
            if (!isFinishing()) {
                colorPickerDialogFragment2.show(getFragmentManager(), "0");
            }
        } else if (v == color3View) {
            DialogFragment colorPickerDialogFragment3 = ColorPickerDialogFragment.j(packageName + "3", 3, getString(R.string.choose_color), getString(R.string.choose), getString(R.string.cancel), color3, false, premium ? false : true);
            colorPickerDialogFragment3.setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogCustom);
            if (!isFinishing()) {
                colorPickerDialogFragment3.show(getFragmentManager(), "0");
            }
        } else if (v == timeSeekBarZoom) {
            suppressProgress = true;
            showTimePicker(timeSeekBar);
        } else if (v == chooseSoundView) {
            // Starts Sv with the entry's package name under the "prefex" extra and "1" under
            // "picker".
            Intent intent = new Intent(this, Sv.class);
            intent.putExtra("picker", "1");
            intent.putExtra("prefex", packageName);
            startActivity(intent);

        } else if (v == doneButton) {
            doneClicked = true;

            if (adsTimeEnabled) {
                Intent intent = new Intent(this, SaPur.class);
                startActivityForResult(intent, 11);

            } else {
                String message = "<font color='#6BDB79' ><b>" + getString(R.string.saved) + "</b></font>";
                Toast.makeText(this, HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are read first because the locale must be set before setContentView, so the
        // inflated layout uses strings for the chosen language.
        prefs = PrefsHelper.getPrefs(getApplicationContext());

        String lang = prefs.getString("local", "Default");

        if (!lang.equals("Default"))
            setAppLocale(LanguageCodes.toLanguageCode(lang), false);

        setContentView(R.layout.as);
        premium = prefs.getBoolean("p", false);

        // On API 26 and later, layout direction follows the chosen language, so a right-to-left
        // language mirrors the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Locale locale = new Locale(LanguageCodes.toLanguageCode(lang));

            getWindow().getDecorView().setLayoutDirection(TextUtilsCompat.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL ?
                    View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        Window window = getWindow();


        if (window != null) {
            // API 30 and later hide the status bar through the insets controller, and a swipe
            // shows it briefly. Older versions use the deprecated flags, and only when premium is
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller;
                window.setDecorFitsSystemWindows(false);
                if ((controller = window.getInsetsController()) != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                    controller.setSystemBarsBehavior(WindowInsetsController
                            .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
            else {
                if (!premium) {
                    hideSystemUi();
                }
            }

            // Keeps the screen on, turns it on when shown, and lets the window draw under the
            // system bars, so the preview can reach the screen edges.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // On API 28 and later, content may extend into the short-edge display cutout, so the
            // preview can cover the notch area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(params);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(" ");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        settingsLayout = findViewById(R.id.setting_layout);

        CollapsingToolbarLayout collapsingToolbarLayout =
                findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.setTitle(" ");
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        // Built before loadSettings so later code can configure and attach it; its id is how other
        // methods find it to remove it.
        foregroundView = new Eo2(this);

        foregroundView.setId(R.id.foreground_setting);
        foregroundView.setTag("wallpaper");


        // Both suffixes start empty so the off-state keys are read unless the extras below change
        // them.
        stateSuffix = "";
        timeSuffix = "";

        //get screen width
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        // Sizes were once stored as pixels. The dp keys now win, and the old pixel value,
        // converted to dp, is the fallback. At density 2.0 a stored lepSize of 15 px gives 7.5 dp
        // and back to 15 px; a stored lepSize_dp of 10 gives 20 px.
        stThickness = prefs.getInt("st_thickness", dpToPx(4));
        lepSize = prefs.getInt("lepSize", 15);
        lepTop = prefs.getInt("lepTop", 15);

        lepSize = dpToPx(prefs.getFloat("lepSize_dp", pxToDp(lepSize)));
        lepTop = dpToPx(prefs.getFloat("lepTop_dp", pxToDp(lepTop)));

        textSize = prefs.getInt("textSize", 14);
        textTop = prefs.getInt("textTop", 15);

        textSize = dpToPx(prefs.getFloat("textSize_dp", pxToDp(textSize)));
        textTop = dpToPx(prefs.getFloat("textTop_dp", pxToDp(textTop)));

        hasNotch = prefs.getBoolean("isnotch", true);
        notchTop = prefs.getInt("notchTop", 0);
        notchHeight = prefs.getInt("notchhight", 75);

        userCanPee = prefs.getBoolean("userCanPee", true);

        Intent intent = getIntent();

        // Intent extras choose the mode. A missing "pkg" becomes the empty string so the key
        // building and equals calls below do not hit null.
        animatedWallpaper = intent.getBooleanExtra("AnimatedWallpaper", false);
        customUsers = intent.getBooleanExtra("customUsers", false);
        // adsTime is read only when present, so the field keeps its default false otherwise.
        if (getIntent().hasExtra("adsTime")) {
            adsTimeEnabled = intent.getBooleanExtra("adsTime", false);
        }
        packageName = intent.getStringExtra("pkg") != null ? intent.getStringExtra("pkg") : "";
        appName = intent.getStringExtra("name");

        // The animated-wallpaper mode always edits the on-state keys, so the suffix must be set
        // before loadSettings reads them.
        if (animatedWallpaper) {
            stateSuffix = "st_on";
            if (foregroundView != null) {
                foregroundView.setIsOnLockForPreview(false);
            }
        }

        sidesOnlyOnOffGroup = findViewById(R.id.sides_only_on_off);
        typeOnOffGroup = findViewById(R.id.type_on_off);
        typeGroup1 = findViewById(R.id.type_group1);
        typeGroup2 = findViewById(R.id.type_group2);
        typeGroup3 = findViewById(R.id.type_group3);

        container = findViewById(R.id.container);
        appIcon = findViewById(R.id.icon);
        frameLayout = findViewById(R.id.frame);

        typeLedSettingsLayout = findViewById(R.id.type_led_settings);
        chooseSoundView = findViewById(R.id.choose_reminder_sound);

        doneButton = findViewById(R.id.done);

        // Visibility is first set from premium; the unconditional line after it leaves the button
        // hidden either way, and only onClick and onActivityResult reference it later.
        if (premium) {
            doneButton.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
        }

        doneButton.setVisibility(View.GONE);

        Set<String> builtInEntries = new HashSet<>(Arrays.asList(new String[]{"runHeadset", "runCharge", "wallpaper", "flash", "music", "calls", "recent_apps"}));

        packageView = findViewById(R.id.apppackage);
        appNameView = findViewById(R.id.app_name);
        enableSwitch = findViewById(R.id.enable);
        oneOnlyLayout = findViewById(R.id.enable_oneonly_layout);
        enableOneOnlyCheckBox = findViewById(R.id.enable_oneonly);
        appTimeLayout = findViewById(R.id.app_time);

        timeSeekBar = findViewById(R.id.timeSeekBar);
        timeSeekBarZoom = findViewById(R.id.timeSeekBarZoom);

        lightingTimeView = findViewById(R.id.lightingtime);
        colorsAutoRadio = findViewById(R.id.colors_auto);

        edgeSettingsLayout = findViewById(R.id.edgeSettings);
        colorSettingsGroup = findViewById(R.id.colorSettings);

        colorPaletteLayout = findViewById(R.id.colorPalate);

        colorsWavesRadio = findViewById(R.id.colors_waves);
        colorsRainbowRadio = findViewById(R.id.colors_rainbow);
        colors1Radio = findViewById(R.id.colors_1);
        colors2Radio = findViewById(R.id.colors_2);
        colors3Radio = findViewById(R.id.colors_3);
        colorsDefaultRadio = findViewById(R.id.colors_default);

        color1View = findViewById(R.id.appColor1);
        color2View = findViewById(R.id.appColor2);
        color3View = findViewById(R.id.appColor3);
        edgeCheckBox = findViewById(R.id.enable_edge);
        excludeReminderCheckBox = findViewById(R.id.exclude_reminder);
        reminderSoundCheckBox = findViewById(R.id.reminder_sound);
        typeOnRadio = findViewById(R.id.type_on);
        typeOffRadio = findViewById(R.id.type_off);
        sidesOnlyOnRadio = findViewById(R.id.sides_only_on);
        sidesOnlyOffRadio = findViewById(R.id.sides_only_off);
        typeDefaultRadio = findViewById(R.id.type_default);
        typeShineRadio = findViewById(R.id.type_shine);
        typeLedRadio = findViewById(R.id.type_led);

        ledType0Radio = findViewById(R.id.type_led0);
        ledType1Radio = findViewById(R.id.type_led1);
        ledType2Radio = findViewById(R.id.type_led2);
        ledType3Radio = findViewById(R.id.type_led3);
        ledType4Radio = findViewById(R.id.type_led4);
        ledType5Radio = findViewById(R.id.type_led5);
        ledType6Radio = findViewById(R.id.type_led6);
        ledType7Radio = findViewById(R.id.type_led7);
        ledType8Radio = findViewById(R.id.type_led8);
        ledType9Radio = findViewById(R.id.type_led9);
        ledType10Radio = findViewById(R.id.type_led10);
        ledType11Radio = findViewById(R.id.type_led11);
        ledType12Radio = findViewById(R.id.type_led12);
        ledType13Radio = findViewById(R.id.type_led13);

        typeTidesRadio = findViewById(R.id.type_tides);
        typeGlareRadio = findViewById(R.id.type_glare);
        typeExpansionRadio = findViewById(R.id.type_expansion);
        typePulseRadio = findViewById(R.id.type_pulse);
        typeStableRadio = findViewById(R.id.type_stable);
        typeSparkleRadio = findViewById(R.id.type_sparkle);
        typeFlickerRadio = findViewById(R.id.type_flicker);
        typeWormRadio = findViewById(R.id.type_worm);
        typeCelebrateRadio = findViewById(R.id.type_celebrate);
        typeFollowRadio = findViewById(R.id.type_follow);
        sidesDefaultRadio = findViewById(R.id.sides_only_default);
        sidesGalaxyRadio = findViewById(R.id.sides_only_galaxy);
        sidesStatusbarRadio = findViewById(R.id.sides_only_statusbar);
        sidesAllRadio = findViewById(R.id.sides_only_all);
        sidesVerRadio = findViewById(R.id.sides_only_ver);
        sidesHorRadio = findViewById(R.id.sides_only_hor);
        sidesTextRadio = findViewById(R.id.sides_only_text);
        sidesNotchRadio = findViewById(R.id.sides_only_notch);
        sidesLedRadio = findViewById(R.id.sides_only_led);
        lightingDefaultRadio = findViewById(R.id.lighting_effect_default);
        lightingNormalRadio = findViewById(R.id.lighting_effect_normal);
        lightingBlurRadio = findViewById(R.id.lighting_effect_blure);
        lightingDashedRadio = findViewById(R.id.lighting_effect_dashed);
        View sidesOnlyOnOffDivider = findViewById(R.id.settings_divider1);
        View typeOnOffDivider = findViewById(R.id.settings_divider3);

        defaultLightingTimeOnRadio = findViewById(R.id.default_lighting_time_on);
        defaultLightingTimeOffRadio = findViewById(R.id.default_lighting_time_off);

        packageView.setText(packageName);

        // Built-in names get a localized title from string resources and a fixed package label;
        // names not in the set keep the intent's name.
        isBuiltInEntry = builtInEntries.contains(packageName);

        if (isBuiltInEntry) {

            if (packageName.equals("wallpaper")) {
                appName = getString(R.string.run_wallpaper);
            } else if (packageName.equals("recent_apps")) {
                appName = getString(R.string.run_recent_apps);
            } else if (packageName.equals("calls")) {
                appName = getString(R.string.run_calls);
            } else if (packageName.equals("music")) {
                appName = getString(R.string.run_music);
            } else if (packageName.equals("flash")) {
                appName = getString(R.string.run_flash);
            } else if (packageName.equals("runHeadset")) {
                appName = getString(R.string.run_headset);
            } else if (packageName.equals("runCharge")) {
                appName = getString(R.string.run_charge);
            }

            packageView.setText("AOE");
        }

        // Built-in and wallpaper entries have no separate on/off state rows, so the dividers above
        // those rows are hidden too.
        if (isBuiltInEntry || animatedWallpaper) {
            sidesOnlyOnOffDivider.setVisibility(View.GONE);
            typeOnOffDivider.setVisibility(View.GONE);
        }

        // Without premium the seek bar thumb is replaced with another drawable; onProgressChanged
        // also ignores moves in that case.
        if (!premium) {
            timeSeekBar.setThumb(getResources().getDrawable(R.drawable.premium));
        }
        appNameView.setText(appName);

        if (packageName.equals("com.zenravia.aoelite")) {
            enableSwitch.setEnabled(false);
            appNameView.setText("AOE");
            packageView.setText(appName);
        }
        getWindow().setStatusBarColor(Color.parseColor("#252525"));
        getWindow().setNavigationBarColor(Color.parseColor("#252525"));

        // The shine type is offered when isS10 is set or the stored notch type is "o" or "others";
        // a missing notch type defaults to "others", so it is shown.
        if (prefs.getBoolean("isS10", false)
                || prefs.getString("st_notchType", "others").equals("o")
                || prefs.getString("st_notchType", "others").equals("others")) {
            typeShineRadio.setVisibility(View.VISIBLE);
        } else {
            typeShineRadio.setVisibility(View.GONE);
        }

        // Called before any listener is attached, so the initial setChecked calls cannot trigger
        // saves even apart from the updatingUi flag.
        loadSettings();

        doneButton.setOnClickListener(this);
        chooseSoundView.setOnClickListener(this);
        appNameView.setOnClickListener(this);
        color1View.setOnClickListener(this);
        color2View.setOnClickListener(this);
        color3View.setOnClickListener(this);

        defaultLightingTimeOnRadio.setOnCheckedChangeListener(this);
        defaultLightingTimeOffRadio.setOnCheckedChangeListener(this);

        enableSwitch.setOnCheckedChangeListener(this);
        enableOneOnlyCheckBox.setOnCheckedChangeListener(this);
        colorsAutoRadio.setOnCheckedChangeListener(this);
        colorsWavesRadio.setOnCheckedChangeListener(this);
        colorsRainbowRadio.setOnCheckedChangeListener(this);
        colors1Radio.setOnCheckedChangeListener(this);
        colors2Radio.setOnCheckedChangeListener(this);
        colors3Radio.setOnCheckedChangeListener(this);
        edgeCheckBox.setOnCheckedChangeListener(this);
        excludeReminderCheckBox.setOnCheckedChangeListener(this);
        reminderSoundCheckBox.setOnCheckedChangeListener(this);

        colorsDefaultRadio.setOnCheckedChangeListener(this);
        timeSeekBarZoom.setOnClickListener(this);
        timeSeekBar.setOnSeekBarChangeListener(this);
        typeDefaultRadio.setOnCheckedChangeListener(this);
        sidesOnlyOnRadio.setOnCheckedChangeListener(this);
        sidesOnlyOffRadio.setOnCheckedChangeListener(this);
        typeOnRadio.setOnCheckedChangeListener(this);
        typeOffRadio.setOnCheckedChangeListener(this);
        typeShineRadio.setOnCheckedChangeListener(this);
        typeLedRadio.setOnCheckedChangeListener(this);

        ledType1Radio.setOnCheckedChangeListener(this);
        ledType2Radio.setOnCheckedChangeListener(this);
        ledType3Radio.setOnCheckedChangeListener(this);
        ledType4Radio.setOnCheckedChangeListener(this);
        ledType5Radio.setOnCheckedChangeListener(this);
        ledType6Radio.setOnCheckedChangeListener(this);
        ledType7Radio.setOnCheckedChangeListener(this);
        ledType8Radio.setOnCheckedChangeListener(this);
        ledType9Radio.setOnCheckedChangeListener(this);
        ledType10Radio.setOnCheckedChangeListener(this);
        ledType11Radio.setOnCheckedChangeListener(this);
        ledType12Radio.setOnCheckedChangeListener(this);
        ledType13Radio.setOnCheckedChangeListener(this);
        ledType0Radio.setOnCheckedChangeListener(this);

        typeTidesRadio.setOnCheckedChangeListener(this);
        typeSparkleRadio.setOnCheckedChangeListener(this);
        typeGlareRadio.setOnCheckedChangeListener(this);
        typeExpansionRadio.setOnCheckedChangeListener(this);
        typePulseRadio.setOnCheckedChangeListener(this);
        typeStableRadio.setOnCheckedChangeListener(this);
        typeFlickerRadio.setOnCheckedChangeListener(this);
        typeWormRadio.setOnCheckedChangeListener(this);
        typeCelebrateRadio.setOnCheckedChangeListener(this);
        typeFollowRadio.setOnCheckedChangeListener(this);
        sidesDefaultRadio.setOnCheckedChangeListener(this);
        sidesGalaxyRadio.setOnCheckedChangeListener(this);
        sidesStatusbarRadio.setOnCheckedChangeListener(this);
        sidesAllRadio.setOnCheckedChangeListener(this);
        sidesVerRadio.setOnCheckedChangeListener(this);
        sidesHorRadio.setOnCheckedChangeListener(this);
        sidesNotchRadio.setOnCheckedChangeListener(this);
        sidesTextRadio.setOnCheckedChangeListener(this);
        sidesLedRadio.setOnCheckedChangeListener(this);
        lightingDefaultRadio.setOnCheckedChangeListener(this);
        lightingNormalRadio.setOnCheckedChangeListener(this);
        lightingBlurRadio.setOnCheckedChangeListener(this);
        lightingDashedRadio.setOnCheckedChangeListener(this);
        // This replaces the listener set on the same radio a few lines up, so its changes only
        // switch timeSuffix and reload the time. The off radio keeps the activity as listener and
        // only reaches the preview rebuild.
        defaultLightingTimeOnRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeSuffix = "_on";
                } else {
                    timeSuffix = "";
                }
                updateLightingTime(true);
            }
        });

        // Registers a one-shot idle callback on the main looper.
        installIdleHandler();
    }

    @Override
    public void onPause() {
        // Leaving the screen releases and detaches the preview and clears the icon; onResume
        // reloads the icon and re-adds the preview when the entry is enabled.
        if (foregroundView != null) {
            foregroundView.releaseResources();
        }
        if (findViewById(R.id.foreground_setting) != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_setting).getParent();
            if (parent != null) {
                parent.removeView(findViewById(R.id.foreground_setting));
            }
        }
        if (findViewById(R.id.foreground_setting) != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.foreground_setting).getParent();
            if (parent != null) {
                parent.removeView(findViewById(R.id.foreground_setting));
            }
        }
        appIcon.setImageDrawable(null);

        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Handles user drags, plus one programmatic change after the time-picker button. The flag
        // is cleared before the premium check, so a non-premium tap does not leave it set.
        if (fromUser || suppressProgress) {
            suppressProgress = false;

            if (!premium) {
                return;
            }

            // Values below 2 seconds are raised to 2; 600 shows the "always" label.
            if (progress < 2) {
                progress = 2;
            }
            lightingTime = progress;
            String text = progress == 600 ? getString(R.string.lighting_time) + " " + getString(R.string.emoji_always) : getString(R.string.lighting_time) + " " + lightingTime + " " + getString(R.string.sec);
            lightingTimeView.setText(text);
            // Key is packageName + "_time" + timeSuffix, for example pkg_time_on in the on state,
            // matching what updateLightingTime reads. The preview is not rebuilt here.
            prefs.edit().putInt(packageName + "_time" + timeSuffix, lightingTime).apply();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            // Shows the entry's own icon. Built-in names are not installed packages, so lookup
            // fails and the fixed fallback package's icon is used; if that fails too, the view
            // stays empty.
            appIcon.setImageDrawable(getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            try {
                appIcon.setImageDrawable(getPackageManager().getApplicationIcon("com.zenravia.aoelite"));
            } catch (PackageManager.NameNotFoundException e1) {
            }
        }

        if (appEnabled) {
            updateForegroundPreview();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Without premium, releasing the seek bar thumb starts SaPur with request code 11.
        if (!premium) {

            startActivityForResult(new Intent(this, SaPur.class), 11);
        }


    }

    /**
     * Converts through display metrics and truncates toward zero: 4 dp at density 2.75 is 11.0 px,
     * giving 11; 5 dp at density 1.5 is 7.5, giving 7.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Inverse of dpToPx without rounding: 15 px at density 2.0 is 7.5 dp.
     */
    public final float pxToDp(int px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Moves the settings panel down by the given pixel height so it starts below the lit area;
     * zero or below uses 25 dp instead. At density 2.0 that is 50 px top and 20 px bottom. The
     * cast assumes the panel's parent is a CoordinatorLayout.
     */
    public final void adjustSettingsLayout(int screenTop) {

        int defaultDp = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        int extraBottomPadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        CoordinatorLayout.LayoutParams marginParams =
                (CoordinatorLayout.LayoutParams) settingsLayout.getLayoutParams();
        marginParams.topMargin = screenTop > 0 ? screenTop : defaultDp;
        marginParams.bottomMargin = extraBottomPadding;
        settingsLayout.setLayoutParams(marginParams);

    }

    // saves information whether an app is enabled in settings
    public void saveEnabledApp(String packageName, boolean value) {

        // runs on a background thread
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                // Read-modify-write of the whole list. Adding a name already present or removing
                // one that is absent leaves the set unchanged, and each name is trimmed when
                // rejoined.
                String enabledApps = prefs.getString("enabledApps_string", "dumy09,");
                Set<String> set = new HashSet<>(Arrays.asList(enabledApps.split(",")));
                set = new HashSet<>(set);
                if (value) {
                    set.add(packageName);
                } else if (set.contains(packageName)) {
                    set.remove(packageName);
                }

                // Each name is written with a leading comma and the first comma is then dropped,
                // so {"a","b"} becomes "a,b", in HashSet order rather than insertion order. An
                // empty set makes deleteCharAt throw; that is caught, and an empty string is
                // stored.
                StringBuilder str = new StringBuilder();
                String[] names = set.toArray(new String[set.size()]);
                for (String name : names) {
                    str.append(",").append(name.trim());
                }

                String packageNamesString = "";

                try {
                    packageNamesString = str.deleteCharAt(0).toString().trim();
                } catch (StringIndexOutOfBoundsException e) {
                }

                prefs.edit().putString("enabledApps_string", packageNamesString).apply();

                return true;
            }
        }).timeout(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(b -> onEnabledAppsSaved(b)
                        , e -> onEnabledAppsSaveFailure(e));

    }

    /**
     * Error handler for saveEnabledApp; it does nothing.
     */
    public static void onEnabledAppsSaveFailure(Throwable e) throws Throwable {

    }

    /**
     * Same read-modify-write as saveEnabledApp, but on the enabledAppsPartialy_string list, and
     * its result handler stamps a separate change time.
     */
    public void savePartialApp(String packageName, boolean value) {

        // runs on a background thread
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                String enabledApps = prefs.getString("enabledAppsPartialy_string", "dumy09,");
                Set<String> set = new HashSet<>(Arrays.asList(enabledApps.split(",")));
                set = new HashSet<>(set);
                if (value) {
                    set.add(packageName);
                } else if (set.contains(packageName)) {
                    set.remove(packageName);
                }

                StringBuilder str = new StringBuilder();
                String[] names = set.toArray(new String[set.size()]);
                for (String name : names) {
                    str.append(",").append(name.trim());
                }

                String packageNamesString = "";

                try {
                    packageNamesString = str.deleteCharAt(0).toString().trim();
                } catch (StringIndexOutOfBoundsException e) {
                }

                prefs.edit().putString("enabledAppsPartialy_string", packageNamesString).apply();

                return true;
            }
        }).timeout(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(b -> onPartialAppsSaved(b)
                        , e -> onPartialAppsSaveFailure(e));

    }

    /**
     * Error handler for savePartialApp; it does nothing.
     */
    public static void onPartialAppsSaveFailure(Throwable e) throws Throwable {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /**
     * With shortName, names in the special set map to fixed short words; members without a case,
     * such as "flash", "wallpaper" and "null", get the default word. Other names use the installed
     * app label, or the name itself when lookup fails. Without shortName a failed lookup gives the
     * fixed word instead.
     */
    public final String getDisplayName(String packageName, boolean shortName) {

        PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {

            // Any lookup failure, including an unknown package, is caught and treated as a null
            // info object.
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        } catch (Exception e) {

            ai = null;

        }
        String applicationName;
        if (shortName) {
            Set<String> longNamedApps = new HashSet<>(Arrays.asList("truecharge", "falsecharge", "runCharge", "runHeadset", "music", "calls", "recent_apps", "null", "always_literary", "wallpaper", "flash"));
            if (longNamedApps
                    .contains(packageName)) {

                switch (packageName) {
                    case "recent_apps":
                        applicationName = "Recent";
                        break;
                    case "falsecharge":
                        applicationName = "Full";
                        break;
                    case "runCharge":
                        applicationName = "Charge";
                        break;
                    case "truecharge":
                        applicationName = "Charging";
                        break;
                    case "runHeadset":
                        applicationName = "Headset";
                        break;
                    case "calls":
                        applicationName = "Call";
                        break;
                    case "music":
                        applicationName = "Music";
                        break;
                    default:
                        applicationName = "AOE";
                }

            } else {

                applicationName = ai != null ? (String) pm.getApplicationLabel(ai) : packageName;
            }
        } else {

            applicationName = ai != null ? (String) pm.getApplicationLabel(ai) : "AOE";
        }
        return applicationName;
    }

    /**
     * Takes the app's primary theme color as the first edge color; falls back from the
     * launcher activity theme to the application theme once.
     */
    public final void loadThemeColor(boolean allowActivityTheme) {
        // Loads the target package's resources and builds a theme from either its launch
        // activity's style or its application style, then reads colorPrimary.
        try {
            PackageManager packageManager = getPackageManager();
            Resources resources = packageManager.getResourcesForApplication(packageName);

            // The first slot is the package's own colorPrimary attribute, which getIdentifier
            // returns as 0 when it is absent; the second is the platform colorPrimary.
            int[] colors = {
                    resources.getIdentifier("colorPrimary", "attr", packageName),
                    android.R.attr.colorPrimary};

            Resources.Theme theme = resources.newTheme();
            if (allowActivityTheme) {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                ComponentName componentName = launchIntent.getComponent();
                ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
                theme.applyStyle(activityInfo.theme, false);
            } else {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                theme.applyStyle(applicationInfo.theme, false);
            }

            TypedArray ta = theme.obtainStyledAttributes(colors);
            // The package attribute wins, then the platform one, then white. White means no colour
            // was found, so a primary colour that really is white is never applied.
            int themePrimaryColor = ta.getColor(0, ta.getColor(1, Color.WHITE));
            ta.recycle();
            if (themePrimaryColor != Color.WHITE) {
                color1 = themePrimaryColor;
                color1View.setBackgroundColor(color1);
                prefs.edit().putInt(packageName + "1", color1).apply();
            }
            else if (!triedThemeFallback) {
                triedThemeFallback = true;
                loadThemeColor(false);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    public final void installIdleHandler() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Returning false removes the handler after its first run, so it fires once per
                // onCreate.
                return false;
            }
        });

    }

}
