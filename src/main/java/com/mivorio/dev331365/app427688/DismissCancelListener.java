/*
 * Resets radio's showingTrackInfo flag when the dialog it is attached to is cancelled, so the
 * track-info dialog no longer counts as shown.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class DismissCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    DismissCancelListener(Radio84089 radio84089)
    {
        radio = radio84089;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio84089 radio;
}
