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
     * Acts only while chooser.isShowingPopup() is true. The popup from getListPopupWindow() is
     * dismissed once the chooser is no longer shown; otherwise it is shown and chooser.provider, if
     * set, is notified.
     */
    @Override
    public final void onGlobalLayout() {
        if (chooser.isShowingPopup()) {
            if (!chooser.isShown()) {
                chooser.getListPopupWindow().dismiss();
            } else {
                chooser.getListPopupWindow().show();
                if (chooser.provider != null) {
                    chooser.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
