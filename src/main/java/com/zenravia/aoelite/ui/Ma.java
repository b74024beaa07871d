package com.zenravia.aoelite.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenravia.aoelite.R;
import com.zenravia.aoelite.app.App;
import com.zenravia.aoelite.ui.overlay.Eo2;

import applist.PrefsHelper;

/**
 * Shows the edge lighting full screen, also over the lock screen. The main screen starts it for
 * its preview (pkg "null"), the settings screen with "quickPreview" for the settings being edited
 * (the "st_" keys), and Nlil for a notification's package and title. Eo2 schedules no removal
 * inside this activity, so it closes itself when the lighting time is up, when it is left with
 * "kill", and on Nlil's close broadcasts. The app settings' close gestures, power button and
 * fingerprint icon apply here; a close by the user is a read lighting, with no reminder.
 */
public class Ma extends Activity {
    public Eo2 overlay;
    public String pkg;
    public boolean fromService, kill, slideToClose, doubleTapToClose, longTapToClose, powerButton;
    public ImageView fingerprintIcon;
    public GestureDetector gestures;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable close = () -> {
        // The lighting ended unread: Nlil snoozes the reminder and lights it again after the
        // reminder time.
        if (fromService) sendBroadcast(new Intent("com.zenravia.aoelite.SET_REMINDER").setPackage(getPackageName())
                .putExtra("remindAfter", PrefsHelper.getPrefs(this).getInt("reminderTime", 15) * 1000));
        finish();
    };

    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // CLOSE_APP_TAG and a removed notification close only the screen of their package.
            if ("com.zenravia.aoelite.CLOSE_APP".equals(action) || "com.zenravia.aoelite.HIDE".equals(action)
                    || pkg.equals(intent.getStringExtra("pack"))
                    || (powerButton && Intent.ACTION_SCREEN_OFF.equals(action))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        overlay = new Eo2(this, getIntent().hasExtra("quickPreview"));
        setContentView(overlay);
        fingerprintIcon = new ImageView(this);
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
        addContentView(fingerprintIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return closeIf(slideToClose);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return closeIf(doubleTapToClose);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                closeIf(longTapToClose);
            }
        });
        show(getIntent());

        IntentFilter filter = new IntentFilter("com.zenravia.aoelite.CLOSE_APP");
        filter.addAction("com.zenravia.aoelite.CLOSE_APP_TAG");
        filter.addAction("com.zenravia.aoelite.HIDE");
        filter.addAction("com.zenravia.aoelite.NOTIFICATION_LISTENER_REMOVED");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    /** Nlil brings a running screen to the front with the next notification's intent. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handler.removeCallbacks(close);
        overlay.releaseResources();
        show(intent);
    }

    public void show(Intent intent) {
        pkg = intent.getStringExtra("pkg");
        if (pkg == null) pkg = "null";
        fromService = intent.hasExtra("fromService");
        kill = intent.hasExtra("kill");
        // A launch from a reminder lights with the reminder's time and sound.
        overlay.show(this, pkg, intent.getStringExtra("title"), intent.hasExtra("reminder"));
        if (overlay.delayMillis != 0) {
            handler.postDelayed(close, overlay.delayMillis);
        }
        // The app settings as the settings screen stores them; a quick preview reads their "st_" copies.
        PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(this);
        slideToClose = prefs.getBoolean(overlay.prefix + "slidetoclose", true);
        doubleTapToClose = prefs.getBoolean(overlay.prefix + "doubletoclose", true);
        longTapToClose = prefs.getBoolean(overlay.prefix + "longtaptoclose", true);
        powerButton = prefs.getBoolean(overlay.prefix + "powerBotton", true);
        fingerprintIcon.setVisibility(prefs.getBoolean(overlay.prefix + "fingerprinticon", false) ? View.VISIBLE : View.GONE);
        if (prefs.getBoolean(overlay.prefix + "fingericondark", false)) fingerprintIcon.setColorFilter(Color.DKGRAY);
        else fingerprintIcon.clearColorFilter();
        // fingerBottom is in dp.
        ((FrameLayout.LayoutParams) fingerprintIcon.getLayoutParams()).bottomMargin = overlay.dpToPx(prefs.getInt(overlay.prefix + "fingerBottom", 6), this);
        fingerprintIcon.requestLayout();
    }

    /** A swipe, double tap or long tap on the lighting closes it when its setting is on. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /** The user closed the lighting, so it was read: no reminder follows. */
    public boolean closeIf(boolean enabled) {
        if (enabled) {
            handler.removeCallbacks(close);
            finish();
        }
        return enabled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.activate();
        // Tells Nlil that its screen is up, so it hides its own overlay and may send CLOSE_APP.
        if (fromService) sendBroadcast(new Intent("com.zenravia.aoelite.APP_STARTED").setPackage(getPackageName()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.deactivate();
        if (fromService) sendBroadcast(new Intent("com.zenravia.aoelite.APP_PAUSED").setPackage(getPackageName()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (kill) finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(close);
        unregisterReceiver(closeReceiver);
        overlay.releaseResources();
        super.onDestroy();
    }
}
