package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent from an activity when run, e.g. once an interstitial has closed.
 */
final class IntentTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.startActivity(intent);
    }
}
