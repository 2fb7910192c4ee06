/*
 * Broadcast receiver that forwards the novel id from an incoming broadcast to BotheringService
 * under the same extra key.
 */
package com.priravan.writeometer.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts the BotheringService for the novel given in the intent. */
public class BotheringReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    long id = intent.getLongExtra("com.valrotix.writeometer.novelId", -1);
    // A missing extra defaults to -1, so a broadcast without a valid id starts nothing.
    if (id >= 0) {
      Intent serviceIntent = new Intent(context, BotheringService.class);
      serviceIntent.putExtra("com.valrotix.writeometer.novelId", id);
      context.startService(serviceIntent);
    }
  }
}
