/*
 * Opens the novel-info screen of DrawerActivity for novels with known goals, deadlines and dated
 * entries, then checks the overview, progress and report tabs against worked numbers. Novels are
 * inserted with NovelDao, and entries with EntryRepository at a chosen number of days back. One
 * DrawerActivity is reused for the whole test. open() selects a novel, navigates to NOVEL_INFO and
 * waits for its title, and waitFor polls until later values appear.
 */
package com.priravan.writeometer.novel;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.DrawerScreen;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.entry.EntryRepository;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class NovelInfoFragmentTest extends AppTestCase {
  private final LocalDate today = new LocalDate();
  private final DateTimeFormatter longDate = DateTimeFormat.longDate();
  private DrawerActivity drawer;

  /** 1,000 started; 200 (6 days ago), 400 (3 ago), 600 (2 ago), 300 today; guavas 1, 2, 1, 3. */
  private long addWrittenNovel() {
    // A total of 10,001 with 1,000 started and 1,500 written leaves 7,501, the figure the progress
    // checks divide.
    long id = insert("Moby", 500, 10001, today.plusDays(10), 1000);
    entry(id, 6, 200, 1);
    entry(id, 3, 400, 2);
    entry(id, 2, 600, 1);
    entry(id, 0, 300, 3);
    return id;
  }

  @Test
  public void overviewShowsTitleDaysLeftAndGuavas() {
    long id = addWrittenNovel();
    open(id);
    assertEquals("10", text(R.id.info_days_left_value));
    assertEquals("Days left", text(R.id.info_days_left_label));
    // Guavas add up over the entries: 1 + 2 + 1 + 3 = 7.
    assertEquals("7", text(R.id.info_guavas_value));
    // The deadline is ahead and the goal unmet, so the deadline commentary is hidden.
    assertEquals(View.GONE, drawer.findViewById(R.id.commentary_deadline).getVisibility());
  }

  @Test
  public void overviewOfOverdueAndFinishedNovels() {
    // "Late" is 4 days past its deadline with 100 of 10,000. "Done" starts at 1,000 of a 1,000
    // goal.
    long overdue = insert("Late", 100, 10000, today.minusDays(4), 100);
    long done = insert("Done", 100, 1000, today.plusDays(5), 1000);
    open(overdue);
    assertEquals("Days overdue", text(R.id.info_days_left_label));
    assertEquals("4", text(R.id.info_days_left_value));
    assertEquals("The deadline passed 4 days ago. Hurry up!", text(R.id.commentary_deadline));
    open(done);
    assertEquals(context().getString(R.string.novel_info_congratulations), text(R.id.commentary_deadline));
    // A finished novel still shows its days left, here 5.
    assertEquals("5", text(R.id.info_days_left_value));
  }

  @Test
  public void progressTabShowsTodayVsQuotaOverallPaceAndFinishDate() {
    long id = addWrittenNovel();
    open(id);
    waitFor(() -> "300".equals(text(R.id.progress_today_value)));
    // 7,501 left over 11 days (today included): 682 a day; the rate is 1,500 / 7 days = 214
    assertEquals(" / 682 words", text(R.id.progress_today_value_total));
    String unit = context().getString(CountUnit.WORDS.getTitleRes()).toLowerCase();
    assertEquals(Html.fromHtml(context().getString(R.string.novel_rate_bad, "682", "214", unit,
        longDate.print(today.plusDays(10)))).toString(), text(R.id.progress_today_commentary));
    // 2,500 is the 1,000 started plus the 1,500 from entries, printed with group separators.
    assertEquals("2,500", text(R.id.progress_overall_value));
    assertEquals(" / 10,001 words", text(R.id.progress_overall_value_total));
    // ceil(7,501 / 214.29) = 36 days from today
    assertEquals(context().getString(R.string.report_finish_date_at_slow_rate)
        + longDate.print(today.plusDays(36)), text(R.id.progress_overall_commentary));
  }

  @Test
  public void progressTabOfOnTimeOverdueAndFinishedNovels() {
    long onTime = insert("Calm", 1000, 3000, today.plusDays(29), 100);
    entry(onTime, 1, 500, 1);
    long overdue = insert("Late", 100, 10000, today.minusDays(4), 100);
    entry(overdue, 0, 50, 1);
    long done = insert("Done", 100, 1000, today.plusDays(5), 1000);
    String unit = context().getString(CountUnit.WORDS.getTitleRes()).toLowerCase();

    // "Calm" has 100 started plus 500 from yesterday, making the 600 awaited below.
    open(onTime);
    waitFor(() -> "600".equals(text(R.id.progress_overall_value)));
    assertEquals(" / 80 words", text(R.id.progress_today_value_total)); // 2,400 over 30 days
    assertEquals(Html.fromHtml(context().getString(R.string.Novel_rate_good, "500", unit)).toString(),
        text(R.id.progress_today_commentary));
    assertEquals(context().getString(R.string.report_finish_date_at_curr_rate)
        + longDate.print(today.plusDays(4)), text(R.id.progress_overall_commentary));

    open(overdue);
    waitFor(() -> "150".equals(text(R.id.progress_overall_value)));
    assertEquals("50", text(R.id.progress_today_value));
    assertEquals(View.GONE, drawer.findViewById(R.id.progress_today_commentary).getVisibility());
    // "Late" has 10,000 − 150 = 9,850 left at a rate of 50 from one day, so 9,850 / 50 = 197 days.
    assertEquals(context().getString(R.string.report_finish_date_at_slow_rate)
        + longDate.print(today.plusDays(197)), text(R.id.progress_overall_commentary));

    open(done);
    // A met goal replaces the finish date with the title string asserted below.
    waitFor(() -> "1,000".equals(text(R.id.progress_overall_value)));
    assertEquals(context().getString(R.string.timer_WC_act_title), text(R.id.progress_overall_commentary));
  }

  @Test
  public void reportTabShowsLogRatesStreaksBestDaysAndGuavas() {
    long id = addWrittenNovel();
    open(id);
    ViewGroup report = drawer.findViewById(R.id.report_linear_layout);
    // The report fills in later. Waiting for all five cards avoids reading a half-built layout.
    waitFor(() -> report.getChildCount() == 5);

    // The entries span 7 days (6 ago through today); 4 of them have entries, leaving 3 empty.
    assertRow(report, 0, 0, null, "4", "entries", "3", "empty days");
    // Per day is 1,500 / 7 ≈ 214. Per week is 214.29 × 7 = 1,500. Per month is 214.29 × 30 ≈
    // 6,429. Per entry is 1,500 / 4 = 375.
    assertRow(report, 1, 0, "Per day", "214", "words", null, null);
    assertRow(report, 1, 1, "Per week", "1,500", "words", null, null);
    assertRow(report, 1, 2, "Per month", "6,429", "words", null, null);
    assertRow(report, 1, 3, "Per entry", "375", "words", null, null);
    // The longest streak is 3 and 2 days ago, with 400 + 600 = 1,000. The single days 6 ago and
    // today follow.
    assertRow(report, 2, 0, range(3, 2), "2", "days", "1,000", "words");
    assertRow(report, 2, 1, range(6, 6), "1", "day", "200", "words");
    assertRow(report, 2, 2, range(0, 0), "1", "day", "300", "words");
    // Best days are listed from most words down: 600, 400, 300.
    assertRow(report, 3, 0, longDate.print(today.minusDays(2)), "600", "words", null, null);
    assertRow(report, 3, 1, longDate.print(today.minusDays(3)), "400", "words", null, null);
    assertRow(report, 3, 2, longDate.print(today), "300", "words", null, null);
    // The guava card holds only three rows, although four days have guavas.
    assertRow(report, 4, 0, longDate.print(today), "3", "guavas", null, null);
    assertRow(report, 4, 1, longDate.print(today.minusDays(3)), "2", "guavas", null, null);
    assertEquals(3, rows(report, 4).getChildCount());
  }

  private String range(int fromDaysAgo, int toDaysAgo) {
    return longDate.print(today.minusDays(fromDaysAgo)) + " \u2013 " + longDate.print(today.minusDays(toDaysAgo));
  }

  private static ViewGroup rows(ViewGroup report, int card) {
    return report.getChildAt(card).findViewById(R.id.card_linear_layout);
  }

  /**
   * A null name, second value or second unit skips that check; the value and unit are always
   * compared. The card and row label prefixes every failure message.
   */
  private static void assertRow(ViewGroup report, int card, int row, String name, String value,
      String unit, String value2, String unit2) {
    View item = rows(report, card).getChildAt(row);
    String at = "card " + card + " row " + row;
    if (name != null) assertEquals(at, name, text(item, R.id.property_name));
    assertEquals(at, value, text(item, R.id.property_value));
    assertEquals(at, unit, text(item, R.id.property_unit));
    if (value2 != null) assertEquals(at, value2, text(item, R.id.property_value2));
    if (unit2 != null) assertEquals(at, unit2, text(item, R.id.property_unit2));
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /**
   * Returns null when the view is absent from the current screen, so waitFor predicates can poll
   * before the screen exists instead of throwing.
   */
  private String text(int id) {
    TextView view = drawer.findViewById(id);
    return view == null ? null : view.getText().toString();
  }

  private long insert(String title, int daily, int total, LocalDate deadline, int started) {
    return new NovelDao(context()).insertNovel(NovelSettings.defaultBuilder().setTitle(title)
        .setDailyGoal(daily).setTotalGoal(total).setDeadline(deadline).build(), started,
        Collections.<Alarm>emptyList(), CountUnit.WORDS);
  }

  /**
   * Entries are dated now minus whole days, so daysAgo 0 falls on today.
   */
  private void entry(long novelId, int daysAgo, int words, int guavas) {
    new EntryRepository(context()).addEntry(new EntryRepository.NewEntry(
        new DateTime().minusDays(daysAgo), words, guavas, 25, null, novelId));
  }

  private void open(long novelId) {
    // The drawer is built once and reused, so several novels can be opened in turn within one
    // test.
    if (drawer == null) {
      drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    }
    // Waits until the drawer reports a selected novel (-1 means none) before switching to the
    // requested one.
    waitFor(() -> drawer.getSelectedNovelId() != -1);
    drawer.selectNovel(novelId);
    drawer.navigate(DrawerScreen.NOVEL_INFO);
    String title = new NovelDao(context()).getNovel(novelId).getTitle();
    // The title comes from the database and is awaited on screen, so callers know the info screen
    // shows this novel and not the previous one.
    waitFor(() -> title.equals(text(R.id.info_title)));
  }
}
