package com.zenravia.aoelite.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.zenravia.aoelite.R;
import applist.PrefsHelper;

/**
 * Settings screen that also drives a three-step initial setup through its click handlers.
 */
public class SettingsActivity extends AppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener,
        f_2, o_2 {

    public LinearLayout effectLayout;
    public RadioGroup radioGroup;
    public CheckBox checkBoxOptionX;
    public CheckBox checkBoxOptionG;
    public CheckBox autoStartCheckBox;
    public LinearLayout previewPanel;
    public AppBarLayout appBar;
    public Button applyButton;

    public Button step1Button;
    public Button step2Button;
    public Button step3Button;

    public String color1Key, color2Key, backgroundName;
    public PrefsHelper.PrefsReader preferences;

    /**
     * These flags gate the setup steps: step 2 needs step 1 and step 3 needs step 2 within this
     * instance.
     */
    public boolean primaryShaken, secondaryShaken;

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.done) {
            saveSettings(false, true);
        }

        else if (id == R.id.step1) {
            // The cast only holds while the app bar's parent is a CoordinatorLayout; any other
            // parent throws a ClassCastException here.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();

            params.height = 3;

            // The new height takes effect only once the params are set back on the view, which
            // requests a relayout.
            appBar.setLayoutParams(params);
            appBar.setExpanded(false, false);
            findViewById(R.id.quick_preview).setVisibility(View.VISIBLE);
            LinearLayout theLayout = findViewById(R.id.setting_content);

            // findViewWithTag returns null for a missing tag, so all four tagged views must exist
            // inside setting_content.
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

            previewPanel.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);

            step1Button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_green,0,0,0);

            primaryShaken=true;

            // apply() writes in the background, so these flags may not be on disk yet when the
            // next step runs.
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

                Intent intent = new Intent(com.zenravia.aoelite.ui.SettingsActivity.this, AppColorsActivity.class);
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
                // Setup is marked as seen before the relaunch.
                preferences.edit().putBoolean("initialsetup_seen",true).apply();
                step3Button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_green,0,0,0 );
                // Relaunches this screen on the permission category, then finishes so the setup
                // instance leaves the back stack.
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
            startActivity(new Intent(this, AppColorsActivity.class));
        } else if (id == R.id.choose_color1) {
            showColorPicker(1, color1Key);
        } else if (id == R.id.choose_color2) {
            showColorPicker(2, color2Key);
        } else if (id == R.id.choose_color3) {
            showColorPicker(3, backgroundName);
        } else if (id == R.id.sleep_start_btn) {
            showTimePicker(true);
        } else if (id == R.id.sleep_end_btn) {
            showTimePicker(false);
        }else if (id ==  R.id.choose_reminder_sound){
            Intent i = new Intent(this, ReminderSoundActivity.class);
            i.putExtra("picker","1");
            i.putExtra("prefex" ,"reminder");
            startActivity(i);
        }

    }
}
