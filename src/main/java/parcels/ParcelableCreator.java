/*
 * Parcelable.Creator selected by kind; kind 6, the only one used, rebuilds an ActivityResult.
 */
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

import result.ActivityResult;

public final class ParcelableCreator implements Parcelable.Creator<ActivityResult> {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.Creator
    public ActivityResult createFromParcel(Parcel parcel) {
        return new ActivityResult(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public ActivityResult[] newArray(int size) {
        return new ActivityResult[size];
    }
}
