package com.zenravia.aoelite.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.text.HtmlCompat;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.zenravia.aoelite.R;
import com.zenravia.aoelite.utils.AOESeekBar;
import applist.PrefsHelper;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, f_2, o_2 {
    public AOESeekBar thirdLockedSeekBar;

    public PrefsHelper.PrefsReader prefs;

    public AOESeekBar firstLockedSeekBar;

    public AOESeekBar fourthLockedSeekBar;

    public Set<String> lockedFeatures;

    public TextView textNotSaved;

    public Button btnFooterBF;

    public boolean k_put;

    public boolean chk_kk;

    public boolean alert_put;

    public LinearLayout mSettingPreview;

    public boolean o_put;

    public CheckBox checkBoxVisibilityB;

    public Button btnFooterMain;

    public Button btnFooterShare;

    public AppBarLayout appbar_layout;

    public boolean ambient_key;

    public boolean changes_saved;

    public boolean premiumStatus;

    public boolean footerMainDone;

    public boolean footerShareDone;

    public RadioButton radioTextSize2;

    public RadioButton radioColorRed;

    public RadioButton radioColorBlue;

    public CheckBox chk_cshow;

    public AOESeekBar fifthLockedSeekBar;

    public AOESeekBar secondLockedSeekBar;

    public boolean exit1 = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK) {
            premiumStatus = true;
            lockedFeatures.clear();
            this.prefs.edit().putBoolean("p", true).apply();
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
        if (!changes_saved) {
            textNotSaved.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), HtmlCompat.fromHtml("<font color='#dd7070' ><b>" + getString(R.string.not_saved) + "</b></font>", HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
        }
        if (!exit1) {
            finishSettings();
        } else if (!footerMainDone) {
            ObjectAnimator.ofFloat(btnFooterMain, "translationX", 0.0F, 25.0F, -25.0F, 25.0F, -25.0F, 15.0F, -15.0F, 6.0F, -6.0F, 0.0F).setDuration(1000).start();
        } else if (!footerShareDone) {
            ObjectAnimator.ofFloat(btnFooterShare, "translationX", 0.0F, 25.0F, -25.0F, 25.0F, -25.0F, 15.0F, -15.0F, 6.0F, -6.0F, 0.0F).setDuration(1000).start();
        } else if (footerMainDone && footerShareDone) {
            finishSettings();
        } else {
            findViewById(R.id.quick_preview).setVisibility(View.GONE);
            LinearLayout lLayout = (LinearLayout) findViewById(R.id.setting_content);
            View cat_head = lLayout.findViewWithTag("corners_head");
            cat_head.setVisibility(View.GONE);
            cat_head = lLayout.findViewWithTag("notch_head");
            cat_head.setVisibility(View.GONE);
            cat_head = lLayout.findViewWithTag("corners_card");
            cat_head.setVisibility(View.GONE);
            cat_head = lLayout.findViewWithTag("notch_card");
            cat_head.setVisibility(View.GONE);
            this.mSettingPreview.setVisibility(View.VISIBLE);
            btnFooterBF.setVisibility(View.GONE);
            int phoneHeight = getResources().getDisplayMetrics().heightPixels;
            float height = (phoneHeight / 100 * 39) + 30;
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.appbar_layout.getLayoutParams();
            layoutParams.height = (int) height;
            this.appbar_layout.setLayoutParams(layoutParams);
            this.appbar_layout.setExpanded(true, false);
        }
    }

}
