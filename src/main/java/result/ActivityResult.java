/*
 * A parcelable pair of an activity result code and an optional Intent. The parcel holds the code,
 * then a 0 or 1 flag, then the Intent only when the flag is 1. The Parcel constructor reads the
 * fields in that same order.
 */
package result;

import parcels.ParcelableCreator;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {
    public static final Parcelable.Creator<ActivityResult> CREATOR = new ParcelableCreator(6);
    public final Intent data;
    public final int resultCode;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public ActivityResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        this.data = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ActivityResult{resultCode=");
        int code = this.resultCode;
        // Maps -1 to RESULT_OK and 0 to RESULT_CANCELED, the Activity constants, and prints any
        // other code as its number, so 5 becomes "5".
        String name = code != -1 ? code != 0 ? String.valueOf(code) : "RESULT_CANCELED" : "RESULT_OK";
        sb.append(name);
        sb.append(", data=");
        sb.append(this.data);
        sb.append('}');
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeInt(this.data == null ? 0 : 1);
        Intent intent = this.data;
        if (intent != null) {
            intent.writeToParcel(dest, flags);
        }
    }
}
