/*
 * When the loading dialog is cancelled, stops the running track-info task, forgets the pending
 * item and the task, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class RadioTaskCancelListener implements DialogInterface.OnCancelListener {
	final Radio84086 radio;
	
	RadioTaskCancelListener(Radio84086 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
