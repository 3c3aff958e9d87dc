package com.mivorio.dev331365.app427688;

import android.os.AsyncTask;

import java.io.File;

/**
 * Checks off the main thread whether a file exists, then tells its callback.
 */
final class ExistenceCheckTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    ExistenceCheckTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        return Boolean.valueOf(new File(paths[0]).exists());
    }

    @Override
    protected final void onPostExecute(Boolean exists) {
        callback.onChecked(exists.booleanValue());
    }
}
