/*
 * Holds process-wide state for the app: on startup it creates a PreferenceStoreOpener in the
 * static field manager and opens it, ignoring any exception, and it closes it on terminate.
 */
package com.zenravia.aoelite.app;

import android.app.Application;

import prefs.store.PreferenceStoreOpener;

public class App extends Application {
    public static PreferenceStoreOpener manager;

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new PreferenceStoreOpener(this);
        try {
            manager.open(true);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onTerminate() {
        manager.close();
        super.onTerminate();
    }


    /**
     * A static flag that only activate and deactivate change and isActive reads; it is never set
     * during startup.
     */
    public static boolean active;

    public static void deactivate() {
        active = false;
    }

    public static void activate() {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
