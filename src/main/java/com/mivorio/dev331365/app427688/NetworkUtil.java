package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks for code that has no Context at hand; they use the application context
 * that ServiceHelper keeps.
 */
final class NetworkUtil {
    static boolean isOnline() {
        Context context = ServiceHelper.appContext;
        return context != null && NetworkUtils.isNetworkConnected(context);
    }

    static boolean isConnected() {
        return isOnline();
    }

    /** Tracks are downloaded to the cache in the background only over Wi-Fi. */
    static boolean isCachingAllowed() {
        return isWifi();
    }

    static boolean isWifi() {
        Context context = ServiceHelper.appContext;
        if (context == null)
            return false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
