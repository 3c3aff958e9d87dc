package com.mivorio.dev331365.app427688;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * writeToParcel writes the super state and then savedValue. The constructor reads them in that
 * same order, so both must change together.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {
	int savedValue;

	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

	/**
	 * Called to instantiate a SavedState from the parcel.
	 */
	private SlidingPanel$SavedState(Parcel parcel) {
		super(parcel);

		this.savedValue = parcel.readInt();
	}

	/**
	 * The byte argument only marks this constructor for callers in the package; its value is
	 * ignored.
	 */
	SlidingPanel$SavedState(Parcel parcel, byte b) {
		this(parcel);
	}


	/**
	 * Called to write to parcel.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeInt(savedValue);
	}

}
