/*
 * Exercises the add-novel form hosted by AddNovelActivity: its validation messages, the caps
 * applied while typing, the auto-calculate buttons, the reminder rows, state kept across
 * recreation, and what a save writes to the novels, alarms and entries tables. The helpers all
 * look views up in the activity field, so each test builds the screen before using them. Date and
 * time pickers are found among the activity's fragments and answered by calling their callbacks
 * directly. The main looper is idled after steps that post work. Saved results are read back
 * through NovelDao, AlarmDao or a raw query on entries.
 */
package com.priravan.writeometer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.alarm.AlarmDao;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.JacketTheme;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettings;
import com.valrotix.picker.DatePickerFragment;
import com.valrotix.picker.TimePickerFragment;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

public class AddNovelFragmentTest extends AppTestCase {
  /**
   * Screen under test; every view helper reads from it, so each test assigns it first.
   */
  private Activity activity;
  /**
   * Taken once per test instance, so all date arithmetic and formatted-date checks use the same
   * day.
   */
  private final LocalDate today = new LocalDate();

  @Test
  public void addFromHomeSavesNovelAlarmsFirstEntryAndHomeSelectsIt() {
    NovelDao dao = new NovelDao(context());
    long old = dao.insertNovel(NovelSettings.defaultBuilder().setTitle("Old").setDailyGoal(10)
        .setTotalGoal(100).setDeadline(today.plusDays(9)).build(), 0,
        Collections.<Alarm>emptyList(), CountUnit.WORDS);
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    // The drawer must first select the existing novel, so the final wait shows the selection
    // really moving to the new one.
    waitFor(() -> drawer.getSelectedNovelId() == old);
    click(drawer.findViewById(R.id.add_novel_fab));
    // This intent is kept twice over: it builds the add screen, and later it carries the result
    // back to the drawer.
    Intent add = shadowOf(drawer).getNextStartedActivityForResult().intent;
    activity = Robolectric.buildActivity(AddNovelActivity.class, add).setup().get();
    ShadowLooper.idleMainLooper();

    type(R.id.add_novel_title, "Moby Dick");
    type(R.id.add_novel_total, "50000");
    type(R.id.add_novel_wc, "1000");
    pickDeadline(today.plusDays(60));
    Spinner covers = view(R.id.spinner_choose_cover);
    covers.setSelection(2);
    // Besides setting the selection, the test calls the listener itself with position 2, which the
    // save turns into JacketTheme.ORANGE as asserted below.
    covers.getOnItemSelectedListener().onItemSelected(covers, null, 2, 2);
    click(view(R.id.add_novel_count_type_panel));
    ShadowLooper.idleMainLooper();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    // A started project with 1200 makes the save write both the total count and one entry row,
    // checked below.
    click(view(R.id.add_novel_started_project_radio));
    type(R.id.add_novel_started_wc, "1200");
    // One click adds a second row next to the default one.
    click(view(R.id.add_novel_add_alarm));
    View first = row(0), second = row(1);
    // The first row's icon turns that alarm off. Unchecking Sunday on the second row clears one
    // day: 127 & ~64 = 63.
    click(first.findViewById(R.id.alarmIcon));
    click(second.findViewById(R.id.checkSunday));
    setTime(second, 7, 30);
    shadowOf(activity).clickMenuItem(R.id.action_save);

    assertEquals("Novel added", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    // The new id comes back in the result intent under this extra key; -1 marks a missing extra.
    long id = result.getLongExtra("com.valrotix.writeometer.novelId", -1);
    Novel novel = dao.getNovel(id);
    assertEquals("Moby Dick", novel.getTitle());
    assertEquals(50000, novel.getTotalGoal());
    assertEquals(1000, novel.getDailyGoal());
    assertEquals(today.plusDays(60), novel.getDeadline());
    assertEquals(CountUnit.CHARACTERS, novel.getCountUnit());
    assertEquals(JacketTheme.ORANGE, novel.getCover());
    assertEquals(1200, novel.getTotalCount());
    List<Alarm> alarms = new AlarmDao(context()).findByNovel(id);
    assertEquals(2, alarms.size());
    assertFalse(alarms.get(0).isEnabled());
    assertEquals(127, alarms.get(0).getWeekdays());
    assertTrue(alarms.get(1).isEnabled());
    assertEquals(new LocalTime(7, 30), alarms.get(1).getTime());
    assertEquals(63, alarms.get(1).getWeekdays());
    Cursor c = NovelDatabaseHelper.getInstance(context()).getReadableDatabase().rawQuery(
        "SELECT entry_type, word_count, guavas, note FROM entries WHERE novel_id=?",
        new String[] {String.valueOf(id)});
    assertTrue(c.moveToFirst());
    // The started count becomes exactly one entry: type 1, 1200 in word_count, 0 in guavas and the
    // imported note. getCount rules out a second row.
    assertEquals(1, c.getInt(0));
    assertEquals(1200, c.getInt(1));
    assertEquals(0, c.getInt(2));
    assertEquals(context().getString(R.string.add_n_imported_note), c.getString(3));
    assertEquals(1, c.getCount());
    c.close();

    // Delivering the captured intent and result to the drawer makes it select the new novel.
    shadowOf(drawer).receiveResult(add, Activity.RESULT_OK, result);
    waitFor(() -> drawer.getSelectedNovelId() == id);
  }

  @Test
  public void eachFormErrorIsShownAndNothingIsSaved() {
    // Each save reports one error at a time, so fields are filled in the order the errors appear.
    open();
    save();
    assertError(R.id.add_novel_title, context().getString(R.string.add_n_no_title));
    type(R.id.add_novel_title, "Title");
    save();
    assertError(R.id.add_novel_total, context().getString(R.string.add_n_no_total));
    // 6000000 is over the cap and is cut to 5000000 as soon as it is set.
    type(R.id.add_novel_total, "6000000");
    assertEquals("5000000", text(R.id.add_novel_total)); // capped while typing
    click(view(R.id.add_novel_started_project_radio));
    type(R.id.add_novel_started_wc, "3000");
    // A started count of 3000 above a total of 2000 puts the error on the total field, with 3000
    // in the message.
    type(R.id.add_novel_total, "2000");
    save();
    assertError(R.id.add_novel_total, context().getString(R.string.add_n_started_toast, 3000));
    // Clearing the started count removes that conflict, so the next gap reported is the missing
    // daily goal.
    type(R.id.add_novel_started_wc, "");
    save();
    assertError(R.id.add_novel_wc, context().getString(R.string.add_n_no_daily));
    // 60000 is capped to 50000, which is still above the total of 2000.
    type(R.id.add_novel_wc, "60000");
    assertEquals("50000", text(R.id.add_novel_wc));
    save();
    assertError(R.id.add_novel_wc, context().getString(R.string.add_n_total_less_daily));
    type(R.id.add_novel_wc, "100");
    save();
    assertError(R.id.add_novel_deadline, context().getString(R.string.add_n_error_set_date));
    pickDeadline(today.minusDays(3)); // the picker turns a past date into today
    assertEquals(DateTimeFormat.longDate().print(today), text(R.id.add_novel_deadline));
    // The started radio is still selected with an empty count, so the last error lands on the
    // started field.
    save();
    assertError(R.id.add_novel_started_wc, context().getString(R.string.add_n_noStartedWc));

    // validateDeadline is called directly to check its bounds. Yesterday is past; 16 years ahead
    // is refused with 16 in the message; exactly 15 years is accepted.
    AbstractNovelFragment form = form();
    assertFalse(form.validateDeadline(today.minusDays(1)));
    assertError(R.id.add_novel_deadline, context().getString(R.string.add_n_date_past));
    assertFalse(form.validateDeadline(today.plusYears(16)));
    assertError(R.id.add_novel_deadline, context().getString(R.string.add_n_date_too_long, 16));
    assertTrue(form.validateDeadline(today.plusYears(15)));

    // None of the failed saves finishes the screen or stores a novel.
    assertFalse(activity.isFinishing());
    assertEquals(0, new NovelDao(context()).countActive());
  }

  @Test
  public void autoCalculateButtonsFillTheThirdValue() {
    open();
    type(R.id.add_novel_total, "30000");
    pickDeadline(today.plusDays(29)); // 30 days including today
    // With total and deadline set, only the daily button is offered: 30000 / 30 days = 1000.
    assertEquals(View.VISIBLE, view(R.id.add_novel_wc_auto).getVisibility());
    assertEquals(View.GONE, view(R.id.add_novel_total_auto).getVisibility());
    assertEquals(View.GONE, view(R.id.add_novel_deadline_auto).getVisibility());
    click(view(R.id.add_novel_wc_auto));
    assertEquals("1000", text(R.id.add_novel_wc));
    // Once all three values exist, the total button appears as well.
    assertEquals(View.VISIBLE, view(R.id.add_novel_total_auto).getVisibility());

    // 30000 / 1500 = 20 days counting today, so the deadline becomes today + 19.
    type(R.id.add_novel_wc, "1500");
    click(view(R.id.add_novel_deadline_auto));
    assertEquals(DateTimeFormat.longDate().print(today.plusDays(19)), text(R.id.add_novel_deadline));
    // 2000 a day over those same 20 days gives 40000.
    type(R.id.add_novel_wc, "2000");
    click(view(R.id.add_novel_total_auto));
    assertEquals("40000", text(R.id.add_novel_total));

    // A daily goal of 50000 is above the total of 40000, so only a toast appears and the deadline
    // stays put.
    type(R.id.add_novel_wc, "50000");
    click(view(R.id.add_novel_deadline_auto));
    assertEquals(context().getString(R.string.add_n_total_less_daily),
        ShadowToast.getTextOfLatestToast());
    assertEquals(DateTimeFormat.longDate().print(today.plusDays(19)), text(R.id.add_novel_deadline));

    type(R.id.add_novel_total, "5000000"); // 20 days: 250,000 a day is above the cap
    // 5000000 / 20 = 250000 a day, which is cut to the 50000 cap. The total is then recomputed as
    // 50000 × 20 = 1000000.
    click(view(R.id.add_novel_wc_auto));
    assertEquals("50000", text(R.id.add_novel_wc));
    assertEquals("1000000", text(R.id.add_novel_total));

    // A started count above the total blocks the deadline button with the started toast.
    click(view(R.id.add_novel_started_project_radio));
    type(R.id.add_novel_started_wc, "3000");
    type(R.id.add_novel_total, "2000");
    type(R.id.add_novel_wc, "100");
    click(view(R.id.add_novel_deadline_auto));
    assertEquals(context().getString(R.string.add_n_started_toast, 3000),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void reminderRowsUpToSevenEachWithTimeDaysOnOffAndRemove() {
    open();
    ViewGroup table = view(R.id.add_novel_alarms_table);
    // The form opens with one reminder row.
    assertEquals(1, table.getChildCount());
    // Six more clicks reach seven rows, and then the add button is hidden.
    for (int i = 0; i < 6; i++) click(view(R.id.add_novel_add_alarm));
    assertEquals(7, table.getChildCount());
    assertEquals(View.GONE, view(R.id.add_novel_add_alarm).getVisibility());

    // Turning row 0 off disables its day boxes and its time.
    click(row(0).findViewById(R.id.alarmIcon));
    assertFalse(row(0).findViewById(R.id.checkMonday).isEnabled());
    assertFalse(row(0).findViewById(R.id.alarmTime).isEnabled());
    // An unchecked day is drawn in gray_lighter, while a checked one stays gray_dark.
    click(row(1).findViewById(R.id.checkMonday));
    assertFalse(((CheckBox) row(1).findViewById(R.id.checkMonday)).isChecked());
    assertEquals(ContextCompat.getColor(context(), R.color.gray_lighter),
        ((CheckBox) row(1).findViewById(R.id.checkMonday)).getCurrentTextColor());
    assertEquals(ContextCompat.getColor(context(), R.color.gray_dark),
        ((CheckBox) row(1).findViewById(R.id.checkTuesday)).getCurrentTextColor());
    setTime(row(1), 6, 45);
    assertEquals(DateTimeFormat.shortTime().print(new LocalTime(6, 45)),
        ((TextView) row(1).findViewById(R.id.alarmTime)).getText().toString());

    // Dropping below seven rows shows the add button again.
    click(row(6).findViewById(R.id.alarmRemove));
    assertEquals(6, table.getChildCount());
    assertEquals(View.VISIBLE, view(R.id.add_novel_add_alarm).getVisibility());
    click(row(5).findViewById(R.id.alarmRemove)); // the rows 2..5 hold equal alarms
    // Unchecking Tuesday on row 2 clears one bit: 127 & ~2 = 125.
    click(row(2).findViewById(R.id.checkTuesday));

    type(R.id.add_novel_title, "Rows");
    type(R.id.add_novel_total, "1000");
    type(R.id.add_novel_wc, "100");
    pickDeadline(today.plusDays(10));
    save();
    long id = shadowOf(activity).getResultIntent().getLongExtra("com.valrotix.writeometer.novelId", -1);
    List<Alarm> alarms = new AlarmDao(context()).findByNovel(id);
    // Alarms come back in row order. Row 0 is off; row 1 is at 6:45 without Monday (126); row 2 is
    // without Tuesday (125); the last two keep every day (127).
    assertEquals(5, alarms.size());
    assertFalse(alarms.get(0).isEnabled());
    assertEquals(new LocalTime(6, 45), alarms.get(1).getTime());
    assertEquals(127 & ~1, alarms.get(1).getWeekdays());
    assertEquals(127 & ~2, alarms.get(2).getWeekdays());
    assertEquals(127, alarms.get(3).getWeekdays());
    assertEquals(127, alarms.get(4).getWeekdays());
  }

  @Test
  public void halfFilledFormSurvivesRecreation() {
    // Built without an intent, so the form opens as a plain add screen.
    ActivityController<AddNovelActivity> controller =
        Robolectric.buildActivity(AddNovelActivity.class).setup();
    activity = controller.get();
    ShadowLooper.idleMainLooper();
    type(R.id.add_novel_title, "Turned");
    type(R.id.add_novel_total, "9000");
    type(R.id.add_novel_wc, "300");
    pickDeadline(today.plusDays(40));
    click(view(R.id.add_novel_count_type_panel));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    click(view(R.id.add_novel_started_project_radio));
    type(R.id.add_novel_started_wc, "500");
    // Unchecking Friday should save as 127 & ~16 = 111.
    click(row(0).findViewById(R.id.checkFriday));

    controller.recreate();
    activity = controller.get();
    ShadowLooper.idleMainLooper();
    // After recreation there is still a single row, so restoring does not add rows on top of the
    // restored one.
    assertEquals(1, ((ViewGroup) view(R.id.add_novel_alarms_table)).getChildCount());
    assertEquals(DateTimeFormat.longDate().print(today.plusDays(40)), text(R.id.add_novel_deadline));
    // Nothing is retyped, so every value asserted below must come from restored state.
    save();

    long id = shadowOf(activity).getResultIntent().getLongExtra("com.valrotix.writeometer.novelId", -1);
    Novel novel = new NovelDao(context()).getNovel(id);
    assertEquals("Turned", novel.getTitle());
    assertEquals(9000, novel.getTotalGoal());
    assertEquals(300, novel.getDailyGoal());
    assertEquals(today.plusDays(40), novel.getDeadline());
    assertEquals(CountUnit.CHARACTERS, novel.getCountUnit());
    assertEquals(500, novel.getTotalCount());
    assertEquals(127 & ~16, new AlarmDao(context()).findByNovel(id).get(0).getWeekdays());
  }

  private void open() {
    activity = Robolectric.buildActivity(AddNovelActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
  }

  /**
   * The form lives in fragment_container; the cast gives access to validateDeadline.
   */
  private AbstractNovelFragment form() {
    return (AbstractNovelFragment) ((AddNovelActivity) activity).getSupportFragmentManager()
        .findFragmentById(R.id.fragment_container);
  }

  @SuppressWarnings("unchecked")
  private <T extends View> T view(int id) {
    // Unchecked cast to whatever type the caller assigns; a wrong id or type fails where the
    // result is used.
    return (T) activity.findViewById(id);
  }

  private View row(int index) {
    // Reminder rows are the table's direct children, in display order.
    return ((ViewGroup) view(R.id.add_novel_alarms_table)).getChildAt(index);
  }

  /**
   * setText alone triggers the form's reactions to typing, such as the caps checked above.
   */
  private void type(int id, String text) {
    ((TextView) view(id)).setText(text);
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }

  private void save() {
    // Idling afterwards lets work posted by the save run before any assertion.
    shadowOf(activity).clickMenuItem(R.id.action_save);
    ShadowLooper.idleMainLooper();
  }

  private void assertError(int id, String message) {
    CharSequence error = ((TextView) view(id)).getError();
    // Compared null-safely, so passing null checks that the field shows no error.
    assertEquals(message, error == null ? null : error.toString());
  }

  private void pickDeadline(LocalDate date) {
    click(view(R.id.add_novel_deadline));
    ShadowLooper.idleMainLooper();
    DatePickerFragment picker = shown(DatePickerFragment.class);
    // Joda months run 1 to 12, while the picker callback takes them one lower, hence the - 1.
    picker.onDateSet(null, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    picker.dismiss();
    ShadowLooper.idleMainLooper();
  }

  private void setTime(View row, int hour, int minute) {
    click(row.findViewById(R.id.alarmTime));
    ShadowLooper.idleMainLooper();
    TimePickerFragment picker = shown(TimePickerFragment.class);
    // The answer goes straight to the picker's callback, and the dismiss and idle let the row
    // update.
    picker.onTimeSet(null, hour, minute);
    picker.dismiss();
    ShadowLooper.idleMainLooper();
  }

  private <F> F shown(Class<F> type) {
    // Returns the first fragment of the type and fails the test if no picker of that type is
    // attached.
    for (Fragment f : ((AddNovelActivity) activity).getSupportFragmentManager().getFragments()) {
      if (type.isInstance(f)) return type.cast(f);
    }
    throw new AssertionError(type.getSimpleName() + " is not shown");
  }
}
