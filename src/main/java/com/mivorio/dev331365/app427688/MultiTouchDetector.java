package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * State of a two-finger scale gesture for MultiTouchHandler: the spans between the fingers in
 * the previous and the current event, their focus, pressures and the edge zone where a gesture
 * starts "sloppy".
 */
final class MultiTouchDetector {
    final Context context;
    final OnScaleListener listener;
    boolean inProgress;
    boolean sloppyGesture;
    final float edgeSlop;
    float rightSlopEdge;
    float bottomSlopEdge;
    float focusX;
    float focusY;
    float currentPressure;
    float previousPressure;
    /** current span / previous span; -1 until the listener computes it. */
    float scaleFactor;
    MotionEvent previousEvent;
    long timeDelta;
    private float currentSpan;
    private float previousSpan;

    MultiTouchDetector(Context context, OnScaleListener listener) {
        this.context = context;
        this.listener = listener;
        this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /** Ends the gesture. */
    void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        inProgress = false;
        sloppyGesture = false;
    }

    /**
     * Measures the two pointers of event against the previous event.
     */
    void updateState(MotionEvent event) {
        MotionEvent previous = previousEvent;
        scaleFactor = -1.0f;
        previousSpan = span(previous);
        currentSpan = span(event);
        focusX = (event.getX(0) + event.getX(1)) / 2;
        focusY = (event.getY(0) + event.getY(1)) / 2;
        timeDelta = event.getEventTime() - previous.getEventTime();
        currentPressure = event.getPressure(0) + event.getPressure(1);
        previousPressure = previous.getPressure(0) + previous.getPressure(1);
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    float getCurrentSpan() {
        return currentSpan;
    }

    float getPreviousSpan() {
        return previousSpan;
    }

    /** The second pointer's x on the screen. */
    static float getSecondPointerRawX(MotionEvent event) {
        return event.getX(1) + event.getRawX() - event.getX(0);
    }

    /** The second pointer's y on the screen. */
    static float getSecondPointerRawY(MotionEvent event) {
        return event.getY(1) + event.getRawY() - event.getY(0);
    }
}
