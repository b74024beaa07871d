/*
 * Draws an animated light as a full-screen overlay window that ignores touches. The light can run
 * around the screen edges, around the display cutout, as app and sender text, as a Lottie
 * animation over the cutout or an LED spot, or through a Gv child. Construction runs initialize,
 * which sizes the window and calls loadPreferences to read the global settings. show then runs
 * applySettings, which layers per-package overrides and picks how long the light stays, and
 * applyLayout, which builds the paint, shaders and animators and schedules removal. Callers attach
 * the view with addToWindow, after which updateWindowLayout and updatePath size the window and
 * rebuild the paths that draw strokes. A main-looper handler drives timed removal and periodic
 * pause and resume, and removeFromWindow ends everything through releaseResources.
 */
package com.zenravia.aoelite.ui.overlay;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.zenravia.aoelite.R;
import com.zenravia.aoelite.ui.As;
import com.zenravia.aoelite.ui.Ma;
import com.zenravia.aoelite.ui.SettingsActivity;
import com.zenravia.aoelite.ui.SaCat;
import com.zenravia.aoelite.utils.LottieAnimationViewVis;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import applist.PrefsHelper;

/**
 * The class listens to layout and attach events of its own Lottie child only. Almost all state
 * lives in public fields that the methods read and overwrite in turn, so a field is only
 * meaningful after the step that sets it: loadPreferences for global values, applySettings for
 * per-package values, and applyLayout for paint and animators.
 */
public class Eo2 extends FrameLayout implements View.OnLayoutChangeListener, View.OnAttachStateChangeListener {
    /**
     * Decides whether applyLayout tries to play soundPath. For ordinary packages applySettings
     * reads it from the per-package key, defaulting to the global reminderSound.
     */
    public boolean isReminderSound;
    public String soundPath;
    /**
     * Set true by the prepared listener and false by the completion listener. releaseResources
     * stops the player only while this is true.
     */
    public boolean isSoundPlaying;
    /**
     * Starts as the physical display width from Display.getRealSize. onSizeChanged and
     * updatePath(false) later replace it with the view's own width.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * The pivot the rotating gradient turns around. It is the screen centre, the centre of the
     * status-bar strip, or the centre of the cutout, depending on the mode applyLayout picks.
     */
    public int centerX, centerY;
    /**
     * The animation style string. The code compares it with "follow", "dashed", "flicker",
     * "stable", "expansion", "glare", "pulse", "worm", "tides" and "celebrate", and tests it with
     * startsWith("shine") and contains("_led").
     */
    public String type;
    public boolean isPremium;
    /**
     * Selects what is drawn. 0 draws all four edges, 1 the left and right edges, 2 the top and
     * bottom edges, 3 the cutout only, 5 text, 6 a Gv child and 7 a status-bar strip. In the
     * per-package key, 4 means no override.
     */
    public int sides;
    /**
     * 1 gives a solid blur and 2 gives short dashes. Any other value leaves the stroke plain,
     * unless type is "dashed".
     */
    public int lightingEffect;
    public String color1, color2, color3;
    /**
     * 0 cycles the hue, 1 to 3 use that many of color1..color3, and 5 uses a rainbow. No other
     * value has a gradient branch.
     */
    public int colorMode;
    /**
     * The stroke width in pixels. Pulse mode also uses it as the base that setThickness
     * multiplies.
     */
    public int thickness;
    /**
     * The length of one animator cycle in milliseconds. It is the speed setting times 1000, so the
     * default of 3 gives 3000.
     */
    public int duration;
    public Paint paint, textPaint;
    public LinearGradient gradient;
    public ValueAnimator gradientAnimator;
    public ObjectAnimator objectAnimator;
    /**
     * ValueAnimator.RESTART or REVERSE. It is applied to every animator and to the Lottie view.
     */
    public int repeatMode;
    /**
     * Both paths are created in initialize and rewound and refilled by updatePath; they are not
     * reallocated. draw picks which one to stroke.
     */
    public Path outlinePath, notchPath;
    /**
     * Records the last call made, pauseAnimations or resumeAnimations. The toggle message flips
     * it.
     */
    public boolean paused;
    /**
     * True when sides is 7. The window height then shrinks to the status bar and only the top
     * strip is drawn.
     */
    public boolean isFullScreen;
    public boolean isTides;

    /**
     * Built in initialize. It is resized to the physical display in updateWindowLayout and cut to
     * the status-bar height in full-screen mode.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * The cutout's distance from the top edge in pixels. When it is 0, updatePath draws a notch
     * shape attached to the edge. Otherwise it draws a floating pill or circle.
     */
    public int notchTop;
    /**
     * Compared with "o", "oo", "u", "vn" and "vw". Any other value takes the rounded-rectangle
     * notch shape.
     */
    public String notchType;
    public int notchLeft;
    /**
     * The cutout's left offset in portrait pixels. applyLayout replaces it with a centred value
     * when it is 0 or when notchPosition is 0.
     */
    public int notchWidth;
    public int notchHeight;
    /**
     * 0 forces the cutout to be centred horizontally. In landscape it also selects which Y formula
     * places the Lottie view.
     */
    public int notchPosition;
    /**
     * Only the exact value 2f matters. With it, the gradient stops that are otherwise transparent
     * take a colour, so the light has no gap.
     */
    public float notchSpace;

    /**
     * The dp form of notchLeft. loadPreferences fills it and applyLayout turns it back into pixels
     * with the current density.
     */
    public float notchLeftDp;

    public float topRadius;  // radius of the top corners
    public float bottomRadius;  // radius of the bottom corners
    /**
     * Paths are inset by this so a stroke centred on them stays fully on screen. With a thickness
     * of 11 it is 5, because the division is on ints.
     */
    public int halfThickness;
    /**
     * The local matrix of the moving gradient. The update listener rewrites it with a rotation or
     * a translation on every change of value.
     */
    public Matrix shaderMatrix;
    /**
     * The last integer the gradient animator delivered. Frames with the same value skip the matrix
     * update and the redraw.
     */
    public int lastAnimatedValue;
    /**
     * The lower end of the tides gradient and the diagonal rainbow. It is the screen height, the
     * status-bar height, or the bottom of the cutout.
     */
    public int gradientHeight;
    /**
     * In milliseconds: the reminderLightingTime seconds times 1000. It is used as the display time
     * in preview mode.
     */
    public int lightingTime;
    /**
     * In milliseconds: the runChargeFullTime minutes times 60000. It is used as the display time
     * for charge states outside preview.
     */
    public int chargeTime;
    /**
     * In seconds. It is the fallback for the per-package "_time" key used while onLockForPreview
     * is true.
     */
    public int defaultTime;
    /**
     * In seconds. It is the fallback for the per-package "_time_on" key used while
     * onLockForPreview is false.
     */
    public int defaultTimeOn;

    /**
     * initialize sets this from the context class. When it is false, the "st_on_" keys override
     * the plain ones, the "_time_on" display time is used, and wavesOnly can apply.
     */
    public boolean onLockForPreview;

    public boolean isLed;
    public boolean reminderSound;
    public boolean followRingMode;
    public boolean chargeFullEnabled;
    public boolean ringModeDefault;

    public int hueColor;
    /**
     * The key prefix for the global settings: "st_" for SettingsActivity or settingsPrefixMode,
     * otherwise empty. Per-package keys never use it.
     */
    public String prefix;

    /**
     * The length of the path being animated, measured with PathMeasure. The dash and glare setters
     * use it.
     */
    public float pathLength;
    public boolean isShine;
    public boolean isTrial;
    public int usageCount;
    public String trialMessage;
    public int trialCount;
    /**
     * The single Lottie child, tagged "shine". It is created in applyLayout and dropped in
     * releaseResources.
     */
    public LottieAnimationViewVis lottieView;
    /**
     * lottieType picks the animation resource. lottieMargin and lottieOffset are dp-derived
     * paddings used to size and place the Lottie view around the cutout.
     */
    public int lottieType, lottieMargin, lottieOffset;
    public int notchRadius, statusBarHeight;
    public boolean isActive;
    /**
     * Only ever holds ROTATION_0, ROTATION_90 or ROTATION_270. initialize and updateWindowLayout
     * both map ROTATION_180 to ROTATION_0.
     */
    public int rotation;
    public boolean hasNotch;
    /**
     * Settings for the LED-style Lottie: lepType picks one of the resources numbered 1 to 13,
     * lepSize sets its size, and lepLeft and lepTop set its position in pixels.
     */
    public int lepType, lepSize, lepLeft, lepTop;

    /**
     * Handled by removeFromWindow. applyLayout schedules it delayMillis after showing.
     */
    private static final int MSG_DISAPPEAR = 0; // Message type for disappearing
    /**
     * Each delivery flips between pausing and resuming, then schedules the next flip.
     */
    private static final int MSG_TOGGLE_PAUSE = 1; // Message type for toggling pause
    /**
     * Created with the view and set to null by the completion listener. applyLayout creates a new
     * one when it finds null.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Bound to the main looper, so removal and toggling run on the UI thread together with the
     * animators and drawing.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_DISAPPEAR) {
                // Drops any duplicate disappear message before tearing down, so only one removal
                // runs per delivery.
                if (uiHandler != null) uiHandler.removeMessages(MSG_DISAPPEAR); // Remove any pending disappear messages
                removeFromWindow();
            } else {
                if (uiHandler != null) uiHandler.removeMessages(MSG_TOGGLE_PAUSE); // Remove any pending toggle messages
                // releaseResources sets destroyed. Purging the queue here stops a toggle that was
                // already in flight from rescheduling itself forever.
                if (destroyed) {
                    if (uiHandler != null) uiHandler.removeMessages(MSG_DISAPPEAR); // Remove any pending disappear messages
                    if (uiHandler != null) uiHandler.removeMessages(MSG_TOGGLE_PAUSE); // Remove any pending toggle messages
                    if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null); // Remove all callbacks and messages
                    return true; // Stop processing further messages if destroyed
                }
                // Toggles the current state. A shown light therefore alternates between running
                // and paused, and with hideOnPause it becomes visible and invisible in turn.
                if (paused) {
                    resumeAnimations();
                } else {
                    pauseAnimations();
                }
                if (uiHandler != null) {
                    // applyLayout sends the first toggle after 1800 ms, and each toggle queues the
                    // next after 2000 ms. Flips therefore land at about 1.8 s, 3.8 s, 5.8 s and so
                    // on, until the view is destroyed.
                    Message next = uiHandler.obtainMessage(MSG_TOGGLE_PAUSE);
                    if (!destroyed)
                        uiHandler.sendMessageDelayed(next, 2000); // Repeat every 2 seconds
                }
            }
            return true;
        }
    });
    /**
     * The global fallback for soundPath. The value "0" selects the bundled beep resource in
     * applyLayout.
     */
    public String defaultSoundPath;
    /**
     * True when text mode has a sender label to draw under the app name.
     */
    public boolean hasSidesText;
    public boolean isTextMode;
    /**
     * The line step from the app name to the sender label. It is the measured app-name height
     * times 1.1, so a height of 40 px gives 44 px.
     */
    public float textHeight;
    public int textLeft, textTop;
    public String appName, appLabel;
    public boolean showAppName;
    public int textSize;
    /**
     * Stored by applySettings. It selects lightingTime as the display time and is the only case in
     * which applyLayout plays a sound.
     */
    public boolean isPreviewMode;
    /**
     * Set for sides 6 or type "stable". Pausing then also hides the view and zeroes the paint
     * alpha, instead of only freezing the animators.
     */
    public boolean hideOnPause;

    /**
     * Set by releaseResources and cleared by applySettings and initialize. While it is set, draw
     * paints nothing and resumeAnimations does nothing.
     */
    public boolean destroyed;
    /**
     * How long the light stays before MSG_DISAPPEAR. 0 means no timed removal is scheduled.
     */
    public int delayMillis;
    /**
     * applySettings assigns this twice. It ends as true only for "null", "truecharge" and
     * "falsecharge", and that narrower meaning is the one applyLayout reads.
     */
    public boolean isSpecialState;
    /**
     * applySettings sets this to true. loadPreferences reads it from the "userCanPee" key only
     * while the user is not premium.
     */
    public boolean canPee;
    /**
     * 1 turns on the periodic toggle from uiHandler. Any other value cancels the toggle and
     * resumes the animators if they are paused.
     */
    public int lightingMode;
    /**
     * The package name as passed in, before any customUsers substitution. Text mode uses it for
     * getAppLabel.
     */
    public String sourcePackage;

    /**
     * Comma-separated entries from the "customUsers_string" key. A label containing an entry makes
     * that entry the key base for the per-package settings.
     */
    public String[] customUsers;

    /**
     * Set by addToWindow and cleared by removeFromWindow. updateWindowLayout touches the window
     * only while it is set.
     */
    public boolean isAttached;

    /**
     * Created only in sides-6 mode as a full-size child. pause and resume hide and show it when
     * hideOnPause is set.
     */
    public Gv galaxyView;
    /**
     * Read in loadPreferences and forced false while onLockForPreview is true. It turns the
     * default colour choice and the charge states into hue cycling (colorMode 0).
     */
    public boolean wavesOnly;

    /**
     * Must be known before initialize runs, because initialize derives the key prefix from it.
     */
    public boolean settingsPrefixMode;
    /**
     * Kept so releaseResources can remove exactly this listener before removing the rest.
     */
    public ValueAnimator.AnimatorUpdateListener updateListener;
    /**
     * Compared with "Nli", where it adds to usageCount. When it is non-empty, applySettings
     * records the saw-light flag. initialize resets it to empty.
     */
    public String initer;

    /**
     * The AttributeSet constructors leave settingsPrefixMode false, so they read unprefixed keys
     * unless the context is SettingsActivity.
     */
    public Eo2(Context context) {
        super(context);
        settingsPrefixMode = false;
        initialize(context);
    }
    /**
     * The flag is assigned before initialize so that the prefix chosen there reads the "st_" keys
     * when requested.
     */
    public Eo2(Context context, boolean settingsPrefixMode) {
        super(context);
        this.settingsPrefixMode = settingsPrefixMode;
        initialize(context);
    }
    public Eo2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public Eo2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Layers per-package overrides over the global values from loadPreferences and fixes
     * delayMillis, type, sides, lepType and the colours. It must run before applyLayout, which
     * consumes these fields, and show calls the two in that order.
     */
    public void applySettings(Context context, String packageName, String appLabel, boolean isPreviewMode) {
        // A flicker animation drives View.ALPHA between 0 and 1, so a previous show could leave
        // the view partly transparent.
        setAlpha(1f); // Restore alpha if it was previously set to hide the view
        destroyed = false; // Reset destroyed state
        hasSidesText = false; // Reset sides text state
        isTextMode = false; // Reset text mode state

        isShine = false;
        isTides = false;
        this.isPreviewMode = isPreviewMode;
        PrefsHelper.PrefsReader prefs  = PrefsHelper.getPrefs(context.getApplicationContext());
        // Paths and layout params are null only before initialize has run. This makes
        // applySettings usable on a view whose initialization never completed.
        if (outlinePath == null || notchPath == null || layoutParams == null) {
            initialize(context);
        }
        this.sourcePackage = packageName; // Store the source package for later use
        if (appLabel != null) {
            this.appLabel = appLabel.toLowerCase(); // Convert to lowercase for case-insensitive comparison
            // The match is a plain substring test on the lowercased label. For example, with an
            // entry "team" and the label "team chat", the keys below become "team_type",
            // "team_sidesOnlyy" and so on, instead of the real package's keys.
            customUsers = prefs.getString("customUsers_string", "dumy09,").split(",");
            for (int i = 0; i < customUsers.length; i++) {
                if (this.appLabel.contains(customUsers[i])) {
                    packageName = customUsers[i];
                    break;
                }
            }
            // The split is made on the original-case argument. A label such as "Group::Sender"
            // therefore ends as "Group", while a label without "::" stays lowercased.
            if (this.appLabel.contains("::")) {
                String[] parts = appLabel.split("::");
                if (parts.length > 0) {
                    this.appLabel = parts[0];
                }
            }
        }
        hasSidesText = false; // Reset sides text state
        isTextMode = false; // Reset text mode state

        isShine = false;
        isTides = false;

        canPee = true;
        isTrial = false;
        // usageCount grows only for non-premium users: for Ma contexts outside preview when the
        // package is not "null", or when initer is "Nli".
        if (!isPremium) {
            if (context instanceof Ma) {
                if (!isPreviewMode) {
                if (!packageName.equals("null")) {
                    usageCount = usageCount + 1;
                }
                }
                isTrial = (usageCount + 1) >= trialCount;
            }
            // count if initer is Nli
            else if (initer != null && initer.equals("Nli")) {
                usageCount = usageCount + 1; // Increment usage count for Nli
            }
        }
        isTrial = false;
       // Writes "user_saw_lightbolean" to the default shared preferences the first time, when
       // neither that flag nor the PrefsHelper "user_saw_light" flag is set. It needs a non-empty
       // initer.
       if (initer != null && !initer.equals("")) {
           // check if we have key  "user_saw_light"
           boolean sawLight = prefs.getBoolean("user_saw_light", false);
           SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

           boolean sawLightStored = sharedPreferences.getBoolean("user_saw_lightbolean", false);
           boolean sawBefore = sawLight || sawLightStored;
           if (!sawBefore) {
               sharedPreferences.edit().putBoolean("user_saw_lightbolean", true).apply();
           }
       }

        // Package names in this set are events rather than apps. Only the two charge names below
        // get a display time of their own; "null" and "runCharge" keep delayMillis at 0 and are
        // never removed on a timer.
        Set<String> chargeState = new HashSet<>(Arrays.asList("null", "truecharge", "falsecharge", "runCharge"));

       // Default to 0 seconds
        delayMillis = 0;
        boolean isRunCharging = false;
        boolean isCharging = false;
        // This first value only selects the display-time branch. It is replaced further down by
        // the narrower noSoundPackages test.
        isSpecialState = chargeState.contains(packageName);
        if (isSpecialState) {
            // Both charge states use chargeTime, 60000 ms by default. A preview uses lightingTime,
            // 8000 ms by default, so a settings preview ends quickly.
            switch (packageName) {
                case "truecharge":
                    if (isPreviewMode) {
                        delayMillis = lightingTime;
                    } else {
                        delayMillis = chargeTime;
                    }
                    isRunCharging = true;
                    isCharging = true;
                    break;

                case "falsecharge":
                    if (isPreviewMode) {
                        delayMillis = lightingTime;
                    } else {
                        delayMillis = chargeTime;
                    }
                    isRunCharging = true;
                    isCharging = false;
                    break;
            }
        }
        else {
            // An ordinary app notification reads a per-package number of seconds. For example, a
            // "_time_on" value of 5 gives delayMillis 5000, and a missing key falls back to
            // defaultTimeOn.
            if (isPreviewMode) {
                // Use lightingTime for preview mode
                delayMillis = lightingTime;
            } else if (!onLockForPreview) {
                // Use timeOn for display time
                int timeOn = prefs.getInt(packageName + "_time_on", defaultTimeOn);
                delayMillis = timeOn * 1000;
            } else {
                int timeOff = prefs.getInt(packageName + "_time", defaultTime);
                delayMillis = timeOff * 1000;
            }
        }

        // The default of 4 means the package has no colours of its own and the global colour
        // settings stay in force.
        int colornum = prefs.getInt(packageName + "_colornum", 4);

        // Global values are read first. When onLockForPreview is false, an "st_on_" key overrides
        // them, using the plain value as its default.
        type = prefs.getString(prefix + "type", "follow");
        if (!onLockForPreview) {
            type = prefs.getString("st_on_type", type);
        }
        sides = prefs.getInt(prefix + "sidesOnlyy", 0); // Default to 0 (all sides)
        if (!onLockForPreview) {
            // A base sides value of 6 is not inherited into the "st_on_" default; it becomes 0, so
            // the galaxy mode must be chosen explicitly for that key.
            sides = prefs.getInt("st_on_sidesOnlyy", sides == 6 ? 0 : sides);
        }
        lightingEffect = prefs.getInt(prefix + "lightingEffect", 0);

        // The same base-then-"st_on_" layering as type and sides, applied to the LED Lottie
        // choice.
        int baseLepType =  prefs.getInt(prefix + "lep_type", 0);
                lepType = baseLepType;
        if (!onLockForPreview) {
            lepType = prefs.getInt("st_on_lep_type", baseLepType);
        }

        // These are reread here because a previous show may have replaced them with per-package,
        // charge or trial colours.
        color1 = prefs.getString(prefix + "color1", "#42a5f5"); // Default color 1
        color2 = prefs.getString(prefix + "color2", "#00BCD4"); // Default color 2
        color3 = prefs.getString(prefix + "color3", "#00ff24"); // Default color 3
        colorMode = prefs.getInt(prefix + "colornum", 1);
        // This narrower set excludes "runCharge". That package therefore reads per-package keys
        // and counts as an ordinary package for sound.
        Set<String> noSoundPackages = new HashSet<>(Arrays.asList("null", "truecharge", "falsecharge"));

        isSpecialState = noSoundPackages.contains(packageName);
        if (isSpecialState) {
            // Special states ignore per-package colours. With wavesOnly they switch to hue
            // cycling, and colornum is set to 0 so the block below skips them.
            if (wavesOnly) {
                colorMode = 0;
            }
            colornum = 0;

        } else {

            // "default" means inherit the global type. The "st_on_" variant is keyed as
            // packageName + "st_on_type", without an underscore.
            String savedType = prefs.getString(packageName + "_type", "default");

            if (!onLockForPreview) {
                savedType = prefs.getString(packageName + "st_on_type", savedType);
            }
            if (!savedType.equals("default")) {
                type = savedType;

            }

            // 4 is the no-override sentinel. When onLockForPreview is false, a saved 6 is again
            // mapped to 0 as the default for the "st_on_" key.
            int savedSides = prefs.getInt(packageName + "_sidesOnlyy", 4);
            if (!onLockForPreview) {
                savedSides = prefs.getInt(packageName + "st_on_sidesOnlyy",
                        savedSides == 6 ? 0 : savedSides);
            }
            if (savedSides != 4) {
                sides = savedSides;

            }

            // The savedSides variable is reused for the per-package lighting effect, where 3 is
            // the no-override sentinel.
            savedSides = prefs.getInt(packageName + "_lightingEffect", 3);
            if (savedSides != 3) {
                lightingEffect = savedSides;
            }
              // Unlike type and sides, there is no sentinel here: the current lepType is the
              // default, so a stored value always wins.
              savedSides = prefs.getInt(packageName + "_lep_type", lepType);
             lepType = savedSides;
            if (!onLockForPreview) {
                savedSides = prefs.getInt(packageName + "st_on_lep_type", savedSides);
                lepType = savedSides;
            }
        }
        // Per-package colours are stored as ints under packageName + "1", "2" and "3", with the
        // current global colours as defaults. They are turned back into strings so that everything
        // downstream parses a single format.
        if (colornum != 4 && !isSpecialState) {
            // If a specific color mode is set, use it
            colorMode = colornum;
            color1 = toHexColor(prefs.getInt(packageName + "1", Color.parseColor(color1)));
            color2 = toHexColor(prefs.getInt(packageName + "2", Color.parseColor(color2)));
            color3 = toHexColor(prefs.getInt(packageName + "3", Color.parseColor(color3)));
        }


        // Waves-only also overrides the global colour mode when the package has no colours of its
        // own.
        if (colornum == 4 && wavesOnly) {
            colorMode = 0; // Waves only: use the hue cycling mode

        }
        // With charge indication enabled, a charge event always shows one solid colour: red for
        // "truecharge" and green for "falsecharge". This replaces every colour chosen above.
        if (isRunCharging && chargeFullEnabled) {
            colorMode = 1; // Single color for charge states
            if (isCharging) {
                color1 = toHexColor(Color.RED);
                color2 = toHexColor(Color.RED);
                color3 = toHexColor(Color.RED);
            } else {
                color1 = toHexColor(Color.GREEN);
                color2 = toHexColor(Color.GREEN);
                color3 = toHexColor(Color.GREEN);
            }
        }

        // A trial forces a grey, stable, all-edges light whatever the package settings say.
        if (isTrial) {
            // If the app is in trial mode, set default colors

            color1 = toHexColor(Color.parseColor("#7a7a7a"));
            color2 = toHexColor(Color.parseColor("#7a7a7a"));
            color3 = toHexColor(Color.parseColor("#7a7a7a"));
            type = "stable";
            sides = 0;

        }
        // Special states keep whatever sound flags an earlier show left, because only ordinary
        // packages reread them here.
        if (!isSpecialState) {
            isReminderSound = prefs.getBoolean(packageName + "_isReminderSound", reminderSound);
        }
        if (isReminderSound && !isSpecialState) {
            followRingMode = prefs.getBoolean(packageName + "_follow_ringmode", ringModeDefault);
        }
        // soundPath is read only when a sound will be wanted, falling back to the global
        // defaultSoundPath.
        if (isReminderSound) {
            soundPath = prefs.getString(packageName + "_soundPath", defaultSoundPath);
        }

        prefs.close();

        noSoundPackages.clear();
    }
    /**
     * Turns the fields from applySettings into paint settings, shaders, child views and running
     * animators, and schedules removal and blinking. It returns false and leaves isActive false
     * only for sides 6, where the Gv child draws instead of this view.
     */
    public boolean applyLayout(Context context, String packageName, String appLabel, boolean isPreviewMode) {

        // A delay of 0 means the light stays until something else removes it. Ma contexts never
        // schedule removal.
        if (delayMillis != 0) {
            if (!(context instanceof Ma)) {
                Message msg = uiHandler.obtainMessage(MSG_DISAPPEAR);

                // Cancel previous scheduled disappear message
                if (uiHandler.hasMessages(MSG_DISAPPEAR))
                    uiHandler.removeMessages(MSG_DISAPPEAR);
                // The previous disappear message is removed first, so showing again restarts the
                // countdown instead of ending at the older deadline.
                uiHandler.sendMessageDelayed(msg, delayMillis); // Schedule removal after the specified time
            }
        }

        // Paint.reset clears the shader, mask filter, path effect and typeface left by a previous
        // show before the stroke settings are applied again.
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        paint.setAntiAlias(true);
        // Effects are applied only for a visible stroke. With thickness 0 the paint keeps no
        // effect at all after the reset above.
        if (thickness != 0) {


        switch (lightingEffect) {
            case 1:
                // SOLID keeps the stroke opaque and adds a glow outside it. The radius is twice
                // the thickness, so a thickness of 11 gives 22.
                paint.setMaskFilter(new BlurMaskFilter(thickness * 2, BlurMaskFilter.Blur.SOLID));
                break;

            case 2:
                paint.setMaskFilter(null);
                paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
                break;
            default:
                if (type.equals("dashed")) {
                    paint.setMaskFilter(null);
                    paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

                } else {
                    paint.setMaskFilter(null);
                    paint.setPathEffect(null);
                }
                break;
        }
        }


        // The trial text uses a separate fill paint, so the stroke paint's shader and effects
        // never affect it.
        if (isTrial) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.reset();
            textPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.dialog_title));
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(0f);
            textPaint.setAntiAlias(true);
            Typeface typefaceg = ResourcesCompat.getFont(context, R.font.roboto_regular);
            textPaint.setTypeface(typefaceg);
            // Initialize trial message
            trialMessage = context.getString(R.string.trial_msg, "" + trialCount, context.getString(R.string.done), context.getString(R.string.buydonate4).split("\n")[0]);

        }

        // check if sides 6 or type stable
        hideOnPause = sides == 6 || type.equals("stable");

        // Full-screen mode wins over the shine and tides modes, so those tests include
        // !isFullScreen.
        isFullScreen = sides == 7;
        // Shine needs sides 3: the Lottie animation only sits over the cutout.
        isShine = type.startsWith("shine") && !isFullScreen && sides == 3;

        isTides = type.equals("tides") && !isFullScreen;

        PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(context.getApplicationContext());

        // A circular cutout is treated as square, so the width follows the height.
        if (notchType.equals("o")) {
            notchWidth = notchHeight; // Circular notch: width equals height
        }
        // The pixel key is read first but is used only when notchLeftDp still holds the 999713f
        // value, in which case notchLeftDp is derived from it. The dp value then decides the final
        // notchLeft.
        notchLeft = prefs.getInt(prefix  + "notchLeft", 0);
        if (notchLeftDp == 999713f) {
            notchLeftDp = pxToDp(notchLeft); // Default value if not set
        }

         notchLeft = dpToPx(notchLeftDp, context);

        // The cutout is centred when no offset is stored or when centring is forced. For example,
        // a 1080 px screen and a 150 px cutout give notchLeft 465.
        if (notchLeft == 0 || notchPosition == 0) {
            notchLeft = screenWidth / 2 - notchWidth / 2;
        }


        // By default the gradient spans the whole screen width and rotates around the screen
        // centre. The branches below narrow this for the full-screen and cutout-only modes.
        int colorRightScreen = screenWidth;
        gradientHeight = screenHeight;
        int colorLeftScreen = 0;
        int gradTop = 0;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2 ;
        // The window itself shrinks to the status-bar height, so the gradient and its pivot shrink
        // with it.
        if (isFullScreen) {
            // Full screen mode
            statusBarHeight = getStatusBarHeight(context);
             layoutParams.height = statusBarHeight;
            gradientHeight = statusBarHeight;
            centerY = statusBarHeight / 2;

        }
        else if (sides == 3) {
            // In cutout-only mode the gradient spans just the cutout. For example, notchLeft 465,
            // notchWidth 150, notchTop 20 and notchHeight 75 give a span from 465 to 615,
            // gradientHeight 95 and a pivot at (540, 57).
            colorLeftScreen = notchLeft;
            gradTop = notchTop;
            colorRightScreen = colorLeftScreen + notchWidth;
            gradientHeight = notchTop + notchHeight;
            centerX = colorLeftScreen + notchWidth / 2;
            centerY = notchTop + notchHeight / 2;
        }
        // Sides 6 delegates all drawing to a full-size Gv child tinted with color1. This view's
        // own draw then skips its paths.
        if (sides == 6 && !isFullScreen) {

            galaxyView = new Gv(context, Color.parseColor(color1), true);
            galaxyView.setVisibility(VISIBLE);
            galaxyView.setBackgroundColor(Color.TRANSPARENT);
            galaxyView.setClickable(false);
            galaxyView.setFocusable(false);
            LayoutParams params = new LayoutParams(screenWidth, screenHeight);
            galaxyView.setLayoutParams(params);


            // addView throws if the child already has a parent; that exception is swallowed here.
            try {
                addView(galaxyView);
            } catch (Exception e) {
            }

        }
        else {
            // Text mode draws with the same paint, turned into a fill with a larger text size, so
            // every colour mode below also colours the text.
            if (sides == 5 && !isFullScreen) {
                isTextMode = true;

                // With the fallback enabled, charge states get fixed labels and unknown packages
                // show their package name.
                appName = getAppLabel(context, this.sourcePackage, true);
                if (context instanceof SettingsActivity) {
                    // Sample values for the settings screen
                    appName = "WhatsApp";
                    this.appLabel = "Sender Name";
                }


                // The text size is doubled. loadPreferences adds the same textSize * 2 to textTop,
                // so the first baseline sits one text height below the configured top.
                paint.setTextSize(textSize * 2);
                paint.setStyle(Paint.Style.FILL); // Fill style for text rendering
                paint.setStrokeWidth(0.0f);
                paint.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));


                // The second line is drawn only when showAppName is false and a non-empty sender
                // label exists. Its step is measured from the app name's bounds.
                if (!showAppName && this.appLabel != null && !this.appLabel.equals("")) {
                    hasSidesText = true;
                    Rect bounds = new Rect();
                    paint.getTextBounds(appName, 0, appName.length(), bounds);
                    textHeight = bounds.height() * 1.1f;
                }


            } else {

                // Other modes drop the font set by an earlier text-mode show, because paint.reset
                // may be skipped for later settings.
                paint.setTypeface(null); // Reset to default typeface for other modes
            }

            // Hue cycling ignores color1 to color3. Shine is excluded because its Lottie view
            // takes its tint from color1.
            if (colorMode == 0 && !isShine) {


                final float[] hsv = new float[3];
                hsv[1] = 1f;
                hsv[2] = 1f;
                // Only the animated fraction matters, so the 0..1 int range just gives the
                // animator something to run over duration.
                gradientAnimator = ValueAnimator.ofInt(0, 1);

                gradientAnimator.setDuration(duration);
                gradientAnimator.setInterpolator(new LinearInterpolator());
                gradientAnimator.setEvaluator(new ArgbEvaluator());
                gradientAnimator.setRepeatCount(ValueAnimator.INFINITE);
                gradientAnimator.setRepeatMode(repeatMode);
                updateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (animation == null) return;
                        // Maps the fraction to a full hue turn at full saturation and value. For
                        // example, a fraction of 0.5 gives hue 180, which is cyan (0xFF00FFFF).
                        hsv[0] = 360 * animation.getAnimatedFraction();
                        hueColor = Color.HSVToColor(hsv);
                        paint.setColor(hueColor);
                        invalidate();
                    }
                };

                gradientAnimator.addUpdateListener(updateListener);
                gradientAnimator.start();

            } else {
                // Handle gradient based on color mode
                int[] colors = {};
                // These five types keep a fixed colour or gradient and animate something other
                // than the shader.
                if (type.equals("flicker") || type.equals("stable") || type.equals("expansion") || type.equals("glare") || type.equals("pulse")) {

                    if (colorMode == 1) {
                        paint.setColor(Color.parseColor(color1));
                        paint.setShader(null);
                    } else if (colorMode == 2) {
                        int[] twoColors = new int[]{
                                Color.parseColor(color1),
                                Color.parseColor(color2)
                        };
                        // A horizontal two-stop gradient across the span chosen above. CLAMP holds
                        // the end colours beyond it.
                        float[] positions = new float[]{0f, 1f}; // Two positions only

                        gradient = new LinearGradient(colorLeftScreen, 0, colorRightScreen, 0,
                                twoColors, positions, Shader.TileMode.CLAMP);
                        paint.setShader(gradient);
                    } else if (colorMode == 3) {
                        int[] threeColors = new int[]{
                                Color.parseColor(color1),
                                Color.parseColor(color2),
                                Color.parseColor(color2),
                                Color.parseColor(color3)
                        };
                        // color2 appears twice, so it fills the middle half from 0.25 to 0.75 and
                        // color1 and color3 fade in only at the ends.
                        float[] positions = new float[]{0f, 0.25f, 0.75f, 1f};

                        gradient = new LinearGradient(colorLeftScreen, 0, colorRightScreen, 0,
                                threeColors, positions, Shader.TileMode.CLAMP);
                        paint.setShader(gradient);
                    } else if (colorMode == 5) {
                        // Three hue cycles laid diagonally across the screen, repeated beyond the
                        // end points. The stops are spaced evenly because no positions are given.
                        int[] rainbow = new int[]{
                                Color.RED,
                                Color.MAGENTA,
                                Color.BLUE,
                                Color.CYAN,
                                Color.GREEN,
                                Color.YELLOW,
                                Color.RED,
                                Color.MAGENTA,
                                Color.BLUE,
                                Color.CYAN,
                                Color.GREEN,
                                Color.YELLOW,
                                Color.RED,
                                Color.MAGENTA,
                                Color.BLUE,
                                Color.CYAN,
                                Color.GREEN,
                                Color.YELLOW,
                                Color.RED
                        };


                        // Create a diagonal gradient for flicker, stable, and expansion types
                        gradient = new LinearGradient(0, 0, colorRightScreen, gradientHeight,
                                rainbow, null, Shader.TileMode.REPEAT);
                        paint.setShader(gradient);

                    }

                    if (type.equals("pulse")) {
                        // ObjectAnimator drives setThickness by name. A stroke goes from 0 up to
                        // the full thickness; in text mode the text size grows from 0 to the
                        // current size.
                        objectAnimator = ObjectAnimator.ofFloat(this, "thickness", 0, isTextMode ? paint.getTextSize() : 1);
                        objectAnimator.setRepeatMode(repeatMode);
                    } else if (type.equals("flicker")) {
                        // Flicker fades the whole view through its alpha. This is why
                        // applySettings restores alpha to 1.
                        objectAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1);
                        objectAnimator.setRepeatMode(repeatMode);
                    } else if (type.equals("expansion") || type.equals("glare")) {
                        // Create path for animation
                        updatePath(true);


                        // updatePath(true) has just rebuilt the paths from the stored screen size,
                        // so the measured length matches what draw will stroke: the cutout path in
                        // sides 3, otherwise the outline.
                        Path pathUsed = sides == 3 ? notchPath : outlinePath;
                        PathMeasure pathMeasure = new PathMeasure(pathUsed, false);
                        pathLength = pathMeasure.getLength();

                        if (type.equals("expansion")) {
                            // Drives setPhase from 1 to 0. The visible part of the path grows from
                            // nothing to the full length over each cycle.
                            objectAnimator = ObjectAnimator.ofFloat(this, "phase", 1, 0);
                            objectAnimator.setRepeatMode(repeatMode);
                        } else if (type.equals("glare")) {
                            // Drives setGlare from twenty times the thickness down to one
                            // thickness. With a thickness of 11 the blur radius narrows from 220
                            // to 11.
                            objectAnimator = ObjectAnimator.ofFloat(this, "glare", thickness * 20, thickness);
                            objectAnimator.setRepeatMode(repeatMode);
                        }
                    }


                    // Stable has no animator. Any other of the five types gets an endless linear
                    // run of one duration per cycle.
                    if (!type.equals("stable") && objectAnimator != null) {

                        objectAnimator.setDuration(duration);
                        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        objectAnimator.setInterpolator(new LinearInterpolator());
                        objectAnimator.start();
                    }
                } else if (isShine) {
                    // Shine draws nothing with paths; a Lottie animation placed over the cutout or
                    // at the LED spot replaces them.
                    isLed = false;
                    lottieType = 0;
                    String device = Build.DEVICE;
                    // LED types map lepType 1 to 13 directly onto lottieType. Any other value
                    // falls back to 0.
                    if (type.contains("_led")) {
                        isLed = true;

                        if (lepType == 1) {
                            lottieType = 1;
                        } else if (lepType == 2) {
                            lottieType = 2;
                        } else if (lepType == 3) {
                            lottieType = 3;
                        } else if (lepType == 4) {
                            lottieType = 4;
                        } else if (lepType == 5) {
                            lottieType = 5;
                        } else if (lepType == 6) {
                            lottieType = 6;
                        } else if (lepType == 7) {
                            lottieType = 7;
                        } else if (lepType == 8) {
                            lottieType = 8;
                        } else if (lepType == 9) {
                            lottieType = 9;
                        } else if (lepType == 10) {
                            lottieType = 10;
                        } else if (lepType == 11) {
                            lottieType = 11;
                        } else if (lepType == 12) {
                            lottieType = 12;
                        } else if (lepType == 13) {
                            lottieType = 13;
                        } else {
                            lottieType = 0;
                        }

                    } else {
                        // Without LED, the Build.DEVICE prefix and the cutout type choose between
                        // four cutout animations. The checks run in order, so a "beyond0" device
                        // gets 132 even when notchType is "o".
                        if (device.startsWith("beyond0")) {
                            lottieType = 132;

                        } else if (device.startsWith("beyond1") || notchType.equals("o")) {
                            lottieType = 138;

                        } else if (device.startsWith("beyond2") || notchType.equals("oo")) {
                            lottieType = 258;

                        } else if (device.startsWith("beyondX")) {
                            lottieType = 358;

                        } else {
                            lottieType = 138;

                        }
                    }

                    // The tag lookup keeps a second show from stacking another Lottie child while
                    // one is still attached.
                    View existingAnimationView = this.findViewWithTag("shine");
                    if (existingAnimationView == null) {
                        lottieView = new LottieAnimationViewVis(context);
                        lottieView.setId(R.id.lotti_eo);
                        lottieView.setTag("shine"); // Set a tag for identification
                        lottieView.setAdjustViewBounds(true);
                        lottieView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        lottieView.enableMergePathsForKitKatAndAbove(true);


                        lottieView.setRepeatCount(ValueAnimator.INFINITE);
                        lottieView.setRepeatMode(repeatMode);
                        lottieView.setRenderMode(RenderMode.HARDWARE);
                        // These are dp values turned into pixels. At a density of 2.0 they give a
                        // margin of 25 and an offset of 27.
                        lottieMargin = dpToPx(12.571428f, context);
                        lottieOffset = dpToPx(13.714286f, context);
                        // The view is square and slightly larger than the cutout. For example, a
                        // 150 px cutout with an offset of 27 gives 177 by 177.
                        int side = notchWidth + lottieOffset;
                        int width = side, height = side;


                        // Two of the cutout animations are wider than tall and take their height
                        // from the cutout height instead.
                        if (lottieType == 258 || lottieType == 358) {
                            height = notchHeight + lottieOffset;
                        }
                        // LED animations ignore the cutout and use ten times lepSize for both
                        // sides. For example, a lepSize of 40 px gives 400 by 400.
                        if (isLed) {
                            width = lepSize * 10;
                            height = lepSize * 10;
                        }


                        // "**" matches every layer, so color1 tints the whole animation. Type 1
                        // narrows the match to the layers under "em".
                        KeyPath keyPath = new KeyPath("**");
                        int lottieId;
                        if (lottieType == 0) {
                            lottieId = R.raw.j0;
                        } else if (lottieType == 1) {
                            lottieId = R.raw.em;
                            keyPath = new KeyPath("em", "**");
                        } else if (lottieType == 2) {
                            lottieId = R.raw.fl;
                        } else if (lottieType == 3) {
                            lottieId = R.raw.lp;
                        } else if (lottieType == 4) {
                            lottieId = R.raw.cr;
                        } else if (lottieType == 5) {
                            lottieId = R.raw.lo;
                        } else if (lottieType == 6) {
                            lottieId = R.raw.bb;
                        } else if (lottieType == 7) {
                            lottieId = R.raw.zm;
                        } else if (lottieType == 8) {
                            lottieId = R.raw.mz;
                        } else if (lottieType == 9) {
                            lottieId = R.raw.cd;
                        } else if (lottieType == 10) {
                            lottieId = R.raw.or;
                        } else if (lottieType == 11) {
                            lottieId = R.raw.hr;
                        } else if (lottieType == 12) {
                            lottieId = R.raw.sm;
                        } else if (lottieType == 13) {
                            lottieId = R.raw.hrr;
                        } else if (lottieType == 132) {
                            lottieId = R.raw.be0;
                            // This animation is drawn at twice its size inside the same view
                            // bounds.
                            lottieView.setScale(2);

                        } else if (lottieType == 138) {
                            lottieId = R.raw.be1;

                        } else if (lottieType == 258) {
                            lottieId = R.raw.be2;

                        } else if (lottieType == 358) {
                            lottieId = R.raw.bx;
                        } else {
                            // Resource id 0 is what setAnimation receives when lottieType has no
                            // entry in this list.
                            lottieId = 0;
                        }
                        lottieView.setAnimation(lottieId);
                        int color = Color.parseColor(color1);
                        // SRC_ATOP paints color1 over the drawn pixels only, so the animation
                        // keeps its shape and alpha but takes the user's colour.
                        LottieValueCallback<ColorFilter> valueCallback = new LottieValueCallback<>(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

                        lottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, valueCallback);
                        // Position is set in onLayoutChange once the view has a size, and playback
                        // restarts in onViewAttachedToWindow.
                        lottieView.addOnLayoutChangeListener(this);
                        lottieView.addOnAttachStateChangeListener(this);
                        LayoutParams params = new LayoutParams(width, height);



                        addView(lottieView, params);

                    }



                }

                else {
                    // The remaining types move a gradient along the outline. Each four-stop array
                    // below is spread at 0, 0.25, 0.75 and 1 unless the colour mode is 5.
                    if (colorMode == 1) {
                        // Use a single color
                        if (type.equals("worm")) {
                            // Worm puts the colour only at the first stop, so a single bright band
                            // rotates around the screen.
                            colors = new int[]{
                                    Color.parseColor(color1),

                                    Color.TRANSPARENT,
                                    Color.TRANSPARENT,
                                    Color.TRANSPARENT,
                            };
                        } else if (type.equals("tides")) {

                            // Tides keeps the top half transparent and the bottom half coloured,
                            // then slides vertically.
                            colors = new int[]{
                                    Color.TRANSPARENT,
                                    Color.TRANSPARENT,

                                    Color.parseColor(color1),
                                    Color.parseColor(color1),




                            };
                        }  else {
                            // The default layout lights both ends and leaves a gap at the second
                            // and third stops. With notchSpace exactly 2f the third stop is
                            // coloured too, which closes the gap before the last stop.
                            colors = new int[]{
                                    Color.parseColor(color1),
                                    Color.TRANSPARENT,
                                    notchSpace == 2f ? Color.parseColor(color1) : Color.TRANSPARENT,
                                    Color.parseColor(color1)


                            };
                        }


                    } else if (colorMode == 2) {
                        // Use two colors
                        if (type.equals("worm")) {
                            colors = new int[]{
                                    Color.parseColor(color1),
                                    Color.parseColor(color2),
                                    Color.TRANSPARENT,
                                    Color.TRANSPARENT,

                            };
                        } else if (type.equals("tides")) {

                            colors = new int[]{
                                    Color.TRANSPARENT,
                                    Color.TRANSPARENT,
                                    Color.parseColor(color1),
                                    Color.parseColor(color2),




                            };
                        }
                        else {
                            colors = new int[]{
                                    Color.parseColor(color1),
                                    notchSpace == 2f ? Color.parseColor(color1)  : Color.TRANSPARENT,
                                    notchSpace == 2f ? Color.parseColor(color2)  : Color.TRANSPARENT,
                                    Color.parseColor(color2)



                            };
                        }


                    } else if (colorMode == 3) {
                        // Use three colors
                        if (type.equals("worm")) {
                            colors = new int[]{
                                    Color.parseColor(color1),

                                    Color.parseColor(color2),
                                    Color.parseColor(color3),
                                    Color.TRANSPARENT,

                            };
                        } else if (type.equals("tides")) {

                            colors = new int[]{
                                    Color.TRANSPARENT,
                                    Color.parseColor(color1),
                                    Color.parseColor(color2),
                                    Color.parseColor(color3),


                            };
                        } else {
                            colors = new int[]{
                                    Color.parseColor(color1),
                                    Color.parseColor(color2),
                                    Color.parseColor(color2),
                                    Color.parseColor(color3)
                            };
                        }


                    }   else if (colorMode == 5) {
                        if (type.equals("worm")) {
                            colors = new int[]{
                                    Color.TRANSPARENT,

                                    Color.TRANSPARENT,
                                    Color.TRANSPARENT,
                                    Color.RED,
                                    Color.MAGENTA,
                                    Color.BLUE,
                                    Color.CYAN,
                                    Color.GREEN,
                                    Color.YELLOW,
                                    Color.RED,


                            };
                        } else if (type.equals("tides")) {

                            colors = new int[]{
                                    Color.TRANSPARENT,
                                    Color.RED,
                                    Color.MAGENTA,
                                    Color.BLUE,
                                    Color.CYAN,
                                    Color.GREEN,
                                    Color.YELLOW,
                                    Color.RED,


                            };
                        } else {
                            colors = new int[]{
                                    Color.RED,
                                    Color.MAGENTA,
                                    Color.BLUE,
                                    Color.CYAN,
                                    Color.GREEN,
                                    Color.YELLOW,
                                    Color.RED,
                                    Color.MAGENTA,
                                    Color.BLUE,
                                    Color.CYAN,
                                    Color.GREEN,
                                    Color.YELLOW,
                                    Color.RED,
                                    Color.MAGENTA,
                                    Color.BLUE,
                                    Color.CYAN,
                                    Color.GREEN,
                                    Color.YELLOW,
                                    Color.RED
                            };
                        }


                    }
                    // A fresh identity matrix for each show, so a rotation left by an earlier
                    // animator does not carry over.
                    shaderMatrix = new Matrix();
                    // Tides uses a vertical gradient from gradTop down to gradientHeight instead
                    // of a horizontal one.
                    if (isTides) {
                        if (colorMode == 5) {
                            gradient = new LinearGradient(0, gradTop, 0, gradientHeight,
                                    colors, null, Shader.TileMode.CLAMP);

                        } else {
                            gradient = new LinearGradient(0, gradTop, 0, gradientHeight,
                                    colors, new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.CLAMP);

                        }
                    } else {
                        // A rainbow worm stays horizontal and clamped. Other rainbow types repeat
                        // along the diagonal so rotation never shows an edge colour.
                        if (colorMode == 5) {

                            if (type.equals("worm")) {
                                gradient = new LinearGradient(colorLeftScreen, 0, colorRightScreen, 0,
                                        colors, null, Shader.TileMode.CLAMP);


                            } else {
                                gradient = new LinearGradient(0, 0, colorRightScreen, gradientHeight,
                                        colors, null, Shader.TileMode.REPEAT);


                            }
                        } else {
                            gradient = new LinearGradient(colorLeftScreen, 0, colorRightScreen, 0,
                                    colors, new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.CLAMP);

                        }


                    }
                    // The shader copies the local matrix when it is set, so the update listener
                    // must set it again after each change.
                    gradient.setLocalMatrix(shaderMatrix);
                    paint.setShader(gradient);


                    // Values from 0 to 360 are used as rotation degrees. Only whole-degree changes
                    // produce a redraw.
                    gradientAnimator = ValueAnimator.ofInt(0, 360);

                    if (isTides) {
                        // Tides runs backwards, from 360 to 0, and its movement comes from the
                        // fraction rather than from the value.
                        gradientAnimator = ValueAnimator.ofInt(360, 0);
                        gradientAnimator.setRepeatMode(repeatMode);
                    }

                    if (type.equals("celebrate")) {
                        // CycleInterpolator(1) follows one sine period. The angle therefore swings
                        // from 0 up to 360, back through 0 to -360 and back to 0 in each cycle,
                        // instead of turning one way.
                        gradientAnimator.setInterpolator(new CycleInterpolator(1f));
                    } else {
                        gradientAnimator.setInterpolator(new LinearInterpolator());
                    }
                    gradientAnimator.setDuration(duration);
                    gradientAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    gradientAnimator.setRepeatMode(repeatMode);
                    updateListener = new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (animation == null) return;
                            int currentValue = (int) animation.getAnimatedValue();

                            // Integer values repeat across frames, so skipping repeats limits work
                            // to about 361 matrix updates per cycle. At 3000 ms per cycle that is
                            // roughly one every 8.3 ms.
                            if (currentValue != lastAnimatedValue) {
                                lastAnimatedValue = currentValue;
                                if (isTides) {
                                    // Slides the gradient down by a share of its height. For
                                    // example, a gradientHeight of 2400 and a fraction of 0.25
                                    // give a shift of 600 px.
                                    shaderMatrix.setTranslate(0, gradientHeight * animation.getAnimatedFraction());
                                } else {

                                    // Turns the gradient around the mode's centre point, so the
                                    // colours appear to travel along the outline.
                                    shaderMatrix.setRotate(currentValue, centerX, centerY);}
                                try {
                                    if (gradient != null) {
                                        gradient.setLocalMatrix(shaderMatrix);
                                    }
                                } catch (Exception e) {
                                }
                                invalidate();
                            }
                        }
                    };


                    gradientAnimator.addUpdateListener(updateListener);


                    gradientAnimator.start();

                }
            }
        }


        // Blinking mode starts toggling after 1800 ms and the handler continues at 2000 ms
        // intervals. The other branch stops blinking and makes sure the light is running.
        if (lightingMode == 1 ) {
            // Toggle the pause state of the animations periodically
            Message msg = uiHandler.obtainMessage(MSG_TOGGLE_PAUSE);
            if (uiHandler.hasMessages(MSG_TOGGLE_PAUSE))
                uiHandler.removeMessages(MSG_TOGGLE_PAUSE); // Remove any pending toggle messages
            uiHandler.sendMessageDelayed(msg, 1800);
        } else {

            if (uiHandler.hasMessages(MSG_TOGGLE_PAUSE)) {
                uiHandler.removeMessages(MSG_TOGGLE_PAUSE); // Remove any pending toggle messages
            }
            if (paused) {
                resumeAnimations();
            }

        }



        // Sound is attempted only in preview mode and never for the "null" and charge events.
        if (isPreviewMode && !isSpecialState) {
            // Skip playing sound if following ring mode and the ringer is not in normal mode
            boolean shouldPlaySound = !(isReminderSound && followRingMode
                    && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()
                    != AudioManager.RINGER_MODE_NORMAL);

            if (isReminderSound && shouldPlaySound) {
                try {
                    // The player is dropped once released, so a later show makes a new one.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnCompletionListener(mp -> {
                            isSoundPlaying = false;
                            mp.reset();
                            mp.release();
                            mediaPlayer = null;
                        });
                        mediaPlayer.setOnPreparedListener(mp -> {
                            isSoundPlaying = true;
                            mp.start();
                        });
                    }
                    // "0" selects the bundled beep. Any other value is parsed as a content URI.
                    if (soundPath.equals("0")) {

                        // Load the default sound from raw resources
                        try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.beep)) {
                        FileDescriptor fd = afd.getFileDescriptor();
                        long startOffset = afd.getStartOffset();
                        long length = afd.getLength();

                        // reset returns the player to the idle state, which setDataSource
                        // requires. An earlier show may have left it prepared or finished.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(fd, startOffset, length);
                        mediaPlayer.setLooping(false);
                        // prepare blocks until the player is ready. start() is called only from
                        // the OnPreparedListener, which also sets isSoundPlaying.
                        mediaPlayer.prepare();
                        }
                    } else {
                        // Load a custom sound from a URI
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(context, Uri.parse(soundPath));
                        mediaPlayer.setLooping(false);
                        mediaPlayer.prepare();
                    }

                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                }

            }
        }
        // The sides-6 galaxy mode reports itself as inactive because this view draws nothing in
        // it.
        isActive = sides != 6;

        return sides != 6;


    }




    /**
     * Reports the isTrial value left by the last applySettings call.
     */
    public boolean isTrialActive() {
        // Check if the app is in trial mode
        return isTrial;
    }





    /**
     * Rebuilds notchPath and outlinePath for the current mode and rotation. With false it adopts
     * the view's laid-out size as the screen size; with true it trusts the stored size. Either way
     * width and screenWidth, and height and screenHeight, are equal below.
     */
    public void updatePath(boolean updateScreenVars) {
        int width, height;
         if (!updateScreenVars) {
            width = getWidth();
            height = getHeight();
            screenWidth = width;
            screenHeight = height;
        } else {

             width = screenWidth;
             height = screenHeight;
        }

        // rewind empties the paths but keeps their storage. An early return therefore leaves both
        // paths empty, and draw strokes nothing from them.
        notchPath.rewind();
        outlinePath.rewind();
        if (sides == 6) {
            return;
        }
        // The cutout outline is skipped in modes that replace it: shine has its Lottie view, text
        // mode draws text, and full screen draws only the top strip.
        if (hasNotch && !isShine && !isTextMode && !isFullScreen) {
            // A non-zero notchTop means the cutout floats below the edge, so it gets a closed
            // shape.
            if (notchTop != 0) {
                // The pill shape needs a cutout at least twice as wide as it is tall. For example,
                // 150 by 75 is a pill, 140 by 75 gets a circle, and type "o" always gets a circle.
                if (!notchType.equals("o") && notchHeight * 2 <= notchWidth) {
                    // Pill-shaped cutout
                    if (rotation == Surface.ROTATION_0) {
                        // The rectangle is widened by halfThickness on every side so the stroke
                        // runs just outside the cutout. For example, left 465, top 20, size 150 by
                        // 75 and halfThickness 5 give (460, 15, 620, 100).
                        notchPath.addRoundRect(notchLeft - halfThickness, notchTop - halfThickness,
                                notchLeft + notchWidth + halfThickness, notchTop + notchHeight + halfThickness,
                                notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    } else if (rotation == Surface.ROTATION_90) {
                        // At ROTATION_90 the portrait top becomes the left edge. The top offset
                        // becomes x, and y is measured up from the bottom with height - notchLeft
                        // - notchWidth.
                        notchPath.addRoundRect(notchTop - halfThickness, height - notchLeft - notchWidth - halfThickness,
                                notchTop + notchHeight + halfThickness, height - notchLeft + halfThickness,
                                notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    } else if (rotation == Surface.ROTATION_270) {
                        // At ROTATION_270 the portrait top becomes the right edge, so x is
                        // measured in from the width and y follows notchLeft directly.
                        notchPath.addRoundRect(width - notchTop - notchHeight - halfThickness, notchLeft - halfThickness,
                                width - notchTop + halfThickness, notchLeft + notchWidth + halfThickness,
                                notchWidth / 2, notchWidth / 2, Path.Direction.CW);
                    }
                } else {
                    // Round punch-hole cutout
                    if (rotation == Surface.ROTATION_0) {
                        // The circle is sized from notchHeight alone; notchWidth plays no part in
                        // its shape.
                        notchPath.addCircle(notchLeft + notchHeight / 2, notchTop + notchHeight / 2,
                                notchHeight / 2 + halfThickness, Path.Direction.CW);
                    } else if (rotation == Surface.ROTATION_90) {
                        notchPath.addCircle(notchTop + notchHeight / 2, height - notchLeft - notchHeight / 2,
                                notchHeight / 2 + halfThickness, Path.Direction.CW);
                    } else if (rotation == Surface.ROTATION_270) {
                        notchPath.addCircle(width - notchTop - notchHeight / 2, notchLeft + notchHeight / 2,
                                notchHeight / 2 + halfThickness, Path.Direction.CW);
                    }
                }
            } else if (rotation == Surface.ROTATION_0) {
            if (notchType.equals("u")) {

                // The U shape is two cubic curves meeting at the bottom centre. notchRadius widens
                // the top opening and narrows the curve bottom by the same amount.
                notchPath.moveTo(screenWidth / 2 - notchWidth / 2 + notchRadius, 0);
                notchPath.cubicTo(
                        screenWidth / 2 - notchWidth / 4 + notchRadius, 0,
                        screenWidth / 2 - notchWidth / 3 - notchRadius, notchHeight,
                        screenWidth / 2, notchHeight);

                notchPath.cubicTo(
                        screenWidth / 2 + notchWidth / 3 + notchRadius, notchHeight,
                        screenWidth / 2 + notchWidth / 4 - notchRadius, 0,
                        screenWidth / 2 + notchWidth / 2 - notchRadius, 0);
            } else if (notchType.equals("vn")) {
                // The narrow V pulls its first control points in to a sixth of the width, giving
                // steeper sides than the wide V below.
                notchPath.moveTo(screenWidth / 2 - notchWidth / 2, 0);
                notchPath.cubicTo(
                         screenWidth / 2 - notchWidth / 6, notchHeight / 4,
                        screenWidth / 2 - notchWidth / 4, notchHeight,
                        screenWidth / 2, notchHeight);

                notchPath.cubicTo(
                        screenWidth / 2 + notchWidth / 4, notchHeight,

                         screenWidth / 2 + notchWidth / 6, notchHeight / 4,
                        screenWidth / 2 + notchWidth / 2, 0);
            } else if (notchType.equals("vw")) {
                // The wide V uses quarter-width control points for both the upper and lower
                // handles, which gives a rounder point.
                notchPath.moveTo(screenWidth / 2 - notchWidth / 2, 0);
                notchPath.cubicTo(
                        screenWidth / 2 - notchWidth / 4, notchHeight / 4,
                        screenWidth / 2 - notchWidth / 4, notchHeight,
                        screenWidth / 2, notchHeight);

                notchPath.cubicTo(
                        screenWidth / 2 + notchWidth / 4, notchHeight,

                        screenWidth / 2 + notchWidth / 4, notchHeight / 4,
                        screenWidth / 2 + notchWidth / 2, 0);
            } else {
                // The default notch is a rectangle with rounded corners. It goes down the left
                // side, across the bottom and up the right side, with notchRadius / 2 setting the
                // corner size. All of this is int arithmetic, so odd sizes lose half a pixel.
                notchPath.moveTo(screenWidth / 2 - notchWidth / 2 - notchRadius / 2, 0);
                notchPath.cubicTo(screenWidth / 2 - notchWidth / 2 - notchRadius / 2, 0, screenWidth / 2 - notchWidth / 2, thickness, screenWidth / 2 - notchWidth / 2, notchHeight / 2);
                notchPath.cubicTo(screenWidth / 2 - notchWidth / 2, notchHeight / 2, screenWidth / 2 - notchWidth / 2, notchHeight, screenWidth / 2 - notchWidth / 2 + notchRadius / 2, notchHeight);
                notchPath.lineTo(screenWidth / 2 + notchWidth / 2 - notchRadius / 2, notchHeight);
                notchPath.cubicTo(screenWidth / 2 + notchWidth / 2 - notchRadius / 2, notchHeight, screenWidth / 2 + notchWidth / 2, notchHeight, screenWidth / 2 + notchWidth / 2, notchHeight / 2);
                notchPath.cubicTo(screenWidth / 2 + notchWidth / 2, notchHeight / 2, screenWidth / 2 + notchWidth / 2, 0, screenWidth / 2 + notchWidth / 2 + notchRadius / 2, 0);
            }
        } else  if (notchType.equals("u")) {

            // In landscape the same U shape lies on its side against the left edge (ROTATION_90)
            // or the right edge (ROTATION_270), centred vertically.
            int edgeX = rotation == Surface.ROTATION_270 ? width : 0;
            int innerX = rotation == Surface.ROTATION_270 ? width - notchHeight : notchHeight;
            notchPath.moveTo(edgeX, height / 2 - notchWidth / 2 + notchRadius);
            notchPath.cubicTo(
                    edgeX, height / 2 - notchWidth / 4 + notchRadius,
                    innerX, height / 2 - notchWidth / 3 - notchRadius,
                    innerX, height / 2);

            notchPath.cubicTo(
                    innerX, height / 2 + notchWidth / 3 + notchRadius,
                    edgeX, height / 2 + notchWidth / 4 - notchRadius,
                    edgeX, height / 2 + notchWidth / 2 - notchRadius);        }
        else  if (notchType.equals("vn")) {

            int edgeX = rotation == Surface.ROTATION_270 ? width : 0;
            int innerX = rotation == Surface.ROTATION_270 ? width - notchHeight : notchHeight;
            // As in portrait, the V shapes differ only in the control point offsets along the
            // edge: a sixth and a third of the width for the narrow V, and a quarter for the wide
            // V.
            int controlX = rotation == Surface.ROTATION_270 ? width - notchHeight / 4 : notchHeight / 4;
            notchPath.moveTo(edgeX, height / 2 - notchWidth / 2);
            notchPath.cubicTo(
                    controlX, height / 2 - notchWidth / 6,
                    innerX, height / 2 - notchWidth / 3,
                    innerX, height / 2 );

            notchPath.cubicTo(
                     innerX, height / 2 + notchWidth / 3,
                     controlX, height / 2 + notchWidth / 6,
                    edgeX, height / 2 + notchWidth / 2);
        }
        else  if (notchType.equals("vw")) {

            int edgeX = rotation == Surface.ROTATION_270 ? width : 0;
            int innerX = rotation == Surface.ROTATION_270 ? width - notchHeight : notchHeight;
            int controlX = rotation == Surface.ROTATION_270 ? width - notchHeight / 4 : notchHeight / 4;
            notchPath.moveTo(edgeX, height / 2 - notchWidth / 2);
            notchPath.cubicTo(
                    controlX, height / 2 - notchWidth / 4,
                    innerX, height / 2 - notchWidth / 4,
                    innerX, height / 2 );

            notchPath.cubicTo(
                    innerX, height / 2 + notchWidth / 4,
                    controlX, height / 2 + notchWidth / 4,
                    edgeX, height / 2 + notchWidth / 2);
        } else if (rotation == Surface.ROTATION_90) {

                // The rotated default notch at the left edge. The portrait coordinates are
                // swapped, so notchHeight is the depth along x and notchWidth runs along y.
                notchPath.moveTo(0, height / 2 - notchWidth / 2 - notchRadius / 2);
                notchPath.cubicTo(0, height / 2 - notchWidth / 2 - notchRadius / 2, thickness, screenHeight / 2 - notchWidth / 2, notchHeight / 2, screenHeight / 2 - notchWidth / 2);
                notchPath.cubicTo(notchHeight / 2, height / 2 - notchWidth / 2, notchHeight, screenHeight / 2 - notchWidth / 2, notchHeight, screenHeight / 2 - notchWidth / 2 + notchRadius / 2);
                notchPath.lineTo(notchHeight, height / 2 + notchWidth / 2 - notchRadius / 2);
                notchPath.cubicTo(notchHeight, height / 2 + notchWidth / 2 - notchRadius / 2, notchHeight, screenHeight / 2 + notchWidth / 2, notchHeight / 2, screenHeight / 2 + notchWidth / 2);
                notchPath.cubicTo(notchHeight / 2, height / 2 + notchWidth / 2, 0, screenHeight / 2 + notchWidth / 2, 0, screenHeight / 2 + notchWidth / 2 + notchRadius / 2);


        }else if (rotation == Surface.ROTATION_270) {
            // The same notch mirrored onto the right edge by subtracting each x from the width.
            notchPath.moveTo(width, height / 2 - notchWidth / 2 - notchRadius / 2);
            notchPath.cubicTo(width, height / 2 - notchWidth / 2 - notchRadius / 2, width - thickness, height / 2 - notchWidth / 2, width - notchHeight / 2, height / 2 - notchWidth / 2);
            notchPath.cubicTo(width - notchHeight / 2, height / 2 - notchWidth / 2, width - notchHeight, height / 2 - notchWidth / 2, width - notchHeight, height / 2 - notchWidth / 2 + notchRadius / 2);
            notchPath.lineTo(width - notchHeight, height / 2 + notchWidth / 2 - notchRadius / 2);
            notchPath.cubicTo(width - notchHeight, height / 2 + notchWidth / 2 - notchRadius / 2, width - notchHeight, height / 2 + notchWidth / 2, width - notchHeight / 2, height / 2 + notchWidth / 2);
            notchPath.cubicTo(width - notchHeight / 2, height / 2 + notchWidth / 2, width, height / 2 + notchWidth / 2, width, height / 2 + notchWidth / 2 + notchRadius / 2);

        }}
        // Text and shine modes draw no outline. Sides 3 draws only the cutout path, so it adds
        // nothing here.
        if (isTextMode || isShine) {
            // Skip updating paths for text mode
        } else if (isFullScreen) {
            // Full screen mode: draw a single line on top
            outlinePath.moveTo(halfThickness, statusBarHeight - halfThickness);
            // The full-screen strip is inset by halfThickness and has rounded top corners of
            // topRadius. It runs from the strip's bottom-left up and across the top to the
            // bottom-right, and close() joins it back along the bottom.
            outlinePath.cubicTo(
                    halfThickness, statusBarHeight - halfThickness,
                    halfThickness, halfThickness,
                    topRadius, halfThickness);

            outlinePath.lineTo(screenWidth - topRadius, halfThickness);


            outlinePath.cubicTo(
                    screenWidth - topRadius, halfThickness,
                    screenWidth - halfThickness, halfThickness,
                    screenWidth - halfThickness, statusBarHeight - halfThickness);
            // Close the outline path for full screen mode
            outlinePath.close();
        }else if (sides == 3 ) {

            // Nothing to do

        } else if (sides == 2) {
            // Sides 2 builds two open subpaths: the top edge with its two corners, and the bottom
            // edge with its two corners.
            outlinePath.moveTo(halfThickness, topRadius);
            outlinePath.cubicTo(
                    halfThickness, topRadius,
                    halfThickness, halfThickness,
                    topRadius, halfThickness);
            outlinePath.lineTo(screenWidth - topRadius, halfThickness);
            outlinePath.cubicTo(
                    screenWidth - topRadius, halfThickness,
                    screenWidth - halfThickness, halfThickness,
                    screenWidth - halfThickness, topRadius);


            // moveTo starts a new subpath, so nothing is drawn down the sides between the top and
            // bottom runs.
            outlinePath.moveTo(screenWidth - halfThickness, screenHeight - bottomRadius);
            outlinePath.cubicTo(
                    screenWidth - halfThickness, screenHeight - bottomRadius,
                    screenWidth - halfThickness, screenHeight - halfThickness,
                    screenWidth - bottomRadius, screenHeight - halfThickness);
            outlinePath.lineTo(bottomRadius, screenHeight - halfThickness);
            outlinePath.cubicTo(
                    bottomRadius, screenHeight - halfThickness,
                    halfThickness, screenHeight - halfThickness,
                    halfThickness, screenHeight - bottomRadius);
        } else if (sides == 1) {

            // Sides 1 builds the right edge and the left edge as two subpaths, each ending in its
            // top and bottom corners.
            outlinePath.rewind();


            // Draw top-right rounded corner as a separate path
            outlinePath.moveTo(screenWidth - topRadius, halfThickness);
            outlinePath.cubicTo(
                    screenWidth - topRadius, halfThickness,
                    screenWidth - halfThickness, halfThickness,
                    screenWidth - halfThickness, topRadius);

            outlinePath.lineTo(screenWidth - halfThickness, screenHeight - bottomRadius);
            outlinePath.cubicTo(
                    screenWidth - halfThickness, screenHeight - bottomRadius,
                    screenWidth - halfThickness, screenHeight - halfThickness,
                    screenWidth - bottomRadius, screenHeight - halfThickness);



            outlinePath.moveTo(bottomRadius, screenHeight - halfThickness);
            outlinePath.cubicTo(
                    bottomRadius, screenHeight - halfThickness,
                    halfThickness, screenHeight - halfThickness,
                    halfThickness, screenHeight - bottomRadius);
            // Connect to the left side line

            outlinePath.lineTo(halfThickness, topRadius);
            outlinePath.cubicTo(
                    halfThickness, topRadius,
                    halfThickness, halfThickness,
                    topRadius, halfThickness);
        } else if (sides == 0) {
            // Sides 0 traces one continuous loop clockwise from the top-left corner's end and
            // finishes back at that point. Top corners use topRadius and bottom corners use
            // bottomRadius.
            outlinePath.moveTo(topRadius, halfThickness);
            outlinePath.lineTo(screenWidth - topRadius, halfThickness);

            outlinePath.lineTo(screenWidth - topRadius, halfThickness);
            outlinePath.cubicTo(
                    screenWidth - topRadius, halfThickness,
                    screenWidth - halfThickness, halfThickness,
                    screenWidth - halfThickness, topRadius);
            // Right side line top rounded corner



            outlinePath.lineTo(screenWidth - halfThickness, screenHeight - bottomRadius);
            outlinePath.cubicTo(
                    screenWidth - halfThickness, screenHeight - bottomRadius,
                    screenWidth - halfThickness, screenHeight - halfThickness,
                    screenWidth - bottomRadius, screenHeight - halfThickness);
            // Bottom right rounded corner

            outlinePath.lineTo(bottomRadius, screenHeight - halfThickness);
            outlinePath.cubicTo(
                    bottomRadius, screenHeight - halfThickness,
                    halfThickness, screenHeight - halfThickness,
                    halfThickness, screenHeight - bottomRadius);
            // Connect to the left side line
            outlinePath.lineTo(halfThickness, topRadius);
            // Top left rounded corner
            outlinePath.cubicTo(
                    halfThickness, topRadius,
                    halfThickness, halfThickness,
                    topRadius, halfThickness);
        }

    }


    /**
     * Resources are released before the window is removed, so the handler, animators and media are
     * stopped even when the removal throws or the view was never attached.
     */
    public void removeFromWindow() {
        releaseResources();

        try {
            if (isAttachedToWindow()) {
                WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(this);
                isAttached = false; // Reset attached state
            }

        } catch (Exception e) {
        }

    }

    /**
     * Undoes pauseAnimations. A destroyed view stays silent, so a toggle that is already queued
     * cannot bring it back.
     */
    public void resumeAnimations() {

        if (destroyed) {
            // If destroyed, do not resume anything
            return;
        }
        if (objectAnimator != null) {

            objectAnimator.resume();
        }

        if (gradientAnimator != null) {
            gradientAnimator.resume();
        }

        if (lottieView != null) {
            lottieView.resumeAnimation();
        }
        // Reverses the hiding that pauseAnimations applies when hideOnPause is set: the Gv child,
        // the paint alpha and the view become visible again.
        if (hideOnPause) {
            if (galaxyView != null) galaxyView.setVisibility(VISIBLE);

            if (paint != null) paint.setAlpha(255);
            invalidate();
            setVisibility(VISIBLE);
        }

        paused = false;

        isActive = !hideOnPause;

    }

    /**
     * Freezes every animator and the Lottie view where they stand. resumeAnimations continues from
     * the same frame instead of restarting.
     */
    public void pauseAnimations() {
        isActive = false;

        if (objectAnimator != null) {

            objectAnimator.pause();
        }


        if (gradientAnimator != null) {

            gradientAnimator.pause();
        }
        if (lottieView != null) {
            lottieView.pauseAnimation();
        }
        // In modes without motion (stable, galaxy), pausing alone would change nothing on screen,
        // so the light is also hidden.
        if (hideOnPause) {
            if (galaxyView != null) galaxyView.setVisibility(GONE);

            if (paint != null) paint.setAlpha(0);
            invalidate();
            setVisibility(INVISIBLE);
        }



            paused = true;


    }







    /**
     * Keeps the overlay window covering the whole physical display after a rotation, then rebuilds
     * the paths. It runs on attach and on every configuration change.
     */
    public void updateWindowLayout() {
        if (isAttached) {
            if (isAttachedToWindow()) {
                // Update LayoutParams
                WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                int currentRotation = windowManager.getDefaultDisplay().getRotation();
                // Set sizes to physical display size
                Point size = new Point();
                Display display = windowManager.getDefaultDisplay();
                display.getRealSize(size);
                // The rotation is stored only as ROTATION_0, ROTATION_90 or ROTATION_270;
                // ROTATION_180 falls into the portrait branch.
                if (currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270) {
                    rotation = currentRotation;
                    if (layoutParams != null) {
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        // At ROTATION_270 the window is anchored top-right; otherwise it is
                        // anchored top-left.
                        layoutParams.gravity = currentRotation == Surface.ROTATION_270 ? (Gravity.TOP | Gravity.RIGHT) : (Gravity.TOP | Gravity.LEFT); // Adjust gravity based on rotation
                        layoutParams.width = size.x; // Set width to physical display width
                        layoutParams.height = size.y; // Set height to physical display height
                        layoutParams.y = 0; // Position at top edge
                        layoutParams.x = 0;

                        // Update window layout if attached
                        if (isAttachedToWindow()) {
                            try {
                                windowManager.updateViewLayout(this, layoutParams);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                else {
                    // If rotation is 0 or 180 degrees, set gravity to top-left
                    rotation = Surface.ROTATION_0; // Reset rotation to 0
                    if (layoutParams != null) {
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        layoutParams.width = size.x; // Set width to physical display width
                        layoutParams.height = size.y; // Set height to physical display height
                        layoutParams.y = 0; // Position at top edge
                        layoutParams.x = 0; // Position at left edge
                        // Update window layout if attached
                        if (isAttachedToWindow()) {
                            try {
                                windowManager.updateViewLayout(this, layoutParams);
                            } catch (Exception e) {
                            }

                        }
                    }

                }
            }
        }

        // This runs even when the window was not updated. It uses the view's current size, which
        // is the size of the last layout.
        updatePath(false);

        }



    @Override
    public void draw(Canvas canvas) {
        // Children such as the Lottie and Gv views are drawn first by super.draw, and the light
        // paths are stroked over them.
        super.draw(canvas);
        if (!destroyed) {


            // Text mode ignores the paths and draws the app name at the configured position, with
            // the sender label one textHeight lower.
            if (isTextMode ) {
                // If in text mode, just draw the text
                canvas.drawText(appName, textLeft, textTop, paint);
               if (!showAppName) {
                   // Draw the sender label below the app name
                   canvas.drawText(appLabel, textLeft, textTop + textHeight, paint);
               }

            } else {
                // Draw the paths
                if (!isShine) {
                    // In galaxy mode the Gv child does all the drawing; in shine mode the Lottie
                    // child does.
                    if (sides == 6) {
                        // Skip drawing for sides == 6
                    } else if (isFullScreen) {
                        canvas.drawPath(outlinePath, paint);
                    } else if (sides == 3) {
                        canvas.drawPath(notchPath, paint);
                    } else {
                        canvas.drawPath(outlinePath, paint);

                        // In the edge modes (sides 0, 1 and 2) the cutout outline is stroked with
                        // the same paint as the edges, so both share one shader and one animation.
                        canvas.drawPath(notchPath, paint);
                    }
                }

            }
        }
        // The trial note appears only in the preview contexts, and starts 150 px above the bottom
        // edge at x 50.
        if (!destroyed && onLockForPreview && isTrial) {
            int yPosition = screenHeight - 150;
            for (String text : trialMessage.split("\n")) {
                canvas.drawText(text, 50, yPosition, textPaint);
                // Each line moves down by the font's line height, descent minus ascent. For
                // example, an ascent of -30 and a descent of 8 give a step of 38 px.
                yPosition += textPaint.descent() - textPaint.ascent();
            }
        }
    }

    /**
     * Adds the view as an overlay window with the layoutParams built in initialize. A failure,
     * such as a missing overlay permission, is swallowed and isAttached stays false.
     */
    public void addToWindow() {


        try{ if (!this.isAttachedToWindow()) {
            WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(this, layoutParams);
            isAttached = true; // Set attached state to true
        }} catch (Exception e) {
        }

    }

    /**
     * Attaching starts the Lottie playback, keeps it above other children, and sizes the window
     * for the current rotation.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFitsSystemWindows(false); // Prevents system window inset padding

        if (lottieView != null) {
            // Start the Lottie animation when the view is attached
            lottieView.playAnimation();
            lottieView.bringToFront(); // Bring the Lottie view to the front
        }
        updateWindowLayout();

    }



    /**
     * A rotation arrives here, so the window is resized and the paths rebuilt for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowLayout();

    }



    /**
     * Places the Lottie child after each layout, once its size is known. The branches follow the
     * cutout through the three rotations, and LED mode uses the fixed lepLeft and lepTop position.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v instanceof LottieAnimationViewVis) {
            // Position the Lottie animation view over the notch or the LED spot
            if (isLed) {
                v.setX(lepLeft);
                v.setY(lepTop);
            }
            else if (rotation == Surface.ROTATION_0) {
                v.setRotation(0);
                // Centres the view on the cutout. For example, notchLeft 465 and an offset of 27
                // give x 452, so a 177 px view spans 452 to 629 around the cutout at 465 to 615.
                v.setX(notchLeft - lottieOffset / 2);
                v.setY(notchTop - lottieOffset / 2);
            } else if (rotation == Surface.ROTATION_90) {
                // The square animations keep their upright orientation. The position depends on
                // whether the cutout is centred (notchPosition 0) or offset.
                if (lottieType != 258 && lottieType != 358) {

                    if (notchPosition == 0) {
                        v.setX(notchTop - lottieOffset / 2);
                        v.setY(notchLeft - lottieOffset);
                    } else {

                        v.setX(notchTop - lottieOffset / 2);
                        v.setY(screenHeight - notchLeft - v.getWidth() + lottieOffset / 2);

                        }

                } else {
                    // The two wide animations are turned 90 degrees around their centre so that
                    // they lie along the side edge.
                    v.setX(notchTop - v.getWidth() / 2 + lottieMargin + lottieMargin / 4);
                    v.setY(screenHeight - notchLeft - v.getWidth() / 2 - lottieMargin - lottieMargin / 4);
                    v.setPivotX(v.getWidth() / 2);
                    v.setPivotY(v.getHeight() / 2);
                    v.setRotation(90);


                }

            } else if (rotation == Surface.ROTATION_270) {
                // At ROTATION_270 the wide animations are also turned 90 degrees, and x is
                // measured from the right edge.
                if (lottieType == 258 || lottieType == 358) {
                    v.setX(screenWidth - notchTop - v.getHeight() - lottieOffset);
                    v.setY(notchLeft + lottieOffset);
                    v.setPivotX(v.getWidth() / 2);
                    v.setPivotY(v.getHeight() / 2);
                    v.setRotation(90);

                } else {
                    if (notchPosition == 0) {
                        v.setX(screenWidth - notchTop - v.getWidth() + lottieOffset / 4);
                        v.setY(notchLeft - lottieOffset);
                    } else {


                        v.setX(screenWidth - notchTop - v.getWidth() + lottieOffset / 4);
                        v.setY(notchLeft - lottieOffset / 2);

                    }

                }
            }



        }
    }

    /**
     * The view's real size can differ from the display size taken at initialization, for example
     * in full-screen mode. The screen fields and paths follow the actual size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Update screen dimensions when the view size changes
        screenWidth = w;
        screenHeight = h;

        // Update paths based on new dimensions
        updatePath(false);
    }

    /**
     * When the Lottie child is attached again, the colour callback is set again and playback
     * restarts if it has stopped.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        if (v instanceof LottieAnimationViewVis) {

            if (lottieView != null && !lottieView.isAnimating()) {
                // The same layer match as in applyLayout: everything, or only the "em" layers for
                // type 1.
                KeyPath keyPath = new KeyPath("**");
                if (lottieType == 1) {
                    keyPath = new KeyPath("em", "**");
                }
                int color = Color.parseColor(color1);
                LottieValueCallback<ColorFilter> valueCallback = new LottieValueCallback<>(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                lottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, valueCallback);
                lottieView.setRepeatCount(ValueAnimator.INFINITE);
                lottieView.playAnimation();
            }
            // Keeps the animation above any sibling added later, such as a Gv view.
            lottieView.bringToFront();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (v instanceof LottieAnimationViewVis) {
            if (lottieView != null) {
                // Pause the Lottie animation when the view is detached

                lottieView.setRepeatCount(1);
                // A repeat count of 1 and a pause keep a detached animation from looping
                // endlessly. onViewAttachedToWindow restores INFINITE.
                lottieView.pauseAnimation();

            }
        }
    }



    /**
     * Hidden means paused and visible means resumed. pause and resume change the visibility
     * themselves when hideOnPause is set and so can come back through here; calling either one
     * twice changes nothing further.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);

            if (visibility != View.VISIBLE) {
                // If the view is not visible, pause animations
                pauseAnimations();
            } else {
                // If the view is visible, resume animations
                    resumeAnimations();

            }

        }
    /**
     * The same pause-and-resume rule for the visibility of the whole overlay window.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

            if (visibility != View.VISIBLE) {

                // If the window is not visible, pause animations
                    pauseAnimations();

            } else {
                // If the window is visible, resume animations
                    resumeAnimations();

            }



        }


    /**
     * initialize resets initer to empty, so this must be called after construction and again after
     * any show that reinitializes.
     */
    public void setIniter(String initer) {
        this.initer = initer;
    }

    /**
     * initialize recomputes this from the context class, so a value set here lasts only until the
     * next initialize.
     */
    public void setIsOnLockForPreview(boolean onLockForPreview) {
        this.onLockForPreview = onLockForPreview;
    }

    /**
     * The entry point for each notification. It reinitializes when the display width changed, for
     * example after a rotation, then runs applySettings and applyLayout in that order and returns
     * applyLayout's result.
     */
    public boolean show(Context context, String packageName, String appLabel,
                        boolean isPreviewMode) {

        // First, get the real screen size to ensure it's up-to-date

        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point realSize = new Point();
        wm.getDefaultDisplay().getRealSize(realSize);
        // Only the width is compared. A rotation swaps width and height, so a change of
        // orientation is enough to trigger a full reread of the settings and the window
        // parameters.
        if (realSize.x != screenWidth) {
            // If the screen size has changed, reinitialize the view
            initialize(context);
        }


        // First, apply settings to the view
        applySettings(context, packageName, appLabel, isPreviewMode);

        // Apply layout settings
        return applyLayout(context, packageName, appLabel, isPreviewMode);
    }
    /**
     * Tears down everything applyLayout built and marks the view destroyed. A later applySettings
     * clears the flag again so the same view can be shown again.
     */
    public void releaseResources() {
        // release path and remove all updatelisteners
        if (outlinePath != null) {
            outlinePath.reset();
        }

        if (notchPath != null) {
            notchPath.reset();
        }
        if (objectAnimator != null) {
            // A repeat count of 0 followed by end() jumps the animator to its final value. The
            // listeners are removed first so that this last value does not redraw.
            objectAnimator.setRepeatCount(0); // Stop repeating
            objectAnimator.removeAllUpdateListeners(); // Remove all listeners
            objectAnimator.end(); // End the animation
            objectAnimator = null; // Release the object animator reference
        }
        if (gradientAnimator != null) {
            // Stop and remove the gradient animator
            gradientAnimator.setRepeatCount(0); // Stop repeating
            gradientAnimator.removeUpdateListener(updateListener); // Remove the specific update listener
            gradientAnimator.removeAllUpdateListeners(); // Remove all listeners
            gradientAnimator.end(); // End the animation
            gradientAnimator = null; // Release the gradient animator reference
        }
        appName = "";
        appLabel = "";

        // clear updatelisteners
         updateListener = null; // Clear the update listener

        if (lottieView != null) {
            lottieView.setRepeatCount(1);
            lottieView.pauseAnimation();
            lottieView.removeAllAnimatorListeners();
            lottieView.removeAllUpdateListeners();
            lottieView.removeAllLottieOnCompositionLoadedListener();


            lottieView.removeOnLayoutChangeListener(this);
            lottieView.removeOnAttachStateChangeListener(this);

            lottieView.cancelAnimation();
            lottieView.clearColorFilter();
            lottieView.clearAnimation();
            lottieView.setImageDrawable(null);
            lottieView.setBackground(null);
            lottieView = null;

        }
        if (galaxyView != null) {
            galaxyView.setVisibility(VISIBLE);
            galaxyView.release();

            removeView(galaxyView);
            galaxyView = null;
        }

        // Removes any other child as well, so the next applyLayout starts from an empty layout.
        removeAllViews();
        clearAnimation();
        setVisibility(VISIBLE);

        // Clears the disappear and toggle messages and anything else queued, so no delayed
        // callback reaches a released view.
        if (uiHandler != null) {
            // Remove any pending messages and callbacks to avoid memory leaks
            uiHandler.removeMessages(MSG_DISAPPEAR);
            uiHandler.removeMessages(MSG_TOGGLE_PAUSE);
            uiHandler.removeCallbacksAndMessages(null);
        }

        // The player is stopped and released only while a sound is actually playing. An idle
        // player remains for the next show.
        if (mediaPlayer != null) {
            if (isSoundPlaying) {
                try {
                    isSoundPlaying = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {

                }
            }
        }



        // draw, resumeAnimations and the toggle handler all check this flag. The invalidate clears
        // the last frame from the screen.
        destroyed = true; // Mark the view as destroyed
        invalidate(); // Invalidate the view to force a redraw
    }

    // Helper to calculate status bar height
    public int getStatusBarHeight(Context context) {
        // Reads the platform's status_bar_height dimension. For example, if it is missing, a
        // density of 2.75 gives ceil(66.0) = 66 px.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // Convert resource dimension to pixels
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            // Fallback dimension (24dp)
            result = (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
        }
        return result;
    }


    /**
     * Resets the view for the current context and display, then reloads every global setting. It
     * runs from each constructor, from show when the width changes, and from applySettings when
     * the paths are missing.
     */
    public final void initialize(Context context) {
        setWillNotDraw(false); // Needed so that draw() is called

        setClickable(false);
        setFocusable(false);

        setFitsSystemWindows(false); // Prevents system window inset padding
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR); // Ensures correct layout direction

        // True for any of these four activity classes. This selects the "_time" display key and
        // switches off the "st_on_" overrides and wavesOnly.
        onLockForPreview =  context instanceof Ma
                || context instanceof As
                || context instanceof SettingsActivity
                || context instanceof SaCat;


        // SettingsActivity and the settings-prefix constructor read "st_"-prefixed global keys.
        // Everything else reads the plain ones.
        if (context instanceof SettingsActivity || settingsPrefixMode) {
          prefix = "st_";
        } else {
            prefix = "";
        }

        // Set initial text properties
        appName = "";
        appLabel = "";
        initer = "";
        trialMessage = "";
        destroyed = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Initialize paths
        outlinePath = new Path();
        notchPath = new Path();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The rotation is normalised to ROTATION_0, ROTATION_90 or ROTATION_270, matching
        // updateWindowLayout.
        int currentRotation = wm.getDefaultDisplay().getRotation();
        if (currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270) {
            this.rotation = currentRotation; // Update rotation
        } else {
            this.rotation = Surface.ROTATION_0; // Default to 0 degrees if not in landscape
        }


        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Fills dm with the usable display size. It is compared below with the real size to find
        // the height the system bars take up.
        wm.getDefaultDisplay().getMetrics(dm);
        // Set sizes to physical display size
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getRealSize(size);


        screenWidth = size.x;
        screenHeight = size.y;
        // The minimum size requests the full physical display, so the FrameLayout does not
        // collapse to its children.
        setMinimumWidth(screenWidth);
        setMinimumHeight(screenHeight);

        // This value is replaced a few lines below by half the height gap. Only full-screen mode
        // in applyLayout recomputes it from the resource.
        statusBarHeight = getStatusBarHeight(context);
        // The window never takes focus or touches, so input passes to the apps below. It may
        // extend past the screen limits, shows over the lock screen, and turns the screen on.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

             flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
         }


        // Covers the physical display with a translucent overlay window. API 26 and later require
        // TYPE_APPLICATION_OVERLAY for app overlays; older releases get TYPE_SYSTEM_ERROR.
        layoutParams =
                new WindowManager.LayoutParams(
                        size.x,
                        size.y,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,

                        flags,
                        PixelFormat.TRANSLUCENT);
        // For example, a real height of 2400 and a usable height of 2274 give a gap of 126, so
        // statusBarHeight becomes 63. With no gap it becomes 0.
        int heightGap = size.y - dm.heightPixels;
        if (heightGap > 0) {
            // If the actual screen height is greater than the display height, adjust statusBarHeight
            statusBarHeight = heightGap / 2;

        } else {
            // If the actual screen height is equal to or less than the display height, reset statusBarHeight
            statusBarHeight = 0;

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later the window is drawn at 80 percent opacity.
            layoutParams.alpha = 0.8f; // Window alpha of 80%
        }
        layoutParams.x = 0;
        layoutParams.y = 0;
        // The default anchor is top-left. At ROTATION_270 it becomes top-right, the same rule
        // updateWindowLayout applies later.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270) {

            layoutParams.gravity = currentRotation == Surface.ROTATION_270 ? (Gravity.TOP | Gravity.RIGHT) : (Gravity.TOP | Gravity.LEFT); // Adjust gravity based on rotation
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Allows the window into the cutout area along the short edges, where the notch
            // outline is drawn. Without this the light would stop below the cutout.
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // This comes last because loadPreferences depends on prefix and onLockForPreview, which
        // are set above.
        loadPreferences(context);


    }


    /**
     * Converts with the display density and truncates toward zero. For example, 4 dp at a density
     * of 2.75 gives 11 px.
     */
    public final int dpToPx(float dp, Context context){
        return(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
    public final int dpToPx(int dp, Context context){
        return(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
    /**
     * The inverse of dpToPx, without truncation. For example, 150 px at a density of 2.0 gives
     * 75.0 dp.
     */
    public final float pxToDp(int px) {
        // Get display density
        float density = getResources().getDisplayMetrics().density;

        // Convert pixels to dp
        return px / density;
    }

    // Setters for properties used in ObjectAnimator
    public void setGlare(float glare) {
        // Create a blur filter based on the glare value
        // BlurMaskFilter needs a radius above 0, so a zero or negative glare leaves the previous
        // mask filter in place.
        if (glare > 0) {
            // Replaces the mask filter that applyLayout chose from lightingEffect for as long as
            // the glare animator runs.
            paint.setMaskFilter(createBlurFilter(pathLength, glare, 0f));
            invalidate();
        }
    }

    /**
     * Returns a NORMAL blur, which softens the stroke both inside and outside, with radius glare.
     */
    public static MaskFilter createBlurFilter(float pathLength, float glare, float filterReading) {
        // Create a blur filter based on the glare value
         return new BlurMaskFilter(glare, BlurMaskFilter.Blur.NORMAL);
    }

    /**
     * At a phase of 1 the path starts inside the gap and nothing shows. At 0.5 the first half is
     * drawn, and at 0 all of it. The expansion animator moves from 1 to 0.
     */
    public void setPhase(float phase) {
        // Create the marching ants effect
        paint.setPathEffect(createDashEffect(pathLength, phase, 0f));
        invalidate();
    }


    /**
     * Dash and gap each equal the path length. For example, a length of 4000 and a phase of 0.25
     * give an offset of 1000, so the first 3000 px of the path are drawn.
     */
    public static PathEffect createDashEffect(float pathLength, float phase, float minOffset) {
        // Dash and gap both span the whole path; the phase shifts the visible part
        return new DashPathEffect(new float[]{pathLength, pathLength}, Math.max(phase * pathLength, minOffset));
    }


    /**
     * In stroke mode the animated value multiplies the base thickness. For example, a thickness of
     * 11 and a value of 0.5 give a stroke of 5.5. In text mode the value is used directly as the
     * text size.
     */
    public void setThickness(float thickness) {
        // Convert back to actual stroke width
        if (isTextMode) {
            paint.setTextSize(thickness);
        } else {
            paint.setStrokeWidth(this.thickness * thickness);
        }

        invalidate();
    }




    /**
     * Looks up an installed app's label. A missing package is caught and leads to the fallback
     * label.
     */
    public final String getAppLabel(Context ctx, String packageName, boolean fallbackToPackage) {
        PackageManager pm = ctx.getApplicationContext().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception ignored) {
        }

        // With the fallback enabled, the event names get fixed words: "Charging", "Full" and
        // "Charge", and "AOE" for "null". A real package shows its label, or its package name when
        // it is not installed.
        if (fallbackToPackage) {
            Set<String> charge = new HashSet<>(Arrays.asList("truecharge", "falsecharge", "runCharge", "null"));
            if (charge.contains(packageName)) {
                switch (packageName) {
                    case "truecharge":
                        return "Charging";
                    case "falsecharge":
                        return "Full"; // Special case for full charge
                    case "runCharge":
                        return "Charge";
                    default:
                        return "AOE"; // Default label for any other case
                }

            }
            charge.clear();
                return ai != null ? (String) pm.getApplicationLabel(ai) : packageName;


        } else {
            // Without the fallback, an unknown package shows "AOE" instead of its package name.
            return (String) (ai != null ? pm.getApplicationLabel(ai) : "AOE");
        }
    }
    /**
     * Reads every global setting into the fields and converts stored dp values to pixels with the
     * current density. It runs at the end of initialize, so a change of density or rotation only
     * takes effect after reinitializing.
     */
    public void loadPreferences(Context context) {
        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(context.getApplicationContext());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        setMinimumWidth(screenWidth);
        setMinimumHeight(screenHeight);
        // Read here and again in applySettings, so changes to the stored list apply on the next
        // show.
        customUsers = prefs.getString("customUsers_string", "dumy09,").split(",");
        // The trial length. It is compared with usageCount, which restarts at 0 on every
        // initialize.
        trialCount = prefs.getInt("recevied_trial", 10);
        usageCount = 0;
        defaultTime = prefs.getInt("default_time", 8);
        defaultTimeOn = prefs.getInt("default_time_on", defaultTime);
        // Seconds converted to milliseconds. The default of 8 gives 8000.
        lightingTime = prefs.getInt("reminderLightingTime", 8) * 1000;
        // Minutes converted to milliseconds. The default of 1 gives 60000.
        chargeTime = prefs.getInt("runChargeFullTime", 1) * 60000;
        reminderSound = prefs.getBoolean("isReminderSound", false);
        ringModeDefault = prefs.getBoolean("reminder_follow_ringmode", false);
        defaultSoundPath = prefs.getString("reminder_soundPath", "0");
        // The corner radius in dp. -1 selects separate top and bottom radii, which are always read
        // from the "st_" keys whatever the prefix.
        int radius = prefs.getInt(prefix + "radius", 32);
        if (radius == -1) {
            // Separate radii for the top and bottom corners
            int topRadiusDp = prefs.getInt("st_top_radius", 32);
            int bottomRadiusDp = prefs.getInt("st_bot_radius", 32);
            topRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topRadiusDp, dm);
            bottomRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomRadiusDp, dm);
        } else {
            float radiusDp = radius;
            topRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, dm);
            bottomRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, dm);
        }
        type = prefs.getString(prefix + "type", "follow");
        if (!onLockForPreview) {
            type = prefs.getString("st_on_type", type);
        }
        lightingEffect = prefs.getInt(prefix + "lightingEffect", 0);
        sides = prefs.getInt(prefix + "sidesOnlyy", 0);
        if (!onLockForPreview) {
            sides = prefs.getInt("st_on_sidesOnlyy", sides == 6 ? 0 : sides);
        }
        // Types that swing back and forth (flicker, celebrate, glare, pulse) default to REVERSE;
        // the others restart each cycle. A stored lightingRepeatMode overrides this default.
        int defaultRepeatMode = !type.equals("flicker") && !type.equals("celebrate") && !type.equals("glare")
                && !type.equals("pulse") ? ValueAnimator.RESTART : ValueAnimator.REVERSE;
        notchType = prefs.getString(prefix + "notchType", "others");
        // Only the value 2f changes the gradients; the default of 1.6f keeps the gaps.
        notchSpace = prefs.getFloat(prefix + "space", 1.6f);
        notchPosition = prefs.getInt(prefix + "notch_position", 1);
        // The speed setting in seconds per cycle. The default of 3 gives 3000 ms.
        duration = prefs.getInt(prefix + "speed", 3) * 1000;
        repeatMode = prefs.getInt(prefix + "lightingRepeatMode", defaultRepeatMode);
        hasNotch = prefs.getBoolean(prefix + "isnotch", true);
        notchWidth = prefs.getInt(prefix + "notchwidth", 150);
        notchHeight = prefs.getInt(prefix + "notchhight", 75);
        notchTop = prefs.getInt(prefix + "notchTop", 0);
        notchLeft = prefs.getInt(prefix + "notchLeft", 0);
        notchRadius = prefs.getInt(prefix + "notchRadius", (int) topRadius);
        // The default is 4 dp in pixels, for example 11 px at a density of 2.75. halfThickness
        // follows from whatever is stored.
        thickness = prefs.getInt(prefix + "thickness", dpToPx(4, context));
        halfThickness = thickness / 2;
        // Stored dp values take precedence over the legacy pixel values
        notchWidth = dpToPx(prefs.getFloat(prefix + "notchwidth_dp", pxToDp(notchWidth)), context);
        // Each legacy pixel value, converted to dp, is only the default for the dp key. For
        // example, at a density of 2.0, 75 px becomes 37.5 dp and returns as 75 px when no dp
        // value is stored.
        notchHeight = dpToPx(prefs.getFloat(prefix + "notchhight_dp", pxToDp(notchHeight)), context);
        notchTop = dpToPx(prefs.getFloat(prefix + "notchTop_dp", pxToDp(notchTop)), context);
        // The dp value is kept in notchLeftDp so that applyLayout can convert it again.
        notchLeftDp = prefs.getFloat(prefix + "notchLeft_dp", pxToDp(notchLeft));
        notchLeft = dpToPx(notchLeftDp, context);
        notchRadius = dpToPx(prefs.getFloat(prefix + "notchRadius_dp", pxToDp(notchRadius)), context);
        lightingMode = prefs.getInt(prefix + "lightingMode", 0);
        color1 = prefs.getString(prefix + "color1", "#42a5f5");
        // An unparsable stored colour falls back to the built-in default. The Color.parseColor
        // calls in applyLayout then cannot fail on the global colours.
        try {
            Color.parseColor(color1);
        } catch (IllegalArgumentException e) {
            color1 = "#42a5f5";
        }
        color2 = prefs.getString(prefix + "color2", "#00BCD4");
        try {
            Color.parseColor(color2);
        } catch (IllegalArgumentException e) {
            color2 = "#00BCD4";
        }
        color3 = prefs.getString(prefix + "color3", "#00ff24");
        try {
            Color.parseColor(color3);
        } catch (IllegalArgumentException e) {
            color3 = "#00ff24";
        }
        colorMode = prefs.getInt(prefix + "colornum", 1);
        // Forced off in the four preview contexts.
        wavesOnly = prefs.getBoolean(prefix + "wavesonly", false) && !onLockForPreview;
        chargeFullEnabled = prefs.getBoolean("runChargeFull", true);
        lepType = prefs.getInt(prefix + "lep_type", 0);
        if (!onLockForPreview) {
            lepType = prefs.getInt("st_on_lep_type", lepType);
        }
        lepSize = prefs.getInt(prefix + "lepSize", 15);
        // The same pixel-then-dp layering as the notch values. The LED size, top and left all
        // finish in pixels.
        lepSize = dpToPx(prefs.getFloat(prefix + "lepSize_dp", pxToDp(lepSize)), context);
        lepTop = prefs.getInt(prefix + "lepTop", 15);
        // By default the LED spot and the text start a fifth of the usable display width from the
        // left.
        lepLeft = prefs.getInt(prefix + "lepLeft", dm.widthPixels / 5);
        lepTop = dpToPx(prefs.getFloat(prefix + "lepTop_dp", pxToDp(lepTop)), context);
        lepLeft = dpToPx(prefs.getFloat(prefix + "lepLeft_dp", pxToDp(lepLeft)), context);
        showAppName = prefs.getBoolean(prefix + "sidesOnlyAppName", false);
        textSize = prefs.getInt(prefix + "textSize", 14);
        textSize = dpToPx(prefs.getFloat(prefix + "textSize_dp", pxToDp(textSize)), context);
        textTop = prefs.getInt(prefix + "textTop", 15);
        textLeft = prefs.getInt(prefix + "textLeft", dm.widthPixels / 5);
        textTop = dpToPx(prefs.getFloat(prefix + "textTop_dp", pxToDp(textTop)), context);
        textLeft = dpToPx(prefs.getFloat(prefix + "textLeft_dp", pxToDp(textLeft)), context);
        // Moves the baseline down by the doubled text size used in applyLayout, so the configured
        // top is the top of the text rather than its baseline.
        textTop += textSize * 2;
        // Premium status is read on every load. canPee is read from its own key only for
        // non-premium users.
        isPremium = prefs.getBoolean("p", false);
        if (!isPremium) {
            canPee = prefs.getBoolean("userCanPee", true);
        }
        try {
            // After a sound completes, the player is reset, released and dropped.
            mediaPlayer.setOnCompletionListener(mp -> {
                isSoundPlaying = false;
                mp.reset();
                mp.release();
                mediaPlayer = null;
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                isSoundPlaying = true;
                mp.start();
            });
        } catch (Exception e) {
        }
    }

    /**
     * The int is formatted as unsigned hex. Opaque colours therefore keep their alpha: Color.RED
     * becomes "#FFFF0000", which Color.parseColor reads back as the same colour.
     */
    public final String toHexColor(int color) {
        return String.format("#%06X", color); // Convert integer color to hex string
    }
}
