package com.priravan.writeometer.novel;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.data.RowCursor;

/**
 * A thin, custom wrapper to interpret the cursor we got from the database
 * and create a Novel object.
 */
public class NovelCursor extends CursorWrapper implements RowCursor<Novel> {

  public NovelCursor(Cursor c) {
    super(c);
  }

  /** Return the Novel for the row that the cursor is on. */
  public Novel readNovel() {
    // Returns null instead of throwing when the cursor is not on a row, such as before the first
    // move.
    if (isBeforeFirst() || isAfterLast()) {
      return null;
    }
    // Columns 0 to 14 are read by fixed position, so the query feeding this cursor must select
    // them in this order.
    long id = getLong(0);
    String title = getString(1);
    int dailyGoal = getInt(2);
    int totalGoal = getInt(3);
    String deadlineString =
      getString(4);
    org.joda.time.LocalDate deadline = NovelDatabaseHelper.DateConverter
        .parseDate(deadlineString);
    // Only exactly 1 means alarms on, whereas archived below accepts any non-zero value.
    boolean alarmsOn = getInt(5) == 1;

    int totalCount = getInt(6);
    int todayCount = getInt(7);
    String lastModifiedString = getString(8);
    // Try the first date format, then fall back to the second.
    org.joda.time.DateTime lastModified;
    // The value may be stored in either of two formats. If neither parses, lastModified is left
    // null.
    try {
      lastModified = NovelDatabaseHelper.DateFormatter.parseDateTime(lastModifiedString);
    } catch (IllegalArgumentException iae) {
      try {
        lastModified = NovelDatabaseHelper.DateConverter.parseDateTime(lastModifiedString);
      } catch (IllegalArgumentException iae2) {
        lastModified = null;
      }
    }
    int alarmDays = getInt(9);
    int notificationCount = getInt(10);
    boolean isArchived =
        getInt(11) != 0;
    // Unknown unit or theme indexes fall back to defaults rather than failing the row.
    CountUnit unit = CountUnit.fromIndex(
        getInt(12));
    JacketTheme theme = JacketTheme.fromIndex(
        getInt(13));
    int rowId = getInt(14);

    // build() validates, so a row with a blank title or a non-positive goal throws
    // IllegalArgumentException here.
    return Novel.create(
        NovelSettings.defaultBuilder()
            .setTitle(title)
            .setDailyGoal(dailyGoal)
            .setTotalGoal(totalGoal)
            .setDeadline(deadline)
            .setCountUnit(unit)
            .setAlarmsOn(alarmsOn)
            .setCover(theme)
            .build(),
        id,
        totalCount,
        todayCount,
        lastModified,
        alarmDays,
        notificationCount,
        isArchived,
        rowId);
  }
}
