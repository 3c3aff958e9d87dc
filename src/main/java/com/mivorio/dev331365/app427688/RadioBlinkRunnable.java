package com.mivorio.dev331365.app427688;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
	final Radio84088 radio;
	
	RadioBlinkRunnable(Radio84088 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		// Each run flips mT_CurrentTextObj: shown when the flag is true, hidden otherwise, and then
		// the flag is inverted. Without the view it does nothing.
		boolean blink = false;
		if(radio.mT_CurrentTextObj!=null) {
			if(radio.mediaStateFlag) {
				radio.mT_CurrentTextObj.setVisibility(View.VISIBLE);
			} else {
				radio.mT_CurrentTextObj.setVisibility(View.INVISIBLE);
			}
			if(!radio.mediaStateFlag) {
				blink = true;
			}
			radio.mediaStateFlag = blink;
		}
	}
}
