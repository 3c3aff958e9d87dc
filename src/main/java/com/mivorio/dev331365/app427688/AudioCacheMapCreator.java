/*
 * Rebuilds AudioCacheMap objects from a Parcel by passing the parcel to AudioCacheMap's Parcel
 * constructor, and makes typed arrays for Parcelable array reads.
 */
package com.mivorio.dev331365.app427688;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AudioCacheMap back from a Parcel.
 */
final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap> {
    @Override
    public final AudioCacheMap createFromParcel(Parcel in) {
        return new AudioCacheMap(in);
    }

    @Override
    public final AudioCacheMap[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
