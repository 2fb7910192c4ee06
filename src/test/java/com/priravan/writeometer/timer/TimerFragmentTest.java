/*
 * Robolectric tests of the timer setup screen shown inside DrawerActivity. openTimer launches the
 * drawer with a SHOW_TIMER action, or the snooze variant, plus a novel id. waitFor then polls
 * until the title is filled, because the novel and gift data arrive from loaders on background
 * threads. The tests check the gift spinner, the intent Start sends to TimerActivity, and the
 * alarm and navigation done by Snooze.
 */
package com.priravan.writeometer.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.BotheringReceiver;
import com.priravan.writeometer.gift.Gift;
import com.priravan.writeometer.gift.GiftRepository;
import com.priravan.writeometer.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class TimerFragmentTest extends AppTestCase {
  /** Runs the main looper until the loaders (on background threads) have delivered. */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    // At most 200 rounds of 25 ms sleep, about five seconds, before the test fails.
    for (int i = 0; i < 200; i++) {
      // Each round runs results the loaders posted to the main thread, then sleeps so background
      // threads can progress.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      Thread.sleep(25);
    }
    throw new AssertionError("timed out");
  }

  private DrawerActivity openTimer(long novelId, boolean snooze) throws Exception {
    // The snooze flag chooses the action and is also passed as the show_snooze extra.
    Intent intent = new Intent(context(), DrawerActivity.class)
        .setAction(snooze ? "com.valrotix.writeometer.action.SHOW_TIMER_WITH_SNOOZE"
            : "com.valrotix.writeometer.action.SHOW_TIMER")
        .putExtra("com.valrotix.writeometer.novelId", novelId)
        .putExtra("show_snooze", snooze);
    final DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
    waitFor(new Callable<Boolean>() {
      @Override public Boolean call() {
        TextView title = drawer.findViewById(R.id.timerTitle);
        // The title view may not exist yet, so null counts as not ready.
        return title != null && title.getText().length() > 0;
      }
    });
    return drawer;
  }

  @Test
  public void startsTheTimerForTheNovelAndChosenGift() throws Exception {
    final long other = insertNovel("Other");
    long novelId = insertNovel("Moby");
    // A 30-minute duration shows as "30:00" before starting.
    userdata().edit().putInt("pomodoroDuration", 30).apply();
    final DrawerActivity drawer = openTimer(novelId, false);

    assertEquals("Moby", ((TextView) drawer.findViewById(R.id.timerTitle)).getText().toString());
    assertEquals("30:00", ((TextView) drawer.findViewById(R.id.timer)).getText().toString());
    // Opened without the snooze action, the Snooze button is hidden.
    assertEquals(View.GONE, drawer.findViewById(R.id.timerButtonSnooze).getVisibility());
    final Spinner spinner = drawer.findViewById(R.id.timerSpinner);
    waitFor(new Callable<Boolean>() {
      @Override public Boolean call() {
        // Gifts load separately from the title, so the adapter is awaited on its own.
        return spinner.getAdapter() != null;
      }
    });
    // balance 0: gifts costing up to 1 guava are offered (two examples), after the header
    assertEquals(View.VISIBLE, spinner.getVisibility());
    assertEquals(3, spinner.getAdapter().getCount());
    // Position 0 is the header, so the first gift is at position 1.
    Gift gift = (Gift) spinner.getAdapter().getItem(1);
    assertEquals(1, gift.getCost());

    spinner.setSelection(1);
    drawer.findViewById(R.id.timerButtonStart).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent timer = shadowOf(drawer).getNextStartedActivity();
    assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
    assertEquals(novelId, timer.getLongExtra("com.valrotix.writeometer.novelId", -1));
    // The gift chosen in the spinner is passed to the timer by id.
    assertEquals(gift.getId(), timer.getLongExtra("Timer.giftId", 0));

    // picking another novel in the drawer retitles the screen
    drawer.selectNovel(other);
    waitFor(new Callable<Boolean>() {
      @Override public Boolean call() {
        return "Other".equals(((TextView) drawer.findViewById(R.id.timerTitle)).getText().toString());
      }
    });
  }

  @Test
  public void giftsAreOfferedOnlyWhenOneQualifies() throws Exception {
    long novelId = insertNovel("Moby");
    GiftRepository gifts = new GiftRepository(context());
    // With each cost-1 gift already bought, nothing qualifies at this balance.
    for (Gift gift : gifts.getAll()) {
      if (gift.getCost() == 1) gifts.recordPurchase(gift.getId()); // bought today
    }
    final DrawerActivity drawer = openTimer(novelId, false);
    final Spinner spinner = drawer.findViewById(R.id.timerSpinner);
    waitFor(new Callable<Boolean>() {
      @Override public Boolean call() {
        return spinner.getVisibility() == View.GONE;
      }
    });
    // The subtitle is hidden along with the spinner.
    assertEquals(View.GONE, drawer.findViewById(R.id.timerSubtitle).getVisibility());
    // nothing picked: the timer gets no gift
    drawer.findViewById(R.id.timerButtonStart).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent timer = shadowOf(drawer).getNextStartedActivity();
    assertEquals(novelId, timer.getLongExtra("com.valrotix.writeometer.novelId", -1));
    // A negative gift id marks a timer started with no gift.
    assertTrue(timer.getLongExtra("Timer.giftId", 0) < 0);
  }

  @Test
  public void snoozeFromTheReminderGoesBackHome() throws Exception {
    long novelId = insertNovel("Moby");
    final DrawerActivity drawer = openTimer(novelId, true);
    View snooze = drawer.findViewById(R.id.timerButtonSnooze);
    assertEquals(View.VISIBLE, snooze.getVisibility());

    // Taken before the click, so the trigger can be bounded on both sides.
    long before = System.currentTimeMillis();
    snooze.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
    // The alarm lies fifteen minutes after the click, within the time the click took.
    assertTrue(alarm.getTriggerAtMs() >= before + 15 * 60 * 1000L);
    assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 15 * 60 * 1000L);
    // The alarm's PendingIntent targets BotheringReceiver with the snooze action and the novel id.
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(BotheringReceiver.class.getName(), fired.getComponent().getClassName());
    assertEquals("com.valrotix.writeometer.action.SNOOZE_ALARM", fired.getAction());
    assertEquals(novelId, fired.getLongExtra("com.valrotix.writeometer.novelId", -1));
    // Only the start is compared, since more text follows the fixed message.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context().getString(R.string.timer_snooze_toast)));
    // After snoozing, the drawer content is replaced by the home screen.
    assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof HomeFragment);
  }
}
