/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; the
 * track-info fields stay unchanged.
 */
package com.mivorio.dev331365.app427688;

import android.widget.Toast;

final class RadioUnableToGetInfoRunnable implements Runnable {
	final Radio84086 radio;
	
	RadioUnableToGetInfoRunnable(Radio84086 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
