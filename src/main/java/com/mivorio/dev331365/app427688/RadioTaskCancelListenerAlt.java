/*
 * When the loading dialog is cancelled, stops the running track-info task, forgets the pending
 * item and the task, and removes dialog 3. With no task it does nothing at all.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class RadioTaskCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Radio84088 radio;
	
	RadioTaskCancelListenerAlt(Radio84088 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(radio.trackInfoLoadTask != null) {
			radio.trackInfoLoadTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.trackInfoLoadTask = null;
			radio.removeDialog(3);
		}
	}
}
