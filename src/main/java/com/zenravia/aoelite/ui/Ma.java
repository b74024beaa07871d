package com.zenravia.aoelite.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.zenravia.aoelite.app.App;
import com.zenravia.aoelite.ui.overlay.Eo2;

import applist.PrefsHelper;

/**
 * Shows the edge lighting full screen, also over the lock screen. The main screen starts it for
 * its preview (pkg "null"), the settings screen with "quickPreview" for the settings being edited
 * (the "st_" keys), and Nlil for a notification's package and title. Eo2 schedules no removal
 * inside this activity, so it closes itself when the lighting time is up, when it is left with
 * "kill", and on Nlil's close broadcasts.
 */
public class Ma extends Activity {
    public Eo2 overlay;
    public String pkg;
    public boolean fromService, kill;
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
                    || pkg.equals(intent.getStringExtra("pack"))) {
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
        show(getIntent());

        IntentFilter filter = new IntentFilter("com.zenravia.aoelite.CLOSE_APP");
        filter.addAction("com.zenravia.aoelite.CLOSE_APP_TAG");
        filter.addAction("com.zenravia.aoelite.HIDE");
        filter.addAction("com.zenravia.aoelite.NOTIFICATION_LISTENER_REMOVED");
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
