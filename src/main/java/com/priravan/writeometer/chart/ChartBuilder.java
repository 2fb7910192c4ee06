package com.priravan.writeometer.chart;

import com.priravan.writeometer.entry.Entry;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.typography.Logger;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Keeps run-tracking state in fields between the steps of build(). Use one instance for only one
 * build at a time.
 */
public class ChartBuilder {

    private LocalDate lastDate;
    private RunSegment longestRun;
    private RunSegment currentRun;

    /**
     * Builds a ChartData instance from the log data in the form of a List of
     * {@link ChartEntry} objects.
     */
    public ChartData build(List<ChartEntry> logData,
                      Entry previousEntry,
                      Novel novel) {
        // The previous entry may be null. The log and the novel may not.
        if (logData == null || novel == null) {
            throw new NullPointerException();
        }
        if (logData.size() == 0) {
            return buildEmptyChart(novel);
        }

        ChartData result = new ChartData(new ArrayList<ChartEntry>(logData.size()), novel);

        lastDate = null;
        currentRun = null;
        // The starting longest run has a length of 0. Since closeCurrentRun compares with >=, any
        // run that is closed replaces it.
        longestRun = new RunSegment(0, 0, 1);
        result.setPreviousEntry(previousEntry);

        assert logData.size() != 0;

        for (ChartEntry entry : logData) {
            // Entry #1
            if (lastDate == null) {
                addEntry(result, entry, previousEntry);
                continue;
            }

            // Input error.
            if (lastDate.isAfter(entry.getDate())) {
                throw new IllegalArgumentException("The log data is not sorted by ascending date! "
                        + lastDate.toString() + " is after " + entry.getDate().toString());
            }

            // In sequence
            if (entry.getDate().minusDays(1).equals(lastDate)) {
                addEntry(result, entry, previousEntry);
                continue;
            }

            // The filler days are added directly and not through addEntry, so they do not end the
            // run themselves. The gap has to close the run explicitly before the new entry starts
            // a fresh one.
            addEmptyDaysUntilEntry(result, entry);
            closeCurrentRun();
            addEntry(result, entry, previousEntry);
        }

        // finishRun sets the final run types and may drop runs, so it has to come before the
        // segments are assigned.
        finishRun(result);
        assignSegments(result, longestRun, currentRun);

        return result;
    }

    // Sets hard-coded values for an empty chart, with only the novel start marker
    // shown at 'today'
    private ChartData buildEmptyChart(Novel novel) {
        // Log data with a single marker entry
        List<ChartEntry> placeMarker = new ArrayList<>(1);
        // The other properties keep the newBuilder defaults. Only the novel id ties the marker to
        // this novel.
        placeMarker.add(ChartEntry.newBuilder()
                .setDate(new LocalDate())       // today
                .setFillerEntry(true)
                .setNovelId(novel.getId())
                .build());

        ChartData chartData = new ChartData(placeMarker, novel);

        // Insert values for coordinates of empty chart
        chartData.setMaxWordCount(0);
        chartData.setMinWordCount(0);
        chartData.setMaxTotal(0);
        chartData.setMinTotal(0);
        // With no runs, every entry gets type 0.
        assignSegments(chartData, null, null);

        return chartData;
    }

    private void addEntry(ChartData result, ChartEntry entry, Entry previousEntry) {
        // If the previous entry falls on this entry's date, count only the
        // words written since it
        if (result.getPreviousEntryIndex() < 0
                && previousEntry != null
                && previousEntry.getWordCount() > 0
                && previousEntry.getDate().equals(entry.getDate())) {

            int newWordCount = entry.getWordCount() - previousEntry.getWordCount();
            entry = entry.toBuilder().setWordCount(newWordCount).build();

            result.setPreviousEntryIndex(result.size());
        }

        result.addEntry(entry);

        lastDate = entry.getDate();

        // Any nonzero count extends the run, including a negative count left after the adjustment
        // above.
        if (entry.getWordCount() != 0) {
            if (currentRun == null) {
                // The new run starts at the index of the entry just added with a length of 0. The
                // increment below makes the length 1.
                currentRun = new RunSegment(result.size() - 1, 0,  1);
            }
            currentRun.length++;

        } else {
            closeCurrentRun();
        }

        updateRanges(result, entry);
    }

    private void updateRanges(ChartData result, ChartEntry entry) {
        // Update wordCount, total and duration ranges
        if (entry.getWordCount() >= result.getMaxWordCount()) {
            result.setMaxWordCount(entry.getWordCount());
        }

        if (entry.getWordCount() <= result.getMinWordCount()) {
            result.setMinWordCount(entry.getWordCount());
        }

        if (entry.getTotal() > result.getMaxTotal()) {
            result.setMaxTotal(entry.getTotal());
        }

        if (entry.getTotal() < result.getMinTotal()) {
            result.setMinTotal(entry.getTotal());
        }

        if (entry.getDuration() >= result.getMaxDuration()) {
            result.setMaxDuration(entry.getDuration());
        }
    }

    private void closeCurrentRun() {
        if (currentRun == null) {
            return;
        }

        // Because of >=, a later run of equal length replaces the earlier one as the longest run.
        if (longestRun == null || currentRun.length >= longestRun.length) {
            longestRun = currentRun;
        }

        currentRun = null;
    }

    private void finishRun(ChartData result) {
        if (currentRun == null) {
            return;
        }
        ChartEntry entry = result.getEntry(result.size() - 1);

        // current run doesn't overtake the longest run
        if (longestRun != null && currentRun.length <= longestRun.length) {
            // Current run is recent, so inform about it
            if (isRecent(entry)) {
                currentRun.type = 2;

            // Current run is not recent, so drop it
            } else {
                currentRun = null;
            }

        // current run is a new longest run
        } else {
            longestRun = currentRun;
            // Mark as both
            if (isRecent(entry)) {
                assert longestRun != null;
                longestRun.type = 3;
                currentRun.type = 3;
            }
        }
        // Don't show single-day runs that aren't the most recent run
        if (longestRun.length == 1 && longestRun.type != 3) {
            longestRun = null;
        }
    }

    /**
     * The reference date comes from new LocalDate() at each call, so the result depends on when the chart
     * is built.
     */
    private boolean isRecent(ChartEntry entry) {
        LocalDate referenceDate = new LocalDate().minusDays(2);
        return entry.getDate().isAfter(referenceDate);
    }

    /**
     * Inserts filler entries for the days between the last added date and the
     * given entry, carrying the last total forward.
     */
    private void addEmptyDaysUntilEntry(ChartData result, ChartEntry nextEntry) {
        // In this case the method only logs and returns, so no filler entries are added.
        if (lastDate.isAfter(nextEntry.getDate().minusDays(1))) {
            Logger.debug("ChartData", "addEmptyDaysUntilEntry() shouldn't be called here!");
            return;
        }

        // The filler entries carry the last total forward, so the cumulative total stays flat
        // across the gap.
        int total = result.getEntry(result.size() - 1).getTotal();

        while (lastDate.isBefore(nextEntry.getDate().minusDays(1))) {
            lastDate = lastDate.plusDays(1);
            result.addEntry(ChartEntry.newBuilder()
                    .setTotal(total)
                    .setFillerEntry(true)
                    .setDate(lastDate)
                    .build());
        }
    }

    // The output holds one segment per entry: the start index of the run the
    // entry belongs to, the entry's 1-based position within that run and the
    // run type
    // * The type is 0 for an entry that is not part of a run
    // * The type is 1 for an entry of the longest run
    // * The type is 2 for an entry of the recent current run
    // * The type is 3 for an entry that is part of both
    private void assignSegments(ChartData result, RunSegment longestRun, RunSegment currentRun) {
        // Where the two runs overlap, the longest run takes precedence. For example, a run with
        // start 4 and length 3 gives entries 4, 5 and 6 the positions 1, 2 and 3.
        RunSegment[] segs = new RunSegment[result.size()];
        for (int i = 0; i < result.size(); ++i) {
            if (isInSegment(longestRun, i)) {
                int length = i - longestRun.start + 1;
                segs[i] = new RunSegment(longestRun.start, length, longestRun.type);
                result.setLongestRunLength(longestRun.length);

            } else if (isInSegment(currentRun, i)) {
                int length = i - currentRun.start + 1;
                segs[i] = new RunSegment(currentRun.start, length, 2);
                result.setCurrentRunLength(currentRun.length);

            } else {
                segs[i] = new RunSegment(-1, 0, 0);
            }
        }
        result.setSegments(segs);
    }

    private boolean isInSegment(RunSegment runSegment, int index) {
        // The range is half-open, from start up to but not including start plus length. A null run
        // contains no index.
        return runSegment != null &&
                index >= runSegment.start && index < runSegment.start + runSegment.length;
    }
}
