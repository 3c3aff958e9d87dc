/*
 * Forwards each cache-service broadcast it was registered for in Radio84099.onStart to
 * refreshCacheState. onStart sets the radio field before registering it.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84099$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio84099 radio;

   @Override
   public void onReceive(Context context, Intent intent) {
		radio.refreshCacheState();
   }
}
