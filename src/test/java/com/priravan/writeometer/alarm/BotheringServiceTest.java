/*
 * Checks the reminder notification that BotheringService posts when a novel's alarm fires, and the
 * cases where it posts nothing. fireAlarm follows the delivery path: a broadcast to
 * BotheringReceiver, a drained main looper so the receiver runs, the started service intent
 * captured from the shadow, then onHandleIntent run synchronously. Writing progress comes from
 * entries added through EntryRepository. Settings such as isSkipCompleted and timerEnd are written
 * to userdata() before the alarm fires. Notifications are looked up by the novel's row id, which
 * serves as the notification id.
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
import android.os.Looper;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.timer.TimerActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class BotheringServiceTest extends AppTestCase {
  private long novelId;

  private Novel novel() {
    return new NovelDao(context()).getNovel(novelId);
  }

  private void write(int words) {
    // Each entry is stamped with the current time, so it counts toward today's total read by the
    // reminder.
    new EntryRepository(context()).addEntry(
        new EntryRepository.NewEntry(new DateTime(), words, 0, null, null, novelId));
  }

  private NotificationManager nm() {
    return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /** The alarm fires: the receiver starts the service, which then runs. */
  private void fireAlarm() {
    context().sendBroadcast(new Intent(context(), BotheringReceiver.class)
        .setAction("com.valrotix.writeometer.action.ALARM")
        .putExtra("com.valrotix.writeometer.novelId", novelId));
    // sendBroadcast only queues delivery; idling runs the receiver so it can start the service.
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = nextStarted(BotheringService.class);
    // The receiver must pass the novel id on; -1 here means the extra was lost.
    assertEquals(novelId, started.getLongExtra("com.valrotix.writeometer.novelId", -1));
    runService(started);
  }

  private void runService(Intent intent) {
    Robolectric.buildService(BotheringService.class, intent).create().get().onHandleIntent(intent);
  }

  @Test
  public void alarmShowsHowManyWordsAreLeftToday() {
    novelId = insertNovel("Moby");
    write(400);
    fireAlarm();

    Notification n = notifications().getNotification(novel().getRowId());
    assertEquals("wom_alarm", n.getChannelId());
    assertEquals("Moby", n.extras.getString(Notification.EXTRA_TITLE));
    // 400 words written leaving 600 means this novel's target for today is 1000 words.
    assertEquals("600 words left to write today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(context().getString(R.string.alarm_ticker), n.tickerText.toString());
    assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm().getNotificationChannel("wom_alarm").getImportance());

    // Tapping opens the drawer in snooze mode for this novel. Action 0 snoozes through
    // SnoozeService, and action 1 opens the timer.
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(DrawerActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("com.valrotix.writeometer.action.SHOW_TIMER_WITH_SNOOZE", tap.getAction());
    assertTrue(tap.getBooleanExtra("show_snooze", false));
    assertEquals(novelId, tap.getLongExtra("com.valrotix.writeometer.novelId", -1));
    Intent snooze = shadowOf(n.actions[0].actionIntent).getSavedIntent();
    assertEquals(SnoozeService.class.getName(), snooze.getComponent().getClassName());
    assertEquals("com.valrotix.writeometer.action.SNOOZE", snooze.getAction());
    // This pending intent holds a stack of activities; the timer is the last one, the one shown.
    Intent timer = last(shadowOf(n.actions[1].actionIntent).getSavedIntents());
    assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
    assertEquals("com.valrotix.writeometer.action.START_TIMER", timer.getAction());

    // Each shown reminder raises the novel's notification count by one, and RefreshService is
    // started to arm the next alarm.
    assertEquals(1, novel().getNotificationCount()); // reminder counter
    assertTrue(nextStarted(RefreshService.class) != null);
  }

  @Test
  public void completedGoalIsSkippedUnlessAskedOrAtBreakEnd() {
    novelId = insertNovel("Moby");
    new NovelDao(context()).setNotifs(novelId, 3);
    // 1200 words exceeds the 1000-word day target. With the default setting the completed goal
    // suppresses the reminder and leaves the count at 0.
    write(1200);
    fireAlarm();
    assertEquals(0, notifications().size());
    assertEquals(0, novel().getNotificationCount());

    userdata().edit().putBoolean("isSkipCompleted", false).apply();
    fireAlarm();
    Notification n = notifications().getNotification(novel().getRowId());
    assertEquals(context().getString(R.string.alarm_text_ahead_of_schedule),
        n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    userdata().edit().putBoolean("isSkipCompleted", true).apply();
    // Clearing first makes the next lookup see only what the break-end run posts.
    nm().cancelAll();
    // Even with isSkipCompleted back on, a reminder marked as coming from a break's end is shown,
    // with its own ticker.
    runService(new Intent(context(), BotheringService.class).putExtra("fromBreaktimeEnd", true)
        .putExtra("com.valrotix.writeometer.novelId", novelId));
    n = notifications().getNotification(novel().getRowId());
    assertEquals(context().getString(R.string.alarm_ticker_breaktime_end), n.tickerText.toString());
  }

  @Test
  public void runningTimerPostponesTheReminder() {
    novelId = insertNovel("Moby");
    long timerEnd = System.currentTimeMillis() + 10 * 60 * 1000L;
    userdata().edit().putLong("timerEnd", timerEnd).apply();
    fireAlarm();

    assertEquals(0, notifications().size());
    ShadowAlarmManager.ScheduledAlarm alarm =
        shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    // Ten minutes of timer remain, so instead of notifying, the service schedules a SNOOZE_ALARM
    // retry 15000 ms after the timer's end.
    assertEquals(timerEnd + 15000L, alarm.getTriggerAtMs());
    assertEquals("com.valrotix.writeometer.action.SNOOZE_ALARM",
        shadowOf(alarm.operation).getSavedIntent().getAction());

    // an alarm without a known novel shows nothing
    nm().cancelAll();
    // Without the novel id extra the receiver starts no service, and a service given an id that no
    // novel has posts nothing.
    new BotheringReceiver().onReceive(context(), new Intent("com.valrotix.writeometer.action.ALARM"));
    assertNull(nextStarted(BotheringService.class));
    runService(new Intent(context(), BotheringService.class).putExtra("com.valrotix.writeometer.novelId", 999999L));
    assertEquals(0, notifications().size());
  }

  private static Intent last(Intent[] stack) {
    // Expects a non-empty array; an empty one would throw ArrayIndexOutOfBoundsException.
    return stack[stack.length - 1];
  }
}
