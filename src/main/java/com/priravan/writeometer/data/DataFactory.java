/*
 * Central place for obtaining the database helper and the data-access objects built on it. Every
 * object made here wraps the process-wide NovelDatabaseHelper singleton, either passed in or
 * looked up from a Context. As a result, all of them share one helper and its database.
 */
package com.priravan.writeometer.data;

import android.content.Context;

import com.priravan.writeometer.alarm.AlarmDao;
import com.priravan.writeometer.appwidget.WidgetDao;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.gift.GiftRepository;
import com.priravan.writeometer.novel.NovelDao;

public class DataFactory {

    /**
     * Returns the same instance on every call within the process; the Context matters only on the
     * first call.
     */
    public static NovelDatabaseHelper getDatabaseHelper(Context context) {
        return NovelDatabaseHelper.getInstance(context);
    }

    /**
     * Variant for callers that already hold the helper, so no Context is needed.
     */
    public static NovelDao createNovelRepository(NovelDatabaseHelper databaseHelper) {
        return new NovelDao(databaseHelper);
    }

    public static NovelDao createNovelRepositoryFromContext(Context context) {
        return new NovelDao(getDatabaseHelper(context));
    }

    public static AlarmDao createAlarmRepository(NovelDatabaseHelper databaseHelper) {
        return new AlarmDao(databaseHelper);
    }

    public static EntryRepository createEntryRepository(Context context) {
        return new EntryRepository(getDatabaseHelper(context));
    }

    public static WidgetDao createAppWidgetRepository(NovelDatabaseHelper databaseHelper) {
        return new WidgetDao(databaseHelper);
    }

    public static WidgetDao createAppWidgetRepositoryFromContext(Context context) {
        return new WidgetDao(getDatabaseHelper(context));
    }

    public static GiftRepository createGiftRepository(Context context) {
        return new GiftRepository(getDatabaseHelper(context));
    }
}
