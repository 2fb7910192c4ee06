/*
 * Immutable, Parcelable snapshot of one novel's progress for display, built through an AutoValue
 * builder. defaults presets counts and goals to 0, the unit to WORDS, the time status to FUTURE
 * and the pace to NONE. NovelSettingsLoader then overwrites the fields its mode needs.
 */
package com.priravan.writeometer.novel;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class NovelSummary implements Parcelable {
    /**
     * novel, deadline and finishDate get no default here. The overview build sets no
     * finishDate.
     */
    public static Builder defaults() {
        return new AutoValue_NovelSummary.Builder()
                .setCountType(CountUnit.WORDS)
                .setProgress(0)
                .setDailyGoal(0)
                .setTotalGoal(0)
                .setDailyProgress(0)
                .setDailyRate(0)
                .setDaysPassed(0)
                .setDaysLeft(0)
                .setTimeStatus(NovelProgress.Status.FUTURE)
                .setDailyQuota(0)
                .setPaceStatus(PaceStatus.NONE);
    }

    public abstract Novel novel();

    public abstract CountUnit countType();

    /**
     * Holds total guavas in the overview build and the novel's total count in the progress build.
     */
    public abstract int progress();

    public abstract int dailyGoal();

    public abstract int totalGoal();

    public abstract int dailyProgress();

    /**
     * Daily average, rounded to a whole number, in the progress build.
     */
    public abstract int dailyRate();

    public abstract org.joda.time.LocalDate deadline();

    @Nullable
    public abstract org.joda.time.LocalDate finishDate();

    public abstract NovelProgress.Status timeStatus();

    public abstract int daysPassed();

    public abstract int daysLeft();

    /**
     * Stays NONE unless the progress build saw a FUTURE or TODAY deadline.
     */
    public abstract PaceStatus paceStatus();

    public abstract Integer dailyQuota();

    /**
     * ON_TIME when the floored daily share of the remaining count is at most the daily goal,
     * DELAYED when it is above.
     */
    public enum PaceStatus {NONE, ON_TIME, DELAYED}

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setNovel(Novel novel);

        public abstract Builder setCountType(CountUnit unit);

        public abstract Builder setProgress(int progress);

        public abstract Builder setDailyGoal(int goal);

        public abstract Builder setTotalGoal(int goal);

        public abstract Builder setDailyProgress(int progress);

        public abstract Builder setDailyRate(int rate);

        public abstract Builder setDeadline(org.joda.time.LocalDate deadline);

        public abstract Builder setFinishDate(org.joda.time.LocalDate date);

        public abstract Builder setTimeStatus(NovelProgress.Status status);

        public abstract Builder setDaysPassed(int days);

        public abstract Builder setDaysLeft(int days);

        public abstract Builder setPaceStatus(PaceStatus paceStatus);

        public abstract Builder setDailyQuota(Integer quota);

        public NovelSummary build() {
            return autoBuild();
        }

        abstract NovelSummary autoBuild();
    }
}
