package com.priravan.writeometer.entry;

import com.google.auto.value.AutoValue;

/**
 * The class implements an individual log entry row in the entries list.
 */
@AutoValue
public abstract class EntryRow {
    /**
     * getTotalForThisDay is the date's running word count up to and including this entry.
     */
    public abstract Entry getEntry();
    public abstract boolean isFirstOfDay();
    public abstract int getTotalForThisDay();

    public static EntryRow create(Entry entry, boolean firstOfDay, int total) {
        return new AutoValue_EntryRow(entry, firstOfDay, total);
    }
}
