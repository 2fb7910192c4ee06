/*
 * Tests the schema that NovelDatabaseHelper creates and upgrades. The fresh-install test opens an
 * empty database and checks the version, column order, the named indexes and triggers, and the
 * seeded gifts. The upgrade tests first hand-write an old database file at the helper's path and
 * stamp its version. Opening the helper then runs the upgrade, and the test checks that data
 * survived and was relinked. VIEW_COLUMNS is shared by both the fresh and the version 6 checks, so
 * the rebuilt view must match a freshly created one exactly.
 */
package com.priravan.writeometer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.R;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NovelDatabaseHelperTest extends AppTestCase {
  /**
   * Exact column order of the full_novels view; columns() returns names in declared order, so any
   * reordering fails both tests that use this list.
   */
  private static final List<String> VIEW_COLUMNS = Arrays.asList("global_id", "title", "daily_goal",
      "total_goal", "deadline", "alarms_on", "progress", "daily_prog", "last_modded",
      "sum_weekly_alarms", "notifs", "archived", "count_type", "jacket_type", "_id");

  @Test
  public void freshInstallCreatesVersion7Schema() {
    SQLiteDatabase db = NovelDatabaseHelper.getInstance(context()).getWritableDatabase();
    assertEquals(7, db.getVersion());
    // Foreign key enforcement must be switched on for the connection the helper hands out.
    assertEquals(1, DatabaseUtils.longForQuery(db, "PRAGMA foreign_keys", null));
    assertEquals(Arrays.asList("_id", "global_id", "archived", "title", "daily_goal", "total_goal",
        "deadline", "alarms_on", "notifs", "count_type", "start_date", "jacket_type", "updated_at"),
        columns(db, "novels"));
    assertEquals(Arrays.asList("_id", "global_id", "novel_id", "deleted", "alarm_enabled",
        "trigger_time", "weekly_alarms", "updated_at"), columns(db, "alarms"));
    assertEquals(Arrays.asList("_id", "novel_id", "widget_options"), columns(db, "widgets"));
    assertEquals(VIEW_COLUMNS, columns(db, "full_novels"));
    // Each index and trigger must appear in sqlite_master exactly once, looked up by name.
    for (String name : new String[] {"novels_archived_index", "entries_novel_id_index",
        "entries_type_index", "alarms_novel_id_index", "alarms_deleted_index", "gifts_deleted_index",
        "widgets_novel_id_index", "update_novels", "update_entries", "update_alarms", "update_gifts"}) {
      assertEquals(name, 1, DatabaseUtils.longForQuery(db,
          "SELECT count(*) FROM sqlite_master WHERE name=?", new String[] {name}));
    }
    // The three example gifts are seeded in _id order with costs 1, 2 and 1.
    assertEquals(context().getString(R.string.gift_example_1) + ":1,"
            + context().getString(R.string.gift_example_2) + ":2,"
            + context().getString(R.string.gift_example_3) + ":1",
        DatabaseUtils.stringForQuery(db,
            "SELECT group_concat(gift_name || ':' || cost) FROM (SELECT * FROM gifts ORDER BY _id)", null));
  }

  @Test
  public void version6GetsJacketTypeAndRebuiltView() {
    // Stamped as version 6, so opening the helper below runs only the upgrade steps after that
    // version.
    SQLiteDatabase old = openOld(6);
    old.execSQL("CREATE TABLE novels(_id INTEGER PRIMARY KEY, global_id INTEGER UNIQUE NOT NULL, "
        + "archived INTEGER NOT NULL DEFAULT 0, title TEXT NOT NULL, daily_goal INTEGER NOT NULL, "
        + "total_goal INTEGER NOT NULL, deadline TEXT NOT NULL, alarms_on INTEGER NOT NULL DEFAULT 1, "
        + "notifs INTEGER NOT NULL DEFAULT 0, count_type INTEGER NOT NULL DEFAULT 0, start_date TEXT, "
        + "updated_at INTEGER)");
    old.execSQL("CREATE TABLE entries(_id INTEGER PRIMARY KEY, global_id INTEGER, novel_id INTEGER NOT NULL, "
        + "entry_type INTEGER NOT NULL DEFAULT 0, timestamp TEXT NOT NULL, word_count INTEGER NOT NULL, "
        + "guavas INTEGER NOT NULL DEFAULT 1, note TEXT, latitude REAL, longitude REAL, duration INTEGER, "
        + "tags TEXT, updated_at INTEGER)");
    old.execSQL("CREATE TABLE alarms(_id INTEGER PRIMARY KEY, global_id INTEGER, novel_id INTEGER NOT NULL, "
        + "deleted INTEGER NOT NULL DEFAULT 0, alarm_enabled BOOLEAN NOT NULL, trigger_time TEXT NOT NULL, "
        + "weekly_alarms INTEGER NOT NULL DEFAULT 127, updated_at INTEGER)");
    // A view with only two columns, so a passing check shows the upgrade rebuilt it.
    old.execSQL("CREATE VIEW full_novels AS SELECT global_id, title FROM novels");
    old.execSQL("INSERT INTO novels(_id, global_id, title, daily_goal, total_goal, deadline, count_type) "
        + "VALUES (1, 777, 'Six', 500, 40000, '2030-01-01', 1)");
    // In this layout the entry points at the novel's global_id of 777, not its _id of 1; the total
    // of 900 below depends on that link.
    old.execSQL("INSERT INTO entries(novel_id, entry_type, timestamp, word_count) "
        + "VALUES (777, 1, '2020-01-01 10:00:00.000', 900)");
    // Closed so the helper opens the finished file afresh.
    old.close();

    SQLiteDatabase db = NovelDatabaseHelper.getInstance(context()).getWritableDatabase();
    assertEquals(7, db.getVersion());
    assertTrue(columns(db, "novels").contains("jacket_type"));
    assertEquals(VIEW_COLUMNS, columns(db, "full_novels"));
    Novel novel = new NovelDao(NovelDatabaseHelper.getInstance(context())).getNovel(777);
    assertEquals("Six", novel.getTitle());
    assertEquals(900, novel.getTotalCount());
    assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count_type FROM full_novels", null));
    // Rows that existed before the jacket_type column was added read back as 0.
    assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT jacket_type FROM full_novels", null));
  }

  @Test
  public void version4IsMigratedToGlobalIds() {
    SQLiteDatabase old = openOld(4);
    // The version 4 layout has no global_id, deleted or updated_at columns, and keeps a separate
    // uuids table.
    old.execSQL("CREATE TABLE novels(_id INTEGER PRIMARY KEY, title TEXT NOT NULL, daily_goal INTEGER, "
        + "total_goal INTEGER, deadline TEXT, alarms_on INTEGER, notifs INTEGER, start_date TEXT, "
        + "archived INTEGER)");
    old.execSQL("CREATE TABLE entries(_id INTEGER PRIMARY KEY, novel_id INTEGER, timestamp TEXT, "
        + "word_count INTEGER, guavas INTEGER, note TEXT, latitude REAL, longitude REAL, "
        + "duration INTEGER, tags TEXT, entry_type INTEGER)");
    old.execSQL("CREATE TABLE alarms(_id INTEGER PRIMARY KEY, novel_id INTEGER, alarm_enabled BOOLEAN, "
        + "trigger_time TEXT, weekly_alarms INTEGER)");
    old.execSQL("CREATE TABLE gifts(_id INTEGER PRIMARY KEY, gift_name TEXT, cost INTEGER, "
        + "num_buys INTEGER, last_buy TEXT)");
    old.execSQL("CREATE TABLE widgets(_id INTEGER PRIMARY KEY, novel_id INTEGER, widget_options INTEGER)");
    old.execSQL("CREATE TABLE uuids(_id INTEGER PRIMARY KEY, uuid TEXT)");
    old.execSQL("INSERT INTO novels VALUES (3, 'Four', 500, 40000, '2030-01-01', 1, 2, '2019-12-01', 0)");
    // A 1000-word entry and a 250-word entry, which give the total of 1250 checked after the
    // upgrade.
    old.execSQL("INSERT INTO entries VALUES (1, 3, '2020-01-01 10:00:00.000', 1000, 0, 'first', NULL, NULL, NULL, NULL, 1)");
    old.execSQL("INSERT INTO entries VALUES (2, 3, '2020-01-02 10:00:00.000', 250, 1, NULL, NULL, NULL, 25, NULL, 0)");
    old.execSQL("INSERT INTO alarms VALUES (5, 3, 1, '09:30:00.000', 65)");
    old.execSQL("INSERT INTO gifts VALUES (8, 'Cake', 3, 2, '2020-01-02 10:00:00.000')");
    old.execSQL("INSERT INTO widgets VALUES (42, 3, 1)");
    old.close();

    SQLiteDatabase db = NovelDatabaseHelper.getInstance(context()).getWritableDatabase();
    assertEquals(7, db.getVersion());
    // The global id is assigned during the upgrade, so it is read back from the old _id of 3
    // before the novel is fetched.
    long globalId = DatabaseUtils.longForQuery(db, "SELECT global_id FROM novels WHERE _id=3", null);
    Novel novel = new NovelDao(NovelDatabaseHelper.getInstance(context())).getNovel(globalId);
    assertEquals("Four", novel.getTitle());
    assertEquals(1250, novel.getTotalCount());
    assertEquals(65, novel.getAlarmDays());
    assertEquals(2, novel.getNotificationCount());
    // The version 4 table has no count_type, so upgraded rows take the default of 0.
    assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT count_type FROM novels", null));
    // Both entries must be relinked from the old _id 3 to the new global id.
    assertEquals(2, DatabaseUtils.longForQuery(db,
        "SELECT count(*) FROM entries WHERE novel_id=?", new String[] {String.valueOf(globalId)}));
    // Widget 42 is relinked the same way, so its novel_id now holds the global id.
    assertEquals(globalId, DatabaseUtils.longForQuery(db, "SELECT novel_id FROM widgets WHERE _id=42", null));
    assertEquals("Cake", DatabaseUtils.stringForQuery(db, "SELECT gift_name FROM gifts WHERE _id=8", null));
    // No leftover table ending in _temp and no uuids table may remain once the upgrade is done.
    assertEquals(0, DatabaseUtils.longForQuery(db,
        "SELECT count(*) FROM sqlite_master WHERE name LIKE '%_temp' OR name='uuids'", null));
  }

  private SQLiteDatabase openOld(int version) {
    // Uses the same file name the helper opens, so the helper upgrades this file instead of
    // creating a new one.
    File file = context().getDatabasePath("wcentrysManager");
    file.getParentFile().mkdirs();
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
    // Sets SQLite's user_version, which SQLiteOpenHelper compares with its own version to decide
    // on an upgrade.
    db.setVersion(version);
    return db;
  }

  private static List<String> columns(SQLiteDatabase db, String table) {
    List<String> names = new ArrayList<>();
    try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
      while (c.moveToNext()) names.add(c.getString(1));
    }
    return names;
  }
}
