package moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

/** A {@link android.os.Parcelable.Creator} that reads a {@link ModuleInstallStatusUpdate} from a parcel. */
public final class ModuleInstallStatusUpdateCreator
    implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Ids 1 to 5 map to sessionId, installState, downloadedBytes, totalBytes and errorCode in that
    // order. Any other id goes to skipUnknownField, and a repeated id keeps the last value.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // The byte counts are boxed and start null. An absent count therefore reaches the constructor
    // as null rather than 0, while the int fields default to 0.
    Long downloadedBytes = null;
    Long totalBytes = null;
    int sessionId = 0;
    int installState = 0;
    int errorCode = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 1) {
        if (fieldId != 2) {
          if (fieldId != 3) {
            if (fieldId != 4) {
              if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, header);
              } else {
                errorCode = SafeParcelReader.readInt(parcel, header);
              }
            } else {
              totalBytes = SafeParcelReader.readLongObject(parcel, header);
            }
          } else {
            downloadedBytes = SafeParcelReader.readLongObject(parcel, header);
          }
        } else {
          installState = SafeParcelReader.readInt(parcel, header);
        }
      } else {
        sessionId = SafeParcelReader.readInt(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ModuleInstallStatusUpdate(sessionId, installState, downloadedBytes, totalBytes, errorCode);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ModuleInstallStatusUpdate[size];
  }
}
