/*
 * Parcelable creator for Playlist: it rebuilds one through its Parcel constructor and allocates
 * typed Playlist arrays.
 */
package com.mivorio.dev331365.app427688;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new Playlist(paramParcel, (byte)0);
  }

  public final Object[] newArray(int paramInt)
  {
    return new Playlist[paramInt];
  }
}
