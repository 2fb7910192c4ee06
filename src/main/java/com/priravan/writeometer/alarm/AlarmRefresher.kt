/*
 * Keeps a single pending alarm broadcast in AlarmManager that matches the next alarm AlarmDao
 * reports. refresh either cancels that broadcast or reschedules it. Both paths build the
 * PendingIntent from the same component and action with request code 0, so scheduling replaces any
 * earlier alarm and cancelling clears it.
 */
package com.priravan.writeometer.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.AlarmManagerCompat
import com.priravan.writeometer.typography.Logger

class AlarmRefresher(private val context: Context) {
  private val alarmManager: AlarmManager by lazy {
    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
  }

  /**
   * Synchronized, so concurrent callers cannot interleave the lookup with the cancel or schedule.
   */
  @Synchronized fun refresh() {
    val nextAlarm = AlarmDao(context).findNextAlarm()
    if (nextAlarm == null) {
      cancelAlarm()
    } else {
      scheduleAlarm(nextAlarm)
    }
  }

  private fun cancelAlarm() {
    // Intent matching ignores extras, so this bare intent still matches an alarm scheduled with a
    // novel ID.
    alarmManager.cancel(createPendingIntent(createIntent()))
    Logger.debug(TAG, "No pending alarms.")
  }

  private fun scheduleAlarm(nextAlarm: NextAlarm) {
    val intent = createIntent().putExtra("com.valrotix.writeometer.novelId", nextAlarm.novelId)
    val pendingIntent = createPendingIntent(intent)

    // RTC_WAKEUP treats the time as wall-clock milliseconds and wakes the device; the exact alarm
    // still fires while the device is idle.
    AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, nextAlarm.triggerMillis, pendingIntent)
  }

  private fun createIntent() = Intent(context, BotheringReceiver::class.java)
    .setAction("com.valrotix.writeometer.action.ALARM")

  private fun createPendingIntent(intent: Intent) = PendingIntent.getBroadcast(context, 0, intent,
    PendingIntent.FLAG_UPDATE_CURRENT)

  companion object {
    @JvmField val TAG: String = AlarmRefresher::class.java.simpleName
  }
}
