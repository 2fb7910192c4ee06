package com.priravan.writeometer.novel;

import android.database.Cursor;

import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.novel.NovelStats.DailyCount;
import com.priravan.writeometer.novel.NovelStats.DateRange;
import com.priravan.writeometer.novel.NovelStats.GuavaCount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Derived figures for one novel. Cached values are never cleared, so make a new instance after
 * entries change.
 */
public class NovelProgress {

  private Novel novel;
  private EntryRepository dataSource;
  /**
   * Holds the novel id; every repository query keys on it.
   */
  private long novelId;

  /**
   * Caches for values that need to be calculated from the source.
   *
   * All values are lazily rendered, that is, instances lazily
   * calculate the value when it's first accessed and then save that
   * value.
   */
  private Double cachedDailyAverage;
  private org.joda.time.LocalDate cachedFinishDate;
  private Integer cachedTotalDays;
  private Integer cachedEmptyDays;

  private org.joda.time.LocalDate cachedLatestEntryDate;
  private Boolean cachedIsEmpty;

  /**
   * NovelProgress that represents the status of single object.
   */
  public NovelProgress(EntryRepository dataSource, Novel novel) {
    this.dataSource = dataSource;
    this.novelId = novel.getId();
    this.novel = novel;
  }

  /** Get today's wordcount. */
  public int getWordsToday() {
    return isEmpty() ? 0 : dataSource.getTodayWordCount(novel.getId());
  }

  /**
   * Calculates and returns the number of days from today to the
   * novel's deadline.
   *
   * @return The number of days from now to the deadline, negative once it has passed.
   */
  public int getDaysToDeadline() {
    org.joda.time.LocalDate deadline = novel.getDeadline();
    return org.joda.time.Days.daysBetween(new org.joda.time.LocalDate(), deadline).getDays();
  }


  /** True if the total count is past the total goal. */
  public boolean isPastGoal() {
    return getCountRemaining() < 0;
  }

  /** Returns true if this novel has no total count or no entries. */
  public boolean isEmpty() {
    if (cachedIsEmpty == null) {
      // A total count below 1 short-circuits and skips the entry count query. The result is kept
      // for the life of this object.
      cachedIsEmpty = novel.getTotalCount() < 1 || dataSource.countEntries(novelId) == 0;
    }
    return cachedIsEmpty;
  }

  /** The total goal minus the total count; negative once the goal is passed. */
  public int getCountRemaining() {
    // Example: total goal 30 with total count 12 gives 18. A total count of 35 gives -5, which
    // isPastGoal reports as true.
    return novel.getTotalGoal() - novel.getTotalCount();
  }

  /** The total guavas earned on the novel's entries. */
  public int getTotalGuavas() {
    return isEmpty() ? 0 : dataSource.getTotalGuavas(novel.getId());
  }

  /**
   * Return the current status of this novel. Is it in the past?
   * Running? Finished? Archived?
   */
  public Status getStatus() {
    // Archived takes precedence over every other status.
    if (novel.isArchived()) {
      return Status.ARCHIVED;
    }
    Status status;
    // Zero or negative count remaining means FINISHED, whatever the date.
    if (getCountRemaining() <= 0) {
      status = Status.FINISHED;
    } else {
      int daysToDeadline = getDaysToDeadline();
      if (daysToDeadline == 0) {
        status = Status.TODAY;
      } else if (daysToDeadline < 0) {
        status = Status.PAST;
      } else {
        status = Status.FUTURE;
      }
    }
    return status;
  }

  /**
   * Get the novel's total word count divided by the total days.
   */
  public double getDailyAverage() {
    if (isEmpty()) {
      return 0;
    }
    // Checked after isEmpty, so an empty novel returns 0 without filling the cache.
    if (cachedDailyAverage != null) {
      return cachedDailyAverage;
    }
    // With no earliest entry date, the average is cached as 0, which also keeps getFinishDate from
    // estimating.
    if (getTotalDays() == null) {
      cachedDailyAverage = 0d;
      return cachedDailyAverage;
    }
    int totalCount = dataSource.getTotalWordCount(novelId);
    if (isPastGoal()) {
      cachedDailyAverage = (double) totalCount / getTotalDays();
    } else {
      cachedDailyAverage = (double) totalCount / getTotalDays();
      // Only on this path, a zero ratio becomes 0.1. Example: 1,200 over 4 days gives 300.0, while
      // 0 over 4 days gives 0.1.
      if (cachedDailyAverage == 0.0d) {
        cachedDailyAverage = 0.1d;
      }
    }
    return cachedDailyAverage;
  }

  /**
   * Estimates the finish date for a novel as a date, according to the
   * amount written so far.
   */
  public org.joda.time.LocalDate getFinishDate() {
    // An average below 1 yields no estimate, which also keeps the division below away from zero.
    if (isEmpty() || getDailyAverage() < 1) {
      return null;
    }
    if (cachedFinishDate == null) {
      int countRemaining = getCountRemaining();
      if (countRemaining <= 0) {
        return null;
      }
      // Rounds partial days up. Example: 18 remaining at a daily average of 4.0 gives ceil(4.5) = 5.
      int daysToFinish = (int) Math.ceil(countRemaining / getDailyAverage());

      // One day fewer unless the latest entry date is today.
      boolean noEntryToday = !new org.joda.time.LocalDate().equals(getLatestEntryDate());
      if (noEntryToday) {
        daysToFinish -= 1;
      }
      cachedFinishDate = new org.joda.time.LocalDate().plusDays(daysToFinish);
    }
    return cachedFinishDate;
  }

  /** Looks up and caches the latest entry date. */
  public org.joda.time.LocalDate getLatestEntryDate() {
    if (cachedLatestEntryDate == null) {
      // A null result is not cached, so the query repeats on every call while there are no
      // entries.
      cachedLatestEntryDate = dataSource.getLatestDate(novelId);
    }
    return cachedLatestEntryDate;
  }

  /** Days from the first entry to today, or to the latest entry once past the goal. */
  public Integer getTotalDays() {
    if (isEmpty()) {
      return null;
    }
    if (cachedTotalDays != null) {
      return cachedTotalDays;
    }
    org.joda.time.LocalDate firstDate = dataSource.getEarliestDate(novelId);
    if (firstDate == null) {
      return null;
    }
    org.joda.time.LocalDate today = new org.joda.time.LocalDate();
    org.joda.time.LocalDate latestDate = getLatestEntryDate();
    // This branch returns without caching and ends the range at the latest entry date, or at today
    // if there is none.
    if (isPastGoal()) {
      if (latestDate == null) {
        latestDate = today;
      }
      return org.joda.time.Days.daysBetween(firstDate, latestDate).getDays() + 1;
    }

    cachedTotalDays = org.joda.time.Days.daysBetween(firstDate, today).getDays();
    if (today.equals(latestDate)) {
      cachedTotalDays += 1;
    }
    // Kept at least 1 on this path so getDailyAverage never divides by zero.
    if (cachedTotalDays == 0) {
      cachedTotalDays += 1;
    }
    return cachedTotalDays;
  }

  /** Report the number of days without an entry in the novel's span so far. */
  public int getEmptyDays() {
    if (isEmpty()) {
      return 0;
    }
    if (cachedEmptyDays != null) {
      return cachedEmptyDays;
    }
    Integer totalDays = getTotalDays();
    if (totalDays == null || totalDays == 0) {
      cachedEmptyDays = 0;
      return cachedEmptyDays;
    }
    int daysWithWorkDone = dataSource.countWritingDays(novelId);
    cachedEmptyDays = totalDays - daysWithWorkDone;
    // Clamped at 0 when more writing days are recorded than the total.
    if (cachedEmptyDays < 0) {
      cachedEmptyDays = 0;
    }
    return cachedEmptyDays;
  }

  /**
   * Get up to 5 days of the novel with the most guavas, most first,
   * returned as GuavaCounts. The count in these GuavaCounts is the
   * sum of guavas earned on
   * that day.
   *
   * @return list of at most 5 guava counts. The list will have fewer
   *   than 5 entries if there are fewer entries in the novel.
   */
  public List<GuavaCount> getTopGuavaDays() {
    final List<GuavaCount> counts = new ArrayList<>();
    if (isEmpty()) {
      return counts;
    }
    // The loop bound keeps the list at 5 even if the query returns more rows. Column 0 holds a
    // date-time string and column 1 the count.
    Cursor c = dataSource.getGuavasByDay(novelId, 5);
    int i = 0;
    while (c.moveToNext() && i < 5) {
      int count = c.getInt(1);
      org.joda.time.LocalDate day = NovelDatabaseHelper.DateConverter
          .parseDateTime(c.getString(0))
          .toLocalDate();
      counts.add(GuavaCount.of(day, count));
      i++;
    }
    c.close();
    return counts;
  }

  /**
   * Get up to 5 days of the novel with the highest count, highest first
   * @return list of at most 5 DailyCounts.
   *   The list will have less than 5 entries if there are fewer entries in
   *   the novel.
   */
  public List<DailyCount> getTopWordCountDays() {
    final List<DailyCount> counts = new ArrayList<>();
    if (isEmpty()) {
      return counts;
    }
    Cursor c = dataSource.getWordCountsByDay(novelId, 5);
    while (c.moveToNext() && counts.size() < 5) {
      int count = c.getInt(1);
      org.joda.time.LocalDate day = NovelDatabaseHelper.DateConverter
          .parseDateTime(c.getString(0))
          .toLocalDate();
      counts.add(DailyCount.of(day, count));
    }
    c.close();
    return counts;
  }

  /**
   * Gets the list of continuous writing sessions recorded for the novel.
   * The counts are a total of all the added counts.
   *
   * @return list of the session totals, sorted by day count, longest first.
   */
  public List<DateRange> getWritingStreaks() {
    List<DateRange> totals = new ArrayList<>();

    if (isEmpty()) {
      return totals;
    }

    Cursor dayCounts = dataSource.getAllWordCountsByDay(novel.getId());

    // An empty cursor yields an empty list. Consecutive rows merge into one range while each date
    // is the day after lastDate; any other date closes the range and opens a new one.
    if (dayCounts.moveToFirst()) {
      org.joda.time.LocalDate lastDate = NovelDatabaseHelper.DateConverter.parseDate(dayCounts.getString(0));
      int sum = dayCounts.getInt(1);
      int dayCount = 1;
      org.joda.time.LocalDate startDate = lastDate;
      while(dayCounts.moveToNext()) {
        org.joda.time.LocalDate date = NovelDatabaseHelper.DateConverter.parseDate(dayCounts.getString(0));
        if (lastDate.plusDays(1).equals(date)) {
          dayCount++;
          sum += dayCounts.getInt(1);
        } else {
          totals.add(DateRange.of(startDate, lastDate, dayCount, sum));
          sum = dayCounts.getInt(1);
          dayCount = 1;
          startDate = date;
        }
        lastDate = date;
      }
      // The loop closes a range only at a break, so the last open range is added here. A single
      // row gives one range with dayCount = 1.
      totals.add(DateRange.of(startDate, lastDate, dayCount, sum));
    }

    dayCounts.close();

    // Returns 1 when lhs is smaller, so larger dayCount values come first. Ties keep their order
    // because Collections.sort is stable.
    Collections.sort(totals, new Comparator<DateRange>() {
      @Override
      public int compare(DateRange lhs, DateRange rhs) {
        int lhsCount = lhs.dayCount();
        int rhsCount = rhs.dayCount();
        return lhsCount < rhsCount ? 1 : lhsCount == rhsCount ? 0 : -1;
      }
    });
    return totals;
  }

  public enum Status {
    PAST,
    FUTURE,
    TODAY,
    FINISHED,
    ARCHIVED,
  }

}
