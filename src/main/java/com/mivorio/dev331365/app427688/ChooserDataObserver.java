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
     * Passes both data-set notifications on to chooser.adapter after the base class handles them.
     */
    @Override
    public final void onChanged() {
        super.onChanged();
        chooser.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        chooser.adapter.notifyDataSetInvalidated();
    }
}
