package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the application context for helpers that are called without one.
 */
final class ServiceHelper {
    static Context appContext;

    static void init(Activity activity) {
        appContext = activity.getApplicationContext();
    }
}
