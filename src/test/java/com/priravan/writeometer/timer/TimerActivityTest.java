/*
 * Robolectric tests of the running writing timer. launch builds the activity from an intent and
 * idles the main looper so that startup work and the first posted updates run. timerIntent
 * supplies a novel id and gift id 7. Tests advance the clock with idleFor to drive the countdown,
 * the text colour and the hand-off to TimerWordcount. Stored options and the end time are read
 * through userdata. confirmCancel walks the two dialogs that cancelling needs.
 */
package com.priravan.writeometer.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.R;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.alarm.BotheringService;
import com.priravan.writeometer.novel.NovelDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TimerActivityTest extends AppTestCase {
  /**
   * Shared by the tests, but each test assigns it before use.
   */
  private long novelId;

  private ActivityController<TimerActivity> launch(Intent intent) {
    ActivityController<TimerActivity> controller =
        Robolectric.buildActivity(TimerActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  private Intent timerIntent(long id) {
    // Gift id 7 is checked later as passed on unchanged to TimerWordcount.
    return new Intent(context(), TimerActivity.class)
        .putExtra("com.valrotix.writeometer.novelId", id).putExtra("Timer.giftId", 7L);
  }

  @Test
  public void timerCountsDownThenOpensWordCountWithExtras() {
    novelId = insertNovel("Moby");
    // A two-minute timer, as the "02:00" text shows, with vibration at the end switched on.
    userdata().edit().putInt("pomodoroDuration", 2).putBoolean("vibrateTimerEnd", true).apply();
    TimerActivity timer = launch(timerIntent(novelId)).get();

    TextView time = timer.findViewById(R.id.timer);
    // Either value is accepted because a tick may already have run during launch's idle.
    assertTrue(time.getText().toString().matches("02:00|01:59"));
    // At the start the digits are green: full green and almost no red.
    assertTrue(Color.green(time.getCurrentTextColor()) == 255 && Color.red(time.getCurrentTextColor()) < 5);
    // starting to write ends a running break
    Intent service;
    // Skips other started services until the BreaktimeService one; if none is queued,
    // getNextStartedService returns null and the loop throws.
    do {
      service = shadowOf(timer).getNextStartedService();
    } while (!service.getComponent().getClassName().endsWith("BreaktimeService"));
    // The break for this novel is cancelled as the timer starts.
    assertEquals("com.valrotix.writeometer.action.CANCEL_TIMER", service.getAction());
    assertEquals(novelId, service.getLongExtra("com.valrotix.writeometer.novelId", -1));
    assertTrue(((CheckBox) timer.findViewById(R.id.timerScreenOn)).isChecked());
    assertTrue(((CheckBox) timer.findViewById(R.id.timerVibrate)).isChecked());
    assertFalse(((CheckBox) timer.findViewById(R.id.timerSound)).isChecked());
    // keepScreenOn was not stored, yet the box is checked and the window flag set.
    assertTrue((timer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    // The end time is kept as an absolute epoch time in milliseconds, so it lies in the future.
    long timerEnd = userdata().getLong("timerEnd", 0);
    assertTrue(timerEnd > System.currentTimeMillis());

    // the options are remembered
    ((CheckBox) timer.findViewById(R.id.timerScreenOn)).performClick();
    // Unchecking stores false and clears the window flag at once.
    assertFalse(userdata().getBoolean("keepScreenOn", true));
    assertTrue((timer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
    ((CheckBox) timer.findViewById(R.id.timerSound)).performClick();
    assertTrue(userdata().getBoolean("soundTimerEnd", false));

    // After 61 of 120 seconds, 59 remain, so the text reads "00:59".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertTrue(time.getText().toString().startsWith("00:5"));
    // past half time the text turns from white towards red
    assertEquals(255, Color.red(time.getCurrentTextColor()));
    assertTrue(Color.green(time.getCurrentTextColor()) > 240 && Color.green(time.getCurrentTextColor()) < 255);
    // Nothing is started before the time is up.
    assertNull(shadowOf(timer).getNextStartedActivity());

    // Another 60 seconds makes 121, past the 120-second end, so the timer hands off.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    Intent next = shadowOf(timer).getNextStartedActivity();
    assertEquals(TimerWordcount.class.getName(), next.getComponent().getClassName());
    assertEquals(novelId, next.getLongExtra("com.valrotix.writeometer.novelId", -1));
    assertEquals(7L, next.getLongExtra("Timer.giftId", -1));
    // The timer finishes itself after starting the word count screen.
    assertTrue(timer.isFinishing());
    Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
    // Vibration lasts 500 ms because vibrateTimerEnd was set.
    assertEquals(500, shadowOf(vibrator).getMilliseconds());
  }

  @Test
  public void invalidNovelsCloseTheTimer() {
    // No novel was stored in this test, so id 12345 matches none.
    TimerActivity timer = launch(timerIntent(12345)).get();
    assertTrue(timer.isFinishing());
    assertEquals(context().getString(R.string.timer_error_deleted), ShadowToast.getTextOfLatestToast());

    long archived = insertNovel("Old");
    // An archived novel is refused with a different toast than a missing one.
    new NovelDao(context()).setArchived(archived, true);
    timer = launch(timerIntent(archived)).get();
    assertTrue(timer.isFinishing());
    assertEquals(context().getString(R.string.timer_error_archived), ShadowToast.getTextOfLatestToast());

    // no novel id at all: closes silently
    timer = launch(new Intent(context(), TimerActivity.class)).get();
    // No toast is checked here; only finishing is asserted.
    assertTrue(timer.isFinishing());
    // and a negative id is not even started
    TimerActivity.startTimer(context(), -1, 3);
    // startTimer was given the application context, so the application's queue is checked.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  private void confirmCancel(TimerActivity timer) {
    // Back opens the first dialog. Its positive button leads to a second dialog, and that dialog's
    // negative button completes the cancel, as cancellingNeedsTwoConfirmations shows.
    timer.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(context().getString(R.string.timer_pagafantas1b),
        shadowOf(first).getMessage().toString());
    first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // An identity check: the latest dialog must be a new one, not the first still showing.
    assertTrue(second != first);
    second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void cancellingNeedsTwoConfirmations() {
    novelId = insertNovel("Moby");
    TimerActivity timer = launch(timerIntent(novelId)).get();

    // "stay" on the first dialog keeps the timer
    timer.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(timer.isFinishing());

    confirmCancel(timer);
    assertTrue(timer.isFinishing());
    // With no completed sessions, cancelling opens no word count screen.
    assertNull(shadowOf(timer).getNextStartedActivity());

    // with a completed chained session, the words of that session can still be saved
    TimerActivity chained = launch(timerIntent(novelId).putExtra("Timer.completedSessions", 1)).get();
    confirmCancel(chained);
    Intent next = shadowOf(chained).getNextStartedActivity();
    assertEquals(TimerWordcount.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("Timer.abortedTimer", false));
    assertEquals(1, next.getIntExtra("Timer.completedSessions", 0));
  }

  @Test
  public void toolboxOpensOverTheRunningTimer() {
    novelId = insertNovel("Moby");
    TimerActivity timer = launch(timerIntent(novelId)).get();

    timer.findViewById(R.id.toolbox_icon).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(timer.getSupportFragmentManager().findFragmentByTag("ToolboxFrag"));

    // Back while the toolbox is open collapses it instead of asking to cancel
    timer.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    // Back with the toolbox open shows no dialog at all.
    assertNull(ShadowAlertDialog.getLatestDialog());
    assertFalse(timer.isFinishing());
  }

  @Test
  public void timerKeepsRunningAcrossRotation() {
    novelId = insertNovel("Moby");
    // A one-minute timer.
    userdata().edit().putInt("pomodoroDuration", 1).apply();
    ActivityController<TimerActivity> controller = launch(timerIntent(novelId));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

    // recreate destroys and rebuilds the activity. After 20 + 5 seconds, 35 remain ("00:35"), then
    // 40 more pass the 60-second end.
    controller.recreate();
    TimerActivity timer = controller.get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertTrue(((TextView) timer.findViewById(R.id.timer)).getText().toString().startsWith("00:3"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
    Intent next = shadowOf(timer).getNextStartedActivity();
    assertEquals(TimerWordcount.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void timerFromTheReminderClearsIt() {
    novelId = insertNovel("Moby");
    Intent bother = new Intent(context(), BotheringService.class)
        .putExtra("com.valrotix.writeometer.novelId", novelId);
    // onHandleIntent is called directly so the reminder notification is posted synchronously.
    Robolectric.buildService(BotheringService.class, bother).create().get().onHandleIntent(bother);
    ShadowNotificationManager notifications = shadowOf(
        (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    assertEquals(1, notifications.size());

    // The second action's PendingIntent holds a back stack of intents: the drawer first, the timer
    // start last.
    Intent[] stack = shadowOf(notifications.getAllNotifications().get(0).actions[1].actionIntent).getSavedIntents();
    assertEquals(DrawerActivity.class.getName(), stack[0].getComponent().getClassName()); // Back leads there
    Intent start = stack[stack.length - 1];
    assertEquals("com.valrotix.writeometer.action.START_TIMER", start.getAction());
    TimerActivity timer = launch(start).get();
    assertFalse(timer.isFinishing());
    // Starting the timer from that action removes the reminder notification.
    assertEquals(0, notifications.size());
  }
}
