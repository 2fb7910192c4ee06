/*
 * IntentService that recomputes alarms through AlarmRefresher on its worker thread;
 * BotheringService calls start after handling each reminder.
 */
package com.priravan.writeometer.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the alarms in the background.
 */
public class RefreshService extends IntentService {
  public static void start(Context context) {
    context.startService(new Intent(context, RefreshService.class));
  }

  private static final String TAG = RefreshService.class.getSimpleName();

  public RefreshService() {
    super(TAG);
  }

  @Override public void onHandleIntent(Intent intent) {
    new AlarmRefresher(this).refresh();
  }

}
