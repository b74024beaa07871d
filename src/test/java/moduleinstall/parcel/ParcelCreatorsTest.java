/*
 * These tests feed hand-built SafeParcel parcels to the module-install Creator classes and check
 * the Play services response objects they produce. parcel() wraps the fields each test writes in
 * an object header, adds an extra field, closes the header and rewinds. Each test then checks that
 * the written fields come through and that the fields not written read as their defaults.
 */
package moduleinstall.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** Each parcel holds an unknown id (9), which is skipped, and lacks a field, which keeps its default. */
@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest {

    private static Parcel parcel(Consumer<Parcel> fields) {
        Parcel parcel = Parcel.obtain();
        // The header's length is backfilled by finishObjectHeader, and readers use it to know
        // where the object ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        fields.accept(parcel);
        SafeParcelWriter.writeInt(parcel, 9, 77);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // The parcel is rewound so that createFromParcel starts reading at the header.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void availabilityAndInstallResponses() {
        // Only field 2 is written, with value 3; the asserts read status 3 and an availability of
        // false.
        ModuleAvailabilityResponse availability = (ModuleAvailabilityResponse) new ModuleAvailabilityResponseCreator()
                .createFromParcel(parcel(p -> SafeParcelWriter.writeInt(p, 2, 3)));
        assertFalse(availability.areModulesAvailable());
        assertEquals(3, availability.getAvailabilityStatus());

        ModuleInstallResponse install = (ModuleInstallResponse) new ModuleInstallResponseCreator()
                .createFromParcel(parcel(p -> SafeParcelWriter.writeBoolean(p, 2, true)));
        // Only field 2, the boolean, is written, so the session id reads 0.
        assertEquals(0, install.getSessionId());
        assertTrue(install.areModulesAlreadyInstalled());
    }

    @Test
    public void intentResponse() {
        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE);
        ModuleInstallIntentResponse response = (ModuleInstallIntentResponse) new ModuleInstallIntentResponseCreator()
                .createFromParcel(parcel(p -> SafeParcelWriter.writeParcelable(p, 1, intent, 0, false)));
        assertEquals(intent, response.getPendingIntent());

        ModuleInstallIntentResponse empty = (ModuleInstallIntentResponse) new ModuleInstallIntentResponseCreator()
                .createFromParcel(parcel(p -> { }));
        assertNull(empty.getPendingIntent());
    }

    @Test
    public void statusUpdate() {
        ModuleInstallStatusUpdateCreator creator = new ModuleInstallStatusUpdateCreator();
        ModuleInstallStatusUpdate update = (ModuleInstallStatusUpdate) creator.createFromParcel(parcel(p -> {
            // Fields 1, 2 and 5 hold the session id, the install state and the error code; fields
            // 3 and 4 are written as Long objects and become the downloaded bytes and the total in
            // getProgressInfo().
            SafeParcelWriter.writeInt(p, 1, 5);
            SafeParcelWriter.writeInt(p, 2, 2);
            SafeParcelWriter.writeLongObject(p, 3, 10L, false);
            SafeParcelWriter.writeLongObject(p, 4, 40L, false);
            SafeParcelWriter.writeInt(p, 5, 7);
        }));
        assertEquals(5, update.getSessionId());
        assertEquals(2, update.getInstallState());
        assertEquals(7, update.getErrorCode());
        assertEquals(10L, update.getProgressInfo().getBytesDownloaded());
        assertEquals(40L, update.getProgressInfo().getTotalBytesToDownload());

        // Without the total the update carries no progress.
        ModuleInstallStatusUpdate partial = (ModuleInstallStatusUpdate) creator.createFromParcel(parcel(p -> {
            SafeParcelWriter.writeInt(p, 1, 6);
            // Only the downloaded bytes are written here; field 4 is left out.
            SafeParcelWriter.writeLongObject(p, 3, 10L, false);
        }));
        assertEquals(6, partial.getSessionId());
        assertNull(partial.getProgressInfo());
    }
}
