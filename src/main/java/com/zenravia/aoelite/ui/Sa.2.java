package com.zenravia.aoelite.ui;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoelite.ui.overlay.EdgeLightView;
import applist.PrefsHelper;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen that also receives seek bar, color picker, check change and click callbacks.
 */
public class Sa extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, f_2, o_2,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public TextView appNameLabel, colorBox2, colorBox3, labelSpeed, labelTop,
            labelNotifications, chargeSeparatorText;

    public SwitchCompat notchSwitch, adminSwitch;
    public RadioGroup radioGroup;
    public LinearLayout effectLayout;
    public NestedScrollView scrollView;
    public EdgeLightView foregroundView;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;
    public CoordinatorLayout rootLayout;
    public CheckBox checkBoxExpansion, checkBoxOptionI, checkBoxVisibilityA, checkBoxVisibilityB;
    public CheckBox blurCheck, bubbleCheck;
    public RadioButton fingerprintRadio, lepSizeRadio;


    public PrefsHelper.PrefsReader preferences;
    public int leftModeInset;
    public int brightnessLevel;
    public int cornerOffsetDp;
    public int colorGreenValue;
    public int bottomModeInset;
    public int offsetX;
    public int defaultMargin;
    public int topModeInset;
    public int columnCount;
    public int gravityValue;
    public int speedValue;
    public int transparencyValue;
    public int cutoutTop;

    public String effectType, sleepStart, sleepEnd;
    public boolean isRtl;
    public boolean flashEnabled, autoRotate, loggingEnabled, animationsOnFlag, boldText,
            lightingReset, vibrationOnFlag;
    public boolean themeChanged;

    public final Intent createOverviewIntent() {
        Intent intent;
        if (autoRotate) {
            intent = new Intent(this, SaCat.class);
            // SINGLE_TOP with CLEAR_TOP returns to an existing instance on the back stack instead
            // of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
        intent = new Intent(this, SaCatLighting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public void showTimePicker(boolean isStart) {
        TimePickerDialog pickerDialog;
        final int hour1, minute1;
        if (isStart) {
            // sleepStart and sleepEnd must be "H:mm"-style strings with integer parts. A value
            // without a colon throws before the dialog is built.
            hour1 = Integer.valueOf(sleepStart.split(":")[0]);
            minute1 = Integer.valueOf(sleepStart.split(":")[1]);
        } else {
            hour1 = Integer.valueOf(sleepEnd.split(":")[0]);
            minute1 = Integer.valueOf(sleepEnd.split(":")[1]);
        }

        pickerDialog = new TimePickerDialog(this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar, (view, hour, minute) -> {
                    if (isStart) {
                        // Locale.ENGLISH keeps the digits ASCII and zero-padded. Example: 7:05
                        // becomes "07:05". The value is read back through the getter before being
                        // shown and saved.
                        setIconName(this, String.format(Locale.ENGLISH, "%02d", hour) + ":" + String.format(Locale.ENGLISH, "%02d", minute));
                        getSaveButton(this).setText(getSleepStart(this));
                        savePreference(this, "sleep_start", getSleepStart(this));
                    } else {
                        setSortOrder(this, String.format(Locale.ENGLISH, "%02d", hour) + ":" + String.format(Locale.ENGLISH, "%02d", minute));
                        getResetButton(this).setText(getSortOrder(this));
                        savePreference(this, "sleep_end", getSortOrder(this));
                    }
                }, hour1, minute1, false);
        // Showing a dialog for a finishing activity can fail, so the picker is skipped then.
        if (!isFinishing()) {
            pickerDialog.show();
        }
    }

    @SuppressLint("NewApi")
    public final void requestOverlayPermission(boolean force) {
        try {
            // force opens the overlay settings even when permission is already granted.
            // lightingReset is set before leaving so the return can be recognized. The result
            // comes back with request code 211.
            if (!Settings.canDrawOverlays(this) || force) {
                lightingReset = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setData(Uri.fromParts("package",
                        "com.zenravia.aoelite", null));
                // A missing settings screen or any other failure is swallowed, and the user simply
                // stays here.
                startActivityForResult(intent, 211);
            }
        } catch (Throwable ignored) {
        }
    }

    public final int dpToPx(int dp) {
        // The cast truncates. Example: 10dp at density 2.625 is 26.25, giving 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void applyTopMargin(int topMargin) {
        dpToPx(20);
        int margin = dpToPx(10);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) scrollView.getLayoutParams();
        // Left, right and bottom get 10dp plus defaultMargin, while the top gets 10dp plus the
        // caller's value. Example: at density 3 with topMargin 40, the top margin is 70 px.
        params.setMargins(margin + defaultMargin, margin + topMargin,
                margin + defaultMargin, margin + defaultMargin);
        scrollView.setLayoutParams(params);
        scrollView.bringToFront();
        scrollView.requestLayout();
        if (boldText) {
            // Raised after the scroll view so the quick actions stay drawn above it.
            findViewById(com.zenravia.aoelite.R.id.quick_actions).bringToFront();
        }
    }

    public final void refreshForeground() {
        // All foreground work, including the margin update below, is skipped unless boldText is
        // set.
        if (!boldText) {
            return;
        }
        if (!boldText && foregroundView != null
                && foregroundView.isAttachedToWindow()) {
            return;
        }
        if (foregroundView != null) {
            foregroundView.releaseResources();
        }
        // The previous foreground_setting view is removed from its parent before a new foreground
        // view can be added to rootLayout.
        if (findViewById(com.zenravia.aoelite.R.id.foreground_setting) != null) {
            ViewGroup parent = (ViewGroup) findViewById(com.zenravia.aoelite.R.id.foreground_setting).getParent();
            if (parent != null) {
                parent.removeView(findViewById(com.zenravia.aoelite.R.id.foreground_setting));
            }
        }
        if (loggingEnabled) {
            if (foregroundView != null) {
                foregroundView.loadPreferences(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The view is attached only when show() reports success. If it still has a parent,
                // addView throws IllegalStateException, and that attempt is dropped.
                boolean shown = foregroundView.show(this, "null", "", false);
                if (shown) {
                    try {
                        rootLayout.addView(foregroundView, params);
                    } catch (IllegalStateException ignored) {
                    }
                }
                // themeChanged selects a fixed color. Otherwise the backgroundLight resource is
                // used. Both branches paint the same seven surfaces so the bars and scrims match
                // the content.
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
                    int backgroundColor = z.a_2.b(this, com.zenravia.aoelite.R.color.backgroundLight);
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

        if (boldText) {
            if (gravityValue == 5) {
                // When the sum is not positive, the offset is dropped and only twice the inset is
                // used. Example: offsetX -10 and bottomModeInset 4 gives -2, so the margin is 8.
                int total = offsetX + bottomModeInset * 2;
                applyTopMargin(total > 0 ? offsetX + bottomModeInset * 2 : bottomModeInset * 2);
            } else if (gravityValue == 3) {
                // effectType must be non-null here. For "shine_led", the same non-positive
                // fallback applies, with brightness counted in steps of 10.
                if (effectType.equals("shine_led")) {
                    int total = colorGreenValue + brightnessLevel * 10;
                    applyTopMargin(total > 0 ? colorGreenValue + brightnessLevel * 10 : brightnessLevel * 10);
                } else {
                    applyTopMargin(cornerOffsetDp + leftModeInset);
                }
            } else {
                applyTopMargin(flashEnabled ? cornerOffsetDp : defaultMargin);
            }
            if (foregroundView != null) {
                foregroundView.bringToFront();
            }
        }

    }

    public final boolean areAnimationsEnabled() {
        float animationDurationScale = 1f;
        float transitionAnimationScale = 1f;
        try {
            animationDurationScale = Settings.Global.getFloat(getApplicationContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
            transitionAnimationScale = Settings.Global.getFloat(getApplicationContext().getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        } catch (Exception e) {

        }

        // Animations count as off if either global scale is 0. When the settings cannot be read,
        // both default to 1 and count as on.
        return (animationDurationScale != 0f && transitionAnimationScale != 0f);

    }

    public final AlertDialog buildAdminDialog(final String source) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new h.d_2(this, com.zenravia.aoelite.R.style.AlertDialogCustom));
        builder.setTitle(getString(com.zenravia.aoelite.R.string.admin_noty));
        builder.setMessage(getString(com.zenravia.aoelite.R.string.give_admin_noty));
        // Not cancelable, so the user must choose a button and the cancel handler always runs on
        // decline.
        builder.setCancelable(false);

        builder.setPositiveButton(getString(com.zenravia.aoelite.R.string.enable), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            setLightingReset(Sa.this, true);
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            Sa.this.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
        builder.setNegativeButton(getString(com.zenravia.aoelite.R.string.cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // source must be non-null. The switch is unchecked only for the
                        // "notifications" source when getRtlLayout is true.
                        if (source.equals("notifications") && getRtlLayout(Sa.this)) {
                            getNotchSwitch(Sa.this).setChecked(false);
                        }
                    }
                });
        return builder.create();
    }

    public void customizeRunOption(View view) {
        // The view's tag must be set. The same string is passed as both "name" and "pkg".
        String appName = view.getTag().toString();
        Intent intent = new Intent(this, As.class);
        intent.putExtra("name", appName);
        intent.putExtra("pkg", appName);
        startActivity(intent);
    }

    /**
     * Uses the platform's cutout touch dimen when the resource exists, and otherwise ceil(24dp).
     * Example: at density 2.75 the fallback is 66 px.
     */
    public final int getCutoutTouchSize(Context context) {
        int identifier = context.getResources()
                .getIdentifier("display_cutout_touchable_region_size", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier)
                : (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void e(String label, int side, int color) {
        // Only sides 1 to 3 are handled. Each one paints its preview view and saves the color
        // under the matching key, and any other side is ignored.
        switch (side) {
            case 1:
                appNameLabel.setBackgroundColor(color);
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
     * Notch detection runs once: unless syncOnly is true, it returns early after
     * "screen_synic_done" has been set. That flag is written only at the end of the API 28+ block.
     * Below API 28 nothing is stored, and an exception anywhere skips the flag, so the next call
     * tries again.
     */
    public final void saveNotchInfo(boolean syncOnly) {
        try {

            if (syncOnly) {

            } else {
                if (preferences.getBoolean("screen_synic_done", false))
                    return;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//28
                // Rounded corner info needs API 31 and attached window insets. Otherwise the
                // radius keys are left as they were.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        getWindow() != null
                        && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null
                ) {//31
                    RoundedCorner radiusInfo = getWindow().getDecorView().getRootWindowInsets().getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);

                    // A missing top-left corner stores a zero radius. A corner with radius 0
                    // stores nothing.
                    if (radiusInfo == null) {
                        preferences.edit().putInt("radius", 0).commit();
                        preferences.edit().putInt("st_radius", 0).commit();
                        preferences.edit().putFloat("radius_dp", 0).commit();
                    } else {
                        if (radiusInfo.getRadius() > 0) {

                            // The stored radius is half the reported corner radius. Example: 100
                            // px stores 50 in every radius key, and radius_dp holds 50 px
                            // converted to dp.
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
                display = wm.getDefaultDisplay();
                if (display == null)
                    display = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
                DisplayCutout cutout = null;
                if (display != null) {
                    try {
                        // Display.getCutout() exists only from API 29. On API 28 the call throws,
                        // and the catch falls back to the window insets.
                        cutout = display.getCutout();
                    } catch (Throwable ignore) {
                        if (getWindow() != null
                                && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                            cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                        }
                    }
                }


                // The root window insets are null until the decor view is attached. Called too
                // early, both sources can be null and the device is recorded as having no notch.
                if (cutout == null) {
                    if (getWindow() != null
                            && getWindow().getDecorView() != null && getWindow().getDecorView().getRootWindowInsets() != null) {
                        cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    }
                }


                if (cutout != null) {
                    List<Rect> bounds = cutout.getBoundingRects();
                    // A cutout that reports no bounding rects writes neither true nor false for
                    // "isnotch", so any earlier value stays.
                    if (bounds != null && !bounds.isEmpty()) {
                        PrefsHelper.PrefsEditor localEditor;
                        {
                            localEditor = preferences.edit();
                            localEditor.putBoolean("st_isnotch", true);
                            localEditor.putBoolean("isnotch", true);
                        }
                        String device = Build.DEVICE;
                        int shineSize = preferences.getInt("st_thickness", dpToPx(4));

                        int width = getResources().getDisplayMetrics().widthPixels;
                        // Every bounding rect writes to the same keys, so with several cutouts the
                        // last rect's values are the ones kept. The editor is committed once,
                        // after the loop.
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

                                    // Position comes from the rect's left edge using integer
                                    // thirds and quarters of the screen width. With width 1080, a
                                    // left edge above 720 is right (1), below 270 is left (2), and
                                    // anything else is center (0).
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
                                        // touch is 0 only when the platform dimen itself is 0. In
                                        // that case the raw rect values written above are kept.
                                        if (touch != 0) {
                                            // For a centered cutout, the earlier height and top
                                            // values are replaced. The editor keeps the last put
                                            // for each key, so these lines must follow the plain
                                            // rect values. Example: an 80x80 rect at top 0, touch
                                            // 66 and shineSize 11 gives height 80-33+11=58 and top
                                            // 0+66-11=55.
                                            localEditor.putInt("notchhight", Math.min(rect.width(), rect.height()) - (touch / 2) + shineSize);
                                            localEditor.putInt("st_notchhight", Math.min(rect.width(), rect.height()) - (touch / 2) + shineSize);

                                            localEditor.putFloat("notchhight_dp", convertPxToDp(Math.min(rect.width(), rect.height()) - (touch / 2) + shineSize));
                                            localEditor.putFloat("st_notchhight_dp", convertPxToDp(Math.min(rect.width(), rect.height()) - (touch / 2) + shineSize));

                                            localEditor.putInt("notchTop", rect.top + touch - shineSize);
                                            localEditor.putInt("st_notchTop", rect.top + touch - shineSize);

                                            localEditor.putFloat("notchTop_dp", convertPxToDp(rect.top + touch - shineSize));
                                            localEditor.putFloat("st_notchTop_dp", convertPxToDp(rect.top + touch - shineSize));
                                        }

                                        // The default lep position and size are seeded only on a
                                        // first-time run, never on a sync. Example: with width
                                        // 1080, lepLeft is 520 px and lepTop is 0.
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
                                        // notchType defaults to "o" and becomes "oo" only when
                                        // Build.DEVICE starts with one of these case-sensitive
                                        // prefixes.
                                        if (device.startsWith("beyond2")) {
                                            localEditor.putString("notchType", "oo");
                                            localEditor.putString("st_notchType", "oo");
                                        } else if (device.startsWith("beyondX")) {
                                            localEditor.putString("notchType", "oo");
                                            localEditor.putString("st_notchType", "oo");
                                        }

                                        if (touch != 0) {
                                            // For an off-center cutout, width loses one touch size
                                            // on each side and height loses one. Example: a
                                            // 200x100 rect with touch 66 gives 68x34, with the top
                                            // moved down by 66. The results are not clamped, so a
                                            // rect narrower than 2*touch stores a negative width.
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


                                    // Any detected cutout also forces sidesOnlyy to 3 and type to
                                    // "shine", for both the plain and the "st_" keys.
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
                    // isnotch is cleared only when no cutout could be obtained from the display or
                    // from the window insets.
                    preferences.edit().putBoolean("isnotch", false).commit();
                }
                preferences.edit().putBoolean("screen_synic_done", true).commit();
            }

        } catch (Exception e) {
        }
    }
}
