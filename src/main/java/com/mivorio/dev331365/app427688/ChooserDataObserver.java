package com.mivorio.dev331365.app427688;

import android.database.DataSetObserver;

/**
 * Observes the data set and notifies the chooser's
 * 
 * adapter accordingly.
 */
final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooser;

    ChooserDataObserver(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    /**
     * Passes both data-set notifications on to chooser.b after the base class handles them.
     */
    @Override
    public final void onChanged() {
        super.onChanged();
        chooser.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        chooser.b.notifyDataSetInvalidated();
    }
}
