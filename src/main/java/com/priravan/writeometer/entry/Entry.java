/*
 * Defines the writing-log record that other code reads and passes between Android components as a
 * Parcelable, together with an abstract fluent builder for it. defaultBuilder hands out this
 * package's concrete builder with most fields preset, so a caller mainly adds date and timestamp
 * before build. Because build is package-private, only code in this package can finish an Entry.
 */
package com.priravan.writeometer.entry;

import android.os.Parcelable;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public abstract class Entry implements Parcelable {

    public abstract long getId();
    public abstract LocalDate getDate();
    public abstract LocalTime getTime();
    public abstract String getTimeStamp();
    public abstract int getWordCount();
    public abstract int getTotal();
    public abstract int getNumGuavas();
    public abstract String getNote();
    public abstract long getNovelId();
    public abstract int getDuration();

    /**
     * Presets id 1, zero word count, total and guavas, novel id -1 and duration -1. These satisfy
     * every required-field check in build except date and timeStamp, and callers overwrite
     * whatever a row actually supplies.
     */
    public static EntryBuilder defaultBuilder() {
        return new EntryValue.EntryValueBuilder()
                .setId(1)
                .setWordCount(0)
                .setTotal(0)
                .setNumGuavas(0)
                .setNovelId(-1)
                .setDuration(-1);
    }

    public static abstract class EntryBuilder {
        public abstract EntryBuilder setId(long id);
        public abstract EntryBuilder setDate(LocalDate date);
        public abstract EntryBuilder setTime(LocalTime time);
        public abstract EntryBuilder setTimeStamp(String timeStamp);
        public abstract EntryBuilder setWordCount(int wordCount);
        public abstract EntryBuilder setTotal(int total);
        public abstract EntryBuilder setNumGuavas(int numGuavas);
        public abstract EntryBuilder setNote(String note);
        public abstract EntryBuilder setNovelId(long novelId);
        public abstract EntryBuilder setDuration(int duration);
        abstract Entry build();
    }

}
