/*
 * Dialog button handler that clears showingTrackInfo on any button press, whichever button the
 * which argument names.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class RadioClickListenerAlt implements DialogInterface.OnClickListener {
	final Radio84088 radio;
	
	RadioClickListenerAlt(Radio84088 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
