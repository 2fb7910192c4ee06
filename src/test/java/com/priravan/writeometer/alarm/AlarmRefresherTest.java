/*
 * Checks how the refresh service picks the single next reminder across all novels and arms it with
 * the AlarmManager. Each test stores novels with Alarm settings and runs RefreshService's
 * onHandleIntent directly on the test thread. It then reads the shadow AlarmManager to see which
 * trigger time and which BotheringReceiver intent were scheduled. Times are built from the current
 * date, so expected values use the same LocalDate and LocalTime arithmetic as the reminders
 * themselves.
 */
package com.priravan.writeometer.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.novel.NovelDao;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmRefresherTest extends AppTestCase {

  /**
   * Joda numbers days from Monday=1 to Sunday=7, so this gives bit 0 for Monday up to bit 6 for
   * Sunday. A Wednesday gives 1 << 2 = 4, and 127 sets all seven days.
   */
  private static int dayBit(LocalDate date) {
    return 1 << (date.getDayOfWeek() - 1);
  }

  private ShadowAlarmManager alarms() {
    return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
  }

  private void runRefreshService() {
    Intent intent = new Intent(context(), RefreshService.class);
    // onHandleIntent is called directly so the refresh has finished before the assertions run.
    Robolectric.buildService(RefreshService.class, intent).create().get().onHandleIntent(intent);
  }

  private static long millis(LocalDate date, LocalTime time) {
    // Converts through the default time zone, turning a wall-clock reminder time into epoch
    // millis.
    return date.toLocalDateTime(time).toDateTime().getMillis();
  }

  @Test
  public void schedulesTheFirstReminderOfTheComingWeek() {
    LocalDate in3 = new LocalDate().plusDays(3);
    long novelId = insertNovel("Moby", 0, new Alarm(true, new LocalTime(9, 30), dayBit(in3), -1, -1),
        new Alarm(true, new LocalTime(7, 0), dayBit(in3.plusDays(1)), -1, -1));
    insertNovel("Later", 0, new Alarm(true, new LocalTime(21, 0), dayBit(in3), -1, -1));

    runRefreshService();

    // Three reminders exist (9:30 and 7:00 on Moby, 21:00 on Later), but only one alarm is
    // pending. It is the earliest, 9:30 in three days, because the 7:00 reminder falls a day
    // later.
    assertEquals(1, alarms().getScheduledAlarms().size());
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    assertEquals(millis(in3, new LocalTime(9, 30)), alarm.getTriggerAtMs());
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(BotheringReceiver.class.getName(), fired.getComponent().getClassName());
    assertEquals("com.valrotix.writeometer.action.ALARM", fired.getAction());
    assertEquals(novelId, fired.getLongExtra("com.valrotix.writeometer.novelId", -1));
  }

  @Test
  public void onlyActiveRemindersCountAndNoneLeftCancels() {
    LocalDate tomorrow = new LocalDate().plusDays(1);
    insertNovel("Off", 0, new Alarm(false, new LocalTime(6, 0), 127, -1, -1));
    long archived = insertNovel("Old", 0, new Alarm(true, new LocalTime(6, 30), 127, -1, -1));
    new NovelDao(context()).setArchived(archived, true);
    long novelId = insertNovel("Moby", 0, new Alarm(true, new LocalTime(7, 0), dayBit(tomorrow), -1, -1));

    runRefreshService();
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
    // Off at 6:00 and Old at 6:30 run every day, so either would come before tomorrow at 7:00. The
    // expected trigger therefore proves that a disabled reminder and an archived novel are both
    // left out.
    assertEquals(millis(tomorrow, new LocalTime(7, 0)), alarm.getTriggerAtMs());
    assertEquals(novelId, shadowOf(alarm.operation).getSavedIntent()
        .getLongExtra("com.valrotix.writeometer.novelId", -1));

    // all reminders off: the pending alarm is cancelled
    new NovelDao(context()).setAlarmsEnabled(false);
    runRefreshService();
    // With setAlarmsEnabled(false) no reminder qualifies, and the refresh must remove the
    // previously scheduled alarm rather than leave it.
    assertTrue(alarms().getScheduledAlarms().isEmpty());
  }

  @Test
  public void aRepeatFiringOfTheSameAlarmMovesOnToTheNextDay() {
    // Two seconds ahead keeps today's time still in the future when the first refresh runs.
    LocalDateTime soon = new LocalDateTime().plusSeconds(2);
    insertNovel("Moby", 0, new Alarm(true, soon.toLocalTime(), 127, -1, -1));

    runRefreshService();
    long first = alarms().peekNextScheduledAlarm().getTriggerAtMs();
    assertEquals(soon.toDateTime().getMillis(), first);

    runRefreshService(); // e.g. from BotheringService right after the alarm fired
    // The second refresh runs before that time has passed, yet the expected trigger is the same
    // time tomorrow.
    assertEquals(soon.plusDays(1).toDateTime().getMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
  }

  @Test
  public void systemEventsReArmTheReminders() throws Exception {
    LocalDate tomorrow = new LocalDate().plusDays(1);
    insertNovel("Moby", 0, new Alarm(true, new LocalTime(8, 15), dayBit(tomorrow), -1, -1));

    // other broadcasts are ignored
    new RefreshReceiver().onReceive(context(), new Intent("android.intent.action.SCREEN_ON"));
    new RefreshReceiver().onReceive(context(), new Intent());
    // Neither the screen-on action nor an intent with no action schedules anything.
    assertNull(alarms().peekNextScheduledAlarm());

    context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // The boot broadcast's work can finish after dispatch returns, so the loop idles the main
    // looper and sleeps, giving up after 200 × 25 ms = 5 s.
    for (int i = 0; i < 200 && alarms().peekNextScheduledAlarm() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    assertEquals(millis(tomorrow, new LocalTime(8, 15)), alarms().peekNextScheduledAlarm().getTriggerAtMs());
  }
}
