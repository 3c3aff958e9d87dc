/*
 * Listens for the ringtone-set and error broadcasts that Radio84099.onStart registers it for.
 * onReceive compares the action with those two names and changes no state.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84099$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio84099 radio;

   public Radio84099$SetRingtoneReceiver(Radio84099 radio) {
      this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action);
      }

   }
}
