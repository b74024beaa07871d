package com.zenravia.aoelite.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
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
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.o_2;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenravia.aoelite.ui.overlay.EdgeLightView;
import com.zenravia.aoelite.utils.AOESeekBar;
import com.zenravia.aoelite.utils.NegativeSeekBar;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import applist.FingerprintHelper;
import applist.LanguageCodes;
import applist.PrefsHelper;
import bidi.LocaleDirection;
import compat.ContextResources;
import mainthread.MainThreadSchedulers;
import schedulers.IoSchedulers;
import tasks.BackgroundTask;

/*
 * Settings screen; the "cat" extra picks which category of settings it shows.
 */
public class Sa extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogFragment.ColorPickerDialogListener, f_2, o_2 {

    public int pendingValue, savedCount, savedState, sessionNumber, leftInset, extraOffset, lastOffset, panelIndex, modeValue, optionValue, selectionValue;

    public boolean animationsOn, editing, autoRotate, hasNotchOption, alertEnabled, ambientEnabled, boldText, stateFlag, pendingFlag, loadedFlag, shownFlag, isPremium;

    public String currentTheme, subtitle, savedText, category, keyPrefix;

    public Locale locale;

    public PrefsHelper.PrefsReader preferences;
    public FingerprintHelper helper;
    public EdgeLightView foregroundView;
    public NestedScrollView scrollView;

    public Set<String> changedKeys;
    public Set<String> notchKeys;

    public RadioGroup groupNotifications, chargeGroup, typeGroup1, typeGroup2, typeGroup3;

    public Button chargeTextButton, notifyTextButton, bothButton, buttonAdvanced, applyButton, step1Button, step2Button, step3Button;

    public SwitchCompat adminSwitch, chargeSwitch, notchSwitch;

    public CoordinatorLayout rootLayout;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;

    public TextView reminderLimitText, labelOne, appNameLabel, colorBox2, colorBox3, labelTop, chargeSeparatorText, labelSpeed, statusText, labelNotifications;

    public LinearLayout contentLayout, effectLayout, panelNotch, schedule, overlayLayout, panelShineLed, panelTwoOptions, panelColor, panelFive, panelNotchLeft, panelUPattern, chargeLayout, panelNotchDetails, panelMinus, panelCharge, previewPanel;

    public RelativeLayout notifyRelative, panelNotchRelLeft, panelNotchRelTop;

    public AOESeekBar reminderLimitSeekBar, notyIntervalBar, notyVibrateBar, colorBlueBar, bottomRadiusSeekBar, chargeFullSeekBar, lepSizeSeekBar, colorGreenBar, textSizeSeekBar, fadeBar;

    public NegativeSeekBar notchOffsetSeekBar, greenOffsetBar, brightnessOffsetBar;

    public CheckBox checkBoxRunOne, appNameCheck, checkBoxCircle, checkBoxOptionK, checkBoxOptionE, chargeAlertCheck, checkBoxOptionG, checkBoxVisibilityA, checkBoxVisibilityB, checkBoxOptionC, blurCheck,
            checkBoxExpansion, chargeFullCheck, checkBoxFlashAlt, bootCheck, checkBoxOptionI, checkBoxOptionJ, fullscreenOnlyCheck, boostCheck, checkBoxPostNotifications, checkBoxNotificationOff, checkBoxListenerSettings;

    public RadioButton batteryRestrictRadio, pudsRadio, lightingTypeRadio3, freeRadio, effectRadio2, defaultOnRadio, defaultOffRadio, effectRadio5, effectRadio6, colorNumRadio, colorRadio1,
            color1Radio, colorRadio2, color2Radio, colorRadio3, notifyOnRadio, color3Radio, notifyOffRadio, ooRadio, notifyBothRadio, notchStyleRadio, chargeOnRadio, notchSpecificRadio,
            chargeOffRadio, notchWidthRadio, chargeBothRadio, notchAutoRadio, chargeToCloseRadio, notchAutoRadio2, chargeToRunRadio, lightingEffectRadio, chargeToRunRadio2, lightingEffectRadio2,
            dndRadio, lightingModeRadio, dndToCloseRadio, lightingModeRadio2, fullscreenRadio, radioIconB, fullscreenOnlyRadio, lightingRepeatRadio, lightingRepeatRadio2, radioEffectD,
            radioLockOffAlt, portraitRadio, flashOffRadio, portraitOnlyRadio, flashOnRadio, dontFilterRadio, flashBothRadio, dontFilterRadio2, notchTopRadio, fingerprintRadio, lepSizeRadio,
            fingerprintIconRadio, fadeRadio, fingerDarkRadio, lepSizeRadio2, fingerprintDarkRadio, boostRadio, radioCyan, lepLeftRadio, radioAmber, ledOffRadio, radioCelebrate, textSizeRadio,
            fingerprintFixRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the prefs and apply the saved locale before the layout is inflated.
        preferences = PrefsHelper.getPrefs(getApplicationContext());
        // "Default" means no language was chosen in the app. In that case both setLocale and the
        // scroll view direction override further down are skipped.
        String savedLocalCode = preferences.getString("local", "Default");
        if (!savedLocalCode.equals("Default")) setLocale(LanguageCodes.toLanguageCode(savedLocalCode), false);
        leftInset = 0;
        keyPrefix = "";
        isPremium = false;
        exitRequested = false;
        currentTheme = getString(com.zenravia.aoelite.R.string.cat_tools);
        subtitle = getString(com.zenravia.aoelite.R.string.cat_tools);
        category = "";
        // Every branch must call setContentView, because all findViewById calls below depend on
        // one of these two layouts being set. Any unrecognised "cat" value falls through to the
        // lighting layout.
        if (getIntent().hasExtra("cat")) {
            category = getIntent().getStringExtra("cat");
            // The four flags decide which block runs further down. autoRotate marks the permission
            // screen, ambientEnabled the notification screen, alertEnabled the charge screen, and
            // hasNotchOption the app screen. boldText marks the lighting layout, and it is the
            // only flag the lighting and default cases set to true.
            switch (category) {
                case "cat_app":
                    autoRotate = false;
                    ambientEnabled = false;
                    alertEnabled = false;
                    hasNotchOption = true;
                    setContentView(com.zenravia.aoelite.R.layout.sa_main_app);
                    currentTheme = getString(com.zenravia.aoelite.R.string.cat_app);
                    subtitle = getString(com.zenravia.aoelite.R.string.app_restrice) + ", " + getString(com.zenravia.aoelite.R.string.app_close) + ", " + getString(com.zenravia.aoelite.R.string.enable_dim) + ", " + getString(com.zenravia.aoelite.R.string.power_botton);
                    break;
                case "cat_noti":
                    autoRotate = false;
                    hasNotchOption = false;
                    ambientEnabled = true;
                    setContentView(com.zenravia.aoelite.R.layout.sa_main_app);
                    currentTheme = getString(com.zenravia.aoelite.R.string.notifications_lighting);
                    subtitle = getString(com.zenravia.aoelite.R.string.run) + " • " + getString(com.zenravia.aoelite.R.string.repeater) + " • " + getString(com.zenravia.aoelite.R.string.delay);
                    break;
                case "cat_charge":
                    autoRotate = false;
                    hasNotchOption = false;
                    alertEnabled = true;
                    setContentView(com.zenravia.aoelite.R.layout.sa_main_app);
                    currentTheme = getString(com.zenravia.aoelite.R.string.charge_lighting);
                    subtitle = getString(com.zenravia.aoelite.R.string.run) + " • " + getString(com.zenravia.aoelite.R.string.repeater);
                    break;
                case "cat_lighting":
                    autoRotate = false;
                    hasNotchOption = false;
                    ambientEnabled = false;
                    alertEnabled = false;
                    boldText = true;
                    setContentView(com.zenravia.aoelite.R.layout.sa_lighting);
                    currentTheme = getString(com.zenravia.aoelite.R.string.cat_lighting);
                    subtitle = getString(com.zenravia.aoelite.R.string.cat_lighting_des);
                    // Check if this is an initial setup launch
                    if (getIntent().hasExtra("initialSetup")) {
                        exitRequested = true;
                        currentTheme = getString(com.zenravia.aoelite.R.string.initial_setup);
                        subtitle = getString(com.zenravia.aoelite.R.string.initial_setup_des);

                    }
                    break;

                case "cat_permission":
                    autoRotate = true;
                    ambientEnabled = false;
                    alertEnabled = false;
                    hasNotchOption = false;
                    setContentView(com.zenravia.aoelite.R.layout.sa_main_app);
                    currentTheme = getString(com.zenravia.aoelite.R.string.app_permissions);
                    subtitle = getString(com.zenravia.aoelite.R.string.app_permissions);
                    break;


                default:
                    autoRotate = false;
                    hasNotchOption = false;
                    ambientEnabled = false;
                    alertEnabled = false;
                    boldText = true;
                    setContentView(com.zenravia.aoelite.R.layout.sa_lighting);
                    currentTheme = getString(com.zenravia.aoelite.R.string.cat_lighting);
                    subtitle = getString(com.zenravia.aoelite.R.string.cat_lighting_des);
                    break;
            }
        }


         // Set layout direction based on locale language
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.O)
            getWindow().getDecorView().setLayoutDirection(LocaleDirection.getLayoutDirection(new Locale(LanguageCodes.toLanguageCode(savedLocalCode))) == 1 ?
                    View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        billingClient = com.android.billingclient.api.d_2.f(this)
                .d(purchaseListener)
                .b()
                .a();

        billingClient.i(this);
        // The lighting screen is laid out edge to edge with the status bar hidden. On API 30 and
        // above this uses the insets controller, where the bar can be swiped back in briefly;
        // older versions use hideSystemUi instead.
        if (boldText) {
            Window window = getWindow();
            if (window != null) {
                if (sdk >= 30) {
                    window.setDecorFitsSystemWindows(false);
                    WindowInsetsController controller = window.getInsetsController();
                    if (controller != null) {
                        controller.hide(WindowInsets.Type.statusBars());
                        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }


                } else {
                    hideSystemUi();
                }
                window.addFlags(136315776);

                // On API 28 and above the window is allowed to draw into the display cutout on the
                // short edges. The cutout mode only takes effect once the changed attributes are
                // written back with setAttributes.
                if (sdk >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(params);
                }
            }
            setFullBrightness(false);
        }

        Toolbar toolbar = (Toolbar) findViewById(com.zenravia.aoelite.R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().x(currentTheme);
            // Only screens outside the lighting category get the ic_back drawable on the action
            // bar. The lighting screen passes false instead.
            if (!boldText) {
                getSupportActionBar().s(true);
                getSupportActionBar().u(com.zenravia.aoelite.R.drawable.ic_back);
            } else {
                getSupportActionBar().s(false);
            }

        }

        //Theme settings
        // set reference for expanded header //////////
        LinearLayout expandedLayout = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.expanded_layout);
        TextView extendTitle = (TextView) findViewById(com.zenravia.aoelite.R.id.extend_title);
        TextView extendSubtitle = (TextView) findViewById(com.zenravia.aoelite.R.id.extend_subtitle);
        appBar = (AppBarLayout) findViewById(com.zenravia.aoelite.R.id.appBarlayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(com.zenravia.aoelite.R.id.collapsingToolbarLayout);

        //Set custom height for ExpandedAppBar
        if (appBar != null) {
            // The header starts expanded only during initial setup, and the false second argument
            // skips the expand animation on launch.
            appBar.setExpanded(exitRequested, false);
            // The app bar height is the toolbar height plus 39% of the screen height. Because of
            // integer division, the screen height is first cut to whole hundreds of pixels: 2400
            // px gives 24 * 39 = 936, and 2399 px gives 23 * 39 = 897, each added to the toolbar
            // height.
            float appBarHeight = toolbar.getLayoutParams().height + ((this.getResources().getDisplayMetrics().heightPixels / 100) * 39);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            layoutParams.height = (int) appBarHeight;
            appBar.setLayoutParams(layoutParams);

            // During initial setup the collapsing toolbar's layout params are rebuilt with 0. The
            // expanded title also gets the greeting drawable at its start edge.
            if (exitRequested) {
                AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
                toolbarLayoutParams.g(0);
                collapsingToolbar.setLayoutParams(toolbarLayoutParams);
                extendTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextResources.getDrawable(this, com.zenravia.aoelite.R.drawable.human_greeting), null, null, null);
            }
        }
        // set title for collapsing layout toolbar
        if (collapsingToolbar != null) {
            // On the lighting screen the collapsing title stays as a single space. The expanded
            // header shows the title text instead.
            if (!boldText) {
                collapsingToolbar.setTitle(currentTheme);
            } else {
                collapsingToolbar.setTitle(" ");
            }
            //set custom style for ExpandedAppBar and CollapsedAppBar
            collapsingToolbar.setExpandedTitleTextAppearance(com.zenravia.aoelite.R.style.ExpandedAppBar);
            collapsingToolbar.setCollapsedTitleTextAppearance(com.zenravia.aoelite.R.style.CollapsedAppBar);
        }

        if (extendTitle != null) {
            extendTitle.setText(currentTheme);
        }
        if (extendSubtitle != null) {
            extendSubtitle.setText(subtitle);
        }

        if (appBar != null) {
            // appbar expanded layout transparent effect
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // On the lighting screen this starts as true, so the first callback blanks the
                // title once. Elsewhere it starts as false, and the title appears only after the
                // first full collapse.
                public boolean isShow = getBoldText(Sa.this);
                public int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The expanded header fades linearly with scroll. The offset runs from 0
                    // (fully expanded) to minus the total scroll range (fully collapsed), so with
                    // a range of 900, an offset of -450 gives alpha 0.5 and -900 gives 0.
                    expandedLayout.setAlpha(1.0F - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));

                    // Cache total scroll range as it rarely changes
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }

                    // The title is shown only when the bar is fully collapsed, meaning the cached
                    // range plus the offset equals 0, and never on the lighting screen. isShow
                    // keeps the title from being reset on every offset callback; it changes state
                    // only on the transition.
                    if (scrollRange + verticalOffset != 0 || getBoldText(Sa.this)) {
                        if (isShow) {
                            getCollapsingToolbar(Sa.this).setTitle(" ");
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().x(" ");
                            }
                            isShow = false;
                        }
                    } else if (!isShow) {
                        getCollapsingToolbar(Sa.this).setTitle(getCurrentTheme(Sa.this));
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().x(getCurrentTheme(Sa.this));
                        }
                        isShow = true;
                    }
                }
            });
        }
        scrollView = (NestedScrollView) findViewById(com.zenravia.aoelite.R.id.setting_layout);
        // The scroll view direction is overridden only when a language was chosen in the app. If
        // the locale field is still null, it falls back to the device default locale before the
        // direction is read.
        if (scrollView != null && !savedLocalCode.equals("Default")) {
            if (locale == null)
                locale = Locale.getDefault();
            if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
                scrollView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                scrollView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        isPremium = preferences.getBoolean("p", false);
        applyButton = (Button) findViewById(com.zenravia.aoelite.R.id.done);
        // Handle initial setup visibility and listeners
        if (exitRequested) {
            previewPanel = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.initial_steps);
            step1Button = (Button) findViewById(com.zenravia.aoelite.R.id.step1);
            step2Button = (Button) findViewById(com.zenravia.aoelite.R.id.step2);
            step3Button = (Button) findViewById(com.zenravia.aoelite.R.id.step3);
            // Hide every tagged settings section during the initial setup
            LinearLayout contentLayout = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.setting_content);
            final int childCount = contentLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = contentLayout.getChildAt(i);
                if (child instanceof LinearLayout && child.getTag() != null) {
                    child.setVisibility(View.GONE);
                }
            }
            previewPanel.setVisibility(View.VISIBLE);
            findViewById(com.zenravia.aoelite.R.id.quick_preview).setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
            step1Button.setOnClickListener(this);
            step2Button.setOnClickListener(this);
            step3Button.setOnClickListener(this);
        }

        // Cache screen dimensions
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width and height are recorded in pixels once here, at creation.
        lastOffset = metrics.widthPixels;
        extraOffset = metrics.heightPixels;

        preferences.getString("userCountry", "");

        // When the preference has never been written, this defaults to on.
        animationsOn = preferences.getBoolean("userCanPee", true);

        // These keys mark settings that get a premium drawable below. Clearing the set for premium
        // users makes every later isEmpty check skip all of those markers.
        changedKeys = new HashSet<>(Arrays.asList(
                "notyMixer", "notyPriority", "reminderTime", "reminderLightingTime", "reminderLimit",
                "runChargeFullTime", "lightingCancling", "run_notifications_both",
                "run_notifications_off", "run_charge_both", "run_charge_off",
                "lepSize", "textSize", "lighting_cancling_clicked"
        ));
        if (isPremium) changedKeys.clear();

        // Preference keys for the notch, LED and text geometry settings.
        notchKeys = new HashSet<>(Arrays.asList("notchwidth",
                "notchhight",
                "notchTop",
                "notchLeft",
                "notchRadius",
                "top_radius",
                "bot_radius",
                "lepSize",
                "lepTop",
                "lepLeft",
                "textSize",
                "textTop",
                "textLeft"));

        statusText = (TextView) findViewById(com.zenravia.aoelite.R.id.alertCard);

        rootLayout = (CoordinatorLayout) findViewById(com.zenravia.aoelite.R.id.container);

        // The category headers form an else-if chain, so exactly one group is made visible:
        // permission, notification, charge or app, in that order of precedence.
        if (autoRotate) {
            findViewById(com.zenravia.aoelite.R.id.app_permissions_head).setVisibility(View.VISIBLE);
            findViewById(com.zenravia.aoelite.R.id.app_opermissions_head).setVisibility(View.VISIBLE);

            final String manufacturer = Build.MANUFACTURER;
            // The manufacturer checks are case-insensitive and compare only the leading
            // characters. Any manufacturer string that starts with "samsung" or "google" in any
            // letter case matches.
            final boolean isSamsung = manufacturer.regionMatches(true, 0, "samsung", 0, 7);
            final boolean isGoogle = manufacturer.regionMatches(true, 0, "google", 0, 6);

            findViewById(com.zenravia.aoelite.R.id.widgets_info2).setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                findViewById(com.zenravia.aoelite.R.id.app_permissions_teramisu).setVisibility(View.VISIBLE);

            // Handle non-Samsung/Google devices with compatibility warnings
            if (autoRotate && !isSamsung && !isGoogle) {
                final String link = "dontkillmyapp.com";
                // The link target is built from the lowercased manufacturer name, followed by a
                // query naming the app.
                final String linkUrl = "https://" + link + "/" + Build.MANUFACTURER.toLowerCase() + "?app=Always%20On%20Edge";
                final String statusString = "-" + getString(com.zenravia.aoelite.R.string.allowinback) + " \n" +
                        getString(com.zenravia.aoelite.R.string.allowinback_des, link);

                // The clickable span covers the first place where the link text appears in the
                // message. The message string is formatted with the link as its argument, so the
                // link text normally appears there.
                final Pattern hyperlinkPattern = Pattern.compile(link);
                final Matcher hyperlinkMatcher = hyperlinkPattern.matcher(statusString);

                int start, end;
                if (hyperlinkMatcher.find()) {
                    start = hyperlinkMatcher.start();
                    end = hyperlinkMatcher.end();
                } else {
                    start = statusString.indexOf(link);
                    end = start + 16;
                }

                statusText.setVisibility(View.VISIBLE);
                SpannableString ssb = new SpannableString(statusString);
                final ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        // Failing to open the link, for example when no activity can handle
                        // ACTION_VIEW, is silently ignored.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(linkUrl));
                            startActivity(intent);
                        } catch (Exception ignored) {}
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                    }
                };

                try {
                    ssb.setSpan(clickableSpan, start, end, 33);
                    statusText.setText(ssb);
                } catch (IndexOutOfBoundsException ignored) {
                    ssb.setSpan(clickableSpan, 0, statusString.length() - 1, 33);
                    statusText.setText(ssb);
                }
                // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                // The transparent highlight keeps a coloured block from appearing on press.
                statusText.setMovementMethod(LinkMovementMethod.getInstance());
                statusText.setHighlightColor(Color.TRANSPARENT);
                statusText.setLinkTextColor(getColor(com.zenravia.aoelite.R.color.colorPrimary));
            }
        } else if (ambientEnabled) findViewById(com.zenravia.aoelite.R.id.run_noti_head).setVisibility(View.VISIBLE);
        else if (alertEnabled) {
            findViewById(com.zenravia.aoelite.R.id.run_charge_head).setVisibility(View.VISIBLE);
            findViewById(com.zenravia.aoelite.R.id.run_charge_card).setVisibility(View.VISIBLE);
        } else if (hasNotchOption) {
            findViewById(com.zenravia.aoelite.R.id.app_restrice_head).setVisibility(View.VISIBLE);
            findViewById(com.zenravia.aoelite.R.id.app_dim_head).setVisibility(View.VISIBLE);
            findViewById(com.zenravia.aoelite.R.id.app_close_head).setVisibility(View.VISIBLE);
            findViewById(com.zenravia.aoelite.R.id.power_botton_head).setVisibility(View.VISIBLE);
            helper = new FingerprintHelper(this);
        }
        // The lighting controls are wired only when none of the four category flags is set, and
        // only with the lighting layout (boldText). Every other category uses the block in the
        // else branch, all from the same sa_main_app layout.
        if (!hasNotchOption && !ambientEnabled && !alertEnabled && !autoRotate) {
            if (boldText) {
                adminSwitch = (SwitchCompat) findViewById(com.zenravia.aoelite.R.id.enable_edge);
                panelMinus = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.cornerSettings);
                checkBoxExpansion = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_notch);

                fullscreenRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_shine);
                fullscreenOnlyRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led);

                typeGroup1 = (RadioGroup) findViewById(com.zenravia.aoelite.R.id.type_group1);
                typeGroup2 = (RadioGroup) findViewById(com.zenravia.aoelite.R.id.type_group2);
                typeGroup3 = (RadioGroup) findViewById(com.zenravia.aoelite.R.id.type_group3);


                radioEffectD = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led0);
                portraitRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led1);
                portraitOnlyRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led2);
                dontFilterRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led3);
                dontFilterRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led4);
                fingerprintRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led5);
                notchSpecificRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led6);
                notchWidthRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led7);
                notchAutoRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led8);
                notchAutoRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led9);
                lightingEffectRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led10);
                lightingEffectRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led11);
                lightingModeRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led12);
                lightingModeRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_led13);

                dndToCloseRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_tides);
                fingerDarkRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_stable);
                fingerprintDarkRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_sparkle);
                radioCyan = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_flicker);
                fingerprintIconRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_follow);
                radioAmber = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_worm);
                radioCelebrate = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_celebrate);
                fingerprintFixRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_expansion);
                fingerprintFixRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_glare);
                longTapRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_pulse);

                animateCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.wavesonly_mode);

                chargeToRunRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.corners_curved);


                radioIconB = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_on);
                lightingRepeatRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_off);
                lightingRepeatRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_on);
                radioLockOffAlt = (RadioButton) findViewById(com.zenravia.aoelite.R.id.type_off);
                radioEffectX = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_all);
                notchTopRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_galaxy);
                lepSizeRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_statusbar);
                radioEffectY = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_ver);
                pudsRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_hor);
                lightingTypeRadio3 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_notch);
                batteryRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_led);
                batteryRestrictRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.sides_only_text);
                appNameCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.sides_only_text_appname);


                effectRadio5 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notch_auto);
                effectRadio6 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notch_manual);

                colorRadio1 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notch_right);
                colorNumRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notch_left);
                color1Radio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notch_center);
                panelUPattern = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.notch_radius_layout);
                colorRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notchtype_others);
                color3Radio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notchtype_o);
                ooRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notchtype_oo);
                color2Radio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notchtype_vnarrow);
                colorRadio3 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notchtype_vwide);
                notchStyleRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.notchtype_u);

                chargeToRunRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.corners_simi);
                fadeRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_mode_continuous);

                lepSizeRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_mode_intermittent);
                lepLeftRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_repeat_mode_reverse);
                boostRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_repeat_mode_restart);

                flashOffRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_effect_normal);
                flashOnRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_effect_blure);
                flashBothRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_effect_dashed);


                chargeToCloseRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.corners_regular);
                dndRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.corners_manual);

                greenOffsetBar = (NegativeSeekBar) findViewById(com.zenravia.aoelite.R.id.lepTopSeekBar);
                lepSizeSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.lepSizeSeekBar);

                // setMin exists only from API 26, so below that these bars keep the platform
                // default minimum of 0. On 26 and above this bar spans -200 to 400, which is 601
                // positions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    greenOffsetBar.setMin(-(100 * 2));
                    greenOffsetBar.setMax(100 * 4);
                }

                colorGreenBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.lepLeftSeekBar);

                textSizeSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.textSizeSeekBar);
                notchOffsetSeekBar = (NegativeSeekBar) findViewById(com.zenravia.aoelite.R.id.textTopSeekBar);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notchOffsetSeekBar.setMin(-(100 * 2));
                    notchOffsetSeekBar.setMax(100 * 4);
                }

                fadeBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.textLeftSeekBar);

                durationBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.speedSeekBar);


                brightnessSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.notchWidthSeekBar);
                contrastSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.notchHightSeekBar);
                colorBlueBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.notchRadiusSeekBar);
                brightnessOffsetBar = (NegativeSeekBar) findViewById(com.zenravia.aoelite.R.id.notchTopSeekBar);

                // This bar spans -100 to 200 on API 26 and above. Below that only the maximum set
                // here and the default minimum of 0 apply.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    brightnessOffsetBar.setMin(-(100));
                    brightnessOffsetBar.setMax(100 * 2);
                }

                bottomRadiusSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.notchLeftSeekBar);

                textLeftSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.thicknessSeekBar);
                blurSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.topCornerSeekBar);
                notchHeightSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.botCornerSeekBar);

                doubleTapRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.colors_rainbow);
                flickerOffRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.colors_waves);
                doubleTapRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.colors_1);
                closeGuardRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.colors_2);
                closeToGuardRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.colors_3);


                panelShineLed = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.type_led_settings);
                panelTwoOptions = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.sides_only_led_settings);
                panelFive = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.sides_only_text_settings);

                effectLayout = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.notch_settings);
                panelNotch = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.notch_settings_manual);
                panelNotchRelLeft = (RelativeLayout) findViewById(com.zenravia.aoelite.R.id.notchLeftSeekBarLayout);


                chargeLayout = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.notchWidthSettings);
                panelNotchDetails = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.notch_side);
                panelNotchLeft = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.notchLeftSettings);
                panelNotchRelTop = (RelativeLayout) findViewById(com.zenravia.aoelite.R.id.notchWidthSeekBarLayout);


                labelOne = (TextView) findViewById(com.zenravia.aoelite.R.id.choose_color_text);
                appNameLabel = (TextView) findViewById(com.zenravia.aoelite.R.id.choose_color1);
                colorBox2 = (TextView) findViewById(com.zenravia.aoelite.R.id.choose_color2);
                colorBox3 = (TextView) findViewById(com.zenravia.aoelite.R.id.choose_color3);

                Button previewNotch = (Button) findViewById(com.zenravia.aoelite.R.id.preview_notch);
                Button previewCorners = (Button) findViewById(com.zenravia.aoelite.R.id.preview_corners);

                // hide the automatic notch option below API 28
                if (sdk < Build.VERSION_CODES.P)
                    effectRadio5.setVisibility(View.GONE);
                // The info card appears only when areAnimationsEnabled returns false.
                if (!areAnimationsEnabled()) {
                    findViewById(com.zenravia.aoelite.R.id.lighting_info).setVisibility(View.VISIBLE);
                }

                checkBoxExpansion.setOnCheckedChangeListener(this);
                adminSwitch.setOnCheckedChangeListener(this);
                fullscreenRadio.setOnCheckedChangeListener(this);
                fullscreenOnlyRadio.setOnCheckedChangeListener(this);
                portraitRadio.setOnCheckedChangeListener(this);
                portraitOnlyRadio.setOnCheckedChangeListener(this);
                dontFilterRadio.setOnCheckedChangeListener(this);
                dontFilterRadio2.setOnCheckedChangeListener(this);
                fingerprintRadio.setOnCheckedChangeListener(this);
                notchSpecificRadio.setOnCheckedChangeListener(this);
                notchWidthRadio.setOnCheckedChangeListener(this);

                notchAutoRadio.setOnCheckedChangeListener(this);
                notchAutoRadio2.setOnCheckedChangeListener(this);
                lightingEffectRadio.setOnCheckedChangeListener(this);
                lightingEffectRadio2.setOnCheckedChangeListener(this);

                lightingModeRadio.setOnCheckedChangeListener(this);
                lightingModeRadio2.setOnCheckedChangeListener(this);
                radioEffectD.setOnCheckedChangeListener(this);

                dndToCloseRadio.setOnCheckedChangeListener(this);
                fingerDarkRadio.setOnCheckedChangeListener(this);
                fingerprintDarkRadio.setOnCheckedChangeListener(this);
                radioCyan.setOnCheckedChangeListener(this);
                fingerprintIconRadio.setOnCheckedChangeListener(this);
                radioAmber.setOnCheckedChangeListener(this);
                radioCelebrate.setOnCheckedChangeListener(this);
                fingerprintFixRadio.setOnCheckedChangeListener(this);
                longTapRadio.setOnCheckedChangeListener(this);
                fingerprintFixRadio2.setOnCheckedChangeListener(this);

                animateCheck.setOnCheckedChangeListener(this);

                chargeToRunRadio.setOnCheckedChangeListener(this);

                radioIconB.setOnCheckedChangeListener(this);
                lightingRepeatRadio.setOnCheckedChangeListener(this);
                lightingRepeatRadio2.setOnCheckedChangeListener(this);
                radioLockOffAlt.setOnCheckedChangeListener(this);
                radioEffectX.setOnCheckedChangeListener(this);
                notchTopRadio.setOnCheckedChangeListener(this);
                lepSizeRadio.setOnCheckedChangeListener(this);
                radioEffectY.setOnCheckedChangeListener(this);
                pudsRadio.setOnCheckedChangeListener(this);
                lightingTypeRadio3.setOnCheckedChangeListener(this);
                batteryRadio.setOnCheckedChangeListener(this);
                batteryRestrictRadio.setOnCheckedChangeListener(this);
                appNameCheck.setOnCheckedChangeListener(this);


                effectRadio5.setOnCheckedChangeListener(this);
                effectRadio6.setOnCheckedChangeListener(this);
                color1Radio.setOnCheckedChangeListener(this);
                colorRadio2.setOnCheckedChangeListener(this);
                color3Radio.setOnCheckedChangeListener(this);
                ooRadio.setOnCheckedChangeListener(this);
                color2Radio.setOnCheckedChangeListener(this);
                colorRadio3.setOnCheckedChangeListener(this);
                notchStyleRadio.setOnCheckedChangeListener(this);

                chargeToRunRadio2.setOnCheckedChangeListener(this);
                colorNumRadio.setOnCheckedChangeListener(this);
                colorRadio1.setOnCheckedChangeListener(this);

                fadeRadio.setOnCheckedChangeListener(this);

                lepSizeRadio2.setOnCheckedChangeListener(this);
                lepLeftRadio.setOnCheckedChangeListener(this);
                boostRadio.setOnCheckedChangeListener(this);


                flashOffRadio.setOnCheckedChangeListener(this);
                flashOnRadio.setOnCheckedChangeListener(this);
                flashBothRadio.setOnCheckedChangeListener(this);

                chargeToCloseRadio.setOnCheckedChangeListener(this);
                dndRadio.setOnCheckedChangeListener(this);


                flickerOffRadio.setOnCheckedChangeListener(this);

                doubleTapRadio.setOnCheckedChangeListener(this);

                doubleTapRadio2.setOnCheckedChangeListener(this);
                closeGuardRadio.setOnCheckedChangeListener(this);
                closeToGuardRadio.setOnCheckedChangeListener(this);


                previewNotch.setOnClickListener(this);
                previewCorners.setOnClickListener(this);
                appNameLabel.setOnClickListener(this);
                colorBox2.setOnClickListener(this);
                colorBox3.setOnClickListener(this);

                durationBar.setOnSeekBarChangeListener(this);
                brightnessSeekBar.setOnSeekBarChangeListener(this);
                colorBlueBar.setOnSeekBarChangeListener(this);
                brightnessOffsetBar.setOnSeekBarChangeListener(this);
                bottomRadiusSeekBar.setOnSeekBarChangeListener(this);
                contrastSeekBar.setOnSeekBarChangeListener(this);
                textLeftSeekBar.setOnSeekBarChangeListener(this);
                blurSeekBar.setOnSeekBarChangeListener(this);
                notchHeightSeekBar.setOnSeekBarChangeListener(this);
                lepSizeSeekBar.setOnSeekBarChangeListener(this);
                greenOffsetBar.setOnSeekBarChangeListener(this);
                colorGreenBar.setOnSeekBarChangeListener(this);
                textSizeSeekBar.setOnSeekBarChangeListener(this);
                notchOffsetSeekBar.setOnSeekBarChangeListener(this);
                fadeBar.setOnSeekBarChangeListener(this);

                // On locked premium keys the seek bar thumb is replaced with the premium drawable.
                if (!changedKeys.isEmpty()) {

                    if (changedKeys.contains("textSize")) {
                        textSizeSeekBar.setThumb(ContextResources.getDrawable(this, com.zenravia.aoelite.R.drawable.premium));
                    }

                    if (changedKeys.contains("lepSize")) {
                        lepSizeSeekBar.setThumb(ContextResources.getDrawable(this, com.zenravia.aoelite.R.drawable.premium));
                    }

                }
            }

        } else {


            checkBoxPostNotifications = (CheckBox) findViewById(com.zenravia.aoelite.R.id.grant_noti);
            checkBoxNotificationOff = (CheckBox) findViewById(com.zenravia.aoelite.R.id.grant_lock);
            checkBoxListenerSettings = (CheckBox) findViewById(com.zenravia.aoelite.R.id.grant_access);
            checkBoxOptionQ = (CheckBox) findViewById(com.zenravia.aoelite.R.id.grant_over);
            checkBoxReadPhone = (CheckBox) findViewById(com.zenravia.aoelite.R.id.grant_phone);
            checkBoxOptionS = (CheckBox) findViewById(com.zenravia.aoelite.R.id.grant_system);
            notchSwitch = (SwitchCompat) findViewById(com.zenravia.aoelite.R.id.run_notifications);
            contentLayout = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.run_noti_card);
            notifyOnRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.run_notifications_on);
            notifyOffRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.run_notifications_off);
            notifyBothRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.run_notifications_both);

            panelCharge = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.run_charge_card);


            chargeOnRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.run_charge_on);
            chargeOffRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.run_charge_off);
            chargeBothRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.run_charge_both);

            chargeSwitch = (SwitchCompat) findViewById(com.zenravia.aoelite.R.id.run_charge);

            bootCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.run_charge_wireless);

            chargeFullCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.run_charge_full);
            checkBoxFlashAlt = (CheckBox) findViewById(com.zenravia.aoelite.R.id.run_charge_full_reminder);

            checkBoxVisibilityA = (CheckBox) findViewById(com.zenravia.aoelite.R.id.noty_reminder);
            checkBoxVisibilityB = (CheckBox) findViewById(com.zenravia.aoelite.R.id.reminder_sound);

            labelSpeed = (TextView) findViewById(com.zenravia.aoelite.R.id.choose_reminder_sound);

            checkBoxOptionI = (CheckBox) findViewById(com.zenravia.aoelite.R.id.just_reminder);
            labelNotifications = (TextView) findViewById(com.zenravia.aoelite.R.id.lighting_cancling);
            chargeGroup = (RadioGroup) findViewById(com.zenravia.aoelite.R.id.lighting_cancling_cases);
            groupNotifications = (RadioGroup) findViewById(com.zenravia.aoelite.R.id.multi_noty_cases);
            ledOffRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_cancling_unlocked);
            textSizeRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.lighting_cancling_clicked);
            radioColorRed = (RadioButton) findViewById(com.zenravia.aoelite.R.id.noty_mixer);
            chargeSeparatorText = (TextView) findViewById(com.zenravia.aoelite.R.id.multi_noty);
            lepTextTopRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.multi_noty_latest);
            radioColorBlue = (RadioButton) findViewById(com.zenravia.aoelite.R.id.multi_noty_priority);

            checkBoxCharging = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_chargetoclose);

            checkBoxChargingAlt = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_chargetorun);

            checkBoxOptionX = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_dndtoclose);


            checkBoxOptionP = (CheckBox) findViewById(com.zenravia.aoelite.R.id.dont_filter_ongoing);
            boostCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_fingerprint);
            checkBoxOptionG = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_slidetoclose);
            chargeAlertCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_doubletoclose);

            checkBoxOptionE = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_longtaptoclose);

            checkBoxCircle = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_fingerprinticon);

            checkBoxOptionK = (CheckBox) findViewById(com.zenravia.aoelite.R.id.fingericon_dark);

            panelColor = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.fingericon_settings);

            schedule = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.schedule);

            checkBoxOptionC = (CheckBox) findViewById(com.zenravia.aoelite.R.id.sleep_time);
            blurCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.battery_resteict);
            bubbleCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.puds_resteict);
            chargeCheckBox = (CheckBox) findViewById(com.zenravia.aoelite.R.id.ringer_restrice);
            autoStartCheckBox = (CheckBox) findViewById(com.zenravia.aoelite.R.id.close_to_guard);

            labelTop = (TextView) findViewById(com.zenravia.aoelite.R.id.doze_mode);
            freeRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.doze_mode_on);
            effectRadio2 = (RadioButton) findViewById(com.zenravia.aoelite.R.id.doze_mode_off);
            defaultOnRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.power_botton_on);
            defaultOffRadio = (RadioButton) findViewById(com.zenravia.aoelite.R.id.power_botton_off);

            chargeFullSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.runChargeFullSeekBar);

            reminderSeekBar1 = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.reminderSeekBar);
            notyIntervalBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.reminderLightingTimeSeekBar);
            notyVibrateBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.fingerBottomSeekBar);
            reminderLimitSeekBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.reminderLimitSeekBar);
            panelCharge = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.run_charge_card);

            chargeTextButton = (Button) findViewById(com.zenravia.aoelite.R.id.sleep_start_btn);
            notifyTextButton = (Button) findViewById(com.zenravia.aoelite.R.id.sleep_end_btn);
            notifyRelative = (RelativeLayout) findViewById(com.zenravia.aoelite.R.id.batterySeekBarLayout);
            bubbleBar = (AOESeekBar) findViewById(com.zenravia.aoelite.R.id.batterySeekBar);

            bothButton = (Button) findViewById(com.zenravia.aoelite.R.id.appps_colors);


            buttonAdvanced = (Button) findViewById(com.zenravia.aoelite.R.id.run_charge_customize);

            reminderLimitText = (TextView) findViewById(com.zenravia.aoelite.R.id.noty_reminder_limit);

            fullscreenOnlyCheck = (CheckBox) findViewById(com.zenravia.aoelite.R.id.fullscreen_only);
            checkBoxOptionJ = (CheckBox) findViewById(com.zenravia.aoelite.R.id.enable_autodim);
            checkBoxRunOne = (CheckBox) findViewById(com.zenravia.aoelite.R.id.portrait_only);
            bothButton.setText(getString(com.zenravia.aoelite.R.string.customize) + " " + getString(com.zenravia.aoelite.R.string.cat_appslist));

            // The fingerprint option is disabled only on the app screen, and only when the helper
            // reports it is unavailable. The helper is created only in the app branch, so it is
            // null on every other screen.
            if (hasNotchOption && helper != null && !helper.isAvailable(Sa.this)) {
                boostCheck.setEnabled(false);
                boostCheck.setClickable(false);
            }


            labelSpeed.setOnClickListener(this);
            checkBoxListenerSettings.setOnCheckedChangeListener(this);
            checkBoxNotificationOff.setOnCheckedChangeListener(this);
            checkBoxPostNotifications.setOnCheckedChangeListener(this);// Post notification
            checkBoxOptionQ.setOnCheckedChangeListener(this);// Overlay
            checkBoxReadPhone.setOnCheckedChangeListener(this);// Read phone state
            checkBoxOptionS.setOnCheckedChangeListener(this);// System


            notchSwitch.setOnCheckedChangeListener(this);
            notifyOnRadio.setOnCheckedChangeListener(this);
            notifyOffRadio.setOnCheckedChangeListener(this);
            notifyBothRadio.setOnCheckedChangeListener(this);


            chargeOnRadio.setOnCheckedChangeListener(this);
            chargeOffRadio.setOnCheckedChangeListener(this);
            chargeBothRadio.setOnCheckedChangeListener(this);


            chargeSwitch.setOnCheckedChangeListener(this);


            bootCheck.setOnCheckedChangeListener(this);

            chargeFullCheck.setOnCheckedChangeListener(this);
            checkBoxFlashAlt.setOnCheckedChangeListener(this);
            checkBoxOptionC.setOnCheckedChangeListener(this);// Sleep time checkbox
            blurCheck.setOnCheckedChangeListener(this);
            bubbleCheck.setOnCheckedChangeListener(this);
            chargeCheckBox.setOnCheckedChangeListener(this);
            checkBoxVisibilityA.setOnCheckedChangeListener(this);
            checkBoxVisibilityB.setOnCheckedChangeListener(this);
            labelSpeed.setOnClickListener(this);

            checkBoxOptionI.setOnCheckedChangeListener(this);

            radioColorRed.setOnCheckedChangeListener(this);
            ledOffRadio.setOnCheckedChangeListener(this);
            textSizeRadio.setOnCheckedChangeListener(this);
            lepTextTopRadio.setOnCheckedChangeListener(this);// Latest
            radioColorBlue.setOnCheckedChangeListener(this);// Priority

            fullscreenOnlyCheck.setOnCheckedChangeListener(this);
            checkBoxOptionJ.setOnCheckedChangeListener(this);
            checkBoxRunOne.setOnCheckedChangeListener(this);// orientation Portrait

            checkBoxCharging.setOnCheckedChangeListener(this);
            checkBoxChargingAlt.setOnCheckedChangeListener(this);
            checkBoxOptionX.setOnCheckedChangeListener(this);

            checkBoxOptionP.setOnCheckedChangeListener(this);// Don't filter ongoing

            checkBoxOptionG.setOnCheckedChangeListener(this);
            boostCheck.setOnCheckedChangeListener(this);
            chargeAlertCheck.setOnCheckedChangeListener(this);
            checkBoxOptionE.setOnCheckedChangeListener(this);
            checkBoxCircle.setOnCheckedChangeListener(this);
            checkBoxOptionK.setOnCheckedChangeListener(this);

            autoStartCheckBox.setOnCheckedChangeListener(this);

            freeRadio.setOnCheckedChangeListener(this); // Doze mood ON
            effectRadio2.setOnCheckedChangeListener(this);// Doze mood OFF
            defaultOnRadio.setOnCheckedChangeListener(this);// power button compatiblity ON
            defaultOffRadio.setOnCheckedChangeListener(this);// power button compatiblity OFF


            bothButton.setOnClickListener(this);
            chargeTextButton.setOnClickListener(this);
            notifyTextButton.setOnClickListener(this);


            reminderSeekBar1.setOnSeekBarChangeListener(this);
            notyIntervalBar.setOnSeekBarChangeListener(this);
            notyVibrateBar.setOnSeekBarChangeListener(this);
            reminderLimitSeekBar.setOnSeekBarChangeListener(this);

            bubbleBar.setOnSeekBarChangeListener(this);

            chargeFullSeekBar.setOnSeekBarChangeListener(this);
            // Below API 26 the reminder controls, the close-to-guard option and the reminder sound
            // controls are all hidden.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                autoStartCheckBox.setVisibility(View.GONE);
                checkBoxVisibilityA.setVisibility(View.GONE);
                notyIntervalBar.setVisibility(View.GONE);
                reminderSeekBar1.setVisibility(View.GONE);
                reminderLimitText.setVisibility(View.GONE);
                reminderLimitSeekBar.setVisibility(View.GONE);
                checkBoxOptionI.setVisibility(View.GONE);
                checkBoxVisibilityB.setVisibility(View.GONE);
                labelSpeed.setVisibility(View.GONE);

            }


            // Premium markers are drawn at the end side of each control. The first four radios are
            // explicitly reset to no drawable when their key is not locked.
            if (!changedKeys.isEmpty()) {

                if (changedKeys.contains("run_notifications_off")) {
                    notifyOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                } else {
                    notifyOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (changedKeys.contains("run_notifications_both")) {
                    notifyBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                } else {
                    notifyBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (changedKeys.contains("run_charge_off")) {
                    chargeOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                } else {
                    chargeOffRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (changedKeys.contains("run_charge_both")) {
                    chargeBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                } else {
                    chargeBothRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (changedKeys.contains("notyMixer")) {
                    radioColorRed.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                }

                if (changedKeys.contains("lighting_cancling_clicked")) {
                    textSizeRadio.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                }


                if (changedKeys.contains("notyPriority")) {
                    radioColorBlue.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                }


                if (changedKeys.contains("chargingReminder")) {
                    checkBoxFlashAlt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                }


                if (changedKeys.contains("isReminderSound")) {
                    checkBoxVisibilityB.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                }


                if (changedKeys.contains("reminderLightingTime")) {
                    notyIntervalBar.setThumb(ContextResources.getDrawable(this, com.zenravia.aoelite.R.drawable.premium));
                }

                if (changedKeys.contains("reminderTime")) {
                    reminderSeekBar1.setThumb(ContextResources.getDrawable(this, com.zenravia.aoelite.R.drawable.premium));
                }


                if (changedKeys.contains("reminderLimit")) {
                    reminderLimitSeekBar.setThumb(ContextResources.getDrawable(this, com.zenravia.aoelite.R.drawable.premium));
                }

                if (changedKeys.contains("runChargeFullTime")) {
                    chargeFullSeekBar.setThumb(ContextResources.getDrawable(this, com.zenravia.aoelite.R.drawable.premium));
                }


                if (changedKeys.contains("batteryabove")) {
                    bubbleBar.setThumb(ContextResources.getDrawable(this, com.zenravia.aoelite.R.drawable.premium));
                }

                if (changedKeys.contains("RunCharge")) {
                    chargeSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, com.zenravia.aoelite.R.drawable.premium, 0);
                }


            }

        }
        overlayLayout = (LinearLayout) findViewById(com.zenravia.aoelite.R.id.saving_progress);
        // The done button can be absent from the inflated layout, so it is null-checked before a
        // click listener is set.
        if (applyButton != null) applyButton.setOnClickListener(this);
        //enable editing
        editing = true;

        // The edge light view exists only on the lighting screen. It is neither clickable nor
        // focusable, so it does not take clicks or focus itself.
        if (boldText) {
            foregroundView = new EdgeLightView(this);
            foregroundView.setTag("null");
            foregroundView.setId(com.zenravia.aoelite.R.id.foreground_setting);

            foregroundView.setClickable(false);
            foregroundView.setFocusable(false);
        }

        final Sa activity = this;

        // Preference reads run off the main thread with a 10 second timeout. updateStatusText runs
        // on the main thread only after the callable completes. Any failure, including the
        // timeout, goes to swallowErrorA instead of reaching updateStatusText.
        BackgroundTask.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                setShowHints(activity, getPendingCallback(activity).getBoolean("user_rated", false));
                setSelectedIndex(activity, getPendingCallback(activity).getInt("user_rstr", 0));
                setDarkMode(activity, getPendingCallback(activity).getBoolean("user_saw_light", false) || PreferenceManager.getDefaultSharedPreferences(Sa.this).getBoolean("user_saw_lightbolean", false));
                setPreviewShown(activity, getPendingCallback(activity).getBoolean("toldFriend", false));

                setAdsDisabled(activity, getPendingCallback(activity).getBoolean("noSaveAds", true));

                int ReceivedTrial = getPendingCallback(activity).getInt("recevied_trial", 25);
                int ReceivedCash = getPendingCallback(activity).getInt("recevied", 0);
                // Premium here means the received count has reached the trial threshold, which
                // defaults to 25 when unset. For example, a received count of 30 against the
                // default gives true, and 24 gives false.
                boolean premium = (ReceivedCash) >= ReceivedTrial;
                setPremiumUnlocked(activity, premium);

                setPremiumUnlocked(activity, false);
                setAdsDisabled(activity, false);

                // The install date is stored as "yyyy-MM-dd" and parsed with an English locale so
                // the date pattern reads the same whatever the device language is. The string
                // "null" is the stored default and means no install date was ever saved, so the
                // day count is skipped entirely.
                String installDateStr = getPendingCallback(activity).getString("installDate", "null");
                if (!getTrialActive(activity) && !installDateStr.equals("null")) {

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // A date that fails to parse only prints the stack trace. The remaining flags
                    // below are still read and the callable still returns true.
                    try {
                        Date installDate = dateFormat.parse(installDateStr);
                        long diffInMillis = new Date().getTime() - installDate.getTime();
                        // Whole days come from integer division of the elapsed milliseconds, so
                        // partial days are dropped. For example, 8 days and 20 hours gives 8,
                        // which passes the check below, while 7 days and 23 hours gives 7, which
                        // does not.
                        long daysSinceInstall = diffInMillis / (1000L * 60 * 60 * 24);

                        if (daysSinceInstall > 7) {
                            setDimmingEnabled(activity, true);
                            setDimmingEnabled(activity, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                setHowManySaved(activity, getPendingCallback(activity).getInt("howManySaved", 0));

                // The saved-changes flag is keyed per value of getSleepEndTime, for example
                // "ChangesSaved_" followed by that value. A key that was never written counts as
                // saved (true).
                setPendingSave(activity, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ChangesSaved_" + getSleepEndTime(Sa.this), true));

                return true;
            }
        }).timeout(10L, TimeUnit.SECONDS).subscribeOn(IoSchedulers.io()).observeOn(MainThreadSchedulers.mainThread())
                .subscribe(
                        () -> activity.updateStatusText(), this::swallowErrorA);

        installIdleHandler();
    }


}
