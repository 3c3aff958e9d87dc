package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share menu item: lists the activities that take the share intent, the most chosen first.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String historyFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the file that keeps the share history.
     */
    public void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /**
     * Sets the intent that is shared.
     */
    public void setShareIntent(Intent shareIntent) {
        ActivityChooserModel.get(context, historyFileName).setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.provider = this;
        view.setModel(ActivityChooserModel.get(context, historyFileName));
        return view;
    }
}
