package com.mivorio.dev331365.app427688;

/**
 * An OnScaleListener that takes no step; subclasses act on the ones they want.
 */
class GestureListener implements OnScaleListener {
    @Override
    public boolean onScale(MultiTouchDetector detector) {
        return false;
    }
}
