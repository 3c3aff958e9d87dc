/*
 * Resets radio's showingTrackInfo flag on a click of any dialog button; the button index is
 * ignored.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener(Radio84089 radio84089)
    {
        radio = radio84089;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio84089 radio;
}
