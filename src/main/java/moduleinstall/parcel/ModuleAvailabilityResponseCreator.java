/*
 * Rebuilds a ModuleAvailabilityResponse from a SafeParcel-encoded parcel. createFromParcel walks
 * the field headers up to the end offset taken from the object header, keeps ids 1 and 2 and skips
 * the rest, and newArray supplies typed arrays for the Parcelable.Creator contract.
 */
package moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

/** A {@link android.os.Parcelable.Creator} that reads a {@link ModuleAvailabilityResponse} from a parcel. */
public final class ModuleAvailabilityResponseCreator
    implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // end is the parcel position where this object's fields stop, and the loop reads headers until
    // dataPosition reaches it.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Fields absent from the parcel keep these defaults, so an object with no fields yields false
    // and status 0.
    boolean available = false;
    int availabilityStatus = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 1) {
        if (fieldId != 2) {
          SafeParcelReader.skipUnknownField(parcel, header);
        } else {
          availabilityStatus = SafeParcelReader.readInt(parcel, header);
        }
      } else {
        available = SafeParcelReader.readBoolean(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ModuleAvailabilityResponse(available, availabilityStatus);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ModuleAvailabilityResponse[size];
  }
}
