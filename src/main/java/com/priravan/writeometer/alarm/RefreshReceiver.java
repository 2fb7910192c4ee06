/*
 * Broadcast receiver that recomputes alarms after boot, time or timezone changes and app updates.
 * It does the work on a background AsyncTask while goAsync keeps the broadcast alive. Unrecognised
 * actions are logged and ignored.
 */
package com.priravan.writeometer.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

/** Receives the system events to refresh alarms. */
public final class RefreshReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if (!isRefreshAction(intent.getAction())) {
      return;
    }

    refreshAlarms(context);
  }

  private final boolean isRefreshAction(String action) {
    Log.i("RefreshReceiver", "Received action " + action + ".");

    if (action == null) {
      return false;
    }

    // Any action not listed here, like a null action, returns false, so no refresh is done.
    switch (action) {
      case "android.intent.action.QUICKBOOT_POWERON": return true;
      case "com.htc.intent.action.QUICKBOOT_POWERON": return true;
      case "android.intent.action.TIMEZONE_CHANGED": return true;
      case "android.intent.action.TIME_SET": return true;
      case "android.intent.action.BOOT_COMPLETED": return true;
      case "android.intent.action.MY_PACKAGE_REPLACED": return true;

      default: return false;
    }
  }

  private final void refreshAlarms(Context context) {
    // goAsync lets onReceive return while the task runs; the pending result must be finished
    // afterwards, which RefreshTask does once refresh returns.
    PendingResult pendingResult = goAsync();
    AlarmRefresher refresher = new AlarmRefresher(context);

    new RefreshTask(refresher, pendingResult).execute();
  }

  public static final class RefreshTask extends AsyncTask<Void, Void, Void> {
    private final PendingResult pendingResult;
    private final AlarmRefresher refresher;

    public RefreshTask(AlarmRefresher alarmRefresher, PendingResult pendingResult) {
      super();

      this.refresher = alarmRefresher;
      this.pendingResult = pendingResult;
    }

    @Override
    protected Void doInBackground(Void... params) {
      this.refresher.refresh();
      // Finishing tells the system the broadcast is complete, so it comes only after refresh has
      // done its work.
      this.pendingResult.finish();
      return null;
    }
  }
}
