/*
 * Owns the app's single SQLite database: it creates the schema, migrates older versions up to
 * version 7, and supplies the Joda-Time formats used to store dates as text. One instance per
 * process is created lazily with CorruptionHandler as its error handler, and every data-access
 * object is built on it. Schema work is delegated to static methods of the novel, entry, alarm,
 * gift and widget data classes, called in a fixed order. Nested helpers convert between stored
 * strings and dates, and DbUpdateEvent signals that data changed.
 */
package com.priravan.writeometer.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.priravan.writeometer.alarm.AlarmDao;
import com.priravan.writeometer.appwidget.WidgetDao;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.gift.GiftRepository;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.typography.Logger;

import java.util.Arrays;

public final class NovelDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "c";

    /**
     * Full timestamp format with milliseconds, used by DateFormatter and tried first in
     * toDateTime.
     */
    public static final org.joda.time.format.DateTimeFormatter DATE_TIME_FORMAT =
            org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Date-only format; DateConverter uses it for both LocalDate and DateTime values.
     */
    public static final org.joda.time.format.DateTimeFormatter DATE_FORMAT =
            org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * Time-of-day format with milliseconds.
     */
    public static final org.joda.time.format.DateTimeFormatter TIME_FORMAT =
            org.joda.time.format.DateTimeFormat.forPattern("HH:mm:ss.SSS");

    /**
     * onConfigure and setForeignKeyConstraintsEnabled exist only from Jelly Bean on; on older
     * releases foreign keys stay off.
     */
    public static final boolean SUPPORTS_FOREIGN_KEYS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    private static final Object sLock = new Object();
    /**
     * Volatile, so a thread whose unsynchronized first check sees a non-null value also sees a
     * fully constructed helper.
     */
    private static volatile NovelDatabaseHelper sInstance;
    private final Context mAppContext;
    private final CorruptionHandler mErrorHandler;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second read
     * inside it stops two racing threads from each creating a helper.
     */
    public static NovelDatabaseHelper getInstance(Context context) {
        NovelDatabaseHelper instance = sInstance;
        if (instance == null) {
            synchronized (sLock) {
                instance = sInstance;
                if (instance == null) {
                    instance = new NovelDatabaseHelper(context, new CorruptionHandler());
                    sInstance = instance;
                    Logger.log(TAG, "Init DbHelper");
                }
            }
        }
        return instance;
    }

    private NovelDatabaseHelper(Context context, CorruptionHandler errorHandler) {
        // Uses the application context so the singleton never holds an activity. The file name and
        // version 7 decide whether onCreate or onUpgrade runs, so any schema change needs this
        // number raised and a matching onUpgrade step.
        super(context.getApplicationContext(), "wcentrysManager", null, 7, errorHandler);
        mAppContext = context.getApplicationContext();
        mErrorHandler = errorHandler;
    }

    public Context getContext() {
        return mAppContext;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onConfigure(SQLiteDatabase db) {
        if (SUPPORTS_FOREIGN_KEYS) {
            db.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get the full current schema, then sample gifts inserted through the same
        // database before it is handed out.
        createTables(db);
        GiftRepository.insertExamples(db, mAppContext);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative. From 4, count_type is added and the version 5 migration runs; from
        // 5, only that migration runs. The jacket_type step runs only when oldVersion is exactly
        // 6.
        if (oldVersion < 4) {
            // versions before 4 are not migrated
            createTables(db);
        } else {
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE novels ADD COLUMN count_type INTEGER NOT NULL DEFAULT 0");
            }
            if (oldVersion < 6) {
                migrateFromVersion5(db);
            }
            if (oldVersion == 6) {
                addJacketType(db);
            }
        }
    }

    /**
     * Tables are created first and the full_novels view last, so the view is built only once all
     * tables exist; migrateFromVersion5 relies on this to rebuild everything in one call.
     */
    private void createTables(SQLiteDatabase db) {
        NovelDao.createTables(db);
        EntryRepository.createTables(db);
        AlarmDao.createTable(db);
        GiftRepository.createTables(db);
        WidgetDao.createTable(db);
        NovelDao.createFullNovelsView(db);
    }

    private void migrateFromVersion5(SQLiteDatabase db) {
        // The uuids table is not carried into the new schema.
        db.execSQL("DROP TABLE IF EXISTS uuids");

        // move the old tables aside, recreate them and copy the rows over
        db.execSQL("ALTER TABLE novels RENAME TO novels_temp");
        // Each old table is renamed first so that createTables can build fresh tables under the
        // original names.
        db.execSQL("ALTER TABLE entries RENAME TO entries_temp");
        db.execSQL("ALTER TABLE alarms RENAME TO alarms_temp");
        db.execSQL("ALTER TABLE gifts RENAME TO gifts_temp");
        db.execSQL("ALTER TABLE widgets RENAME TO widgets_temp");
        createTables(db);

        final String sNovelColumns =
            TextUtils.join(", ",
                        new String[] {"_id",
                        "title",
                        "daily_goal",
                        "total_goal",
                        "deadline",
                        "alarms_on",
                        "notifs",
                        "start_date",
                        "archived",
                        "count_type"});
        // Novels are copied first with unchanged columns, because the entry, alarm and widget
        // copies join against this new novels table to find global_id.
        db.execSQL("INSERT INTO novels(" + sNovelColumns +
                        ") SELECT " + sNovelColumns +
                        " FROM novels_temp");

        // the novel_id column now takes the novel's global_id
         final String[] sEntryColumns = new String[] { "_id",
                        "timestamp",
                        "word_count",
                        "guavas",
                        "note",
                        "latitude",
                        "longitude",
                        "duration",
                        "tags",
                        "entry_type",
                        "novel_id"};
            // copyOfRange drops the last name, novel_id, so the SELECT reads t1._id through
            // t1.entry_type and then t2.global_id, which lands in novel_id. The inner join skips
            // any entry whose novel_id matches no novel _id.
            db.execSQL("INSERT INTO entries(" +
                        TextUtils.join(", ", sEntryColumns) +
                        ") SELECT t1." + TextUtils.join(", t1.", Arrays.copyOfRange(sEntryColumns, 0, sEntryColumns.length - 1)) +
                        ", t2.global_id FROM entries_temp t1" +
                        " JOIN (SELECT _id, global_id FROM novels) t2 ON t1.novel_id = t2._id");

            final String[] sAlarmColumns =
            new String[] {
                "_id",
                "alarm_enabled",
                "trigger_time",
                "weekly_alarms",
                "novel_id"};
            // Same reshaping as for entries: alarm columns except novel_id come from alarms_temp,
            // novel_id becomes the matched novel's global_id, and unmatched alarms are dropped.
            db.execSQL("INSERT INTO alarms(" +
                    TextUtils.join(", ", sAlarmColumns) +
                    ") SELECT t1." + TextUtils.join(", t1.", Arrays.copyOfRange(sAlarmColumns, 0, sAlarmColumns.length - 1)) +
                    ", t2.global_id FROM alarms_temp t1" +
                    " JOIN (SELECT _id, global_id FROM novels) t2 ON t1.novel_id = t2._id");

         final String sGiftColumns =
            TextUtils.join(", ",
                new String[] {
                                "_id",
                                "gift_name",
                                "cost",
                                "num_buys",
                                "last_buy"});
        // Gifts have no novel column and are copied as they are.
        db.execSQL("INSERT INTO gifts(" + sGiftColumns +
                        ") SELECT " + sGiftColumns +
                        " FROM gifts_temp");

            final String[] sWidgetColumns =
                new String[] {
                                "_id",
                                "widget_options",
                                "novel_id"};
            // Widgets keep _id and widget_options, novel_id becomes the matched global_id, and
            // widgets with no matching novel are left out.
            db.execSQL("INSERT INTO widgets(" +
                    TextUtils.join(", ", sWidgetColumns) +
                    ") SELECT t1." + TextUtils.join(", t1.", Arrays.copyOfRange(sWidgetColumns, 0, sWidgetColumns.length - 1)) +
                    ", t2.global_id FROM widgets_temp t1" +
                    " JOIN (SELECT _id, global_id FROM novels) t2 ON t1.novel_id = t2._id");

         // Temporary tables are dropped only after every copy has read from them.
         db.execSQL("DROP TABLE entries_temp");
         db.execSQL("DROP TABLE alarms_temp");
         db.execSQL("DROP TABLE widgets_temp");
         db.execSQL("DROP TABLE novels_temp");
         db.execSQL("DROP TABLE gifts_temp");
         db.execSQL("DROP TABLE IF EXISTS uuids");
    }

    private void addJacketType(SQLiteDatabase db) {
        // Existing rows get 0 through the column default.
        db.execSQL("ALTER TABLE novels ADD COLUMN jacket_type INTEGER NOT NULL DEFAULT 0");
        // The view is dropped and recreated so that it is rebuilt from NovelDao's definition once
        // the new column exists.
        db.execSQL("DROP VIEW IF EXISTS full_novels");
        NovelDao.createFullNovelsView(db);
    }

    /**
     * Date-only conversions: formatting a DateTime keeps only its date, and parseDateTime yields
     * the start of that day in the default zone.
     */
    public static class DateConverter {
        public static String format(org.joda.time.LocalDate date) {
            return DATE_FORMAT.print(date);
        }

        public static String format(org.joda.time.DateTime dateTime) {
            return DATE_FORMAT.print(dateTime);
        }

        public static org.joda.time.LocalDate parseDate(String text) {
            return DATE_FORMAT.parseLocalDate(text);
        }

        public static org.joda.time.DateTime parseDateTime(String text) {
            return DATE_FORMAT.parseDateTime(text);
        }
    }

    /**
     * Conversions using the full millisecond timestamp format.
     */
    public static class DateFormatter {
        public static String format(org.joda.time.DateTime dateTime) {
            return DATE_TIME_FORMAT.print(dateTime);
        }

        public static org.joda.time.DateTime parseDateTime(String text) {
            return DATE_TIME_FORMAT.parseDateTime(text);
        }

        /**
         * Parses a full timestamp string but keeps only its date part.
         */
        public static org.joda.time.LocalDate parse(String text) {
            return DATE_TIME_FORMAT.parseLocalDate(text);
        }

        /**
         * Accepts both stored shapes. A string that fails the full timestamp pattern is retried as
         * date-only, giving the start of that day; if that also fails, its
         * IllegalArgumentException propagates.
         */
        public static org.joda.time.DateTime toDateTime(String text) {
            try {
                return DATE_TIME_FORMAT.parseDateTime(text);
            } catch (IllegalArgumentException e) {
                return DATE_FORMAT.parseDateTime(text);
            }
        }
    }

    /**
     * Empty marker event; WomBackupAgent posts one after a restore so that listeners can reload
     * data.
     */
    public static class DbUpdateEvent {
        public DbUpdateEvent() {}
    }
}
