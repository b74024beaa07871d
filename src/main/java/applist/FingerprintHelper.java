package applist;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/** The fingerprint sensor: whether the device has one, and a signal that ends a listen on it. */
public class FingerprintHelper {
    private final FingerprintManagerCompat manager;
    private final CancellationSignal signal = new CancellationSignal();

    public FingerprintHelper(Context context) {
        manager = FingerprintManagerCompat.from(context);
    }

    public boolean isAvailable(Context context) {
        return manager.isHardwareDetected();
    }

    public void stop() {
        signal.cancel();
    }
}
