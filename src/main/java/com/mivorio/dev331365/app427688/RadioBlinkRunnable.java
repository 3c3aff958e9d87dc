package com.mivorio.dev331365.app427688;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
	final Radio84088 radio;
	
	RadioBlinkRunnable(Radio84088 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		// Each run flips timeCurrentText: shown when the flag is true, hidden otherwise, and then
		// the flag is inverted. Without the view it does nothing.
		boolean blink = false;
		if(radio.timeCurrentText!=null) {
			if(radio.mediaStateFlag) {
				radio.timeCurrentText.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentText.setVisibility(View.INVISIBLE);
			}
			if(!radio.mediaStateFlag) {
				blink = true;
			}
			radio.mediaStateFlag = blink;
		}
	}
}
