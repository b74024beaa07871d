package applist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** Opens the system screens that put a package on or off the battery-optimization list. */
public class PackageHelper {

    /**
     * optimize true opens the list of battery optimizations, where the user can put pkg back
     * under them; false asks the system to let pkg run free of them.
     */
    public static void open(Context context, String pkg, boolean optimize) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent;
        if (optimize) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + pkg));
        }
        context.startActivity(intent);
    }
}
