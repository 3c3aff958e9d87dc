/*
 * Detects pinch zoom by reading and writing the gesture state of a MultiTouchDetector directly. A
 * gesture starts when a second pointer goes down. If either pointer lies within edgeSlop of a
 * screen edge, the gesture is marked sloppy and starts only once both pointers are clear. While in
 * progress, each move asks MultiTouchListener, which passes a scale factor and focus to the
 * ScaleCallback.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

/**
 *  MultiTouchHandler
 *  
 *  Pinch zoom implementation for handling multi-touch events
 */
final class MultiTouchHandler extends TouchHandler {
	
	public MultiTouchHandler(Context context) {
		new GestureListener();
		// The listener keeps this handler so its onScale can reach the ScaleCallback held in
		// listener.
		final GestureListener listener = new MultiTouchListener(this);
		
		this.detector = new MultiTouchDetector(context,listener);
	}
	
	@Override
	public final boolean isScaling() {
		// True from the moment both pointers are clear of the edges until a cancel or pointer up
		// resets the detector.
		return this.detector.inProgress;
	}
	
	/*
	 * Multi-touch detector state
	 */
	private MultiTouchDetector detector;
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int pointerIndex = 0;
		MultiTouchDetector detector = this.detector;
		int action = event.getAction();
		if (!detector.inProgress) {
			// Not a gesture start, which needs a second pointer going down with at least two
			// pointers; this branch only follows up a sloppy gesture.
			if (action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_2_DOWN || event.getPointerCount() < 2) {
				if (action == MotionEvent.ACTION_MOVE && detector.sloppyGesture) {
					float edgeSlop = detector.edgeSlop;
					float rightSlopEdge = detector.rightSlopEdge;
					float bottomSlopEdge = detector.bottomSlopEdge;
					float x0 = event.getRawX();
					float y0 = event.getRawY();
					float x1 = MultiTouchDetector.getSecondPointerRawX(event);
					float y1 = MultiTouchDetector.getSecondPointerRawY(event);
					// a pointer is sloppy when it lies within the screen edge slop
					boolean firstSloppy = x0 < edgeSlop || y0 < edgeSlop || x0 > rightSlopEdge || y0 > bottomSlopEdge;
					boolean secondSloppy = x1 < edgeSlop || y1 < edgeSlop || x1 > rightSlopEdge || y1 > bottomSlopEdge;
					// The focus goes to the pointer that is clear of the edges, or to -1, -1 when
					// neither is.
					if (firstSloppy && secondSloppy) {
						detector.focusX = -1.0F;
						detector.focusY = -1.0F;
					} else if (firstSloppy) {
						detector.focusX = event.getX(1);
						detector.focusY = event.getY(1);
					} else if (secondSloppy) {
						detector.focusX = event.getX(0);
						detector.focusY = event.getY(0);
					} else {
						detector.sloppyGesture = false;
						OnScaleListener scaleListener = detector.listener;
						detector.inProgress = true;
					}
				} else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP) && detector.sloppyGesture) {
					// The pointer index bits name the lifted pointer; when it is pointer 0 the
					// focus moves to pointer 1, otherwise to pointer 0.
					if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
						pointerIndex = 1;
					}
					detector.focusX = event.getX(pointerIndex);
					detector.focusY = event.getY(pointerIndex);
				}
			} else {
				// Edge limits come from the current display size, e.g. width 1080 with edgeSlop 20
				// puts rightSlopEdge at 1060.
				DisplayMetrics displayMetrics = detector.context.getResources().getDisplayMetrics();
				detector.rightSlopEdge = displayMetrics.widthPixels - detector.edgeSlop;
				detector.bottomSlopEdge = displayMetrics.heightPixels - detector.edgeSlop;
				detector.reset();
				detector.previousEvent = MotionEvent.obtain(event);
				detector.timeDelta = 0L;
				detector.updateState(event);
				float edgeSlop = detector.edgeSlop;
				float rightSlopEdge = detector.rightSlopEdge;
				float bottomSlopEdge = detector.bottomSlopEdge;
				float x0 = event.getRawX();
				float y0 = event.getRawY();
				float x1 = MultiTouchDetector.getSecondPointerRawX(event);
				float y1 = MultiTouchDetector.getSecondPointerRawY(event);
				boolean firstSloppy = x0 < edgeSlop || y0 < edgeSlop || x0 > rightSlopEdge || y0 > bottomSlopEdge;
				boolean secondSloppy = x1 < edgeSlop || y1 < edgeSlop || x1 > rightSlopEdge || y1 > bottomSlopEdge;
				if (firstSloppy && secondSloppy) {
					detector.focusX = -1.0F;
					detector.focusY = -1.0F;
					detector.sloppyGesture = true;
				} else if (firstSloppy) {
					detector.focusX = event.getX(1);
					detector.focusY = event.getY(1);
					detector.sloppyGesture = true;
				} else if (secondSloppy) {
					detector.focusX = event.getX(0);
					detector.focusY = event.getY(0);
					detector.sloppyGesture = true;
				} else {
					OnScaleListener scaleListener = detector.listener;
					detector.inProgress = true;
				}
			}
		} else {
			switch (action) {
				case MotionEvent.ACTION_MOVE:
					detector.updateState(event);
					// A step reaches the listener only while the pressure ratio stays above 0.67;
					// e.g. 0.5 after 0.9 gives 0.56 and is skipped. The stored previous event
					// advances only when the listener accepts the step.
					if (detector.currentPressure / detector.previousPressure > 0.67F && detector.listener.onScale(detector)) {
						detector.previousEvent.recycle();
						detector.previousEvent = MotionEvent.obtain(event);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (!detector.sloppyGesture) {
						OnScaleListener scaleListener = detector.listener;
					}
					detector.reset();
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
					detector.updateState(event);
					if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
						pointerIndex = 1;
					}
					detector.focusX = event.getX(pointerIndex);
					detector.focusY = event.getY(pointerIndex);
					if (!detector.sloppyGesture) {
						OnScaleListener scaleListener = detector.listener;
					}
					detector.reset();
					break;
				default:
					break;
			}
		}
		// Every event is reported as handled.
		return true;
	}
}
