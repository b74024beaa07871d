package applist;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppStatus {

    /** Whether the package pkg is installed on the device. */
    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
