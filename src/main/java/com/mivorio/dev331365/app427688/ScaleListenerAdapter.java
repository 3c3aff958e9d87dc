/*
 * Adapts platform scale callbacks to the owner's ScaleCallback, passing the scale factor and focus
 * point.
 */
package com.mivorio.dev331365.app427688;

import android.view.ScaleGestureDetector;

final class ScaleListenerAdapter extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ScaleGestureHandler owner;
	
	ScaleListenerAdapter(ScaleGestureHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onScale( ScaleGestureDetector det )
	{
		// listener must be set on the owner before a gesture, or the call below throws.
		ScaleCallback callback = owner.listener;
		det.getCurrentSpan();
		det.getPreviousSpan();
		return callback.onScale( det.getScaleFactor(), det.getFocusX(), det.getFocusY() );
	}
}
