package com.mivorio.dev331365.app427688;

import android.view.ViewTreeObserver;

/**
 * Shows or dismisses the chooser popup when the layout changes.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooser;

    ChooserLayoutListener(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    /**
     * Acts only while chooser.c() is true. The popup from f() is dismissed once the chooser is no
     * longer shown; otherwise it is shown and chooser.a, if set, is notified.
     */
    @Override
    public final void onGlobalLayout() {
        if (chooser.c()) {
            if (!chooser.isShown()) {
                chooser.f().dismiss();
            } else {
                chooser.f().show();
                if (chooser.a != null) {
                    chooser.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
