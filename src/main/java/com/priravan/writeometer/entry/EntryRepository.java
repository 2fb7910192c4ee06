/*
 * Reads and writes the entries table one novel at a time through a NovelDatabaseHelper. Every read
 * query here excludes rows with entry_type 2, which markDeleted sets instead of removing rows;
 * most word statistics further restrict to entry_type 0, while getFirstEntry looks only at type 1.
 * Reads either map rows through EntryCursor or ChartEntryCursor, or return raw cursors that the
 * caller must close. addEntry, updateEntry and markDeleted all end in notifyChanged, which
 * refreshes widgets, posts a NovelUpdateEvent and tells BackupManager that data changed.
 */
package com.priravan.writeometer.entry;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;

import com.priravan.writeometer.appwidget.WidgetUpdater;
import com.priravan.writeometer.chart.ChartEntry;
import com.priravan.writeometer.chart.ChartEntryCursor;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.NovelDao;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public final class EntryRepository {
    private final NovelDatabaseHelper helper;

    public EntryRepository(NovelDatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Takes the helper from NovelDatabaseHelper.getInstance, so repositories built from a Context
     * share that helper.
     */
    public EntryRepository(Context context) {
        this.helper = NovelDatabaseHelper.getInstance(context);
    }

    public Context getContext() {
        return this.helper.getContext();
    }

    /**
     * Groups the novel's non-deleted rows by calendar day in ascending date order, summing words,
     * guavas and duration and joining notes with blank lines between them. Each day is read with
     * the word total of all earlier days. For example, with days of 300 and 200 words, the first
     * is read with 0 and the second with 300.
     */
    public List<ChartEntry> getChartData(long novelId) {
        List<ChartEntry> entries = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "SELECT max(_id) AS _id, date(timestamp) AS date, sum(word_count) AS words, count(_id) AS num_entries, sum(guavas) AS sum_guavas, group_concat(note, '\n\n') AS sel_note, count(note) AS num_notes, sum(duration) AS sum_duration, max(novel_id) as novel_id FROM entries \n" +
                "WHERE novel_id=? AND entry_type!=2 \n" +
                "GROUP BY date(timestamp)\n" +
                "ORDER BY date ASC";
        Cursor c = db.rawQuery(query, new String[] { String.valueOf(novelId) });
        ChartEntryCursor entryCursor = new ChartEntryCursor(c);

        int total = 0;
        while (entryCursor.moveToNext()) {
            ChartEntry chartEntry = entryCursor.readEntry(total);
            total += chartEntry.getWordCount();
            entries.add(chartEntry);
        }
        c.close();
        return entries;
    }

    /**
     * The self-join pairs each entry t1 with every non-deleted row t2 of the same novel whose
     * timestamp is not later than t1's, as compared by SQLite on the stored values. The sum is
     * therefore a running total that includes t1 itself. For example, rows of 100 words at 09:00
     * and 50 at 10:00 get totals of 100 and 150. Rows with equal timestamps each count the other.
     */
    public List<Entry> getEntries(long novelId) {
        List<Entry> entries = new ArrayList<>();
        String query = "SELECT t1.*, SUM(t2.word_count) AS total\n" +
                "FROM \n" +
                "entries AS t1, \n" +
                "(SELECT novel_id, entry_type, word_count, timestamp FROM entries) AS t2 \n" +
                "WHERE t2.timestamp <= t1.timestamp \n" +
                "\tAND t1.novel_id = ? AND t2.novel_id = ?\n" +
                "\tAND t1.entry_type != 2 AND t2.entry_type != 2 \n" +
                "GROUP BY t1._id ORDER BY t1.timestamp ASC";
        // The novel id is bound twice because each side of the join filters on it separately.
        String[] selectionArgs = new String[]{String.valueOf(novelId), String.valueOf(novelId)};
        Cursor cursor = helper.getReadableDatabase().rawQuery(query, selectionArgs);
        EntryCursor entryCursor = new EntryCursor(cursor);
        while (entryCursor.moveToNext()) {
            entries.add(entryCursor.readEntry());
        }
        cursor.close();
        return entries;
    }

    /**
     * Computes the same running total as getEntries for a single row. It returns null when the id
     * does not exist or the row is marked deleted, because t1 must also have an entry_type other
     * than 2.
     */
    public Entry getEntryById(long entryId) {
        String query = "SELECT t1.*, SUM(t2.word_count) AS total\n" +
                "FROM \n" +
                "entries AS t1, \n" +
                "(SELECT novel_id, entry_type, word_count, timestamp FROM entries) AS t2 \n" +
                "WHERE t2.timestamp <= t1.timestamp \n" +
                "\tAND t1.novel_id = t2.novel_id\n" +
                "\tAND t1.entry_type != 2 AND t2.entry_type != 2 \n" +
                "\tAND t1._id = ?\n" +
                "GROUP BY t1._id";
        Cursor cursor = helper.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(entryId)});
        EntryCursor entryCursor = new EntryCursor(cursor);
        Entry entry = null;
        if (entryCursor.moveToFirst()) {
            entry = entryCursor.readEntry();
        }
        entryCursor.close();
        return entry;
    }

    /**
     * Returns the earliest entry_type 1 row for the novel, or null if there is none. The literal 0
     * AS total gives EntryCursor a total column, so that total is 0 rather than a running sum.
     */
    public Entry getFirstEntry(long novelId) {
        String query = "SELECT *, 0 AS total FROM entries \n" +
                "WHERE entry_type = 1 AND novel_id = ? " +
                "ORDER BY timestamp ASC";
        Cursor c = helper.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(novelId) });
        EntryCursor ec = new EntryCursor(c);
        Entry e = null;
        if (ec.moveToFirst()) {
            e = ec.readEntry();
        }
        ec.close();
        return e;
    }

    /**
     * Counts only type-0 rows with a nonzero word count, so zero-word rows and other entry types
     * are not counted.
     */
    public int countEntries(long novelId) {
        return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT count(*) FROM entries WHERE novel_id=? AND word_count!=0 AND entry_type=0",
                new String[] { String.valueOf(novelId) });
    }


    /**
     * "Today" is the device's local date as given by SQLite's 'localtime' modifier, matched
     * against date(timestamp). A SQLiteDoneException is mapped to 0.
     */
    public int getTodayWordCount(long novelId) {
        try {
            return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                    "SELECT sum(word_count) FROM entries" +
                            " WHERE date(timestamp) = date('now', 'localtime') AND novel_id=? AND entry_type=0",
                    new String[] { String.valueOf(novelId) });
        } catch (SQLiteDoneException e) {
            return 0;
        }
    }

    /**
     * endDate is printed with DATE_TIME_FORMAT and compared with "<", so an entry stamped exactly
     * at endDate is not counted. Rows of every type except 2 are included.
     */
    public int getWordCountBefore(org.joda.time.DateTime endDate, long novelId) {
        try {
            return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                    "SELECT sum(word_count) FROM entries" +
                            " WHERE novel_id=? AND timestamp<? AND entry_type!=2 ORDER BY timestamp DESC, _id DESC LIMIT 1",
                    new String[] {
                            String.valueOf(novelId),
                            NovelDatabaseHelper.DATE_TIME_FORMAT.print(endDate)
                    });
        } catch (SQLiteDoneException e) {
            return 0;
        }
    }

    public LocalDate getLatestDate(long novelId) {
        return findDate(novelId, false);
    }

    public LocalDate getEarliestDate(long novelId) {
        return findDate(novelId, true);
    }

    /**
     * Both getLatestDate and getEarliestDate use this, with the ascending flag choosing the sort
     * direction; only type-0 rows with nonzero words count. When no row matches, stringForQuery
     * throws SQLiteDoneException and the result is null.
     */
    private LocalDate findDate(long novelId, boolean ascending) {
        String query = "SELECT date(timestamp) AS dates FROM entries" +
                " WHERE novel_id=? AND word_count!=0 and entry_type=0" +
                " ORDER BY dates " + (ascending ? "ASC" : "DESC") + " LIMIT 1";
        try {
            String dateString = DatabaseUtils.stringForQuery(helper.getReadableDatabase(),
                    query, new String[] { String.valueOf(novelId) });
            return NovelDatabaseHelper.DATE_FORMAT.parseLocalDate(dateString);
        } catch (SQLiteDoneException e) {
            return null;
        }
    }

    public int getTotalWordCount(long novelId) {
        try {
            return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                    "SELECT sum(word_count) FROM entries WHERE novel_id=? AND entry_type=0",
                    new String[] { String.valueOf(novelId) });
        } catch (SQLiteDoneException e) {
            return 0;
        }
    }

    /**
     * Counts distinct calendar days rather than rows, so several type-0 entries with words on the
     * same day count as one.
     */
    public int countWritingDays(long novelId) {
        try {
            return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                    "SELECT count(distinct date(timestamp)) FROM entries" +
                            " WHERE novel_id=? AND word_count!=0 AND entry_type=0",
                    new String[] { String.valueOf(novelId) });
        } catch (SQLiteDoneException e) {
            return 0;
        }
    }

    /**
     * Unlike the word totals, this sums guavas over every non-deleted type, including type 1 rows.
     */
    public int getTotalGuavas(long novelId) {
        try {
            return (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                    "SELECT sum(guavas) FROM entries" +
                            " WHERE novel_id=? AND entry_type!=2",
                    new String[] { String.valueOf(novelId) });
        } catch (SQLiteDoneException e) {
            return 0;
        }
    }

    /**
     * Returns up to limit days ranked by their guava sum, highest first, skipping rows with zero
     * guavas. The caller owns and must close the cursor.
     */
    public Cursor getGuavasByDay(long novelId, int limit) {
        return helper.getReadableDatabase().query("entries",
                new String[] { "date(timestamp) AS dates", "sum(guavas) AS num_guavas" },
                "novel_id=? AND guavas!=0 AND entry_type!=2",
                new String[] { String.valueOf(novelId) },
                "dates", null, "num_guavas DESC", String.valueOf(limit));
    }

    /**
     * Returns up to limit days ranked by their type-0 word sum, highest first; the caller closes
     * the cursor.
     */
    public Cursor getWordCountsByDay(long novelId, int limit) {
        return helper.getReadableDatabase().query("entries",
                new String[] { "date(timestamp) AS dates", "sum(word_count) AS wc" },
                "novel_id=? AND word_count!=0 AND entry_type=0",
                new String[] { String.valueOf(novelId) },
                "dates", null, "wc DESC", String.valueOf(limit));
    }

    /**
     * Returns every day with type-0 words in ascending date order, with no limit; the caller
     * closes the cursor.
     */
    public Cursor getAllWordCountsByDay(long novelId) {
        return helper.getReadableDatabase().query("entries",
                new String[] { "date(timestamp) AS dates", "sum(word_count) AS wc" },
                "novel_id=? AND word_count!=0 AND entry_type=0",
                new String[] { String.valueOf(novelId) },
                "dates", null, "dates");
    }

    /**
     * Has no total column, so each Entry keeps the builder's total of 0. Unlike countEntries, it
     * includes zero-word rows and type-1 rows.
     */
    public List<Entry> getAllEntries(long novelId) {
        String[] selectionArgs = new String[]{String.valueOf(novelId)};
        String query = "SELECT * FROM entries WHERE novel_id=? AND entry_type!=2 ORDER BY timestamp ASC";
        Cursor rawCursor = helper.getReadableDatabase().rawQuery(query, selectionArgs);
        EntryCursor cursor = new EntryCursor(rawCursor);
        List<Entry> results = new ArrayList<>();
        while (cursor.moveToNext()) {
            results.add(cursor.readEntry());
        }
        rawCursor.close();
        return results;
    }

    /**
     * entry_type is not written, so the column default of 0 applies. A null duration or note is
     * simply left out and stays NULL in the database.
     */
    public void addEntry(NewEntry newEntry) {
        String date = NovelDatabaseHelper.DATE_TIME_FORMAT.print(newEntry.date);
        ContentValues values = new ContentValues();
        values.put("timestamp", date);
        values.put("word_count", newEntry.wordCount);
        values.put("guavas", newEntry.guavas);
        values.put("novel_id", newEntry.novelId);

        if (newEntry.duration != null) {
            values.put("duration", newEntry.duration);
        }
        if (newEntry.note != null) {
            values.put("note", newEntry.note);
        }

        helper.getWritableDatabase().insert("entries", null, values);

        // reset if today
        LocalDate now = new LocalDate();
        // Re-parses the printed timestamp and compares it with today's LocalDate in the default
        // zone. Only an entry dated today resets the novel's notifs value to 0.
        if (now.isEqual(NovelDatabaseHelper.DATE_TIME_FORMAT.parseLocalDate(date))) {
            NovelDao novelDao = new NovelDao(helper);
            novelDao.setNotifs(newEntry.novelId, 0);
        }

        notifyChanged(newEntry.novelId);
    }

    /**
     * Rewrites word_count, guavas, duration and note of the row with this id, leaving the
     * timestamp and novel unchanged. Unlike addEntry, a null duration or note here is stored as
     * NULL and clears the old value. updateEntry.novelId is used only for the change notification.
     */
    public void updateEntry(long entryId, NewEntry updateEntry) {
        ContentValues values = new ContentValues();
        values.put("word_count", updateEntry.wordCount);
        values.put("guavas", updateEntry.guavas);
        values.put("duration", updateEntry.duration);
        values.put("note", updateEntry.note);
        updateValues(entryId, updateEntry.novelId, values);
    }

    /**
     * Soft delete: the row stays in the table but every read query here skips it because its
     * entry_type is 2.
     */
    public void markDeleted(Entry entry) {
        ContentValues values = new ContentValues(1);
        values.put("entry_type", 2);
        updateValues(entry.getId(), entry.getNovelId(), values);
    }

    /**
     * Matches on _id alone, and the update_entries trigger stamps updated_at on the changed row.
     */
    private void updateValues(long entryId, long novelId, ContentValues values) {
        String entryIdString = String.valueOf(entryId);
        helper.getWritableDatabase().update("entries", values, "_id=?", new String[]{ entryIdString });
        notifyChanged(novelId);
    }

    /**
     * Runs after every write, so widgets, EventBus subscribers and the backup service all learn
     * about the change for this novel.
     */
    private void notifyChanged(long novelId) {
        Context context = helper.getContext();
        new WidgetUpdater(context).updateForNovel(helper, novelId);
        org.greenrobot.eventbus.EventBus.getDefault().post(new NovelDao.NovelUpdateEvent(novelId));
        BackupManager bm = new BackupManager(context);
        bm.dataChanged();
    }

    /**
     * Lists the table's columns other than _id, in declaration order from timestamp onward.
     */
    public static final String[] COLUMNS = {"timestamp", "word_count", "guavas", "note",
            "latitude", "longitude", "duration", "tags", "entry_type", "novel_id",
            "updated_at", "global_id"};

    /**
     * global_id gets a random non-negative default and is the unique cross-row key, while novel_id
     * refers to novels.global_id rather than to a local _id. The indexes support the novel_id and
     * entry_type filters used by every query above.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entries(" +
                "_id INTEGER PRIMARY KEY, " +
                "global_id INTEGER UNIQUE NOT NULL DEFAULT (abs(random())), " +
                "novel_id INTEGER NOT NULL, " +
                "entry_type INTEGER NOT NULL DEFAULT 0, " +
                "timestamp TEXT NOT NULL, " +
                "word_count INTEGER NOT NULL, " +
                "guavas INTEGER NOT NULL DEFAULT 1, " +
                "note TEXT, " +
                "latitude REAL, " +
                "longitude REAL, " +
                "duration INTEGER, " +
                "tags TEXT, " +
                "updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), " +
                "FOREIGN KEY (novel_id) REFERENCES novels(global_id) " +
                ")");

        db.execSQL("CREATE INDEX entries_novel_id_index ON entries(novel_id)");
        db.execSQL("CREATE INDEX entries_type_index ON entries(entry_type)");

        // Before each update, this sets updated_at to the current Unix time in seconds for the row
        // being changed.
        db.execSQL("CREATE TRIGGER update_entries BEFORE UPDATE ON entries BEGIN UPDATE entries SET updated_at = strftime('%s', 'now') WHERE _id = old._id; END");
    }

    /**
     * Mutable holder for the values of an insert or update. duration and note are reference types
     * so that null can mean "no value", which addEntry and updateEntry treat differently.
     */
    public static class NewEntry {

        public org.joda.time.DateTime date;
        public int wordCount;
        public int guavas;
        public Integer duration;
        public String note;
        public long novelId;

        public NewEntry(org.joda.time.DateTime date, int wordCount, int guavas, Integer duration, String note,
                        long novelId) {
            this.date = date;
            this.wordCount = wordCount;
            this.guavas = guavas;
            this.duration = duration;
            this.note = note;
            this.novelId = novelId;
        }
    }
}
