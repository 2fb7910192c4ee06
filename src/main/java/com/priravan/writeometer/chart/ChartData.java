/*
 * Holds one chart's day entries with the value ranges, run segments and previous-entry index that
 * ChartBuilder fills in, and answers per-position highlight questions for the view. The
 * constructor stores the given list itself, so addEntry grows the caller's list. The run queries
 * read segments, which stays null until setSegments is called.
 */
package com.priravan.writeometer.chart;

import com.priravan.writeometer.entry.Entry;
import com.priravan.writeometer.novel.Novel;

import java.util.List;

public class ChartData {

    private List<ChartEntry> entries;         // List of entries currently in chart
    private RunSegment[] segments;
    /**
     * -1 until an entry has its word count reduced by the previous entry; after that it holds that
     * entry's position.
     */
    private int previousEntryIndex = -1;
    /**
     * Each bound starts at its opposite extreme so the builder's first compare replaces it.
     */
    private int maxWordCount = Integer.MIN_VALUE;
    private int minWordCount = Integer.MAX_VALUE;           // minimum word count in chart data
    private int maxTotal = Integer.MIN_VALUE;
    private int minTotal = Integer.MAX_VALUE;
    /**
     * -1 is also the default duration of an entry with no recorded time.
     */
    private int maxDuration = -1;
    private int longestRunLength = 0;
    private int currentRunLength = 0;
    private Entry previousEntry;
    private Novel novel;


    public ChartData(List<ChartEntry> data, Novel novel){
        this.entries = data;
        this.novel = novel;
    }


    /**
     * The highest word count is only highlighted when it is above the novel's daily goal.
     */
    public boolean isMaxWordCountEntry(int position) {
        // Ties all match: with a daily goal of 500 and a maximum of 800, every 800-word entry is
        // highlighted, while a maximum of 500 highlights none.
        return maxWordCount > novel.getDailyGoal() && entries.get(position).getWordCount() == maxWordCount;
    }

    public boolean isMaxDurationEntry(int position) {
        // Durations are minutes, so the longest session is marked only once it reaches an hour.
        return maxDuration >= 60 && entries.get(position).getDuration() == maxDuration;
    }

    public boolean isPartOfRun(int position){
        // Type 0 is outside any run, 1 the longest run, 2 the recent run and 3 both, so types 1
        // and 3 match the longest run and types 2 and 3 match the current one.
        return segments[position].type != 0;
    }

    public boolean isLongestRunEntry(int position){
        int segmentType = segments[position].type;
        return segmentType == 1 || segmentType == 3;
    }

    public boolean isCurrentRunEntry(int position){
        int segmentType = segments[position].type;
        return segmentType == 2 || segmentType == 3;
    }

    public int size() { return entries.size(); }

    public void addEntry(ChartEntry entry) {
        entries.add(entry);
    }

    public ChartEntry getEntry(int position) {
        return entries.get(position);
    }

    public Novel getNovel() {
        return novel;
    }

    public long getNovelId() {
        return novel.getId();
    }

    public int getMaxWordCount() {
        return maxWordCount;
    }

    public int getMaxTotal() {
        return maxTotal;
    }

    public int getMinTotal() {
        return minTotal;
    }

    public Entry getPreviousEntry() {
        return previousEntry;
    }

    public int getSegmentLength(int position) {
        // The entry's 1-based position within its run, or 0 outside a run.
        return segments[position].length;
    }

    public void setSegments(RunSegment[] segments) {
        this.segments = segments;
    }

    public void setPreviousEntryIndex(int index) {
        this.previousEntryIndex = index;
    }

    public void setMaxWordCount(int maxWordCount) {
        this.maxWordCount = maxWordCount;
    }

    public int getMinWordCount() {
        return minWordCount;
    }

    public void setMinWordCount(int minWordCount) {
        this.minWordCount = minWordCount;
    }

    public int getMaxDuration() { return maxDuration;   }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMaxTotal(int maxTotal) {
        this.maxTotal = maxTotal;
    }

    public void setMinTotal(int minTotal) {
        this.minTotal = minTotal;
    }

    public void setPreviousEntry(Entry previousEntry) {
        this.previousEntry = previousEntry;
    }

    public int getPreviousEntryIndex() {
        return previousEntryIndex;
    }

    public int getLongestRunLength() {
        return longestRunLength;
    }

    public void setLongestRunLength(int longestRunLength) {
        this.longestRunLength = longestRunLength;
    }

    public int getCurrentRunLength() {
        return currentRunLength;
    }

    public void setCurrentRunLength(int currentRunLength) {
        this.currentRunLength = currentRunLength;
    }
}
