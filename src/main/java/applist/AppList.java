package applist;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/** The list of apps the system lets run free of battery optimization (doze). */
public class AppList {

    /** Whether pkg is on that list; before Android 6.0 there is no doze, so every app is. */
    public static boolean contains(Context context, String pkg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(pkg);
    }
}
