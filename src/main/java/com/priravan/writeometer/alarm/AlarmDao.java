package com.priravan.writeometer.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.writeometer.data.NovelDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/** Manages the persistent store of alarms. */
public final class AlarmDao {
	public static final String[] COLUMNS = {"alarm_enabled", "trigger_time", "weekly_alarms", "novel_id",
			"deleted", "updated_at", "global_id"};

	private final NovelDatabaseHelper databaseHelper;

	public AlarmDao(NovelDatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
	}

	public AlarmDao(Context context) {
		this(NovelDatabaseHelper.getInstance(context));
	}

	/**
	 * Alarms are soft-deleted through the deleted flag. weekly_alarms is a seven-bit day mask, so
	 * the default 127 enables every day. The trigger stamps updated_at with the current epoch
	 * seconds on each update.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE alarms("
				+ "_id INTEGER PRIMARY KEY, "
				+ "global_id INTEGER UNIQUE NOT NULL DEFAULT (abs(random())), "
				+ "novel_id INTEGER NOT NULL, "
				+ "deleted INTEGER NOT NULL DEFAULT 0, "
				+ "alarm_enabled BOOLEAN NOT NULL, "
				+ "trigger_time TEXT NOT NULL, "
				+ "weekly_alarms INTEGER NOT NULL DEFAULT 127, "
				+ "updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), "
				+ "FOREIGN KEY (novel_id) REFERENCES novels(global_id)"
				+ ')');

		db.execSQL("CREATE INDEX alarms_novel_id_index ON alarms(novel_id)");
		db.execSQL("CREATE INDEX alarms_deleted_index ON alarms(deleted)");

		db.execSQL("CREATE TRIGGER update_alarms BEFORE UPDATE ON alarms "
				+ "BEGIN "
				+ "UPDATE alarms SET updated_at = strftime('%s', 'now') "
				+ "WHERE _id = old._id;"
				+ " END");
	}

	/** Returns the list of all alarms for the given novel. */
	public List<Alarm> findByNovel(long novelId) {
		List<Alarm> alarms = new ArrayList<>();
		Cursor c = databaseHelper.getReadableDatabase().query("alarms",
				new String[]{"_id", "alarm_enabled", "trigger_time", "weekly_alarms", "novel_id"},
				"novel_id=? AND deleted=0", new String[]{String.valueOf(novelId)},
				null, null, "_id");
		AlarmCursor cursor = new AlarmCursor(c);
		while (cursor.moveToNext()) {
			alarms.add(cursor.readAlarm());
		}
		c.close();

		return alarms;
	}

	/** Finds the next alarm trigger beginning from today. */
	public NextAlarm findNextAlarm() {
		LocalDate now = new LocalDate();
		NextAlarm nextAlarm = null;
		// Checks at most seven days starting today, moving the single day bit up one place per
		// day. The first day with a matching alarm wins, so null means no enabled alarm was found
		// in that week.
		int dayBit = 1 << (now.getDayOfWeek() - 1);
		for (int daysAhead = 0; nextAlarm == null && daysAhead < 7; ++daysAhead) {
			nextAlarm = findNextAlarmForDay(dayBit, daysAhead);
			dayBit <<= 1;
			// 1<<7 = 128 lies past the seven-bit mask, so the bit wraps back to bit 0.
			if (dayBit >= 1<<7) {
				dayBit = 1;
			}
		}
		return nextAlarm;
	}

	/**
	 * Returns the first alarm, in trigger_time text order, `daysAhead` days from today whose mask
	 * includes dayBit. Only novels that are not archived and have alarms on count. Stored times
	 * must sort correctly as text for this order to be chronological.
	 */
	private NextAlarm findNextAlarmForDay(int dayBit, int daysAhead) {
		SharedPreferences prefs = databaseHelper.getContext().getSharedPreferences(
				"Userdata", Context.MODE_PRIVATE);
		// HACK: Keep track of last alarm ID to avoid repeat triggers
		long lastAlmId = prefs.getLong("lastAlmId", -1);

		// The day bit is bound as a parameter and ANDed with the mask, so today_on is nonzero only
		// when the alarm runs on that day.
		String sql = "SELECT t1._id, t1.trigger_time, ? & t1.weekly_alarms"
				+ " AS today_on, t1.novel_id"
				+ " FROM alarms t1 "
				+ "INNER JOIN novels t2 " +
						"ON t2.global_id=t1.novel_id AND t2.archived=0 "
						+ "AND t2.alarms_on=1 "
				+ "WHERE alarm_enabled=1 AND today_on>0 AND deleted=0 "
				+ "ORDER BY trigger_time";
		Cursor c = databaseHelper.getReadableDatabase().rawQuery(sql, new String[] {
				String.valueOf(dayBit)
		});

		NextAlarm nextAlarm = null;
		while (c.moveToNext()) {
			org.joda.time.DateTime trigger = computeNextTrigger(c.getString(1), daysAhead);
			if (trigger.plus(1L).isAfterNow()) {
				long almId = c.getLong(0);
				long millis = trigger.getMillis();

				// When the trigger falls within 5 seconds from now and the id of the alarm hasn't
				// changed, that means it's probably a second trigger from the same alarm.
				if (almId != lastAlmId || Math.abs(millis - System.currentTimeMillis()) > 5000) {
					// The id is saved before returning so the next lookup can recognise a repeat
					// trigger from the same alarm.
					prefs.edit().putLong("lastAlmId", almId).apply();
					long novelId = c.getLong(3);
					nextAlarm = new NextAlarm(millis, novelId);
					break;
				}
			}
		}

		c.close();
		return nextAlarm;
	}

	/**
	 * Builds the trigger instant from the date `daysAhead` days ahead and the stored time of day.
	 */
	private org.joda.time.DateTime computeNextTrigger(String triggerTime, int daysAhead) {
		LocalDateTime dateTrigger = new LocalDateTime().plusDays(daysAhead);
		LocalTime parsedTime = NovelDatabaseHelper.TIME_FORMAT.parseLocalTime(triggerTime);
		dateTrigger = dateTrigger.withTime(
				parsedTime.getHourOfDay(),
				parsedTime.getMinuteOfHour(),
				parsedTime.getSecondOfMinute(),
				parsedTime.getMillisOfSecond()
		);
		org.joda.time.DateTimeZone timeZone = org.joda.time.DateTimeZone.getDefault();
		if (timeZone.isLocalDateTimeGap(dateTrigger)) {
			dateTrigger = dateTrigger.plusHours(1);
		}
		return dateTrigger.toDateTime(timeZone);
	}

	/** Inserts an alarm to persistent store. */
	public void insert(Alarm alarm, long novelId, SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put("alarm_enabled", alarm.isEnabled());
		values.put("trigger_time", NovelDatabaseHelper.TIME_FORMAT.print(alarm.getTime()));
		values.put("weekly_alarms", alarm.getWeekdays());
		values.put("novel_id", novelId);
		database.insert("alarms", null, values);
	}

	/** Updates alarm in said persistent store. */
	public int update(Alarm alarm, SQLiteDatabase database) {
		ContentValues values = new ContentValues();
		values.put("alarm_enabled", alarm.isEnabled());
		values.put("trigger_time", NovelDatabaseHelper.TIME_FORMAT.print(alarm.getTime()));
		values.put("weekly_alarms", alarm.getWeekdays());
		return database.update("alarms", values, "_id=?",
				new String[]{String.valueOf(alarm.getId())});
	}

	/** Marks an alarm as deleted. */
	public int markDeleted(long alarmId, SQLiteDatabase database) {
		// Negative ids are rejected. The row stays in the table with deleted set, so readers must
		// filter on deleted=0.
		if (alarmId < 0) {
			throw new IllegalArgumentException("wrong alarm id");
		}
		ContentValues values = new ContentValues();
		values.put("deleted", true);
		return database.update("alarms", values, "_id=?",
				new String[]{String.valueOf(alarmId)});
	}
}
