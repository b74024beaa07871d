package applist;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

public class DisplayStateHelper {

    /**
     * True when the default display is off, or with countDoze also when it dozes (always-on
     * display). Without a display state it falls back to the power manager's interactive flag.
     */
    public static boolean isScreenOffOrDoze(Context context, boolean countDoze) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display != null) {
            int state = display.getState();
            if (state == Display.STATE_OFF) return true;
            return countDoze && (state == Display.STATE_DOZE || state == Display.STATE_DOZE_SUSPEND);
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && !powerManager.isInteractive();
    }
}
