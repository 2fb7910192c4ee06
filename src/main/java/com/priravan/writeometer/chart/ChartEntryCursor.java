/*
 * Turns the row under a database cursor into a ChartEntry, reading each column by name and adding
 * the day's words to a running total that the caller passes in.
 */
package com.priravan.writeometer.chart;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.priravan.writeometer.data.NovelDatabaseHelper;

/**
 * Wraps a cursor on log data rows and reads them as ChartEntry objects.
 */
public class ChartEntryCursor extends CursorWrapper {
    public ChartEntryCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Returns a ChartEntry for the log data entry that
     * the cursor is currently pointing to.
     */
    public ChartEntry readEntry(int previousTotal) {
        // Returns null rather than reading when the cursor is not on a row.
        if (isBeforeFirst() || isAfterLast())
            return null;

        ChartEntry.ChartEntryBuilder builder = ChartEntry.newBuilder()
                .setId(
                        getLong(getColumnIndexOrThrow("_id")))
                .setNumEntries(
                        getInt(getColumnIndex("num_entries")))
                .setNumGuavas(
                        getInt(getColumnIndex("sum_guavas")))
                .setNumNotes(
                        getInt(getColumnIndex("num_notes")))
                .setNovelId(
                        getLong(getColumnIndex("novel_id")));

        // A null note or duration column leaves the builder defaults: no note and -1 minutes.
        if (!isNull(getColumnIndex("sel_note"))) {
            builder.setNote(getString(getColumnIndex("sel_note")));
        }

        String dateString = getString(getColumnIndex("date"));
        builder.setDate(NovelDatabaseHelper.DateConverter.parseDate(dateString));

        if (!isNull(getColumnIndex("sum_duration"))) {
            builder.setDuration(
                    getInt(getColumnIndex("sum_duration")));
        }

        int wordCount = getInt(getColumnIndex("words"));
        // The total is a running sum: with a previous total of 1200 and 300 words this day, the
        // total is 1500, so rows must be read in order with each result's total passed to the next
        // call.
        builder.setWordCount(wordCount).setTotal(previousTotal + wordCount);

        return builder.build();
    }
}
