/*
 * Implements pinch zoom with the platform ScaleGestureDetector, which reaches this handler's
 * listener through ScaleListenerAdapter.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class ScaleGestureHandler extends TouchHandler {
	public ScaleGestureHandler(Context context) {
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleListenerAdapter(this));
	}
	
	@Override
	public final boolean isScaling() {
		return this.scaleDetector.isInProgress();
	}
	
	private ScaleGestureDetector scaleDetector;
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector, and its result is returned unchanged.
		return scaleDetector.onTouchEvent(event);
	}
}
