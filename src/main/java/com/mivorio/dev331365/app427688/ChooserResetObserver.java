package com.mivorio.dev331365.app427688;

import android.database.DataSetObserver;

/**
 * Observes the data set and updates
 * 
 * the chooser when it changes.
 */
final class ChooserResetObserver extends DataSetObserver {
    final ActivityChooserView chooser;

    ChooserResetObserver(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    /**
     * Every data change updates the chooser's appearance. Invalidation keeps
     * the base behaviour.
     */
    @Override
    public final void onChanged() {
        super.onChanged();
        chooser.updateAppearance();
    }
}
