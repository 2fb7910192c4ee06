/*
 * Reads and writes novels in SQLite. Reads go through the full_novels view, which adds progress
 * and alarm figures to each novels row, and turn cursor rows into Novel objects with NovelCursor;
 * writes target the novels table directly. Novels are addressed by global_id, the key that
 * entries, alarms and widgets rows point at, not by _id. Writers that change visible data end with
 * notifyChanged, which loaders subscribed to NovelUpdateEvent use to reload. The archived column
 * holds 0 for active, 1 for archived and 2 for deleted.
 */
package com.priravan.writeometer.novel;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.alarm.AlarmDao;
import com.priravan.writeometer.alarm.RefreshService;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NovelDao {

    /**
     * Columns that every read asks of full_novels. Each name must exist in the view, which aliases
     * the computed progress, daily_prog, last_modded and sum_weekly_alarms.
     */
    public static final String[] fullColumns = {
            "global_id",
            "title",
            "daily_goal",
            "total_goal",
            "deadline",
            "alarms_on",
            "progress",
            "daily_prog",
            "last_modded",
            "sum_weekly_alarms",
            "notifs",
            "archived",
            "count_type",
            "jacket_type",
            "_id",
    };

    /**
     * Writable columns of the novels table. Unlike fullColumns it names start_date and updated_at,
     * which the view doesn't expose, and none of the computed ones.
     */
    public static final String[] updateColumns = {
            "title",
            "daily_goal",
            "total_goal",
            "deadline",
            "alarms_on",
            "notifs",
            "start_date",
            "archived",
            "count_type",
            "jacket_type",
            "updated_at",
            "global_id"
    };

    private final NovelDatabaseHelper dbHelper;

    public NovelDao(NovelDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public NovelDao(Context context) {
        this(NovelDatabaseHelper.getInstance(context));
    }

    /**
     * global_id defaults to abs(random()) for inserts that omit it, and UNIQUE rejects a
     * duplicate; insertNovel supplies its own value. The index on archived serves the active and
     * archived filters used by the count and list queries.
     */
    public static void createTables(SQLiteDatabase db) {
        final String CREATE_NOVELS_TABLE =
                "CREATE TABLE novels(" +
                        "_id INTEGER PRIMARY KEY, " +
                        "global_id INTEGER UNIQUE NOT NULL " +
                        "DEFAULT (abs(random())), " +
                        "archived INTEGER NOT NULL DEFAULT 0, " +
                        "title TEXT NOT NULL, " +
                        "daily_goal INTEGER NOT NULL, " +
                        "total_goal INTEGER NOT NULL, " +
                        "deadline TEXT NOT NULL, " +
                        "alarms_on INTEGER NOT NULL DEFAULT 1, " +
                        "notifs INTEGER NOT NULL DEFAULT 0, " +
                        "count_type INTEGER NOT NULL DEFAULT 0, " +
                        "start_date TEXT, " +
                        "jacket_type INTEGER NOT NULL DEFAULT 0, " +
                        "updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')) " +
                        ")";
        db.execSQL(CREATE_NOVELS_TABLE);

        String SCRIPT_CREATE_ARCHIVED_INDEX = "CREATE INDEX novels_archived_index ON novels(archived)";

        db.execSQL(SCRIPT_CREATE_ARCHIVED_INDEX);

        // Stamps updated_at with the current Unix time on every update of a row. The inner UPDATE
        // hits the same row, which doesn't fire the trigger again as long as SQLite's recursive
        // triggers stay off, their default.
        String TRIGGER_UPDATE_NOVELS = "CREATE TRIGGER update_novels BEFORE UPDATE ON novels" +
                " BEGIN " +
                "UPDATE novels SET " +
                "updated_at = strftime('%s', 'now') " +
                "WHERE _id = old._id; " +
                "END";

        db.execSQL(TRIGGER_UPDATE_NOVELS);
    }

    /**
     * Derives per-novel figures with three LEFT JOINs on global_id, so a novel without entries or
     * alarms still appears with 0, or 'new' for last_modded. t2 sums word_count over all entries
     * except type 2 (deleted) and takes the latest timestamp; t4 sums only type-0 entries dated
     * today in local time. t3 ORs the seven day bits of all non-deleted alarms: for masks 3 and 6,
     * max(&1)=1, max(&2)=2 and max(&4)=4, giving 7.
     */
    public static void createFullNovelsView(SQLiteDatabase db) {
        final String CREATE_FULL_NOVELS =
                "CREATE VIEW full_novels AS " +
                        "SELECT " +
                        "t1.global_id, " +
                        "t1.title, " +
                        "t1.daily_goal, " +
                        "t1.total_goal, " +
                        "t1.deadline, " +
                        "t1.alarms_on, " +
                        "ifnull(t2.prog, 0) AS progress, " +
                        "ifnull(t4.daily_prog, 0) AS daily_prog, " +
                        "ifnull(t2.mod, 'new') AS last_modded, " +
                        "ifnull(t3.week, 0) AS sum_weekly_alarms, " +
                        "t1.notifs, " +
                        "t1.archived, " +
                        "t1.count_type, " +
                        "t1.jacket_type, " +
                        "_id " +
                        "FROM novels t1 " +
                        "LEFT JOIN (" +
                        "SELECT novel_id, " +
                        "sum(word_count) AS prog, " +
                        "max(timestamp) AS mod " +
                        "FROM entries " +
                        "WHERE entry_type!=2 " +
                        "GROUP BY novel_id) t2 " +
                        "ON t1.global_id = t2.novel_id " +
                        "LEFT JOIN (" +
                        "SELECT novel_id, " +
                        "max(weekly_alarms&1) + " +
                        "max(weekly_alarms&2) + " +
                        "max(weekly_alarms&4) + " +
                        "max(weekly_alarms&8) + " +
                        "max(weekly_alarms&16) + " +
                        "max(weekly_alarms&32) + " +
                        "max(weekly_alarms&64) AS week " +
                        "FROM alarms " +
                        "WHERE deleted=0 " +
                        "GROUP BY novel_id) t3 " +
                        "ON t1.global_id = t3.novel_id " +
                        "LEFT JOIN (" +
                        "SELECT novel_id, " +
                        "sum(word_count) as daily_prog" +
                        " FROM entries " +
                        "WHERE date(timestamp) = date('now', 'localtime') AND " +
                        "entry_type==0 GROUP BY novel_id) t4 " +
                        "ON t1.global_id = t4.novel_id";
        db.execSQL(CREATE_FULL_NOVELS);
    }

    public int countActive() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return (int) DatabaseUtils.longForQuery(db,
                "select count(*) from novels where archived = 0", null);
    }

    /**
     * Deleted novels (archived = 2) are counted neither here nor by countActive.
     */
    public int countArchived() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return (int) DatabaseUtils.longForQuery(db,
                "select count(*) from novels where archived = 1", null);
    }

    /**
     * Most recently written novels come first, with _id breaking ties; CurrentNovelLoader takes
     * the head of this list as its fallback. The cursor is read to the end before it closes, so
     * the list holds every active row.
     */
    public List<Novel> getActiveNovels() {
        List<Novel> novels = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("full_novels",
                fullColumns,
                "archived = 0", null, null, null,
                "last_modded DESC, _id DESC");

        NovelCursor novelCursor = new NovelCursor(cursor);
        while (novelCursor.moveToNext()) {
            Novel novel = novelCursor.readNovel();
            novels.add(novel);
        }
        cursor.close();
        return novels;
    }

    /**
     * Same ordering as getActiveNovels, but only for archived = 1.
     */
    public List<Novel> getArchivedNovels() {
        List<Novel> novels = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("full_novels",
                fullColumns, "archived = 1",
                null, null, null,
                "last_modded DESC, _id DESC");

        NovelCursor novelCursor = new NovelCursor(cursor);
        while (novelCursor.moveToNext()) {
            Novel novel = novelCursor.readNovel();
            novels.add(novel);
        }
        cursor.close();
        return novels;
    }

    public long countAlarmsEnabled() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM novels WHERE alarms_on=1 AND archived=0", null);
    }

    /**
     * Has no WHERE clause, so it sets alarms_on on every row, archived and deleted ones included.
     * The notification uses -1, so every listener reloads.
     */
    public void setAlarmsEnabled(boolean enabled) {
        ContentValues values = new ContentValues(1);
        values.put("alarms_on", enabled);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("novels", values, null, null);
        notifyChanged(-1);
    }

    /**
     * Looks the novel up by global_id in the view with a LIMIT of 1 and returns null when no row
     * matches. Neither archived nor deleted rows are filtered out here.
     */
    public Novel getNovel(long novelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("full_novels",
                fullColumns,
                "global_id = ?",
                new String[]{String.valueOf(novelId)},
                null,
                null,
                null,
                "1");
        NovelCursor novelCursor = new NovelCursor(cursor);
        Novel novel = null;
        if (novelCursor.moveToFirst()) {
            novel = novelCursor.readNovel();
        }
        cursor.close();
        return novel;
    }

    /**
     * Returns the number of rows changed, which is 0 when no novel has this global_id. Listeners
     * are notified either way.
     */
    public int setArchived(long novelId, boolean archived) {
        ContentValues values = new ContentValues(1);
        values.put("archived", archived);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsChanged = db.update("novels", values,
                "global_id=?", new String[]{String.valueOf(novelId)});
        notifyChanged(novelId);
        return rowsChanged;
    }

    /**
     * Posts no NovelUpdateEvent and starts no refresh, so loaders keep their data until another
     * change reaches them.
     */
    public void setNotifs(long novelId, int count) {
        ContentValues values = new ContentValues(1);
        values.put("notifs", count);
        dbHelper.getWritableDatabase().update("novels", values, "global_id=?",
                new String[]{String.valueOf(novelId)});
    }

    /**
     * Creates the novel, its alarms and a first entry in one transaction. The global_id is drawn
     * here, so the alarms and the entry can reference it before commit. The same startDate fills
     * start_date and the entry timestamp, through two different formatters. Any exception rolls
     * everything back and yields -1; because notifyChanged still runs, that -1 reaches every
     * listener as a broadcast.
     */
    public long insertNovel(NovelSettings novelSettings, int initialCount,
                            List<Alarm> alarmsToAdd, CountUnit countUnit) {
        Context context = dbHelper.getContext();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long novelId;
        db.beginTransaction();
        try {
            novelId = Math.abs(new Random().nextLong());

            ContentValues values = new ContentValues();
            values.put("title", novelSettings.getTitle());
            values.put("daily_goal", novelSettings.getDailyGoal());
            values.put("total_goal", novelSettings.getTotalGoal());
            values.put("deadline",
                    NovelDatabaseHelper.DateConverter.format(novelSettings.getDeadline()));
            org.joda.time.DateTime startDate = new org.joda.time.DateTime();
            values.put("start_date",
                    NovelDatabaseHelper.DateConverter.format(startDate));
            values.put("count_type", countUnit.getIndex());
            values.put("global_id", novelId);
            values.put("jacket_type", novelSettings.getCover().getIndex());
            db.insert("novels", null, values);

            // Alarms are written through the same db handle, so they join this transaction.
            AlarmDao alarmDao = new AlarmDao(dbHelper);
            for (Alarm alarm : alarmsToAdd) {
                alarmDao.insert(alarm, novelId, db);
            }

            values.clear();
            values.put("timestamp",
                    NovelDatabaseHelper.DateFormatter.format(startDate));
            values.put("word_count", initialCount);
            values.put("novel_id", novelId);
            values.put("guavas", 0);
            // Type 1 marks the opening entry: the view counts it toward progress but not toward
            // daily_prog, which takes only type 0. With initialCount 500 it adds 500 to progress
            // and gets the imported note; with 0 it gets the first-entry note.
            values.put("entry_type", 1);
            String firstNote = initialCount > 0 ?
                    context.getString(R.string.add_n_imported_note)
                    : context.getString(R.string.add_n_first_note);
            values.put("note", firstNote);
            db.insert("entries", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            novelId = -1;
        } finally {
            db.endTransaction();
        }
        notifyChanged(novelId);
        return novelId;
    }

    /**
     * Soft-deletes inside one transaction: widget rows are removed, alarms are flagged deleted,
     * entries are set to type 2 so the view stops counting them, and the novel is set to archived
     * = 2, which neither list query returns. If a step throws, the transaction rolls back and the
     * exception propagates before notifyChanged is reached.
     */
    public void deleteNovel(long novelId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("widgets",
                    "novel_id=?",
                    new String[]{String.valueOf(novelId)});

            ContentValues values = new ContentValues(1);
            values.put("deleted", true);
            db.update("alarms",
                    values,
                    "novel_id=?",
                    new String[]{String.valueOf(novelId)});

            values.clear();
            values.put("entry_type", 2);
            db.update("entries",
                    values,
                    "novel_id=?",
                    new String[]{String.valueOf(novelId)});

            values.clear();
            values.put("archived", 2);
            db.update("novels", values,
                    "global_id=?",
                    new String[]{String.valueOf(novelId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged(novelId);
    }

    /**
     * Writes only the columns whose values differ from oldNovel, and rewrites alarms only when the
     * lists differ, all in one transaction. Title and deadline compare with equals and the cover
     * by identity; count_type and archived are not touched. Listeners are notified only if
     * something was written.
     */
    public void updateNovel(Novel oldNovel,
                            List<Alarm> oldAlarms,
                            NovelSettings update,
                            List<Alarm> updatedAlarms) {
        AlarmDao alarmDao = DataFactory.createAlarmRepository(dbHelper);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean requireUpdate = false;
        try {
            ContentValues values = new ContentValues();
            if (!update.getTitle().equals(oldNovel.getTitle())) {
                values.put("title", update.getTitle());
                requireUpdate = true;
            }
            if (update.getDailyGoal() != oldNovel.getDailyGoal()) {
                values.put("daily_goal", update.getDailyGoal());
                requireUpdate = true;
            }
            if (update.getTotalGoal() != oldNovel.getTotalGoal()) {
                values.put("total_goal", update.getTotalGoal());
                requireUpdate = true;
            }
            if (!update.getDeadline().equals(oldNovel.getDeadline())) {
                values.put("deadline",
                        NovelDatabaseHelper.DateConverter.format(update.getDeadline()));
                requireUpdate = true;
            }
            if (update.isAlarmsOn() != oldNovel.isAlarmsOn()) {
                values.put("alarms_on", update.isAlarmsOn());
                requireUpdate = true;
            }
            if (update.getCover() != oldNovel.getCover()) {
                values.put("jacket_type", update.getCover().getIndex());
                requireUpdate = true;
            }
            if (requireUpdate) {
                db.update("novels", values, "global_id=?",
                        new String[]{String.valueOf(oldNovel.getId())});
            }

            // Alarms are matched by id. An old id absent from the new list is marked deleted, and
            // a present one is rewritten only if it no longer equals the old alarm. If two alarms
            // in one list share an id, the later one takes the map slot.
            if (!updatedAlarms.equals(oldAlarms)) {
                Map<Long, Alarm> oldAlarmMap = new HashMap<>();
                for (Alarm alarm : oldAlarms) {
                    oldAlarmMap.put(alarm.getId(), alarm);
                }
                Map<Long, Alarm> newAlarmMap = new HashMap<>();
                for (Alarm alarm : updatedAlarms) {
                    newAlarmMap.put(alarm.getId(), alarm);
                }
                for (Map.Entry<Long, Alarm> oldAlarmEntry : oldAlarmMap.entrySet()) {
                    Long alarmId = oldAlarmEntry.getKey();
                    if (newAlarmMap.containsKey(alarmId)) {
                        Alarm newAlarm = newAlarmMap.get(alarmId);
                        if (!oldAlarmEntry.getValue().equals(newAlarm)) {
                            alarmDao.update(newAlarm, db);
                        }
                    } else {
                        alarmDao.markDeleted(alarmId, db);
                    }
                }
                // alarms without an id yet are new ones
                for (Alarm alarm : updatedAlarms) {
                    // Inserted against oldNovel's global_id through the transaction's db handle.
                    if (alarm.getId() == -1L) {
                        alarmDao.insert(alarm, oldNovel.getId(), db);
                    }
                }
                requireUpdate = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (requireUpdate) {
            notifyChanged(oldNovel.getId());
        }
    }

    /**
     * Maps the stored count_type 0 to WORDS and 1 to CHARACTERS. Any other value, or no row for
     * this id, keeps CountUnit.defaultUnit().
     */
    public CountUnit getCountType(long novelId) {
        CountUnit countType = CountUnit.defaultUnit();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("novels", new String[]{"count_type"},
                "global_id=?", new String[]{String.valueOf(novelId)},
                null, null, null);
        if (cursor.moveToFirst()) {
            switch (cursor.getInt(0)) {
                case 0:
                    countType = CountUnit.WORDS;
                    break;
                case 1:
                    countType = CountUnit.CHARACTERS;
                    break;
            }

        }

        cursor.close();
        return countType;
    }

    public Context getContext() {
        return dbHelper.getContext();
    }

    /**
     * Starts RefreshService, posts a NovelUpdateEvent on the default EventBus and tells
     * BackupManager that data changed. Subscribers declared with ThreadMode.MAIN get the event on
     * the main thread.
     */
    private void notifyChanged(long novelId) {
        Context context = getContext();
        RefreshService.start(context);
        EventBus.getDefault().post(new NovelUpdateEvent(novelId));
        BackupManager manager = new BackupManager(context);
        manager.dataChanged();
    }

    /**
     * Carries the global_id of a changed novel, or a negative value meaning all novels. For an
     * event of 42, matches(42) is true and matches(7) is false; an event of -1 matches both.
     */
    public static class NovelUpdateEvent {
        public final long novelId;

        public NovelUpdateEvent() {
            this(-1L);
        }

        public NovelUpdateEvent(long novelId) {
            this.novelId = novelId;
        }

        public boolean matches(long novelId) {
            return this.novelId < 0 || this.novelId == novelId;
        }
    }
}
