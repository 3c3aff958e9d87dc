/*
 * A share widget made of two image buttons. One repeats the top-ranked target; the other opens a
 * popup list of all targets, served from the model through ChooserAdapter. The view observes the
 * model while attached or after setModel, and the observing flag keeps it from registering twice.
 * Model changes reach modelObserver, and adapter changes reach a ChooserResetObserver. Picks from
 * either button go through startTarget, which records the choice in the model and launches the
 * returned intent.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action view: a button for the most used target and one that opens the list of all
 * targets.
 */
final class ActivityChooserView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** The provider told when the popup shows. */
    ActionProvider provider;
    /** The popup's adapter. */
    final ChooserAdapter adapter;
    /**
     * Must be set via setModel before a click reaches startTarget.
     */
    ActivityChooserModel model;
    private IcsListPopupWindow popup;
    private final ImageView defaultButton;
    private final ImageView expandButton;
    private final ChooserDataObserver modelObserver;
    /** Whether modelObserver is registered with model. */
    private boolean observing;

    ActivityChooserView(Context context) {
        super(context);
        defaultButton = new ImageView(context);
        defaultButton.setOnClickListener(this);
        addView(defaultButton);
        expandButton = new ImageView(context);
        expandButton.setImageResource(R.drawable.abs__ic_menu_share_holo_dark);
        expandButton.setContentDescription(context.getString(R.string.share));
        expandButton.setOnClickListener(this);
        addView(expandButton);
        adapter = new ChooserAdapter(this);
        adapter.registerDataSetObserver(new ChooserResetObserver(this));
        modelObserver = new ChooserDataObserver(this);
    }

    void setModel(ActivityChooserModel model) {
        // The old model is unregistered first, so a replaced model stops calling this view.
        if (observing)
            this.model.unregisterObserver(modelObserver);
        this.model = model;
        model.registerObserver(modelObserver);
        observing = true;
        // Refreshing the adapter makes the rows and the button state follow the new model.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach; the flag prevents a second registration when setModel
        // already made one.
        if (model != null && !observing) {
            model.registerObserver(modelObserver);
            observing = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observing) {
            // Dropping the observer on detach stops a cached, shared model from referencing a view
            // that has left the window.
            model.unregisterObserver(modelObserver);
            observing = false;
        }
    }

    /** Whether the popup is showing. */
    boolean isShowingPopup() {
        return popup != null && popup.isShowing();
    }

    /** The popup, created on first use. */
    IcsListPopupWindow getListPopupWindow() {
        // The popup is built once and then reused; it is modal, so it takes focus while shown.
        if (popup == null) {
            popup = new IcsListPopupWindow(getContext());
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(this);
        }
        return popup;
    }

    /**
     * Shows the default target's icon once there is a history, and enables the list button when
     * there are targets.
     */
    void updateAppearance() {
        ResolveInfo info = model == null ? null : model.getDefaultActivity();
        // The default button appears only once the history holds a choice, so before the first
        // share only the list button shows.
        if (info != null && model.getHistorySize() > 0) {
            defaultButton.setImageDrawable(info.loadIcon(getContext().getPackageManager()));
            defaultButton.setVisibility(VISIBLE);
        } else {
            defaultButton.setVisibility(GONE);
        }
        expandButton.setEnabled(adapter.getCount() > 0);
    }

    @Override
    public final void onClick(View view) {
        if (view == defaultButton) {
            // The default button starts index 0, the top-ranked target.
            startTarget(0);
        } else if (adapter.getCount() > 0) {
            // The width is measured again before each show, so the popup fits the current labels.
            getListPopupWindow().setContentWidth(measureContentWidth());
            getListPopupWindow().show();
            getViewTreeObserver().addOnGlobalLayoutListener(new ChooserLayoutListener(this));
            // Lets the provider know that a sub-UI has opened.
            if (provider != null)
                provider.subUiVisibilityChanged(true);
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Dismissed before launching, so the popup does not stay over the view.
        getListPopupWindow().dismiss();
        startTarget(position);
    }

    /** The width of the widest row, so that every label can be read. */
    private int measureContentWidth() {
        // UNSPECIFIED lets each row take its natural width instead of a width imposed by this
        // view.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0;
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The previous row is passed back as convertView, so the adapter may reuse one view
            // for all positions.
            row = adapter.getView(i, row, this);
            row.measure(unspecified, unspecified);
            // Example: rows 120, 200 and 150 px wide give 200.
            width = Math.max(width, row.getMeasuredWidth());
        }
        return width;
    }

    private void startTarget(int position) {
        Intent intent = model.chooseActivity(position);
        // This flag clears the launched target from this app's task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        getContext().startActivity(intent);
    }
}
