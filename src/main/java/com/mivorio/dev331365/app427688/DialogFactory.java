/*
 * Builds the about dialog from the about and about_text strings, with an OK button that only
 * dismisses it.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the about dialog, dialog id 0 of every screen.
 */
final class DialogFactory {
    static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.about)
                .setMessage(R.string.about_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
