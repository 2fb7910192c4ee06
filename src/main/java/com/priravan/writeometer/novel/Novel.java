package com.priravan.writeometer.novel;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * Contains information on a particular novel not related to the entries. This
 * should correspond to one row in the Novel table.
 */
@AutoValue
abstract public class Novel implements Parcelable {

  /** Create a novel object from parameters. */
  public static Novel create(
      NovelSettings novelSettings,
      long id,
      int totalCount,
      int todayCount,
      org.joda.time.DateTime lastModified,
      int alarmDays,
      int notificationCount,
      boolean archived,
      int rowId) {

    // AutoValue takes properties in the order the abstract getters are declared, so these
    // arguments must follow that order. It rejects null for reference properties not marked
    // @Nullable.
    return new AutoValue_Novel(
        novelSettings,
        id,
        totalCount,
        todayCount,
        lastModified,
        alarmDays,
        notificationCount,
        archived,
        rowId);
  }

  /**
   * The editable fields live in the settings object. The getters below read through it so each
   * value is held in one place.
   */
  abstract public NovelSettings getSettings();

  /** The database identifier for this novel. */
  abstract public long getId();

  /** The total count written, summed over the entries. */
  abstract public int getTotalCount();

  /** The count written today. */
  abstract public int getTodayCount();

  /** The time of the latest entry, or null when there is none. */
  @Nullable
  abstract public org.joda.time.DateTime getLastModified();

  /** The weekday bits of all the novel's alarms, Monday in bit 0. */
  abstract public int getAlarmDays();

  /** The number of pending reminders. */
  abstract public int getNotificationCount();

  /** True if the novel is archived. */
  abstract public boolean isArchived();

  /** The local row id, which also serves as the novel's notification id. */
  abstract public int getRowId();

  // The following methods delegate to the novel settings.

  /** The display title. */
  public String getTitle() {
    return getSettings().getTitle();
  }

  /** The target count for each day. */
  public int getDailyGoal() {
    return getSettings().getDailyGoal();
  }

  /** The target count to complete the novel. */
  public int getTotalGoal() {
    return getSettings().getTotalGoal();
  }

  /** The date by which the novel should be finished. */
  public org.joda.time.LocalDate getDeadline() {
    return getSettings().getDeadline();
  }

  /** The unit of space for words counted in this novel. */
  public CountUnit getCountUnit() {
    return getSettings().getCountUnit();
  }

  /** Whether the novel's reminders are on. */
  public boolean isAlarmsOn() {
    return getSettings().isAlarmsOn();
  }

  /** The theme for this novel to show a themed cover. */
  public JacketTheme getCover() {
    return getSettings().getCover();
  }

}
