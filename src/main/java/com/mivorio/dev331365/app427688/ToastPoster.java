package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a long toast when run on the main thread.
 */
final class ToastPoster implements Runnable {
    private final Context context;
    private final String message;

    ToastPoster(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
