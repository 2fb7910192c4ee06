/*
 * Builds and posts one notification per novel saying how much writing is left, with actions to
 * snooze or start a timer. show refreshes the channel on API 26+, builds the notification, then
 * posts it keyed by the novel's rowId. On API 26+ the channel carries the alert settings. On older
 * platforms vibration and sound come from shared preferences, and lights are always added.
 */
package com.priravan.writeometer.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.priravan.writeometer.DrawerActivity
import com.priravan.writeometer.R
import com.priravan.writeometer.data.NovelUris.novelUri
import com.priravan.writeometer.novel.Novel
import com.priravan.writeometer.timer.TimerActivity
import java.util.Locale

class AlarmNotifier(
  private val context: Context,
  private val notificationManager: NotificationManager,
  private val sharedPrefs: SharedPreferences) {

  /**
   * Called before every post, so the channel exists on API 26+ before notify uses CHANNEL_ID; on
   * older platforms it does nothing.
   */
  fun refreshChannel() {
    if (supportsChannels()) {
      createChannel()
    }
  }

  fun show(novel: Novel, wordsLeft: Int, isBreakEnd: Boolean, number: Int) {
    refreshChannel()
    val n = buildNotification(novel, wordsLeft, isBreakEnd, number)
    // The rowId is the notification ID, so a later alarm for the same novel replaces the earlier
    // one instead of stacking beside it.
    notificationManager.notify(novel.rowId, n)
  }

  @Suppress("DEPRECATION")
  private fun buildNotification(novel: Novel, wordsLeft: Int, isBreakEnd: Boolean, number: Int): Notification {
    // setNumber turns a count of 0 or 1 into 0, so a single alarm shows no count while 3 shows 3.
    // The ticker text differs at the end of a break, and the built notification then gets the
    // pre-channel alert defaults.
    return NotificationCompat.Builder(context, CHANNEL_ID)
      .setContentIntent(buildContentIntent(novel))
      .setContentText(buildAlarmText(novel, wordsLeft))
      .setSmallIcon(R.drawable.ic_guava_status_bar)
      .setColor(ContextCompat.getColor(context, R.color.primary))
      .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_writeometer))
      .setTicker(
        if (isBreakEnd) context.getString(R.string.alarm_ticker_breaktime_end)
        else context.getString(R.string.alarm_ticker))
      .setAutoCancel(true)
      .setContentTitle(novel.title)
      .addAction(R.drawable.ic_snooze_white_24dp, context.getString(R.string.alarmSnoozeButton),
        buildSnoozeIntent(novel))
      .addAction(R.drawable.ic_timer_white_24dp, context.getString(R.string.alarmTimerButton),
        TimerActivity.createStartPendingIntent(context, novel.id))
      .setGroup(GROUP_NAME)
      .setNumber(if (number <= 1) 0 else number)
      .build()
      .apply { applyAlertDefaults(this)  }
  }

  private fun buildContentIntent(novel: Novel): PendingIntent {
    val intent = Intent(context, DrawerActivity::class.java)
      .setAction("com.valrotix.writeometer.action.SHOW_TIMER_WITH_SNOOZE")
      .setData(novelUri(novel.id))
      .putExtra("com.valrotix.writeometer.novelId", novel.id)
      .putExtra("show_snooze", true)
      .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

    // Request code 0 is shared, but the data URI differs for each novel. Each novel therefore gets
    // its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras on that novel's existing
    // one.
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
  }

  private fun buildSnoozeIntent(novel: Novel): PendingIntent {
    val intent = Intent(context, SnoozeService::class.java)
      .setAction("com.valrotix.writeometer.action.SNOOZE")
      .setData(novelUri(novel.id))
      .putExtra("com.valrotix.writeometer.novelId", novel.id)
    // Matched for each novel by the data URI, in the same way as the content intent.
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
  }

  private fun buildAlarmText(novel: Novel, wordsLeft: Int): String =
    if (wordsLeft > 0) {
      // Passes the count and the count unit's title in lower case as format arguments. A count of
      // zero or less means the writer is ahead, which selects the other message.
      context.getString(R.string.alarm_text, wordsLeft, context.getString(novel.countUnit.titleRes)
        .toLowerCase(Locale.getDefault()))
    } else {
      context.getString(R.string.alarm_text_ahead_of_schedule)
    }

  private fun applyAlertDefaults(notification: Notification): Unit {
    if (supportsChannels()) return // The channel's settings apply instead.

    // Both toggles default to true when the preference is unset.
    if (isVibrateEnabled()) {
      notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
    }
    if (isSoundEnabled()) {
      notification.sound = this.getSoundUri()
    }
    // Lights are added even when vibration and sound are both off.
    notification.defaults = notification.defaults or Notification.DEFAULT_LIGHTS
  }

  private fun isVibrateEnabled(): Boolean =
    sharedPrefs.getBoolean("isVibrateEnabled", true)

  private fun isSoundEnabled(): Boolean =
    sharedPrefs.getBoolean("isSoundEnabled", true)

  private fun getSoundUri(): Uri {
    val soundUri = sharedPrefs.getString("notifSoundType", null)
    // With no stored preference this falls back to the system's default notification sound.
    return soundUri?.let { Uri.parse(soundUri) } ?: Settings.System.DEFAULT_NOTIFICATION_URI
  }

  /**
   * Only reached through refreshChannel, which checks the API level first.
   */
  @RequiresApi(26)
  private fun createChannel() = NotificationChannel(
      CHANNEL_ID, context.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
    .run {
      description = context.getString(R.string.alarm_channel_desc)
      setShowBadge(true)
      enableLights(true)
      lightColor = context.getColor(R.color.color_primary)
      enableVibration(true)
      notificationManager.createNotificationChannel(this)
    }

  private fun supportsChannels() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

  companion object {
    /**
     * Once a channel is created, the user's settings for it belong to this ID, so renaming it
     * creates a separate channel.
     */
    const val CHANNEL_ID = "wom_alarm"
    const val GROUP_NAME = "alarm"
  }
}
