/*
 * Stores which novel each home-screen widget shows, and its display options, in a widgets table
 * keyed by the app widget id itself. Lookups return WidgetItem objects that carry the full Novel,
 * loaded through a NovelDao built from the same database helper. A row whose novel can't be loaded
 * is left out of the results.
 */
package com.priravan.writeometer.appwidget;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;

import java.util.ArrayList;
import java.util.List;

public final class WidgetDao {
    private final NovelDatabaseHelper databaseHelper;
    private final NovelDao novelDao;

    public WidgetDao(NovelDatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
        novelDao = DataFactory.createNovelRepository(databaseHelper);
    }

    public static void createTable(SQLiteDatabase db) {
        // novel_id refers to the novel's global_id, as the foreign key declares, and
        // widget_options holds the option bits chosen in the configuration dialog.
        db.execSQL("CREATE TABLE widgets("
                + "_id INTEGER PRIMARY KEY, "
                + "novel_id INTEGER NOT NULL, "
                + "widget_options INTEGER NOT NULL, "
                + "FOREIGN KEY (novel_id) REFERENCES novels(global_id)"
                + ")");
        db.execSQL("CREATE INDEX widgets_novel_id_index ON widgets(novel_id)");
    }

    /**
     * Finds the widget item given its app widget ID.
     * @return The widget item, or null if it wasn't found.
     */
    public WidgetItem findWidget(int appWidgetId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor c = db.query("widgets",
                new String[] {"novel_id", "widget_options"},
                "_id=?", new String[] {String.valueOf(appWidgetId)},
                null, null, null, "1");
        WidgetItem widget = null;
        if (c.moveToFirst()) {
            long novelId = c.getLong(0);
            // When the novel can't be loaded, this returns null just as it does when no row
            // exists, so callers skip the widget.
            Novel novel = novelDao.getNovel(novelId);
            if (novel != null) {
                int widgetOptions = c.getInt(1);
                widget = new WidgetItem(appWidgetId, widgetOptions, novel);
            }
        }
        c.close();
        return widget;
    }

    /**
     * Finds all app widget items related to the given novel ID.
     * @return List of app widget items, possibly empty.
     */
    public List<WidgetItem> findByNovel(long novelId) {
        List<WidgetItem> list = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor c = db.query("widgets", new String[]{"_id", "widget_options"},
                "novel_id=?", new String[]{String.valueOf(novelId)}, null, null, null);
        while (c.moveToNext()) {
            int appWidgetId = c.getInt(0);
            // The same novel is looked up for every row. If it can't be loaded, every row is
            // skipped and the list comes back empty.
            Novel novel = novelDao.getNovel(novelId);
            if (novel != null) {
                int options = c.getInt(1);
                list.add(new WidgetItem(appWidgetId, options, novel));
            }
        }
        c.close();
        return list;
    }

    public long insert(WidgetItem widgetItem) {
        ContentValues values = new ContentValues();
        // The app widget id is the primary key, so inserting an id that already has a row fails
        // and insert returns -1.
        values.put("_id", widgetItem.getAppWidgetId());
        values.put("widget_options", widgetItem.getOptions());
        values.put("novel_id", widgetItem.getNovel().getId());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        return db.insert("widgets", null, values);
    }

    public int delete(long widgetId) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Returns the number of rows removed, which is 0 when the id had no row.
        return db.delete("widgets", "_id=?", new String[] {String.valueOf(widgetId)});
    }

    /** Delete all widgets. */
    public void deleteAll() {
        // A null where clause removes every row in the table.
        databaseHelper.getWritableDatabase().delete("widgets", null, null);
    }
}
