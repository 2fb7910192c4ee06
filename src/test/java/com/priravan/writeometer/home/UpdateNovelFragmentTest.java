/*
 * Exercises AddNovelActivity in edit mode, opened with a novel id extra, against the database
 * reached through NovelDatabaseHelper. One test checks that the form is filled from the stored
 * novel, that saving writes only the edited fields, and that the alarm rows are reconciled. The
 * other test checks when leaving asks to save, that discarding keeps the stored row, that a kept
 * past deadline is accepted, and that a newly chosen past deadline is refused. Helpers insert a
 * fixed novel with three alarms, open the activity, and read or set views by id.
 */
package com.priravan.writeometer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.alarm.AlarmDao;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.JacketTheme;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettings;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

public class UpdateNovelFragmentTest extends AppTestCase {
  private AddNovelActivity activity;
  /**
   * Today is fixed once per test instance, so the deadlines and their printed forms agree
   * throughout a test.
   */
  private final LocalDate today = new LocalDate();

  @Test
  public void editFormIsFilledAndSavingWritesOnlyChangesAndAlarms() {
    long id = insert(today.plusDays(30));
    // The stored alarms are read before editing so their ids can be compared with those after
    // saving.
    List<Alarm> stored = new AlarmDao(context()).findByNovel(id);
    open(id);

    assertEquals("Moby", text(R.id.add_novel_title));
    assertEquals("50000", text(R.id.add_novel_total));
    assertEquals("1000", text(R.id.add_novel_wc));
    assertEquals(DateTimeFormat.longDate().print(today.plusDays(30)), text(R.id.add_novel_deadline));
    assertTrue(((CheckBox) view(R.id.add_novel_alarms_on)).isChecked());
    assertEquals(View.GONE, view(R.id.add_novel_radio_group).getVisibility());
    ViewGroup table = view(R.id.add_novel_alarms_table);
    // There is one table row per stored alarm, for the three that insert() creates.
    assertEquals(3, table.getChildCount());

    // another writer changes the daily goal: an edit of the title alone must not overwrite it
    ContentValues daily = new ContentValues();
    daily.put("daily_goal", 777);
    db().update("novels", daily, "global_id=?", new String[] {String.valueOf(id)});

    type(R.id.add_novel_title, "Moby Dick");
    // The 9:00 alarm starts with all seven day bits (127). Unticking Monday clears bit 1, leaving
    // the 126 checked after saving.
    click(table.getChildAt(0).findViewById(R.id.checkMonday));
    // The second row is the 12:00 alarm. The final query shows that removing it marks it deleted =
    // 1 rather than erasing it.
    click(table.getChildAt(1).findViewById(R.id.alarmRemove));
    // This appends a fresh row, which the save stores at 20:00.
    click(view(R.id.add_novel_add_alarm));
    activity.onBackPressed();
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(context().getString(R.string.edit_n_save_dialog),
        shadowOf(dialog).getMessage().toString());
    click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    ShadowLooper.idleMainLooper();

    assertTrue(activity.isFinishing());
    Novel novel = new NovelDao(context()).getNovel(id);
    assertEquals("Moby Dick", novel.getTitle());
    // Only the edited title was written. The daily goal still reads 777 and the total goal is
    // still 50000.
    assertEquals(777, novel.getDailyGoal());
    assertEquals(50000, novel.getTotalGoal());
    List<Alarm> alarms = new AlarmDao(context()).findByNovel(id);
    // Three live alarms remain: the edited 9:00 one and the untouched 18:00 one, each with its old
    // id, plus the new one.
    assertEquals(3, alarms.size());
    assertEquals(stored.get(0).getId(), alarms.get(0).getId());
    assertEquals(126, alarms.get(0).getWeekdays());
    assertEquals(stored.get(2).getId(), alarms.get(1).getId());
    assertEquals(new LocalTime(20, 0), alarms.get(2).getTime());
    assertEquals(1, DatabaseUtils.longForQuery(db(),
        "SELECT deleted FROM alarms WHERE _id=?", new String[] {String.valueOf(stored.get(1).getId())}));
  }

  @Test
  public void backAsksOnlyWhenChangedAndNoDiscards() {
    long id = insert(today.minusDays(5)); // a past deadline that is kept is accepted
    open(id);
    activity.onBackPressed();
    assertTrue(activity.isFinishing()); // nothing changed: no question
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    open(id);
    type(R.id.add_novel_title, "Changed");
    // Unticking alarms hides the alarm table.
    click(view(R.id.add_novel_alarms_on));
    assertEquals(View.GONE, view(R.id.add_novel_alarms_table).getVisibility());
    activity.onBackPressed();
    ShadowLooper.idleMainLooper();
    // The negative button discards. The activity finishes and the stored title stays "Moby".
    click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
    ShadowLooper.idleMainLooper();
    assertTrue(activity.isFinishing());
    assertEquals("Moby", new NovelDao(context()).getNovel(id).getTitle());

    open(id);
    type(R.id.add_novel_title, "Saved");
    click(view(R.id.add_novel_alarms_on));
    // Saving from the menu writes at once with no dialog. The deadline, 5 days past, is stored
    // unchanged.
    shadowOf(activity).clickMenuItem(R.id.action_save);
    Novel novel = new NovelDao(context()).getNovel(id);
    assertEquals("Saved", novel.getTitle());
    assertFalse(novel.isAlarmsOn());
    assertEquals(today.minusDays(5), novel.getDeadline());

    open(id);
    changedPastDeadlineIsRefused();
    assertFalse(activity.isFinishing());
  }

  /**
   * validateDeadline is called directly with yesterday, which differs from the stored deadline. It
   * must return false and set the past-date error on the deadline field.
   */
  private void changedPastDeadlineIsRefused() {
    AbstractNovelFragment form = (AbstractNovelFragment) activity.getSupportFragmentManager()
        .findFragmentById(R.id.fragment_container);
    assertFalse(form.validateDeadline(today.minusDays(1)));
    assertEquals(context().getString(R.string.add_n_date_past),
        ((TextView) view(R.id.add_novel_deadline)).getError().toString());
  }

  /**
   * The day masks are 127 (all seven bits), 1 and 64. The novel starts at a count of 0 and counts
   * in WORDS.
   */
  private long insert(LocalDate deadline) {
    NovelSettings settings = NovelSettings.defaultBuilder().setTitle("Moby").setDailyGoal(1000)
        .setTotalGoal(50000).setDeadline(deadline).setCover(JacketTheme.BLUE).build();
    return new NovelDao(context()).insertNovel(settings, 0, Arrays.asList(
        new Alarm(true, new LocalTime(9, 0), 127, -1, -1),
        new Alarm(true, new LocalTime(12, 0), 1, -1, -1),
        new Alarm(false, new LocalTime(18, 0), 64, -1, -1)), CountUnit.WORDS);
  }

  private void open(long id) {
    // The extra key must match exactly the key AddNovelActivity reads for the novel to edit.
    Intent intent = new Intent(context(), AddNovelActivity.class)
        .putExtra("com.valrotix.writeometer.novelId", id);
    // Each call builds a fresh activity and replaces the field, so the later helpers act on the
    // newest one.
    activity = Robolectric.buildActivity(AddNovelActivity.class, intent).setup().get();
    ShadowLooper.idleMainLooper();
  }

  private android.database.sqlite.SQLiteDatabase db() {
    // The shared helper instance gives the test the same database the DAOs use, so direct updates
    // are visible to them.
    return NovelDatabaseHelper.getInstance(context()).getWritableDatabase();
  }

  @SuppressWarnings("unchecked")
  private <T extends View> T view(int id) {
    return (T) activity.findViewById(id);
  }

  private void type(int id, String text) {
    ((TextView) view(id)).setText(text);
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }
}
