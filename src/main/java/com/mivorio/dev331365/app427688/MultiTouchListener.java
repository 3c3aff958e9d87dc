package com.mivorio.dev331365.app427688;

/**
 *  MultiTouchListener
 *  
 *  Forwards scale gestures of the multi-touch detector to the handler's callback
 */
final class MultiTouchListener extends GestureListener {
	final MultiTouchHandler owner;
	
	MultiTouchListener(MultiTouchHandler owner) {
		this.owner = owner;
	}

	/**
	 * A scaleFactor of -1 marks it as not yet computed. The first call fills it from current over
	 * previous span, e.g. 150 / 100 = 1.5.
	 */
	@Override
	public final boolean onScale(MultiTouchDetector det) {
		ScaleCallback callback = owner.listener;
		det.getCurrentSpan();
		det.getPreviousSpan();
		// the scale factor is computed lazily from the spans
		if (det.scaleFactor == -1.0F) {
			det.scaleFactor = det.getCurrentSpan() / det.getPreviousSpan();
		}
		return callback.onScale(det.scaleFactor, det.focusX, det.focusY);
	}

}
