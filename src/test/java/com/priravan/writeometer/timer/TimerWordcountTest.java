/*
 * Robolectric tests of TimerWordcount, the screen a finished timer opens, where the session's
 * count is entered. launch copies the given extras into an intent for the screen; session supplies
 * a novel id and gift id 5. The helpers click a view and idle the looper, read view text, count
 * stored entries of entry_type 0, search the view tree for a shown message, and set a time on a
 * picker dialog found by tag. The tests cover saving and guava rewards, count limits and leaving,
 * chaining into the next timer, the duration and break pickers, and the words-based reward mode.
 */
package com.priravan.writeometer.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.BreaktimeService;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.CountUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TimerWordcountTest extends AppTestCase {
  private TimerWordcount launch(Intent extras) {
    // putExtras copies every extra of the given intent into the launch intent.
    Intent intent = new Intent(context(), TimerWordcount.class).putExtras(extras);
    TimerWordcount screen = Robolectric.buildActivity(TimerWordcount.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }

  private Intent session(long novelId) {
    return new Intent().putExtra("com.valrotix.writeometer.novelId", novelId).putExtra("Timer.giftId", 5L);
  }

  private void click(TimerWordcount screen, int id) {
    screen.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String text(TimerWordcount screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private int countEntries() {
    // Entries of entry_type 0 are the rows a saved session writes, as the save test reads them
    // back.
    Cursor c = NovelDatabaseHelper.getInstance(context()).getReadableDatabase()
        .rawQuery("SELECT count(*) FROM entries WHERE entry_type=0", null);
    // count(*) returns exactly one row, so moveToFirst needs no check.
    c.moveToFirst();
    int n = c.getInt(0);
    c.close();
    return n;
  }

  /**
   * A depth-first search of the view tree. Errors may appear in any view rather than as a toast,
   * so tests search the whole decor view.
   */
  private static boolean showsText(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  private void pick(TimerWordcount screen, String tag, int hour, int minute) {
    // The picker must already be shown under this tag; otherwise the cast and getDialog fail.
    DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
    // Setting the time and pressing OK delivers it through the dialog's listener, as a user would.
    dialog.updateTime(hour, minute);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void savingTheSessionRecordsTheEntryAndEarnsGuavas() {
    long novelId = insertNovel("Moby", 0, CountUnit.WORDS);
    // 3 guavas available and 10 pomodoros done; the save below raises these to 4 and 11.
    userdata().edit().putInt("numPomodorosAvailable", 3).putInt("numPomodorosDone", 10).apply();
    TimerWordcount screen = launch(session(novelId));
    // With no completed sessions, the default is 25 minutes and the next session is number 2.
    assertEquals("25 minutes", text(screen, R.id.entryFormDuration));
    assertEquals("Continue with session 2", text(screen, R.id.timerContinueSession));

    click(screen, R.id.timerButton500);
    click(screen, R.id.timerButton100);
    // 500 + 100 = 600. The total matches because the novel was stored with a count of 0.
    assertEquals("600", text(screen, R.id.entryFormWc));
    assertEquals("600", text(screen, R.id.entryFormTotal));
    ((EditText) screen.findViewById(R.id.entryFormNote)).setText("chapter one");
    // the bar's Save item saves as the Save session button does
    TextView save = screen.getWindow().getDecorView().findViewById(R.id.action_save);
    // The bar's Save item is found through the decor view and must be visible.
    assertTrue(save.isShown());
    assertEquals("Save", save.getText().toString());
    save.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    Cursor c = NovelDatabaseHelper.getInstance(context()).getReadableDatabase().rawQuery(
        "SELECT word_count, guavas, duration, note, novel_id FROM entries WHERE entry_type=0", null);
    assertTrue(c.moveToFirst());
    assertEquals(600, c.getInt(0));
    // A 25-minute session in the default mode is worth 1 guava.
    assertEquals(1, c.getInt(1));
    assertEquals(25, c.getInt(2));
    assertEquals("chapter one", c.getString(3));
    assertEquals(novelId, c.getLong(4));
    c.close();
    assertEquals(4, userdata().getInt("numPomodorosAvailable", 0));
    assertEquals(11, userdata().getInt("numPomodorosDone", 0));
    assertEquals("You earned 1 guava!", ShadowToast.getTextOfLatestToast());

    // After saving, the screen opens the drawer's gift view, passing on gift id 5 and the novel
    // id.
    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("com.valrotix.writeometer.action.SHOW_GIFTS", next.getAction());
    assertEquals(5L, next.getLongExtra("Timer.giftId", -1));
    assertEquals(novelId, next.getLongExtra("com.valrotix.writeometer.novelId", -1));
    // nextStarted gives null here because no break was picked.
    assertNull(nextStarted(BreaktimeService.class)); // no break chosen
    assertTrue(screen.isFinishing());
  }

  @Test
  public void countChecksAndLeavingNeedTwoBackPresses() {
    long novelId = insertNovel("Moby", 0, CountUnit.WORDS);
    TimerWordcount screen = launch(session(novelId));

    // the quick buttons stop at 9,999 and "0" resets
    for (int i = 0; i < 11; i++) click(screen, R.id.timerButton1000);
    assertEquals("9999", text(screen, R.id.entryFormWc));
    click(screen, R.id.timerButton0);
    assertEquals("0", text(screen, R.id.entryFormWc));

    // a typed count above 9,999 is refused
    EditText words = screen.findViewById(R.id.entryFormWc);
    words.requestFocus();
    words.setText("12000");
    // The total follows the typed count at once, before any check.
    assertEquals("12000", text(screen, R.id.entryFormTotal));
    click(screen, R.id.timerSaveSession);
    // The refusal is shown in the screen's views, not as a toast.
    assertTrue(showsText(screen.getWindow().getDecorView(), context().getString(R.string.timer_WC_big)));

    // a count that is not a number is refused
    words.setText("-");
    click(screen, R.id.timerSaveSession);
    assertTrue(showsText(screen.getWindow().getDecorView(), context().getString(R.string.entryWcToast)));
    // Neither refused save wrote an entry.
    assertEquals(0, countEntries());
    assertFalse(screen.isFinishing());

    // The first back press only warns with a toast; the second finishes without saving.
    screen.onBackPressed();
    assertEquals(context().getString(R.string.timer_wc_back_to_exit), ShadowToast.getTextOfLatestToast());
    assertFalse(screen.isFinishing());
    screen.onBackPressed();
    assertTrue(screen.isFinishing());
    assertEquals(0, countEntries());

    // no novel id: nothing to record against
    assertTrue(launch(new Intent()).isFinishing());
  }

  @Test
  public void continueCarriesTheSessionIntoTheNextTimer() {
    long novelId = insertNovel("Moby", 0, CountUnit.WORDS);
    TimerWordcount screen = launch(session(novelId).putExtra("Timer.completedSessions", 1)
        .putExtra("Timer.completedDuration", 25).putExtra("Timer.completedWords", 300)
        .putExtra("Timer.completedNote", "first"));
    // The carried 25 minutes plus this session's default 25 make 50; 300 words and the note are
    // prefilled, and one completed session makes the next one number 3.
    assertEquals("50 minutes", text(screen, R.id.entryFormDuration));
    assertEquals("300", text(screen, R.id.entryFormWc));
    assertEquals("first", text(screen, R.id.entryFormNote));
    assertEquals("Continue with session 3", text(screen, R.id.timerContinueSession));

    click(screen, R.id.timerButton100);
    // Continue carries the totals into the next timer: sessions 2, duration 50, words 300 + 100 =
    // 400, and the same note. No entry is written yet.
    click(screen, R.id.timerContinueSession);

    Intent next = shadowOf(screen).getNextStartedActivity();
    assertEquals(TimerActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(novelId, next.getLongExtra("com.valrotix.writeometer.novelId", -1));
    assertEquals(5L, next.getLongExtra("Timer.giftId", -1));
    assertEquals(2, next.getIntExtra("Timer.completedSessions", 0));
    assertEquals(50, next.getIntExtra("Timer.completedDuration", 0));
    assertEquals(400, next.getIntExtra("Timer.completedWords", 0));
    assertEquals("first", next.getStringExtra("Timer.completedNote"));
    assertTrue(screen.isFinishing());
    assertEquals(0, countEntries());

    // after an aborted chained session there is no "continue"
    TimerWordcount aborted = launch(session(novelId).putExtra("Timer.completedSessions", 1)
        .putExtra("Timer.abortedTimer", true));
    Button cont = aborted.findViewById(R.id.timerContinueSession);
    // After an aborted chain the button is disabled and names the last completed session.
    assertFalse(cont.isEnabled());
    assertEquals("Cannot continue after session 1", cont.getText().toString()); // the second one was cancelled
  }

  @Test
  public void pickedDurationAndBreakAreUsedOnSave() {
    long novelId = insertNovel("Moby", 0, CountUnit.WORDS);
    TimerWordcount screen = launch(session(novelId));

    click(screen, R.id.entryFormDuration);
    pick(screen, "duration_picker", 1, 10);
    // 1 hour 10 minutes becomes 70 minutes.
    assertEquals("70 minutes", text(screen, R.id.entryFormDuration));

    CheckBox breakBox = screen.findViewById(R.id.timerBreak);
    click(screen, R.id.timerBreak);
    // Clicking the box opens the break picker; only a picked length checks it.
    assertFalse(breakBox.isChecked()); // only a picked length checks it
    pick(screen, "breaktime_picker", 0, 15);
    assertTrue(breakBox.isChecked());
    assertEquals("Take a break of 15 minutes after saving", text(screen, R.id.timerBreakSub));

    click(screen, R.id.timerSaveSession);
    // The 70-minute session earns 2 guavas.
    assertEquals("You earned 2 guavas!", ShadowToast.getTextOfLatestToast());
    Intent service = nextStarted(BreaktimeService.class);
    assertEquals("com.valrotix.writeometer.action.START_TIMER", service.getAction());
    // The break length is sent in milliseconds: 15 × 60 × 1000 = 900,000.
    assertEquals(15 * 60 * 1000L, service.getLongExtra("breakDuration", 0));
    assertEquals(novelId, service.getLongExtra("com.valrotix.writeometer.novelId", -1));
  }

  @Test
  public void durationPickerStaysWithinItsLimit() {
    long novelId = insertNovel("Moby", 0, CountUnit.WORDS);
    TimerWordcount screen = launch(session(novelId));
    click(screen, R.id.entryFormDuration);
    DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("duration_picker");
    // The TimePicker is found by the platform's own "timePicker" id inside the dialog.
    TimePicker timePicker = picker.getDialog().findViewById(
        Resources.getSystem().getIdentifier("timePicker", "id", "android"));
    assertEquals(0, (int) timePicker.getCurrentHour());
    // The picker starts at the session's 25 minutes, shown as 0 h 25 min.
    assertEquals(25, (int) timePicker.getCurrentMinute());

    timePicker.setCurrentHour(13); // past the 12 h limit
    // Hour 13 is past the limit, so it is clamped to 12:00 and the minute reset to 0.
    assertEquals(12, (int) timePicker.getCurrentHour());
    assertEquals(0, (int) timePicker.getCurrentMinute());
    timePicker.setCurrentHour(23); // scrolled below 0
    // Hour 23 is taken as a scroll below 0 and clamped to 0:00.
    assertEquals(0, (int) timePicker.getCurrentHour());
    assertEquals(0, (int) timePicker.getCurrentMinute());
  }

  @Test
  public void wordsModeGivesGuavasPerWordsWritten() {
    // One guava per 200 words, so 600 words give 3.
    userdata().edit().putString("guava_mode", "words").putString("guava_words", "200").apply();
    TimerWordcount screen = launch(session(insertNovel("Moby", 0, CountUnit.WORDS)));
    click(screen, R.id.timerButton500);
    click(screen, R.id.timerButton100);
    click(screen, R.id.timerSaveSession);
    assertEquals("You earned 3 guavas!", ShadowToast.getTextOfLatestToast());

    // characters count six to the word: 1,200 characters make one guava of 200 words
    screen = launch(session(insertNovel("Moby", 0, CountUnit.CHARACTERS)));
    click(screen, R.id.timerButton1000);
    click(screen, R.id.timerButton100);
    click(screen, R.id.timerButton100);
    click(screen, R.id.timerSaveSession);
    assertEquals("You earned 1 guava!", ShadowToast.getTextOfLatestToast());
    // The balance of 4 is the two rewards added, 3 + 1.
    assertEquals(4, userdata().getInt("numPomodorosAvailable", 0));
  }
}
