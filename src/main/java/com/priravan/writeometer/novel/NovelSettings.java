package com.priravan.writeometer.novel;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

/**
 * Immutable. Changes go through toBuilder() or withAlarmsOn(), which return new instances and leave
 * this one untouched.
 */
@AutoValue
public abstract class NovelSettings implements Parcelable {

  /**
   * Create a new builder for this class with the minimal default
   * values to create a valid NovelSettings. You must at least set
   * title, dailyGoal, totalGoal, and deadline.
   */
  public static Builder defaultBuilder() {
    // Only alarmsOn, unit and cover get defaults here. If title, goals or deadline are left unset,
    // buildUnchecked() throws IllegalStateException before the checks in build() run.
    return new AutoValue_NovelSettings.Builder()
        .setAlarmsOn(true)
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
   * The target count for each day in the units for the novel.
   * Must be larger than 0.
   */
  abstract public int getDailyGoal();

  /** The total target count in the units for the novel. Must be larger than 0. */
  abstract public int getTotalGoal();

  /** The date by which the novel should be finished. */
  abstract public org.joda.time.LocalDate getDeadline();

  /** The unit of space for words counted in this novel. */
  abstract public CountUnit getCountUnit();

  /** Whether the novel's reminders are on */
  abstract public boolean isAlarmsOn();

  /** The theme for this novel to show a themed cover. */
  abstract public JacketTheme getCover();

  /** Return a copy with changed alarmsOn */
  public NovelSettings withAlarmsOn(boolean alarmsOn) {
    // An unchanged value returns the same instance, so it never passes through build() again.
    if (isAlarmsOn() == alarmsOn) {
      return this;
    }
    return toBuilder().setAlarmsOn(alarmsOn).build();
  }

  @AutoValue.Builder
  abstract public static class Builder {

    public abstract Builder setTitle(String title);

    public abstract Builder setDailyGoal(int dailyGoal);

    public abstract Builder setTotalGoal(int totalGoal);

    public abstract Builder setDeadline(org.joda.time.LocalDate deadline);

    public abstract Builder setCountUnit(CountUnit countUnit);

    public abstract Builder setAlarmsOn(boolean alarmsOn);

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
      // Zero is rejected as well as negatives. For example, dailyGoal 0 with totalGoal 30 throws.
      if (value.getDailyGoal() <= 0 || value.getTotalGoal() <= 0) {
        throw new IllegalArgumentException();
      }
      return value;
    }

    /** Let AutoValue build with the setters. */
    abstract NovelSettings buildUnchecked();
  }
}
