/*
 * Rebuilds an AudioItem from a Parcel in the order writeToParcel wrote it: uri, title,
 * description, then the RadioType name.
 */
package com.mivorio.dev331365.app427688;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AudioItem back from a Parcel.
 */
final class AudioItemCreator implements Parcelable.Creator<AudioItem> {
    @Override
    public final AudioItem createFromParcel(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the write order; an unknown
        // type name makes valueOf throw.
        return new AudioItem(in.readString(), in.readString(), in.readString(), RadioType.valueOf(in.readString()));
    }

    @Override
    public final AudioItem[] newArray(int size) {
        return new AudioItem[size];
    }
}
