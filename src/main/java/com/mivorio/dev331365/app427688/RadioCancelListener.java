/*
 * Dialog cancel handler that clears the radio screen's showingTrackInfo flag, so a cancelled info
 * dialog counts as closed.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener {
	final Radio84086 radio;
	
	RadioCancelListener(Radio84086 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
