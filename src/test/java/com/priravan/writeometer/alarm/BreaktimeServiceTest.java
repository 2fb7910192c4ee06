/*
 * Exercises the break countdown. BreaktimeService holds a foreground notification while a break
 * runs and updates its remaining time. When the break ends, it starts BotheringService with
 * fromBreaktimeEnd so the reminder is shown. startBreak goes through the public startTimer entry
 * point, takes the intent it started and delivers it to a service controller. Later commands, such
 * as a cancel or a second break, reach the same controller with rising start ids. Time moves only
 * when idle runs the main looper forward, so the countdown and the break end are checked at exact
 * simulated offsets.
 */
package com.priravan.writeometer.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.timer.TimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

public class BreaktimeServiceTest extends AppTestCase {
  private long novelId;

  /** Starts a break the way TimerWordcount does and hands the intent to the service. */
  private ServiceController<BreaktimeService> startBreak(long millis) {
    BreaktimeService.startTimer(context(), millis, novelId);
    // The first command uses start id 1; tests that send more commands continue with 2 and 3.
    return Robolectric.buildService(BreaktimeService.class, nextStarted(BreaktimeService.class))
        .create().startCommand(0, 1);
  }

  private void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void breakCountsDownThenReminds() {
    novelId = insertNovel("Moby");
    ServiceController<BreaktimeService> controller = startBreak(2 * 60 * 1000L);
    BreaktimeService service = controller.get();

    int id = new NovelDao(context()).getNovel(novelId).getRowId();
    // The foreground notification id is the novel's row id, so breaks of different novels get
    // separate notifications.
    assertEquals(id, shadowOf(service).getLastForegroundNotificationId());
    NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("wom_break_timer").getImportance());
    Notification n = shadowOf(service).getLastForegroundNotification();
    assertEquals("Moby", n.extras.getString(Notification.EXTRA_TITLE));
    // The break notification is ongoing. Action 0 carries CANCEL_TIMER, and action 1 opens the
    // timer as the last of its activity stack.
    assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(DrawerActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("com.valrotix.writeometer.action.SHOW_TIMER", tap.getAction());
    assertEquals("com.valrotix.writeometer.action.CANCEL_TIMER",
        shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
    assertEquals(TimerActivity.class.getName(),
        last(shadowOf(n.actions[1].actionIntent).getSavedIntents()).getComponent().getClassName());

    idle(30);
    n = shadowOf(nm).getNotification(id);
    // After 30 of 120 seconds, 90 remain, shown as 01:30, so only the minutes prefix is checked.
    assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Break time left: 01:"));
    assertNull(nextStarted(BotheringService.class));

    // Another 100 s reaches 130 s, past the 2-minute end. The reminder service is started for this
    // novel, and the break service stops itself.
    idle(100);
    Intent reminder = nextStarted(BotheringService.class);
    assertTrue(reminder.getBooleanExtra("fromBreaktimeEnd", false));
    assertEquals(novelId, reminder.getLongExtra("com.valrotix.writeometer.novelId", -1));
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void cancelEndsTheBreakWithoutReminder() {
    novelId = insertNovel("Moby");
    ServiceController<BreaktimeService> controller = startBreak(60 * 1000L);
    Notification n = shadowOf(controller.get()).getLastForegroundNotification();

    // The notification's own cancel intent is fed back as start command 2, as tapping the action
    // would do.
    controller.withIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
    assertTrue(shadowOf(controller.get()).isForegroundStopped());
    assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    idle(120);
    assertNull(nextStarted(BotheringService.class));

    // a break of no length is not started
    ServiceController<BreaktimeService> empty = startBreak(0);
    assertFalse(shadowOf(empty.get()).getLastForegroundNotification() != null);
    assertTrue(shadowOf(empty.get()).isStoppedBySelf());
  }

  @Test
  public void runningWritingTimerPostponesTheBreakEnd() throws Exception {
    novelId = insertNovel("Moby");
    userdata().edit().putLong("timerEnd", System.currentTimeMillis() + 60 * 1000L).apply();
    ServiceController<BreaktimeService> controller = startBreak(1000L);

    // The 1 s break is over after 5 s, but with 60 s of writing timer left, neither the reminder
    // nor the stop happens.
    idle(5); // the break is over but the writing timer still runs
    assertNull(nextStarted(BotheringService.class));
    assertFalse(shadowOf(controller.get()).isStoppedBySelf());

    userdata().edit().remove("timerEnd").apply(); // the writing timer has ended
    idle(60);
    // The end was already moved to the timer's end plus 15 s, about 75 s after the start. Removing
    // timerEnd does not pull it back, so nothing fires by 65 s and the reminder fires by 85 s.
    assertNull(nextStarted(BotheringService.class)); // postponed to 15 s after the timer's end
    idle(20);
    assertTrue(nextStarted(BotheringService.class).getBooleanExtra("fromBreaktimeEnd", false));
  }

  @Test
  public void cancellingTheForegroundBreakHandsOverToTheOtherOne() {
    // Two novels with the same title still get separate row ids, and so separate notification ids.
    long first = insertNovel("Moby");
    long second = insertNovel("Moby");
    NovelDao novels = new NovelDao(context());
    int firstId = novels.getNovel(first).getRowId();
    int secondId = novels.getNovel(second).getRowId();
    novelId = first;
    ServiceController<BreaktimeService> controller = startBreak(5 * 60 * 1000L);
    novelId = second;
    BreaktimeService.startTimer(context(), 5 * 60 * 1000L, novelId);
    controller.withIntent(nextStarted(BreaktimeService.class)).startCommand(0, 2);
    // With two breaks running on one service, the foreground notification belongs to the one
    // started last.
    assertEquals(secondId, shadowOf(controller.get()).getLastForegroundNotificationId());

    BreaktimeService.cancelTimer(context(), second);
    controller.withIntent(nextStarted(BreaktimeService.class)).startCommand(0, 3);
    // Cancelling the foreground break moves the foreground to the remaining break instead of
    // stopping the service. It also removes the cancelled break's notification.
    assertEquals(firstId, shadowOf(controller.get()).getLastForegroundNotificationId());
    assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    assertNull(shadowOf(nm).getNotification(secondId));

    // the first break still ends with its reminder
    idle(5 * 60 + 5);
    assertEquals(first, nextStarted(BotheringService.class).getLongExtra("com.valrotix.writeometer.novelId", -1));
    assertNull(nextStarted(BotheringService.class));
    assertTrue(shadowOf(controller.get()).isStoppedBySelf());
  }

  private static Intent last(Intent[] stack) {
    // The activity shown is the top of the stack, the last element; an empty array would throw.
    return stack[stack.length - 1];
  }
}
