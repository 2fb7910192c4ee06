/*
 * Exercises EditEntryActivity. Each test stores a novel with a 1000-word total plus one entry
 * through EntryRepository, then opens the screen with that entry's id and the novel id. Edits and
 * deletion are checked against the entries table, NovelDao and the userdata preferences, with
 * confirmation dialogs answered through the latest AlertDialog.
 */
package com.priravan.writeometer.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.NovelDao;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class EditEntryActivityTest extends AppTestCase {
  /**
   * Set by addNovelWithEntry and read by open, so addNovelWithEntry must run first.
   */
  private long novelId;

  private long addNovelWithEntry() {
    novelId = insertNovel("Moby", 1000);
    // Stores 400 words, 1 guava, duration 30 and note "first", timestamped a minute ahead. The new
    // id is the table's highest _id, which holds because each test adds one entry.
    new EntryRepository(context()).addEntry(new EntryRepository.NewEntry(
        new DateTime().plusMinutes(1), 400, 1, 30, "first", novelId));
    return (Long) query("SELECT max(_id) FROM entries", 0);
  }

  /**
   * Reads the first column of the first row: type 0 gives a Long, any other type a String, SQL
   * NULL gives null.
   */
  private Object query(String sql, int type) {
    Cursor c = NovelDatabaseHelper.getInstance(context()).getReadableDatabase().rawQuery(sql, null);
    c.moveToFirst();
    Object v = c.isNull(0) ? null : type == 0 ? (Object) c.getLong(0) : c.getString(0);
    c.close();
    return v;
  }

  private EditEntryActivity open(long entryId) {
    Intent intent = new Intent().putExtra("com.valrotix.writeometer.entryId", entryId)
        .putExtra("com.valrotix.writeometer.novelId", novelId);
    return Robolectric.buildActivity(EditEntryActivity.class, intent).setup().get();
  }

  /**
   * Idles first so the dialog from the preceding click exists, clicks the chosen button, then
   * idles again so the answer's work runs.
   */
  private static void answer(int button) {
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void editsWordsGuavasAndNote() {
    long entryId = addNovelWithEntry();
    EditEntryActivity activity = open(entryId);
    EditText words = activity.findViewById(R.id.entry_word_count);
    EditText total = activity.findViewById(R.id.entry_total_count);
    EditText note = activity.findViewById(R.id.entry_note);
    assertEquals("400", words.getText().toString());
    // The total reads 1000 + 400 = 1400.
    assertEquals("1400", total.getText().toString());
    assertEquals("first", note.getText().toString());

    // With the total focused, 1650 gives a word count of 1650 - 1000 = 650.
    total.requestFocus();
    total.setText("1650");
    assertEquals("650", words.getText().toString());
    // A note of only a space is stored as NULL.
    note.setText(" ");
    // 3 guavas against the stored 1 brings up the confirmation; the positive answer credits the
    // difference, leaving numPomodorosAvailable at 2.
    activity.onGuavasSelected(3);
    activity.findViewById(R.id.entry_save_button).performClick();
    answer(DialogInterface.BUTTON_POSITIVE);  // 2 more guavas than stored

    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(query("SELECT timestamp FROM entries WHERE _id=" + entryId, 1),
        shadowOf(activity).getResultIntent().getStringExtra("entry_timestamp"));
    assertEquals(650L, query("SELECT word_count FROM entries WHERE _id=" + entryId, 0));
    assertEquals(3L, query("SELECT guavas FROM entries WHERE _id=" + entryId, 0));
    // The duration keeps its stored 30.
    assertEquals(30L, query("SELECT duration FROM entries WHERE _id=" + entryId, 0));
    assertEquals(null, query("SELECT note FROM entries WHERE _id=" + entryId, 1));
    assertEquals(2, userdata().getInt("numPomodorosAvailable", 0));

    // an unknown entry closes the screen
    assertTrue(open(entryId + 100).isFinishing());
  }

  @Test
  public void deletesAfterConfirmation() {
    long entryId = addNovelWithEntry();
    userdata().edit().putInt("numPomodorosAvailable", 4).apply();
    EditEntryActivity activity = open(entryId);

    activity.findViewById(R.id.entry_delete_button).performClick();
    // The negative answer leaves entry_type at 0 and the screen open.
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(!activity.isFinishing());
    assertEquals(0L, query("SELECT entry_type FROM entries WHERE _id=" + entryId, 0));

    activity.findViewById(R.id.entry_delete_button).performClick();
    answer(DialogInterface.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
    // Deleting sets entry_type to 2 and keeps the row; the novel total drops back to 1000, while
    // the balance of 4 is untouched, so the entry's guavas are not taken back.
    assertEquals(2L, query("SELECT entry_type FROM entries WHERE _id=" + entryId, 0));
    assertEquals(1000, new NovelDao(context()).getNovel(novelId).getTotalCount());
    assertEquals(4, userdata().getInt("numPomodorosAvailable", 0));
  }
}
