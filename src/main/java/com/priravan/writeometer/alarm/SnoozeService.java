/*
 * Handles a snooze request for one novel. It always dismisses that novel's notification. Unless
 * the novel is archived, it also lowers the novel's stored notification count by one and sets an
 * exact wakeup alarm that sends the snooze broadcast again after the user's snooze delay, read
 * from the "Userdata" preferences.
 */
package com.priravan.writeometer.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.priravan.writeometer.data.NovelUris;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;

public class SnoozeService extends IntentService {
    private static final String TAG = "SnoozeService";

    public SnoozeService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A missing or negative novel id leaves nothing to snooze, so the intent is ignored.
        long novelId = intent.getLongExtra("com.valrotix.writeometer.novelId", -1);
        if (novelId < 0) {
            return;
        }

        NovelDao novelDao = new NovelDao(this);
        Novel novel = novelDao.getNovel(novelId);
        if (novel == null) {
            return;
        }
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications for a novel are keyed by its row id, so that is the id to cancel.
        nm.cancel(novel.getRowId());

        // Archived novels get no further reminder, and their notification count stays unchanged.
        if (!novel.isArchived()) {
            int newNotifications = novel.getNotificationCount() - 1;
            novelDao.setNotifs(novelId, newNotifications);
            scheduleAlarm(this, novelId, getNextSnoozeTime(this));
        }
    }

    public static void scheduleAlarm(Context context, long novelId, long alarmTime) {
        Intent intent = new Intent(context, BotheringReceiver.class);
        // Setting the novel URI as data makes the intent differ per novel, so FLAG_UPDATE_CURRENT
        // with request code 0 replaces only that novel's pending snooze and not other novels'
        // snoozes.
        intent.setAction("com.valrotix.writeometer.action.SNOOZE_ALARM")
                .setData(NovelUris.novelUri(novelId))
                .putExtra("com.valrotix.writeometer.novelId", novelId);
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        assert alarmManager != null;
        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the given wall-clock time and wakes
        // the device even in idle mode.
        android.support.v4.app.AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }

    public static long getNextSnoozeTime(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences("Userdata", Context.MODE_PRIVATE);
        // The delay is stored as a string of minutes: "10" gives 10 * 60 * 1000 = 600000 ms. The
        // default "15" and any non-numeric value both give fifteen minutes.
        String snoozeDelayString = settings.getString("snoozeDelay", "15");
        long snoozeDelay;
        try {
            snoozeDelay = Long.parseLong(snoozeDelayString) * 60 * 1000;
        } catch (NumberFormatException e) {
            snoozeDelay = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        }
        return snoozeDelay + System.currentTimeMillis();
    }
}
