/*
 * Turns the chooser view's model into rows of the share popup. The count and items come from the
 * model, and each row shows a target's icon and label loaded through the PackageManager.
 */
package com.mivorio.dev331365.app427688;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the share popup: the icon and label of each share target of the model.
 */
final class ChooserAdapter extends BaseAdapter {
    private final ActivityChooserView chooser;

    ChooserAdapter(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    @Override
    public final int getCount() {
        // Zero while the chooser has no model, so the list shows no rows; getItem expects a model
        // to be set.
        return chooser.model == null ? 0 : chooser.model.getActivityCount();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the model's entry at that position, which getView casts to ResolveInfo.
        return chooser.model.getActivity(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions serve as ids, so an id changes when the model's order changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses a recycled row when one is given; attachToRoot false leaves adding the row to the
        // list itself.
        if (row == null)
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
        PackageManager pm = parent.getContext().getPackageManager();
        ResolveInfo info = (ResolveInfo) getItem(position);
        ((ImageView) row.findViewById(R.id.abs__icon)).setImageDrawable(info.loadIcon(pm));
        ((TextView) row.findViewById(R.id.abs__title)).setText(info.loadLabel(pm));
        return row;
    }
}
