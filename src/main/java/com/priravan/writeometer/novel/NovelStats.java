/*
 * Immutable statistics for one novel, built with an AutoValue builder. defaultStats presets every
 * numeric field to 0 and the unit to WORDS. The three lists are @Nullable and may stay unset, so
 * build() succeeds even with nothing else filled in. The nested DateRange, GuavaCount and
 * DailyCount values hold the list items.
 */
package com.priravan.writeometer.novel;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class NovelStats {
    public static Builder defaultStats() {
        return new AutoValue_NovelStats.Builder()
                .setEntryCount(0)
                .setEmptyDays(0)
                .setCountType(CountUnit.WORDS)
                .setDailyAverage(0)
                .setWeeklyAverage(0)
                .setMonthlyAverage(0)
                .setAveragePerEntry(0);
    }

    public abstract int entryCount();

    public abstract int emptyDays();

    public abstract CountUnit countType();

    /**
     * The averages are whole numbers: NovelStatsLoader rounds the daily average and derives the
     * weekly and monthly ones as 7 and 30 times it.
     */
    public abstract int dailyAverage();

    public abstract int weeklyAverage();

    public abstract int monthlyAverage();

    public abstract int averagePerEntry();

    /**
     * Null when the builder never received a list, as in the default stats.
     */
    @Nullable
    public abstract List<DateRange> dateRanges();

    @Nullable
    public abstract List<GuavaCount> guavaCounts();

    @Nullable
    public abstract List<DailyCount> dailyCounts();

    /**
     * One run of consecutive writing days with its day count and total. start() and end() are
     * package-private, unlike the counts.
     */
    @AutoValue
    static abstract class DateRange {
        public static DateRange of(org.joda.time.LocalDate start,
                                   org.joda.time.LocalDate end,
                                   int dayCount,
                                   int totalCount) {
            return new AutoValue_NovelStats_DateRange(start, end, dayCount, totalCount);
        }

        abstract org.joda.time.LocalDate start();

        abstract org.joda.time.LocalDate end();

        public abstract int dayCount();

        public abstract int totalCount();
    }

    /**
     * Guavas earned on a single date.
     */
    @AutoValue
    static abstract class GuavaCount {
        public static GuavaCount of(org.joda.time.LocalDate date, int count) {
            return new AutoValue_NovelStats_GuavaCount(date, count);
        }

        public abstract org.joda.time.LocalDate date();

        public abstract int count();
    }

    /**
     * Count written on a single date, used for the top word-count days.
     */
    @AutoValue
    static abstract class DailyCount {
        public static DailyCount of(org.joda.time.LocalDate date, int count) {
            return new AutoValue_NovelStats_DailyCount(date, count);
        }

        public abstract org.joda.time.LocalDate date();

        public abstract int count();
    }

    /**
     * AutoValue generates the setters. A required property left unset makes autoBuild throw, which
     * defaultStats prevents by setting all seven of them.
     */
    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setEntryCount(int count);

        public abstract Builder setEmptyDays(int days);

        public abstract Builder setCountType(CountUnit unit);

        public abstract Builder setDailyAverage(int average);

        public abstract Builder setWeeklyAverage(int average);

        public abstract Builder setMonthlyAverage(int average);

        public abstract Builder setAveragePerEntry(int average);

        public abstract Builder setDateRanges(List<DateRange> ranges);

        public abstract Builder setGuavaCounts(List<GuavaCount> counts);

        public abstract Builder setDailyCounts(List<DailyCount> counts);

        abstract NovelStats autoBuild();

        /**
         * The public entry point; autoBuild stays package-private so AutoValue can implement it.
         */
        public NovelStats build() {
            return autoBuild();
        }
    }
}
