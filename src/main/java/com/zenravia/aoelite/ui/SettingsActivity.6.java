package com.zenravia.aoelite.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoelite.R;
import com.zenravia.aoelite.ui.overlay.EdgeLightView;
import com.zenravia.aoelite.utils.AOESeekBar;
import com.zenravia.aoelite.utils.NegativeSeekBar;
import applist.EffectHelper;
import applist.ServiceHelper;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity
    implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener,
        ColorPickerDialogFragment.ColorPickerDialogListener,
        BillingClientStateListener,
        PurchasesResponseListener {

  private static final int NotificationPermission = 4532;
  public static Handler mainHandler = new Handler(Looper.getMainLooper());

  public AOESeekBar reminderLimitSeekBar;
  public AOESeekBar reminderFirstSeekBar;
  public RadioButton freeRadio;
  public AOESeekBar lengthSeekBar;
  public RadioButton effectRadio2;
  public AOESeekBar positionSeekBar;
  public EffectHelper helper;
  public AOESeekBar chargeLevelSeekBar;
  public boolean chargingReminderEnabled;
  public boolean serviceCheckPending;
  public int positionOffset;
  public boolean lightingReset;
  public LinearLayout optionsLayout;
  public EdgeLightView foregroundView;
  public boolean dimBrightness;
  public NestedScrollView scrollView;
  public Set<String> enabledOptions;
  public RadioButton reverseRadio;
  public NegativeSeekBar offsetSeekBar;
  public TextView reminderLimitText;
  public int positionMax;
  public boolean muted;
  public TextView infoText;
  public boolean previewMode;
  public TextView summaryText;
  public boolean autoRotate;
  public boolean helperStarted;
  public CoordinatorLayout rootLayout;
  public CheckBox reminderCheckBox;
  public Button step1Button;
  public Button step2Button;
  public boolean animationsOnFlag;
  public AppBarLayout appBar;
  public boolean fingerprintMode;
  public CheckBox chargeFullCheckBox;
  public CollapsingToolbarLayout collapsingToolbar;
  public String category;
  public boolean effectSettingsChanged;
  public boolean changesSaved;
  public CheckBox notificationCheckBox;
  public boolean isPremium;
  public boolean primaryShaken;
  public boolean settingsLoaded;
  public boolean secondaryShaken;
  public boolean initialized;
  public boolean darkTheme;
  public int positionMode;
  public AOESeekBar widthSeekBar;
  public CheckBox chargingCheckBox;
  public boolean themeChanged;
  public int reminderSecondValue;
  public AOESeekBar speedSeekBar;
  public CheckBox batteryCheckBox;
  public boolean permissionRequested;
  public int reminderFirstValue;
  public CheckBox screenOffCheckBox;
  public boolean migrated;
  public BillingClient billingClient;
  public CheckBox repeatCheckBox;
  public AOESeekBar reminderSecondSeekBar;
  public boolean isPermissionChecked = false;
  public boolean exitRequested = false;


  @Override
  public void onStart() {
    super.onStart();
    if (autoRotate && dimBrightness) {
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
    // Nothing is saved until settingsLoaded is true, so progress changes made before the settings
    // have loaded are never written back.
    if (settingsLoaded) {
      // Every seek bar routed here needs a tag holding its preference key; a null tag throws.
      String key = seekBar.getTag().toString();
      Integer progress = seekBar.getProgress();
      // Only these five bars mark the effect settings as changed; reminder and charge-level bars
      // save without setting the flag.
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

      // Mirroring applies only when positionMode is not 0 and progress is not 0, so 0 is always
      // stored unchanged. Example: positionMax 100, positionOffset 10, progress 30 with reverse
      // checked stores 100 - 30 - 10 = 60.
      if (seekBar == reminderSecondSeekBar) {
        String text =
            getString(
                R.string.noty_reminder,
                Integer.valueOf(reminderFirstValue),
                Integer.valueOf(seekBar.getProgress()));
        reminderCheckBox.setText(text);
      } else if (seekBar == reminderFirstSeekBar) {
        String text =
            getString(
                R.string.noty_reminder,
                Integer.valueOf(seekBar.getProgress()),
                Integer.valueOf(reminderSecondValue));
        reminderCheckBox.setText(text);
      } else if (seekBar == reminderLimitSeekBar) {
        String text =
            new StringBuilder()
                .append(getString(R.string.noty_reminder_limit))
                .append(" ")
                .append(
                    seekBar.getProgress() == 0
                        ? (Object) getString(R.string.emoji_always)
                        : (Object) Integer.valueOf(seekBar.getProgress()))
                .toString();
        reminderLimitText.setText(text);
      } else if (seekBar == chargeLevelSeekBar) {
        String text = getString(R.string.run_charge_full, Integer.valueOf(seekBar.getProgress()));
        chargeFullCheckBox.setText(text);
      }
    }
  }

  /**
   * The button tag is the seek bar's id name plus "_A" (step up) or "_M" (step down). With neither
   * suffix the whole tag is used as the id name and the bar steps down. replace() removes every
   * "_A" or "_M", so the id name must not contain either.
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
    // getIdentifier returns 0 for an unknown name, which makes the lookup below null and the
    // progress read throw.
    int seekbarId =
        getResources()
            .getIdentifier(
                buttonTag,
                "id",
                getPackageName()); // Get id and find that seekbar base on tag of the clicked button
    seekbar = (AOESeekBar) findViewById(seekbarId);
    int newProgress = seekbar.getProgress();
    if (positive) {
      // SeekBar clamps out-of-range progress, so stepping past either end leaves the value at the
      // limit.
      seekbar.setProgress(newProgress + 1);
    } else {
      seekbar.setProgress(newProgress - 1);
    }
    // Goes through the same path as a finished drag so the step is saved and the labels are
    // refreshed.
    this.onStopTrackingTouch(seekbar);
  }

  public void quickPreview(View v) {

    // Preview is for premium users only; everyone else gets the purchase screen. lightingReset is
    // cleared the next time the window regains focus.
    if (isPremium) {

      lightingReset = true;
      Intent intent = new Intent(SettingsActivity.this, ScreenGuardActivity.class);
      intent.putExtra("quickPreview", "ss");
      startActivity(intent);
    }
    else
    {
      openPurchaseScreen(false, false);

    }
  }

  /**
   * The header's tag is "<name>_head". The title TextView inside it is tagged "<name>", and the
   * content under setting_content is tagged "<name>_card". The start drawable is kept and only the
   * end arrow is swapped.
   */
  public void toggleCard(View v) {

    String tag =
        v.getTag().toString().replace("_head", ""); // remove the "_head" suffix
    // Get the child view within the card base on tag name we got
    LinearLayout card = ((LinearLayout) findViewById(R.id.setting_content).findViewWithTag(tag + "_card"));

    // Toggle icon
    TextView titleText = ((TextView) v.findViewWithTag(tag));

    if (card.getVisibility() == View.VISIBLE) {
      card.setVisibility(View.GONE);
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
    // themeChanged receives the new darkTheme value, so it becomes false when switching back to
    // light.
    themeChanged = darkTheme = !darkTheme; // Toggle darkmode boolean;

    int backgroundColor = ContextCompat.getColor(this, R.color.backgroundLight); // default light

    if(darkTheme)
    {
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
    // The flag is stored per category, under a key such as "ChangesSaved_" plus the category.
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .putBoolean("ChangesSaved_" + category, changesSaved)
        .apply();
    // The helper is stopped only if it was started and the charging reminder is enabled.
    if (helperStarted
        && helper != null
        && chargingReminderEnabled) {
      helper.stop();
    }

    super.onPause();
  }

  @Override
  public void onDestroy() {
    if (billingClient.isReady()) {
      billingClient.endConnection();
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isPremium && billingClient != null) {
      // State 2 is BillingClient's CONNECTED state. Purchases are re-queried only for non-premium
      // users, and the results arrive in this activity's purchases listener.
      if (billingClient.getConnectionState() == 2) {
        queryInAppProducts();
      }
    }
    if (muted && previewMode) {
      previewMode = false;
      if (fingerprintMode) {
        Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show();
      }
    }

    // The check marks on the step buttons are restored from the "step1clicked" and "step2clicked"
    // preferences.
    if(exitRequested)
    {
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
    if (hasFocus && autoRotate && dimBrightness) {
      dimBrightness = false;
    }

    if (lightingReset && hasFocus) {
      lightingReset = false;
    }

    // After returning, the radio buttons show whether the service is actually enabled.
    if (serviceCheckPending && hasFocus) {
      serviceCheckPending = false;
      if (ServiceHelper.isEnabled(getApplication(), "com.zenravia.aoelite")) {
        effectRadio2.setChecked(true);
      } else {
        freeRadio.setChecked(true);
      }
    }

    // Update notification access


    if(hasFocus
        && !autoRotate
            && !exitRequested)
    {
      if (enabledOptions != null) {
        // The set comparison ignores order and matches only the exact sets {"manually"} and {""};
        // for those, no permissions are requested.
        if (!enabledOptions.equals(new HashSet<>(Arrays.asList("manually")))
                && !enabledOptions.equals(new HashSet<>(Arrays.asList("")))) {
          // Each focus gain advances this chain by one step: notification access first, then
          // overlay permission, then a one-time service refresh.
          if (!checkNotificationAccess("notifications", true)) {
            // If has not enabled yet, ask system to request access notification
            checkNotificationAccess("notifications", false);
          }
          // Update overlay permission
          else if (!hasOverlayPermission(SettingsActivity.this)) {
            requestOverlayPermission(false);
          } else {
            // migrated limits the refresh to once per activity instance.
            if (!ServiceHelper.isEnabled(this, this.getPackageName()) && !migrated) {
              ServiceHelper.refresh(this, "com.zenravia.aoelite", false);
              migrated = true;
            }
          }

          // Requested at most once per instance, independent of the chain above.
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
    // Response code 0 is BillingResponseCode.OK; on any other result no purchase query is made.
    if (billingResult.getResponseCode() == 0) {
      queryInAppProducts();
    }
  }


  public void queryInAppProducts() {
    // "inapp" is the one-time product type, so subscriptions are not included.
    QueryPurchasesParams queryPurchasesParams =
            QueryPurchasesParams.newBuilder()
                    .setProductType("inapp")
                    .build();

    billingClient.queryPurchasesAsync(queryPurchasesParams, this);

  }

  public final void closeWithResult() {
    animationsOnFlag = true;
    // mainHandler is static, so this clears callbacks posted by any instance, not only this one.
    mainHandler.removeCallbacksAndMessages(null);
    setResult(RESULT_OK, new Intent());
    finish();
  }



}
