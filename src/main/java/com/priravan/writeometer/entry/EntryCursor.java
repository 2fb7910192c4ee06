/*
 * Turns the current row of a query on the entries table into an Entry. readEntry starts from the
 * default builder, so any column a query leaves out or holds as NULL keeps its default. The
 * timestamp is parsed first as a date-time and, if that fails, as a bare date, which leaves the
 * time null.
 */
package com.priravan.writeometer.entry;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.data.RowCursor;

import org.joda.time.LocalDate;

public class EntryCursor extends CursorWrapper implements RowCursor<Entry> {

    public EntryCursor(Cursor c) {
        super(c);
    }

    public Entry readEntry() {
        // Callers must move the cursor onto a row first; before the first row or after the last
        // one this returns null rather than throwing.
        if (isBeforeFirst() || isAfterLast())
            return null;

        Entry.EntryBuilder entryBuilder = Entry.defaultBuilder();
        entryBuilder.setId(getLong(getColumnIndex("_id")))
                .setWordCount(getInt(getColumnIndex("word_count")))
                .setNumGuavas(getInt(getColumnIndex("guavas")))
                .setNovelId(getLong(getColumnIndex("novel_id")));

        if (!isNull(getColumnIndex("note"))) {
            entryBuilder.setNote(getString(getColumnIndex("note")));
        }

        String timestamp = getString(getColumnIndex("timestamp"));
        entryBuilder.setTimeStamp(timestamp);
        // An IllegalArgumentException from the date-time format is the signal to retry with the
        // date-only format; if that parse also fails, its exception propagates to the caller.
        try {
            org.joda.time.DateTime dateTime = NovelDatabaseHelper.DATE_TIME_FORMAT.parseDateTime(timestamp);
            entryBuilder.setDate(dateTime.toLocalDate())
                    .setTime(dateTime.toLocalTime());
        } catch (IllegalArgumentException e) {
            // timestamp holds only a date
            LocalDate date = NovelDatabaseHelper.DATE_FORMAT.parseDateTime(timestamp).toLocalDate();
            entryBuilder.setDate(date);
        }

        int durationColumnIndex = getColumnIndex("duration");
        if(!isNull(durationColumnIndex)) {
            entryBuilder.setDuration(getInt(durationColumnIndex));
        }

        int totalColumnIndex = getColumnIndex("total");
        // getColumnIndex returns -1 for a column the query did not select, such as getAllEntries'
        // plain SELECT *, and then total stays at the builder's 0.
        if (totalColumnIndex >= 0) {
            entryBuilder.setTotal(getInt(totalColumnIndex));
        }

        return entryBuilder.build();
    }

}
