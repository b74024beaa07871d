/*
 * Rebuilds a ModuleInstallResponse from a SafeParcel-encoded parcel, reading field 1 as the
 * session id and field 2 as the already-installed flag. Any other id is skipped, and the parcel
 * must then sit exactly at the object's end offset.
 */
package moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

/** A {@link android.os.Parcelable.Creator} that reads a {@link ModuleInstallResponse} from a parcel. */
public final class ModuleInstallResponseCreator
    implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Defaults stand when a field is missing, giving session 0 and false, and a repeated id keeps
    // its last value.
    int sessionId = 0;
    boolean alreadyInstalled = false;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 1) {
        if (fieldId != 2) {
          SafeParcelReader.skipUnknownField(parcel, header);
        } else {
          alreadyInstalled = SafeParcelReader.readBoolean(parcel, header);
        }
      } else {
        sessionId = SafeParcelReader.readInt(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ModuleInstallResponse(sessionId, alreadyInstalled);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ModuleInstallResponse[size];
  }
}
