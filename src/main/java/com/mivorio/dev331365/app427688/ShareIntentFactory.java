/*
 * Returns an ACTION_SEND intent of type text/plain, with the app name as subject and the
 * share_text string as body, both resolved from the given context.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the plain-text intent that shares the app.
 */
final class ShareIntentFactory {
    static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
        return intent;
    }
}
