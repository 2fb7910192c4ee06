package com.priravan.writeometer.novel;

import java.util.List;

/**
 * Figures for one novel's statistics, built from defaultStats().
 */
public abstract class NovelStats {
    /**
     * Counts and averages start at zero and count type at words. The three lists get no default
     * here, so the caller sets them.
     */
    public static Builder defaultStats() {
        return new AutoValue_NovelStatsValue.Builder()
                .setTotalWords(0)
                .setDailyGoal(0)
                .setCountType(CountUnit.WORDS)
                .setDailyAverage(0)
                .setWeeklyAverage(0)
                .setMonthlyAverage(0)
                .setAveragePerAlarm(0);
    }

    public abstract int totalWords();

    public abstract int dailyGoal();

    public abstract CountUnit countType();

    public abstract int dailyAverage();

    public abstract int weeklyAverage();

    public abstract int monthlyAverage();

    public abstract int averagePerAlarm();

    public abstract List<DateRange> dateRanges();

    public abstract List<WeeklyCount> weeklyCounts();

    public abstract List<DailyCount> dailyCounts();

    /**
     * One span of dates with the counts at its start and end. start() and end() are
     * package-private, unlike the counts.
     */
    static abstract class DateRange {
        public static DateRange of(org.a.a.o start,
                                   org.a.a.o end,
                                   int startWordCount,
                                   int endWordCount) {
            return new AutoValue_NovelStats_DateRangeValue(start, end, startWordCount, endWordCount);
        }

        abstract org.a.a.o start();

        abstract org.a.a.o end();

        public abstract int startCount();

        public abstract int endCount();
    }

    /**
     * Count for the week beginning at weekStart.
     */
    static abstract class WeeklyCount {
        public static WeeklyCount of(org.a.a.o start, int count) {
            return new AutoValue_NovelStats_WeeklyCount(start, count);
        }

        public abstract org.a.a.o weekStart();

        public abstract int count();
    }

    /**
     * Count for a single date.
     */
    static abstract class DailyCount {
        public static DailyCount of(org.a.a.o start, int count) {
            return new AutoValue_NovelStats_DailyCount(start, count);
        }

        public abstract org.a.a.o date();

        public abstract int count();
    }

    public abstract static class Builder {
        public abstract Builder setTotalWords(int count);

        public abstract Builder setDailyGoal(int goal);

        public abstract Builder setCountType(CountUnit unit);

        public abstract Builder setDailyAverage(int average);

        public abstract Builder setWeeklyAverage(int average);

        public abstract Builder setMonthlyAverage(int average);

        public abstract Builder setAveragePerAlarm(int average);

        public abstract Builder setDateRanges(List<DateRange> average);

        public abstract Builder setWeeklyCounts(List<WeeklyCount> counts);

        public abstract Builder setDailyCounts(List<DailyCount> counts);

        abstract NovelStats autoBuild();

        public NovelStats build() {
            return autoBuild();
        }
    }
}
