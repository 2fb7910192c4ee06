package com.priravan.writeometer.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.DrawerScreen;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettings;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.Collections;

public class ChartFragmentTest extends AppTestCase {
  private long novelId;
  private DrawerActivity activity;
  private final LocalDate today = new LocalDate();

  private static void idle() {
    // the loaders run on a real background thread in PAUSED looper mode; the total chart's
    // endless animations keep the main looper busy, so time is moved on in steps
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  private void add(int daysAgo, int words, int guavas, Integer minutes, String note) {
    DateTime when = daysAgo == 0 ? new DateTime().minusMinutes(1)
        : today.minusDays(daysAgo).toDateTime(new org.joda.time.LocalTime(20, 0));
    new EntryRepository(context()).addEntry(
        new EntryRepository.NewEntry(when, words, guavas, minutes, note, novelId));
  }

  /** Three days ago 800 words, two days ago 1200 in an hour with 2 guavas, nothing yesterday, 300 today. */
  private void openChart() {
    NovelSettings settings = NovelSettings.defaultBuilder().setTitle("Moby")
        .setDailyGoal(1000).setTotalGoal(5000).setDeadline(today.plusDays(30)).build();
    novelId = new NovelDao(NovelDatabaseHelper.getInstance(context()))
        .insertNovel(settings, 0, Collections.<Alarm>emptyList(), CountUnit.defaultUnit());
    add(3, 800, 0, 30, "opening");
    add(2, 1200, 2, 60, null);
    add(0, 300, 0, null, null);
    open();
  }

  private void open() {
    userdata().edit().putBoolean("shwnTtrl", true).apply();
    ShadowChoreographer.setPaused(true);  // frames come only as time moves on
    activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    idle();
    activity.navigate(DrawerScreen.PROGRESS);
    idle();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void dailyChartShowsABarPerDayAndTheSelectedDay() {
    openChart();
    RecyclerView bars = activity.findViewById(R.id.daily_progress_recycler);
    assertEquals(4, bars.getAdapter().getItemCount());  // the empty day is filled in
    assertEquals("1,000 words", text(R.id.daily_progress_goal_value));

    // opens on the last day
    assertEquals(new LocalDate().toString("MMMM d, yyyy"), text(R.id.scrub_date));
    assertEquals("300", text(R.id.scrub_word_count));
    assertEquals("Day 4", text(R.id.scrub_nth_date));

    // tap the best day: its words, total, guavas, duration and the commentary
    View best = bars.getLayoutManager().findViewByPosition(1);
    assertNotNull(best);
    best.performClick();
    idle();
    assertEquals("1,200", text(R.id.scrub_word_count));
    assertEquals("2,000", text(R.id.scrub_total_value));
    assertEquals("2", text(R.id.scrub_num_guavas));
    assertEquals("1 h 0 min", text(R.id.scrub_duration));
    assertEquals("Your best day: 1,200 words!", text(R.id.scrub_max_word_count_message));
    assertEquals("Your longest session: 1 h 0 min!", text(R.id.scrub_max_duration_message));
    assertEquals("Day 2 of a 2-day guava streak", text(R.id.scrub_streak_message));
    assertTrue(bars.getLayoutManager().findViewByPosition(1).findViewById(R.id.plot_daily_bar).isSelected());

    // go to log opens the writing log at that day
    activity.findViewById(R.id.scrub_go_to_log_button).performClick();
    Intent log = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.valrotix.writeometer.action.SHOW_LOG", log.getAction());
    assertEquals(today.minusDays(2).toString(), log.getStringExtra("entry_date"));
    assertEquals(novelId, log.getLongExtra("com.valrotix.writeometer.novelId", -1));

    // the filler day can't go to the log
    bars.getLayoutManager().findViewByPosition(2).performClick();
    idle();
    assertEquals("0", text(R.id.scrub_word_count));
    assertFalse(activity.findViewById(R.id.scrub_go_to_log_button).isEnabled());
  }

  @Test
  public void totalChartScrubsAlongTheRunningTotal() {
    openChart();
    activity.findViewById(R.id.progress_total_button).performClick();
    idle();
    com.robinhood.spark.SparkView spark = activity.findViewById(R.id.total_progress_sparkview);
    assertNotNull(spark);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.scrub_hint_text).getVisibility());
    assertEquals("5,000 words", text(R.id.total_progress_goal_value));
    assertEquals("2,300", text(R.id.scrub_total_value));  // the last day is selected

    // the start circle scrubs to the starting point, the day before the first one
    activity.findViewById(R.id.total_progress_start_circle).performClick();
    idle();
    assertEquals("0", text(R.id.scrub_total_value));
    assertEquals(new LocalDate().minusDays(4).toString("MMMM d, yyyy"), text(R.id.scrub_date));

    // scrubbing to another point hides the hint and selects that day
    long t = SystemClock.uptimeMillis();
    float x = spark.getWidth() * 2f / 3f;
    spark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
    idle();
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.scrub_hint_text).getVisibility());
    assertEquals("2,000", text(R.id.scrub_total_value));

    // the end circle scrubs back to the last day
    activity.findViewById(R.id.total_progress_end_circle_anim).performClick();
    idle();
    assertEquals("2,300", text(R.id.scrub_total_value));

    // a day logged before the first one adds a point; the last point is still at the right end
    add(4, 100, 0, null, null);
    idle();
    activity.findViewById(R.id.total_progress_end_circle_anim).performClick();
    idle();
    View indicator = activity.findViewById(R.id.scrub_indicator_triangle);
    assertEquals(spark.getWidth(), ((ViewGroup.MarginLayoutParams) indicator.getLayoutParams()).leftMargin, 1);
  }

  @Test
  public void aLongestStreakThatEndedDaysAgoIsNotCalledCurrent() {
    novelId = insertNovel("Moby");
    NovelDatabaseHelper.getInstance(context()).getWritableDatabase().execSQL(  // begun 12 days ago
        "UPDATE entries SET timestamp = ? WHERE entry_type = 1",
        new Object[] {NovelDatabaseHelper.DATE_TIME_FORMAT.print(today.minusDays(12).toDateTimeAtStartOfDay())});
    add(10, 800, 0, null, null);
    add(9, 900, 0, null, null);
    add(8, 700, 0, null, null);
    open();
    assertEquals("Day 3 of a 3-day guava streak. A great run!", text(R.id.scrub_streak_message));
  }
}
