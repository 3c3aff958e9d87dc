package com.mivorio.dev331365.app427688;

/**
 * Told of each scale step of a MultiTouchDetector gesture; returns whether it took the step.
 */
interface OnScaleListener {
    boolean onScale(MultiTouchDetector detector);
}
