/*
 * Handles a reminder intent for one novel on the IntentService worker thread. It loads the novel,
 * then does one of three things: snoozes until the running writing timer ends, shows a goal
 * reminder with an incremented count, or resets the count when the day's goal is met. Every
 * handled intent ends by asking RefreshService to recompute alarms, whether or not the novel was
 * found.
 */
package com.priravan.writeometer.alarm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.typography.Logger;

/** Shows notification of writing goals. */
public class BotheringService extends IntentService {
  private static final String TAG = BotheringService.class.getSimpleName();

  private NovelDao novels;
  private SharedPreferences prefs;

  public BotheringService() {
    super(TAG);
  }

  @Override public void onHandleIntent(Intent intent) {
    // The repository and preferences are fetched again for each intent; findNovel and handleNovel
    // rely on these fields being set first.
    novels = DataFactory.createNovelRepositoryFromContext(this);
    prefs = getSharedPreferences("Userdata", MODE_PRIVATE);

    Novel novel = findNovel(intent);
    if (novel != null) {
      handleNovel(novel, intent.getBooleanExtra("fromBreaktimeEnd", false));
    }

    // Refresh the alarms.
    RefreshService.start(this);
  }

  private Novel findNovel(Intent intent) {
    long id = intent.getLongExtra("com.valrotix.writeometer.novelId", -1);
    if (id >= 0) {
      Novel novel = novels.getNovel(id);
      if (novel != null) return novel;
    }

    Logger.warn(TAG, "novel not found from intent: " + intent);
    return null;
  }

  private void handleNovel(Novel novel, boolean fromBreaktimeEnd) {
    long timerEnd = prefs.getLong("timerEnd", 0);
    // timerEnd is a wall-clock time in milliseconds; a timer ending at T asks SnoozeService for an
    // alarm at T + 15000.
    if (timerEnd > System.currentTimeMillis()) {
      // The timer is running; snooze for a bit.
      SnoozeService.scheduleAlarm(this, novel.getId(), timerEnd + 15000L);
      Logger.debug(TAG, "timer is running, so snooze");
    } else {
      // The timer is not running; determine the appropriate notification.
      EntryRepository entries = new EntryRepository(this);
      int todayWords = entries.getTodayWordCount(novel.getId());
      // For example, a daily goal of 1000 with 400 words written today leaves 600; the value is
      // zero or negative once the goal is reached.
      int wordsLeft = novel.getDailyGoal() - todayWords;

      // A reminder at the end of a break is shown even when the goal is already met.
      if (fromBreaktimeEnd || shouldNotify(wordsLeft)) {
        showNotification(novel, wordsLeft, fromBreaktimeEnd);
      } else {
        // The daily goal is completed, so reset the reminder count.
        novels.setNotifs(novel.getId(), 0);
        Logger.debug(TAG, "skipping reminder because daily goal completed");
      }
    }
  }

  private boolean shouldNotify(int wordsLeft) {
    if (wordsLeft > 0) return true;

    // With no words left, a reminder is still shown only if isSkipCompleted was set to false; it
    // defaults to true, meaning skip.
    boolean isSkipCompleted = prefs.getBoolean("isSkipCompleted", true);
    return !isSkipCompleted;
  }

  private void showNotification(Novel novel, final int wordsLeft, boolean isBreakEnd) {
    // Stored as the novel's notification count and shown as the notification's number.
    int notificationCount = novel.getNotificationCount() + 1;
    novels.setNotifs(novel.getId(), notificationCount);

    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    assert nm != null;
    AlarmNotifier notifier = new AlarmNotifier(this, nm, prefs);
    notifier.show(novel, wordsLeft, isBreakEnd, notificationCount);
  }

}
