/*
 * Checks the log list that DrawerActivity shows for the SHOW_LOG action. Two entries are stored
 * for yesterday through EntryRepository, plus one raw row that holds a date alone. The
 * RecyclerView is then measured, laid out and read row by row, and a tapped row's edit intent is
 * inspected.
 */
package com.priravan.writeometer.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LogFragmentTest extends AppTestCase {
  /**
   * Twenty rounds of idling the main looper with 25 ms sleeps between, giving background loaders
   * time to finish and post results.
   */
  private static void idle() {
    // the loaders run on a real background thread in PAUSED looper mode
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /**
   * Returns null when the row has no view with that id, which tells rows without a day header
   * apart.
   */
  private static String text(View row, int id) {
    TextView tv = row.findViewById(id);
    return tv == null ? null : tv.getText().toString();
  }

  @Test
  public void showsEntriesNewestFirstGroupedByDay() {
    long novelId = insertNovel("Moby");
    EntryRepository repo = new EntryRepository(context());
    // Pinned to 10:00 yesterday so both entries, at 10:00 and 12:00, fall on the same day whenever
    // the test runs.
    DateTime yesterday = new DateTime().minusDays(1).withTime(10, 0, 0, 0);
    repo.addEntry(new EntryRepository.NewEntry(yesterday, 100, 1, null, null, novelId));
    repo.addEntry(new EntryRepository.NewEntry(yesterday.plusHours(2), 50, 3, 30, "dialogue", novelId));
    // rows kept from old versions carry a date without a time
    android.content.ContentValues dateOnly = new android.content.ContentValues();
    // DATE_FORMAT leaves the timestamp without a time part, three days back.
    dateOnly.put("timestamp", NovelDatabaseHelper.DATE_FORMAT.print(yesterday.minusDays(2)));
    dateOnly.put("word_count", 20);
    dateOnly.put("novel_id", novelId);
    NovelDatabaseHelper.getInstance(context()).getWritableDatabase().insert("entries", null, dateOnly);
    userdata().edit().putBoolean("shwnTtrl", true).apply();

    // The novel id and yesterday's date go as extras with the SHOW_LOG action.
    Intent intent = new Intent(context(), DrawerActivity.class)
        .setAction("com.valrotix.writeometer.action.SHOW_LOG")
        .putExtra("com.valrotix.writeometer.novelId", novelId)
        .putExtra("entry_date", NovelDatabaseHelper.DATE_FORMAT.print(yesterday));
    DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
    idle();

    RecyclerView list = activity.findViewById(R.id.log_recycler_view);
    // Measured and laid out by hand at 1080 by 5000 pixels so all four rows get views the layout
    // manager can return.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 5000);
    idle();
    RecyclerView.Adapter adapter = list.getAdapter();
    assertEquals(4, adapter.getItemCount());  // today's first (empty) entry, yesterday's two, the old one
    // Position 1 is yesterday's newest entry and carries the day header: 100 + 50 = 150 words that
    // day, running total 150 + 20 = 170.
    View latest = list.getLayoutManager().findViewByPosition(1);
    String header = text(latest, R.id.entry_header_date);
    assertTrue(header, header.contains(yesterday.dayOfWeek().getAsText()));
    assertEquals("150", text(latest, R.id.entry_header_words_value));
    assertTrue(text(latest, R.id.entry_total_value).contains("170"));  // running total
    assertEquals("dialogue", text(latest, R.id.entry_note));
    assertEquals("3x", text(latest, R.id.entry_guava_value));
    assertTrue(text(latest, R.id.entry_rate).contains("100"));
    // The same day's earlier entry has no header, so its header date reads null.
    View earlier = list.getLayoutManager().findViewByPosition(2);
    assertEquals(null, text(earlier, R.id.entry_header_date));
    assertTrue(text(earlier, R.id.entry_words).contains("100"));
    assertEquals(View.GONE, earlier.findViewById(R.id.entry_note).getVisibility());
    // The date-only row heads its own day with 20 words and an empty time label.
    View old = list.getLayoutManager().findViewByPosition(3);
    assertEquals("20", text(old, R.id.entry_header_words_value));
    assertEquals("", text(old, R.id.entry_time));

    // tapping a row opens it for editing
    earlier.performClick();
    // The click starts EditEntryActivity with the novel id and a positive entry id.
    Intent edit = shadowOf(activity).getNextStartedActivity();
    assertEquals(EditEntryActivity.class.getName(), edit.getComponent().getClassName());
    assertEquals(novelId, edit.getLongExtra("com.valrotix.writeometer.novelId", -1));
    assertTrue(edit.getLongExtra("com.valrotix.writeometer.entryId", -1) > 0);
  }
}
