/*
 * Scrolls the track-info view to trackInfoScrollY, read when the runnable runs rather than when it
 * is built.
 */
package com.mivorio.dev331365.app427688;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
	final Radio84086 radio;
	final ScrollView view;
	
	RadioScrollRunnable(Radio84086 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
