/*
 * Holds one reminder of a novel and travels between Android components as a Parcelable. id and
 * novelId are fixed at construction; the on/off flag, the time and the weekday mask change in
 * place through setters. The copy constructor gives a separate object whose setters leave the
 * source alone; both share the same LocalTime, which is immutable in Joda-Time. writeToParcel and
 * CREATOR must keep the same field order.
 */
package com.priravan.writeometer.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalTime;

/** One reminder of a novel: time of day, weekday mask (bit 0 = Monday) and on/off. */
public class Alarm implements Parcelable {
    private boolean enabled;
    private LocalTime triggerTime;
    private int weeklyAlarms;
    private final long id;
    private final long novelId;

    public Alarm(boolean enabled, LocalTime triggerTime, int weeklyAlarms, long id, long novelId) {
        this.enabled = enabled;
        this.triggerTime = triggerTime;
        this.weeklyAlarms = weeklyAlarms;
        this.id = id;
        this.novelId = novelId;
    }

    public Alarm(Alarm other) {
        // Sharing triggerTime is enough here, because setTime replaces the LocalTime instead of
        // changing it.
        this(other.enabled, other.triggerTime, other.weeklyAlarms, other.id, other.novelId);
    }

    /** A new alarm, not stored yet (id -1), on for every day. */
    public static Alarm createDefault() {
        return new Alarm(true, new LocalTime(20, 0), 127, -1L, -1L);
    }

    public long getId() {
        return id;
    }

    public long getNovelId() {
        return novelId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LocalTime getTime() {
        return triggerTime;
    }

    public void setTime(int hour, int minute) {
        // Seconds and millis are dropped, so setTime(7, 5) gives 07:05:00.000.
        triggerTime = new LocalTime(hour, minute);
    }

    public int getWeekdays() {
        return weeklyAlarms;
    }

    public void setWeekdays(int weekdays) {
        weeklyAlarms = weekdays;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Alarm)) {
            return false;
        }
        Alarm that = (Alarm) o;
        // Compares all five fields, id included, so two unsaved alarms (id -1) with the same
        // settings are equal.
        return enabled == that.enabled && triggerTime.equals(that.triggerTime)
                && weeklyAlarms == that.weeklyAlarms && id == that.id && novelId == that.novelId;
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields that equals compares, so equal alarms hash alike. Each long
        // is folded by XOR of its high and low halves.
        int h = triggerTime.hashCode();
        h = 31 * h + (enabled ? 1 : 0);
        h = 31 * h + weeklyAlarms;
        h = 31 * h + (int) (id ^ (id >>> 32));
        return 31 * h + (int) (novelId ^ (novelId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        // The time goes as a single int of millis since midnight; 20:00 is written as 72,000,000.
        dest.writeInt(triggerTime.getMillisOfDay());
        dest.writeInt(weeklyAlarms);
        dest.writeLong(id);
        dest.writeLong(novelId);
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads happen in the same order as
            // the writes in writeToParcel.
            return new Alarm(in.readInt() != 0, LocalTime.fromMillisOfDay(in.readInt()),
                    in.readInt(), in.readLong(), in.readLong());
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
