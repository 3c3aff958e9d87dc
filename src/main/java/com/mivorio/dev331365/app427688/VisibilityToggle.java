/*
 * Each run flips timeCurrentView between visible and invisible, using autoPlayDisabled as the
 * toggle state; nothing changes while the view is null.
 */
package com.mivorio.dev331365.app427688;

import android.view.View;

final class VisibilityToggle implements Runnable {
	final Radio84086 radio;
	VisibilityToggle(Radio84086 a) {
		radio = a;
	}
	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.autoPlayDisabled == true) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			radio.autoPlayDisabled = !radio.autoPlayDisabled;
		}
	}
}
