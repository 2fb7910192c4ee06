package com.priravan.writeometer.novel;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Immutable. Changes go through toBuilder() or withPinned(), which return new instances and leave
 * this one untouched.
 */
@AutoValue
public abstract class NovelSettings implements Parcelable {

  /**
   * Create a new builder for this class with the minimal default
   * values to create a valid NovelSettings. You must at least set
   * title, wordGoal, dayGoal, and start date.
   */
  public static Builder defaultBuilder() {
    // Only pinned, unit and cover get defaults here. If title, goals or start date are left unset,
    // buildUnchecked() throws IllegalStateException before the checks in build() run.
    return new AutoValue_NovelSettings.Builder()
        .setPinned(true)
        .setCountUnit(CountUnit.defaultUnit())
        .setCover(JacketTheme.NOJACKET);
  }

  /** Create a builder from these values to make a transformed copy. */
  public abstract Builder toBuilder();

  /**
   * The display name for the novel. Must not be blank.
   */
  abstract public String getTitle();

  /**
   * The total targetted wordcount in the units for the novel.
   * Must be larger than 0.
   */
  abstract public int getWordGoal();

  /** The total target number of days to reach the wordgoal. Must be larger than 0. */
  abstract public int getDayGoal();

  /** The date when the novel started. */
  abstract public org.joda.time.LocalDate getStartDate();

  /** The unit of space for words counted in this novel. */
  abstract public CountUnit getCountUnit();

  /** Whether to show the novel at the top of lists */
  abstract public boolean isPinned();

  /** The theme for this novel to show a themed cover. */
  abstract public JacketTheme getCover();

  /** Return a copy with changed pinned */
  public NovelSettings withPinned(boolean pinned) {
    // An unchanged value returns the same instance, so it never passes through build() again.
    if (isPinned() == pinned) {
      return this;
    }
    return toBuilder().setPinned(pinned).build();
  }

  @AutoValue.Builder
  abstract public static class Builder {

    public abstract Builder setTitle(String title);

    public abstract Builder setWordGoal(int wordGoal);

    public abstract Builder setDayGoal(int dayGoal);

    public abstract Builder setStartDate(org.joda.time.LocalDate startDate);

    public abstract Builder setCountUnit(CountUnit countUnit);

    public abstract Builder setPinned(boolean pinned);

    public abstract Builder setCover(JacketTheme cover);

    /**
     * Builds and verifies that the values are sensible.
     *
     * @throws IllegalArgumentException As described in the NovelSettings
     * attribute summaries.
     */
    public NovelSettings build() {
      NovelSettings value = buildUnchecked();
      // trim() makes a title of only spaces count as blank. A null title is stopped earlier by the
      // AutoValue setter.
      if (value.getTitle().trim().length() == 0) {
        throw new IllegalArgumentException();
      }
      // Zero is rejected as well as negatives. For example, wordGoal 0 with dayGoal 30 throws.
      if (value.getWordGoal() <= 0 || value.getDayGoal() <= 0) {
        throw new IllegalArgumentException();
      }
      return value;
    }

    /** Let AutoValue build with the setters. */
    abstract NovelSettings buildUnchecked();
  }
}
