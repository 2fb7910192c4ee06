/*
 * Defines the read-only day record that the chart is built from, and the builder used to create
 * and copy it, with DateEntry as the concrete implementation behind both builder factories.
 */
package com.priravan.writeometer.chart;

import org.joda.time.LocalDate;

/**
 * An entry on the data log that ChartBuilder uses to produce a data structure  from which
 * the chart view will be produced.
 */
public abstract class ChartEntry {

    public abstract long getId();

    public abstract LocalDate getDate();

    public abstract int getNumEntries();

    public abstract int getWordCount();

    public abstract int getTotal();

    public abstract int getNumGuavas();

    public abstract String getNote();

    public abstract int getNumNotes();

    public abstract int getDuration();

    public abstract boolean isFillerEntry();

    public abstract long getNovelId();

    /**
     * Copies every property, the note included, so a caller can change one field and build a new
     * entry, as ChartBuilder does with the word count.
     */
    public ChartEntryBuilder toBuilder() {
        return new DateEntry.DateEntryBuilder(this);
    }

    public static ChartEntryBuilder newBuilder() {
        // Presets every required property so callers set only what differs; the note stays unset
        // and so null, a duration of -1 marks no recorded time and the date defaults to today.
        return new DateEntry.DateEntryBuilder()
                .setId(1L)
                .setDate(new LocalDate())
                .setNumEntries(0)
                .setWordCount(0)
                .setTotal(0)
                .setNumGuavas(0)
                .setNumNotes(0)
                .setDuration(-1)
                .setFillerEntry(false)
                .setNovelId(-1L);
    }

    public abstract static class ChartEntryBuilder {
        public abstract ChartEntryBuilder setId(long id);

        public abstract ChartEntryBuilder setDate(LocalDate date);

        public abstract ChartEntryBuilder setNumEntries(int numEntries);

        public abstract ChartEntryBuilder setWordCount(int wordCount);

        public abstract ChartEntryBuilder setTotal(int total);

        public abstract ChartEntryBuilder setNumGuavas(int numGuavas);

        public abstract ChartEntryBuilder setNote(String note);

        public abstract ChartEntryBuilder setNumNotes(int numNotes);

        public abstract ChartEntryBuilder setDuration(int minutes);

        public abstract ChartEntryBuilder setFillerEntry(boolean fillerEntry);

        public abstract ChartEntryBuilder setNovelId(long novelId);

        /**
         * Package-private, so only code in this package can finish a builder.
         */
        abstract ChartEntry build();
    }
}
