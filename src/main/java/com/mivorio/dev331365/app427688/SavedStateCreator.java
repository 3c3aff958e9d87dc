package com.mivorio.dev331365.app427688;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a SlidingPanel's saved state back from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
