/*
 * Foreground service that runs one countdown per novel for a writing break. Each break has an
 * ongoing notification that shows the remaining time and offers cancel and start-timer actions.
 * startTimer and cancelTimer send action intents to onStartCommand, and the timers map and
 * foregroundId track which breaks exist and whose notification keeps the service in the
 * foreground. When a countdown finishes, restoreBreak either extends it while the writing timer
 * still runs, or ends the break and asks BotheringService for a reminder.
 */
package com.priravan.writeometer.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelUris;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.timer.TimerActivity;
import com.priravan.writeometer.typography.Logger;
import com.priravan.writeometer.typography.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Breaktime timer manager.
 *
 * <p>Runs one break timer per novel and shows a notification for each. Only one of the break
 * notifications is attached to the foreground service; the service stops once no break is running.
 */
public class BreaktimeService extends Service {
  private static final String TAG = BreaktimeService.class.getSimpleName();

  public static void startTimer(Context ctx, long intervalMillis, long novelId) {
    // Negative novel ids are dropped here and again in onStartCommand.
    if (novelId >= 0) {
      Intent intent = new Intent(ctx, BreaktimeService.class);
      intent.setAction("com.valrotix.writeometer.action.START_TIMER")
          .putExtra("com.valrotix.writeometer.novelId", novelId)
          .putExtra("breakDuration", intervalMillis);
      ctx.startService(intent);
    }
  }

  public static void cancelTimer(Context ctx, long novelId) {
    if (novelId >= 0) {
      ctx.startService(new Intent(ctx, BreaktimeService.class)
          .setAction("com.valrotix.writeometer.action.CANCEL_TIMER")
          .putExtra("com.valrotix.writeometer.novelId", novelId));
    }
  }

  private NotificationManager notificationManager;

  /**
   * Map of break timers keyed by the corresponding novels' row ids.
   */
  private final Map<Integer, BreakTimer> timers = new HashMap<>();
  /**
   * Current ID (= novel's row id) that is elevated to foreground by a break timer.
   */
  private int foregroundId = -1;

  @Override public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Runs on the main thread, as do the callbacks of CountDownTimers created from it, so timers and
   * foregroundId are only touched from that thread.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    long novelId = intent.getLongExtra("com.valrotix.writeometer.novelId", -1);
    if (novelId >= 0) {
      NovelDao novels = new NovelDao(this);
      Novel novel = novels.getNovel(novelId);
      if (novel != null) {
        switch (intent.getAction()) {
          case "com.valrotix.writeometer.action.START_TIMER":
            long breakDurationMillis =
                intent.getLongExtra("breakDuration", -1);
            // A START_TIMER for a novel whose break is already running, or with a missing or
            // non-positive duration, is ignored rather than restarting the countdown.
            if (breakDurationMillis > 0 && timers.get(novel.getRowId()) == null) {
              startBreak(breakDurationMillis, novel);
            }
            break;
          case "com.valrotix.writeometer.action.CANCEL_TIMER":
            cancelBreak(novel);
            break;
        }
      }
    }

    // Checked after every command, so a command that leaves no foreground break, such as an
    // ignored first start or the cancel of the last break, stops the service.
    stopIfIdle();
    return START_NOT_STICKY;
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  private void stopIfIdle() {
    if (foregroundId < 0) {
      stopForeground(true);
      stopSelf();
    }
  }

  private void startBreak(final long breakDurationMillis, final Novel novel) {
    long novelId = novel.getId();

    // 1. Tapping on a notification opens the content of that break.
    Intent notifyIntent = new Intent(this, DrawerActivity.class)
        .setAction("com.valrotix.writeometer.action.SHOW_TIMER")
        .setData(NovelUris.novelUri(novelId))
        .putExtra("com.valrotix.writeometer.novelId", novelId)
        .putExtra("show_snooze", false)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // All breaks share request code 0, but the novel URI set as data makes each novel's intent
    // distinct under Intent.filterEquals. FLAG_UPDATE_CURRENT therefore refreshes only this
    // novel's PendingIntent, not another novel's; the cancel PendingIntent below uses the same
    // scheme.
    PendingIntent pendingSelf =
        PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // 2. Actions (buttons).
    PendingIntent pendingStart = TimerActivity.createStartPendingIntent(this, novelId);
    PendingIntent pendingCancel = PendingIntent.getService(this, 0,
        new Intent(this, BreaktimeService.class)
            .setAction("com.valrotix.writeometer.action.CANCEL_TIMER")
            .setData(NovelUris.novelUri(novelId))
            .putExtra("com.valrotix.writeometer.novelId", novelId),
        PendingIntent.FLAG_UPDATE_CURRENT);

    // 3. The notification content.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Notification channels exist from Android 8.0; this channel id must match the one given to
      // the builder below.
      createChannel(notificationManager);
    }

    // The BreakTimer keeps this builder and reuses it on every tick and when the foreground moves
    // to this break, so the title, actions and intents set here last for the break's lifetime.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "wom_break_timer")
        .setContentIntent(pendingSelf)
        .setOngoing(true)
        .setSmallIcon(R.drawable.ic_guava_small_sleep)
        .setContentTitle(novel.getTitle())
        .setTicker(getString(R.string.break_ticker))
        .setContentText(getString(R.string.break_ticker))
        .addAction(R.drawable.ic_cancel_white_24dp, getString(android.R.string.cancel), pendingCancel)
        .addAction(R.drawable.ic_timer_white_24dp, getString(R.string.alarmTimerButton),
            pendingStart);

    // Run in the foreground with this notification.
    int breakId = novel.getRowId();
    Notification notification = builder.build();
    // The newest break becomes the foreground one. Breaks are keyed by row id, which also
    // serves as the notification id.
    startForeground(breakId, notification);
    foregroundId = breakId;
    Logger.log(TAG, String.format("Starting break for '%s', id %d , duration %d s",
        novel.getTitle(), breakId, breakDurationMillis / 1000));

    // 4. The timer itself.
    BreakTimer timer = new BreakTimer(breakDurationMillis, novel, this, builder);
    // Stored under the row id that is also the notification id, so later ticks and cancels address
    // the same notification.
    timers.put(breakId, timer);
    timer.start();
  }

  private void createChannel(NotificationManager manager) {
    CharSequence name = getString(R.string.break_channel_name);
    // Low importance with badge, lights and vibration off keeps the once-per-second updates
    // silent.
    NotificationChannel channel =
        new NotificationChannel("wom_break_timer", name, NotificationManager.IMPORTANCE_LOW);
    channel.setDescription(getString(R.string.break_channel_desc));
    channel.setShowBadge(false);
    channel.enableLights(false);
    channel.enableVibration(false);
    manager.createNotificationChannel(channel);
  }

  /** Restore or finish break. */
  private void restoreBreak(Novel novel) {
    // Reads the same timerEnd preference as BotheringService to see whether a writing session is
    // still running.
    SharedPreferences prefs = getSharedPreferences("Userdata", MODE_PRIVATE);
    long timerEnd = prefs.getLong("timerEnd", 0);
    // While the writing timer runs, the break is extended to 15 seconds past its end; for example,
    // 120000 ms remaining gives a new countdown of 135000 ms.
    if (timerEnd > System.currentTimeMillis()) {
      // The timer is running; snooze for a bit.
      postponeBreak(novel, timerEnd - System.currentTimeMillis() + 15000L);
    } else {
      cancelBreak(novel);
      // The break is cancelled before the reminder so its notification and foreground hold are
      // released. The reminder is flagged as a break end so BotheringService shows it even when
      // the goal is met.
      startReminder(novel);
      // Try to terminate the service if idle.
      stopIfIdle();
    }
  }

  private void postponeBreak(Novel novel, final long breakDurationMillis) {
    // Reached only through restoreBreak from a BreakTimer's onFinish, so a timer for this row id
    // is present.
    BreakTimer timer = timers.get(novel.getRowId());
    Logger.log(TAG, String
        .format("Postponing break timer #%d by %d minutes", novel.getRowId(),
            breakDurationMillis / 1000 / 60));
    timer.cancel();
    // The replacement reuses the old builder, which keeps the notification content and actions,
    // and takes the old timer's slot in the map.
    timer = new BreakTimer(breakDurationMillis, novel, this, timer.getBuilder());
    timer.start();
    timers.put(novel.getRowId(), timer);
  }

  private void cancelBreak(Novel novel) {
    int breakId = novel.getRowId();
    if (!timers.containsKey(breakId)) return;

    timers.get(breakId).cancel();
    timers.remove(breakId);
    // With no breaks left, stopForeground(true) also removes this break's notification; the
    // service itself is stopped by a later stopIfIdle.
    if (timers.isEmpty()) {
      foregroundId = -1;
      stopForeground(true);
    } else {
      if (foregroundId != breakId) {
        // This is not foreground notification.
        notificationManager.cancel(breakId);
      } else {
        // Move foreground service notification to next active.
        int nextId = breakId;
        // breakId was already removed from the map, so the loop stops at the first remaining key,
        // and HashMap iteration order decides which break inherits the foreground.
        for (Iterator<Integer> it = timers.keySet().iterator(); nextId == breakId && it.hasNext(); ) {
          nextId = it.next();
        }

        BreakTimer nextTimer = timers.get(nextId);
        NotificationCompat.Builder builder = nextTimer.getBuilder();
        Logger.debug(TAG, String.format("Transferring foreground from notif #%d to #%d.", breakId, nextId));
        // The next break is promoted before the old notification is cancelled, so the service
        // never leaves the foreground while breaks remain.
        startForeground(nextId, builder.build());
        foregroundId = nextId;
        notificationManager.cancel(breakId);
      }
    }
  }

  /** Starts another service intent to fire reminder notification. */
  private void startReminder(Novel novel) {
    Intent intent = new Intent(this, BotheringService.class);
    intent.putExtra("fromBreaktimeEnd", true)
        .putExtra("com.valrotix.writeometer.novelId", novel.getId());
    startService(intent);
  }


  /**
   * Ticks every 1000 ms and updates the notification whose id is the novel's row id.
   */
  private class BreakTimer extends CountDownTimer {
    private final String text;
    private final Novel novel;
    private final NotificationCompat.Builder builder;

    public NotificationCompat.Builder getBuilder() {
      return builder;
    }

    public BreakTimer(long millisInFuture, Novel novel, Context context, NotificationCompat.Builder builder) {
      super(millisInFuture, 1000L);
      this.novel = novel;
      this.builder = builder;
      text = context.getString(R.string.break_text);
    }

    @Override public void onTick(long millisUntilFinished) {
      String content = String.format(text, Utils.formatDuration(millisUntilFinished));
      builder.setContentText(content);
      // Notifying with the row id replaces this break's notification, including the foreground
      // one, since startForeground used the same id.
      notificationManager.notify(novel.getRowId(), builder.build());
    }

    @Override public void onFinish() {
      // The finished timer stays in the map until restoreBreak replaces it or cancelBreak removes
      // it.
      restoreBreak(novel);
    }
  }
}
