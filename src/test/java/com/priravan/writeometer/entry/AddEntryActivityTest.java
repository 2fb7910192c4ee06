/*
 * Drives AddEntryActivity through Robolectric. Each test inserts a novel through the base class
 * and opens the screen with an intent carrying the novel id. It then types into the fields, clicks
 * buttons and idles the main looper so posted work and dialogs run before anything is checked.
 * Results are read on screen (field texts, shown messages, focus, finishing state, result intent)
 * and in storage: raw SQL on the entries table, NovelDao and the userdata preferences. The tests
 * cover a normal save, the input checks, guavas and their confirmation, and dating an entry from
 * the date and time pickers.
 */
package com.priravan.writeometer.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.NovelDao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AddEntryActivityTest extends AppTestCase {
  /**
   * Builds the activity with the ADD_ENTRY action and the novel id extra and runs it through
   * setup, so it is created, started, resumed and visible on return; the caller gets the live
   * activity, not its controller.
   */
  private AddEntryActivity open(long novelId) {
    Intent intent = new Intent("com.valrotix.writeometer.action.ADD_ENTRY")
        .putExtra("com.valrotix.writeometer.novelId", novelId);
    return Robolectric.buildActivity(AddEntryActivity.class, intent).setup().get();
  }

  /**
   * Gives the field focus before changing its text, as a user typing would; the tests rely on the
   * edited field being the one whose change drives the other count.
   */
  private static void type(EditText field, String text) {
    field.requestFocus();
    field.setText(text);
  }

  @Test
  public void logsEntryWithNoteAndReturnsItsTimestamp() {
    // The novel starts at a total of 1200, so the total field reads 1200 before typing and 1200 +
    // 300 = 1500 after.
    long novelId = insertNovel("Moby", 1200);
    AddEntryActivity activity = open(novelId);
    EditText words = activity.findViewById(R.id.entry_word_count);
    EditText total = activity.findViewById(R.id.entry_total_count);
    assertEquals("1200", total.getText().toString());

    type(words, "300");
    assertEquals("1500", total.getText().toString());
    ((EditText) activity.findViewById(R.id.entry_note)).setText("  chapter one  ");
    activity.findViewById(R.id.entry_save_button).performClick();
    // Lets work posted by the save click run before the finishing state and the result are
    // checked.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    // This timestamp must equal the stored row's timestamp column, which ties the result intent to
    // the new entry.
    String ts = shadowOf(activity).getResultIntent().getStringExtra("entry_timestamp");
    // Reads only entry_type 0 rows; one novel and one save leave exactly one. Guavas read 0 and
    // duration stays NULL when neither was set, and the note comes back trimmed.
    Cursor c = NovelDatabaseHelper.getInstance(context()).getReadableDatabase().rawQuery(
        "SELECT word_count, guavas, note, duration, timestamp FROM entries WHERE entry_type=0", null);
    assertTrue(c.moveToFirst());
    assertEquals(300, c.getInt(0));
    assertEquals(0, c.getInt(1));
    assertEquals("chapter one", c.getString(2));
    assertTrue(c.isNull(3));
    assertEquals(ts, c.getString(4));
    c.close();
    // The novel's own stored total also moves to 1500, so a save updates the novel as well as
    // inserting the entry.
    assertEquals(1500, new NovelDao(context()).getNovel(novelId).getTotalCount());
  }

  /**
   * Depth-first search of the view tree for a TextView whose text equals the string exactly; finds
   * messages the activity places in its window.
   */
  private static boolean shows(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  /**
   * Counts entry_type 0 rows matching a raw SQL condition appended after AND; "1" counts them all.
   * Being static, it gets the application from RuntimeEnvironment instead of context().
   */
  private static int countEntries(String where) {
    Cursor c = NovelDatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase()
        .rawQuery("SELECT count(*) FROM entries WHERE entry_type=0 AND " + where, null);
    c.moveToFirst();
    int n = c.getInt(0);
    c.close();
    return n;
  }

  @Test
  public void checksTheCountsBeforeSaving() {
    long novelId = insertNovel("Moby", 1200);
    AddEntryActivity activity = open(novelId);
    EditText words = activity.findViewById(R.id.entry_word_count);
    EditText total = activity.findViewById(R.id.entry_total_count);
    View root = activity.getWindow().getDecorView();

    // nothing typed: the word count doesn't parse
    activity.findViewById(R.id.entry_save_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // With nothing typed, save is refused: the entryWcToast text appears and focus returns to the
    // word field.
    assertTrue(shows(root, activity.getString(R.string.entryWcToast)));
    assertTrue(words.isFocused());

    // a count above 50,000 is capped, one that takes back more than was written is clamped
    type(words, "60000");
    // 60000 is held at 50000, and the total follows as 1200 + 50000 = 51200.
    assertEquals("50000", words.getText().toString());
    assertEquals("51200", total.getText().toString());
    type(words, "-2000");
    // -2000 would push the total below zero, so the count is clamped to -1200, the most 1200
    // allows, leaving a total of 0.
    assertEquals("-1200", words.getText().toString());
    assertEquals("0", total.getText().toString());

    // a total typed below zero is refused
    type(total, "-5");
    // Typing the total drives the word count: -5 - 1200 = -1205. The total itself isn't clamped
    // while typing; save refuses it.
    assertEquals("-1205", words.getText().toString());
    activity.findViewById(R.id.entry_save_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shows(root, activity.getString(R.string.entryTotalToast)));
    assertTrue(total.isFocused());
    assertTrue(!activity.isFinishing());
    // countEntries("1") matches every entry_type 0 row, so neither refused click stored anything.
    assertEquals(0, countEntries("1"));

    // without a novel the screen closes
    assertTrue(Robolectric.buildActivity(AddEntryActivity.class).setup().get().isFinishing());
  }

  /**
   * Opens the guavas dialog from its container, taps add the given number of times and closes with
   * done. The fragment is found by the tag guavas_dialog, so the activity must show it under that
   * tag.
   */
  private static void pickGuavas(AddEntryActivity activity, int taps) {
    activity.findViewById(R.id.entry_guavas_container).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("guavas_dialog");
    for (int i = 0; i < taps; i++) {
      dialog.getDialog().findViewById(R.id.entry_guavas_add).performClick();
      shadowOf(Looper.getMainLooper()).idle();  // ButterKnife lets one click through per loop
    }
    dialog.getDialog().findViewById(R.id.entry_guavas_done_btn).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Types 100 words, saves and answers the confirmation that follows picked guavas. Its title is
   * checked first so the right dialog gets the answer, and either answer must finish the activity.
   */
  private static void saveAndAnswer(AddEntryActivity activity, int button) {
    type((EditText) activity.findViewById(R.id.entry_word_count), "100");
    activity.findViewById(R.id.entry_save_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.entry_confirm_guavas_title),
        shadowOf(confirm).getTitle().toString());
    confirm.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void guavasAreConfirmedBeforeTheyAreCredited() {
    long novelId = insertNovel("Moby", 0);
    // Balances start at 3 available and 10 done; after "Yes" with 2 guavas they read 5 and 12, so
    // both grow by the picked amount.
    userdata().edit().putInt("numPomodorosAvailable", 3).putInt("numPomodorosDone", 10).apply();

    // the +/- buttons stop at 9; "No" keeps the guavas on the entry but credits none
    AddEntryActivity activity = open(novelId);
    // 12 taps stop at 9.
    pickGuavas(activity, 12);
    saveAndAnswer(activity, DialogInterface.BUTTON_NEGATIVE);
    assertEquals(1, countEntries("guavas=9"));
    assertEquals(3, userdata().getInt("numPomodorosAvailable", 0));

    // "Yes" credits them
    activity = open(novelId);
    pickGuavas(activity, 2);
    saveAndAnswer(activity, DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, countEntries("guavas=2"));
    assertEquals(5, userdata().getInt("numPomodorosAvailable", 0));
    assertEquals(12, userdata().getInt("numPomodorosDone", 0));
  }

  @Test
  public void datesTheEntryFromThePicker() {
    long novelId = insertNovel("Moby", 1200);
    AddEntryActivity activity = open(novelId);
    // Five days back, where the day's running total shows 0 below.
    LocalDate day = new LocalDate().minusDays(5);

    // a time later today is replaced by now
    pickTime(activity, 23, 59);
    // From 23:00 on, the time that replaces 23:59 could itself read 11:59, so the check runs only
    // before then; the label is read in 12-hour form.
    if (new org.joda.time.LocalTime().getHourOfDay() < 23) {
      assertTrue(!timeShown(activity).contains("11:59"));
    }

    activity.findViewById(R.id.entry_day).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The day click must leave a DatePickerDialog as the latest dialog.
    android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePickerDialog takes a zero-based month, hence getMonthOfYear() - 1.
    picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // The day label shows only the day of the month.
    assertEquals(String.valueOf(day.getDayOfMonth()),
        ((TextView) activity.findViewById(R.id.entry_day)).getText().toString());
    pickTime(activity, 23, 59);  // on a past day it stays
    assertTrue(timeShown(activity).contains("11:59"));
    EditText total = activity.findViewById(R.id.entry_total_count);
    assertEquals("0", total.getText().toString());  // the novel's first words came later
    type((EditText) activity.findViewById(R.id.entry_word_count), "250");
    // From that day's total of 0, 250 words make 250.
    assertEquals("250", total.getText().toString());
    activity.findViewById(R.id.entry_save_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // The stored timestamp starts with the picked day printed as a LocalDate, then 23:59 and any
    // seconds.
    assertEquals(1, countEntries("timestamp LIKE '" + day + " 23:59:%' AND word_count=250"));
    // The entry lies in the past, so the novel's count for today stays 0.
    assertEquals(0, new NovelDao(context()).getNovel(novelId).getTodayCount());
  }

  /**
   * Opens the time picker from its container, sets hour and minute and confirms; the activity may
   * replace the picked value, as with a time later today.
   */
  private static void pickTime(AddEntryActivity activity, int hour, int minute) {
    activity.findViewById(R.id.entry_time_container).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateTime(hour, minute);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Returns the time label as displayed.
   */
  private static String timeShown(AddEntryActivity activity) {
    return ((TextView) activity.findViewById(R.id.entry_time)).getText().toString();
  }
}
