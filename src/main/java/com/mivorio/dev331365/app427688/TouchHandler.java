package com.mivorio.dev331365.app427688;

import android.view.MotionEvent;

/**
 * TouchHandler
 * 
 * Base class for all touch gesture handlers
 */
public abstract class TouchHandler {
	/**
	 * Process touch gesture callbacks
	 */
	ScaleCallback listener;
	
	/**
	 * Subclasses pass scale steps to listener, which must be set before a gesture arrives. This
	 * returns true while one is in progress.
	 */
	public abstract boolean isScaling();
	
	/**
	 * Receives touch event messages
	 * 
	 * @param event
	 *           The event object to be processed
	 * 
	 * @return boolean true if the event was handled 
	 */
	public abstract boolean onTouchEvent(MotionEvent event);
}
