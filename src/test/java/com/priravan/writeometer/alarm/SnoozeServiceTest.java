/*
 * Checks what tapping Snooze on a reminder does: the notification is removed, the novel's reminder
 * count drops by one, and a SNOOZE_ALARM is scheduled to bring the reminder back. remind runs
 * BotheringService directly to post a reminder and returns the saved intent behind its first
 * action. snooze then hands that intent to SnoozeService's onHandleIntent. Trigger times are
 * checked against a window from the time read before the call to the time after it, plus the
 * expected delay.
 */
package com.priravan.writeometer.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.novel.NovelDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class SnoozeServiceTest extends AppTestCase {

  private ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
  }

  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
  }

  /** Shows the reminder and returns the intent of its Snooze action. */
  private Intent remind(long novelId) {
    Intent bother = new Intent(context(), BotheringService.class).putExtra("com.valrotix.writeometer.novelId", novelId);
    Robolectric.buildService(BotheringService.class, bother).create().get().onHandleIntent(bother);
    int id = new NovelDao(context()).getNovel(novelId).getRowId();
    Notification n = notifications().getNotification(id);
    // Action 0 of the reminder is the Snooze action.
    return shadowOf(n.actions[0].actionIntent).getSavedIntent();
  }

  private void snooze(Intent intent) {
    Robolectric.buildService(SnoozeService.class, intent).create().get().onHandleIntent(intent);
  }

  @Test
  public void snoozeClearsTheReminderAndRepeatsItLater() {
    long novelId = insertNovel("Moby");
    remind(novelId);
    // Each reminder raises the count, so two calls give 2, and snoozing should give 1 rather than
    // 0.
    Intent snooze = remind(novelId); // a second reminder: counter 2
    assertEquals(2, new NovelDao(context()).getNovel(novelId).getNotificationCount());

    long before = System.currentTimeMillis();
    snooze(snooze);

    assertEquals(0, notifications().size());
    assertEquals(1, new NovelDao(context()).getNovel(novelId).getNotificationCount());
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
    // With the default delay of 15 minutes, the trigger lies between before + 900000 ms and now +
    // 900000 ms.
    assertTrue(alarm.getTriggerAtMs() >= before + 15 * 60 * 1000L);
    assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 15 * 60 * 1000L);
    Intent fires = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(BotheringReceiver.class.getName(), fires.getComponent().getClassName());
    assertEquals("com.valrotix.writeometer.action.SNOOZE_ALARM", fires.getAction());
    // The data URI names the novel, so each novel's snooze alarm is a distinct PendingIntent under
    // Intent.filterEquals.
    assertEquals("writeometer:novel?id=" + novelId, fires.getDataString());
    assertEquals(novelId, fires.getLongExtra("com.valrotix.writeometer.novelId", -1));
  }

  @Test
  public void snoozeDelayComesFromSettings() {
    long novelId = insertNovel("Moby");
    Intent snooze = remind(novelId);

    // snoozeDelay is read as a number of minutes, so "5" gives 300000 ms.
    userdata().edit().putString("snoozeDelay", "5").apply();
    long before = System.currentTimeMillis();
    snooze(snooze);
    long trigger = alarms().peekNextScheduledAlarm().getTriggerAtMs();
    assertTrue(trigger >= before + 5 * 60 * 1000L && trigger <= System.currentTimeMillis() + 5 * 60 * 1000L);

    // unreadable: 15 minutes
    userdata().edit().putString("snoozeDelay", "soon").apply();
    before = System.currentTimeMillis();
    snooze(snooze);
    // The second snooze of the same novel builds an equal intent, so AlarmManager replaces the
    // pending alarm instead of adding one.
    assertEquals(1, alarms().getScheduledAlarms().size()); // the same alarm, moved
    trigger = alarms().peekNextScheduledAlarm().getTriggerAtMs();
    // A value that does not parse falls back to 15 minutes.
    assertTrue(trigger >= before + 15 * 60 * 1000L && trigger <= System.currentTimeMillis() + 15 * 60 * 1000L);
  }

  @Test
  public void archivedOrUnknownNovelsAreNotSnoozed() {
    long novelId = insertNovel("Moby");
    Intent snooze = remind(novelId);
    new NovelDao(context()).setArchived(novelId, true);
    // Snoozing an archived novel still removes the notification but schedules nothing.
    snooze(snooze);
    assertEquals(0, notifications().size());
    assertNull(alarms().peekNextScheduledAlarm());

    // An intent with no novel id, or with an id that no novel has, also schedules nothing.
    snooze(new Intent(context(), SnoozeService.class));
    snooze(new Intent(context(), SnoozeService.class).putExtra("com.valrotix.writeometer.novelId", 999999L));
    assertNull(alarms().peekNextScheduledAlarm());
  }
}
