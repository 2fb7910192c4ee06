/*
 * Wraps a query cursor and turns the row it is positioned on into an Alarm, reading each column by
 * name and parsing the stored trigger time with the shared time format.
 */
package com.priravan.writeometer.alarm;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.joda.time.LocalTime;

public class AlarmCursor extends CursorWrapper {

    public AlarmCursor(Cursor cursor) {
        super(cursor);
    }

    public Alarm readAlarm() {
        // Returns null instead of reading when the cursor is not on a row, such as before the
        // first moveToNext.
        if (isBeforeFirst() || isAfterLast()) {
            return null;
        }

        // Columns are looked up by name, so the query's projection must include all five columns
        // read here.
        boolean isEnabled = getInt(getColumnIndex("alarm_enabled")) != 0;
        String triggerTimeString = getString(getColumnIndex("trigger_time"));
        LocalTime triggerTime = NovelDatabaseHelper.TIME_FORMAT.parseLocalTime(triggerTimeString);
        int weeklyAlarms = getInt(getColumnIndex("weekly_alarms"));
        long id = getLong(getColumnIndex("_id"));
        long novelId = getLong(getColumnIndex("novel_id"));

        return new Alarm(isEnabled, triggerTime, weeklyAlarms, id, novelId);
    }
}
